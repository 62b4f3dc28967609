/*
 * Holds the endpoint addresses of the game server, each built by appending a path to ROOT. The
 * groups cover configuration and logging calls, account calls, score and rank calls, app and ad
 * lookups, the calls PlanNet makes, and web pages under page/. PlanNet posts to its group as UTF-8
 * forms through HttpClientUtil.
 */
package com.telrelix.gamecenter.sdk.offline.config;

/**
 * 服务器地址。所有地址都由 ROOT 派生。
 */
public class URLConfig {
	/**
	 * ROOT and every value built from it are compile-time constants, so javac copies them into
	 * each class that uses them; after changing ROOT, recompile every caller or it keeps the old
	 * address. ROOT must keep its closing slash, because each path below is appended to it with no
	 * separator.
	 */
	public static final String ROOT = "http://users.example:8100/game/";

	// 配置、日志、事件
	public static final String UPDATE_NEW_CONFIG = ROOT + "updateNewConfig";
	/**
	 * Configuration, error-log, event and log endpoints. PlanNet posts to none of these; its
	 * getLogInit delegates to GameLogNet instead.
	 */
	public static final String URL_GET_CONFIG_LIST = ROOT + "getConfigList";
	public static final String URL_ADD_GAME_ERROR_LOG = ROOT + "addGameErrorLog";
	public static final String SEND_EVENTS = ROOT + "sendEvents";
	public static final String URL_INIT_LOG = ROOT + "initLog";
	public static final String URL_WRITE_LOG = ROOT + "writeLog";
	public static final String URL_GET_ROBOT_INVITE = ROOT + "getRobotInvite";
	public static final String URL_GET_APP_RECOMMEND = ROOT + "getAppRecommend";
	public static final String URL_COMMIT_APP_RECOMMEND = ROOT + "commitAppRecommend";

	// 账号
	public static final String URL_QUICK_REG = ROOT + "quickReg";
	/**
	 * Account endpoints. Each one is a complete address that HttpClientUtil opens as given, with
	 * the parameters carried in the form body, not in the URL.
	 */
	public static final String URL_LOGIN = ROOT + "login";
	public static final String URL_TOKEN_LOGIN = ROOT + "tokenLogin";
	public static final String URL_REG = ROOT + "reg";
	public static final String URL_LOGOUT = ROOT + "logout";
	public static final String URL_USER_INFO = ROOT + "userInfo";
	public static final String URL_KEEP_TOKEN = ROOT + "keepToken";
	public static final String URL_CHECK_USERNAME = ROOT + "checkUsername";
	public static final String URL_CHECK_EMAIL = ROOT + "checkEmail";
	public static final String URL_UPDATE_USER = ROOT + "updateUser";
	public static final String URL_UPDATE_PASSWORD = ROOT + "updatePassword";
	public static final String URL_UPLOAD_AVATAR = ROOT + "uploadAvatar";
	public static final String URL_SYS_AVATAR_COUNT = ROOT + "sysAvatarCount";
	/**
	 * Ends with a slash, so unlike the other entries it works as a prefix that a file path is
	 * appended to, not as an endpoint of its own.
	 */
	public static final String URL_SYS_AVATAR_ROOT = ROOT + "avatar/sys/";

	// 成绩、排行
	public static final String URL_GET_RANK = ROOT + "getRank";
	/**
	 * Score and rank endpoints. The PlanNet group has separate score calls with their own paths,
	 * such as addScore, addRankData and getAddRank, so pick the constant that matches the server
	 * call, not the one with the closest name.
	 */
	public static final String URL_UPLOAD_SCORE = ROOT + "uploadScore";
	public static final String URL_CONSUME_COIN = ROOT + "consumeCoin";

	// 应用、广告、活动
	public static final String URL_GET_APP_INFO = ROOT + "getAppInfo";
	/**
	 * App, ad and resource lookups. Renaming a constant changes nothing on the wire; only the path
	 * string after ROOT reaches the server.
	 */
	public static final String URL_GET_ACTIVITY_AD = ROOT + "getActivityAd";
	public static final String URL_GET_AROUND_PLAYER = ROOT + "getAroundPlayer";
	public static final String URL_GET_BANNER_AD = ROOT + "getBannerAd";
	public static final String URL_GET_AD_RESOURCE = ROOT + "getAdResource";
	public static final String URL_GET_WEB_RESOURCE = ROOT + "getWebResource";

