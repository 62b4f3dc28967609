/*
 * Packs requests as a JSON object whose "type" field picks the action (100 login, 101 invite, 102
 * follow) and stores its string form in a Bundle under "protocol". Login and follow payloads carry
 * token and uid, and follow adds the target uid under "fid". Invite payloads also carry friend
 * ids, app id and package name. The Account-based variant adds gender, avatars and a formatted
 * message text.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.os.Bundle;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtil {

	public static final String ARGU_HEAD = "protocol";

	private static final int TYPE_LOGIN_GAME = 100;
	private static final int TYPE_INVITE_GAME = 101;
	private static final int TYPE_FOLLOW_GAME = 102;

	private static final String ARGU_TYPE = "type";
	private static final String ARGU_CONTENT = "content";
	public static final String ARGU_TOKEN = "token";
	private static final String ARGU_APP_ID = "appid";
	public static final String ARGU_UID = "uid";
	private static final String ARGU_FID = "fid";
	private static final String ARGU_FRIEND_GENDER = "gender";
	private static final String ARGU_USERNAME = "nickname";
	private static final String ARGU_AVATAR = "avatar";
	private static final String ARGU_SYS_AVATAR = "sys_avatar";
	private static final String ARGU_PKGNAME = "pakagename";

	/**
	 * Same key text as ARGU_FID, so a follow target and invite friends both travel under "fid".
	 */
	private static final String ARGU_FOLLOW_FID = "fid";

	public static Bundle getFollowGameBundle(String token, int uid,
			int followUid) {
		Bundle bundle = new Bundle();
		JSONObject object = new JSONObject();
		try {
			object.put(ARGU_TYPE, TYPE_FOLLOW_GAME);
			object.put(ARGU_TOKEN, token);
			object.put(ARGU_UID, uid);
			object.put(ARGU_FOLLOW_FID, followUid);

		} catch (JSONException e) {
		}
		// Reached even after a JSONException, so the string holds whatever fields were put before
		// the failure. A null token leaves the "token" key out, because org.json drops a key put
		// with a null value.
		bundle.putString(ARGU_HEAD, object.toString());
		return bundle;
	}

	/**
	 * The bundle holds the invite object itself, not the "protocol" wrapper that getInviteJson
	 * also builds.
	 */
	public static Bundle getInviteBundle(String token, int uid, int[] friendIds,
			int appId, String appName, String pkgname) {
		Bundle bundle = new Bundle();
		JSONObject object = BundleUtil.getInviteJson(token, uid, friendIds,
				appId, appName, pkgname);
		bundle.putString(ARGU_HEAD, object.toString());
		return bundle;
	}

	@Deprecated
	public static JSONObject getInviteJson(String token, int uid,
			int[] friendIds, int appId, String appName, String pkgname) {
		JSONObject object = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			object.put(ARGU_TYPE, TYPE_INVITE_GAME);
			object.put(ARGU_TOKEN, token);
			object.put(ARGU_UID, uid);
			final JSONArray array = new JSONArray();
			// friendIds must be non-null. Each id becomes one array element, so {7, 9} is sent as
			// [7,9] and an empty array as [].
			for (int i = 0; i < friendIds.length; i++)
				array.put(friendIds[i]);
			object.put(ARGU_FID, array);
			// In this variant the "nickname" key carries the app name supplied by the caller,
			// whereas the Account variant puts the user's nickname there.
			object.put(ARGU_USERNAME, appName);
			object.put(ARGU_APP_ID, appId);
			object.put(ARGU_PKGNAME, pkgname);
			json.put(ARGU_HEAD, object);
			return object;

		} catch (JSONException e) {
		}
		return object;
	}
	/**
	 * account and account.token must be non-null. Here "fid" is a single int rather than an array.
	 */
	public static JSONObject getInviteJson(Context context,Account account,int fid, int appId, String pkgname) {
		JSONObject object = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			object.put(ARGU_TYPE, TYPE_INVITE_GAME);
			object.put(ARGU_TOKEN, account.token.value);
			object.put(ARGU_UID, account.uid);
			object.put(ARGU_FRIEND_GENDER, account.gender);
			object.put(ARGU_FID, fid);
			object.put(ARGU_USERNAME, account.nickname);
			object.put(ARGU_APP_ID, appId);
			object.put(ARGU_PKGNAME, pkgname);
			object.put(ARGU_AVATAR, account.avatar);
			object.put(ARGU_SYS_AVATAR, account.systemAvatar);
			// "content" is added only when Global.apps holds this app id; otherwise the invite
			// goes out without a message. The looked-up text is a format string filled with the
			// nickname first and the app name second.
			App app = Global.apps.get(appId);
			if(app != null){
				String cStr = Res.getString(context, "lab_invite_msg_content");
				String msg = String.format(cStr, account.nickname,app.appName);
				object.put(ARGU_CONTENT, msg);
			}
			
			json.put(ARGU_HEAD, object);
			return object;

		} catch (JSONException e) {
		}
		return object;
	}

	public static Bundle getLoginGameBundle(String token, int uid) {
		Bundle bundle = new Bundle();
		JSONObject object = new JSONObject();
		try {
			object.put(ARGU_TYPE, TYPE_LOGIN_GAME);
			object.put(ARGU_TOKEN, token);
			object.put(ARGU_UID, uid);
		} catch (JSONException e) {
		}
		bundle.putString(ARGU_HEAD, object.toString());
		return bundle;
	}

}
