/*
 * Uploads a batch of analytics events as one JSON array string, tagged with the current account's
 * uid and the SDK app id, and reports whether the server accepted them.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventNet extends BaseNet {

    private static final String TAG = "EventNet";
    private static final String STATUS = "status";
    private static final String UID = "uid";
    private static final String GAME_ID = "game_id";
    private static final String EVENTS = "data";
    
    public EventNet(Context context) {
        super(context);
    }

    /**
     * Returns false without sending anything for a null or empty array. uid is 0 when no account
     * is logged in. game_id carries Global.appId, which the getBasicParams call just before has
     * already loaded. A null reply, or one without an integer status, throws inside the try and
     * leaves the result false; only a status above zero counts as success.
     */
    public boolean sendEvents(JSONArray events) {
        boolean ret = false;
        
        try {
            if (events != null && events.length() > 0) {
                List<BasicNameValuePair> params = getBasicParams();

                int gameId = Global.appId;
                int uid = 0;

                if (Global.curAccount != null)
                    uid = Global.curAccount.uid;

                params.add(new BasicNameValuePair(UID,String.valueOf(uid)));
                params.add(new BasicNameValuePair(GAME_ID,String.valueOf(gameId)));
                params.add(new BasicNameValuePair(EVENTS,events.toString()));

                JSONObject resObj = HttpClientUtil
                        .postJSON(URLConfig.SEND_EVENTS, params);

                int status = resObj.getInt(STATUS);
                if (status > 0) {
                    ret = true;
                    Log.i(TAG, "success send an event -->> " + events);
                } else {
                    Log.i(TAG, "failed to send an event -->> " + events);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        
        return ret;
    }
}
