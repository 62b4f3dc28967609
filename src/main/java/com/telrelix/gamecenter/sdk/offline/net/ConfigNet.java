/*
 * Fetches SDK configuration from the server. fetchConfig posts the shared device parameters and
 * turns the JSON reply into a Config. getBaseConfig reads the root URL and version for the dialog
 * background images, stores them in BaseConfig statics and local storage, and requests downloads
 * of four images named after that version. Both methods catch and log any exception instead of
 * throwing it.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.BaseConfig;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.Config;
import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import org.json.JSONObject;

public class ConfigNet extends BaseNet {
    public ConfigNet(Context context) {
        super(context);
    }

    /**
     * Returns null when the post throws, when the reply is null or when Config.parse yields null,
     * so callers must treat null as "no new config".
     */
    public Config fetchConfig() {
        try {
            JSONObject jsonObject = HttpClientUtil.postJSON(URLConfig.UPDATE_NEW_CONFIG,
                    getBasicParams(URLConfig.UPDATE_NEW_CONFIG));

            if (jsonObject != null) {
                Config curConfig = Config.parse(jsonObject);
                if (curConfig != null)
                    return curConfig;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * Does nothing unless the reply has message_url. When the reply omits version, the value
     * BaseConfig already holds is kept, so the image names use the previous version number.
     */
    public void getBaseConfig() {

        try {
            JSONObject jsonObject = HttpClientUtil.postJSON(URLConfig.URL_GET_CONFIG_LIST,
                    getBasicParams(URLConfig.URL_GET_CONFIG_LIST));
            if (jsonObject != null && jsonObject.has("message_url")) {
                BaseConfig.DIALOG_FLAG_BG_URL_ROOT = jsonObject.getString("message_url");
                BaseConfig.getStringKey(mContext,
                        "message_url");
                if (jsonObject.has("version")) {
                    BaseConfig.dialog_flag_bg_url_root_version = jsonObject
                            .getInt("version");
                    BaseConfig.setIntValue(mContext, "version",
                            BaseConfig.dialog_flag_bg_url_root_version);
                }
                // Each name is root + prefix + version + ".png". For example, with root "R/" and
                // version 3, the first image becomes "R/recommend_3.png".
                if (BaseConfig.DIALOG_FLAG_BG_URL_ROOT != null) {
                    ImageDownloader imageDownloader = new ImageDownloader(
                            mContext);
                    imageDownloader.getPic(BaseConfig.DIALOG_FLAG_BG_URL_ROOT
                            + "recommend_"
                            + BaseConfig.dialog_flag_bg_url_root_version
                            + ".png");
                    imageDownloader.getPic(BaseConfig.DIALOG_FLAG_BG_URL_ROOT
                            + "notice_"
                            + BaseConfig.dialog_flag_bg_url_root_version
                            + ".png");
                    imageDownloader.getPic(BaseConfig.DIALOG_FLAG_BG_URL_ROOT
                            + "invite_game_"
                            + BaseConfig.dialog_flag_bg_url_root_version
                            + ".png");
                    imageDownloader.getPic(BaseConfig.DIALOG_FLAG_BG_URL_ROOT
                            + "guide_"
                            + BaseConfig.dialog_flag_bg_url_root_version
                            + ".png");
                }
                // Saved only after the version and image steps. If the version value is bad, the
                // code throws before reaching this line, leaving the static root updated but not
                // persisted.
                BaseConfig.setStringValue(mContext,"message_url", BaseConfig.DIALOG_FLAG_BG_URL_ROOT);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }


    }

}
