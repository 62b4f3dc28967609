/*
 * Client for the game server's data calls. Every public request method goes through post: post
 * starts from the BaseNet base parameters for the URL, adds the method's name-value pairs and
 * hands the form to HttpClientUtil.postJSON. postText turns the parsed reply into text. Callers
 * fall into three groups: methods that return that text, methods that return the JSONObject, and
 * fire-and-forget reports that drop the reply. getLogInit instead builds a GameLogNet from the
 * inherited mContext.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 游戏服务器的通用接口。每个请求发送基础参数和方法自己的参数（值为 null 的参数不发送）。
 * 返回 String 的方法返回服务器回复的原文，失败时返回 ""；返回 JSONObject 的方法失败时返回 null。
 */
public class PlanNet extends BaseNet {
	public PlanNet(Context context) {
		super(context);
	}

	/**
	 * 发送基础参数加上成对的参数名和值，返回服务器回复，失败时返回 null。
	 * 其他没有自己网络类的业务类（账号、横幅广告、广告资源）也用它发请求。
	 */
	public JSONObject post(String url, Object... namesAndValues) {
		// Any exception while building or sending is logged and turned into null. This includes a
		// ClassCastException when a name is not a String.
		try {
			ArrayList<BasicNameValuePair> params = getBasicParams(url);
			// Reads the arguments two at a time, with names at even indexes and each value right
			// after its name. The test i + 1 < length drops a trailing name with no value, so
			// ("token", t, "x") sends only token.
			for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
				// A null value leaves its name out of the form entirely. Other values pass through
				// String.valueOf, so the int 3 is sent as "3" and the double 1.5 as "1.5".
				if (namesAndValues[i + 1] != null) {
					params.add(new BasicNameValuePair((String) namesAndValues[i],
							String.valueOf(namesAndValues[i + 1])));
				}
			}
			// postJSON returns null for a network failure, a non-2xx status and a body that is not
			// a JSON object alike, so callers cannot tell these cases apart.
			return HttpClientUtil.postJSON(url, params);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return null;
	}

	// 回复原文，失败时为 ""
	private String postText(String url, Object... namesAndValues) {
		JSONObject reply = post(url, namesAndValues);
		// The text comes from JSONObject.toString on the parsed reply, so "" means there was no
		// parsed reply at all, while "{}" means the server answered with an empty object.
		return reply == null ? "" : reply.toString();
	}

	// ---- 返回回复原文 ----
	public String addRechargeLog(String token, String data) {
		return postText(URLConfig.URL_ADD_RECHARGE_LOG, "token", token, "data", data);
	}

	public String updateNickName(String token, String userName) {
		return postText(URLConfig.URL_UPDATE_NICKNAME, "token", token, "userName", userName);
	}

	public String getUserInfo(String token) {
		return postText(URLConfig.URL_GET_USER_INFO, "token", token);
	}

	public String getPacksList() {
		return postText(URLConfig.URL_GET_PACKS_LIST);
	}

	public String getRecharge() {
		return postText(URLConfig.URL_GET_RECHARGE);
	}

	public String getPuzzlePieces(String token) {
		return postText(URLConfig.URL_GET_PUZZLE_PIECES, "token", token);
	}

	public String getPkUserCount(String token) {
		return postText(URLConfig.URL_GET_PK_USER_COUNT, "token", token);
	}

	public String pkBaomin(String acnum, String token) {
		return postText(URLConfig.URL_PK_BAOMIN, "acnum", acnum, "token", token);
	}

	public String getPlanData(String token) {
		return postText(URLConfig.URL_GET_PLAN_DATA, "token", token);
	}

	public String shareApp(String type) {
		return postText(URLConfig.URL_SHARE_APP, "type", type);
	}

	public String putMyReward(String token, String buffKey) {
		return postText(URLConfig.URL_PUT_MY_REWARD, "token", token, "buffKey", buffKey);
	}

	public String getPacks(String token, String wid) {
		return postText(URLConfig.URL_GET_PACKS, "token", token, "wid", wid);
	}

	public String getModelConfig(String token, String config) {
		return postText(URLConfig.URL_GET_MODEL_CONFIG, "token", token, "config", config);
	}

	public String writePlaneLog(String token, int planeId) {
		return postText(URLConfig.URL_WRITE_PLANE_LOG, "token", token, "planeId", planeId);
	}

	public String getRate(String token, String actnum) {
		return postText(URLConfig.URL_GET_RATE, "token", token, "actnum", actnum);
	}

	public String getScoreList(String token, String config) {
		return postText(URLConfig.URL_GET_SCORE_LIST, "token", token, "config", config);
	}

	public String getCDKey(String token, String actnum) {
		return postText(URLConfig.URL_GET_CDKEY, "token", token, "actnum", actnum);
	}

