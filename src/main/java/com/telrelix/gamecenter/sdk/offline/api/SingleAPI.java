/*
 * Gives a Unity game a static entry point for login, score upload, rankings, ads and in-app web
 * pages, with the Activity stored in Global.gameContext as the state most paths read. initAPI must
 * run first: it fills Global and starts a background login, and checkIsInit makes most entry
 * points do nothing until then. Page methods build a parameter map and go through showWebView or
 * showWebViewNotFullScreen to openUrl, which starts BrowserActivity. Data methods call a biz
 * class, map the outcome to a STATUS_ code, wrap it with getJsonString and return it to the game
 * through sendMessageToUnity.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;

import com.telrelix.gamecenter.sdk.offline.DialogActivitys;
import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.biz.GameLogBiz;
import com.telrelix.gamecenter.sdk.offline.biz.PlaneBiz;
import com.telrelix.gamecenter.sdk.offline.biz.ScoreBiz;
import com.telrelix.gamecenter.sdk.offline.biz.TaskBiz;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.listener.InitAdCallback;
import com.telrelix.gamecenter.sdk.offline.listener.SDKCallback;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.EnergyTask;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.models.ProtocolHead;
import com.telrelix.gamecenter.sdk.offline.models.Token;
import com.telrelix.gamecenter.sdk.offline.net.AppNet;
import com.telrelix.gamecenter.sdk.offline.receiver.PackageStatusReceiver;
import com.telrelix.gamecenter.sdk.offline.service.CheckUpdateService;
import com.telrelix.gamecenter.sdk.offline.service.NotifyService;
import com.telrelix.gamecenter.sdk.offline.ui.adDialog.AdWebDialog;
import com.telrelix.gamecenter.sdk.offline.ui.adDialog.InitAdDialog;
import com.telrelix.gamecenter.sdk.offline.ui.brower.BrowserActivity;
import com.telrelix.gamecenter.sdk.offline.ui.brower.BrowserDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.EnergyTaskDialog;
import com.telrelix.gamecenter.sdk.offline.ui.listener.onShowEnergyListener;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.PlayerConfig;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单机版API接口
 *
 */
public class SingleAPI {

	/** 调用成功 */
	public static final int STATUS_SUCCESS = 1;
	/** 网络错误 */
	public static final int STATUS_NET_ERROR = -1;
	/** 未登录 */
	public static final int STATUS_NOT_LOGIN = -2;
	/** 其他错误 */
	public static final int STATUS_OTHER = -3;
	/** 存放返回状态码关键字 */
	public static final String PARAM_STATUS = "status";
	/** 存放返回数据信息关键字 */
	public static final String PARAM_DATA = "data";
	
	/** 每日签到回调方法名 */
	public static final String CALL_BACK_COMMIT_SCORE_NAME = "commitScoreCallback";
	/** 中心页面回调方法名 */
	public static final String CALL_BACK_ON_CLICK_AD = "StartPromotActivity";
	/** 情报登陆奖回调函数 */
	public static final String CALL_BACK_QUICK_GET_AWARD = "AddItem";
	private static PackageStatusReceiver receiver = null;
	private static final SparseArray<onShowEnergyListener> listeners = new SparseArray<onShowEnergyListener>();

	/**
	 * API初始化
	 * 
	 * @param ctx
	 *            应用上下文对象
	 * @param appId
	 *            应用id
	 */
	public static void initAPI(Activity ctx, int appId, int type) {
		// The Activity stored here is later cast to Activity by showHalfAdDialogT and
		// openUrlWithDialog, and used by openUrl to start activities, so the page and dialog
		// methods depend on this call having run.
		Global.gameContext = ctx;
		// The one id is written to both gameId and appId, so the two always match after init.
		Global.gameId = Global.appId = appId;
		Global.type = type;
		
		PlayerConfig.saveLastLoginTime(ctx, System.currentTimeMillis());
		
		Intent service = new Intent(ctx, NotifyService.class);
		ctx.startService(service);

		// Login runs on its own thread so initAPI returns at once; until it finishes,
		// AccountAPI.getCurrentAccount may still return null, and callers then take their
		// not-logged-in branches.
		new Thread() {
			@Override
			public void run() {
				// 登录调用
				fastLogin();
			}
		}.start();
	}

	/**
	 * True once initAPI has stored a context; callers that fail this check return without doing
	 * anything or return their empty default.
	 */
	private static boolean checkIsInit() {
		return Global.gameContext != null;
	}

	/**
	 * 创建新的快速登陆,不通知情报
	 * 
	 * @return 登录结果
	 */
	public static Protocol<Account> fastLogin() {
		// Returns null when initAPI has not run; otherwise the login runs on the calling thread,
		// so calling it from the UI thread blocks it for the network round trip.
		Protocol<Account> result = null;
		if (checkIsInit()) {
			result = new AccountBiz(Global.gameContext).fastLogin(null, null);
		}
		return result;
	}

