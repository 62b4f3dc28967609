// Shape only (signatures from the first commit's call sites): every body must do what its callers need.
// See gaps/catalogue.md for every member's callers and for which types are inferred vs. undeterminable.
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import org.json.JSONObject;

public class PlanNet extends BaseNet {
    public PlanNet(Context context) { super(context); }

    // ---- return String ----
    public String addRechargeLog(String token, String data) { return null; }
    public String updateNickName(String token, String userName) { return null; }
    public String getUserInfo(String token) { return null; }
    public String getPacksList() { return null; }
    public String getRecharge() { return null; }
    public String getPuzzlePieces(String token) { return null; }
    public String getPkUserCount(String acnum) { return null; }
    public String pkBaomin(String acnum, String token) { return null; }
    public String getPlanData(String token) { return null; }
    public String shareApp(String token) { return null; }
    public String putMyReward(String token, String buffKey) { return null; }
    public String getPacks(String token, String wid) { return null; }
    public String getModelConfig(String token, String config) { return null; }
    public String writePlaneLog(String token, int planeId) { return null; }
    public String getRate(String token, String actnum) { return null; }
    public String getScoreList(String token, String config) { return null; }
    public String getCDKey(String token, String actnum) { return null; }
    public String getChannelId(String cdkey) { return null; }
    public String addScoreByMc(String token, String config) { return null; }
    public String addPkScore(String token, String config) { return null; }
    public String addRankData(String token, String config) { return null; }
    public String getAddRank(String token, String config) { return null; }
    public String birdAd() { return null; }
    public String birdBigAd() { return null; }
    public String getLogInit() { return null; }
    public String getActionData() { return null; }
    public String getChenJiu(String token) { return null; }
    public String rechargeGoods(String orderId, String token, String data) { return null; }
    public String addGoods(String token, String data) { return null; }
    public String addScore(String uid, String score, String token) { return null; }
    public String getZhengBaiSai(String from, String token) { return null; }

    // ---- return JSONObject ----
    public JSONObject getAdList() { return null; }
    public JSONObject updateVip(String token, int vip) { return null; }
    public JSONObject getGameInfo(String gameId, String token) { return null; }
    public JSONObject getCheckApk() { return null; }
    public JSONObject updateLevel(String token, int lv) { return null; }
    public JSONObject getUserMsgList(String token) { return null; }
    public JSONObject getUserMsgList(int appId, int uid) { return null; } // demo-only caller ignores the result: return type not determinable
    public JSONObject getMailList(String token) { return null; }
    public JSONObject getAppQuit() { return null; }

    // ---- return value unused by callers ----
    public void locationXY(String gameId, double curLongitude, double curLatitude, String whichType) { }
    public void addChenJiu(String token, int opt) { }
    public void addOnlineLog(String token, long loginTime) { }
    public void addGameClickLog(String gameId, int type, int isHero) { }
}
