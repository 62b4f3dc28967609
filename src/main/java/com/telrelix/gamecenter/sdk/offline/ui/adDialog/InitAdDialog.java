/*
 * Shows a downloaded big-image ad in a full-screen translucent dialog, then closes it with a slide
 * animation after a time sent by the server. init() checks a static flag and a stored show flag. A
 * worker thread then fetches the ad description into PictureInfo, and a second worker downloads
 * the bitmap. Results come back as messages to mHandler. On success it builds the views, wires the
 * clicks, starts the close countdown and calls OnDataLoadListener.onFinish; on failure it closes
 * the dialog and calls onError. Timers from closeDialog either dismiss at once or go through
 * MSG_DISMISS_DIALOG to a close animation whose end calls dismiss(), which reports to the
 * InitAdCallback, when one is set, before dismissing.
 */
package com.telrelix.gamecenter.sdk.offline.ui.adDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.biz.ImageLoadBiz;
import com.telrelix.gamecenter.sdk.offline.listener.InitAdCallback;
import com.telrelix.gamecenter.sdk.offline.listener.onSelectedListener;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.AdImage;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.ui.brower.BrowserActivity;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.msgDialog.ChoiceDialog;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.ImageUtil;
import com.telrelix.gamecenter.sdk.offline.utils.LocalizeUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大图片广告Dialog
 * 
 */
public class InitAdDialog extends Dialog {
	/**
	 * Called through mHandler: onFinish after the ad view is built and its close countdown has
	 * started, onError after a load that failed or was skipped.
	 */
	public static interface OnDataLoadListener {
		void onFinish();
		void onError();
	};
	
	/**
	 * Animation types for initAnimation; the horizontal pair is chosen when the screen width is at
	 * least its height.
	 */
	private static final int VERTICAL_SCREEN_OPEN = 3;
	private static final int VERTICAL_SCREEN_CLOSE = 4;
	private static final int HORIZONTAL_SCREEN_OPEN = 1;
	private static final int HORIZONTAL_SCREEN_CLOSE = 2;

	/**
	 * Page and download-type codes. Values repeat across meanings (GOOGLE_PLAY and TASK_LIST_PAGE
	 * are both 2), so a code is compared only with a field of its own kind, as app.downType with
	 * GOOGLE_PLAY.
	 */
	private static final int OPEN_PAGE = 5;// 打开页面
	private static final int SCORE_STORE_PAGE = 3;// 积分商城
	private static final int TASK_LIST_PAGE = 2;// 任务列表
	private static final int GOOGLE_PLAY = 2;// GooglePlay商店
	private static final int LOCAL_DOWNLOAD = 1;// 本地下载
	private static final int VS_PAGE = 1;// VS页面
	private static final int GAME_FUNCTION = 6;// 进入游戏
	private static final int OPEN_FUNCTION = 4;// 进入功能

	/**
	 * Delay of the TYPE_NO_PIC timer started in show().
	 */
	private static final long NO_PIC_CLOSE_TIME = 5000;// 无图片时关闭的时间
	private static final long CLOSE_DIALOG_TIME = 1000;// 关闭dialog的时间

	/**
	 * closeDialog modes by their code: TYPE_NO_PIC closes only if no bitmap has arrived,
	 * TYPE_AUTO_CLOSE plays the close animation through mHandler, and TYPE_CLOSE dismisses at once
	 * without animation.
	 */
	private static final int TYPE_NO_PIC = 1;// 广告无图片关闭dialog
	private static final int TYPE_AUTO_CLOSE = 2;// 用户点击x按钮或back按钮立即关闭dialog
	private static final int TYPE_CLOSE = 3;// 广告缓存但未展示 自动关闭dialog

	/**
	 * Handler message codes; worker threads send these so that view work runs on the handler's
	 * thread.
	 */
	private static final int MSG_DOWNLOAD_IMAGE = 1;// 下载图片
	private static final int MSG_GET_AD_RESOURCE_FAILED = 2;// 获取资源失败
	private static final int MSG_GET_AD_RESOURCE_SUCCESS = 3;// 获取资源成功
	private static final int MSG_DISMISS_DIALOG = 4;

