/*
 * Base dialog that dims the window behind it, measures the screen, and gives subclasses helpers to
 * scale picture and view sizes to the device. The constructor takes the shorter screen side as
 * width and the longer as H. The helpers then either multiply by a density factor or scale
 * proportionally against a 480x800 reference when the short side is under 480. The background
 * ImageView ivBg first gets a named drawable. If a flag image file with a matching name already
 * exists on disk, a worker thread fetches that bitmap and posts it to the Handler, which swaps it
 * into ivBg on the Handler's thread.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog.msgDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telrelix.gamecenter.sdk.offline.config.BaseConfig;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.SDKGameboxToast;
import com.telrelix.gamecenter.sdk.offline.utils.FileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;

import java.io.File;

/**
 * 通用AlertDialog 宽度规则为  如果分辨率小于480X800的则按照480X800的尺寸设计规则进行规定死宽，高根据实际情况进行sacle处理
 * 如果分辨率大于等于480X800的则按照实际大小等比拉伸取值
 */
public class SDKBaseAlertMsgDialog extends Dialog {

    protected static final String RECOMMEND_PIC_DEFAULT_PRE = "recommend";
    protected static final String GUIDE_PIC_DEFAULT_PRE = "guide";
    protected static final String INVITE_GAME_PIC_DEFAULT_PRE = "invite_game";
    protected static final String NOTICE_PIC_DEFAULT_PRE = "notice";

    protected ImageView ivBg;

    public SDKBaseAlertMsgDialog(Context context) {
        super(context, android.R.style.Theme_Panel);
        // The title feature must be requested before any content is set, which is why it runs
        // first in the constructor.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mContext = context;

        util = SDKDrawableUtil.getInstance(mContext);

        WindowManager manager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);

        // The shorter side always becomes width and minW, so landscape and portrait devices are
        // scaled the same way. For example, a 1280x720 screen gives width 720 and H 1280.
        if (dm.widthPixels > dm.heightPixels) {
            width = dm.heightPixels;
            H = dm.widthPixels;
            orientation = VERTICAL;
            minW = dm.heightPixels;
        } else {
            width = dm.widthPixels;
            H = dm.heightPixels;
            orientation = VERTICAL;
            minW = dm.widthPixels;
        }

