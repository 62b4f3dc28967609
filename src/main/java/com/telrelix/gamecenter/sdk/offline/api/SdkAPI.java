/*
 * Static entry points the game calls into the SDK. initAPI (Java games) or initAPIT (Unity games)
 * stores the host activity in Global.gameContext, and most other methods read that field, so one
 * of them must run first. Most features come in pairs. The plain method calls PlaneBiz on the
 * caller's thread and returns its result. The T method makes the same call on a new thread and
 * passes a non-null string result to SingleAPI.sendMessageToUnity under the given callback name.
 * Work that must reach the UI thread goes through a per-activity Handler keyed by the MSG_* codes,
 * and tokens come from getToken, which can log in through fastLogin.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.biz.ErrorLogBiz;
import com.telrelix.gamecenter.sdk.offline.biz.ExitAppBiz;
import com.telrelix.gamecenter.sdk.offline.biz.GameAdBiz;
import com.telrelix.gamecenter.sdk.offline.biz.MailBiz;
import com.telrelix.gamecenter.sdk.offline.biz.PlaneBiz;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.handler.CrashHandler;
import com.telrelix.gamecenter.sdk.offline.listener.MailCloseListener;
import com.telrelix.gamecenter.sdk.offline.listener.UserMsgListener;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.AdData;
import com.telrelix.gamecenter.sdk.offline.models.DownloadModel;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.models.UserMsg;
import com.telrelix.gamecenter.sdk.offline.ui.UserMsgActivity;
import com.telrelix.gamecenter.sdk.offline.ui.brower.BrowserDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.BannerDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.ConfirmInfoDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.ExitGameDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.GameAdDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.MailDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.ShowInfoDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.StoreDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.UserMsgDialog;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.AdBanner;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.SDKGameboxToast;
import com.telrelix.gamecenter.sdk.offline.utils.DownloadNotificationManager;
import com.telrelix.gamecenter.sdk.offline.utils.EncryptUtil;
import com.telrelix.gamecenter.sdk.offline.utils.FileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.telrelix.gamecenter.sdk.offline.utils.PathConfig;
import com.telrelix.gamecenter.sdk.offline.utils.PlayerConfig;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有对外提供的接口放入
 * 
 */
