/*
 * Banner view that cycles through a list of ads, showing each ad's image for its showTime seconds
 * before moving on. Construction starts a background load of the ad list and hides the view. When
 * the list arrives on the Handler, the first image is fetched on a worker thread and the view is
 * shown. A successful fetch reaches showAd, which displays it and schedules the next ad under the
 * NEXT_AD_TIMER token; a failed fetch skips straight to the next ad. pause, resume, show and hide
 * toggle the isPause and isShow flags, which the timer and data callbacks check.
 */
package com.telrelix.gamecenter.sdk.offline.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrelix.gamecenter.sdk.offline.biz.ADBiz;
import com.telrelix.gamecenter.sdk.offline.models.ADInfo;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;

import java.util.ArrayList;

/**
 * 自动切换的banner 
 */
public class AdBanner extends RelativeLayout {

    private static final int MSG_DATA_LOAD_FINISH = 0x10;
    private static final int MSG_SHOW = 0x11;
    private static final int MSG_HIDE = 0x12;
    
    private static final int MSG_AD_PICTURE_LOAD_FINISH = 0x13;
    private static final int MSG_AD_PICTURE_LOAD_ERROR = 0x14;
    
    private static final int AD_IMAGE_ID = 0x10001;
    /**
     * Token for the pending next-ad Runnable, so it can be removed on its own without clearing
     * visibility messages.
     */
    private static final Object NEXT_AD_TIMER = new Object();

    private ArrayList<ADInfo> ads = new ArrayList<ADInfo>();
    private ADBiz biz = null; // 加载数据
    private Context mContext;

    private ImageView ivClose; // 关闭按钮

    private DisplayMetrics dm;

    private ImageDownloader downloader;

    /**
     * Written by a loader thread and read on the Handler thread in showAd. preBitmap keeps the
     * previously shown one so it can be recycled later.
     */
    private Bitmap showBitmap;
    private Bitmap preBitmap;

    /**
     * Aspect ratio (width/height) of the last resized image. It starts at 0, so the first bitmap
     * with a ratio above 0.2 always triggers a resize.
     */
    private float rate;

    private ImageView ivAd; // 广告图

    private OnBannerListener mOnBannerListener;

    public void setOnBannerEvent(OnBannerListener onBannerEvent) {
        this.mOnBannerListener = onBannerEvent;
    }

    public AdBanner(Context context) {
        super(context);
        init();
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        this.mContext = this.getContext();
        biz = new ADBiz(mContext);
        downloader = new ImageDownloader(mContext);

        ivAd = new ImageView(mContext);

        ivAd.setId(AD_IMAGE_ID);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivAd.setLayoutParams(layoutParams);

        this.addView(this.ivAd);

        loadData();

        mHandler.sendEmptyMessage(MSG_HIDE);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Removes every pending message and callback, including the next-ad timer and any queued show
     * or hide.
     */
    public void pause() {
        isPause = true;
        isShow = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void resume() {
        isPause = false;
        isShow = true;
        // Resuming moves straight to the next ad; the previous timer is dropped.
        mHandler.removeCallbacksAndMessages(NEXT_AD_TIMER);
        // This also runs when the ad list is still empty; in that case getNextAd returns null and
        // nothing loads.
        showNextAd(); // 当返回时，直接加载照片

    }

    public void show() {
        mHandler.sendEmptyMessage(MSG_SHOW);
        resume();
    }

    public void hide() {
        mHandler.sendEmptyMessage(MSG_HIDE);

        isPause = true;
        isShow = false;

    }

    private boolean isShow;
    private int currentIndex = -1;
    private boolean isPause = false;

    /**
     * 加载数据
     */
    private void loadData() {
        new Thread() {
            @Override
            public void run() {
                ads = biz.getAds();
                mHandler.sendEmptyMessage(MSG_DATA_LOAD_FINISH); // 加载结束

            }
        }.start();
    }

    /**
     * 显示下一个广告
     */
    private void showNextAd() {
        loadImage(getNextAd());
    }

    private ADInfo getNextAd() {
        if (ads == null || ads.size() <= 0) {
            return null;
        }
        // Wraps around the list. Starting from -1 with 3 ads, this gives indexes 0, 1, 2, 0.
        currentIndex = (currentIndex + 1) % ads.size();
        return ads.get(currentIndex);
    }

    /**
     * 展示图片
     */
    private void showAd() {
        // Uses the index chosen by the getNextAd call that started this load.
        ADInfo ad = ads.get(currentIndex);
        if (ad == null)
            return;

        if (showBitmap != null) {
            // 计算宽高比
            float curRate = showBitmap.getWidth() * 1f / showBitmap.getHeight();
            // Resizes only when the ratio differs from the current one by more than 0.2. Height is
            // set so the full screen width keeps the ratio; for example, width 1080 and ratio 4.0
            // give height 270.
            if (Math.abs(curRate - rate) > 0.2) {
                if (dm == null) {
                    dm = getResources().getDisplayMetrics();
                }
                int width = dm.widthPixels;
                LayoutParams layoutParams = (LayoutParams) ivAd
                        .getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = (int) (width / curRate);
                rate = curRate;
                ivAd.invalidate();
            }

            ivAd.setImageBitmap(showBitmap);
        }

        // 释放图片（不是正在显示的那张）
        if (preBitmap != null && preBitmap != showBitmap) {
            preBitmap.recycle();
            preBitmap = null;
        }
        preBitmap = showBitmap;

        // 设置点击事件
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (this.mOnBannerListener != null)
            mOnBannerListener.onBannerShow(ad);

        // 设置一个定时器（只留一个）
        mHandler.removeCallbacksAndMessages(NEXT_AD_TIMER);
        // The Runnable checks isPause again at fire time, because hide sets the flag without
        // removing the timer.
        mHandler.postAtTime(new Runnable() {
            public void run() {
                if (!isPause) {
                    loadImage(getNextAd());
                }
            }
        }, NEXT_AD_TIMER, SystemClock.uptimeMillis() + ad.showTime * 1000);
    }

    /**
     * 加载图片
     */
    private void loadImage(final ADInfo ad) {
        if (ad == null)
            return;
        new Thread() {
            @Override
            public void run() {

                Bitmap image = downloader.getAdPic(ad.imageUrl);
                if (image != null) {
                    showBitmap = image;
                    mHandler.sendEmptyMessage(MSG_AD_PICTURE_LOAD_FINISH);
                } else {
                    mHandler.sendEmptyMessage(MSG_AD_PICTURE_LOAD_ERROR);
                }
            }
        }.start();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case MSG_DATA_LOAD_FINISH:
                // 展示广告
                if (!isPause)
                    dealResult();

                break;

            case MSG_AD_PICTURE_LOAD_FINISH:

                showAd();

                break;

            case MSG_AD_PICTURE_LOAD_ERROR:

                // A failed download moves on to the next ad at once, with no delay.
                showNextAd();

                break;

            case MSG_SHOW:

                AdBanner.this.setVisibility(View.VISIBLE);
                break;

            case MSG_HIDE:

                AdBanner.this.setVisibility(View.GONE);
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 数据加载反馈
     */
    private void dealResult() {
        if (ads == null || ads.size() == 0) {
            return;
        }
        loadImage(getNextAd());

        mHandler.sendEmptyMessage(MSG_SHOW);
    }

    /**
     * 回调接口
     */
    public interface OnBannerListener {

        void onBannerShow(ADInfo info);

        void onClose();
    }

}
