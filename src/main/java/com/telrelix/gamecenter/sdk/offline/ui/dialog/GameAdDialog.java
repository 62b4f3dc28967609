/*
 * Shows a full-screen, translucent dialog that pages through a list of AdData entries in a
 * ViewPager, with a title bar, a confirm button and a row of page dots. The constructor only
 * records the data, the screen size and a scale, and starts a home-key watcher. show() builds the
 * whole layout, wires listeners, creates one page view and one dot per entry, starts image
 * downloads and, with more than one entry, starts a five-second auto-scroll. Download threads and
 * the scroll task change no views themselves; they post messages to mHandler, which updates the
 * pager. Tapping a page or the confirm button runs click(), which logs the tap and acts on the
 * entry's type, and dismiss() stops the watcher and the timer.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.JavaInterface;
import com.telrelix.gamecenter.sdk.offline.biz.LogBiz;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.listener.HomeWatcher;
import com.telrelix.gamecenter.sdk.offline.models.AdData;
import com.telrelix.gamecenter.sdk.offline.ui.UserMsgActivity;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.wxsdk.api.WXApi;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * desc:游戏广告类
 */
public class GameAdDialog extends Dialog {

	private Context context = null;
	private ViewPager viewPager = null;
	private ImageView ivClose = null;
	/**
	 * Entries in display order; position i here matches page i in mListViews and dot i in
	 * pointViews.
	 */
	private ArrayList<AdData> dataList = null;
	protected SDKDrawableUtil util = null;
	private RelativeLayout root = null;
	private TextView tvTitle = null;
	private ImageView ivConfirm = null;
	private LinearLayout llPoint = null;
	private ImageDownloader downloader = null;
	/**
	 * One page view per entry, filled by loadView and served by AwesomePagerAdapter; loadPic and
	 * the handler index it by the same position as dataList.
	 */
	private ArrayList<View> mListViews = new ArrayList<View>();
	private ArrayList<ImageView> pointViews = new ArrayList<ImageView>();
	/**
	 * Downloaded bitmaps keyed by ad id and held through soft references, so the VM may reclaim
	 * them under memory pressure. The map is not cleared on show, so a later show reuses any
	 * bitmap still reachable. Download threads write it, hence the synchronized blocks around
	 * writes and the handler's read.
	 */
	private SparseArray<SoftReference<Bitmap>> bitmaps = new SparseArray<SoftReference<Bitmap>>();
	/**
	 * Holds only the reference made by the most recent download; it is set under the bitmaps lock.
	 */
	private SoftReference<Bitmap> refDraw = null;

	/**
	 * All four come from the imported RelativeLayout.LayoutParams; the LL_ names are used with
	 * LinearLayout params, which share the same values through ViewGroup.LayoutParams.
	 */
	private int RL_MP = LayoutParams.MATCH_PARENT;
	private int RL_WP = LayoutParams.WRAP_CONTENT;
	private int LL_WP = LayoutParams.WRAP_CONTENT;
	private int LL_MP = LayoutParams.MATCH_PARENT;

	/**
	 * Runs ViewPagerTask; it stays null until vpChangeTask runs, which only happens with more than
	 * one entry, and onPageSelected restarts it only while it is non-null.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Next page index, written by ViewPagerTask on the executor thread and read by the handler;
	 * onPageSelected also records the page the user lands on.
	 */
	private int currentItem;
	private static final int UPDATE_VIEWPAGE = 0X003; // ViewPager切换下一张
	private static final int LOAD_IMG_SUCCESS = 0X004; // 图片加载成功
	/**
	 * Pixel sizes captured once in init; comparing them picks the portrait or landscape layout in
	 * initUI and loadView.
	 */
	private int width, height; // 屏幕宽高
	private float scale; // 屏幕缩放
	private HomeWatcher mHomeWatcher = null;

	public static final int NOTICE_TYPE = 1; // 公告类型
	public static final int ACTIVITY_TYPE = 2; // 活动类型
	public static final int URL_TYPE = 3; // 网址类型
	public static final int PK_TYPE = 4; // PK赛房间
	public static final int MARKET_TYPE = 5; // 跳转应用市场类型
	public static final int SALE_TYPE = 6; // 折扣类型
	public static final int SHARE_TYPE = 7; // 分享类型
	private static final String TAG = "GameAdDialog";

