/*
 * Shows a full-screen dialog that watches the accelerometer and, on a hard shake, vibrates, pulls
 * two phone images apart with a short animation and then searches on a background thread for a
 * player to display. show() builds the view tree, wires the title buttons, starts one search at
 * once and loads two sound effects; dismiss() unregisters the sensor and releases the sounds. Work
 * moves through a main-looper Handler keyed by four integer codes: the animation listener and the
 * loader thread post codes, and the handler updates views and plays sounds. The isShake flag keeps
 * a second shake from starting during the split.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.biz.AroundPlayerBiz;
import com.telrelix.gamecenter.sdk.offline.models.AroundPlayer;

import java.util.ArrayList;

public class ShakeDialog extends BaseDialog implements SensorEventListener {
    /**
     * 播放摇动播放
     */
    private final static int PLAY_SHAKE_MUSIC = 1;

    /**
     * 播放寻找到玩家的音效
     */
    private final static int PLAY_GET_PLAYER_MUSIC = 2;

    /**
     * 加载玩家数据缓冲过度
     */
    private final static int LOAD_PLAYER_DATA = 3;

    /**
     * 加载玩家数据失败提示
     */
    private final static int LOAD_PLAYER_DATA_FAILED = 4;

    private ImageView ivBack = null; // 顶栏的后退按钮
    private ImageView ivSetting = null; // 顶栏的设置按钮

    private ImageView ivLine1 = null; // 上面的手机水平线
    private ImageView ivLine2 = null; // 下面的手机水平线

    private TextView tvShake = null; // 摇一摇文本

    private TextView tvPlayer = null; // 玩家名称

    private ImageView ivIcon = null; // 玩家头像

    private RelativeLayout itemLayout = null; // 玩家头像以及名称的容器

    /**
     * Upper half of the phone picture, height/2 tall: holds the upper phone image aligned to its
     * bottom plus ivLine1, and is moved upward on a shake; its animation carries the listener that
     * drives the rest of the sequence.
     */
    private RelativeLayout llShakePhone1 = null;

    /**
     * Lower half, height/2 tall: holds ivLine2, the lower phone image aligned to its top, the
     * searching row and the result card; it is moved downward on a shake without a listener.
     */
    private RelativeLayout llShakePhone2 = null;

    private RelativeLayout rlText = null; // 缓冲过度的界面容器

    /**
     * Set true in onSensorChanged when a shake is accepted and back to false only in
     * onAnimationEnd of the upper half's animation, so readings during the roughly 1000 ms split
     * are ignored; shakes are accepted again once it ends, even if the search it started is still
     * running.
     */
    private boolean isShake = false; // 是否处理摇晃的状态

    private SensorManager mSensorManager;// 传感器管理器

    private Vibrator vibrator;// 震动器管理器

    private SparseIntArray soundIds = null; // 存放音频文件
    private SoundPool mSoundPool = null; // 创建音频管理器

    /**
     * Written by the loader thread only with a non-empty list, and read by the handler only after
     * that thread posts PLAY_GET_PLAYER_MUSIC, so get(0) there finds an element.
     */
    private ArrayList<AroundPlayer> playerList = null; // 玩家数据集合

    public ShakeDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The accelerometer listener is registered here, at construction rather than in show(),
        // and removed in dismiss(); SENSOR_DELAY_NORMAL is the slowest of the standard sensor
        // rates.
        mSensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);// 获得传感器管理器
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Bound to the main looper so every view change, toast and sound below runs on the UI thread,
     * whether the message came from the animation listener or from the loader thread in loadData.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_SHAKE_MUSIC:
                    playSound(PLAY_SHAKE_MUSIC, 1);
                    break;

                // Shows the spinning searching row, then starts a new background search; its
                // outcome arrives later as one of the codes below.
                case LOAD_PLAYER_DATA:
                    rlText.setVisibility(View.VISIBLE);
                    loadData();
                    break;

                case PLAY_GET_PLAYER_MUSIC:
                    playSound(PLAY_GET_PLAYER_MUSIC, 1);
                    rlText.setVisibility(View.GONE);
                    // Only the first player of the result is shown, as its toString() text.
                    tvPlayer.setText(playerList.get(0).toString());
                    // The avatar file name is chosen by uid: e.g. uid 14 gives 14 % 6 = 2, plus 1
                    // = 3, so draw_shake_icon03.jpg; any non-negative uid gives a number from 1 to
                    // 6.
                    ivIcon.setBackgroundDrawable(util.getDrawable("assets/shake/draw_shake_icon0" + ((playerList.get(0).getUid() % 6) + 1) + ".jpg", scale));
                    itemLayout.setVisibility(View.VISIBLE);
                    break;

                // Reached both for a null or empty result and for any exception in the loader
                // thread; it only hides the searching row and shows a toast.
                case LOAD_PLAYER_DATA_FAILED:
                    rlText.setVisibility(View.GONE);
                    Toast.makeText(context, "没有搜寻到玩家", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 初始化界面
     */
    private void initView() {
        // Builds the whole view tree in code: a title bar at the top, a centred logo, and over it
        // a vertical pair of containers whose phone images meet in the middle. The ids 0x5006 to
        // 0x5009 exist so RelativeLayout rules such as RIGHT_OF and BELOW can place siblings
        // relative to those views.
        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundDrawable(util.getDrawable("assets/shake/draw_shake_bg.png", scale));

        RelativeLayout rlTitle = new RelativeLayout(context);
        RelativeLayout.LayoutParams llTitleLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llTitleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlTitle.setLayoutParams(llTitleLp);
        BitmapDrawable titleDrawable = (BitmapDrawable) util.getDrawable("assets/shake/draw_shake_title_bg.png", scale);
        // The title background is tiled in both directions rather than stretched across the bar.
        titleDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        titleDrawable.setDither(true);
        rlTitle.setBackgroundDrawable(titleDrawable);

        ivBack = new ImageView(context);
        ivBack.setId(0x5006); // 设置id
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backLp.setMargins(getWidth(20), getWidth(20), getWidth(30), 0);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivBack.setLayoutParams(backLp);
        ivBack.setBackgroundDrawable(util.getDrawable("assets/shake/draw_shake_back.png", scale));

        tvShake = new TextView(context);
        RelativeLayout.LayoutParams tvShakeLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvShakeLp.addRule(RelativeLayout.RIGHT_OF, 0x5006);
        tvShakeLp.addRule(RelativeLayout.CENTER_VERTICAL);
        tvShake.setLayoutParams(tvShakeLp);
        tvShake.setText("摇一摇");
        tvShake.setTextColor(Color.WHITE);


        ivSetting = new ImageView(context);
        RelativeLayout.LayoutParams settingLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        settingLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingLp.addRule(RelativeLayout.CENTER_VERTICAL);
        settingLp.setMargins(0, getWidth(20), getWidth(20), 0); // 设置上边和右边距离
        ivSetting.setLayoutParams(settingLp);
        ivSetting.setBackgroundDrawable(util.getDrawable("assets/shake/draw_shake_setting.png", scale));

        ImageView ivLogo = new ImageView(context);
        RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivLogo.setLayoutParams(logoLp);
        ivLogo.setBackgroundDrawable(util.getDrawable("assets/shake/draw_shake_logo.png", scale));

        LinearLayout llPhone = new LinearLayout(context);
        llPhone.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams llShakeLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llShakeLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        llPhone.setLayoutParams(llShakeLayoutLp);

        llShakePhone1 = new RelativeLayout(context);
        llShakePhone1.setGravity(Gravity.CENTER_HORIZONTAL);
        // Each half is height/2 tall, so in the vertical LinearLayout the two together span
        // height, with their shared edge at its middle.
        RelativeLayout.LayoutParams llShakePhone1Lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 2);
        llShakePhone1Lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llShakePhone1.setLayoutParams(llShakePhone1Lp);

        ImageView ivPhone1 = new ImageView(context);
        RelativeLayout.LayoutParams ivPhone1Lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligned to the bottom of the upper half while ivPhone2 is aligned to the top of the
        // lower half, so the two images sit edge to edge until the halves are pulled apart.
        ivPhone1Lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivPhone1Lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivPhone1.setLayoutParams(ivPhone1Lp);
        ivPhone1.setBackgroundDrawable(util.getDrawable("assets/shake/draw_shake_phone1.png", scale));

        ivLine1 = new ImageView(context); // 上面的分隔线  默认为隐藏状态
        RelativeLayout.LayoutParams ivLine1Lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ivLine1Lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivLine1.setLayoutParams(ivLine1Lp);
        // The same tiled drawable instance is set on both ivLine1 and ivLine2.
        BitmapDrawable bitmapDrawableLine = (BitmapDrawable) util.getDrawable("assets/shake/draw_shake_line.png", scale);
        bitmapDrawableLine.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        bitmapDrawableLine.setDither(true);
        ivLine1.setBackgroundDrawable(bitmapDrawableLine);

        llShakePhone2 = new RelativeLayout(context);
        llShakePhone2.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams llShakePhone2Lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 2);
        llShakePhone2Lp.addRule(RelativeLayout.CENTER_HORIZONTAL); // 居中显示
        llShakePhone2.setLayoutParams(llShakePhone2Lp);

        ImageView ivPhone2 = new ImageView(context);
        ivPhone2.setId(0x5007);
        RelativeLayout.LayoutParams ivPhone2Lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ivPhone2Lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivPhone2Lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivPhone2.setLayoutParams(ivPhone2Lp);
        ivPhone2.setBackgroundDrawable(util.getDrawable("assets/shake/draw_shake_phone2.png", scale));

        ivLine2 = new ImageView(context); // 隐藏的分隔线view 默认不显示
        RelativeLayout.LayoutParams ivLine2Lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ivLine2Lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivLine2.setLayoutParams(ivLine2Lp);
        ivLine2.setBackgroundDrawable(bitmapDrawableLine);

        rlText = new RelativeLayout(context);

        RelativeLayout.LayoutParams rlTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // rlText and itemLayout are both placed BELOW ivPhone2 (id 0x5007) in the lower half, so
        // they take the same spot; the handler switches between them.
        rlTextLp.addRule(RelativeLayout.BELOW, 0x5007);
        rlText.setLayoutParams(rlTextLp);

        ImageView ivRefresh = new ImageView(context);
        ivRefresh.setId(0x5008);
        // The spinner is getWidth(80) square, the same value rotateImageView halves for its pivot.
        RelativeLayout.LayoutParams ivRefreshLp = new RelativeLayout.LayoutParams(getWidth(80), getWidth(80));
        ivRefresh.setBackgroundDrawable(util.getDrawable("assets/adImg/ad_loading.png", scale));
        ivRefresh.setLayoutParams(ivRefreshLp);

        TextView tvRefresh = new TextView(context);
        tvRefresh.setText("正在搜寻同一时间摇晃手机的玩家");
        tvRefresh.setTextColor(Color.WHITE);
        tvRefresh.setTextSize(16f);
        RelativeLayout.LayoutParams tvRefreshLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvRefreshLp.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRefreshLp.addRule(RelativeLayout.RIGHT_OF, 0x5008);
        tvRefresh.setLayoutParams(tvRefreshLp);

        itemLayout = new RelativeLayout(context);
        // The result card is 7/8 of width wide: e.g. width 720 gives 720 * 7 / 8 = 630.
        RelativeLayout.LayoutParams rlItemLp = new RelativeLayout.LayoutParams(width * 7 / 8, LayoutParams.WRAP_CONTENT);
        rlItemLp.addRule(RelativeLayout.BELOW, 0x5007);
        rlItemLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlItemLp.setMargins(0, getWidth(50), 0, 0);
        itemLayout.setLayoutParams(rlItemLp);
        itemLayout.setBackgroundDrawable(util.getNineDrawable("assets/shake/draw_shake_item.9.png"));
        ivIcon = new ImageView(context);
        ivIcon.setId(0x5009);
        RelativeLayout.LayoutParams ivIconLp = new RelativeLayout.LayoutParams(getWidth(150), getWidth(150));
        ivIconLp.setMargins(getWidth(40), 0, 0, 0);
        ivIconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        ivIcon.setLayoutParams(ivIconLp);

        tvPlayer = new TextView(context);
        RelativeLayout.LayoutParams tvPlayerLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvPlayerLp.addRule(RelativeLayout.RIGHT_OF, 0x5009);
        tvPlayerLp.addRule(RelativeLayout.CENTER_VERTICAL);
        tvPlayerLp.setMargins(getWidth(40), getWidth(40), 0, getWidth(40));
        tvPlayer.setLayoutParams(tvPlayerLp);
        tvPlayer.setTextSize(16f);
        tvPlayer.setTextColor(Color.WHITE);

        rlTitle.addView(ivBack);
        rlTitle.addView(tvShake);
        rlTitle.addView(ivSetting);

        llShakePhone1.addView(ivPhone1);
        llShakePhone1.addView(ivLine1);

        rlText.addView(ivRefresh);
        rlText.addView(tvRefresh);

        itemLayout.addView(ivIcon);
        itemLayout.addView(tvPlayer);

        llShakePhone2.addView(ivLine2);
        llShakePhone2.addView(ivPhone2);
        llShakePhone2.addView(rlText);
        llShakePhone2.addView(itemLayout);

        llPhone.addView(llShakePhone1);
        llPhone.addView(llShakePhone2);


        mainLayout.addView(rlTitle);
        mainLayout.addView(ivLogo);
        mainLayout.addView(llPhone);
        this.setContentView(mainLayout);

        // Hidden only after setContentView: the lines show during a shake, rlText during a search
        // and itemLayout once a player is found.
        ivLine1.setVisibility(View.GONE);
        ivLine2.setVisibility(View.GONE);
        rlText.setVisibility(View.GONE);
        itemLayout.setVisibility(View.GONE);

        // Started once here; nothing in this class stops it.
        rotateImageView(ivRefresh);
    }

    /**
     * 加载玩家数据
     */
    private void loadData() {
        // Runs the search off the UI thread; a non-empty result, an empty or null one, or an
        // Exception each lead to one message to the handler.
        new Thread() {
            public void run() {
                try {
                    ArrayList<AroundPlayer> found = AroundPlayerBiz.getInstance(context).getIPUser(SdkAPI.getToken(), "0", "1");
                    // A null or empty result is reported as "no player found", in the same way;
                    // playerList only ever takes a non-empty result.
                    if (found != null && found.size() > 0) {
                        playerList = found;
                        handler.sendEmptyMessage(PLAY_GET_PLAYER_MUSIC);
                    } else {
                        handler.sendEmptyMessage(LOAD_PLAYER_DATA_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOAD_PLAYER_DATA_FAILED);
                }
            }
        }.start();
    }

    /**
     * 初始化音频系统
     */
    private void loadMp3() {
        try {
            // Up to 5 streams may play at once; the last argument is the sample-rate converter
            // quality, 0 being the default. Any failure opening or loading the asset files is
            // printed and otherwise ignored.
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); // 播放流类型为音乐
            soundIds = new SparseIntArray(); //存入音乐文件
            soundIds.put(PLAY_SHAKE_MUSIC, mSoundPool.load(context.getAssets().openFd("shake/shake_sound_male.mp3"), 0));
            soundIds.put(PLAY_GET_PLAYER_MUSIC, mSoundPool.load(context.getAssets().openFd("shake/shake_match.mp3"), 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放声音
     *
     * @param sound 音效编号
     * @param loop  循环次数
     */
    private void playSound(int sound, int loop) {
        // Scales the effect by the user's current music volume: e.g. current 6 of max 15 gives 6 /
        // 15 = 0.4 on both channels; both are floats, so the division does not truncate to 0.
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumnRatio = volumnCurrent / audioMaxVolumn;

        // With loop 1 SoundPool repeats the sample once, so each effect is heard twice; 0 would
        // play it once and -1 forever.
        mSoundPool.play(
                soundIds.get(sound), //播放资源的ID
                volumnRatio, //左声道音量
                volumnRatio, //右生道音量
                1, //播放的优先级，0为最低
                loop, //循环播放，
                1); //播放的速率，1.0最正常的速率，取值范围在0.5-2.0 之间
    }


    /**
     * 图片旋转的方法
     */
    private void rotateImageView(View view) {
        try {
            // The pivot getWidth(80) / 2 on both axes is the centre of the getWidth(80) square
            // spinner; one turn from 0 to 359 degrees takes 4000 ms and repeats with no end.
            RotateAnimation animation = new RotateAnimation(0, 359, getWidth(80) / 2, getWidth(80) / 2);
            animation.setDuration(4000);
            animation.setRepeatCount(Animation.INFINITE);
            AnimationSet animationSet = new AnimationSet(false);
            animation.setInterpolator(new LinearInterpolator()); // 匀速旋转
            animationSet.addAnimation(animation);
            if (view != null) {
                view.startAnimation(animationSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置事件
    private void setFunction() {
        // dismiss() is overridden below, so the back button also unregisters the sensor and
        // releases the sounds.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // 点击返回直接关闭摇一摇窗口
            }
        });

        // The settings button only shows a toast.
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 添加动画效果
     *
     * @param view     执行动画的view
     * @param toY      结束位置
     * @param isResult 判断是否为处理自定义动画事件需求
     */
    private void translateAnimation(View view, float toY, boolean isResult) {
        try {
            // The arguments are fromX, toX, fromY, toY as pixel offsets, so only Y changes, from 1
            // to toY. With REVERSE and one repeat, the view goes out for 500 ms and comes back
            // for 500 ms, about 1000 ms in all.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 1, toY);
            translateAnimation.setDuration(500L);
            translateAnimation.setRepeatMode(Animation.REVERSE); // 往返播放
            // After the reversed repeat the final state is the starting offset of 1, so each half
            // settles back in place.
            translateAnimation.setFillAfter(true); // 动画结束后保持最终状态
            translateAnimation.setFillBefore(false);
            translateAnimation.setRepeatCount(1);
            // Only the upper half's call passes true, so one listener drives the sequence: at
            // start the lines show and the shake sound is posted, at end the flag clears, the
            // lines hide and a search is posted. Both halves start together with the same timing,
            // so its end marks both being back.
            if (isResult) {
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ivLine1.setVisibility(View.VISIBLE);
                        ivLine2.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(PLAY_SHAKE_MUSIC);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isShake = false;
                        ivLine1.setVisibility(View.GONE);
                        ivLine2.setVisibility(View.GONE);
                        handler.sendEmptyMessage(LOAD_PLAYER_DATA);
                    }
                });
            }

            AnimationSet animationSet = new AnimationSet(false);
            translateAnimation.setInterpolator(new LinearInterpolator()); // 匀速移动
            animationSet.addAnimation(translateAnimation);
            if (view != null) {
                view.startAnimation(translateAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!isShake) {
            int sensorType = event.sensor.getType();
            float[] values = event.values;
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                // Threshold 14 m/s² on any single axis; a phone at rest reads about 9.8 from
                // gravity on one axis, so only a jolt pushes a value past 14. E.g. readings (3,
                // 15.2, 4) pass because 15.2 > 14.
                if ((Math.abs(values[0]) > 14
                        || Math.abs(values[1]) > 14 || Math
                        .abs(values[2]) > 14)) {
                    isShake = true; // 正在摇晃中，防止重复多次摇晃
                    if (vibrator != null) {
                        vibrator.vibrate(500); //震动
                    }
                    // Any earlier result card is hidden before the split; the two calls move the
                    // upper half up by getWidth(-300) and the lower half down by getWidth(300).
                    itemLayout.setVisibility(View.GONE);
                    translateAnimation(llShakePhone1, getWidth(-300), true);
                    translateAnimation(llShakePhone2, getWidth(300), false);
                }
            }
        }
    }

    @Override
    public void show() {
        // super.show() runs first, then the views are built; setFunction needs ivBack and
        // ivSetting from initView, so this order must stay. The first loadData call runs without
        // rlText shown, so its result or failure toast appears without the searching row.
        super.show();
        initView();
        setFunction();
        loadData();
        loadMp3(); // 加载音频系统
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // a closed dialog no longer hears shakes nor keeps its sounds
        mSensorManager.unregisterListener(this);
        // mSoundPool is still null if show() never ran or the SoundPool constructor threw.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (vibrator != null) {
            // Once null, the null check in onSensorChanged skips vibration.
            vibrator = null;
        }
    }
}
