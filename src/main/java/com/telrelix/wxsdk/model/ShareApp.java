/*
 * Share content parsed from a server JSON object. Each field is set only when its key is present,
 * and an exception stops the rest from being filled.
 */
package com.telrelix.wxsdk.model;

import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.wxsdk.Global;

import org.json.JSONObject;

public class ShareApp {
	public String content;
	public String icon;
	public String url;
	public String title;
	public int type;
	public String reward;

	public ShareApp() {

	}

	public ShareApp(JSONObject jo) {
		try {
			if (jo.has("content")) {
				content = jo.getString("content");
			}
			if (jo.has("icon")) {
				icon = jo.getString("icon");
			}
			if (jo.has("url")) {
				url = jo.getString("url");
				if (!url.contains("?")) {
					url += "?";
				}
				url += "&gameid=" + Global.gameId + "&channel_id="
						+ Global.channelId + "&uid=" + SdkAPI.getUid();
			}
			if (jo.has("title")) {
				title = jo.getString("title");
			}
			if (jo.has("type")) {
				type = jo.getInt("type");
			}
			if (jo.has("reward")) {
				reward = jo.getString("reward");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
