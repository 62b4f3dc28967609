/*
 * Passes a web page's requests from an LTWebView on to the game and the SDK. Most methods forward
 * a string payload to Unity through SingleAPI.sendMessageToUnity under a fixed message name. The
 * others change account data through AccountBiz or AccountAPI, report share results, or close,
 * reload or replace the page. The methods that cast mContext need an Activity, and showPage needs
 * a BrowserActivity. showPage keeps the parsed title and list in fields, and upload scales and
 * uploads an avatar on its own thread, then reports through an OnResultListener.
 */
package com.telrelix.gamecenter.sdk.offline.ui.brower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.listener.OnResultListener;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.models.URLDATA;
import com.telrelix.gamecenter.sdk.offline.ui.UserMsgActivity;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.LTWebView;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.SDKGameboxToast;
import com.telrelix.gamecenter.sdk.offline.utils.ClassMethodUtil;
import com.telrelix.gamecenter.sdk.offline.utils.ImageUtil;
import com.telrelix.gamecenter.sdk.offline.utils.PathConfig;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
	private LTWebView ltWebView = null;
	private Context mContext;
	private WebView mWebView;

	/**
	 * Stores the context and the LTWebView, and caches the LTWebView's inner WebView for
	 * showErrorPage.
	 */
	public JavaScriptInterface(Context c, LTWebView webBrowser) {
		this.mContext = c;
		this.ltWebView = webBrowser;
		this.mWebView = webBrowser.getWebView();
	}

	public JavaScriptInterface(BrowserActivity browserActivity,
			LTWebView webBrowser) {
		this.mContext = browserActivity;
		this.ltWebView = webBrowser;
		this.mWebView = webBrowser.getWebView();

	}

	/**
	 * Opens the system picker for any image type; the result comes back to the Activity's
	 * onActivityResult under requestCode, so mContext must be an Activity or the cast throws.
	 */
	private void selectAvatar(int requestCode) {
		Intent it = new Intent();
		it.setType("image/*");
		it.setAction(Intent.ACTION_GET_CONTENT);
		((Activity) mContext).startActivityForResult(it, requestCode);
	}

	/**
	 * These keep the values from the previous showPage call whenever a later payload leaves out
	 * "title" or "data".
	 */
	String title = "";
	ArrayList<URLDATA> datas = null;
	/**
	 * Holds the bitmap most recently passed to upload; the worker thread uses its own copy, so a
	 * later call cannot swap the picture mid-upload.
	 */
	private Bitmap avatar = null;

	/**
	 * Null becomes an empty string so Unity always receives a string payload; the start methods
	 * further down use the same guard.
	 */
	public void AddDidmond(String params) {
		if (params == null) {
			params = "";
		}
		SingleAPI.sendMessageToUnity("AddDidmond", params);
	}

	public void addItem(String params) {
		if (params == null) {
			params = "";
		}
		SingleAPI.sendMessageToUnity("AddItem", params);
	}

	public void addMoney(String params) {
		SingleAPI.sendMessageToUnity("AddCoinAndCostTicket", params);
	}

	public void backToHome() {
		((Activity) mContext).finish();
	}

	/**
	 * Forwards to Unity under a message name chosen by the caller rather than a fixed one.
	 */
	public void callback(String functionName, String params) {
		if (params == null) {
			params = "";
		}
		SingleAPI.sendMessageToUnity(functionName, params);
	}

	public void close() {

		Log.i("JavaScriptInterface", "close web page");

		closePage();
	}

	/**
	 * Does nothing when no LTWebView was supplied.
	 */
	public void closePage() {
		if (null != ltWebView) {
			ltWebView.onPageClose();
		}

	}

	public void downloadPkg(String url, String pkgName, String md5) {
		SdkAPI.downLoadAndInstall(pkgName, url, md5);
	}

	/**
	 * Branches on the developer type. For Java developers it loads the class named by
	 * ClassMethodUtil, finds its declared reward method that takes one String, and invokes it on a
	 * new instance built with the no-argument constructor. Any failure along that chain is printed
	 * and ignored. For Unity developers it forwards the payload, and any other type does nothing.
	 */
	public void giveUserReward(String params) {
		if (Constants.curDeveloperType == UserMsgActivity.JAVA_DEVELOPER) {
			try {
				Class<?> classType = Class.forName(ClassMethodUtil
						.getInstance().getClassName());
				Method setMethod = classType.getDeclaredMethod(
						ClassMethodUtil.getInstance().getRewardMethod(),
						String.class);
				setMethod.invoke(classType.newInstance(), params);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (Constants.curDeveloperType == UserMsgActivity.UNITY_DEVELOPER) {
			SingleAPI.sendMessageToUnity("giveUserReward", params);
		}

	}

	public void helloWorld() {

		Toast.makeText(mContext, "hello", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Returns the string "1" or "0" rather than a boolean; any exception from the check counts as
	 * not installed.
	 */
	public String isInstall(String pkgName) {
		String isInstall = "0";
		try {
			if (SysCaller.isInstall(mContext, pkgName)) {
				isInstall = "1";
			}
		} catch (Exception e) {

		}
		return isInstall;
	}

	/**
	 * Only acts when an account is logged in, and uses that account's current username to find the
	 * record; modifyUsername below works the same way.
	 */
	public void modifyPassword(String newPassword) {
		AccountBiz aBiz = new AccountBiz(mContext);
		if (Global.curAccount != null) {
			aBiz.updatePassword(newPassword, Global.curAccount.username);
		}

	}

	public void modifyUsername(String username) {
		AccountBiz aBiz = new AccountBiz(mContext);
		if (Global.curAccount != null) {
			aBiz.updateUsername(username, Global.curAccount.username);
		}

	}

	public void myGoods() {
		SingleAPI.sendMessageToUnity("myGoodsT", "");
	}

	public void onEditUserInfoSuccess(String params) {
		SingleAPI.sendMessageToUnity("EditUserInfoCallback", params);

	}

	public void openQQT() {
		SdkAPI.openQQT(null);
	}

	public void reduceUserItems(String params) {
		SingleAPI.sendMessageToUnity("reduceUserItems", params);
	}

	public void reload() {
		ltWebView.reloadFailedUrl();
	}

	/**
	 * The status code depends on connectivity: no network through Global.gameContext gives
	 * STATUS_NET_ERROR, otherwise STATUS_OTHER. The toast text comes from the lab_share_failed
	 * string resource.
	 */
	public void shareFailed() {
		if (SysCaller.isNetWorking(Global.gameContext)) {
			SingleAPI.sendCommitResult(SingleAPI.STATUS_OTHER, "failed");
		} else {
			SingleAPI.sendCommitResult(SingleAPI.STATUS_NET_ERROR, "failed");

		}

		showMsg(Res.getString(mContext, "lab_share_failed"));
	}

	/**
	 * Reports the result before closing the page, then shows the toast.
	 */
	public void shareSuccess() {
		SingleAPI.sendCommitResult(SingleAPI.STATUS_SUCCESS, "success");
		closePage();
		showMsg(Res.getString(mContext, "lab_share_success"));

	}

	public void showDialog(String message) {
		SdkAPI.showDialog(message);
	}

	/**
	 * Loads error/error.html out of error.zip into the inner WebView.
	 */
	public void showErrorPage() {
		Utils.openWebPage(mContext, mWebView, "error.zip", "error/error.html",
				false);

	}

	public void showMsg(String message) {
		SDKGameboxToast.getInstance(mContext).show(message);
	}

	/**
	 * For example, {"title":"T","data":[{...},{...}]} sets title to "T" and datas to two URLDATA
	 * items, then passes both to BrowserActivity.setData. A JSONException is logged and setData is
	 * skipped, while a failed BrowserActivity cast is not caught here.
	 */
	public void showPage(String data) {
		Log.i("result", data);
		try {
			JSONObject rootObj = new JSONObject(data);
			if (rootObj.has("title")) {
				title = rootObj.getString("title");
			}
			if (rootObj.has("data")) {
				JSONArray jsonArray = rootObj.getJSONArray("data");
				datas = new ArrayList<URLDATA>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					URLDATA urlData = new URLDATA(obj);
					datas.add(urlData);
				}
			}
			((BrowserActivity) mContext).setData(title, datas);
		} catch (JSONException e) {
			Log.i("debug", e.toString());
			e.printStackTrace();
		}
	}

	// 从图库选择头像图片
	public void showSelectAvatar() {

		selectAvatar(BrowserActivity.REQUEST_AVATAR);
	}

	public void startChallenge(String params) {
		if (params == null) {
			params = "";
		}
		SingleAPI.sendMessageToUnity("StartChallenge", params);
	}

	public void startCharge(String params) {
		if (params == null) {
			params = "";
		}
		SingleAPI.sendMessageToUnity("StartCharge", params);
	}

	public void startNormalLevel(String params) {
		if (params == null) {
			params = "";
		}
		SingleAPI.sendMessageToUnity("StartNormalLevel", params);
	}

	public void startPromotActivity(String params) {
		if (params == null) {
			params = "";
		}
		SingleAPI.sendMessageToUnity("StartPromotActivity", params);
	}

	/**
	 * Uses AccountAPI's current account rather than Global.curAccount, and does nothing when none
	 * is logged in.
	 */
	public void updateAvatar(File file) {
		Account account = AccountAPI.getCurrentAccount();
		if (account != null) {
			String username = account.username;
			AccountAPI.updateCustomAvatart(mContext, username, file);
		}

	}

	/**
	 * The stored password is passed along with the new nickname and the username.
	 */
	public void updateNickname(String newName) {
		Log.i("updateNickname", newName);
		AccountBiz aBiz = new AccountBiz(mContext);
		if (Global.curAccount != null) {
			aBiz.updateNickname(newName, Global.curAccount.username,
					Global.curAccount.password);

		}
	}

	/**
	 * Returns at once. The listener is called later on the worker thread, not the UI thread.
	 */
	public void upload(final Bitmap bitmap, final OnResultListener l) {
		avatar = bitmap;
		new Thread() {
			public void run() {
				// this upload's own picture, whatever a later upload sets
				Bitmap avatar = bitmap;
				File f = null;
				try {
					// Each upload gets a temporary file named after the current time in
					// milliseconds under PathConfig.PATH_AVATAR, with missing parent folders
					// created first.
					f = new File(PathConfig.PATH_AVATAR + "/"
							+ System.currentTimeMillis() + ".png");
					if (!f.getParentFile().exists()) {
						f.getParentFile().mkdirs();
					}
					if (!f.exists()) {
						f.createNewFile();
					}
					FileOutputStream fos;
					fos = new FileOutputStream(f);
					// The bitmap is scaled to 96x96 before being written as PNG. From here the
					// local variable refers to the scaled bitmap, and that is the one the finally
					// block recycles.
					avatar = ImageUtil.zoomBitmap(avatar, 96, 96);
					avatar.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();

					// If no account is logged in, the NullPointerException here is caught below
					// and reported as onFailed(null, null).
					Protocol protocol = AccountAPI.uploadAvatarFromWeb(
							mContext,
							AccountAPI.getCurrentAccount().username, f);

					String data = null;
					String url = null;
					// The body is read as a HashMap, and url and data stay null when their keys
					// are absent.
					if (protocol != null && protocol.body != null) {
						if (((HashMap<?, ?>) protocol.body).containsKey("url")) {
							url = (String) ((HashMap<?, ?>) protocol.body)
									.get("url");
						}
						if (((HashMap<?, ?>) protocol.body).containsKey("data")) {
							data = (String) ((HashMap<?, ?>) protocol.body)
									.get("data");
						}
					}

					if (l != null) {
						// Success means the response head status is above zero. A null protocol or
						// any other status reports failure, still passing whatever url and data
						// were read.
						if (protocol != null && protocol.head.status > 0) {
							l.onSuccess(url, data);
						} else {
							l.onFailed(url, data);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (l != null) {
						l.onFailed(null, null);
					}
				} finally {
					if (avatar != null && !avatar.isRecycled()) {
						avatar.recycle();
					}
					if (f != null) {
						f.delete();
					}
				}
			};
		}.start();

	}

}
