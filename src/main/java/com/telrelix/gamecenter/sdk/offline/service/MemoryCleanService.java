/*
 * Frees memory by killing background processes of other packages on a worker thread, then shows a
 * toast from the main thread. Each start command spawns a thread that cleans using this app's
 * package name, logs free memory in megabytes before and after, and messages a lazily built static
 * Handler on the main looper.
 */
package com.telrelix.gamecenter.sdk.offline.service;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.Global;

import java.util.List;

public class MemoryCleanService extends Service {
	private static final int SHOW_TOAST = 1;
	private static final String TAG = "MemoryClean";
	private static Handler mHandler = null;

	/**
	 * For each running process ranked below visible (a larger importance value means less
	 * important), kills every package it hosts except pkgName. If the process list is null, only
	 * the two memory logs run.
	 */
	private void cleanWithoutRoot(String pkgName) {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> lstRunningAppProcesses = mActivityManager.getRunningAppProcesses();
		Log.d(TAG, "-----------before memory info : " + getAvailMemory(getApplicationContext()));
		if (lstRunningAppProcesses != null) {

			for (int i = 0; i < lstRunningAppProcesses.size(); i++) {
				RunningAppProcessInfo processInfo = lstRunningAppProcesses.get(i);
				Log.d(TAG, "process name : " + processInfo.processName);
				Log.d(TAG, "importance : " + processInfo.importance);

				// Only kill processes less important than visible ones, keeping our own package
				if (processInfo.importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					String[] pkgNames = processInfo.pkgList;
					for (int j = 0; j < pkgNames.length; j++) {
						if (!pkgName.equals(pkgNames[j])) {
							Log.d(TAG, "It will be killed, package name : " + pkgNames[j]);
							mActivityManager.killBackgroundProcesses(pkgNames[j]);
						}
					}
				}
			}
		}
		Log.d(TAG, "-----------last memory info : " + getAvailMemory(getApplicationContext()));

	}

	/**
	 * Returns available system memory in whole megabytes, truncated: 3,221,225,472 bytes divided
	 * by 1,048,576 gives 3072.
	 */
	private long getAvailMemory(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		Log.d(TAG, "可用内存---->>>" + mi.availMem / (1024 * 1024));
		return mi.availMem / (1024 * 1024);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Cleanup runs off the main thread. A null intent, as delivered on a sticky restart, skips
		// both the cleaning and the toast.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (intent != null) {
					cleanWithoutRoot(getApplicationContext().getPackageName());
					
					getHandler().sendEmptyMessage(SHOW_TOAST);
				}
			}
		}).start();
		return START_STICKY;
	}
	/**
	 * Builds the shared handler on first use and reuses it afterwards. It is bound to the main
	 * looper so the worker thread can trigger a toast.
	 */
	private static Handler getHandler() {
		if (null == mHandler) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SHOW_TOAST:
						Toast.makeText(Global.gameContext, "清理内存成功", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			};
		}
		return mHandler;
	}
}
