/*
 * Shows a dialog offering an energy reward for installing an app, and commits the reward task once
 * that app is installed. show() builds the views, fills them from the EnergyTask and starts an
 * icon download, then wires the close and commit buttons. A commit click records the app id in the
 * static commitIds list; if the app is already installed, it commits at once, and otherwise it
 * opens Google Play or a browser download. The static handler registered with
 * PackageStatusReceiver gets the later install message, commits on a worker thread, and then
 * handles the result it posts back to itself: it shows a toast and an info dialog and notifies the
 * listener stored per app id.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.biz.TaskBiz;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.EnergyTask;
import com.telrelix.gamecenter.sdk.offline.models.ProtocolHead;
import com.telrelix.gamecenter.sdk.offline.receiver.PackageStatusReceiver;
import com.telrelix.gamecenter.sdk.offline.ui.listener.onShowEnergyListener;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.SDKGameboxToast;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnergyTaskDialog extends Dialog {

	/**
	 * Static format strings that the static handler reads; they stay null until the first dialog's
	 * constructor runs loadResource, and each later construction overwrites them.
	 */
	private static String commitFailed = null;
	private static String commitSuccess = null;
	/**
	 * App ids waiting for a commit: added on a commit click and removed only after a successful
	 * server commit, so a failed commit stays pending and is retried on the next install message
	 * for that package. It is synchronized because worker threads and the UI thread both use it.
	 */
	private static final List<Integer> commitIds = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * One listener per app id; constructing another dialog for the same app replaces it, and it is
	 * removed after its success or failure callback.
	 */
	private static final SparseArray<onShowEnergyListener> listeners = new SparseArray<onShowEnergyListener>();
	private static Handler staticHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("debug", "staticHandler " + msg.what);
			switch (msg.what) {
			// The message carries the installed package name in obj.
			case PackageStatusReceiver.MSG_PACKAGE_ADDED:
				// a package was installed
				commitTask(msg.obj);
				break;
			// arg1 holds the app id and obj the server message; the app's name comes from
			// Global.apps, where the commit click put the app.
			case MSG_TASK_COMMIT_SUCCESS:
				String success = String.format(commitSuccess,
						Global.apps.get(msg.arg1).appName);
				showToast(success);
				if (listeners.get(msg.arg1) != null) {
					listeners.get(msg.arg1).onTaskSuccess(msg.obj.toString());
					listeners.remove(msg.arg1);
				}
				new ShowInfoDialog(Global.gameContext, success).show();
				break;
			case MSG_TASK_COMMIT_FAILED:
				String failed = String.format(commitFailed,
						Global.apps.get(msg.arg1).appName);
				showToast(failed);
				if (listeners.get(msg.arg1) != null) {
					listeners.get(msg.arg1).onTaskFailed();
					listeners.remove(msg.arg1);
				}
				new ShowInfoDialog(Global.gameContext, failed).show();
				break;
			}
		}
	};

	static {
		// static handler
		PackageStatusReceiver.addHandler(staticHandler);
	}

	public static final int MSG_ICON_LOAD_FINISH = 14001;
	public static final int MSG_TASK_COMMIT_SUCCESS = 14002;
	public static final int MSG_TASK_COMMIT_FAILED = 14003;
	private Context mContext = null;
	private LinearLayout container = null;
	private LinearLayout rlContent = null;
	private TextView tvNotice = null;
	private ImageView ivIcon = null;
	private TextView tvMsg = null;
	private ImageButton imgBtnClose = null;
	private ImageButton imgBtnCommit = null;
	private String strTitle = null;
	private String strMsg = null;
	private SDKDrawableUtil util = null;
	/**
	 * Screen density, read in the constructor before any px2dip call; it stays -1 until then.
	 */
	private float scale = -1;
	private EnergyTask task = null;
	private TaskBiz biz = null;
	/**
	 * Receives the bitmap downloaded by setData's thread and sets it on ivIcon on the handler's
	 * thread, since views are not touched from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ICON_LOAD_FINISH:
				ivIcon.setImageBitmap((Bitmap) msg.obj);
				break;
			}
		}
	};

	/**
	 * Only registers the listener, reads the density and loads the strings; no views exist until
	 * show() calls init().
	 */
	public EnergyTaskDialog(Context context, EnergyTask task,
			onShowEnergyListener listener) {
		super(context, android.R.style.Theme_Panel);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		util = SDKDrawableUtil.getInstance(mContext);
		// init
		this.task = task;
		biz = new TaskBiz(this.mContext);
		listeners.put(task.app.appId, listener);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		scale = dm.density;

		loadResource();
	}

	/**
	 * Ignores null or empty input. The worker thread commits only when the package maps to a known
	 * app id, an account is logged in and the id is in commitIds, so installs of unrelated
	 * packages do nothing.
	 */
	private static void commitTask(final Object obj) {
		if (obj != null && !"".equals(obj.toString())) {
			final String pkgName = obj.toString();
			new Thread() {
				@Override
				public void run() {

					int appId = findAppIdByPkgName(pkgName);
					if (appId > 0) {
						Account account = AccountAPI.getCurrentAccount();
						if (account != null) {
							if (commitIds.contains(appId)) {
								TaskBiz biz = new TaskBiz(Global.gameContext);
								ProtocolHead ret = biz.commitTask(
										account.token.value, appId);
								// callback
								Message m = new Message();
								m.arg1 = appId;
								// A non-null reply with status above zero counts as success; any
								// other reply, including null, is posted as a failure.
								if (ret != null && ret.status > 0) {
									m.what = MSG_TASK_COMMIT_SUCCESS;
									m.obj = ret.msg;
									commitIds.remove(Integer.valueOf(appId));
								} else {
									m.what = MSG_TASK_COMMIT_FAILED;
								}
								staticHandler.sendMessage(m);
							}

						}
					}
				}
			}.start();
		}
	}

	/**
	 * Linear scan of Global.apps that returns the first app whose pkgName matches, using the app's
	 * own appId rather than the map key, or -1 when none matches.
	 */
	private static int findAppIdByPkgName(String pkgName) {
		int appId = -1;
		for (int i = 0; i < Global.apps.size(); i++) {
			int appIdTemp = Global.apps.keyAt(i);
			App app = Global.apps.get(appIdTemp);
			if (app != null && app.pkgName != null
					&& app.pkgName.equals(pkgName)) {
				appId = app.appId;
				break;
			}
		}
		return appId;
	}

	/**
	 * Stacks top, center and bottom backgrounds vertically; the center has height 0 with weight 1,
	 * so it takes the space the other two leave. setUpWidget fills rlContent before the container
	 * becomes the content view.
	 */
	private void init() {
		// container
		container = new LinearLayout(mContext);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setOrientation(LinearLayout.VERTICAL);
		// top
		RelativeLayout rlTop = new RelativeLayout(mContext);
		rlTop.setBackgroundDrawable(util
				.getDrawable("assets/pic/energy_bg_top.png"));
		rlTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// bottom
		RelativeLayout rlBottom = new RelativeLayout(mContext);
		rlBottom.setBackgroundDrawable(util
				.getDrawable("assets/pic/energy_bg_bottom.png"));
		rlBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// content
		rlContent = new LinearLayout(mContext);
		rlContent.setBackgroundDrawable(util
				.getDrawable("assets/pic/energy_bg_center.png"));
		rlContent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		rlContent.setLayoutParams(lp);

		container.addView(rlTop);
		container.addView(rlContent);
		container.addView(rlBottom);

		setUpWidget();

		setContentView(container);

	}

	private void loadResource() {
		strTitle = Res.getString(mContext, "title_energy");
		strMsg = Res.getString(mContext, "lab_energy_dialog_msg");
		commitFailed = Res.getString(mContext, "lab_task_commit_failed");
		commitSuccess = Res.getString(mContext, "lab_task_commit_success");
	}

	/**
	 * Divides by density and rounds to nearest: 24 px at density 1.5 gives 24 / 1.5 + 0.5 = 16.5,
	 * cast to 16.
	 */
	private int px2dip(int px) {
		return (int) (px / scale + 0.5f);
	}

	private void setData() {
		// The title format takes the energy amount and the message format takes the app name then
		// the energy; both are rendered as HTML.
		tvNotice.setText(Html.fromHtml(String.format(strTitle, task.energy)));
		tvMsg.setText(Html.fromHtml(String.format(strMsg, task.app.appName,
				task.energy)));
		
		new Thread() {
			@Override
			public void run() {
			// Uses the screenshot URL when it is non-null and non-empty, otherwise the icon URL;
			// if the download yields null, no message is sent and ivIcon stays empty.
			String iconUrl = task.app.screenShot != null
					&& !"".equals(task.app.screenShot) ? task.app.screenShot
					: task.app.iconUrl;
			ImageDownloader downloader = new ImageDownloader(mContext);
			Bitmap widgetIcon = downloader.getAdPic(iconUrl);

			if (widgetIcon != null) {
				Message msg = new Message();
				msg.what = MSG_ICON_LOAD_FINISH;
				msg.obj = widgetIcon;
				mHandler.sendMessage(msg);
			}
			}
		}.start();
	}

	private void setFunction() {
		imgBtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		imgBtnCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				App app = task.app;
				// The app is added to Global.apps so that findAppIdByPkgName can find it when the
				// install broadcast arrives.
				if (Global.apps.get(app.appId)==null){
					Global.apps.put(app.appId, app);
				}
				// Each click adds the id again; a successful commit removes only one occurrence.
				commitIds.add(app.appId);
				// An app that is already installed sends no install message, so the task is
				// committed here directly.
				if (SysCaller.isInstall(mContext, app.pkgName)) {
					commitTask(task.app.pkgName);
				} else {
					// 判断是否支持GooglePlay下载
					if (app.downType == 2
							&& Utils.isInstallGooglePlay(mContext)
							&& Utils.checkisGooglePlayUrl(app.googlePlayUrl)) {
						// Returning here skips dismiss(), so the dialog stays open after Google
						// Play is opened.
						Utils.openGooglePlay(mContext, app.googlePlayUrl);
						return;
					}
					// After the browser download starts, the commit waits for the install message
					// that the static handler receives.
					SysCaller.callWebBrowser(mContext,app.downUrl);
				}
				dismiss();
			}
		});
	}

	/**
	 * Adds, in order, the close button, the black title strip, the icon, the message and the
	 * commit button to rlContent; paddings and margins go through px2dip.
	 */
	private void setUpWidget() {

		// imgBtnClose
		imgBtnClose = new ImageButton(mContext);
		imgBtnClose.setPadding(px2dip(3), px2dip(3), px2dip(3), px2dip(3));
		imgBtnClose.setBackgroundDrawable(null);
		imgBtnClose.setImageDrawable(util
				.getDrawable("assets/pic/energy_cancel.png"));
		LinearLayout.LayoutParams lpClose = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpClose.gravity = Gravity.RIGHT | Gravity.TOP;
		imgBtnClose.setLayoutParams(lpClose);

		// tvNotice
		RelativeLayout rlNotice = new RelativeLayout(mContext);
		rlNotice.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams lpRlNotice = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rlNotice.setPadding(px2dip(5), px2dip(10), 0, px2dip(10));
		rlNotice.setLayoutParams(lpRlNotice);
		// tvNotice
		tvNotice = new TextView(mContext);
		tvNotice.setTextColor(Color.WHITE);
		tvNotice.setTextSize(px2dip(24));
		RelativeLayout.LayoutParams rlpTv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvNotice.setLayoutParams(rlpTv);
		rlNotice.addView(tvNotice);

		// ivIcon
		ivIcon = new ImageView(mContext);
		LinearLayout.LayoutParams lpIc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpIc.gravity = Gravity.CENTER_HORIZONTAL;
		lpIc.setMargins(0, px2dip(16), 0, px2dip(16));
		ivIcon.setLayoutParams(lpIc);

		// tvMsg
		tvMsg = new TextView(mContext);
		tvMsg.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
		tvMsg.setTextColor(Color.BLACK);
		// Limits message width to 80% of the center background's intrinsic width so the text wraps
		// inside it.
		tvMsg.setMaxWidth((int) (util.getDrawable(
				"assets/pic/energy_bg_center.png").getIntrinsicWidth() * 0.8));
		tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lpTvMsg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpTvMsg.gravity = Gravity.CENTER_HORIZONTAL;
		tvMsg.setLayoutParams(lpTvMsg);

		// imgBtnCommit
		imgBtnCommit = new ImageButton(mContext);
		imgBtnCommit.setPadding(0, 0, 0, 0);
		imgBtnCommit.setBackgroundDrawable(null);
		imgBtnCommit.setImageDrawable(util
				.getDrawable("assets/pic/energy_btn.png"));
		LinearLayout.LayoutParams lpbtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpbtn.gravity = Gravity.CENTER_HORIZONTAL;
		lpbtn.setMargins(0, px2dip(20), 0, px2dip(16));
		imgBtnCommit.setLayoutParams(lpbtn);

		rlContent.addView(imgBtnClose);
		rlContent.addView(rlNotice);
		rlContent.addView(ivIcon);
		rlContent.addView(tvMsg);
		rlContent.addView(imgBtnCommit);

	}

	/**
	 * Uses the application context of Global.gameContext, so the static handler can show toasts
	 * without any dialog instance.
	 */
	protected static void showToast(String strResult) {
		SDKGameboxToast.getInstance(Global.gameContext.getApplicationContext())
				.show(strResult);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Drops icon messages still queued, so a bitmap that arrives later is not set on a
		// dismissed dialog.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void show() {
		// Each show() rebuilds all views, starts a new icon download and rewires the buttons.
		super.show();
		init();
		setData();
		setFunction();
	}

}
