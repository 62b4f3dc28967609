/*
 * Sends one game error report, made of the shared device parameters plus the reporting game's app
 * id, version code, channel and error text. Returns the server's JSON reply, or null when building
 * or posting the request throws.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ErrorLogNet extends BaseNet {
    public ErrorLogNet(Context context) {
        super(context);
    }

    /**
     * The e-prefixed keys carry the caller's values alongside the SDK's own app_id, versionCode
     * and channel_id from getBasicParams.
     */
    public JSONObject addGameErrorLog(String appid, String channelId,
            String version, String error) {
        JSONObject jsonObject = null;
        try {
            List<BasicNameValuePair> params = getBasicParams();
            params.add(new BasicNameValuePair("eappid", appid));
            params.add(new BasicNameValuePair("eversionCode", version));
            params.add(new BasicNameValuePair("echannelid", channelId));
            params.add(new BasicNameValuePair("error", error));
            jsonObject = HttpClientUtil.postJSON(URLConfig.URL_ADD_GAME_ERROR_LOG, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
