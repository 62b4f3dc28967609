/*
 * Wraps MsgNet's robot invite request and picks out one invite message from its result.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.models.SysInformation;
import com.telrelix.gamecenter.sdk.offline.net.MsgNet;

import java.util.ArrayList;

public class MsgBiz {
	private Context mContext = null;
	private MsgNet net = null;

	public MsgBiz(Context context) {
		this.mContext = context;
		this.net = new MsgNet(mContext);
	}
	
	public  SysInformation getInviteMsg(String sid){
		SysInformation invite = null;
		ArrayList<SysInformation> list = net.getRobotInvite(sid);
		if (list != null &&list.size() > 0) {
			// When several entries have type 101, the last one in the list wins. Null is returned
			// when there is none, or when the list is null or empty.
			for (int i = 0; i < list.size(); i++) {
				SysInformation sms = list.get(i);
				if (sms.type == 101) {
					invite = sms;
				}
			}
		}
		
		return invite;
	}
}
