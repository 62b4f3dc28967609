/*
 * Fetches robot invitation messages for the player and turns each server entry into a
 * SysInformation that unpacks its own data payload. Failures are handled at two levels. A bad
 * reply yields an empty or partly filled list, while a bad entry is logged and skipped and the
 * rest are still parsed.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.SysInformation;
import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgNet extends BaseNet {
    public MsgNet(Context context) {
        super(context);
    }

    /**
     * Never returns null, because the list is created first and returned as it stands on every
     * failure path. The token is sent only when it is non-null. A reply without a msg array throws
     * from getJSONArray and gives an empty list.
     */
    public ArrayList<SysInformation> getRobotInvite(String acctoken) {
        ArrayList<SysInformation> list = new ArrayList<SysInformation>();

        try {
            List<BasicNameValuePair> params = getBasicParams();
            if (acctoken != null) {
                params.add(new BasicNameValuePair("token", acctoken));
            }

            JSONObject jsonObject = HttpClientUtil.postJSON(URLConfig.URL_GET_ROBOT_INVITE,
                    params);
            if (jsonObject == null)
                return list;

            JSONArray jsonArray = jsonObject
                    .getJSONArray("msg");
            if (jsonArray == null || jsonObject.length() <= 0)
                return list;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject msgObject = jsonArray.getJSONObject(i);
                if (msgObject == null)
                    continue;

                SysInformation tmpInfo = new SysInformation();
                try {
                    tmpInfo.id = msgObject.getLong("id");
                    // send_time must match yyyy-MM-dd HH:mm:ss and is read in the device's default
                    // time zone. A mismatch throws and the entry is dropped, while a missing time
                    // becomes the current time.
                    if (msgObject.has("send_time")) {
                        tmpInfo.sendTime = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss").parse(msgObject
                                        .getString("send_time"));
                    } else {
                        tmpInfo.sendTime = new Date();
                    }

                    // The entry is added only after its data payload unpacks without error, so
                    // partly built items never reach the list.
                    tmpInfo.unPkgInformation(mContext,
                            msgObject.getJSONObject("data"));
                    list.add(tmpInfo);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return list;
    }
}