public class SdkAPI {
	private static final String TAG = "SdkAPI";
	/**
	 * Message codes for the handler from getHandler. MSG_SHOW_TOAST (6) is declared further down.
	 * Each value must stay distinct, because the switch chooses its branch on msg.what alone.
	 */
	private static final int MSG_SHARE_SUCCESS = 1;
	private static final int MSG_SHARE_FAILED = 2;
	private static final int MSG_SHARE_EXCEPTION = 3;
	private static final int MSG_SHARE_TOKEN_ERROR = 4;
	private static final int MSG_SHOW_LOGIN_DIALOG = 5;
	private static final int MSG_SHOW_USER_MSG = 7;
	private static final int MSG_SHOW_INIT_AD = 8;
	private static final int MSG_SHOW_UNITY_TOAST = 9;
	private static final int MSG_SHOW_STORE = 10;
	private static final int MSG_SHOW_EXIT = 11;
	private static final int MSG_SHOW_MAIL = 12;
	private static final int MSG_ERROR_LOG = 13;
	private static final int MSG_SHOW_CDKEY = 14;
	/**
	 * Set while fastLogin is working. A second caller that finds it set does not start a parallel
	 * login and gets null back instead.
	 */
	private static final AtomicBoolean isLogging = new AtomicBoolean(false);
	// weak keys: a finished activity is not kept for its handler
	private static final WeakHashMap<Activity, Handler> handlers = new WeakHashMap<Activity, Handler>();
	/**
	 * Returns the handler cached for act, creating one bound to act's main looper on first use, so
	 * handleMessage runs on the UI thread whatever thread posts to it. The method is synchronized
	 * so that concurrent first calls for one activity share a single handler. The branches build
	 * their dialogs on Global.gameContext, not on act.
	 */
	static synchronized Handler getHandler(final Activity act){
		Handler handler = handlers.get(act);
		if(handler == null){
			handler = new Handler(act.getMainLooper()){
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					// msg.obj carries only the Unity callback name. The dialog itself has to be
					// built here, on the UI thread.
					case MSG_SHOW_CDKEY:
						try {
							showCdKey((String)msg.obj);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// Posted by both init methods, so the crash handler is installed from the main
					// thread. A failure is only printed and does not stop init.
					case MSG_ERROR_LOG:
						try {
							CrashHandler.getInstance().init(Global.gameContext.getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MSG_SHOW_MAIL:
						MailDialog dialog = new MailDialog(Global.gameContext);
						dialog.show();
						break;
					case MSG_SHOW_EXIT:
						ExitGameDialog exitDialog = new ExitGameDialog(Global.gameContext);
						exitDialog.show();
						break;
					case MSG_SHOW_STORE:
						StoreDialog storeDialog = new StoreDialog(Global.gameContext);
						storeDialog.show();
						break;
					case MSG_SHOW_USER_MSG:
						UserMsgDialog userMsgDialog = new UserMsgDialog(Global.gameContext, 1);
						userMsgDialog.show();
						break;
					// Same steps as showInitAd. Without a network connection nothing is shown. An
					// empty in-memory list is refilled from local data once before the code gives
					// up.
					case MSG_SHOW_INIT_AD:
						if(!SysCaller.isNetWorking(Global.gameContext)){
							Log.i(TAG, "GameAd no net");
							return;
						}
						ArrayList<AdData> lst = GameAdBiz.getInstance(Global.gameContext).getDataList();
						if(lst == null || lst.size() <= 0){
							GameAdBiz.getInstance(Global.gameContext).getLocalData();
							lst = GameAdBiz.getInstance(Global.gameContext).getDataList();
							if(lst != null && lst.size() > 0){
								GameAdDialog dialog1 = new GameAdDialog(Global.gameContext, lst);
								dialog1.show();
							}else{
								Log.i(TAG, "GameAd no data");
							}
						}else{
							GameAdDialog dialog1 = new GameAdDialog(Global.gameContext, lst);
							dialog1.show();
						}
						break;
					// MSG_SHOW_TOAST accepts any object and shows its toString(). The Unity
					// variant below casts obj to String.
					case MSG_SHOW_TOAST:
						showToast(msg.obj.toString());
						break;
					case MSG_SHOW_UNITY_TOAST:
						showToast((String) msg.obj);
						break;
					// Each share-result code maps to a fixed toast text, so the sender only needs
					// to set msg.what.
					case MSG_SHARE_SUCCESS:
						showToast("分享成功");
						break;
					case MSG_SHARE_FAILED:
						showToast("分享失败");
						break;
					case MSG_SHARE_EXCEPTION:
						showToast("网络异常");
						break;
					case MSG_SHARE_TOKEN_ERROR:
						showToast("Token异常，请重新登录授权");
						break;
					default:
						break;
					}
				}
			};
			// Stored under a weak key, so the entry can be dropped once the activity itself is
			// collected.
			handlers.put(act, handler);
		}
		return handler;
	}
	
	/**
	 * Holds the dialog from the most recent showBannerDialog call. Each call replaces it, and
	 * closeBannerDialog dismisses only that one.
	 */
	private static Dialog staBannerDialog;
	/**
	 * True once an init method, or downLoadAndInstall(Activity), has set Global.gameContext.
	 */
	private static boolean checkIsInit(){
		if(Global.gameContext == null){
			return false;
		}
		return true;
	}
	/**
	 * Writes to the private "config" preference file with commit(), which returns after the write.
	 * A getConfig straight afterwards therefore sees the new value.
	 */
	public static final void saveConfig(String key, String value){
		SharedPreferences sp = Global.gameContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Returns null for a key that was never stored. downLoadAndInstall(Activity) clears its key by
	 * saving an empty string, which TextUtils.isEmpty treats the same as null.
	 */
	static final String getConfig(String key){
		SharedPreferences sp = Global.gameContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
	/**
	 * 初始化API sdk，必须先调用本函数进行必要的初始化
	 * 
	 * @param act
	 * @param appId
	 *            appkey
	 */
	public static void initAPI(final Activity act, int appId) {
		
		// The context is assigned first because getHandler, PlaneBiz, PathConfig and the biz
		// singletons below all read or receive Global.gameContext.
		Global.gameContext = act;
		getHandler(act).sendEmptyMessage(MSG_ERROR_LOG);
		Log.d("Unity", "init start");
		// The one appId is stored as both appId and gameId.
		Global.appId = appId;
		Global.gameId = appId;
		Global.type = 1;
		Global.loginType = new PlaneBiz(act).getLoginType();
		// Marks the integration as Java. initAPIT stores the Unity value here instead.
		Constants.curDeveloperType = UserMsgActivity.JAVA_DEVELOPER;
		PathConfig.init(act);
		// The launch time is saved as the last login time before any network work starts.
		PlayerConfig.saveLastLoginTime(act, System.currentTimeMillis());
		ErrorLogBiz.getInstance().sendErrorLog(Global.gameContext);
		// Network preparation runs off the UI thread in a fixed order: ad data, app list,
		// fastLogin, then the mail list. The mail list comes last so getToken normally finds the
		// account that fastLogin just set up.
		new Thread() {
			public void run() {
				// 准备离线快开的初始化数据
				GameAdBiz.getInstance(Global.gameContext).loadNetData();
				ExitAppBiz.getInstance(Global.gameContext).getAppList();
				fastLogin();
				MailBiz.getInstance().getMailList(getToken());
			}
		}.start();
		// isInstallXiu tests the package list cached by an earlier call and refreshes the cache in
		// the background. A list fetched during this launch is therefore only used on a later
		// call. The toast goes through the handler because this method may be called off the UI
		// thread.
		if(isInstallXiu()) {
	    	Log.e("debug","您手机上检测出作弊软件，分数将无法上传！");
	    	Message msg = new Message();
	    	msg.what = MSG_SHOW_TOAST;
	    	msg.obj = "您手机上检测出作弊软件，分数将无法上传！";
	    	getHandler((Activity) Global.gameContext).sendMessage(msg);
	    }
	}
	
	/**
	 * Unity counterpart of initAPI with the same setup steps. It marks a Unity integration and,
	 * once fastLogin has returned, sends "1" to the named callback before the mail list is loaded.
	 */
	public static void initAPIT(final Activity act, final int appId, final String callback) {
		Global.gameContext = act;
		getHandler(act).sendEmptyMessage(MSG_ERROR_LOG);
		Global.type = 1;
		Global.appId = appId;
		Global.gameId = appId;
		Global.loginType = new PlaneBiz(act).getLoginType();
		Constants.curDeveloperType = UserMsgActivity.UNITY_DEVELOPER;
		PathConfig.init(act);
		PlayerConfig.saveLastLoginTime(act, System.currentTimeMillis());
		ErrorLogBiz.getInstance().sendErrorLog(Global.gameContext);
		new Thread() {
			public void run() {
				// 准备离线快开的初始化数据
				GameAdBiz.getInstance(Global.gameContext).loadNetData();
				ExitAppBiz.getInstance(Global.gameContext).getAppList();
				fastLogin();
				// The callback fires after fastLogin whether or not a login succeeded, so "1" only
				// means init finished. A null or empty callback name skips the message.
				if (callback != null && !"".equals(callback)) {
					SingleAPI.sendMessageToUnity(callback, "1");
				}
				MailBiz.getInstance().getMailList(getToken());
			}
		}.start();
		if(isInstallXiu()) {
	    	Log.e("debug","您手机上检测出作弊软件，分数将无法上传！");
	    	Message msg = new Message();
	    	msg.what = MSG_SHOW_TOAST;
	    	msg.obj = "您手机上检测出作弊软件，分数将无法上传！";
	    	getHandler((Activity) Global.gameContext).sendMessage(msg);
	    }
		Log.d("Unity", "init finish -- " + PathConfig.PATH_DOWNLOAD_APP);
		Log.d("debug", "context at init : " + act.hashCode());
	}

	/**
	 * 隐藏条幅广告，隐藏后还可以再次显示
	 */
	public static void hideBannerView() {
		// Does nothing if showBannerView has never created the banner.
		if (staBannerView != null) {
			staBannerView.hide();
		}
	}

	/**
	 * For callers off the UI thread. The view change is posted to the UI thread of
	 * Global.gameContext, which must be an Activity.
	 */
	public static void hideBannerViewT() {
		((Activity) Global.gameContext).runOnUiThread(new Runnable() {
			public void run() {
				hideBannerView();
			}
		});
	}

	/**
	 * One banner for the whole process. It stays in the activity that first created it, even when
	 * a later showBannerView call passes another activity.
	 */
	private static AdBanner staBannerView;

	/**
	 * 显示条幅广告，必须先调用initAPI 否则有可能初始化不成功
	 */
	public static void showBannerView(final Activity act) {
		// A second call only shows the existing view again and does not add a new one.
		if (staBannerView != null) {
			staBannerView.show();
		} else {
			staBannerView = new AdBanner(act);
			ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			act.addContentView(staBannerView, vlp);
		}
	}

	public static void showBannerViewT() {
		((Activity) Global.gameContext).runOnUiThread(new Runnable() {
			public void run() {
				showBannerView((Activity) Global.gameContext);
			}
		});
	}

	/**
	 * Must run on the UI thread. showBannerDialogT posts this call there.
	 */
	public static void showBannerDialog(Context context) {
		staBannerDialog = new BannerDialog(context);
		staBannerDialog.show();
	}

	public static void showBannerDialogT() {
		((Activity) Global.gameContext).runOnUiThread(new Runnable() {
			public void run() {
				showBannerDialog(Global.gameContext);
			}
		});
	}

	public static void closeBannerDialog() {
		if (staBannerDialog != null) {
			staBannerDialog.dismiss();
		}
	}

	/**
	 * Builds the dialog directly, so it must be called on the UI thread. showStoreT goes through
	 * the handler instead.
	 */
	public static void showStore() {
		new StoreDialog(Global.gameContext).show();
	}

	public static void showStoreT() {
		Log.i(TAG, "showStore");
		getHandler((Activity) Global.gameContext).sendEmptyMessage(MSG_SHOW_STORE);
	}

	/**
	 * Value 6 fills the gap in the code list above. The toast branch in getHandler and several
	 * senders use it.
	 */
	private static final int MSG_SHOW_TOAST = 6;

	/**
	 * 分享应用, 必须先initAPI才能使用该接口
	 */
	public static String shareApp(String type) {
		// Runs on the caller's thread and returns PlaneBiz's result unchanged. Unity callers use
		// shareAppT.
		return new PlaneBiz(Global.gameContext).shareApp(type);
	}
	
	public static void shareAppT(final String type, final String callback) {
		new Thread() {
			public void run() {
				String ret = new PlaneBiz(Global.gameContext)
						.shareApp(type);
				// A null result is dropped, so Unity then gets no callback at all. The other T
				// methods below that check for null follow the same rule.
				if(callback != null && ret != null){
					SingleAPI.sendMessageToUnity(callback, ret);
				}
			}
		}.start();
	}

	public static String addRankData(String score) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext).addRankData(
				token, score);
	}
	
	
	/**
	 * Java-callback variant. c.finish is called on the worker thread with the result, which may be
	 * null, so c must be non-null and must switch threads itself before touching views.
	 */
	public static void addRankDataJ(final String score, final CallBack c) {

		
		new Thread() {
			public void run() {
				String token = getToken();
				String ret = new PlaneBiz(Global.gameContext).addRankData(
						token, score);
				c.finish(ret);
			}
		}.start();
	}
	
	public static void addRankDataT(final String score, final String callBack) {
		// When a cached cheat package is found, no score is submitted and the callback is never
		// called.
		if(!isInstallXiu()) {
			new Thread() {
				public void run() {
					String token = getToken();
					String ret = new PlaneBiz(Global.gameContext).addRankData(
							token, score);
					if(callBack != null && ret != null){
						SingleAPI.sendMessageToUnity(callBack, ret);
					}
				}
			}.start();
		}
	}

	public static String getAddRank(String type) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext).getAddRank(
				token, type);
	}
	
	public static void getAddRankT(final String type,final  String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String ret =new PlaneBiz(Global.gameContext).getAddRank(
						token, type);
				if(callback != null && ret != null){
					SingleAPI.sendMessageToUnity(callback, ret);
				}
			}
		}.start();
	}

	/**
	 * 获取CDKEY
	 * 
	 * @param cdkey
	 */
	public static String getCDKey(String cdkey) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext).getCDKey(
				token, cdkey);
	}
	
	public static void getCDKeyT(final String cdkey, final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String ret =new PlaneBiz(Global.gameContext).getCDKey(
						token, cdkey);
				if(callback != null && ret != null){
					SingleAPI.sendMessageToUnity(callback, ret);
				}
			}
		}.start();
	}

	/**
	 * Only the callback name travels through the handler, because the input dialog must be built
	 * on the UI thread.
	 */
	public static void showCDKeyT(String callback) {
		Message msg = new Message();
		msg.what = MSG_SHOW_CDKEY;
		msg.obj = callback;
		getHandler((Activity) Global.gameContext).sendMessage(msg);
	}

	/**
	 * 弹出兑换码输入框，确认后在后台兑换并把结果回调给Unity
	 * 
	 * @param callback
	 */
	private static void showCdKey(final String callback) {
		// The EditText fills the width of a plain LinearLayout that becomes the dialog's view.
		final EditText input = new EditText(Global.gameContext);
		input.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout layout = new LinearLayout(Global.gameContext);
		layout.addView(input);
		AlertDialog dialog = new AlertDialog.Builder(Global.gameContext).setTitle("输入兑换码")
				.setPositiveButton(Res.getString(Global.gameContext, "lab_confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						final String inputCDKey = input.getText().toString();
						// An empty entry only posts a toast. The dialog still closes, because an
						// AlertDialog button dismisses it after its listener runs.
						if ("".equals(inputCDKey)) {
							Message msg = new Message();
							msg.what = MSG_SHOW_TOAST;
							msg.obj = "兑换码为空";
							getHandler((Activity) Global.gameContext).sendMessage(msg);
						} else {
							try {
								// Redemption runs on a new thread so the click does not wait for
								// the request. Unity is told only when both the callback name and
								// the result are non-null.
								new Thread() {
									public void run() {
										String token = getToken();
										String ret = new PlaneBiz(Global.gameContext).getCDKey(token, inputCDKey);
										if (callback != null && ret != null) {
											SingleAPI.sendMessageToUnity(callback, ret);
										}
									}
								}.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				})
				.setNegativeButton(Res.getString(Global.gameContext, "exit_game_cancel"), null).create();
		// With both flags off, only the two buttons close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// The input layout is set on the created dialog before show(), so it appears with the
		// first display.
		dialog.setView(layout);
		dialog.show();
	}

	/**
	 * 获取兑换卷
	 * 
	 * @param score
	 */
	public static String getRate(String score) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext)
				.getRate(token, score);
	}
	public static void getRateT(final String score, final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String ret =new PlaneBiz(Global.gameContext).getRate(
						token, score);
				if(callback != null && ret != null){
					SingleAPI.sendMessageToUnity(callback, ret);
				}
			}
		}.start();
	}

	/**
	 * 更新游戏等级
	 * 
	 * @param curLevel
	 *            当前等级
	 */
	public static JSONObject updateLevel(int curLevel) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext)
				.updateLevel(token, curLevel);
	}
	/**
	 * 更新游戏VIP
	 * 
	 * @param vip
	 */
	public static JSONObject updateVip(int vip) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext).updateVip(token, vip);
	}

	/**
	 * 获取游戏信息
	 */
	public static JSONObject getGameInfo() {
		// Passes an empty game id. The overload below passes the number as text, so 12 becomes
		// "12".
		String token = getToken();
		return new PlaneBiz(Global.gameContext)
				.getGameInfo("", token);
	}
	/**
	 * 获取游戏信息
	 * 
	 * @param gameId
	 */
	public static JSONObject getGameInfo(int gameId) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext)
				.getGameInfo(gameId + "", token);
	}

	/**
	 * 获取pk码
	 * 
	 * @param type
	 */
	public static String pkBaominT(String type) {
		// Synchronous overload that shares its name with the Unity variant. The two are told apart
		// by argument count, and PlaneBiz.pkBaomin takes the type before the token.
		String token = getToken();
		return new PlaneBiz(Global.gameContext)
				.pkBaomin(type, token);
	}
	public static void pkBaominT(final String type, final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String ret =new PlaneBiz(Global.gameContext).pkBaomin(
						type, token);
				if(callback != null && ret != null){
					SingleAPI.sendMessageToUnity(callback, ret);
				}
			}
		}.start();
	}

	/**
	 * Sends to the fixed Unity method name getAchievementRank. Unlike most T methods, there is no
	 * null check on the result.
	 */
	public static void getChenJiu() {
		new Thread() {
			public void run() {
				String result = new PlaneBiz(Global.gameContext).getChenJiu();
				SingleAPI.sendMessageToUnity("getAchievementRank", result);
			}
		}.start();
	}

	/**
	 * Fire-and-forget. No result is returned or passed on.
	 */
	public static void addChenJiu(final int score) {
		new Thread() {
			public void run() {
				new PlaneBiz(Global.gameContext).addChenJiu(score);
			}
		}.start();
	}

	public static void addOnlineLog() {
		new Thread() {
			public void run() {
				// The login time comes from getLoginTime and is 0 when no account is current.
				new PlaneBiz(Global.gameContext).addOnlineLog(getToken(), getLoginTime());
			}
		}.start();
	}

	/**
	 * Returns 0L when no account is current, so the server receives 0 rather than a missing value.
	 */
	private static long getLoginTime() {
		Account currentAccount = AccountAPI.getCurrentAccount();
		return currentAccount != null ? currentAccount.loginTime : 0L;
	}

	public static Protocol<Account> fastLogin() {
		Protocol<Account> result = null;
		// Returns null without logging in when init has not run or another thread is already
		// logging in. compareAndSet lets only one caller in at a time.
		if (checkIsInit() && isLogging.compareAndSet(false, true)) {
			try {
				AccountBiz accountBiz = new AccountBiz(Global.gameContext);
				result = accountBiz.fastLogin(null, null);
			} finally {
				// Reset in finally, so an exception from AccountBiz does not block later logins.
				isLogging.set(false);
			}
		}

		return result;
	}

	/**
	 * 获得当前登录用户的token
	 */
	public static String getToken() {
		// Starts as the empty string, which is what callers receive when no account exists even
		// after the login attempt, for example before init or while another thread holds the login
		// flag.
		String token = "";
		Account currentAccount = AccountAPI.getCurrentAccount();
		if (currentAccount != null) {
			token = currentAccount.token.value;
		} else {
			// Runs fastLogin synchronously, so calling getToken on the UI thread makes that thread
			// wait for the login.
			fastLogin();
			currentAccount = AccountAPI.getCurrentAccount();
			token = currentAccount != null ? currentAccount.token.value : token;
		}
		return token;
	}

	/**
	 * 获得当前登录用户的uid
	 */
	public static String getUid() {
		// Falls back to the last stored login record without logging in, unlike getToken. Returns
		// an empty string when neither source has an account.
		Account account = Global.curAccount;
		account = account == null ? new AccountBiz(Global.gameContext)
				.getLastLoginRecord() : account;
		return account != null ? String.valueOf(account.uid) : "";
	}

	/**
	 * 获得当前登录用户的昵称
	 */
	public static String getNickNameT() {
		Account account = Global.curAccount;
		account = account == null ? new AccountBiz(Global.gameContext)
				.getLastLoginRecord() : account;
		return account != null ? String.valueOf(account.nickname) : "";
	}

	public static String getChannelId() {
		return Utils.getChannelId(Global.gameContext);
	}

	public static String getCacheFilePath() {
		return PathConfig.PATH_BANNER_CACHE;
	}

	/**
	 * Goes through the handler, so it can be called from any thread.
	 */
	public static void showExitGame() {
		Message msg = new Message();
		msg.what = MSG_SHOW_EXIT;
		getHandler((Activity) Global.gameContext).sendMessage(msg);

	}

	/**
	 * Dismisses only the dialog held in BrowserDialog.instance, and does nothing when none is set.
	 */
	public static void closeCurrentDialog() {
		if (BrowserDialog.instance != null) {
			BrowserDialog.instance.dismiss();
		}
	}

	/**
	 * Toast creation needs a looper thread. The only callers here are handler branches, which run
	 * on the main looper.
	 */
	private static void showToast(String content) {
		Toast.makeText(Global.gameContext, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Casts to String in the handler, so content should be a String or null.
	 */
	public static void showToastT(String content) {
		Log.i(TAG, "showToastT " + content);
		Message msg = new Message();
		msg.obj = content;
		msg.what = MSG_SHOW_UNITY_TOAST;
		getHandler((Activity) Global.gameContext).sendMessage(msg);
	}

	/**
	 * 获取用户充值记录
	 */
	public static String getRecharge() {
		// Passes no token, unlike the recharge-log call below.
		return new PlaneBiz(Global.gameContext)
				.getRecharge();
	}
	
	public static void getRechargeT(final String callback) {
		new Thread() {
			public void run() {
				String result = new PlaneBiz(Global.gameContext).getRecharge();
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}

	/**
	 * 充值记录-添加
	 * 
	 * @param money
	 */
	public static String addRechargeLog(String money) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext)
				.addRechargeLog(token, money);
	}
	public static void addRechargeLogT(final String money, final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result =new PlaneBiz(Global.gameContext)
				.addRechargeLog(token, money);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}

	/**
	 * 更新用户昵称
	 * 
	 * @param nickname
	 */
	public static String updateNickName(String nickname) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext)
				.updateNickName(token, nickname);
	}
	public static void updateNickNameT(final String nickname,final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result =  new PlaneBiz(Global.gameContext)
				.updateNickName(token, nickname);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}

	/**
	 * 兑换礼包
	 * 
	 * @param id
	 * @param number
	 */
	public static String rechargeGoods(String id, String number) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext).rechargeGoods(
				id, token, number);
	}

	/**
	 * 兑换礼包
	 * 
	 * @param id
	 * @param number
	 * @param callback
	 */
	public static void rechargeGoodsT(final String id, final String number, final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result =new PlaneBiz(Global.gameContext).rechargeGoods(
				id, token, number);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}

	/**
	 * 我的兑换礼包
	 * 
	 * @param goods
	 * @param callback
	 */
	public static void myGoodsT(final String goods, final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result = new PlaneBiz(Global.gameContext).addGoods(
						token, goods);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}
	
	/**
	 * Needs no token. Like the other plain methods, it blocks the calling thread for the request.
	 */
	public static String birdBigAd(){
		return new PlaneBiz(Global.gameContext).birdBigAd();
	}
	
	public static void birdBigAdT( final String callback) {
		new Thread() {
			public void run() {
				String ret = new PlaneBiz(Global.gameContext).birdBigAd();
				if(callback != null && ret != null){
					SingleAPI.sendMessageToUnity(callback, ret);
				}
			}
		}.start();
	}
	public static String birdAd(){
		return new PlaneBiz(Global.gameContext).birdAd();
		
	}
	public static void birdAdT( final String callback) {
		new Thread() {
			public void run() {
				String ret = new PlaneBiz(Global.gameContext).birdAd();
				if(callback != null && ret != null){
					SingleAPI.sendMessageToUnity(callback, ret);
				}
			}
		}.start();
	}
	
	public static String getModelConfig(String gameId){
		String token = getToken();
		return new PlaneBiz(Global.gameContext).getModelConfig(token,gameId);
	}
	public static void getModelConfigT(final String gameId, final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result = new PlaneBiz(Global.gameContext).getModelConfig(token,
						gameId);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}

	public static void showDialog(String content) {
		new ShowInfoDialog(Global.gameContext, content).show();
	}

	/**
	 * Returns "1" or "0" from the two-argument openAndInstall. On "0" a dialog has already been
	 * posted to the UI thread.
	 */
	public static String openHeCenter() {
		return openAndInstall("cn.emagsoftware.gamehall",
				URLConfig.TELENT_BROWSER_HE_URL);
	}

	public static void openHeCenterT(final String callback) {
		new Thread() {
			public void run() {
				String result = openAndInstall("cn.emagsoftware.gamehall",
						URLConfig.TELENT_BROWSER_HE_URL);
				// Sent whenever a callback is named. The result is never null, because the
				// two-argument openAndInstall only returns "1" or "0".
				if(callback != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}

	/**
	 * Sends "1" after openAndInstall returns, whatever happened, so "1" only means the attempt
	 * finished.
	 */
	public static void openQQT(final String callback) {
		new Thread() {
			public void run() {
				openAndInstall("com.tencent.mtt",
						URLConfig.TELENT_BROWSER_OPEN_URL,
						"com.tencent.mtt.MainActivity");
				
				if(callback != null){
					SingleAPI.sendMessageToUnity(callback, "1");
				}
			}
		}.start();
	}

	public static void openQQ() {
		openAndInstall("com.tencent.mtt", URLConfig.TELENT_BROWSER_OPEN_URL,
				"com.tencent.mtt.MainActivity");
	}

	/**
	 * 已安装则打开指定页面，否则提示下载安装
	 * 
	 * @param packageName
	 * @param url
	 * @param className
	 */
	private static void openAndInstall(final String packageName,
			final String url, final String className) {
		// If the package is installed, the formatted URL is opened in the named activity class of
		// that package. Otherwise a confirm dialog is posted to the UI thread.
		if (isPackageInstalled(packageName)) {
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			String formatUrl = Utils.formatUrl(url);
			Log.i("debug", formatUrl);
			it.setData(Uri.parse(formatUrl));
			it.setClassName(packageName, className);
			Global.gameContext.startActivity(it);
		} else {
			((Activity) Global.gameContext).runOnUiThread(new Runnable() {
				public void run() {
					ConfirmInfoDialog dialog = new ConfirmInfoDialog(
							Global.gameContext, "您未安装QQ浏览器，无法领取特权礼包，确定下载QQ浏览器领取礼包?");
					dialog.setTitle("特权礼包");
					dialog.setOnResultListener(new ConfirmInfoDialog.OnResultListener() {
						@Override
						public void onCancel() {

						}

						@Override
						public void onConfirm() {
							// Confirming queues a download with the fixed task id 1001. The
							// message shown depends on the manager's result code.
							DownloadModel model = new DownloadModel();
							model.downloadType = 0;
							model.downUrl = "http://downloads.example:8100/com.tencent.mtt.apk";
							model.id = 1001;
							model.name = "QQ浏览器";
							model.pkgname = "com.tencent.mtt";
							int code = DownloadNotificationManager
									.getInstance(Global.gameContext)
									.addDownloadTask(model);

							// Any code other than the install code shows the download text, so
							// only the install code gives a different message.
							if (code == DownloadNotificationManager.RESULT_CODE_DOWNLOADING) {
								showDialog("开始下载~,请稍等！");
							} else if (code == DownloadNotificationManager.RESULT_CODE_INSTALL) {
								showDialog("开始安装~,请稍等！");
							} else {
								showDialog("开始下载~,请稍等！");
							}
						}
					});
					dialog.show();
				}
			});
		}
	}

	/**
	 * 
	 * @param packageName
	 * @param url
	 * @return 0未安装 1已安装
	 */
	private static String openAndInstall(final String packageName,
			final String url) {
		// Returns at once with "0" while the dialog is still queued. Confirming installs an apk
		// bundled in the app's assets.
		if (SysCaller.isInstall(Global.gameContext, packageName,
				170)) {
			return "1";
		} else {
			((Activity) Global.gameContext).runOnUiThread(new Runnable() {
				public void run() {
					ConfirmInfoDialog dialog = new ConfirmInfoDialog(
							Global.gameContext, "您未安装\"中国移动和游戏大厅\"，无法领取尊享礼包，确定立即安装\"和游戏大厅\"领取尊享礼包?");
					dialog.setTitle("特权礼包");
					dialog.setOnResultListener(new ConfirmInfoDialog.OnResultListener() {
						@Override
						public void onCancel() {

						}

						@Override
						public void onConfirm() {
							SysCaller.installInAssets(Global.gameContext, "Emag_GameHallAndroid4_Signed.apk");
						}
					});
					dialog.show();
				}
			});
			return "0";
		}
	}

	/**
	 * The data goes out as plain text. showBearAction, oldRank, openCenter and openQQAction
	 * encrypt their payload with EncryptUtil first.
	 */
	public static void showMyDaiJinJuan(String data) {
		String urlPath = URLConfig.URL_BEAR_MY_DJJ;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("list", String.valueOf(data));
		map.put("isScore", "2");
		SingleAPI.showWebViewByDialog(urlPath, map);
	}

	/**
	 * The only page method gated by checkIsInit, and the only one that passes a null map rather
	 * than an empty or filled one.
	 */
	public static void showBearActivityPage() {
		if (checkIsInit()) {
			String urlPath = URLConfig.URL_BEAR_ACTIVITY_PAGE;
			HashMap<String, String> map = null;
			SingleAPI.showWebViewByDialog(urlPath, map);
		}
	}

	public static void showBearAction(String typeId, String data) {
		String urlPath = URLConfig.URL_BEAR_ACTION;
		HashMap<String, String> map = new HashMap<String, String>();
		// The payload is encrypted before it goes into the map. typeId is sent as plain text
		// beside it.
		map.put("list", EncryptUtil.encrypt(String.valueOf(data), "hijoy"));
		map.put("isScore", "2");
		map.put("typeId", String.valueOf(typeId));
		SingleAPI.showWebViewByDialog(urlPath, map);
	}

	public static void showKefu() {
		String urlPath = URLConfig.URL_BEAR_KEFU;
		HashMap<String, String> map = new HashMap<String, String>();
		SingleAPI.showWebViewByDialog(urlPath, map);
	}

	/**
	 * The fixed "isScore" key always carries "2". The isScore argument is encrypted and sent under
	 * the key "Scroe" instead.
	 */
	public static void oldRank(String data, String isScore) {
		Log.i("oldRank", isScore);
		String urlPath = URLConfig.URL_BEAR_OLD_RANK;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("isScore", "2");
		map.put("list", EncryptUtil.encrypt(String.valueOf(data), "hijoy"));
		String score = EncryptUtil.encrypt(String.valueOf(isScore), "hijoy");
		Log.i("oldRank", score);
		map.put("Scroe", score);

		SingleAPI.showWebViewByDialog(urlPath, map);
	}

	public static void showBearRecharge(String data) {
		String urlPath = URLConfig.URL_BEAR_RECHARGE_PAGE;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("list", String.valueOf(data));
		SingleAPI.showWebViewByDialog(urlPath, map);
	}

	public static void openCenter(String key, String data) {
		String urlPath = URLConfig.CENTER_ROOT;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("isScore", "2");
		map.put("key", String.valueOf(key));
		map.put("data", EncryptUtil.encrypt(String.valueOf(data), "hijoy"));
		SingleAPI.showWebViewByDialog(urlPath, map);
	}

	public static void openQQAction(String data) {
		String urlPath = URLConfig.TELENT_BROWSER_ACTION_URL;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("isScore", "2");
		map.put("data", EncryptUtil.encrypt(String.valueOf(data), "hijoy"));
		SingleAPI.showWebViewByDialog(urlPath, map);
	}

	/**
	 * data is used as the page address itself, with no parameters.
	 */
	public static void openDialogUrl(String data) {
		String urlPath = data;
		HashMap<String, String> map = new HashMap<String, String>();
		SingleAPI.showWebViewByDialog(urlPath, map);
	}

	/**
	 * 我的消息
	 * 
	 */
	public static void showUserMsg(UserMsgListener listener) {
		Log.i(TAG, "showUserMsg");
		new UserMsgDialog(Global.gameContext, listener).show();

	}

	/**
	 * Uses the constructor that takes the number 1 and no listener, so Unity callers get no close
	 * callback from this dialog.
	 */
	public static void showUserMsgT() {
		getHandler((Activity) Global.gameContext).sendEmptyMessage(MSG_SHOW_USER_MSG);
	}

	public static void saveUserMsg(int count) {
		new UserMsg().saveUserMsg(count);
	}

	/**
	 * Same body as saveUserMsg. It runs on the caller's thread.
	 */
	public static void saveUserMsgT(int count) {
		new UserMsg().saveUserMsg(count);
	}

	/**
	 * 记录异常错误日志到服务端
	 * 
	 * @param errorDesc
	 */
	public static void recordErrorLog(String errorDesc) {
		ErrorLogBiz.getInstance().recordErrorLog(Global.gameContext, errorDesc);
	}

	/**
	 * Checks the same package name that downLoadAndInstall(Activity) downloads and installs.
	 */
	public static boolean isInstall(Activity act) {
		return SysCaller.isInstall(act, "com.vivo.game");
	}

	/**
	 * 下载并且安装vivo的游戏中心
	 * 
	 * @param act
	 */
	public static void downLoadAndInstall(final Activity act) {
		// Sets the context and paths itself when init has not run, so this method can be called
		// before initAPI.
		if (Global.gameContext == null) {
			Global.gameContext = act;
		}
		Log.d("debug", "context at download : " + act.hashCode());
		if (PathConfig.PATH_ROOT == null) {
			PathConfig.init(act);
		}
		// On the UI thread: an existing complete download is offered for install first. Otherwise
		// a fresh download is offered.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String url = getConfig("com.vivo.game");
				if (!TextUtils.isEmpty(url)) {
					// The file name is derived from the saved URL, so the same URL always points
					// to the same file in the download folder.
					File f = new File(PathConfig.PATH_DOWNLOAD_APP,
							FileUtil.getFileNameFromDownloadUrl(url));
					if (f.exists()) {
						PackageInfo pInfo = act.getPackageManager()
								.getPackageArchiveInfo(f.getAbsolutePath(),
										PackageManager.GET_ACTIVITIES);
						// A missing or unreadable archive gives null package info, and a
						// versionCode of 0 also falls through to the fresh-download path below.
						if (pInfo != null && pInfo.versionCode > 0) {
							ConfirmInfoDialog dialog = new ConfirmInfoDialog(
									act,
									"vivo官方游戏中心已下载完成，是否立即安装？");
							dialog.setOnResultListener(new ConfirmInfoDialog.OnResultListener() {
								@Override
								public void onCancel() {

								}

								@Override
								public void onConfirm() {
									SysCaller.callInstall(act, f);
								}
							});
							dialog.show();
							// Skips the download offer below once the install prompt is shown.
							return;
						}
					}
				}
				// The saved URL is cleared before offering a new download, so a failed lookup
				// below leaves no stale URL behind.
				saveConfig("com.vivo.game", "");
				ConfirmInfoDialog dialog = new ConfirmInfoDialog(act,
						"安装vivo官方游戏中心，更多免费礼包等你拿！确定立即下载安装？");
				dialog.setOnResultListener(new ConfirmInfoDialog.OnResultListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {

						new Thread() {
							public void run() {
								// The returned string is taken as the download URL. Empty or null
								// counts as failure.
								final String url = HttpClientUtil
										.getLocation("http://appstore.bbk.com/appinfo/downloadApp?id=49663&package_name=com.vivo.game&token=YOUR_TOKEN&cfrom=24&version=10&cp=YOUR_CP");
								Log.d("debug", "debug" + url);
								if (!TextUtils.isEmpty(url)) {
									// Saved only on success, so a later call can find the finished
									// file through this key.
									SdkAPI.saveConfig("com.vivo.game", url);
								}
								// Posted back to the activity's main-looper handler, because
								// toasts and the download manager call are made from there.
								getHandler(act).post(new Runnable() {
									public void run() {
										if (TextUtils.isEmpty(url)) {
											SDKGameboxToast.getInstance(act).show("网络异常");
											return;
										}
										DownloadModel model = new DownloadModel();
										model.downloadType = 0;
										model.downUrl = url;
										model.id = 1001;
										model.name = "vivo官方游戏中心";
										model.pkgname = "com.vivo.game";
										int code = DownloadNotificationManager
												.getInstance(act)
												.addDownloadTask(model);

										// The downloading and install codes show the same text.
										// Any other code reports that a download has started.
										if (code == DownloadNotificationManager.RESULT_CODE_DOWNLOADING) {
											SDKGameboxToast
													.getInstance(act)
													.show("正在下载~,请稍等！");
										} else if (code == DownloadNotificationManager.RESULT_CODE_INSTALL) {
											SDKGameboxToast
													.getInstance(act)
													.show("正在下载~,请稍等！");
										} else {
											SDKGameboxToast
													.getInstance(act)
													.show("开始下载~,请稍等！");
										}
									}
								});
							}
						}.start();

					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * 通用下载安装
	 * 
	 * @param pkgname
	 * @param url
	 * @param type
	 *            :1浏览器，2电影票
	 */
	public static void downLoadAndInstall(final String pkgname,
			final String url, final String type) {
		((Activity)Global.gameContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// type "2" switches the title, text and task name. Any other value, including "1",
				// keeps the defaults. type must be non-null because equals is called on it.
				String title = "特权礼包";
				String content = "您未安装\"QQ浏览器\"，无法领取特权礼包，确定立即安装\"QQ浏览器\"领取特权礼包?";
				if(type.equals("2")) {
					title = "礼包抽奖";
					content = "您未安装\"QQ电影票\"，无法进行礼包抽奖，确定立即安装\"QQ电影票\"参与礼包抽奖?";
				}
				ConfirmInfoDialog dialog = new ConfirmInfoDialog(Global.gameContext, content);
				dialog.setTitle(title);
				dialog.setOnResultListener(new ConfirmInfoDialog.OnResultListener() {
					
					@Override
					public void onConfirm() {
						DownloadModel model = new DownloadModel();
						model.downloadType = 0;
						model.downUrl = url;
						// Same fixed task id 1001 as the other download entries. The manager's
						// result code then picks the message below.
						model.id = 1001;
						
						model.name = type.equals("2") ? "QQ电影票" : "QQ浏览器";
						model.pkgname = pkgname;
						int code = DownloadNotificationManager
								.getInstance(Global.gameContext)
								.addDownloadTask(model);

						if (code == DownloadNotificationManager.RESULT_CODE_DOWNLOADING) {
							showDialog("开始下载~,请稍等！");
						} else if (code == DownloadNotificationManager.RESULT_CODE_INSTALL) {
							showDialog("开始安装~,请稍等！");
						} else {
							showDialog("开始下载~,请稍等！");
						}
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * 检查是否存在作弊器
	 * 
	 */
	public static boolean isInstallXiu() {
		// The cache lives in its own preference file. An empty string means no list has been
		// stored yet.
		final SharedPreferences sp = Global.gameContext.getSharedPreferences("check_apk_file", Context.MODE_PRIVATE);
		String s = sp.getString("check_apk", "");
		// Every call starts a refresh thread. The cache is read before that thread writes, so on a
		// first run the check below finds nothing and the method returns false.
		new Thread() {
			public void run() {
				try {
					JSONObject reply = new PlaneBiz(Global.gameContext).getCheckApk();
					// The cache is replaced only when the reply has status 1 and a data array. Any
					// other reply, or an exception, leaves the old list in place.
					if (reply.has("status")
					&& reply.getInt("status") == 1
					&& reply.has("data")) {
						JSONArray arr = reply.getJSONArray("data");
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("check_apk", arr.toString());
						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		
		// Stops at the first installed package. A malformed cached list is caught and treated as
		// no match.
		if(!"".equals(s)) {
			try {
				JSONArray array = new JSONArray(s);
				for(int i = 0; i < array.length(); i++) {
					String packageName = array.getString(i);
					if (isPackageInstalled(packageName)) {
						Log.e("debug","检测手机装有====" + packageName);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return false;
    }
	
	/**
	 *检查包名
	 */
	public static boolean isPackageInstalled(String packageName) {
		return new PlaneBiz(Global.gameContext).isPackageInstalled(packageName);
    }

	/**
	 * 用户战绩列表
	 */
	public static String getScoreList(String type) {
		return new PlaneBiz(Global.gameContext).getScoreList(getToken(),
				type);
	}
	public static void getScoreListT(final String type, final String callback) {
		new Thread() {
			public void run() {
				String result =new PlaneBiz(Global.gameContext).getScoreList(getToken(),
						type);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}

	/**
	 * type is stored before the message is queued, so it is already set when the handler runs.
	 */
	public static void showInitAdT(String type) {
		Log.i(TAG, "showInitAd " + type);
		Global.activityList = type;
		getHandler((Activity) Global.gameContext).sendEmptyMessage(MSG_SHOW_INIT_AD);
	}

	/**
	 * 显示广告弹框
	 * 
	 * @param type
	 */
	public static void showInitAd(String type) {
		// Must run on the UI thread because it shows the dialog directly. showInitAdT reaches the
		// same steps through the handler.
		Log.i(TAG, "showInitAd");
		Global.activityList = type;
		if(!SysCaller.isNetWorking(Global.gameContext)){
			Log.i(TAG, "GameAd no net");
			return;
		}
		ArrayList<AdData> lst = GameAdBiz.getInstance(Global.gameContext).getDataList();
		// An empty in-memory list triggers one load of local data. The dialog is shown only if
		// that load fills the list.
		if(lst == null || lst.size() <= 0){
			GameAdBiz.getInstance(Global.gameContext).getLocalData();
			lst = GameAdBiz.getInstance(Global.gameContext).getDataList();
			if(lst != null && lst.size() > 0){
				GameAdDialog dialog = new GameAdDialog(Global.gameContext, lst);
				dialog.show();
			}else{
				Log.i(TAG, "GameAd no data");
			}
		}else{
			GameAdDialog dialog = new GameAdDialog(Global.gameContext, lst);
			dialog.show();
		}
		
	}

	/**
	 * 保存公告
	 * 
	 * @param activityList
	 */
	public static void showMailDialogT(String activityList) {
		// Stored before posting, like showInitAdT. The handler then opens the dialog without a
		// close listener.
		Global.activityList = activityList;
		Message msg = new Message();
		msg.what = MSG_SHOW_MAIL;
		getHandler((Activity) Global.gameContext).sendMessage(msg);
	}
	
	/**
	 * 保存公告
	 * 
	 * @param activityList
	 */
	public static void showMailDialog(String activityList, MailCloseListener listener) {
		Global.activityList = activityList;
		new MailDialog(Global.gameContext, listener).show();
	}

	public static void showHalfAdDialogT() {
		
		SingleAPI.showHalfAdDialogT();
	}

	public static void getLogInitT(final String callback) {
		new Thread() {
			public void run() {
				String result = new PlaneBiz(Global.gameContext).getLogInit();
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}
	
	public static String getLogInit() {
		return new PlaneBiz(Global.gameContext).getLogInit();
	}
	
	/**
	 * Blocks for getToken and the request. The count is logged together with the token used.
	 */
	public static int getUserMsgList() {
		String token = getToken();
		int count = new PlaneBiz(Global.gameContext).getUserMsgList(token);
		Log.i(TAG, "getUserMsgList==" + count + "token==" + token);
		return count;
	}
	/**
	 * Sends whenever a callback is named, because the int count cannot be null. For example, 3 is
	 * sent as "3".
	 */
	public static void getUserMsgListT(final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				int result = new PlaneBiz(Global.gameContext).getUserMsgList(token);
				if(callback != null){
					SingleAPI.sendMessageToUnity(callback, String.valueOf(result));
				}
			}
		}.start();
	}

	/**
	 * 获取公告未读数量
	 */
	public static int getNeverReadMailNum() {
		return MailBiz.getInstance().getNeverReadMailNum();
	}

	public static void getPkUserCountT(final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result = new PlaneBiz(Global.gameContext).getPkUserCount(token);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}
	
	public static String getPkUserCount() {
		String token = getToken();
		return new PlaneBiz(Global.gameContext).getPkUserCount(token);
	}

	public static void addPkScoreT(final String code,final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result = new PlaneBiz(Global.gameContext).addPkScore(token, code);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}
	public static String addPkScore(String code) {
		String token = getToken();
		return new PlaneBiz(Global.gameContext).addPkScore(token, code);
	}
	
	/**
	 * Result hook used by addRankDataJ. finish is called on that method's worker thread.
	 */
	public interface CallBack{
		public void finish(String content);
	}

	public static void getPuzzlePiecesT(final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result = new PlaneBiz(Global.gameContext).getPuzzlePieces(token);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}

	public static String getPuzzlePieces() {
		String token = getToken();
		return new PlaneBiz(Global.gameContext).getPuzzlePieces(token);
	}
	
	public static void putMyRewardT(final String code,final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result = new PlaneBiz(Global.gameContext).putMyReward(token, code);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}
	public static String putMyReward(String code){
		String token = getToken();
		return new PlaneBiz(Global.gameContext).putMyReward(token, code);
	}
	
	public static void getActionDataT(final String callback) {
		new Thread() {
			public void run() {
				Log.d("Unity", "post message : " + callback);
				PlaneBiz planeBiz = new PlaneBiz(Global.gameContext);
				Log.d("Unity", "post message2 : " + callback);
				String result = planeBiz.getActionData();
				Log.d("Unity", "post message3 : " + callback);
				if(callback != null){
					// An empty reply is replaced with a JSON object with status 0, so Unity always
					// receives parseable text on that path.
					if(result.length() == 0){
						result = "{\"status\":0,\"data\":0}";
						}
					Log.d("Unity", "post message4 : " + result);
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}
	
	public static String getActionData() {
		return new PlaneBiz(Global.gameContext).getActionData();
	}

	public static void getPacksT(final String cardId, final String callback) {
		new Thread() {
			public void run() {
				String token = getToken();
				String result = new PlaneBiz(Global.gameContext).getPacks(token, cardId);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}
	
	public static void getPacksListT(final String callback) {
		new Thread() {
			public void run() {
				String result = new PlaneBiz(Global.gameContext).getPacksList();
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}
	
	public static String getPacksList(){
		return new PlaneBiz(Global.gameContext).getPacksList();
	}

	public static void addScoreByMcT(final String code, final String callback) {
		new Thread() {
			public void run() {
				
				String result = new PlaneBiz(Global.gameContext).addScoreByMc(getToken(), code);
				if(callback != null && result != null){
					SingleAPI.sendMessageToUnity(callback, result);
				}
			}
		}.start();
	}

	/**
	 * Must run on the UI thread because it reads the decor view's drawing cache.
	 */
	public static Bitmap takeScreenShot(Activity act) {
		View decorView = act.getWindow().getDecorView();
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache();
		Bitmap drawingCache = decorView.getDrawingCache();
		Rect frame = new Rect();
		decorView.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height and cropped off. For
		// example, top 48 on a 1080x1920 display gives a 1080x1872 bitmap starting at y 48.
		int statusBarHeight = frame.top;
		Log.i("TAG", "" + statusBarHeight);
		Bitmap bitmap = Bitmap.createBitmap(drawingCache, 0, statusBarHeight,
				act.getWindowManager().getDefaultDisplay().getWidth(),
				act.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
		// The drawing cache is released once the cropped copy has been made.
		decorView.destroyDrawingCache();
		return bitmap;
	}
}
