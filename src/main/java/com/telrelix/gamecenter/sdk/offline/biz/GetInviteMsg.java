/*
 * Polls the server on a background thread for an invite message of type 101 and makes sure the app
 * it names is known in Global.apps, fetching and caching that app's info when it is missing. Only
 * then is the message queued with Global.addCacheInviteData.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.config.BaseConfig;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.SysInformation;
import com.telrelix.gamecenter.sdk.offline.net.AppNet;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

public class GetInviteMsg {

	private Context mContext = null;
	private MsgBiz msgBiz = null;
	private boolean isNeedCloseGame = true;
	/**
	 * Static, so every instance shares it, and -1 lets the first call pass the interval check. It
	 * is set only when an invite was queued, so empty or failed polls may retry at once.
	 */
	private static long lastGetMsgTime = -1;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	public GetInviteMsg(Context context) {
		mContext = context;
		msgBiz = new MsgBiz(mContext);
	}

	public void setNeedCloseWhenFollowGame(boolean isNeed) {
		this.isNeedCloseGame = isNeed;
	}

	public void getInviteMsg() {
		// BaseConfig.invite_time is in seconds: with 30, a call less than 30000 ms after the last
		// queued invite starts no thread.
		if (System.currentTimeMillis() - lastGetMsgTime >= BaseConfig.invite_time * 1000) {
			Thread thread = new Thread() {

				@Override
				public void run() {
					Account account = AccountAPI.getCurrentAccount();
					String sid = null;
					if (account != null) {
						sid = account.token.value;
					}
					SysInformation sms = msgBiz.getInviteMsg(sid);
					if (sms != null) {
						if (sms.type == 101) {
							// Global.apps is keyed by app id. A missing entry is fetched through
							// AppNet on this worker thread and cached for later invites.
							App app = Global.apps.get(sms.appId);
							if (app == null) {
								AppNet appNet = new AppNet(mContext);
								app = appNet.getAppInfo(sms.appId);
								if (app != null) {
									Global.apps.put(app.appId, app);
								}
							}

							if (app != null) {
								Global.addCacheInviteData(sms);
								lastGetMsgTime = System.currentTimeMillis();
							} else {
								Log.i("debug", "app is empty");
							}
						}
					} else {
						Log.i("debug", "sms is empty");
					}
				}

			};

			thread.start();
		}
	}

}
