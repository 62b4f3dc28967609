/*
 * Keeps an in-memory AdData list built from a JSON array that is cached as "init_ad" in the
 * "init_ad_file" preferences. loadNetData fetches the array through PlaneBiz, caches it and
 * downloads each image. getLocalData rebuilds the list from the cached string without network
 * access. getDataList returns whichever list was built last, or null.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telrelix.gamecenter.sdk.offline.models.AdData;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAdBiz {
	
	private static GameAdBiz instance = null;
	private Context context = null;
	private ArrayList<AdData> dataList = null;
	private ImageDownloader downloader = null;
	private SharedPreferences spf = null;
	
	private GameAdBiz(Context context) {
		this.context = context;
		spf = context.getSharedPreferences("init_ad_file", Context.MODE_PRIVATE);
	}
	
	/**
	 * The Context from the first call is kept; later arguments are ignored.
	 */
	public static GameAdBiz getInstance(Context context) {
		if (instance == null) {
			instance = new GameAdBiz(context);
		}
		return instance;
	}
	
	private void loadPic() {
		downloader = new ImageDownloader(context);
		Iterator<AdData> it = dataList.iterator();
		while (it.hasNext()) {
			AdData data = it.next();
			downloader.getPic(data.getImage());
		}
	}
	
	public ArrayList<AdData> getDataList() {
		return this.dataList;
	}
	
	public void getLocalData() {
		try {
			String ad = spf.getString("init_ad", "");
			if ("".equals(ad)) {
				dataList = null;
			} else {
				JSONArray array = new JSONArray(ad);
				// A stored empty array leaves dataList as it was rather than clearing it. Each
				// AdData gets its array position as index, so the third element gets 2.
				if (array != null && array.length() > 0) {
					dataList = new ArrayList<AdData>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject =	array.getJSONObject(i);
						AdData data = new AdData(i, jsonObject);
						dataList.add(data);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataList = null;
		}
	}

	public void loadNetData() {
		try {
			JSONArray array = new PlaneBiz(context).getAdList();
			// The array is cached before its elements are parsed, so a parse failure sets dataList
			// to null but keeps that cache. A null or empty array clears both the cache and the
			// list.
			if (array != null && array.length() > 0) {
				dataList = new ArrayList<AdData>();
				Editor editor = spf.edit();
				editor.putString("init_ad", array.toString());
				editor.commit();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject =	array.getJSONObject(i);
					AdData data = new AdData(i, jsonObject);
					dataList.add(data);
				}
				if (dataList.size() > 0) {
					loadPic();
				}
			} else {
				Editor editor = spf.edit();
				editor.putString("init_ad", "");
				editor.commit();
				dataList = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataList = null;
		}
	}
	
}
