/*
 * Business layer for most server calls. The bulk of its methods hand the request straight to the
 * PlanNet built in the constructor and return its raw result, while a few create a new PlanNet per
 * call and turn a thrown exception into null or an empty string. It also works out the login type
 * by comparing the app id, channel id and version code with those saved in "login_type_file". It
 * merges server user messages with the copy stored in "user_msg_file" to count unread ones.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.models.UserMsg;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaneBiz {
	// 普通登录
	private static final int NORMAL_LOGIN_TYPE = 0;
	// 更新登录,相同渠道,版本号不同
	private static final int SAME_CHANNELID_UPDATE_TYPE = 1;
	// 更新登录,不同渠道,版本号不确定
	private static final int DIFFERENT_CHANNELID_UPDATE_TYPE = 2;
	// 第一次登陆
	private static final int FIRST_LOGIN_TYPE = 3;

	/**
	 * Shared by the delegating methods; methods such as updateVip build their own PlanNet instead.
	 */
	public Context mContext = null;
	public PlanNet net = null;

	public PlaneBiz(Context context) {
		this.mContext = context;
		this.net = new PlanNet(mContext);
	}

	/**
	 * 获取广告数据
	 */
	public JSONArray getAdList() {
		JSONArray array = null;

		try {
			JSONObject object = net.getAdList();
			// The array is returned only when status is 1 and data exists. Every other case,
			// including a failed request, returns null.
			if (object != null && object.has("status")&&object.getInt("status")==1) {
				if (object.has("data")) {
					array = object.getJSONArray("data");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return array;
	}

	/**
	 * 添加充值日志
	 * 
	 * @param token
	 * @param data
	 */
	public String addRechargeLog(String token, String data) {
		// This and the delegating methods that follow pass their arguments to PlanNet unchanged
		// and return its response string as is, with no status check here.
		return net.addRechargeLog(token, data);
	}

	/**
	 * 更改用户名
	 * 
	 * @param token
	 * @param userName
	 */
	public String updateNickName(String token, String userName) {
		return net.updateNickName(token, userName);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param token
	 */
	public String getUserInfo(String token) {
		return net.getUserInfo(token);
	}

	/**
	 * 获取商品列表
	 */
	public String getPacksList() {
		return net.getPacksList();
	}

	/**
	 * 商品面值
	 */
	public String getRecharge() {
		return net.getRecharge();
	}

	/**
	 * 获取CD次数
	 */
	public String getPuzzlePieces(String token) {
		return net.getPuzzlePieces(token);
	}

	/**
	 * 报名赛排名
	 * 
	 * @param acnum
	 */
	public String getPkUserCount(String acnum) {
		return net.getPkUserCount(acnum);
	}

	/**
	 * 报名赛
	 * 
	 * @param acnum
	 * @param token
	 */
	public String pkBaomin(String acnum, String token) {
		return net.pkBaomin(acnum, token);
	}

	/**
	 * 获取报名赛数据
	 * 
	 * @param token
	 */
	public String getPlanData(String token) {
		return net.getPlanData(token);
	}

	/**
	 * 分享应用
	 * 
	 * @param token
	 */
	public String shareApp(String token) {
		return net.shareApp(token);
	}

	/**
	 * 存储buff到服务器上
	 * 
	 * @param token
	 */
	public String putMyReward(String token, String buffKey) {
		return net.putMyReward(token, buffKey);
	}

	/**
	 * 我的奖励列表
	 * 
	 * @param token
	 */
	public String getPacks(String token, String wid) {
		return net.getPacks(token, wid);
	}

	/**
	 * 模块学习
	 * 
	 * @param token
	 */
	public String getModelConfig(String token, String config) {
		return net.getModelConfig(token, config);
	}

	/**
	 * 开始作答
	 * 
	 * @param token
	 */
	
	public String writePlaneLog(String token,int planeId) {
		return net.writePlaneLog(token,planeId);
	}

	/**
	 * 获得排行榜
	 * 
	 * @param token
	 */
	public String getRate(String token, String actnum) {
		return net.getRate(token, actnum);
	}

	/**
	 * 获得排行榜
	 * 
	 * @param token
	 */
	public String getScoreList(String token, String config) {
		return net.getScoreList(token, config);
	}

	/**
	 * 获取CDKey
	 * 
	 * @param token
	 */
	public String getCDKey(String token, String actnum) {
		return net.getCDKey(token, actnum);
	}

	/**
	 * 获取channelId
	 * 
	 * @param cdkey
	 */
	public String getChannelId(String cdkey) {
		return net.getChannelId(cdkey);
	}

	/**
	 * 商城更新排行榜数据
	 * 
	 * @param token
	 * @param config
	 */
	public String addScoreByMc(String token, String config) {
		return net.addScoreByMc(token, config);
	}

	/**
	 * 报名赛活动积分,参与活动
	 * 
	 * @param token
	 * @param config
	 */
	public String addPkScore(String token, String config) {
		return net.addPkScore(token, config);
	}

	/**
	 * 小鸟项目加分排行榜
	 * 
	 * @param token
	 * @param config
	 */
	public String addRankData(String token, String config) {
		return net.addRankData(token, config);
	}

	/**
	 * 飞小球的加分排行榜数据
	 * 
	 * @param token
	 * @param config
	 */
	public String getAddRank(String token, String config) {
		return net.getAddRank(token, config);
	}

	public String birdAd() {
		return net.birdAd();
	}

	public String birdBigAd() {
		return net.birdBigAd();
	}

	public String getLogInit() {
		return net.getLogInit();
	}

	public String getActionData() {
		return net.getActionData();
	}

	public void locationXY(String gameId, double curLongitude, double curLatitude, String whichType) {
		net.locationXY(gameId, curLongitude, curLatitude, whichType);
	}

	/**
	 * 修改用户vip信息
	 * 
	 * @param token
	 * @param vip
	 */
	public JSONObject updateVip(String token, int vip) {
		JSONObject result = null;

		try {
			// Any exception from the request is printed and null is returned, so callers must
			// check for null.
			result = new PlanNet(mContext).updateVip(token, vip);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取游戏信息
	 * 
	 * @param gameId
	 * @param token
	 */
	public JSONObject getGameInfo(String gameId, String token) {
		JSONObject result = null;
		try {
			result = new PlanNet(mContext).getGameInfo(gameId, token);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取验证信息
	 */
	public JSONObject getCheckApk() {
		JSONObject result = null;

		try {
			result = new PlanNet(mContext).getCheckApk();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 成就
	 * 
	 * @param opt
	 */
	public void addChenJiu(int opt) {
		try {
			// The token comes from SdkAPI.getToken rather than a parameter, and failures are
			// silently ignored.
			new PlanNet(mContext).addChenJiu(SdkAPI.getToken(), opt);
		} catch (Exception e) {
		}
	}

	/**
	 * 成就
	 */
	public String getChenJiu() {
		String result = "";

		try {
			// Returns an empty string when the request throws.
			result = new PlanNet(mContext).getChenJiu(SdkAPI.getToken());
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 在线时长日志
	 * 
	 * @param token
	 * @param loginTime
	 */
	public void addOnlineLog(String token, long loginTime) {
		net.addOnlineLog(token, loginTime);
	}

	/**
	 * 商品购买
	 * 
	 * @param orderId
	 * @param token
	 * @param data
	 */
	public String rechargeGoods(String orderId, String token, String data) {
		return net.rechargeGoods(orderId, token, data);
	}

	/**
	 * 验证商品是否可以购买
	 * 
	 * @param token
	 * @param data
	 */
	public String addGoods(String token, String data) {
		return net.addGoods(token, data);
	}

	/**
	 * 修改用户level信息
	 * @param token
	 * @param lv
	 */
	public JSONObject updateLevel(String token, int lv) {
		JSONObject result = null;
		
		try {
			result = new PlanNet(mContext).updateLevel(token, lv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 查找是否安装了该应用
	 * @param packageName
	 */
	public boolean isPackageInstalled(String packageName) {
		boolean result = false;
		
		try {
			PackageManager pm = mContext.getPackageManager();
			// getPackageInfo throws when the package is not installed, and the catch turns that
			// into false.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				result = true;
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * 获取登录类型
	 */
	public int getLoginType(){
		// Example: saved app id 5, channel "a" and version 3, against current values 5, "a" and 4,
		// gives SAME_CHANNELID_UPDATE_TYPE and saves version 4, so the next call returns
		// NORMAL_LOGIN_TYPE.
		int type = NORMAL_LOGIN_TYPE;
		SharedPreferences sp = null;
		int lastVersionCode = 0;
		int lastAppId = 0;
		String lastChannelId = "";
		String channelId = "";
		int currentVersionCode = 0;
		try {
			sp = mContext.getSharedPreferences("login_type_file", Activity.MODE_PRIVATE);
			lastAppId = sp.getInt("login_appid_key", 0);
			lastVersionCode = sp.getInt("login_versioncode_key", 0);
			lastChannelId = sp.getString("login_channelid_key", "");
			
			
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			
			int currentAppId = Global.appId;
			
			currentVersionCode = info.versionCode;
			channelId = Utils.getChannelId(mContext);
			
			// Defaults of 0 or an empty string mean nothing was saved yet, so any missing value
			// counts as a first login.
			if (lastAppId == 0 ||"".equals(lastChannelId) ||lastVersionCode ==0) {
				type = FIRST_LOGIN_TYPE;
			}else {
				if (lastAppId == currentAppId) {
					if (channelId.equals(lastChannelId)) {
						if (currentVersionCode == lastVersionCode) {
							type = NORMAL_LOGIN_TYPE;
						}else {
							type = SAME_CHANNELID_UPDATE_TYPE;
						}
					}else {
						type = DIFFERENT_CHANNELID_UPDATE_TYPE;
					}
				} else {
					// A different app id is treated as a first login whatever the channel or
					// version.
					type = FIRST_LOGIN_TYPE;
				}
			}
			
			// Values are saved only when something changed, since on a normal login they already
			// match what is stored.
			if (type != NORMAL_LOGIN_TYPE) {
				writeSharedPreferences(sp, currentAppId, currentVersionCode, channelId);
			}
			
		} catch (Exception e) {
			// An exception keeps the type reached so far, which is NORMAL_LOGIN_TYPE if it happens
			// before the comparison, and the new values are not saved.
			e.printStackTrace();
		}
		return type;
	}
	
	/**
	 * Preference重新存放数据
	 * @param sp
	 */
	private void writeSharedPreferences(SharedPreferences sp,
			int currentAppId, int currentVersionCode, String channelId) {
		// commit writes synchronously, so the values are stored before getLoginType returns.
		Editor editor = sp.edit();
		
		editor.putInt("login_appid_key", currentAppId);
		editor.putInt("login_versioncode_key", currentVersionCode);
		editor.putString("login_channelid_key", channelId);
		editor.commit();
	}

	/**
	 * 用户信息
	 * 
	 * @param token
	 */
	public int getUserMsgList(String token) {
		// Returns the number of unread messages across the server list and the locally stored ones
		// not on the server, after saving the merged list to "user_msg_file".
		int unReadNumber = 0;
		
		ArrayList<UserMsg> unReadList = new ArrayList<UserMsg>();
		ArrayList<UserMsg> onLineList = new ArrayList<UserMsg>();
		SharedPreferences sp = Global.gameContext.getSharedPreferences("user_msg_file", Activity.MODE_PRIVATE);

		try {
			JSONObject result = net.getUserMsgList(token);
			// A response without status 1, or a failed request, leaves the online list empty, so
			// only stored messages are counted.
			if (result != null && result.has("status")&&result.getInt("status")==1) {
				JSONArray array = result.getJSONArray("data");
				for (int i = 0,len = array.length(); i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					UserMsg msg = new UserMsg(obj);
					onLineList.add(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// unReadList holds the same UserMsg objects as onLineList, so the read flags applied below
		// are also saved.
		unReadList.addAll(onLineList);
		
		
		ArrayList<UserMsg> removeReadList = new ArrayList<UserMsg>();
		try {
			String json = sp.getString("user_msg", "");
			if (!"".equals(json)) {
				JSONArray array = new JSONArray(json);
				for (int i = 0,len = array.length(); i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					UserMsg msg = new UserMsg(obj);
					boolean canAdd = true;
					for (int j = 0; j < onLineList.size(); j++) {
						if (msg.id == onLineList.get(j).id) {
							onLineList.get(j).isRead = msg.isRead;
							canAdd = false;
						}
					}
					// Local-only messages are kept. Unread ones are counted here, and read ones
					// are noted for removal.
					if (canAdd) {
						if (msg.isRead != 0) {
							removeReadList.add(msg);
						}else {
							unReadNumber ++;
						}
						unReadList.add(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Online messages are counted after the local read flags were applied.
		for (UserMsg msg : onLineList) {
			if (msg.isRead == 0) {
				unReadNumber ++;
			}
		}
		
		// As in the mail list, the size is checked before removing. With 8 online and 3 local
		// messages, 1 of them read, the total is 11, so that one is dropped and 10 remain.
		if (unReadList.size() >= 10) {
			for (UserMsg msg : removeReadList) {
				unReadList.remove(msg);
			}
		}
		
		Editor editor = sp.edit();
		// The merged list replaces the stored one, so local read flags survive for messages the
		// server sends again.
		editor.putString("user_msg", new UserMsg().toJson(unReadList));
		editor.commit();
		
		return unReadNumber;
	}

}
