/*
 * Reports one event per call to a remote log endpoint. sendLog starts a background thread, and
 * sendParams gathers the device ID, model and channel ID, then posts them with the event type and
 * app ID as form fields. The channel ID comes from the channelId key of the cha.chg asset, which
 * is loaded again on every call.
 */
package com.garsario.logsdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;

public class LogSDK {

	private static Properties getProperties(final Context context) {

		Properties p = null;
		try {
			InputStream is = context.getAssets().open("cha.chg");

			p = new Properties();
			try {
				p.load(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// sendLog reads it on its own thread: the toast is shown on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, "cha.chg文件丢失", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
			p = null;
		}
		// Returns null on any failure, including a malformed file, after the toast has been
		// queued.
		return p;

	}

	private static String getcid(Context context) {
		// When getProperties returns null, this call throws; sendParams catches that, so no
		// request is sent.
		return getProperties(context).getProperty("channelId");
	}

	public static void sendLog(final Context context, final int type,
			final int appId) {
		// Each call gets its own thread, which keeps the network request off the caller's thread;
		// calls are neither queued nor merged.
		new Thread() {
			public void run() {
				sendParams(context, type, appId);
			};
		}.start();
	}

	private static void sendParams(Context context, int type, int appId) {
		try {

			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			String name = Build.MODEL;
			String channelId = getcid(context);
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("imei", imei));
			postParams.add(new BasicNameValuePair("name", name));
			postParams.add(new BasicNameValuePair("type", String.valueOf(type)));
			postParams.add(new BasicNameValuePair("channel_id", channelId));
			postParams
					.add(new BasicNameValuePair("app_id", String.valueOf(appId)));

			String path = "http://users.example:8100/game/addAppLog";
			String data = HttpClientUtil.postString(path, postParams);
			Log.i("HttpClientUtil", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