	private static final String TAG = "InitAdDialog";
	
	/**
	 * Checked by init(). Every constructor resets it to true, so it suppresses the ad only when it
	 * is cleared between construction and init().
	 */
	public static boolean needShow = true;

	/**
	 * Screen size measured once in the constructor; a later rotation changes neither these nor dm.
	 */
	private int width = 0;
	private int height = 0;
	private WindowManager wm = null;
	private DisplayMetrics dm = null;
	private Context mContext = null;
	private SDKDrawableUtil util = null;

	/**
	 * When set, its onResult runs inside each dismiss() call, whichever path leads there.
	 */
	private InitAdCallback callback = null;
	// 用来存放图片
	private Bitmap mBitmap = null;
	// 整个图片区域
	private RelativeLayout llImage = null;
	// new新的信息
	private AdImage newImage = null;
	//外跳报名信息
	private App app = null;
	// 默认显示的时间4s
	private int time = 4000;
	// 广告信息
	private JSONObject adJson = null;
	//大图广告信息
	private PictureInfo mPictureInfo;

	/**
	 * Filled by loadResource() after a successful load.
	 */
	private String strNoFunction = null;

	/**
	 * When true the image fills the whole dialog; otherwise it is sized by rate. Set only by the
	 * constructor.
	 */
	private boolean isFullScreen = false;

	/**
	 * Rebuilt on each initAnimation call, so an open animation and a later close never share one
	 * set.
	 */
	private AnimationSet animationSet;
	private Animation animation_alpha;
	private Animation animation_translate;

	private LinearLayout layout = null;
	private ImageView imageView = null;

	/**
	 * Set by the first cancel through the close button or back key; later cancels skip that block
	 * but still start the close timer.
	 */
	private boolean isSendCancel = false;

