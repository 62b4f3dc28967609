/*
 * Saves error reports as separate .log files in a .telrelix/error/log directory, later uploading
 * them and deleting each one that succeeded. recordErrorLog writes one file per call, named from
 * the app id, channel id, version code and a timestamp. sendErrorLog splits each file name on
 * underscores and posts the first three parts together with the file text through ErrorLogNet, on
 * one thread per file. A file is deleted only when the server answers with status 1, so failed
 * uploads remain for the next call.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.net.ErrorLogNet;
import com.telrelix.gamecenter.sdk.offline.utils.FileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogBiz {
    public static final String TAG = "ErrorLogBiz";
    /**
     * The timestamp uses '-' rather than '_', so it stays the fourth part when sendErrorLog splits
     * the name, provided the app id and channel id hold no underscore either.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private static ErrorLogBiz instance= null;

    private ErrorLogBiz() {

    }

    /**
     * Created lazily on the first call; the singleton holds no Context, and each method takes one
     * as an argument.
     */
    public static ErrorLogBiz getInstance() {
        if (instance == null) {
            instance = new ErrorLogBiz();
        }
        return instance;
    }


    /**
     *  文件输出一般格式是：<br>
     *	&nbsp;&lt;appId&gt;_&lt;channelId&gt;_&lt;gameVersionCode&gt;_&lt;year-month-day-hour-minute-second&gt;.log<br>
     *	例如：<br>
     *	 &nbsp1234_zero_10_1985-03-22-11-30-56.log
     */
    public void recordErrorLog(final Context mContext, String errorData) {
        try {
            String date = formatter.format(new Date());
            String fileName = Global.appId
                    + "_"
                    + SdkAPI.getChannelId()
                    + "_"
                    + String.valueOf(Utils.getVersionCode(mContext))
                    + "_" + date
                    + ".log";

            String bindPath;
            if (Tools.hasSdCard(mContext)) {
                bindPath = Environment.getExternalStorageDirectory().getPath()
                        + "/" + ".telrelix/error/log/";
            } else {
                bindPath = "/data/data/" + mContext.getPackageName() + "/.telrelix/error/log/";
            }

            File logdirectory = new File(bindPath);
            if(!logdirectory.exists()){
                logdirectory.mkdirs();
            }
            // errorData is encoded with the platform default charset. Any failure, including a
            // null errorData, is only logged under TAG.
            FileOutputStream out = new FileOutputStream(bindPath + fileName);
            try {
                out.write(errorData.getBytes());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }

    }

    /**
     * Lines are appended without their line breaks, so a multi-line file comes back joined into
     * one line. Any IOException, including a missing file, returns an empty string.
     */
    public static String readFile(String filePath) {
        StringBuffer fileContent = new StringBuffer();
        BufferedReader reader = null;
        try {
            File file = new File(filePath);
            reader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
            }
            reader.close();
            reader = null;

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        return fileContent.toString();
    }

    /**
     * 发送本地保存的错误日志
     * @param mContext
     */
    public void sendErrorLog(final Context mContext) {
        try {
            String bindPath;
            if (Tools.hasSdCard(mContext)) {
                bindPath = Environment.getExternalStorageDirectory().getPath()
                        + "/" + ".telrelix/error/log/";
            } else {
                bindPath = "/data/data/" + mContext.getPackageName() + "/.telrelix/error/log/";
            }

            //检测文件是否存在
            File detectFile = new File(bindPath);
            if (detectFile.exists()) {
                File[] files = detectFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory()) {// 判断是否为文件夹
                        final File f = files[i];
                        String fileName = FileUtil.getFileNameFromDownloadUrl(f.getPath());
                        // For a name such as "A_B_7_<timestamp>.log", param is {"A", "B", "7",
                        // "<timestamp>.log"}, and the first three become the first three arguments
                        // of addGameErrorLog. A name that splits into fewer than three parts is
                        // deleted without being sent.
                        final String param[] = fileName.split("_");
                        if (param.length < 3) {
                            f.delete();//文件名格式不对，删除
                        } else {
                            // The text is read on the calling thread before the upload thread
                            // starts; f, param and errorData are final so the anonymous thread can
                            // use them.
                            final String errorData = readFile(bindPath + fileName);
                            new Thread() {
                                public void run() {
                                    JSONObject resp = new ErrorLogNet(mContext).addGameErrorLog(param[0], param[1], param[2], errorData);
                                    if (resp != null && resp.has("status")) {
                                        try {
                                            final int status = resp.getInt("status");
                                            //上传成功删除本地数据
                                            if (status == 1) {
                                                f.delete();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
