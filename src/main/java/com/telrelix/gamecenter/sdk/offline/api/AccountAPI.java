/*
 * Static facade over account operations. Most methods build a fresh AccountBiz from the given
 * Context and pass their arguments straight through, so these calls keep no state of their own.
 * The one shared value is Global.curAccount: getCurrentAccount and getCurrentAccountJson read it,
 * and both logout variants clear it. The update and upload methods catch any exception, log it and
 * return false or null, so the caller sees a thrown exception and a plain false result the same
 * way. commitScore bypasses AccountBiz and hands the score data to ShowUploadScoreActivity through
 * Intent extras.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.models.Token;
import com.telrelix.gamecenter.sdk.offline.ui.ShowUploadScoreActivity;
import com.telrelix.gamecenter.sdk.offline.utils.FileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountAPI {

	/**
	 * 清除所有登录过的账号
	 * @param context
	 */
	public static void clearAllLoginRecord(Context context) {
		new AccountBiz(context).clearAllLoginRecord();
	}
	
	/**
	 * 打开上传成绩对话框 
	 * @param username
	 * @param score
	 * @param phone
	 * @param boss
	 * @param plane
	 * @param open
	 */
	public static void commitScore(Context context, String username, int score, String phone, 
			int boss, int plane, int open) {
	    // The extra keys do not match the parameter names: phone goes under "singing", username
	    // under "uuid" and open under "type", so the receiving activity must read those keys.
	    Intent uploadScore = new Intent(context, ShowUploadScoreActivity.class);
	    uploadScore.putExtra("score", score);
	    uploadScore.putExtra("boss", boss);
	    uploadScore.putExtra("plane", plane);
	    uploadScore.putExtra("singing", phone);
	    uploadScore.putExtra("uuid", username);
	    uploadScore.putExtra("type", open);
	    context.startActivity(uploadScore);
	}
	
	/**
	 * 删除最新记录的用户名
	 */
	public static void deleteLastLoginUsername(Context context) {
		new AccountBiz(context).deleteLastLoginUsername();
	}
	
	/**
	 * 删除用户登陆记录
	 * @param context
	 */
	public static void deleteLoginRecord(Context context, String username) {
		new AccountBiz(context).deleteLoginRecord(username);
	}
	
	/**
	 * 获取用户头像（返回头像文件对应的bitmap对象）
	 * @param context
	 * @param avatarUrl
	 * @param sysAvatar
	 * @return Bitmap
	 */
	public static Bitmap getAvatar(Context context, String avatarUrl, int sysAvatar) {
		return new AccountBiz(context).getAvatar(avatarUrl, sysAvatar);
	}
	
	/**
	 * 获取用户头像路径（返回头像文件路径，以SD卡空间是否可用，可能的路径格式为：
	 * “/data/data/包名/头像路径/xxxx.xxx” 或者“SD卡根路径/头像路径/xxxx.xxx”）
	 * @param context
	 * @param avatarUrl
	 * @param sysAvatar
	 * @return String
	 */
	public static String getAvatarPath(Context context, String avatarUrl, int sysAvatar) {
		//确定存储路径
		String storagePath = null;
		//目录和文件名
		String fileDir = null;
		String fileName = null;
		
		//根据URL地址的存在性确定头像类型
		if (avatarUrl == null || "".equals(avatarUrl)) {
			fileDir = Constants.PATH_SYS_AVATAR;
			avatarUrl = URLConfig.URL_SYS_AVATAR_ROOT 
					+ sysAvatar + ".png";
		} else {
			fileDir = Constants.PATH_CUSTOMER_AVATAR;
		}
		
		//确定文件路径
		if (Tools.hasSdCard(context)) {
			storagePath = Environment.getExternalStorageDirectory().getPath() 
					+ "/" + fileDir;
		} else {
			storagePath = "/data/data/" + context.getPackageName() 
					+ "/" + fileDir;
		}

		//如果文件存在，则直接返回
		//分析文件名
		fileName = FileUtil.getFileNameFromDownloadUrl(avatarUrl);
		File localFile = new File(storagePath + fileName);
		if (!localFile.exists()) {
			return null;
		} else {
			return storagePath + fileName;
		}
	}
	
	/**
	 * 获取当前登陆的账号
	 * @return
	 */
	public static Account getCurrentAccount() {
		// This is null when nobody is logged in or after either logout method has run.
		return Global.curAccount;
	}
	
	/**
	 * Gives an empty string rather than null when no account is set, so callers can pass the
	 * result on without a null check.
	 */
	public static String getCurrentAccountJson() {
		if (Global.curAccount != null) {
			return Global.curAccount.toJson();		
		}
		return "";
	}
	
	/**
	 * 获取最近一次登陆过的账号对象
	 * @param context
	 * @return
	 */
	public static Account getLastLoginRecord(Context context) {
		return new AccountBiz(context).getLastLoginRecord();
	}
	
	/**
	 * 获取某个登陆记录
	 * @param context
	 * @param username
	 * @return
	 */
	public static Account getLoginRecord(Context context, String username) {
		return new AccountBiz(context).getLoginRecord(username);
	}
	
	/**
	 * 获取登陆过的账号列表
	 * @param context
	 * @return
	 */
	public static ArrayList<Account> getLoginRecords(Context context) {
		return new AccountBiz(context).getLoginRecords();
	}
	
	/**
	 * 获取系统默认头像的数量
	 * @param context
	 * @return
	 */
	public static int getSysAvatarCount(Context context) {
		return new AccountBiz(context).getSysAvatarCount();
	}
	
	/**
	 * 获取某个账号的token
	 * @param username
	 * @return
	 */
	public static Token getToken(Context context, String username) {
		return new AccountBiz(context).getToken(username);
	}
	
	/**
	 * 获取用户信息
	 * @param context
	 * @param username
	 * @return
	 */
	public static Protocol<Account> getUserInfo(Context context, String username) {
		return new AccountBiz(context).getUserInfo(username);
	}
	
	/**
	 * 邮箱是否存在
	 * @param context
	 * @param email
	 * @return
	 */
	public static boolean isEmailExists(Context context, String email) {
		return new AccountBiz(context).isEmailExists(email);
	}
	
	/**
	 * 用户名是否存在
	 * @param context
	 * @param username
	 * @return
	 */
	public static boolean isUsernameExists(Context context, String username) {
		return new AccountBiz(context).isUsernameExists(username);
	}
	
	/**
	 * 保持token
	 * @param username
	 */
	public static boolean keepToken(Context context, String username) {
		return new AccountBiz(context).keepToken(username);
	}
	
	/**
	 * 账号登陆
	 * @param context
	 * @param username
	 * @param password
	 * @return 登陆结果
	 */
	public static Protocol<Account> login(Context context, String username, 
			String password, boolean saveIt, boolean keepLogin) {
		return new AccountBiz(context).login(username, 
				password, saveIt, keepLogin);
	}
	
	/**
	 * 账号登出
	 * @param context
	 */
	public static void logout(final Context context) {
		// The username is copied into a final local before the thread starts because
		// Global.curAccount is set to null straight after. The server-side logout then runs in the
		// background, so this method returns at once. The local session is cleared whether or not
		// that call later succeeds, and also when no account was logged in.
		Account account = AccountAPI.getCurrentAccount();
		if (account != null) {
			final String username = account.username;
			new Thread(){
				public void run() {
					new AccountBiz(context).logout(username);
				};
			}.start();
		}
		Global.curAccount = null;
	}
	
	/**
	 * 账户登出，在当前线程而不是独立的线程中进行的
	 * @param context
	 */
	public static void logoutWithoutThread(final Context context) {
		// Same effect as logout, but AccountBiz.logout runs on the caller's thread and blocks
		// until it returns. If it throws, the exception propagates and Global.curAccount is left
		// set.
		AccountBiz biz = new AccountBiz(context);
		if (AccountAPI.getCurrentAccount() != null) {
			biz.logout(AccountAPI.getCurrentAccount().username);
		}
		Global.curAccount = null;
	}
	
	/**
	 * 快速注册
	 * @param context
	 * @return
	 */
	public static Protocol<Account> quickReg(Context context) {
		return new AccountBiz(context).quickReg();
	}
	
	/**
	 * 账号注册
	 * @param context
	 * @param username
	 * @param password
	 * @return 注册成功后的用户对象
	 */
	public static Protocol<Account> reg(Context context, String username, 
			String password, String email, String mobile, int avatar) {
		return new AccountBiz(context).reg(username, password, email, mobile, avatar);
	}
	
	public static int showCoin(Context context) {
		return new AccountBiz(context).showCoin();
	}
	
	/**
	 * 更新（游戏）用户所在城市
	 * @param city
	 */
	public static boolean updateCityInfo(Context context, String city, int cityId) {
		// flag starts false so that an exception from AccountBiz yields false. The update and
		// upload methods below follow the same pattern, returning null instead of false for
		// Protocol results.
		boolean flag = false;
		try {
			flag = new AccountBiz(context).updateUserCityInfo(city, cityId);
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return flag;
	}
	
	/**
	 * Returns null both when AccountBiz throws and when AccountBiz itself returns null; the
	 * exception is only logged.
	 */
	public static Protocol<String> updateCustomAvatart(Context context, String username, File img) {
		Protocol<String> protocol = null;
		try {
			protocol = new AccountBiz(context).updateCustomAvatart(username, img);
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return protocol;
	}
	
	/**
	 * 修改密码
	 * @param context
	 * @param username
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public static boolean updatePassword(Context context, String username, 
			String oldPassword, String newPassword) {
		boolean flag = false;
		try {
			flag = new AccountBiz(context).updatePassword(username, oldPassword, newPassword);
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return flag;
	}
	
	/**
	 * 修改系统头像
	 * @param context
	 * @param username
	 * @param avatar
	 * @return
	 */
	public static boolean updateSysAvatar(Context context, String username, int avatar) {
		boolean flag = false;
		try {
			flag = new AccountBiz(context).updateSysAvatar(username, avatar);
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return flag;
	}
	
	/**
	 * 更新账号个人资料
	 * @param username
	 * @param nickname
	 * @param gender
	 * @param age
	 * @param signature
	 * @return
	 */
	public static boolean updateUserInfo(Context context, String username, String nickname,
			int gender, int age, String signature) {
		boolean flag = false;
		try {
			flag = new AccountBiz(context).updateUserInfo(username, nickname, gender, age, signature);
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return flag;
	}
	
	/**
	 * 更新用户名 
	 * @param context
	 * @param username
	 * @param newUsername
	 * @param password
	 * @return
	 */
	public static boolean updateUsername(Context context, String username, String 
			newUsername, String password) {
		boolean flag = false;
		try {
			flag = new AccountBiz(context).updateUsername(username, newUsername, password);
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return flag;
	}
	
	
	public static Protocol<HashMap<String, String>> uploadAvatarFromWeb(Context context, String username, File img) {
		Protocol<HashMap<String, String>> protocol = null;
		try {
			protocol = new AccountBiz(context).uploadAvatarFromWeb(username, img);
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
		return protocol;
	}
}
