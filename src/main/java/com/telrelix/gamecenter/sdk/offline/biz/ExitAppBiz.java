/*
 * Fetches a list of apps through PlanNet.getAppQuit and publishes it in static Constants fields,
 * starting an image download for each entry.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.models.ExitApp;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitAppBiz {
	
	private static ExitAppBiz instance = null;
	private Context context = null;
	private ImageDownloader downloader = null;
	
	private ExitAppBiz(Context context) {
		this.context = context;
		downloader = new ImageDownloader(context);
	}
	
	/**
	 * The Context from the first call is kept for the singleton's lifetime; later arguments are
	 * ignored.
	 */
	public static ExitAppBiz getInstance(Context context) {
		if (instance == null) {
			instance = new ExitAppBiz(context);
		}
		return instance;
	}
	
	private void loadPic(ExitApp e) {
		downloader.getPic(e.getImage());
	}

	public void getAppList() {

		try {
			JSONObject json = new PlanNet(context).getAppQuit();
			// Any status other than 1 returns early and leaves earlier Constants values untouched.
			// An exception, including a null response, sets appList to null instead.
			if (!json.has("status") || json.getInt("status") != 1) {
				return;
			}
			if (json.has("switch")) {
				Constants.isShow = json.getInt("switch") == 1;
			}
			if (json.has("date")) {
				JSONArray datas = json.getJSONArray("date");
				Constants.appList = new ArrayList<ExitApp>();
				for (int i = 0; i < datas.length(); i++) {
					JSONObject jsonObject = datas.getJSONObject(i);
					ExitApp e = new ExitApp(jsonObject);
					if (e != null) {
						loadPic(e);
					}
					// An entry with small 1 gets index 10000 and replaces impApp, so the last such
					// entry wins. Others are numbered by their position in appList: small flags 0,
					// 1, 0 give indexes 0, 10000, 1.
					if (e.getSmall() == 1) {
						// 重要
						e.setIndex(10000);
						Constants.impApp = e;
					} else {
						e.setIndex(Constants.appList.size());
						Constants.appList.add(e);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Constants.appList = null;
		}
	}
}
