/*
 * Runs a share. shareWeiXin loads the game and app IDs from an asset config and the channel ID
 * from cha.chg into Global, and checks that the WeChat package is installed. Then, on a worker
 * thread, it fetches the share content, prepares it and opens WXEntryActivity. Type 1 content
 * shares a screenshot taken on the UI thread, while type 0 content gets the score in place of its
 * first '#'. Failures show up as toasts through mHandler, which runs on the main thread and uses
 * the context saved in mContext.
 */
package com.telrelix.wxsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.joym.xiongchumo2.sj360.wxapi.WXEntryActivity;
import com.telrelix.wxsdk.Global;
import com.telrelix.wxsdk.net.ShareAppNet;
import com.telrelix.wxsdk.util.PropertiesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class WXApi {

	/**
	 * Message codes for mHandler; each one maps to a single toast text.
	 */
	private static final int NO_INSTALL_WEIXIN = 1;
	private static final int NO_NET = 2;
	private static final int CONFIG_ERROR = 3;
	/**
	 * Set at the start of every shareWeiXin call, before any message can be sent, so the toasts
	 * always have a context.
	 */
	private static Context mContext = null;
	private static String WX_PACKAGE_NAME = "com.tencent.mm";

	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_INSTALL_WEIXIN:
				Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
				break;
			case NO_NET:
				Toast.makeText(mContext, "获取分享数据失败", Toast.LENGTH_SHORT).show();
				break;
			case CONFIG_ERROR:
				Toast.makeText(mContext, "微信分享配置文件错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private static Properties getProperties() {

		Properties p = null;
		try {
			InputStream is = mContext.getAssets().open("cha.chg");

			p = new Properties();
			try {
				p.load(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			p = null;
		}
		return p;

	}

	private static String getcid() {
		Properties p = getProperties();
		// Returns null when the file can't be read, and the empty check in shareWeiXin then
		// rejects that.
		return p == null ? null : p.getProperty("channelId");
	}

	private static boolean isInstall(Context context, String packageName) {
		boolean installed = false;
		try {
			PackageManager pm = context.getPackageManager();
			// getPackageInfo throws for a package that is not installed, and the catch turns that
			// into false.
			PackageInfo p = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (p != null) {
				installed = true;
			}
		} catch (Exception e) {
			installed = false;
		}

		return installed;
	}

	public static void shareWeiXin(final Context context, final int score) {
		mContext = context;
		WXEntryActivity.isShare = false;
		try {
			InputStream is = context.getAssets().open("gameConfig/config.properties");
			Properties p = PropertiesUtils.readProperties(is);
			Global.gameId = p.getProperty("game_id");
			Global.channelId = getcid();
			Global.appId = p.getProperty("app_id");

		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(CONFIG_ERROR);
			return;
		}
		// isEmpty treats null as empty, so a missing key in either file also ends here with the
		// config toast.
		if (TextUtils.isEmpty(Global.gameId) || TextUtils.isEmpty(Global.appId) || TextUtils.isEmpty(Global.channelId)) {
			mHandler.sendEmptyMessage(CONFIG_ERROR);
			return;
		}
		try {
			if (isInstall(context, WX_PACKAGE_NAME)) {
				new Thread() {
					public void run() {
						// The fetch is blocking network I/O, so it runs here and not on the
						// caller's thread; a null result means no data or a non-success status.
						Global.shareApp = new ShareAppNet().getShareAppContent();
						if (Global.shareApp != null) {

							Intent intent = new Intent(context, WXEntryActivity.class);
							intent.putExtra("type", Global.shareApp.type);
							if (Global.shareApp.type == 1) {
								if (Global.shareBitmap != null && !Global.shareBitmap.isRecycled()) {
									Global.shareBitmap = null;
								}
								// the screen is read on the UI thread; a failed shot shares nothing
								FutureTask<Bitmap> shot = new FutureTask<Bitmap>(new Callable<Bitmap>() {
									public Bitmap call() {
										return takeScreenShot((Activity) context);
									}
								});
								((Activity) context).runOnUiThread(shot);
								try {
									// get blocks this worker until the UI thread has run the task,
									// and it rethrows, wrapped, any exception the task raised.
									Global.shareBitmap = shot.get();
								} catch (Exception e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(NO_NET);
									return;
								}
							} else if (Global.shareApp.type == 0) {
								if (Global.shareApp.content.contains("#")) {
									// keep trailing empty parts so a "#" at the end still yields two parts
									String[] strings = Global.shareApp.content.split("#", -1);
									// Only the first two parts are kept: with score 1000, "Beat
									// #!" becomes "Beat 1000!" and "a#b#c" becomes "a1000b".
									Global.shareApp.content = strings[0] + score + strings[1];
								}
							}
							// Types other than 0 and 1 open the activity with the content
							// unchanged.
							context.startActivity(intent);
						} else {
							mHandler.sendEmptyMessage(NO_NET);
						}
					};
				}.start();
			} else {
				mHandler.sendEmptyMessage(NO_INSTALL_WEIXIN);
			}
		} catch (Exception e) {
		}
	}

	private static Bitmap takeScreenShot(Activity activity) {
		Bitmap bitmap = null;

		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		bitmap = view.getDrawingCache();
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);

		int statusBarHeight = frame.top;

		// Each side is capped by both the display size and the cache size, so the crop below never
		// reads past the cached bitmap.
		int width = Math.min(activity.getWindowManager().getDefaultDisplay().getWidth(), bitmap.getWidth());
		int height = Math.min(activity.getWindowManager().getDefaultDisplay().getHeight(), bitmap.getHeight());

		// Crops off the status bar: a 1080x1920 cache with frame.top 72 gives a 1080x1848 bitmap
		// that starts at y 72.
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return bitmap2;
	}

}
