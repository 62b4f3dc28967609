/*
 * A singleton that requests a page of nearby players from AroundPlayerNet and turns the response's
 * data array into AroundPlayer objects.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.models.AroundPlayer;
import com.telrelix.gamecenter.sdk.offline.net.AroundPlayerNet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AroundPlayerBiz {

	private static AroundPlayerBiz instance = null;
	private Context context = null;

	private AroundPlayerBiz(Context context) {
		this.context = context;
	}

	public static AroundPlayerBiz getInstance(Context context) {
		if (instance == null) {
			instance = new AroundPlayerBiz(context);
		}
		return instance;
	}

	/**
	 * Returns a list in server order, so a data array of three objects gives three players. The
	 * result is null when the response is missing, the status is not 1, data is absent or empty,
	 * or anything throws; an empty list is never returned.
	 */
	public ArrayList<AroundPlayer> getIPUser(String token,String page,String size) {
		try {
			JSONObject jsonObj = AroundPlayerNet.getInstance(context).getIPUser(token,page,size);
			if (jsonObj != null) {
				if (jsonObj.has("status")
						&& jsonObj.getInt("status") == 1
						&& jsonObj.has("data")){
					JSONArray ja=jsonObj.getJSONArray("data");
					if(ja!=null && ja.length()>0){
						int len = ja.length();
						ArrayList<AroundPlayer> arl = new ArrayList<AroundPlayer>(len);
						for(int i=0;i<len;i++){
							JSONObject tempObj = ja.getJSONObject(i);
							arl.add(new AroundPlayer(tempObj));
						}
						return arl;
					}
				}
			}

			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
