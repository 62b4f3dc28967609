/*
 * Wraps android.util.Log behind the public DEBUG switch, which is checked on every call, so
 * setting it to false at run time silences all output. A null message prints as "null".
 */
package com.telrelix.gamecenter.sdk.offline.utils;

/**
 * SDK 日志，DEBUG 为 false 时不输出。
 */
public class Log {
	public static boolean DEBUG = true;
	private static final String TAG = "GameCenterSDK";

	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void println(String msg) {
		d(TAG, msg);
	}

	public static void printStackTrace(Throwable t) {
		if (DEBUG) {
			android.util.Log.e(TAG, "", t);
		}
	}
}