	public GameAdDialog(Context context, ArrayList<AdData> data) {
		// The translucent, title-less full-screen theme lets the game stay visible around the
		// centred panel that initUI builds.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		init(context, data);
	}

	/** 初始化 */
	private void init(Context context, ArrayList<AdData> data) {
		this.context = context;
		this.downloader = new ImageDownloader(context);
		this.util = SDKDrawableUtil.getInstance(context);
		this.dataList = data;
		WindowManager wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		// Scale is picked from the shorter screen side and passed to the scale-taking getDrawable
		// overload. E.g. portrait 720x1280: width 720 falls in 720..999, so scale is 0.6;
		// landscape 1920x1080: height 1080 is at least 1000, so 0.8; landscape 800x480 gets 0.3.
		if (width < height) {
			if (width >= 1000) {
				scale = 1f;
			} else if (width >= 720 && width < 1000) {
				scale = 0.6f;
			} else {
				scale = 0.5f;
			}
		} else {
			if (height >= 1000) {
				scale = 0.8f;
			} else if (height >= 720 && height < 1000) {
				scale = 0.5f;
			} else {
				scale = 0.3f;
			}

		}

		// Pressing home dismisses the dialog. A failure to create or start the watcher is only
		// logged, so the dialog still opens, and mHomeWatcher may stay null, which dismiss checks
		// for.
		try {
			mHomeWatcher = new HomeWatcher(context);
			mHomeWatcher
					.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

						@Override
						public void onHomePressed() {
							dismiss();
						}

						@Override
						public void onHomeLongPressed() {
						}
					});
			mHomeWatcher.startWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 先加载最外层的布局，UI分层次：最外层、中层：充满屏幕且在最中间、最后层：ScrollView和ViewPager内控件 */
	private void initUI() {
		// Portrait: the panel is 437/480 of the screen width plus 10 px of frame. For width 720,
		// 720*437/480 is 655 (integer division drops the .5), so the frame is 665 px wide and the
		// middle block starts 655 px high.
		if (height > width) {
			LayoutParams lParams = new LayoutParams(
					((width * 437 / 480) + 10), RL_WP);
			root = new RelativeLayout(context);
			root.setLayoutParams(lParams);

			RelativeLayout middleFather = new RelativeLayout(context);// 中层父布局
			// The ids 16396, 4119 and 16393 link the middle, title and bottom blocks through
			// ABOVE/BELOW rules; changing one id means changing every rule that names it,
			// including the llPoint rule in both branches.
			middleFather.setId(16396);
			RelativeLayout.LayoutParams middleFatherParams = new RelativeLayout.LayoutParams(
					((width * 437 / 480) + 10), (width * 437 / 480));//初始中间高度为列表宽度
			middleFatherParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			middleFather.setLayoutParams(middleFatherParams);
			middleFather.setBackgroundDrawable(util
					.getDrawable("assets/adImg/ad_bg.png"));

			RelativeLayout titleRoot = new RelativeLayout(context);
			titleRoot.setId(4119);
			LayoutParams titleRootParams = new LayoutParams(
					((width * 437 / 480) + 10), RL_WP);
			// In portrait the middle block is centred in root and the title is placed above it;
			// landscape reverses this and places the middle block below the title.
			titleRootParams.addRule(RelativeLayout.ABOVE,
					16396);
			titleRootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleRoot.setLayoutParams(titleRootParams);
			titleRoot.setBackgroundDrawable(util
					.getNineDrawable("assets/adImg/ad_top.9.png"));

			tvTitle = new TextView(context);
			LayoutParams tvTitleParams = new LayoutParams(RL_WP, RL_WP);
			tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tvTitle.setLayoutParams(tvTitleParams);
			tvTitle.setTextSize(24f);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.getPaint().setFakeBoldText(true);

			ivClose = new ImageView(context);
			LayoutParams ivCloseParams = new LayoutParams(RL_WP, RL_WP);
			ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ivCloseParams.setMargins(0, 5, 5, 5);
			ivClose.setLayoutParams(ivCloseParams);
			ivClose.setBackgroundDrawable(util
					.getDrawable("assets/adImg/chacha.png"));

			viewPager = new ViewPager(context);
			RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(
					((width * 437 / 480)), LL_MP);
			viewPagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			viewPager.setLayoutParams(viewPagerParams);

			RelativeLayout bottomRoot = new RelativeLayout(context);
			bottomRoot.setId(16393);
			LayoutParams bottomRootParams = new LayoutParams(
					((width * 437 / 480) + 10), RL_WP);
			bottomRootParams.addRule(RelativeLayout.BELOW,
					16396);
			bottomRootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bottomRoot.setLayoutParams(bottomRootParams);

			ivConfirm = new ImageView(context);
			LayoutParams ivConfirmParams = new LayoutParams(RL_WP, RL_WP);
			// Confirm-button margins follow the same width bands as scale; under 720 px no margin
			// is set.
			if (width >= 1000) {

				ivConfirmParams.setMargins(0, 40, 0, 40);
			} else if (width >= 720 && width < 1000) {
				ivConfirmParams.setMargins(0, 30, 0, 30);
			}
			ivConfirmParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ivConfirm.setLayoutParams(ivConfirmParams);

			// The dot row is created here but added to root only in show(), and only with at least
			// two entries; it sits above the bottom block.
			llPoint = new LinearLayout(context);
			LayoutParams llPointParams = new LayoutParams(RL_WP, RL_WP);
			llPointParams.addRule(RelativeLayout.ABOVE, 16393);
			llPointParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			llPointParams.setMargins(0, 0, 0, 10);
			llPoint.setLayoutParams(llPointParams);
			llPoint.setOrientation(LinearLayout.HORIZONTAL);

			titleRoot.addView(tvTitle);
			titleRoot.addView(ivClose);
			middleFather.addView(viewPager);
			bottomRoot.addView(ivConfirm);
			root.addView(titleRoot);
			root.addView(middleFather);
			root.addView(bottomRoot);
			setContentView(root);

		} else {
			// Landscape wraps root in copyRoot so that root's CENTER_IN_PARENT rule has a
			// RelativeLayout parent; root stays the view that show() adds the dots to. For
			// 1920x1080 the pager is 1920*1020/1280 = 1530 px wide, the frame 1540 px, and the
			// middle block 1080*400/480 = 900 px high.
			RelativeLayout copyRoot = new RelativeLayout(context);
			LayoutParams copyRootParams = new LayoutParams(
					((width * 1020 / 1280) + 10), RL_WP);
			copyRoot.setLayoutParams(copyRootParams);

			LayoutParams lParams = new LayoutParams(
					((width * 1020 / 1280) + 10), RL_WP);
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			root = new RelativeLayout(context);
			root.setLayoutParams(lParams);

			RelativeLayout titleRoot = new RelativeLayout(context);
			titleRoot.setId(4119);
			LayoutParams titleRootParams = new LayoutParams(
					((width * 1020 / 1280) + 10), RL_WP);
			titleRootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleRoot.setLayoutParams(titleRootParams);
			// Landscape images go through the scale-taking overload so they shrink with the
			// shorter side; portrait images use the plain and nine-patch loaders.
			titleRoot.setBackgroundDrawable(util.getDrawable(
					"assets/adImg/ad_title_landscape.png", scale));

			tvTitle = new TextView(context);
			LayoutParams tvTitleParams = new LayoutParams(RL_WP, RL_WP);
			tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tvTitle.setLayoutParams(tvTitleParams);
			tvTitle.setTextSize(24f);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.getPaint().setFakeBoldText(true);

			ivClose = new ImageView(context);
			LayoutParams ivCloseParams = new LayoutParams(RL_WP, RL_WP);
			ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ivCloseParams.setMargins(0, 5, 5, 5);
			ivClose.setLayoutParams(ivCloseParams);
			ivClose.setBackgroundDrawable(util.getDrawable(
					"assets/adImg/ad_close_landscape.png", scale));

			RelativeLayout middleRoot = new RelativeLayout(context);
			middleRoot.setId(16396);
			RelativeLayout.LayoutParams middleRootParams = new RelativeLayout.LayoutParams(
					((width * 1020 / 1280) + 10), (height * 400 / 480));
			middleRootParams.addRule(RelativeLayout.BELOW,
					4119);
			middleRootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			middleRoot.setLayoutParams(middleRootParams);
			middleRoot.setBackgroundDrawable(util.getDrawable(
					"assets/adImg/ad_content_landscape.png", scale));

			viewPager = new ViewPager(context);
			RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(
					(width * 1020 / 1280), (height * 400 / 480));
			viewPagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			viewPager.setLayoutParams(viewPagerParams);

			RelativeLayout bottomRoot = new RelativeLayout(context);
			bottomRoot.setId(16393);
			LayoutParams bottomRootParams = new LayoutParams(
					((width * 1020 / 1280) + 10), RL_WP);
			bottomRootParams.addRule(RelativeLayout.BELOW,
					16396);
			bottomRootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bottomRoot.setLayoutParams(bottomRootParams);

			ivConfirm = new ImageView(context);
			LayoutParams ivConfirmParams = new LayoutParams(RL_WP, RL_WP);
			if (width >= 1000) {
				ivConfirmParams.setMargins(0, 40, 0, 40);
			} else if (width >= 720 && width < 1000) {
				ivConfirmParams.setMargins(0, 30, 0, 30);
			}
			ivConfirmParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ivConfirm.setLayoutParams(ivConfirmParams);

			llPoint = new LinearLayout(context);
			LayoutParams llPointParams = new LayoutParams(RL_WP, RL_WP);
			llPointParams.addRule(RelativeLayout.ABOVE, 16393);
			llPointParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			llPointParams.setMargins(0, 0, 0, 10);
			llPoint.setLayoutParams(llPointParams);
			llPoint.setOrientation(LinearLayout.HORIZONTAL);

			titleRoot.addView(tvTitle);
			titleRoot.addView(ivClose);
			middleRoot.addView(viewPager);
			bottomRoot.addView(ivConfirm);
			root.addView(titleRoot);
			root.addView(middleRoot);
			root.addView(bottomRoot);
			copyRoot.addView(root);
			setContentView(copyRoot);
		}
	}

