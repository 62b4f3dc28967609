/*
 * Holds a user's account fields and orders accounts for display: online accounts first, then most
 * recent login, then nickname. It also builds system avatar URLs and a small JSON object carrying
 * the nickname and avatar.
 */
package com.telrelix.gamecenter.sdk.offline.models;

import android.text.TextUtils;
import android.util.SparseArray;

import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Comparable<Account>{

	public static final int TYPE_GUEST = 0;
	public static final int TYPE_OTHER = 1;
	
	public static final String UPDATE_PARAM_AVATAR ="avatar";
	public static final String UPDATE_PARAM_NICKNAME ="nickname";
	public static final String UPDATE_PARAM_PROVINCE ="city";
	public static final String UPDATE_PARAM_USERNAME ="username";
	
	public String password;
	public String username;
	public int uid;
	public int score;
	public Token token;
	public long loginTime;
	public long lastLoginTime;
	public String signature;
	public int province;
	public String nickname;
	public String avatar;
	/**
	 * Index used to build the fallback avatar URL when avatar is empty.
	 */
	public int systemAvatar = 0;
	public int gender = -1;
	public ArrayList<String> hasSelectInfos;
	public boolean isOnline;
	public int userType;
	public String email;
	public long regTime;
	public int type;
	public String appName;
	public long joyCoin;
	public boolean isUpdateUsername = false;
	public SparseArray<String> playedAppNames;
	
	public boolean isGameboxOnline;
	public boolean isRememberPwd = true;
	public boolean isAutoLogin = true;
	
	/**
	 * Sorts descending by recency. For example, an online account always precedes an offline one.
	 * Between two accounts with the same online state, lastLoginTime 200 sorts before 100, and
	 * equal times fall back to comparing nicknames.
	 */
	@Override
	public int compareTo(Account account) {
		if(!this.isOnline && account.isOnline) {
			return 1;
		} else if(this.isOnline && !account.isOnline) {
			return -1;
		} else if(this.isOnline && account.isOnline) {
			if(this.lastLoginTime > account.lastLoginTime) {
				return -1;
			} else if(this.lastLoginTime == account.lastLoginTime) {
				return this.nickname.compareTo(account.nickname);
			} else {
				return 1;
			}
		} else {
			if(this.lastLoginTime > account.lastLoginTime) {
				return -1;
			} else if(this.lastLoginTime == account.lastLoginTime) {
				return this.nickname.compareTo(account.nickname);
			} else {
				return 1;
			}
		}
		
	}
	
	/**
	 * Appends the index and ".png" to the avatar root. For example, index 3 gives the root
	 * followed by "3.png".
	 */
	public String getSysAvatarUrl(int index) {
		return new StringBuilder(String.valueOf(URLConfig.URL_SYS_AVATAR_ROOT)).append(index).append(".png").toString();
	}
	
	/**
	 * Returns a JSON string with nickname and avatar, where an empty avatar is replaced by the
	 * system avatar URL for systemAvatar. A JSON error is logged and whatever was already put is
	 * still returned.
	 */
	public String toJson() {

		JSONObject jUser = new JSONObject();
		try {
			jUser.put("nickname", nickname);

			if (!TextUtils.isEmpty(avatar)) {
				jUser.put("avatar", avatar);
			} else {
				jUser.put("avatar", new StringBuilder(String.valueOf(URLConfig.URL_SYS_AVATAR_ROOT)).append(systemAvatar).append(".png").toString());
			}
		} catch (JSONException e) {
			Log.printStackTrace(e);
		}
		return jUser.toString();
	}
}
