/*
 * Process-wide SDK state kept in public static fields that other classes read and set directly,
 * plus a singleton that fans messages out to registered Handlers. Each handler is kept once, in
 * registration order, and a null handler is ignored. sendMsg gives each handler its own copy of
 * the message, so the caller's message is never sent itself. The cached invite is a single slot,
 * and each add replaces the previous value.
 */
package com.telrelix.gamecenter.sdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.telrelix.gamecenter.sdk.offline.listener.SDKCallback;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.SysInformation;

import java.util.ArrayList;

/**
 * SDK 的全局状态，以及一个把消息转发给已注册 Handler 的小消息总线。
 */
public class Global {
	public static final String GAMEBOX_PKG_NAME = "com.telrelix.gamebox";

	public static Context gameContext;
	public static int appId = -1;
	public static int gameId = -1;
	public static int type;
	public static int loginType;
	public static long regTime;
	public static String activityList;
	public static Account curAccount;
	public static App curApp;
	public static SparseArray<App> apps = new SparseArray<App>();
	public static SDKCallback sdkCallback;

	private static Global instance;
	private static SysInformation cacheInvite;
	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	/**
	 * Synchronized so that concurrent first calls still receive the same lazily created instance.
	 */
	public static synchronized Global getInstance(Context context) {
		if (instance == null) {
			instance = new Global();
		}
		return instance;
	}

	public synchronized void registerHandler(Handler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void unregisterHandler(Handler handler) {
		handlers.remove(handler);
	}

	/**
	 * 把消息的副本发给每个已注册的 Handler。
	 */
	public synchronized void sendMsg(Message msg) {
		// Iterates over a copy of the list, so a change to the handler list made during the loop
		// cannot disturb the iteration.
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			// Message.obtain(msg) copies what, arg1, arg2, obj and the data bundle into a new
			// message, so the caller keeps ownership of msg and may reuse it.
			Message copy = Message.obtain(msg);
			copy.setTarget(handler);
			copy.sendToTarget();
		}
	}

	public static synchronized void addCacheInviteData(SysInformation info) {
		cacheInvite = info;
	}

	public static synchronized SysInformation getCacheInviteData() {
		return cacheInvite;
	}
}
