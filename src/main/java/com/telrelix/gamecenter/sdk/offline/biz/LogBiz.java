/*
 * Lazily created singleton that forwards game-click logs to PlanNet, building a new PlanNet for
 * each call.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.net.PlanNet;

public class LogBiz {
	
	private static LogBiz instance = null;
	private Context mContext = null;
	
	private LogBiz(Context context){
		this.mContext = context;
	}

	public static LogBiz getInstance(Context context){
		if (instance == null) {
			// The context passed on the first call is kept; contexts passed on later calls are
			// ignored.
			instance = new LogBiz(context);
		}
		return instance;
	}
	
	/**
	 * 开始游戏点击的日志
	 * @param gameId 游戏id
	 * @param type
	 * @param isHero
	 */
	public void addGameClickLog(String gameId,int type,int isHero){
		new PlanNet(mContext).addGameClickLog(gameId, type, isHero);
	}
	
}