	public String getChannelId(String cdkey) {
		return postText(URLConfig.URL_GET_CHANNEL_ID, "cdkey", cdkey);
	}

	public String addScoreByMc(String token, String config) {
		return postText(URLConfig.URL_ADD_SCORE_BY_MC, "token", token, "config", config);
	}

	public String addPkScore(String token, String config) {
		return postText(URLConfig.URL_ADD_PK_SCORE, "token", token, "config", config);
	}

	public String addRankData(String token, String config) {
		return postText(URLConfig.URL_ADD_RANK_DATA, "token", token, "config", config);
	}

	public String getAddRank(String token, String config) {
		return postText(URLConfig.URL_GET_ADD_RANK, "token", token, "config", config);
	}

	public String birdAd() {
		return postText(URLConfig.URL_BIRD_AD);
	}

	public String birdBigAd() {
		return postText(URLConfig.URL_BIRD_BIG_AD);
	}

	/** 与 GameLogNet.getLogInit 同一个接口 */
	public String getLogInit() {
		// Does not go through post: GameLogNet sends this request itself, and only its null result
		// is mapped to "" here.
		String ret = new GameLogNet(mContext).getLogInit();
		return ret == null ? "" : ret;
	}

	public String getActionData() {
		return postText(URLConfig.URL_GET_ACTION_DATA);
	}

	public String getChenJiu(String token) {
		return postText(URLConfig.URL_GET_CHENJIU, "token", token);
	}

	public String rechargeGoods(String orderId, String token, String data) {
		return postText(URLConfig.URL_RECHARGE_GOODS, "orderId", orderId, "token", token, "data", data);
	}

	public String addGoods(String token, String data) {
		return postText(URLConfig.URL_ADD_GOODS, "token", token, "data", data);
	}

	public String addScore(String uid, String score, String token) {
		return postText(URLConfig.URL_ADD_SCORE, "uid", uid, "score", score, "token", token);
	}

	public String getZhengBaiSai(String from, String token) {
		return postText(URLConfig.URL_GET_ZHENG_BA_SAI, "from", from, "token", token);
	}

	// ---- 返回回复，失败时为 null ----
	public JSONObject getAdList() {
		// These methods return the parsed reply so callers can read fields directly. Every failure
		// shows up as null, so check the result before use.
		return post(URLConfig.URL_GET_AD_LIST);
	}

	public JSONObject updateVip(String token, int vip) {
		return post(URLConfig.URL_UPDATE_VIP, "token", token, "vip", vip);
	}

	public JSONObject getGameInfo(String gameId, String token) {
		return post(URLConfig.URL_GET_GAME_INFO, "gameId", gameId, "token", token);
	}

	public JSONObject getCheckApk() {
		return post(URLConfig.URL_GET_CHECK_APK);
	}

	public JSONObject updateLevel(String token, int lv) {
		return post(URLConfig.URL_UPDATE_LEVEL, "token", token, "lv", lv);
	}

	public JSONObject getUserMsgList(String token) {
		return post(URLConfig.URL_GET_USER_MSG_LIST, "token", token);
	}

	/** 演示页的“添加用户消息”：给该用户加一条消息（app_id 已在基础参数里） */
	public JSONObject addUserMsg(int appId, int uid) {
		return post(URLConfig.URL_ADD_USER_MSG, "uid", uid);
	}

	public JSONObject getMailList(String token) {
		return post(URLConfig.URL_GET_MAIL_LIST, "token", token);
	}

	public JSONObject getAppQuit() {
		return post(URLConfig.URL_GET_APP_QUIT);
	}

	// ---- 只上报，不关心回复 ----
	public void locationXY(String gameId, double curLongitude, double curLatitude, String whichType) {
		// The doubles pass through String.valueOf, so 116.4 is sent as "116.4", while a value
		// below 0.001, such as 0.0001, is sent in exponent form as "1.0E-4".
		post(URLConfig.URL_LOCATION_XY, "gameId", gameId, "curLongitude", curLongitude,
				"curLatitude", curLatitude, "whichType", whichType);
	}

	public void addChenJiu(String token, int opt) {
		// Reports like this one only log a failure inside post; the caller gets no signal that it
		// failed.
		post(URLConfig.URL_ADD_CHENJIU, "token", token, "opt", opt);
	}

	public void addOnlineLog(String token, long loginTime) {
		post(URLConfig.URL_ADD_ONLINE_LOG, "token", token, "loginTime", loginTime);
	}

	public void addGameClickLog(String token, int id, int type) {
		post(URLConfig.URL_ADD_GAME_CLICK_LOG, "token", token, "id", id, "type", type);
	}
}
