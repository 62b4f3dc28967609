/*
 * Talks to a push-message server. getNotifyData downloads the notification switch and the message
 * list, falls back to the reply cached on disk when the request returns nothing, and re-caches
 * whichever reply it used. pushMessage and pushMsgOpen each post a message id and return the raw
 * reply text. Reading the data also stores the switch value through PlayerConfig.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.models.NotifyInfo;
import com.telrelix.gamecenter.sdk.offline.utils.DataFileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.PlayerConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyNet extends BaseNet {
    public NotifyNet(Context context) {
        super(context);
    }

    /**
     * Returns an empty list, never null, when anything fails.
     */
    public ArrayList<NotifyInfo> getNotifyData() {
        ArrayList<NotifyInfo> list = new ArrayList<NotifyInfo>();
        String url = "http://push-server.example:8100/bigbear/pushMsg";
        List<BasicNameValuePair> params = getBasicParams(url);

        try {
            JSONObject jObject = HttpClientUtil.postJSON(url, params);
            // A null reply loads the cached JSON text instead. If that text is missing or invalid,
            // the parse error is printed and jObject stays null, so nothing below runs.
            if (jObject == null) {
                String json = DataFileUtil.getNotifyData(mContext);
                try {
                    jObject = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (jObject != null && jObject.has("data")) {
                JSONObject opData = jObject.getJSONObject("data");
                if (opData.has("switch")) {
                    int result = opData.getInt("switch");
                    // Only a switch value of 1 turns notifications on; any other number turns them
                    // off.
                    boolean isOpen = (result == 1);
                    PlayerConfig.saveShouldNotify(mContext, isOpen);
                }
                if (opData.has("message_list")) {
                    JSONArray tmpArray = opData.getJSONArray("message_list");
                if (tmpArray != null) {
                    int len = tmpArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject tmp = tmpArray.getJSONObject(i);
                        // Entries that NotifyInfo.parse rejects with null are skipped. An element
                        // that is not an object throws and ends the loop, which drops the
                        // remaining entries and skips the cache write.
                        NotifyInfo info = NotifyInfo.parse(mContext, tmp);
                        if (info != null) {
                            list.add(info);
                        }
                    }
                }

                }
                // Writes back the reply that was used, including one loaded from the cache, so the
                // file holds the last data that parsed.
                DataFileUtil.save(mContext, jObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends msgId with the shared parameters and returns the reply as text. A null reply or a
     * failed post leaves the empty string.
     */
    public String pushMessage(int id){
        String val="";
        String url="http://push-server.example:8100/game/pushMessage";
        List<BasicNameValuePair> list = getBasicParams(url);
        list.add(new BasicNameValuePair("msgId", String.valueOf(id)));
        try {
            JSONObject json = HttpClientUtil.postJSON(url, list);
            Log.i("debug","pushMessage"+json.toString());
            val=json.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return val;
    }

    /**
     * Same flow as pushMessage, but against the pushMsgOpen endpoint and keyed by the same msgId
     * field.
     */
    public String pushMsgOpen(int id){
        String val="";
        String url="http://push-server.example:8100/game/pushMsgOpen";
        List<BasicNameValuePair> list = getBasicParams(url);
        list.add(new BasicNameValuePair("msgId", String.valueOf(id)));
        try {
            JSONObject json = HttpClientUtil.postJSON(url, list);
            Log.i("debug","pushMsgOpen"+json.toString());
            val=json.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return val;
    }

}