	/**
	 * 获取当前玩家信息
	 * 
	 * @return 玩家信息的json格式字符串
	 */
	public static String getCurrentAccountJson() {
		return AccountAPI.getCurrentAccountJson();
	}

	/**
	 * 打开中心的分享页面
	 * 
	 * @param wid
	 *            情报ID
	 */
	public static void showSharePage(int wid) {
		if (checkIsInit()) {
			HashMap<String, String> param = new HashMap<String, String>();
			// The id is passed to the browser under the key "score", not "wid".
			param.put("score", String.valueOf(wid));
			showWebView(URLConfig.URL_SHARE_PAGE, param);
		}
	}

	/**
	 * 打开中心的积分赛事活动页面
	 * 
	 * @param wid
	 *            小类id
	 */
	public static void showPlaneActivityDetailPage(int wid) {
		if (checkIsInit()) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", String.valueOf(wid));
			showWebView(URLConfig.URL_ACTIVITY_DETAIL_PAGE, param);
		}
	}

	public static void enterCommunity() {

	}

	/**
	 * 打开中心的积分赛事活动页面,点击某赛事，进入该赛事详情页面
	 */
	public static void showPlaneActivityPage() {
		if (checkIsInit()) {
			showWebView(URLConfig.URL_ACTIVITY_PAGE, null);
		}
	}

	/**
	 * 打开中心的活动页面
	 */
	public static void showActivityPage() {
		if (checkIsInit()) {
			// Opens the same prize page as showAwardPage, but without a "type" parameter, and
			// shown not full screen with a localized title.
			String title = Res.getString(Global.gameContext, "web_title_prize");
			Bundle args = new Bundle();
			args.putString("home_page_title", title);
			showWebViewNotFullScreen(URLConfig.VIEW_PRIZE_URL, null, args);
		}
	}

	/**
	 * 打开中心的情报排行榜页面，下属页面
	 * 
	 * @param wid
	 *            子类id
	 */
	public static void showAwardDetailPage(int wid) {
		// Runs without the init check, so it needs initAPI to have set gameContext beforehand, or
		// openUrl has no context to start the activity from.
		String url = URLConfig.URL_AWARD_DETAIL_PAGE;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", String.valueOf(wid));
		showWebView(url, param);
	}

	/**
	 * 打开中心的情报排行榜页面
	 * 
	 * @param wid
	 *            子类id
	 */
	public static void showAwardPage(int wid) {
		if (checkIsInit()) {
			String title = Res.getString(Global.gameContext, "web_title_prize");
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", String.valueOf(wid));
			Bundle args = new Bundle();
			args.putString("home_page_title", title);
			showWebViewNotFullScreen(URLConfig.VIEW_PRIZE_URL, param, args);
		}
	}

	public static void showHalfAdDialog(){
		// Does nothing unless InitAdDialog.needShow is set; hideHalfDialog clears that flag, so
		// after a hide this stays a no-op until something sets it again.
		if(InitAdDialog.needShow){
			Intent intent = new Intent(Global.gameContext, DialogActivitys.class);
			intent.putExtra("action", DialogActivitys.ACTION_HALF_AD);
			Global.gameContext.startActivity(intent);
		}
	}
	
	/**
	 * Clearing the flag blocks later showHalfAdDialog() calls, and nulling the cached dialog makes
	 * the identity check in any pending onFinish fail, so an ad still loading never appears.
	 */
	public static void hideHalfDialog(){
		InitAdDialog.needShow = false;
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Creates the dialog on the UI thread through the stored Activity; if gameContext is null
	 * nothing happens.
	 */
	public static void showHalfAdDialogT(){
		if (Global.gameContext != null) {
			((Activity)Global.gameContext).runOnUiThread(new Runnable() {
	            public void run() {
	                final InitAdDialog adDialog = new InitAdDialog(Global.gameContext,false,null);
	                dialog = adDialog;
	    			adDialog.init(new InitAdDialog.OnDataLoadListener() {
	    				@Override
	    				public void onFinish() {
	    					// Shown only once data loading finishes, and only while it is still the
	    					// cached dialog (not hidden or replaced meanwhile); on error nothing is shown.
	    					if (dialog == adDialog) {
	    						adDialog.show();
	    					}
	    				}
	    				@Override
	    				public void onError() {
	    				}
	    			});
	            }
	        });
		}
	}
	// 注意单机使用只有个缓存的dialog,嫩不同增加不同类型
	static InitAdDialog dialog = null;
	/**
	 * 显示半屏广告
	 * 
	 * @param ctx
	 *            上下文
	 */
	public static InitAdDialog showHalfAdDialog(Context ctx) {
		return showHalfAdDialog(ctx, null);
	}

	/**
	 * 显示半屏广告,数据加载完成后显示
	 * 
	 * @param ctx
	 *            上下文
	 * @param callback
	 *            广告回调
	 */
	public static InitAdDialog showHalfAdDialog(Context ctx, InitAdCallback callback) {
		// Runs on the caller's thread and returns the dialog before its data has loaded; the
		// callback is handed to InitAdDialog, and loading errors show nothing.
		final InitAdDialog adDialog = new InitAdDialog(ctx, false, callback);
		// Storing the new dialog replaces any earlier one, so if two loads overlap, only the
		// newest can show.
		dialog = adDialog;
		adDialog.init(new InitAdDialog.OnDataLoadListener() {
			@Override
			public void onFinish() {
				// not after hideHalfDialog or a newer half ad
				if (dialog == adDialog) {
					adDialog.show();
				}
			}

			@Override
			public void onError() {
			}
		});
		return adDialog;
	}

	/**
	 * 打开中心的个人信息页面
	 */
	public static void showPersonalPage() {
		// Opens the same avatar selection page as uploadAvatarFromWeb.
		uploadAvatarFromWeb();
	}

	/**
	 * 打开中心的情报排行榜页面
	 */
	public static void showRankPage() {
		if (checkIsInit()) {
			String title = Res.getString(Global.gameContext, "web_title_rank");
			Bundle args = new Bundle();
			args.putString("home_page_title", title);
			showWebViewNotFullScreen(URLConfig.VIEW_SCORE_URL, null, args);
		}
	}

	/**
	 * 打开中心的积分页面
	 */
	@Deprecated
	public static void viewScoreDetail() {
		// Does the same as showRankPage.
		if (checkIsInit()) {
			String title = Res.getString(Global.gameContext, "web_title_rank");
			Bundle args = new Bundle();
			args.putString("home_page_title", title);
			showWebViewNotFullScreen(URLConfig.VIEW_SCORE_URL, null, args);
		}
	}

	/**
	 * 打开中心的赛事期赛排行榜页面
	 * 
	 * @param pid
	 *            赛事ID
	 * @param gameType
	 *            未使用
	 */
	public static void showWarRankPage(int pid, String gameType) {
		// Runs without the init check; gameType is never read, and pid goes to the browser under
		// the key "type".
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", String.valueOf(pid));
		showWebView(URLConfig.URL_WAR_TOP_PAGE, param);
	}

	/**
	 * 打开中心的情报alert页面
	 * 
	 */
	public static void showGetAwardPage() {
		showWebView(URLConfig.URL_GET_AWARD, null);
	}

	/**
	 * 打开中心的情报详情页面
	 * 
	 * @param aid
	 *            详情id
	 * @param type
	 *            详情类型
	 */
	public static void showItemDetailPage(String aid, String type) {
		// The type argument is never read; aid is sent under "data", and the extra bundle asks the
		// browser for a default page, which showWebView merges into the intent extras.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("data", aid);
		Bundle params = new Bundle();
		params.putBoolean("is_show_default", true);
		params.putString("default_page_url", "award/shiwu.html");
		showWebView(URLConfig.URL_WAR_ITEM, param, params);
	}

	/**
	 * 展示更多游戏的界面
	 * 
	 * @param url
	 *            页面地址
	 */
	public static void showMoreGame(String... url) {
		if (checkIsInit()) {
			Context ctx = Global.gameContext;
			if (url == null || url.length == 0) {
				String pkgName = Global.GAMEBOX_PKG_NAME;
				if (SysCaller.isInstall(ctx, pkgName)) {
					// If the box app is already running, nothing is done rather than starting it
					// again.
					if (Tools.isAppRunning(ctx, pkgName)) {
						return;
					}
					SysCaller.openApp(pkgName, ctx);
				} else {
					// The box app's info is cached under its id 1100, filled below.
					App app = Global.apps.get(1100);
					if (app != null) {
						downloadApp(ctx, app);
					} else {
						// When the app info is not cached yet, it is fetched on a background
						// thread and cached in Global.apps, so the next call can download without
						// a network lookup; if the fetch returns null, nothing happens.
						new Thread() {
							@Override
							public void run() {
								AppNet appNet = new AppNet(Global.gameContext);
								App app = appNet.getAppInfo(1100);
								if (app != null) {
									Global.apps.put(1100, app);
									downloadApp(Global.gameContext, app);
								}
							}
						}.start();
					}
				}
			} else {
				Intent intent = new Intent(ctx, BrowserActivity.class);
				intent.putExtra("home_page_url", url[0]);
				String title = Res.getString(ctx, "lab_more_game");
				intent.putExtra("home_page_title", title);
				ctx.startActivity(intent);
			}
		}
	}

	/**
	 * Google Play is used only when all three hold: downType is 2, Google Play is on the device,
	 * and googlePlayUrl is set; any other case sends downUrl to the system browser.
	 */
	private static void downloadApp(Context context, App app) {
		if (app != null) {
			if (app.downType == 2 && SysCaller.hasGooglePlay(context) && app.googlePlayUrl != null) {
				Tools.openGooglePlay(context, app.googlePlayUrl);
			} else {
				SysCaller.callWebBrowser(context, app.downUrl);
			}
		}
	}

	/**
	 * 下载盒子
	 */
	public static void downloadGamebox() {
		// Uses the same cache-then-fetch sequence as the no-URL branch of showMoreGame, but skips
		// the installed and running checks, so it downloads even when the box is installed.
		if (checkIsInit()) {
			App app = Global.apps.get(1100);
			if (app != null) {
				downloadApp(Global.gameContext, app);
			} else {
				new Thread() {
					@Override
					public void run() {
						AppNet appNet = new AppNet(Global.gameContext);
						App app = appNet.getAppInfo(1100);
						if (app != null) {
							Global.apps.put(1100, app);
							downloadApp(Global.gameContext, app);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * 打开盒子
	 */
	public static void openGamebox() {
	    if(checkIsInit()){
	        SysCaller.openApp(Global.GAMEBOX_PKG_NAME, Global.gameContext);
	    }
	}

	/**
	 * 查看盒子是否安装
	 */
	public static boolean isInstallGamebox() {
		return SysCaller.isInstall(Global.gameContext, Global.GAMEBOX_PKG_NAME);
	}

	/**
	 * 展示我的战队页面
	 */
	public static void showMyTeam() {
		String url = URLConfig.VIEW_MY_TEAM_URL;
		showWebView(url, null);
	}

	/**
	 * 展示战队详情页面
	 * 
	 * @param warId
	 *            赛事id
	 */
	public static void showTeamDetail(int warId) {
		String url = URLConfig.VIEW_TEAM_URL;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("war_id", String.valueOf(warId));
		showWebView(url, param);
	}

	/**
	 * 展示添加好友页面
	 */
	public static void showAddFriendPage() {
		showWebView(URLConfig.VIEW_ADD_FRIEND_URL, null);
	}

	/**
	 * 显示邀请游戏对话框
	 * 
	 * @param ctx
	 *            上下文,为空时使用游戏上下文
	 */
	public static void showInviteGameDialog(Context ctx) {
		if (checkIsInit()) {
			// A null ctx falls back to the game context; either way the dialog is requested
			// through CheckUpdateService, not shown here.
			Context context = ctx == null ? Global.gameContext : ctx;
			Intent intent = new Intent(context, CheckUpdateService.class);
			intent.putExtra("type", CheckUpdateService.TYPE_INVITE_DIALOG);
			context.startService(intent);
		}
	}

	/**
	 * 打开选择头像页面
	 */
	@Deprecated
	public static void uploadAvatarFromWeb() {
		if (checkIsInit()) {
			// The map is empty, so openUrl adds no parameter lists to the intent.
			HashMap<String, String> param = new HashMap<String, String>();
			showWebView(URLConfig.URL_SHOW_SELECT_AVATAR, param);
		}
	}

	/**
	 * 打开中心的情报排行榜页面
	 * 
	 * @param province
	 *            省id
	 * @param type
	 *            子类id
	 * @param lastId
	 *            起点id
	 */
	public static String getRankData(int province, int type, int lastId, String callbackName) {
		// Returns the raw msg of the server reply, or "" when not initialized, not logged in or
		// the reply is null; the JSON-wrapped status goes to Unity only when callbackName is set.
		String result = "";
		if (checkIsInit()) {
			ScoreBiz scoreBiz = new ScoreBiz(Global.gameContext);
			Account account = AccountAPI.getCurrentAccount();
			if (account == null) {
				// Starts a background login so a later call can succeed; this call still reports
				// failure at once.
				new Thread() {
					public void run() {
						new AccountBiz(Global.gameContext).fastLogin(null, null);
					};
				}.start();
				String msgDesc = "";
				int status = 0;
				// With no account, the status depends on connectivity: a working network gives
				// STATUS_NOT_LOGIN (-2), none gives STATUS_NET_ERROR (-1).
				if (SysCaller.isNetWorking(Global.gameContext)) {
					msgDesc = "not login";
					status = STATUS_NOT_LOGIN;// 未登陆
				} else {
					msgDesc = "net error";
					status = STATUS_NET_ERROR;// 网络错误
				}
				if (callbackName != null) {
					sendMessageToUnity(callbackName, getJsonString(status, msgDesc));
				}
				return result;
			}
			ProtocolHead rankData = scoreBiz.getRankData(account.token, province, type, lastId);
			int status = 0;
			String msg = "";
			// A reply with status above 0 maps to STATUS_SUCCESS (1) with the server msg; anything
			// else gives STATUS_OTHER (-3) if the network works, or STATUS_NET_ERROR (-1) if not.
			if (null != rankData && rankData.status > 0) {

				msg = rankData.msg;
				status = STATUS_SUCCESS;// 调取成功,并调取到相应信息
			} else {
				if (SysCaller.isNetWorking(Global.gameContext)) {
					msg = "";
					status = STATUS_OTHER;// 已登录，其他错误
				} else {
					msg = "net error";
					status = STATUS_NET_ERROR;// 网络错误
				}
			}

			if (rankData != null) {
				// This parse only logs the size of the "rank" array; a reply with no such array
				// just logs the JSONException, and the result is unchanged.
				try {
					JSONObject jsonData = new JSONObject(rankData.msg);
					JSONArray jsonArray = jsonData.getJSONArray("rank");
					Log.e("debug", "length " + jsonArray.length());
				} catch (JSONException e) {
					Log.printStackTrace(e);
				}
			}

			if (callbackName != null) {
				sendMessageToUnity(callbackName, getJsonString(status, msg));
			} else {
				// With no callback, the wrapped result is only built and parsed to log the rank
				// count, and it is not sent anywhere.
				String resultStr = getJsonString(status, msg);
				try {
					JSONObject jsonData = new JSONObject(resultStr);
					JSONObject jsonObject = jsonData.getJSONObject("data");
					JSONArray jsonArray = jsonObject.getJSONArray("rank");
					Log.e("debug", "length " + jsonArray.length());
				} catch (JSONException e) {
					Log.printStackTrace(e);
				}
			}
			if (rankData != null) {
				result = rankData.msg;
			}
		}
		return result;
	}

	/**
	 * 按当前玩家所在省份获取排行榜数据
	 * 
	 * @param type
	 *            子类id
	 * @param lastId
	 *            起点id
	 */
	public static String getRankData(int type, int lastId, String callbackName) {
		String result = "";
		if (checkIsInit()) {
			Account account = AccountAPI.getCurrentAccount();
			// Province 0 is used when no one is logged in, and the four-argument version then
			// takes its not-logged-in branch anyway.
			result = getRankData(account != null ? account.province : 0, type, lastId, callbackName);
		}
		return result;
	}

	/**
	 * 上传积分，无返回值，积分提交出现结果时主动callback给UNITY
	 */
	public static void commitScore(int score,int type) {
		// Passes null for gameData and data, and -1 for mode and level.
		commitScore(score, null, null,-1,-1,type);
	}
	public static void commitScore(int score,String gameData, String data, int mode,int level,int type) {
		// The argument order changes here: uploadScore takes mode and level before data, unlike
		// this method's signature.
		uploadScore(score,gameData,mode,level,data,type);
	}

	/**
	 * Runs on the caller's thread, including the login fallback, and always reports to Unity
	 * through sendCommitResult once initialized, even when result is null.
	 */
	public static ProtocolHead uploadScore(int score, String gameData, int mode, int level, String data, int type) {
		ProtocolHead result = null;
		if (checkIsInit()) {
			Context ctx = Global.gameContext;
			ScoreBiz scoreBiz = new ScoreBiz(Global.gameContext);
			Account account = AccountAPI.getCurrentAccount();
			Token token = null;
			if (account != null) {
				token = account.token;
			} else {
				// Tries a login on this thread first; if it fails, the token stays null and the
				// upload is still sent with it.
				fastLogin();
				account = AccountAPI.getCurrentAccount();
				token = account != null ? account.token : null;
			}
			result = scoreBiz.uploadScore(token, gameData, score,data,mode,level,type);

			// Starts as STATUS_OTHER (-3) with empty msg, so a null result, or a failure while
			// logged in and online, reaches Unity as -3.
			int status = STATUS_OTHER;
			String msg = "";
			if (null != result) {
				if (result.status > 0) {
					status = STATUS_SUCCESS;// 单机提分/通关成功
					msg = result.msg;
					if (msg != null) {
						try {
							JSONObject jsonData = new JSONObject(msg);
							JSONArray jsonArray = jsonData.getJSONArray("msg");
							// A success reply whose "msg" array has at least two entries, e.g.
							// ["Title","Text"], shows a tip: entry 0 is the title, entry 1 the
							// message, and the score goes with them to CheckUpdateService.
							if(jsonArray != null && jsonArray.length() >= 2){
								String title = jsonArray.getString(0);
								String tipMessage = jsonArray.getString(1);
								Bundle bdl = new Bundle();
								bdl.putString("title", title);
								bdl.putString("msg", tipMessage);
								bdl.putInt("score", score);
								bdl.putInt("type", CheckUpdateService.TYPE_UPLOAD_SUCCESS);
								Intent i = new Intent(ctx, CheckUpdateService.class);
								i.putExtras(bdl);
								ctx.startService(i);
							}
						} catch (JSONException e) {
							Log.printStackTrace(e);
						}

					}
				} else {
					// A failed upload with no account triggers another login on this thread before
					// reporting STATUS_NOT_LOGIN (-2).
					if (AccountAPI.getCurrentAccount() == null) {
						status = STATUS_NOT_LOGIN;// 未登陆
						msg = "not login";
						fastLogin();
					} else if (!SysCaller.isNetWorking(ctx)) {
						status = STATUS_NET_ERROR;// 网络错误
						msg = "net error";
					}
				}
			}
			sendCommitResult(status, msg);
		}
		return result;
	}
	public static void sendCommitResult(int resCode,String msg){
		// Results always go to the fixed commitScoreCallback method name, whatever the caller.
		sendMessageToUnity(CALL_BACK_COMMIT_SCORE_NAME, getJsonString(resCode, msg));
		
	}
	
	
	/**
	 * 消费金币
	 * 
	 * @param score
	 *            消费金币
	 */
	public static void commitConsumeScore(final String score) {
		// Without an account, the spend is not sent anywhere; only a background quickReg is
		// started. With an account but a null token, nothing happens.
		if (checkIsInit()) {
			Account account = AccountAPI.getCurrentAccount();
			if (account != null) {
				Token t = account.token;
				if (t != null) {
					new ScoreBiz(Global.gameContext).consumeCoin(t, score);
				}
			} else {
				new Thread(){
					public void run() {
						new AccountBiz(Global.gameContext).quickReg();
					};
				}.start();
			}
		}
	}

	private static void log(String log) {
		// Every bridge message is logged at info level under the tag "Unity".
		Log.i("Unity", log);
	}

	/**
	 * 展示好友页面
	 */
	public static void showFriendsDialog() {
		String url = URLConfig.VIEW_FRIEND_URL;
		showWebView(url, null);
	}

	public static void showWebAd() {
		// Runs without the init check and on the caller's thread, so it needs a valid gameContext.
		AdWebDialog dialog = new AdWebDialog(Global.gameContext);
		dialog.show();
	}

	/**
	 * 显示离线广告页
	 */
	public static void showAdDialog() {
		if (checkIsInit()) {
			Context ctx = Global.gameContext;
			showAdDialog(ctx, null);
		}
	}

	/**
	 * 显示离线广告页
	 * 
	 * @param ctx
	 * @param callback
	 */
	public static void showAdDialog(Context ctx, InitAdCallback callback) {
		// This dialog is not stored in the cached field, so hideHalfDialog cannot cancel it, and
		// it shows whenever loading finishes.
		final InitAdDialog adDialog = new InitAdDialog(ctx, callback);
		adDialog.init(new InitAdDialog.OnDataLoadListener() {
			@Override
			public void onFinish() {
				adDialog.show();
			}

			@Override
			public void onError() {
			}
		});
	}

	/**
	 * 发送游戏LOG
	 * 
	 * @param gameLogMsg
	 *            游戏LOG信息
	 */
	public static boolean sendLog(String gameLogMsg) {
		GameLogBiz biz = new GameLogBiz(Global.gameContext);
		// Runs on the caller's thread and returns the biz result as it is.
		return biz.sendLog(gameLogMsg);
	}

	/**
	 * 发送情报日志
	 * 
	 * @param logType
	 *            日志类型
	 */
	public static void sendLog(int logType) {
		Account account = AccountAPI.getCurrentAccount();
		// An empty token is used when no one is logged in; the biz result string is only written
		// to the log.
		String token = account != null ? account.token.value : "";
		log(new PlaneBiz(Global.gameContext).writePlaneLog(token, logType));
	}

	/**
	 * 获取GAMELOG信息
	 */
	public static String getLogInit() {
		return new GameLogBiz(Global.gameContext).getLogInit();
	}

	/**
	 * 发送UNITY消息
	 * 
	 * @param callbackName
	 *            回调函数名
	 * @param msg
	 *            消息
	 */
	public static void sendMessageToUnity(String callbackName, String msg) {
		try {
			// A null or empty callback name only logs; any exception from UnitySendMessage is
			// caught and logged, so a failed send never reaches the caller.
			if (callbackName != null && !"".equals(callbackName)) {
				log("send msg to " + callbackName + " and message is " + msg);
				// The target object is always "SDKLinkUI"; the other overload lets the caller
				// choose it.
				UnityPlayer.UnitySendMessage("SDKLinkUI", callbackName, msg);
				log("send finish ");
			} else {
				log("callbackName is null");
			}
		} catch (Exception e) {
			log("send error " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 发送UNITY消息
	 * 
	 * @param targetName
	 *            目标名字
	 * @param callbackName
	 *            回调函数名
	 * @param msg
	 *            消息
	 */
	public static void sendMessageToUnity(String targetName, String callbackName, String msg) {
		try {
			if (callbackName != null && !"".equals(callbackName)) {
				log("send msg to " + callbackName + " and message is " + msg);
				UnityPlayer.UnitySendMessage(targetName, callbackName, msg);
				log("send finish ");
			} else {
				log("callbackName is null");
			}
		} catch (Exception e) {
			log("send error " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 以JSON形式处理消息
	 * 
	 * @param status
	 *            状态码
	 * @param msg
	 *            信息
	 */
	public static String getJsonString(int status, String msg) {
		// If msg parses as a JSON object, it is nested as an object: getJsonString(1,
		// "{\"rank\":[]}") gives {"status":1,"data":{"rank":[]}}. Otherwise it stays a string:
		// getJsonString(-1, "net error") gives {"status":-1,"data":"net error"}.
		JSONObject json = new JSONObject();
		JSONObject result = null;
		try {
			result = new JSONObject(msg);
		} catch (Exception e) {
			// A parse failure here is expected for plain-text messages; it is only logged, and
			// result stays null so the string branch is used.
			Log.printStackTrace(e);
		}
		try {
			json.put(PARAM_STATUS, status);
			if (result == null) {
				json.put(PARAM_DATA, msg);
			} else {
				json.put(PARAM_DATA, result);
			}
		} catch (Exception e2) {
			Log.printStackTrace(e2);
		}
		return json.toString();
	}

	/**
	 * Non-empty data goes to Unity as raw text, not wrapped by getJsonString; the return value is
	 * that same raw data, or "" on every failure path.
	 */
	public static String getUserInfo(String callbackName) {
		
		String data = "";
		int status = STATUS_OTHER;
		String message  = "";
		Account account = AccountAPI.getCurrentAccount();
		if (null != account) {
			String token = account.token.value;
			PlaneBiz biz = new PlaneBiz(Global.gameContext);
			data = biz.getUserInfo(token);
			if (null != data && !"".equals(data)) {
				if (null != callbackName) {
					sendMessageToUnity(callbackName, data);
				}
			} else {
				// 输出空串
				if (null != callbackName) {
					sendMessageToUnity(callbackName, getJsonString(STATUS_OTHER, ""));
				}
			}
		} else {
			// With no account, the status is STATUS_OTHER (-3) unless the network is down, which
			// gives STATUS_NET_ERROR (-1); no login is attempted here.
			if (!SysCaller.isNetWorking(Global.gameContext)) {
				status = STATUS_NET_ERROR;
				message = "net error";
			}
			if (null != callbackName) {
				sendMessageToUnity(callbackName, getJsonString(status, message));
			}
		}
		
		return data;
	}
	/**
	 * Follows the same flow and status rules as getUserInfo, only with PlaneBiz.getPlanData as its
	 * data source.
	 */
	public static String getPlanData(String callbackName) {

		String data = "";
		int status = STATUS_OTHER;
		String message  = "";
		Account account = AccountAPI.getCurrentAccount();
		if (null != account) {
			String token = account.token.value;
			PlaneBiz biz = new PlaneBiz(Global.gameContext);
			data = biz.getPlanData(token);
			if (null != data && !"".equals(data)) {
				if (null != callbackName) {
					sendMessageToUnity(callbackName, data);
				}
			} else {
				// 输出空串
				if (null != callbackName) {
					sendMessageToUnity(callbackName, getJsonString(STATUS_OTHER, ""));
				}
			}
		} else {
			if (!SysCaller.isNetWorking(Global.gameContext)) {
				status = STATUS_NET_ERROR;
				message = "net error";
			}
			if (null != callbackName) {
				sendMessageToUnity(callbackName, getJsonString(status, message));
			}
		}
		
		return data;
	}
	
	/**
	 * 获取体力对话框
	 */
	public static void showEnergyDialog(final onShowEnergyListener listener) {
		if (checkIsInit()) {
			// The task lookup and image download run off the caller's thread; with no account, no
			// listener method is called.
			new Thread() {
				@Override
				public void run() {
					final Account account = AccountAPI.getCurrentAccount();
					if (account != null) {
						String token = account.token.value;
						TaskBiz biz = new TaskBiz(Global.gameContext);
						EnergyTask task = biz.getTask(token);
						if (task != null) {
							// 优先使用截图,没有截图时使用图标
							String picUrl = task.app.screenShot != null
									&& !"".equals(task.app.screenShot)
									? task.app.screenShot : task.app.iconUrl;
							ImageDownloader downloader = new ImageDownloader(Global.gameContext);
							// The dialog opens only if the picture downloads; otherwise
							// picLoadError is reported, and a null task reports hasNoTask.
							if (downloader.getAdPic(picUrl) != null) {
								// Looper.prepare gives this worker thread a message loop so the
								// dialog can be built and shown on it; Looper.loop then blocks
								// this thread for as long as that loop runs.
								Looper.prepare();
								EnergyTaskDialog taskDialog = new EnergyTaskDialog(Global.gameContext, task,
										listener);
								taskDialog.show();
								Looper.loop();
							} else {
								if (listener != null) {
									listener.picLoadError();
								}
							}
						} else {
							if (listener != null) {
								listener.hasNoTask();
							}
						}
					}
				
				}
			}.start();
		}
	}

	/**
	 * 显示界面,加了回调
	 *
	 * @param weburl
	 *            要显示的页面地址
	 */
	public static void showWebView(String weburl, HashMap<String, String> data, Bundle...args){
		// Only the first extra Bundle is used; any further ones are ignored.
		Bundle bundle = null;
		if(args != null && args.length > 0){
			bundle = args[0];
		}
		openUrl(weburl, data, bundle, true);
	}

	public static void showWebViewNotFullScreen(String weburl, HashMap<String, String> data, Bundle bundle){
		// Same as showWebView but without the "screen" extra, with one required Bundle in place of
		// varargs.
		openUrl(weburl, data, bundle, false);
	}

	public static void showWebViewByDialog(String weburl, HashMap<String, String> data, Bundle...args){
		Bundle bundle = null;
		if(args != null && args.length > 0){
			bundle = args[0];
		}
		openUrlWithDialog(weburl, data, bundle);
	}

	private static void openUrl(String weburl, HashMap<String, String> data, Bundle args,boolean isFullScreen) {
		Intent intent = new Intent(Global.gameContext, BrowserActivity.class);
		if (isFullScreen) {
			intent.putExtra("screen", "full_screen");
		}
		// The map is flattened into two parallel lists, so param_key.get(i) pairs with
		// param_values.get(i); entries with a null key or value are skipped, and an empty map adds
		// neither list.
		if (data != null && !data.isEmpty()) {
			ArrayList<String> pkeys = new ArrayList<String>();
			ArrayList<String> pvalues = new ArrayList<String>();
			Set<String> keys = data.keySet();
			if (keys != null) {
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					try {
						String key = iterator.next();
						String value = data.get(key);
						if (key != null && value != null) {
							pkeys.add(key);
							pvalues.add(value);
						}
					} catch (Exception ex) {
						Log.e("debug", ex.toString());
					}
				}
			}
			if (pkeys.size() > 0 && pvalues.size() > 0) {
				intent.putStringArrayListExtra("param_key", pkeys);
				intent.putStringArrayListExtra("param_values", pvalues);
			}
		}

		intent.putExtra("home_page_url", weburl);
		// The extras are copied in after home_page_url, so a bundle key of the same name replaces
		// the URL argument.
		if (args != null) {
			intent.putExtras(args);
		}
		Global.gameContext.startActivity(intent);
	}

	private static void openUrlWithDialog(String weburl, HashMap<String, String> data, Bundle args) {
		final Context ctx = Global.gameContext;
		// The intent has no target component; it only carries the URL and parameters to
		// BrowserDialog.
		final Intent intent = new Intent();
		if (data != null && !data.isEmpty()) {
			ArrayList<String> pkeys = new ArrayList<String>();
			ArrayList<String> pvalues = new ArrayList<String>();
			Set<String> keys = data.keySet();
			if (keys != null) {
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					try {
						String key = iterator.next();
						String value = data.get(key);
						if (key != null && value != null) {
							pkeys.add(key);
							pvalues.add(value);
						}
					} catch (Exception ex) {
						Log.e("debug", ex.toString());
					}
				}
			}
			if (pkeys.size() > 0 && pvalues.size() > 0) {
				intent.putStringArrayListExtra("param_key", pkeys);
				intent.putStringArrayListExtra("param_values", pvalues);
			}
		}

		intent.putExtra("home_page_url", weburl);
		if (args != null) {
			intent.putExtras(args);
		}
		// Nothing is shown unless gameContext is an Activity, since the dialog must be created on
		// its UI thread.
		if (ctx instanceof Activity) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new BrowserDialog(ctx, intent).show();
				}
			});
		}
	}

	public static void registerCallback(SDKCallback callback) {
		// Only one callback is kept; each call replaces the previous one in Global.sdkCallback.
		Global.sdkCallback = callback;
	}
}
