/*
 * Fetches the share content for the configured game and channel, and returns null on any failure.
 */
package com.telrelix.wxsdk.net;

import com.telrelix.wxsdk.Global;
import com.telrelix.wxsdk.model.ShareApp;
import com.telrelix.wxsdk.util.HttpClientGetUtil;

import org.json.JSONObject;

public class ShareAppNet {
	public ShareApp getShareAppContent() {
		try {
			JSONObject jo = HttpClientGetUtil
					.getJSON("http://users.example:8100/game/shareApp?"
							+ "app_id=" + Global.gameId + "&channel_id="
							+ Global.channelId);
			// Only status 1 yields content; the query sends Global.gameId as its app_id parameter.
			if (jo != null && jo.has("status")) {
				int status = jo.getInt("status");
				if (status == 1) {
					return new ShareApp(jo.getJSONObject("data"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