	/**
	 * Format string taking one argument, the app name; set by loadResource() before any click
	 * handler exists.
	 */
	private String strIsDownloadApp = null;
	
	
	/**
	 * Fraction of the screen width used for the image when not full screen. initImage() replaces
	 * it with the ad's own rate, falling back to 50 when that is not positive.
	 */
	private float rate = 0.8f;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the dialog. That thread must be the main thread, because this handler builds views and
	 * dismisses.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_IMAGE:
				try {
					// The network fetch runs on a new thread, and only the result message comes
					// back here. The URL is taken from mPictureInfo, which initImages() sets
					// before sending this message.
					final ImageDownloader downloader = new ImageDownloader(mContext);
					final String url = mPictureInfo.imageUrl;
					Thread thread = new Thread(){
						public void run() {
							// mBitmap is shared with the handler and the show() timer; a non-null
							// value keeps the TYPE_NO_PIC timer from closing the dialog.
							mBitmap = downloader.getAdPic(url);
							if (mBitmap == null) {
								getResourceFailed();
								return;
							}
							Message successMsg = new Message();
							successMsg.what = MSG_GET_AD_RESOURCE_SUCCESS;
							mHandler.sendMessage(successMsg);
						}
					};
					thread.start();

				} catch (Exception e) {
					e.printStackTrace();
					getResourceFailed();
				}
				break;
			// close() dismisses only a showing dialog, so a load that fails before show() reaches
			// onError without a dismiss callback.
			case MSG_GET_AD_RESOURCE_FAILED:
				close();
				if (mListener != null) {
					mListener.onError();
				}
				break;
			case MSG_GET_AD_RESOURCE_SUCCESS:
				if (mBitmap != null) {
					// A zero-size bitmap is dismissed directly, and the listener is not called.
					if (mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
						loadResource();
						// Order matters: initView creates llImage and imageView, which setFunction
						// needs, and loadResource fills the strings the open paths format.
						initView();
						setFunction();
						if (mPictureInfo!=null) {
							// showtime is in seconds, so 3 gives 3000 ms. A missing showtime
							// parses as 0, and the close animation then starts at once.
							time = mPictureInfo.showTime*1000;
						}
						closeDialog(time, TYPE_AUTO_CLOSE);
						if (mListener!=null) {
							mListener.onFinish();
						}
					} else {
						dismiss();
					}
				} else {
					close();
				}
				break;
			case MSG_DISMISS_DIALOG:
				// Uses dm from the constructor, so the orientation is the one measured at
				// creation.
				int wi = dm.widthPixels;
				int hi = dm.heightPixels;
				if (wi >= hi) {
					initAnimation(HORIZONTAL_SCREEN_CLOSE);
				} else {
					initAnimation(VERTICAL_SCREEN_CLOSE);
				}
				break;
			}
		}
	};
	private OnDataLoadListener mListener;

	public InitAdDialog(Context context, InitAdCallback callback) {
		this(context, true, callback);
	}

	public InitAdDialog(Context context, boolean isFullScreen, InitAdCallback callback) {
		// Translucent full-screen theme with no title bar, so only the ad views show.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.util = SDKDrawableUtil.getInstance(mContext);
		needShow = true;
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		this.callback = callback;
		this.isFullScreen = isFullScreen;
	}

	/**
	 * Synchronized like closeDialog. The isShowing check makes a call on a hidden or already
	 * dismissed dialog do nothing.
	 */
	private synchronized void close() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * @param type
	 *            1,2,3
	 */
	private synchronized void closeDialog(long time, final int type) {
		Log.d("debug", "time : " + time);
		// The timer calls onFinish once after the delay, and its 1 s ticks do nothing. A delay of
		// 0 runs the chosen close at once, which the click, back and no-app paths use.
		new CountDownTimer(time, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				switch (type) {
				case TYPE_NO_PIC:
					// Checked again when the timer fires, so a bitmap that arrived within the
					// delay keeps the dialog open.
					if (mBitmap == null) {
						close();
					}
					break;
				case TYPE_AUTO_CLOSE:
					// Sent through mHandler so the animation starts on the handler's thread.
					Message dialogMsg = new Message();
					dialogMsg.what = MSG_DISMISS_DIALOG;
					sendMsg(dialogMsg);

					break;
				case TYPE_CLOSE:
					close();
					break;

				}
			}
		}.start();
	}

	/**
	 * Replaces the cached ad record. If the stored record's md5 differs from newImage's, its image
	 * file is deleted first. Either way saveResource() then writes the new record, unless the
	 * stored text fails to parse, in which case nothing is saved.
	 */
	private void delPic() {
		ImageLoadBiz biz = new ImageLoadBiz();
		try {
			String cacheStr = biz.readAdRecord(mContext);
			if (cacheStr != null && !"".equals(cacheStr)) {
				JSONObject cache = new JSONObject(cacheStr);

				AdImage cacheImage = new AdImage(cache);
				if (cacheImage.md5.equals(newImage.md5)) {
					Log.i("debug", "不删除照片");
				} else {
					Log.i("debug", "删除照片");

					ImageDownloader downloader = new ImageDownloader(mContext);

					downloader.delPic(cacheImage.imageUrl);
				}
				saveResource();
			} else {
				Log.i("debug", "直接保存");
				saveResource();
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	// 进入游戏盒子
	private void enterGamebox(Bundle bundle) {
		// With the game box installed, a box that is not running is started through its launch
		// intent, and a running one has its home screen brought forward with REORDER_TO_FRONT. The
		// bundle goes along in both cases.
		if (SysCaller.isInstall(mContext, Global.GAMEBOX_PKG_NAME)) {
			int appId = Global.appId;

			Intent intent = null;

			if (!Tools.isAppRunning(mContext, Global.GAMEBOX_PKG_NAME)) {
				intent = mContext.getPackageManager().getLaunchIntentForPackage(Global.GAMEBOX_PKG_NAME);
				Log.i("debug", "gamebox not running");
			} else {
				intent = new Intent();
				intent.setClassName(Global.GAMEBOX_PKG_NAME, "com.telrelix.gamebox.ui.GameboxHome");
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Log.i("debug", "gamebox is running");
			}

			intent.putExtras(bundle);
			mContext.startActivity(intent);
		} else {// 本地没有盒子

			// Without the box, the store page opens only when the download type is GOOGLE_PLAY,
			// the store app is present and the URL passes the check. Otherwise the user is asked
			// before the browser opens downUrl. Needs app to be non-null and strIsDownloadApp to
			// be loaded.
			if ( app.downType== GOOGLE_PLAY && Utils.isInstallGooglePlay(mContext) && Utils.checkisGooglePlayUrl( app.googlePlayUrl)) {
				// 支持GP
				Utils.openGooglePlay(mContext,  app.googlePlayUrl);
			} else {
				ChoiceDialog confirmDialog = new ChoiceDialog(mContext, String.format(strIsDownloadApp,  app.appName), new onSelectedListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						SysCaller.callWebBrowser(mContext,  app.downUrl);
					}
				});
				confirmDialog.show();

			}
		}
	}

	private void getResourceFailed() {
		Message failMsg = new Message();
		failMsg.what = MSG_GET_AD_RESOURCE_FAILED;
		sendMsg(failMsg);
	}

	/**
	 * Appends appid, language and token as query parameters, joining with '&' when the URL already
	 * has '?'. For example, "page" becomes "page?appid=7&language=<key>&token=<token>". Without a
	 * current account the token parameter is left empty.
	 */
	private String getUrl(String url) {
		LocalizeUtil instance = LocalizeUtil.getInstance(mContext);
		String currentLanguageKey = instance.getCurrentLanguageKey();
		StringBuilder sb = new StringBuilder();
		if (url.contains("?")) {
			sb.append(url).append("&appid=").append(Global.appId).append("&language=").append(currentLanguageKey).append("&token=");
		} else {
			sb.append(url).append("?appid=").append(Global.appId).append("&language=").append(currentLanguageKey).append("&token=");
		}

		Account account = AccountAPI.getCurrentAccount();
		if (account != null) {
			sb.append(account.token.value);
		}
		return sb.toString();
	}

	// Both close animations dismiss the dialog when they end.
	private final Animation.AnimationListener dismissOnEnd = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			dismiss();
		}
	};

	private void initAnimation(int type) {
		// false: each child animation keeps its own interpolator. fillAfter holds the last frame,
		// so a closed image stays off screen until dismiss() runs.
		animationSet = new AnimationSet(false);
		animationSet.setDuration(1000);
		animationSet.setFillAfter(true);
		switch (type) {
		case HORIZONTAL_SCREEN_OPEN:
			animation_alpha = new AlphaAnimation(0.5f, 1);
			// Absolute pixels: the image starts one screen width above its place and slides down;
			// the close case reverses this.
			animation_translate = new TranslateAnimation(0, 0, width * -1, 0);
			break;
		case HORIZONTAL_SCREEN_CLOSE:
			animation_alpha = new AlphaAnimation(1, 0.5f);
			animation_translate = new TranslateAnimation(0, 0, 0, width * -1);
			animation_translate.setAnimationListener(dismissOnEnd);
			break;
		case VERTICAL_SCREEN_OPEN:
			animation_alpha = new AlphaAnimation(0.5f, 1);
			// Relative to the view itself: the image starts one of its own heights above its
			// place.
			animation_translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			break;
		case VERTICAL_SCREEN_CLOSE:
			// Fades out fully, while the landscape close stops at half opacity.
			animation_alpha = new AlphaAnimation(1, 0);
			animation_translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);

			animation_translate.setAnimationListener(dismissOnEnd);
			break;
		}

		animationSet.addAnimation(animation_alpha);
		animationSet.addAnimation(animation_translate);

		// A null llImage means the views were never built, so the animation is skipped, and with
		// it the dismiss.
		if (llImage != null) {
			llImage.startAnimation(animationSet);
		}
	}

	/**
	 * Loads the ad record through ImageLoadBiz on a worker thread. A status of 0, any other status
	 * but 1, or no status counts as failure. With status 1 it fills newImage, time, app and rate,
	 * then asks mHandler to download.
	 */
	private void initImage(final int appId) {
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject json = loadAdResource(appId);
					if (json != null && json.has("status")) {
						int status = json.getInt("status");
						if (status == 0) {
							getResourceFailed();
							return;
						}

						if (status == 1) {
							if (json.has("data")) {
								adJson = json.getJSONObject("data");
								if (adJson != null) {
									newImage = new AdImage(adJson);
								}
							}

							if (json.has("time")) {
								// Taken as given, with 4000 as the fallback for a value that is
								// not positive.
								time = json.getInt("time");
								if (time <= 0) {
									time = 4000;
								}
							}
							
							if (json.has("appinfo")) {
								try {
									JSONObject obj = json.getJSONObject("appinfo");
									if (obj != null) {
										app = new App(obj);
									}
								} catch (Exception e) {
									Log.printStackTrace(e);

								}
							}
							if (json != null) {
								if (newImage != null && newImage.imageUrl != null) {
									rate = newImage.rate;
									
									if (rate <=0) {
										rate = 50;
									}
									Message msg = new Message();
									msg.what = MSG_DOWNLOAD_IMAGE;
									msg.obj = newImage.imageUrl;
									sendMsg(msg);
								} else {
									getResourceFailed();
								}
							}

						} else {
							getResourceFailed();
						}
					} else {
						getResourceFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					getResourceFailed();
				}
			}
		};
		thread.start();

	}

	/**
	 * Fetches the big-ad description on a worker thread. If "data" is absent or PictureInfo.parse
	 * returns null, no message is sent, and closing a shown dialog is left to the TYPE_NO_PIC
	 * timer from show().
	 */
	private void initImages(){
		Thread thread = new Thread() {
			public void run() {
				try {
					String result = SdkAPI.birdBigAd();
					JSONObject json = new JSONObject(result);
					if (json==null) {
						return;
					}
					if (json.has("data")) {
						JSONObject data = json.getJSONObject("data");
						mPictureInfo = PictureInfo.parse(data);
						if (mPictureInfo==null) {
							return;
						}
						Message msg = new Message();
						msg.what = MSG_DOWNLOAD_IMAGE;
						// Raw seconds here; the success handler replaces the value with
						// milliseconds.
						time = mPictureInfo.showTime;
						sendMsg(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					getResourceFailed();
					dismiss();
				}
			}
		};
		thread.start();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// The outer layout centres the image area, and the small overlay image sits in a corner of
		// llImage.
		layout = new LinearLayout(mContext);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);

		llImage = new RelativeLayout(mContext);

		imageView = new ImageView(mContext);

		RelativeLayout.LayoutParams imageParams;
		// Full screen: the bitmap, rotated by 270 degrees in landscape, becomes llImage's
		// background over the whole dialog, with draw_ad_top.png at the bottom right. Otherwise
		// llImage gets a computed size and draw_btn_cancel_bg.png at the top right, which
		// setFunction makes the cancel button.
		if (isFullScreen) {
			BitmapDrawable drawable = null;
			if (dm.widthPixels >= dm.heightPixels) {// 横屏
				Bitmap bitmap = ImageUtil.rotateBitmap(mBitmap, 270);
				drawable = new BitmapDrawable(bitmap);
				// llImage already exists here, so the open animation is attached to the new view.
				initAnimation(HORIZONTAL_SCREEN_OPEN);

			} else {
				drawable = new BitmapDrawable(mBitmap);
				initAnimation(VERTICAL_SCREEN_OPEN);

			}

			llImage.setBackgroundDrawable(drawable);
			imageParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			imageView.setImageDrawable(util.getDrawable("assets/pic/draw_ad_top.png"));
			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			imageView.setLayoutParams(imageViewParams);

		} else {
			BitmapDrawable drawable = null;
			// The width is a fraction of the screen and the height keeps the bitmap's aspect
			// ratio. For example, a 1000 px screen at rate 0.8 gives 800 px, and a 400x200 bitmap
			// then gives 800x400. In landscape the height follows the rotated bitmap.
			int bitmapWidth = (int) (width*rate);
			int bitmapHeight = (int) (bitmapWidth / (1.0f * mBitmap.getWidth() / mBitmap.getHeight()));
			if (dm.widthPixels >= dm.heightPixels) {// 横屏
				Bitmap bitmap = ImageUtil.rotateBitmap(mBitmap, 270);
				drawable = new BitmapDrawable(bitmap);
				initAnimation(HORIZONTAL_SCREEN_OPEN);
				bitmapHeight = (int) (bitmapWidth / (1.0f * bitmap.getWidth() / bitmap.getHeight()));
				imageParams = new RelativeLayout.LayoutParams(bitmapWidth, bitmapHeight);

			} else {
				drawable = new BitmapDrawable(mBitmap);
				initAnimation(VERTICAL_SCREEN_OPEN);
				imageParams = new RelativeLayout.LayoutParams( bitmapWidth, bitmapHeight);
			}

			llImage.setBackgroundDrawable(drawable);

			imageView.setImageDrawable(util.getDrawable("assets/pic/draw_btn_cancel_bg.png"));
			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			imageView.setLayoutParams(imageViewParams);

		}

		llImage.setLayoutParams(imageParams);
		llImage.addView(imageView);

		layout.addView(llImage);
		setContentView(layout);
		Log.i("initView", "initView");

		Log.i("initView", "initView");

	}

	/**
	 * Synchronous fetch, called from initImage's worker thread.
	 */
	private JSONObject loadAdResource(int appId) {
		ImageLoadBiz biz = new ImageLoadBiz();

		return biz.getAdResource(appId);

	}

	/**
	 * Must run before any path that formats strIsDownloadApp.
	 */
	private void loadResource() {

		strNoFunction = Res.getString(mContext, "lab_function_no_use");
		strIsDownloadApp = Res.getString(mContext, "lab_is_downlaod_app");
	}

	/**
	 * Opens the advertised app when it is installed; otherwise opens the store or a
	 * confirm-then-browser prompt, as enterGamebox does. With no app info it plays the close
	 * animation at once.
	 */
	private void openGame() {
		if(app!= null){
			Log.d(TAG, "openGame  app not null at " + System.currentTimeMillis());
		}else{
			Log.d(TAG, "openGame  app is null at " + System.currentTimeMillis());
		}
		if (app!=null) {
			if (SysCaller.isInstall(mContext, app.pkgName)) {
				SysCaller.openApp(app.pkgName, mContext);
				String packageName = "";
				if (mPictureInfo!=null && mPictureInfo.packageName!=null) {
					packageName = mPictureInfo.packageName;
				}
			} else {
				if (app.downType== GOOGLE_PLAY && Utils.isInstallGooglePlay(mContext) && Utils.checkisGooglePlayUrl(app.googlePlayUrl)) {
					// 支持GP
					Utils.openGooglePlay(mContext, app.googlePlayUrl);
				} else {
					ChoiceDialog confirmDialog = new ChoiceDialog(mContext, String.format(strIsDownloadApp, app.appName), new onSelectedListener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm() {
							SysCaller.callWebBrowser(mContext, app.downUrl);
						}
					});
					confirmDialog.show();
				}
			}
		} else {
			closeDialog(0, TYPE_AUTO_CLOSE);
		}
	}

	/**
	 * For appId 1100, "?from=1" is added first, so getUrl then joins with '&': "page" becomes
	 * "page?from=1&appid=1100&language=<key>&token=<token>".
	 */
	private void openUrl(String url) {
		Intent intent = new Intent(mContext, BrowserActivity.class);
		if(Global.appId == 1100) {
			intent.putExtra("home_page_url", getUrl(url+"?from=1"));
		}else {
			intent.putExtra("home_page_url", getUrl(url));
		}
		mContext.startActivity(intent);
	}

	private void saveResource() {

		// Writes only while the dialog shows, and needs adJson to be set. The stored "true" flag
		// makes later init() calls skip the ad.
		if (isShowing()) {
			ImageLoadBiz biz = new ImageLoadBiz();
			biz.writeAdRecord(mContext, adJson.toString());
			biz.writeShowAdRecord(mContext, "true");
		}
	}

	private void sendMsg(Message msg) {

		mHandler.sendMessage(msg);

	}

	private void setFunction() {

		// A tap on the image closes the dialog at once through close(), with no animation,
		// whatever happens in the try block.
		llImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String packageName = "";
					if (mPictureInfo!=null && mPictureInfo.packageName!=null) {
						packageName = mPictureInfo.packageName;
					}
				} catch (Exception e) {
					Log.println(e.toString());
				} finally {
					close();
				}
			}
		});

		// The close button plays the animated close through a zero-delay timer, as the back key
		// does.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isSendCancel) {
					String packageName = "";
					if (mPictureInfo!=null && mPictureInfo.packageName!=null) {
						packageName = mPictureInfo.packageName;
					}
					isSendCancel = true;
				}
				closeDialog(0, TYPE_AUTO_CLOSE);
			}
		});

	}

	@Override
	public void dismiss() {
		if (callback != null) {
			
			Log.i("debug", "onDismiss");
			callback.onResult();
		}

		super.dismiss();

	}

	public void init(OnDataLoadListener listener) {
		mListener = listener;
		// The dialog is skipped, and the load listener told so, when needShow is false or when a
		// stored show flag equals "true". Only otherwise is the big ad requested.
		if (!needShow) {
			// Goes through mHandler like a real failure, so onError arrives asynchronously.
			getResourceFailed();
		} else {
			ImageLoadBiz biz = new ImageLoadBiz();
			String show = biz.readShowAdRecord(mContext);
			if (show != null && "true".equals(show)) {// 如果读取到有缓存 则关闭dialog
				getResourceFailed();
			} else {
				initImages();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event of back is handled; returning false reports the key as not
		// consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (!isSendCancel) {
				String packageName = "";
				if (mPictureInfo!=null && mPictureInfo.packageName!=null) {
					packageName = mPictureInfo.packageName;
				}
				isSendCancel = true;
			}
			closeDialog(0, TYPE_AUTO_CLOSE);
		}

		return false;
	}

	@Override
	public void show() {
		super.show();
		// 如果5秒后没有图片则关闭Dialog
		closeDialog(NO_PIC_CLOSE_TIME, TYPE_NO_PIC);
		String packageName = "";
		if (mPictureInfo!=null && mPictureInfo.packageName!=null) {
			packageName = mPictureInfo.packageName;
		}
	}
	
	/**
	 * 大广告
	 */
	private static class PictureInfo {
		/**
		 * Read from the keys "package", "image", "url" and "showtime"; an absent key leaves the
		 * field null or 0.
		 */
		String packageName;
		String imageUrl;
		String linkUrl;
		int showTime;
		
		public PictureInfo() {
		}
		
		/**
		 * Any exception while reading, such as a showtime that is not a number, makes it return
		 * null instead of a partly filled object.
		 */
		public static PictureInfo parse(JSONObject obj) {
			PictureInfo info = new PictureInfo();
			try {
				if (obj.has("package")) {
					info.packageName = obj.getString("package");
				}
				if (obj.has("image")) {
					info.imageUrl = obj.getString("image");
				}
				if (obj.has("url")) {
					info.linkUrl = obj.getString("url");
				}
				if (obj.has("showtime")) {
					info.showTime = obj.getInt("showtime");
				}
			}catch(Exception e) {
				info = null;
				Log.println(e.toString());
			}
			return info;
		}
	}
	
}
