/*
 * Posts game log data to the log server with the shared device parameters. getLogInit returns the
 * raw JSON reply of the init call as text. sendLog uploads a content string with the current
 * account's token and reports success from the reply's status.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GameLogNet extends BaseNet {
    public GameLogNet(Context context) {
        super(context);
    }

    /**
     * getBasicParams runs outside the try, so its exceptions reach the caller. A null reply makes
     * toString throw, and the catch turns that into a null return.
     */
    public String getLogInit() {
        ArrayList<BasicNameValuePair> params = getBasicParams();
        try {
            JSONObject jObject = HttpClientUtil.postJSON(
                    URLConfig.URL_INIT_LOG, params);
            if (jObject != null)
                jObject.has("status");
            return jObject.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    public boolean sendLog(String content) {
        boolean ret = false;
        List<BasicNameValuePair> params = getBasicParams();
        try {
            params.add(new BasicNameValuePair("data", content));
            Account curUser = AccountAPI.getCurrentAccount();
            // The token stays empty when no account is logged in or when reading the account's
            // token throws, for example because the account has no token object.
            String token = "";
            if (curUser != null)
                try {
                    token = curUser.token.value;
                } catch (Exception e) {
                    token = "";
                }
            params.add(new BasicNameValuePair("token", token));
            JSONObject jObject = HttpClientUtil.postJSON(
                    URLConfig.URL_WRITE_LOG, params);

            // Only a reply whose status is above zero counts as success. A missing status or a
            // failed post leaves the result false.
            if (jObject != null && jObject.has("status")) {
                int status = jObject.getInt("status");
                if (status > 0)
                    ret = true;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }

}