        // Density factor relative to 240 dpi. For example, 480 dpi gives 2.0, so a 100-pixel
        // design size becomes 200.
        rad = 1f * dm.densityDpi / 240;
    }

    protected static final int VERTICAL = 0;
    protected static final int HORIZONTAL = 1;

    protected Context mContext = null;

    protected SDKDrawableUtil util = null;

    protected int orientation = HORIZONTAL;
    protected DisplayMetrics dm = null;

    protected int marT = 0;
    protected int marL = 0;

    /**
     * Set once in the constructor from densityDpi and used by every branch where minW is at least
     * 480.
     */
    private float rad = 1.0f;

    // 屏幕宽高，以480X800为基准
    protected int width = -1;
    protected int H = -1;
    /**
     * Shorter screen side. It alone decides whether the helpers use density scaling (480 or more)
     * or the 480x800 proportional branch.
     */
    private int minW = -1;

    protected int bgH = -1;
    protected int bgW = -1;

    protected static final int RW = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected static final int RL = ViewGroup.LayoutParams.MATCH_PARENT;

    protected int titleW = -1;
    protected int titleH = -1;

    protected int flagW = -1;
    protected int flagH = -1;

    private static final int MSG_FLAG_LOAD_FINISH = 0x3;

    protected static final int TYPE_TITLE 	= 0x1;
    protected static final int TYPE_FLAG 	= 0x2;
    protected static final int TYPE_CONTENT = 0x3;
    protected static final int TYPE_BUTTON 	= 0x4;

    /**
     * Created without an explicit Looper, so it runs on the thread that constructed the dialog.
     * This lets the worker thread in setIvBg hand its bitmap back for the ImageView update.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_FLAG_LOAD_FINISH:
                    ivBg.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        };
    };

    /**
     * On a short side of 480 or more, or for a non-positive w, the result is w times rad.
     * Otherwise w is treated as a width on a 480-wide design and scaled to width, so 125 on a
     * 320-wide screen gives 83.
     */
    protected int adapterPicW(int w) {
        if (minW >= 480 || w <= 0)
            return (int) (w * rad);
        else
            return (int) (1.0 * w / 480 * width);
    }

    /**
     * 按照背板小于480800背板尺寸缩放后得到的图片放到当前设备上的等比大小
     */
    protected int adapterPicW(int w, int type) {
        // On small screens the passed w is ignored and the static base width for the type is
        // scaled instead. An unknown type leaves wTmp at -1.
        if (minW >= 480 || w <= 0)
            return (int) (w * rad);
        else {
            int wTmp = -1;
            switch (type) {
                case TYPE_TITLE:
                    wTmp = TITLE_W;
                    break;
                case TYPE_FLAG:
                    wTmp = FLAG_W;
                    break;
                case TYPE_CONTENT:
                    wTmp = CONTENT_W;
                    break;
                case TYPE_BUTTON:
                    wTmp = BUTTON_W;
                    break;
            }
            return (int) (1.0 * wTmp / 480 * width);
        }

    }

    /**
     * Same rule as adapterPicW, but against an 800-high reference and H. For example, 50 on a
     * 533-high screen gives 33.
     */
    protected int adapterPicH(int h) {
        if (minW >= 480 || h <= 0)
            return (int) (h * rad);
        else
            return (int) (1.0 * h / 800 * H);
    }

    /**
     * On small screens the static base height chosen by type replaces h. TYPE_BUTTON uses
     * BUTTON_H, which is 50.
     */
    protected int adapterPicH(int h, int type) {
        if (minW >= 480 || h <= 0)
            return (int) (h * rad);
        else {
            int hTmp = -1;
            switch (type) {
                case TYPE_TITLE:
                    hTmp = TITLE_H;
                    break;
                case TYPE_FLAG:
                    hTmp = FLAG_H;
                    break;
                case TYPE_CONTENT:
                    hTmp = CONTENT_H;
                    break;
                case TYPE_BUTTON:
                    hTmp = BUTTON_H;
                    break;
            }
            return (int) (1.0 * hTmp / 800 * H);
        }
    }

    /**
     * Unlike adapterPicW, a non-positive w still takes the proportional branch on small screens.
     */
    protected int adapterWidth(int w) {
        if (minW >= 480)
            return (int) (w * rad);
        else
            return (int) (1.0 * width / 480 * w);

    }

    // 标题栏的大小 以480800为基准
    protected static int TITLE_W = -1;
    protected static int TITLE_H = -1;

    protected static int FLAG_W = -1;
    protected static int FLAG_H = -1;

    // 内容大小
    protected static int CONTENT_W = -1;
    protected static int CONTENT_H = -1;

    // 按钮大小
    protected static int BUTTON_W = 125;
    protected static int BUTTON_H = 50;

    /**
     * 设置图片背景
     */
    protected void setIvBg(String namePre, Drawable drawable) {
        ivBg.setImageDrawable(drawable);
    }

    /**
     * ivBg is not assigned in this class, so it must be set before this is called.
     */
    protected void setIvBg(final String namePre, String drawableName) {

        ivBg.setImageDrawable(util.getDrawable(drawableName));
        // The background is replaced only when the flag file already exists on disk, and the
        // bitmap is fetched off the calling thread. A null bitmap sends no message, so the default
        // drawable stays.
        if (hasFlagBg(namePre)) {

            new Thread() {
                @Override
                public void run() {

                    Bitmap bitmap = getFlagBitmap(namePre);
                    if (bitmap != null) {
                        Message msg = new Message();
                        msg.obj = bitmap;
                        msg.what = MSG_FLAG_LOAD_FINISH;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }

    }


    protected void showToast(final String tip) {
        SDKGameboxToast.getInstance(mContext).show(tip);
    }

    protected Bitmap getFlagBitmap(String namePre) {
        // The file name joins the prefix, an underscore and the configured version with a .png
        // suffix, so changing the version selects a different file.
        String flagBGName = namePre + "_"
                + BaseConfig.dialog_flag_bg_url_root_version + ".png";
        ImageDownloader download = new ImageDownloader(mContext);
        return download.getPic(BaseConfig.DIALOG_FLAG_BG_URL_ROOT + flagBGName);
    }

    /**
     * Builds the same name as getFlagBitmap and checks for a local file under PATH_APP_ICON. The
     * base directory is external storage when Tools reports an SD card, otherwise the app's data
     * directory.
     */
    protected boolean hasFlagBg(String namePre) {

        String dir = Constants.PATH_APP_ICON;
        String flagBGName = namePre + "_"
                + BaseConfig.dialog_flag_bg_url_root_version + ".png";
        String fileName = null;
        if (Tools.hasSdCard(mContext)) {
            // 创建存储图片的文件夹
            String path = Environment.getExternalStorageDirectory().getPath() + "/"
                    + dir;
            fileName = path
                    + FileUtil
                    .getFileNameFromDownloadUrl(BaseConfig.DIALOG_FLAG_BG_URL_ROOT
                            + flagBGName);
        } else {
            fileName = "/data/data/" + mContext.getPackageName() + "/" + dir
                    + FileUtil.getFileNameFromDownloadUrl(BaseConfig.DIALOG_FLAG_BG_URL_ROOT
                    + flagBGName);
        }
        return new File(fileName).exists();
    }

    /**
     * Returns true only when the package manager returns package info for packageName. Any
     * exception or Error yields false.
     */
    protected boolean getPackage(Context context, String packageName) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
            if (pInfo == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception | Error e) {
            return false;
        }
        return true;
    }
}