	// PlanNet
	public static final String URL_GET_AD_LIST = ROOT + "getAdList";
	/**
	 * The endpoints PlanNet posts to. Each of its request methods uses exactly one of these, and
	 * the base parameters for that URL come first in the form.
	 */
	public static final String URL_GET_APP_QUIT = ROOT + "getAppQuit";
	public static final String URL_GET_MAIL_LIST = ROOT + "getMailList";
	public static final String URL_GET_USER_MSG_LIST = ROOT + "getUserMsgList";
	public static final String URL_ADD_USER_MSG = ROOT + "addUserMsg";
	public static final String URL_GET_CHECK_APK = ROOT + "getCheckApk";
	public static final String URL_UPDATE_VIP = ROOT + "updateVip";
	public static final String URL_UPDATE_LEVEL = ROOT + "updateLevel";
	public static final String URL_GET_GAME_INFO = ROOT + "getGameInfo";
	public static final String URL_ADD_RANK_DATA = ROOT + "addRankData";
	public static final String URL_GET_ADD_RANK = ROOT + "getAddRank";
	public static final String URL_GET_SCORE_LIST = ROOT + "getScoreList";
	public static final String URL_GET_RATE = ROOT + "getRate";
	public static final String URL_GET_CDKEY = ROOT + "getCDKey";
	public static final String URL_GET_CHANNEL_ID = ROOT + "getChannelId";
	public static final String URL_ADD_SCORE_BY_MC = ROOT + "addScoreByMc";
	public static final String URL_ADD_PK_SCORE = ROOT + "addPkScore";
	public static final String URL_GET_PK_USER_COUNT = ROOT + "getPkUserCount";
	public static final String URL_PK_BAOMIN = ROOT + "pkBaomin";
	public static final String URL_GET_PUZZLE_PIECES = ROOT + "getPuzzlePieces";
	public static final String URL_PUT_MY_REWARD = ROOT + "putMyReward";
	public static final String URL_GET_PACKS = ROOT + "getPacks";
	public static final String URL_GET_PACKS_LIST = ROOT + "getPacksList";
	public static final String URL_GET_RECHARGE = ROOT + "getRecharge";
	public static final String URL_ADD_RECHARGE_LOG = ROOT + "addRechargeLog";
	public static final String URL_RECHARGE_GOODS = ROOT + "rechargeGoods";
	public static final String URL_ADD_GOODS = ROOT + "addGoods";
	public static final String URL_UPDATE_NICKNAME = ROOT + "updateNickName";
	public static final String URL_GET_USER_INFO = ROOT + "getUserInfo";
	public static final String URL_GET_PLAN_DATA = ROOT + "getPlanData";
	public static final String URL_SHARE_APP = ROOT + "shareApp";
	public static final String URL_GET_MODEL_CONFIG = ROOT + "getModelConfig";
	public static final String URL_WRITE_PLANE_LOG = ROOT + "writePlaneLog";
	/**
	 * birdAd and birdBigAd take no parameters of their own in PlanNet, so only the base parameters
	 * are sent to these two.
	 */
	public static final String URL_BIRD_AD = ROOT + "birdAd";
	public static final String URL_BIRD_BIG_AD = ROOT + "birdBigAd";
	public static final String URL_GET_ACTION_DATA = ROOT + "getActionData";
	public static final String URL_GET_CHENJIU = ROOT + "getChenJiu";
	public static final String URL_ADD_CHENJIU = ROOT + "addChenJiu";
	public static final String URL_ADD_ONLINE_LOG = ROOT + "addOnlineLog";
	public static final String URL_ADD_GAME_CLICK_LOG = ROOT + "addGameClickLog";
	public static final String URL_LOCATION_XY = ROOT + "locationXY";
	public static final String URL_ADD_SCORE = ROOT + "addScore";
	public static final String URL_GET_ZHENG_BA_SAI = ROOT + "getZhengBaSai";

	// 网页
	public static final String URL_SHARE_PAGE = ROOT + "page/share";
	/**
	 * Web page addresses rather than data calls, all under page/. PlanNet posts to none of them.
	 */
	public static final String URL_ACTIVITY_DETAIL_PAGE = ROOT + "page/activityDetail";
	public static final String URL_ACTIVITY_PAGE = ROOT + "page/activity";
	/**
	 * The VIEW_ prefix and _URL suffix do not change how the address is built; it is a page under
	 * page/ like the URL_*_PAGE entries.
	 */
	public static final String VIEW_PRIZE_URL = ROOT + "page/prize";
	public static final String URL_AWARD_DETAIL_PAGE = ROOT + "page/awardDetail";
	public static final String VIEW_SCORE_URL = ROOT + "page/score";
	public static final String URL_WAR_TOP_PAGE = ROOT + "page/warTop";
	public static final String URL_GET_AWARD = ROOT + "page/getAward";
	public static final String URL_WAR_ITEM = ROOT + "page/warItem";
	public static final String VIEW_MY_TEAM_URL = ROOT + "page/myTeam";
	public static final String VIEW_TEAM_URL = ROOT + "page/team";
	public static final String VIEW_ADD_FRIEND_URL = ROOT + "page/addFriend";
	public static final String URL_SHOW_SELECT_AVATAR = ROOT + "page/selectAvatar";
	public static final String VIEW_FRIEND_URL = ROOT + "page/friend";
	public static final String URL_BEAR_MY_DJJ = ROOT + "page/bearMyDjj";
	public static final String URL_BEAR_ACTIVITY_PAGE = ROOT + "page/bearActivity";
	public static final String URL_BEAR_ACTION = ROOT + "page/bearAction";
	public static final String URL_BEAR_KEFU = ROOT + "page/bearKefu";
	public static final String URL_BEAR_OLD_RANK = ROOT + "page/bearOldRank";
	public static final String URL_BEAR_RECHARGE_PAGE = ROOT + "page/bearRecharge";
	/**
	 * Despite ROOT in its name, it has no closing slash, so appending a path to it needs a
	 * separator.
	 */
	public static final String CENTER_ROOT = ROOT + "page/center";
	/**
	 * The three TELENT_BROWSER_* constants are page addresses built the same way as the rest of
	 * this group.
	 */
	public static final String TELENT_BROWSER_ACTION_URL = ROOT + "page/browserAction";
	public static final String TELENT_BROWSER_OPEN_URL = ROOT + "page/browserOpen";
	public static final String TELENT_BROWSER_HE_URL = ROOT + "page/browserHe";
}
