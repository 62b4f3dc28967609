/*
 * Gathers the device, app and network facts that the subclasses send with their requests, and
 * holds the Context that those subclasses use for their own calls. A subclass calls getBasicParams
 * to get a new mutable list of name-value pairs, appends its own fields and posts the list.
 * parseProtocolHead reads the status and msg fields of a reply. channelId belongs to each instance
 * and is filled lazily the first time params are built, while Global.appId is a process-wide
 * static that is loaded lazily from external config.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.models.ProtocolHead;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class BaseNet {
    private static final String PARAM_MSG = "msg";
    private static final String PARAM_STATUS = "status";
    public static String mmid = null;// 渠道号
    /**
     * Returned by getUuid whenever one of its platform lookups throws.
     */
    public static String DEFAULT_UUID = "00000000-0000-0000-ffff-000000000000";
    /**
     * Set by getChannelId when it is null or empty at param-build time. If Utils.getChannelId
     * returns null the field stays null, and that null is sent as the channel_id value.
     */
    public String channelId = null;
    protected Context mContext;

    public BaseNet(Context context) {
        this.mContext = context;
    }

    /**
     * Reads the active network. Any non-Wi-Fi transport type, such as mobile or Ethernet, maps to
     * 2, and a network reported as unavailable counts as none.
     */
    public static int getNetType(Context context) {

        int netType = -1;// -1:无网络链接;1:wifi;2:2G/3G/4G网络

        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectMgr
                .getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isAvailable()) {
            return netType;
        }
        int type = netInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else {
            netType = 2;
        }
        return netType;
    }

    public static String getOpName(TelephonyManager telephonyManager) {
        String operatorName = telephonyManager.getSimOperatorName();
        String IMSI = "";
        String opName = "CM";
        if (IMSI != null && !"".equals(IMSI)) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
                    || operatorName.equals("中国移动") || IMSI.startsWith("46007")) {
                opName = "CM";// 中国移动
            } else if (IMSI.startsWith("46001") || operatorName.equals("中国联通")) {
                opName = "CU";// 中国联通
            } else {
                opName = "CT";// 中国电信
            }
        }
        Log.e("opName", opName);
        return opName;
    }

    /**
     * Takes only the first signing certificate of the app's own package and returns that
     * certificate's serial number. Any failure, such as an empty signatures array, is printed and
     * yields an empty string.
     */
    public static String getSignInfo(Context context) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signature = packageInfo.signatures;
            return parseSignature(signature[0].toByteArray());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSigning() {
        return getSignInfo(mContext);
    }

    /**
     * Decodes the bytes as an X.509 certificate and returns its serial number as a base-10 string
     * via BigInteger.toString. A certificate that fails to parse leaves the result empty.
     */
    public static String parseSignature(byte[] signature) {

        CertificateFactory certFactory;
        X509Certificate cert;
        String signNumber = "";
        try {
            certFactory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            signNumber = cert.getSerialNumber().toString();
            System.out.println("signNumber:" + signNumber);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return signNumber;
    }

    /**
     * Builds a per-device id from the hashes of three identifiers. The ANDROID_ID hash fills the
     * high 64 bits. The low 64 bits come from the device id hash shifted into the top half, OR'd
     * with the SIM serial hash. Prefixing each value with "" turns a null into the text "null", so
     * hashCode cannot throw. Any exception, such as a SecurityException from the telephony calls,
     * gives DEFAULT_UUID.
     */
    public String getUuid() {
        String uuid = DEFAULT_UUID;
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = "" + tm.getDeviceId();
            String sn = "" + tm.getSimSerialNumber();
            String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) deviceId.hashCode() << 32) | sn.hashCode());
            uuid = deviceUuid.toString();

        } catch (Exception e) {
            uuid = DEFAULT_UUID;
        }
        return uuid;
    }

    /**
     * Sends the same fields as the one-argument form. The url is used only in debug log lines, so
     * those lines show null here.
     */
    protected ArrayList<BasicNameValuePair> getBasicParams() {
        return getBasicParams(null);
    }

    /**
     * Builds a new list on each call, so callers may add their own pairs freely. A failure in the
     * window lookup only skips the screen size. Failures in later steps, such as a non-numeric app
     * id in Integer.valueOf, propagate to the caller.
     */
    protected ArrayList<BasicNameValuePair> getBasicParams(String url) {
        String version = Build.VERSION.RELEASE;

        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("android_version", String
                .valueOf(version)));
        try {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            params.add(new BasicNameValuePair("screen_width", String
                    .valueOf(dm.widthPixels)));
            params.add(new BasicNameValuePair("screen_height", String
                    .valueOf(dm.heightPixels)));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // Sends 1 when the Play Store package is installed and 0 otherwise.
        if (SysCaller.isInstall(mContext, "com.android.vending")) {
            params.add(new BasicNameValuePair("has_google_market", String
                    .valueOf(1)));
        } else {
            params.add(new BasicNameValuePair("has_google_market", String
                    .valueOf(0)));
        }

        params.add(new BasicNameValuePair("operator", tm.getSimOperator()));
        params.add(new BasicNameValuePair("language", Locale.getDefault()
                .getLanguage()));
        params.add(new BasicNameValuePair("country", Locale.getDefault()
                .getCountry()));
        params.add(new BasicNameValuePair("imsi", "1"));
        params.add(new BasicNameValuePair("imei", tm.getDeviceId()));
        params.add(new BasicNameValuePair("sdkVer", "1"));
        params.add(new BasicNameValuePair("regTime", Global.regTime + ""));

        params.add(new BasicNameValuePair("package_name", mContext
                .getPackageName()));
        params.add(new BasicNameValuePair("net_type", String
                .valueOf(getNetType(mContext))));

        // 如果配置好了App ID,当前内存中没有，则读取一次外部配置数据
        if (Global.appId < 0) {
            String appId = Utils.getAppId(mContext);
            // A negative Global.appId means it has not been loaded yet. Once it is set here it
            // stays cached for the process, so later calls skip this read.
            Global.appId = Integer.valueOf(appId);
        }
        params.add(new BasicNameValuePair("app_id", String
                .valueOf(Global.appId)));
        params.add(new BasicNameValuePair("uuid", getUuid()));
        params.add(new BasicNameValuePair("version", Utils
                .getVersion(mContext)));
        params.add(new BasicNameValuePair("mobile", Build.MODEL));
        params.add(new BasicNameValuePair("versionCode", String
                .valueOf(Utils.getVersionCode(mContext))));
        params.add(new BasicNameValuePair("singing", getSigning()));

        // Loaded lazily once per instance. If the lookup returns nothing, the field stays unset
        // and the next call tries again.
        if (channelId == null || "".equals(channelId)) {
            getChannelId();
        }
        params.add(new BasicNameValuePair("gameid", String.valueOf(Global.gameId)));
        // The operator code is sent as the literal CM; getOpName is not called here.
        params.add(new BasicNameValuePair("opName", "CM"));
        params.add(new BasicNameValuePair("channel_id", channelId));
        // Logs every pair together with the url at debug level; the values include device
        // identifiers.
        for (BasicNameValuePair pair : params) {
            Log.d("BaseNet", url + " ___ " + pair.getName()
                    + "_:_" + pair.getValue());
        }
        return params;
    }

    public void getChannelId() {
        String mmid = Utils.getChannelId(mContext);
        if (mmid != null) {
            channelId = mmid;
        }
    }

    /**
     * Fields whose keys are absent keep their ProtocolHead defaults. A wrongly typed value, such
     * as a non-numeric status, or a null jsonObject throws inside the try, and the method then
     * returns null.
     */
    protected ProtocolHead parseProtocolHead(JSONObject jsonObject) {
        ProtocolHead head = null;
        try {
            head = new ProtocolHead();
            if (jsonObject.has(PARAM_STATUS)) {
                head.status = jsonObject.getInt(PARAM_STATUS);
            }
            if (jsonObject.has(PARAM_MSG)) {
                head.msg = jsonObject.getString(PARAM_MSG);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
            head = null;
        }
        return head;
    }
}
