/*
 * Full-screen translucent dialog that displays a locally stored HTML page in a web view and
 * refreshes that page in the background. show() builds the layout with a slide-in animation, opens
 * index/index.html from the web page directory, and unpacks a bundled index.zip there first if it
 * is missing. A background thread then fetches the resource description; when it differs from the
 * stored record and is enabled, a handler message starts another thread that downloads the zip,
 * checks its MD5, unpacks it and saves the record. The new page is only loaded the next time
 * show() runs, because nothing reloads the web view after unpacking.
 */
package com.telrelix.gamecenter.sdk.offline.ui.adDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.biz.ImageLoadBiz;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.LTWebView;
import com.telrelix.gamecenter.sdk.offline.utils.FileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.SynFileDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.WebPageDownLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class AdWebDialog extends Dialog {

    private Context mContext = null;//上下文

    private LTWebView mWebView = null;//webview封装的view

    private RelativeLayout layout = null;//传入webview的 主view(在此view中addview( webview) )

    private String url = null;//有效
    private String md5 = null;//有效

    private JSONObject webResource = null;//缓存resource记录

    private int width, height;

    /**
     * Each constructor call overwrites this with the newest instance.
     */
    public static AdWebDialog dialog = null;//该dialog的static对象

    private static final int HORIZONTAL_OPEN_BROWSER = 3;//以水平方向打开 new dialog
    private static final int HORIZONTAL_CLOSE_BROWSER = 4;//以水平方向关闭 dialog

    private static final int VERTICAL_OPEN_BROWSER = 1;//以垂直方向打开 new dialog
    private static final int VERTICAL_CLOSE_BROWSER = 2;//以垂直方向关闭 dialog

    private static final int MSG_DOWNLOAD_RESOURCE = 1;//下载zip包并解包

    /**
     * 有发送消息的地方  都是需要在handler中进行处理的*/
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_RESOURCE: {
                    new Thread() {
                        public void run() {
                            try {
                                String localFileName = FileUtil.getFileNameFromDownloadUrl(url);//zip文件的本地文件名
                                String webPagePath = WebPageDownLoader.getWebPagePath(mContext);//zip文件的本地文件所在的目录

                                SynFileDownloader downloader = new SynFileDownloader(localFileName, url, webPagePath);//download file downloader对象
                                downloader.download();//start download file(it may be cost much time)

                                File zipFile = new File(webPagePath, localFileName);
                                String expectedMd5 = md5;
                                // Compares the trimmed expected hash case-insensitively with the
                                // file's lowercase hex digest. On a mismatch the zip is deleted
                                // and no record is written, so the next loadWebPage sees a
                                // differing record and tries again.
                                if (expectedMd5 == null || !expectedMd5.trim().equalsIgnoreCase(md5Of(zipFile))) {
                                    zipFile.delete();
                                    return;
                                }

                                unZip();//if downloaded

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };
                    }.start();
                    break;
                }
            }
        };
    };

    public AdWebDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mContext = context;

        WindowManager wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // A landscape or portrait layout is detected later by comparing these pixel sizes.
        dialog = this;

        height = dm.heightPixels;
        width = dm.widthPixels;
    }

    /**close self*/
    private void close() {
        if (width > height) {//横屏
            setAnimation(HORIZONTAL_CLOSE_BROWSER);//以水平方向关闭
        }else{//竖屏
            setAnimation(VERTICAL_CLOSE_BROWSER);//以垂直的方向关闭
        }

        /**delay for dismiss self*/
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (AdWebDialog.this.isShowing()) {
                    AdWebDialog.this.dismiss();
                }
            }
        }.start();
    }

    /**set content view*/
    private void initView() {
        layout = new RelativeLayout(mContext);
        layout.setBackgroundColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        mWebView = new LTWebView(mContext, new LTWebView.onPageClose() {//webview's callback
            @Override
            public void onClose() {
                AdWebDialog.this.dismiss();
            }
        });
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.BELOW, 4119);
        mWebView.setLayoutParams(webViewParams);

        layout.addView(mWebView);

        this.setContentView(layout);

        // The dialog is already showing at this point (show() calls super.show() first), so the
        // opening animation plays on the visible layout.
        if (width > height) {//横屏
            setAnimation(HORIZONTAL_OPEN_BROWSER);//以水平方向打开
        }else{//竖屏
            setAnimation(VERTICAL_OPEN_BROWSER);//以垂直的方向打开
        }
    }

    /**load web resource info from http*/
    private void loadWebPage() {
        new Thread() {
            @Override
            public void run() {
                try {
                    ImageLoadBiz biz = new ImageLoadBiz();
                    webResource = biz.getWebResource(Global.appId);//http load web resource info

                    // If no resource description is returned, the current local page stays as it
                    // is.
                    if (webResource == null) return;

                    /***1、判断该条webResource是否从未记录/下载过 2、检查是否需要下载zip包；不需要就return*/
                    //get local record vs new record
                    String webPageRecord = new ImageLoadBiz().readWebPageRecord(mContext);//get local record

                    // An identical stored record means this exact resource was already unpacked,
                    // so nothing is downloaded.
                    if (webPageRecord != null && webPageRecord.equals(webResource.toString())) return;//check local vs new , if same or download done ever then return
                    //check 开关
                    if (webResource.has("status") && webResource.getInt("status") > 0) {
                        if (webResource.has("data"))
                            url = webResource.getString("data");
                        if (webResource.has("md5"))
                            md5 = webResource.getString("md5");

                        // Both a download address and a checksum are required, because the
                        // download thread rejects files without a matching MD5.
                        if (url == null || "".equals(url) || md5 == null || "".equals(md5)) return;

                        Message msg = new Message();
                        msg.what = MSG_DOWNLOAD_RESOURCE;
                        mHandler.sendMessage(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            };
        }.start();
    }

    private void openWebPage() {
        String path = WebPageDownLoader.getWebPagePath(mContext)
                + "index/index.html";

        File f = new File(path);
        // Removing the record when the index is missing makes the next loadWebPage treat the
        // remote resource as new, even if it has not changed, so it is downloaded again.
        if (!f.exists()) {// 在WebPage文件夹下找不到index，就用包里的index

            ImageLoadBiz biz = new ImageLoadBiz();
            biz.removeWebPageRecord(mContext);

            FileUtil.unZip(mContext, "index.zip",
                    WebPageDownLoader.getWebPagePath(mContext));
        }

        // Loads the local file whether it came from an earlier download or from the bundled zip.
        mWebView.getWebView().loadUrl("file:///" + path);
    }

    private void setAnimation(int whichAnim) {
        Animation alphaAnim = null;
        Animation transAnim = null;
        switch (whichAnim) {
            case HORIZONTAL_OPEN_BROWSER: {//开启一个新的浏览器 以水平方向打开
                alphaAnim = new AlphaAnimation(0.5f, 1.0f);
                // Both directions move along the Y axis. The landscape variant uses the width as
                // its distance, e.g. 1920 px wide means starting 1920 px above and sliding to 0
                // while fading from half to full opacity. Callers pass only the four constants.
                transAnim = new TranslateAnimation(0.0f, 0.0f, width * (-1), 0.0f);
                break;
            }
            case HORIZONTAL_CLOSE_BROWSER: {//关闭一个 浏览器 以水平方向关闭
                alphaAnim = new AlphaAnimation(1.0f, 0.5f);
                transAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, width * (-1));
                break;
            }

            case VERTICAL_OPEN_BROWSER: {//开启一个新的浏览器 以垂直方向打开
                alphaAnim = new AlphaAnimation(0.5f, 1.0f);
                transAnim = new TranslateAnimation(0.0f, 0.0f, height * (-1), 0.0f);
                break;
            }
            case VERTICAL_CLOSE_BROWSER: {//关闭一个 浏览器 以垂直方向关闭
                alphaAnim = new AlphaAnimation(1.0f, 0.5f);
                transAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, height * (-1));
                break;
            }

        }
        // Opening and closing both last one second; close() times its dismissal to this duration.
        alphaAnim.setDuration(1000);
        transAnim.setDuration(1000);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(transAnim);

        layout.startAnimation(animationSet);
    }

    /**
     * Streams the file in 8 KB chunks and formats each digest byte as two lowercase hex digits.
     * Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff".
     */
    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // An MD5 digest is 16 bytes, so the result is always 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void unZip() {
        // wait for downloadComplete // unZip
        try {
            boolean state = WebPageDownLoader.getWebPage(mContext, this.url);//unZip state
            // The record is written only after a successful unpack, so a failed unpack keeps the
            // old record and allows a later retry.
            if (state) {//unZip success
                ImageLoadBiz biz = new ImageLoadBiz();
                biz.writeWebPageRecord(mContext, webResource.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        if (mWebView != null && mWebView.getWebView() != null) {
            // Loading is stopped before the window goes away, covering both the animated close and
            // the page's own close callback.
            mWebView.getWebView().stopLoading();
        }
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the animated close instead of an immediate dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return false;
    }

    @Override
    public void show() {
        super.show();

        // The order matters: initView creates mWebView, which openWebPage needs, and loadWebPage
        // runs last so the page is shown before any network work starts.
        initView();

        openWebPage();

        loadWebPage();
    }
}