	/** 加载显示的内容 */
	private void loadView() {
		// built afresh on every show
		mListViews.clear();
		pointViews.clear();
		// imgLp is shared by every dot; the page width matches the pager width from initUI,
		// without the 10 px frame.
		LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
				LL_WP, LL_WP);
		RelativeLayout.LayoutParams pageParams = null;

		if (width < height) {
			 pageParams = new RelativeLayout.LayoutParams(
					(width * 437 / 480), RL_MP);
		} else {
			pageParams = new RelativeLayout.LayoutParams(
					(width * 1020 / 1280), RL_MP);
		}

		for (int i = 0; i < dataList.size(); i++) {

			final AdData ad = dataList.get(i);
			View view = null;
			// A NOTICE entry becomes scrollable text, with its image field as the headline and its
			// value as the body, so long notices scroll inside the page. Every other type becomes
			// an empty ImageView that loadPic fills later.
			if (ad.getType() == NOTICE_TYPE) {
				view = new ScrollView(context);
				RelativeLayout root = new RelativeLayout(context);
				root.setLayoutParams(pageParams);
				// Side padding uses the same width bands: 60, 40 or 20 px.
				if (width >= 1000) {
					root.setPadding(60, 0, 60, 0);
				} else if (width >= 720 && width < 1000) {
					root.setPadding(40, 0, 40, 0);
				} else {
					root.setPadding(20, 0, 20, 0);
				}
				TextView tvHeadline = new TextView(context);
				tvHeadline.setId(12320);
				LayoutParams headlineParams = new LayoutParams(RL_WP, RL_WP);
				headlineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tvHeadline.setLayoutParams(headlineParams);
				tvHeadline.setTextColor(Color.WHITE);
				tvHeadline.setTextSize(22f);
				tvHeadline.setText(ad.getImage());

				TextView tvBody = new TextView(context);
				LayoutParams bodyParams = new LayoutParams(RL_WP, RL_WP);
				bodyParams.addRule(RelativeLayout.CENTER_VERTICAL);
				bodyParams.addRule(RelativeLayout.BELOW, 12320);
				tvBody.setLayoutParams(bodyParams);
				tvBody.setTextColor(Color.WHITE);
				tvBody.setTextSize(16f);
				tvBody.setText(ad.getValue());

				root.addView(tvHeadline);
				root.addView(tvBody);
				((ScrollView) view).addView(root);

			} else {
				ImageView imgView = new ImageView(context);
				LayoutParams layoutParams = new LayoutParams(RL_WP, RL_WP);
				imgView.setLayoutParams(layoutParams);
				view = imgView;

			}
			view.setId(i);
			mListViews.add(view);

			ImageView iv = new ImageView(context);
			iv.setId(100000 + i);
			iv.setLayoutParams(imgLp);
			iv.setPadding(10, 0, 0, 0);
			// The first dot starts with ad_baidian and the rest with ad_heidian, matching the page
			// the pager opens on; onPageSelected moves that image afterwards.
			if (i == 0) {
				iv.setImageDrawable(util
						.getDrawable("assets/adImg/ad_baidian.png"));
			} else {
				iv.setImageDrawable(util
						.getDrawable("assets/adImg/ad_heidian.png"));
			}
			pointViews.add(iv);
		}

	}

	/** 下载图片并加载**/
	private void loadPic() {
		// Only non-NOTICE entries have an image to fetch, and their ImageView sits at the same
		// index in mListViews.
		for (int i = 0; i < dataList.size(); i++) {
			final AdData ad = dataList.get(i);
			if (ad.getType() != NOTICE_TYPE) {
				// A cache hit needs the soft reference to exist, to still hold a bitmap and that
				// bitmap to be unrecycled; otherwise a new thread per entry downloads the picture.
				SoftReference<Bitmap> soft = bitmaps.get(ad.getId());
				if (soft != null && soft.get() != null
						&& !soft.get().isRecycled()) {
					((ImageView) mListViews.get(i))
							.setImageBitmap(soft.get());
				} else {
					new Thread() {
						// Each thread builds its own Message; the handler uses arg1 as the index
						// into mListViews and casts obj, the autoboxed ad id, back to Integer to
						// find the bitmap.
						private Message msg = new Message();

						@Override
						public void run() {
							try {
								Bitmap bitmap = downloader.getPic(ad
										.getImage());
								// A null download sends no message, so that page stays blank;
								// exceptions are only logged.
								if (bitmap != null) {
									Log.i(TAG, "Bitmap width ="+bitmap.getWidth());
									Log.i(TAG, "Bitmap height ="+bitmap.getHeight());
									// Writing under the bitmaps lock pairs with the handler's
									// synchronized read, since several download threads may put at
									// once.
									synchronized (bitmaps) {
										refDraw = new SoftReference<Bitmap>(
												bitmap);
										bitmaps.put(ad.getId(), refDraw);
									}
									msg.arg1 = ad.getIndex();
									msg.obj = ad.getId();
									msg.what = LOAD_IMG_SUCCESS;
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}
	}

	/** 设置功能事件监听 */
	private void setFunction() {
		// Needs the views made by initUI; it runs before loadView, so it does not touch the page
		// list.
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// The outer try catches a position outside dataList; the inner try keeps a failed
				// timer restart from stopping the title and dot update.
				try {
					AdData ad = dataList.get(position);
					try {
						// Replacing the executor resets the five-second countdown after any page
						// change, including those the timer makes itself.
						if (scheduledExecutorService != null) {
							// 页面切换后重新启动自动切换定时器
							scheduledExecutorService.shutdown();
							scheduledExecutorService = Executors
									.newSingleThreadScheduledExecutor();
							scheduledExecutorService.scheduleWithFixedDelay(
									new ViewPagerTask(), 5, 5,
									TimeUnit.SECONDS);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The title and confirm image follow the selected entry's type, the same
					// choice show() makes for the first entry.
					if (ad.getType() == NOTICE_TYPE) {
						tvTitle.setText(Res.getString(Global.gameContext,
								"game_ad_notice"));
						ivConfirm
								.setImageDrawable(util.getDrawable(
										"assets/adImg/ad_queding.png", scale));
					} else {
						tvTitle.setText(Res.getString(Global.gameContext,
								"game_ad_activity"));
						ivConfirm
								.setImageDrawable(util.getDrawable(
										"assets/adImg/ad_xiangqing.png", scale));
					}
					for (int i = 0; i < pointViews.size(); i++) {
						ImageView iv = pointViews.get(i);
						if (i == position) {
							iv.setImageDrawable(util
									.getDrawable("assets/adImg/ad_baidian.png"));
						} else {
							iv.setImageDrawable(util
									.getDrawable("assets/adImg/ad_heidian.png"));
						}
					}
					currentItem = position;
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		});

		if (ivConfirm != null) {
			ivConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					click();
				}
			});
		}

	}

	/** 判断广告的内容类型，执行点击事件 */
	private void click() {
		// Acts on the page shown now, not on the currentItem field, which the timer may already
		// have moved ahead.
		int currentItem = viewPager.getCurrentItem();
		final AdData ad = dataList.get(currentItem);
		// The click log is sent from a separate thread so the UI does not wait on it, and its
		// failure does not block the action below.
		new Thread() {
			public void run() {
				try {
					if (ad != null) {
						// 记录广告点击事件
						LogBiz.getInstance(context).addGameClickLog(
								SdkAPI.getToken(), ad.getId(), ad.getType());
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			};
		}.start();
		if (ad != null) {
			// NOTICE: confirm steps to the next page and closes the dialog on the last one; with 3
			// entries, page 0 moves to 1 and page 2 dismisses.
			if (ad.getType() == NOTICE_TYPE) {
				int i = viewPager.getCurrentItem();
				if (i == dataList.size() - 1) {
					dismiss();
				} else {
					i++;
					viewPager.setCurrentItem(i);
				}
			} else if (ad.getType() == ACTIVITY_TYPE) {
				try {
					// ACTIVITY: the entry's value is put as "id" into the JSON parsed from
					// Global.activityList and the result goes to SdkAPI.oldRank; a parse failure
					// is only logged.
					JSONObject obj = new JSONObject(Global.activityList);
					obj.put("id", ad.getValue());
					Log.i("Debug", obj.toString());
					SdkAPI.oldRank("", obj.toString());// 进入活动界面

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (ad.getType() == URL_TYPE) {
				String url = ad.getValue();

				// URL: the uid always goes on as another query parameter, and a value with no '?'
				// gets one first, so "page" becomes "page?&uid=42" and "page?a=1" becomes
				// "page?a=1&uid=42".
				if (!url.contains("?")) {
					url = url + "?";
				}
				url += "&uid=" + SdkAPI.getUid();

				SysCaller.callWebBrowser(context, url);
			} else if (ad.getType() == PK_TYPE) {
				// PK and SALE close the dialog first, then pass the value to the Java or Unity
				// side according to Constants.curDeveloperType; any other developer type gets only
				// the dismiss.
				dismiss();
				if (Constants.curDeveloperType == UserMsgActivity.JAVA_DEVELOPER) {
					JavaInterface.getInstance().gameFight(ad.getValue());

				} else if (Constants.curDeveloperType == UserMsgActivity.UNITY_DEVELOPER) {
					SingleAPI.sendMessageToUnity(
							"JumpIntoGameType", ad.getValue());
				}

			} else if (ad.getType() == MARKET_TYPE) {

				try {
					// MARKET: both the package name and the value must be non-empty, and the
					// market link built from the value opens through the package named by pkname
					// only when that package is installed; every failure path shows a toast.
					if (!"".equals(ad.getPkname()) && !"".equals(ad.getValue())) {
						if (SysCaller.isInstall(this.context, ad.getPkname())) {
							Uri uri = Uri.parse("market://details?id="
									+ ad.getValue());
							SysCaller.startIntent(context, uri, ad.getPkname());
						} else {
							Toast.makeText(
									this.context,
									Res.getString(Global.gameContext,
											"exit_game_download_failed"),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								this.context,
								Res.getString(Global.gameContext,
										"exit_game_market_failed"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							this.context,
							Res.getString(Global.gameContext,
									"exit_game_market_failed"),
							Toast.LENGTH_SHORT).show();
				}

			} else if (ad.getType() == SALE_TYPE) {
				dismiss();
				if (Constants.curDeveloperType == UserMsgActivity.JAVA_DEVELOPER) {
					JavaInterface.getInstance().discount(ad.getValue());// 折扣界面

				} else if (Constants.curDeveloperType == UserMsgActivity.UNITY_DEVELOPER) {
					SingleAPI.sendMessageToUnity(
							"discount", ad.getValue());
				}

			} else if (ad.getType() == SHARE_TYPE) {
				try {
					// SHARE: catching NoClassDefFoundError means the tap just logs when the WXApi
					// classes are absent at runtime.
					WXApi.shareWeiXin(this.context, 0);
				} catch (java.lang.NoClassDefFoundError e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void dismiss() {
		// Cleanup runs before super.dismiss and any failure in it is only logged, so the dialog
		// still closes.
		try {
			if (mHomeWatcher != null) {
				mHomeWatcher.stopWatch();
			}
			// the auto-scroll stops with the dialog; show() starts it again
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.dismiss();
	}

	@Override
	public void show() {
		// super.show comes first, then the UI is rebuilt on each call: initUI makes the views,
		// setFunction wires them, loadView fills the page and dot lists, loadPic downloads into
		// those lists, and the adapter is set last so getCount sees the filled list.
		super.show();
		try {
			initUI();
			setFunction();
			loadView();
			loadPic();
			viewPager.setAdapter(new AwesomePagerAdapter());
			// An empty list leaves the title, button and dots unset; with exactly one entry no
			// timer starts and no dots are shown.
			if (dataList.size() >= 1) {
				if (dataList.get(0).getType() == NOTICE_TYPE) {
					tvTitle.setText(Res.getString(Global.gameContext,
							"game_ad_notice"));
					ivConfirm.setImageDrawable(util.getDrawable(
							"assets/adImg/ad_queding.png", scale));
				} else {
					tvTitle.setText(Res.getString(Global.gameContext,
							"game_ad_activity"));
					ivConfirm.setImageDrawable(util.getDrawable(
							"assets/adImg/ad_xiangqing.png", scale));
				}
				if (dataList.size() > 1) {
					vpChangeTask();
					for (ImageView view : pointViews) {
						llPoint.addView(view);
					}
					root.addView(llPoint);
				}
			}
		} catch (Exception e) {
			// Any failure while building closes the dialog instead of leaving a half-built one on
			// screen.
			e.printStackTrace();
			dismiss();
		}

	}

	/**
	 * Pages are the views in mListViews themselves, so each view is its own key and
	 * isViewFromObject is an identity check.
	 */
	private class AwesomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// The click listener is attached again each time a page is instantiated, so tapping
			// any page runs the same click() as the confirm button.
			mListViews.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					click();
				}
			});
			return mListViews.get(position);
		}

	}

	/** 轮播切换任务 */
	private void vpChangeTask() {
		// Shutting down the previous executor keeps a single timer driving the pager; the first
		// step fires after 5 seconds, then 5 seconds after each run ends.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5,
				5, TimeUnit.SECONDS);
	}

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps to the first page after the last: with 3 pages, from page 2 it computes (2+1)
			// % 3 = 0. The page change itself is posted to mHandler so setCurrentItem runs on the
			// handler's thread.
			currentItem = (viewPager.getCurrentItem() + 1) % mListViews.size();
			mHandler.sendEmptyMessage(UPDATE_VIEWPAGE);
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the dialog; that thread must have one, and all pager and image updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VIEWPAGE:
				try {
					viewPager.setCurrentItem(currentItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// LOAD_IMG_SUCCESS reads the bitmap under the same lock the download threads write
			// with; a bad index or missing entry is caught and logged.
			case LOAD_IMG_SUCCESS:
				try {
					int index = msg.arg1;
					int adId = (Integer) msg.obj;
					synchronized (bitmaps) {
						((ImageView) mListViews.get(index))
								.setImageBitmap(bitmaps.get(adId).get());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};

}
