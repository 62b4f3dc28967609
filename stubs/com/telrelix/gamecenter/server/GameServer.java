/*
 * Stand-in for the game's server, which cannot be had here: the JSON endpoints under
 * http://users.example:8100/game/ (every URLConfig path, ShareAppNet's GET shareApp, LogSDK's
 * addAppLog), the push server http://push-server.example:8100/ (NotifyNet), the file host
 * http://downloads.example:8100/ (APKs), and the one appstore.bbk.com redirect on port 80.
 * stubs/hosts sends all those names to 127.0.0.1. Tests and the start run it in-process with
 * start() / stop(). It keeps what the SDK sends in memory and takes its lists from seed.json
 * beside it. Replies: status 1 = success, status 0 and a msg = failure.
 */
package com.telrelix.gamecenter.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
	private static final int PORT = 8100;
	public static final String HOST = "http://users.example:8100";
	private static final String SEED = "stubs/com/telrelix/gamecenter/server/seed.json";
	private static final String WEB_ZIP = "/res/web.zip";
	/** BaseNet.getBasicParams: left out where a reply echoes the posted values */
	private static final List<String> BASE = Arrays.asList("android_version", "screen_width", "screen_height",
			"has_google_market", "operator", "language", "country", "imsi", "imei", "sdkVer", "regTime",
			"package_name", "net_type", "app_id", "uuid", "version", "mobile", "versionCode", "singing",
			"gameid", "opName", "channel_id");

	private static HttpServer server;
	private static HttpServer appstore;

	private static JSONObject seed;
	private static Map<Integer, JSONObject> accounts;
	private static Map<String, Integer> tokens;
	private static Map<Integer, JSONArray> pendingMsgs;
	private static Map<String, String> rankConfig;
	private static Set<String> usedKeys;
	private static Set<String> claimed;
	private static Map<String, byte[]> files;
	private static Map<String, List<Map<String, String>>> posts;
	private static int nextUid;
	private static int nextToken;
	private static int nextMsgId;
	private static byte[] webZip;
	/** A test may set this: the web-ad zip then comes cut short by a byte, as a broken download would */
	public static volatile boolean brokenWebZip;

	/** Stops a running server, loads the seed and listens on the loopback address, port 8100 (and 80 if it may). */
	public static synchronized void start() throws Exception {
		stop();
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), "UTF-8"));
		accounts = new HashMap<Integer, JSONObject>();
		tokens = new HashMap<String, Integer>();
		pendingMsgs = new HashMap<Integer, JSONArray>();
		rankConfig = new HashMap<String, String>();
		usedKeys = new HashSet<String>();
		claimed = new HashSet<String>();
		files = new HashMap<String, byte[]>();
		posts = new HashMap<String, List<Map<String, String>>>();
		nextUid = 10001;
		nextToken = 1;
		nextMsgId = 100;
		JSONArray list = seed.getJSONArray("accounts");
		for (int i = 0; i < list.length(); i++) {
			JSONObject acc = list.getJSONObject(i);
			accounts.put(acc.getInt("uid"), acc);
		}
		webZip = makeZip();
		brokenWebZip = false;

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		});
		server.start();
		try {
			appstore = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			appstore.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) {
					redirect(ex);
				}
			});
			appstore.start();
		} catch (Exception e) {
			appstore = null;
			System.err.println("GameServer: port 80 not bound (" + e + "); the appstore.bbk.com redirect is off");
		}
	}

	/** Not under the class lock: stopping waits for a request in reply(), which takes that lock */
	public static void stop() {
		HttpServer main;
		HttpServer redirects;
		synchronized (GameServer.class) {
			main = server;
			redirects = appstore;
			server = null;
			appstore = null;
		}
		if (main != null) {
			main.stop(0);
		}
		if (redirects != null) {
			redirects.stop(0);
		}
	}

	// ---- what tests may read ----

	/** The loaded seed.json itself: a test may change what the running stand-in answers */
	public static synchronized JSONObject seed() {
		return seed;
	}

	/** A copy of the account kept for uid (its token, password, score, joyCoin, ...), or null */
	public static synchronized JSONObject account(int uid) throws Exception {
		JSONObject acc = accounts.get(uid);
		return acc == null ? null : new JSONObject(acc.toString());
	}

	/** Every request's params to a path (e.g. "/game/addGameErrorLog"), oldest first */
	public static synchronized List<Map<String, String>> posts(String path) {
		List<Map<String, String>> list = posts.get(path);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/** The last request's params to a path, or null */
	public static synchronized Map<String, String> lastPost(String path) {
		List<Map<String, String>> list = posts.get(path);
		return list == null ? null : list.get(list.size() - 1);
	}

	// ---- HTTP ----

	private static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				byte[] uploaded = file(path);
				send(ex, 200, "image/png", uploaded != null ? uploaded : png(path));
			} else if (path.endsWith(".zip")) {
				send(ex, 200, "application/zip", brokenWebZip ? Arrays.copyOf(webZip, webZip.length - 1) : webZip);
			} else if (path.endsWith(".apk")) {
				sendApk(ex);
			} else if (path.startsWith("/game/page/")) {
				send(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"></head><body><h1>"
						+ path.substring(11) + "</h1><p>" + ex.getRequestURI() + "</p></body></html>").getBytes("UTF-8"));
			} else {
				Map<String, String> p = params(ex);
				Object reply = reply(path, p);
				if (reply == null) {
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(ex, 200, reply instanceof JSONObject ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8",
							reply.toString().getBytes("UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	/** appstore.bbk.com/appinfo/downloadApp?package_name=P: 302 to the APK of P */
	private static void redirect(HttpExchange ex) {
		try {
			Map<String, String> p = new HashMap<String, String>();
			decode(ex.getRequestURI().getRawQuery(), p);
			ex.getResponseHeaders().set("Location", "http://downloads.example:8100/" + p.get("package_name") + ".apk");
			ex.sendResponseHeaders(302, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.close();
	}

	/** Query string and form body together, UTF-8 */
	private static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), p);
		return p;
	}

	private static void decode(String form, Map<String, String> p) throws Exception {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** A small body for any APK, with Content-Length, honouring "Range: bytes=N-[M]" */
	private static void sendApk(HttpExchange ex) throws Exception {
		byte[] apk = new byte[64 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i % 251);
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		String[] ends = range.substring(6).split("-", -1);
		int from = Integer.parseInt(ends[0]);
		int to = ends[1].length() > 0 ? Math.min(Integer.parseInt(ends[1]), apk.length - 1) : apk.length - 1;
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
		send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, to + 1));
	}

	// ---- endpoints ----

	private static synchronized Object reply(String path, Map<String, String> p) throws Exception {
		List<Map<String, String>> list = posts.get(path);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			posts.put(path, list);
		}
		list.add(p);
		String name = path.substring(path.lastIndexOf('/') + 1);
		JSONObject acc = account(p);
		switch (name) {
		// accounts
		case "quickReg": {
			int uid = nextUid;
			JSONObject guest = newAccount("guest" + uid, "pw" + uid);
			guest.put("nickname", "游客" + uid);
			return login(guest);
		}
		case "reg": {
			if (byName(p.get("username")) != null) {
				return fail("用户名已存在");
			}
			JSONObject user = newAccount(p.get("username"), p.get("password"));
			user.put("email", p.get("email"));
			user.put("phone", p.get("phone"));
			user.put("systemAvatar", toInt(p.get("avatar")));
			return login(user);
		}
		case "login": {
			JSONObject user = byName(p.get("username"));
			if (user == null || !user.optString("password").equals(p.get("password"))) {
				return fail("用户名或密码错误");
			}
			return login(user);
		}
		case "tokenLogin":
			return acc == null ? fail("登录已过期，请重新登录") : ok("data", copy(acc));
		case "userInfo":
		case "getUserInfo":
			return acc == null ? fail("未登录") : ok("data", copy(acc));
		case "keepToken":
			return tokens.containsKey(p.get("token")) ? ok() : fail("登录已过期");
		case "logout":
			tokens.remove(p.get("token"));
			return ok();
		case "checkUsername":
			return byName(p.get("username")) != null ? ok() : fail("用户名不存在");
		case "checkEmail":
			for (JSONObject a : accounts.values()) {
				if (a.optString("email").equals(p.get("email"))) {
					return ok();
				}
			}
			return fail("邮箱不存在");
		case "updateUser":
			if (acc == null) {
				return fail("未登录");
			}
			if (p.containsKey("nickname")) {
				acc.put("nickname", p.get("nickname"));
				select(acc, "nickname");
			}
			if (p.containsKey("city")) {
				acc.put("province", toInt(p.get("city")));
				select(acc, "city");
			}
			if (p.containsKey("avatar")) {
				acc.put("systemAvatar", toInt(p.get("avatar")));
				acc.put("avatar", "");
			}
			if (p.containsKey("gender")) {
				acc.put("gender", toInt(p.get("gender")));
			}
			if (p.containsKey("signature")) {
				acc.put("signature", p.get("signature"));
			}
			if (p.containsKey("newUsername")) {
				acc.put("username", p.get("newUsername"));
			}
			return ok("data", copy(acc));
		case "updateNickName":
			if (acc == null) {
				return fail("未登录");
			}
			acc.put("nickname", p.get("userName"));
			select(acc, "nickname");
			return ok("data", copy(acc));
		case "updatePassword":
			if (acc == null || !acc.optString("password").equals(p.get("oldPassword"))) {
				return fail("原密码错误");
			}
			acc.put("password", p.get("newPassword"));
			return ok();
		case "uploadAvatar": {
			if (acc == null) {
				return fail("未登录");
			}
			String file = "/avatar/custom/" + acc.getInt("uid") + "_" + (files.size() + 1) + ".png";
			files.put(file, Base64.getDecoder().decode(p.get("img")));
			acc.put("avatar", HOST + file);
			return ok("msg", "上传成功").put("url", HOST + file).put("data", HOST + file);
		}
		case "sysAvatarCount":
			return ok("data", seed.getInt("sysAvatarCount"));
		case "updateVip":
		case "updateLevel":
			if (acc == null) {
				return fail("未登录");
			}
			acc.put(name.equals("updateVip") ? "vip" : "level", toInt(p.containsKey("vip") ? p.get("vip") : p.get("lv")));
			return ok("data", copy(acc));

		// scores
		case "uploadScore":
		case "addScore": {
			if (acc == null && p.containsKey("uid")) {
				acc = accounts.get(toInt(p.get("uid")));
			}
			if (acc == null) {
				return fail("未登录");
			}
			int score = toInt(p.get("score"));
			if (score > acc.optInt("score")) {
				acc.put("score", score);
			}
			JSONObject r = ok("score", acc.getInt("score"));
			return name.equals("uploadScore") ? r.put("msg", seed.getJSONArray("uploadTip"))
					: r.put("data", new JSONObject().put("uid", acc.getInt("uid")).put("score", acc.getInt("score")));
		}
		case "getRank":
			return ok("rank", rank(toInt(p.get("province"))));
		case "consumeCoin":
			if (acc == null) {
				return fail("未登录");
			}
			acc.put("joyCoin", acc.optLong("joyCoin") - Long.parseLong(p.get("score")));
			return ok("data", acc.getLong("joyCoin"));
		case "addRankData":
			rankConfig.put(p.get("token"), p.get("config"));
			return ok("data", p.get("config"));
		case "getAddRank":
		case "getScoreList":
			return ok("data", rankConfig.containsKey(p.get("token")) ? rankConfig.get(p.get("token")) : "");
		case "getCDKey": {
			JSONObject key = find(seed.getJSONArray("cdKeys"), "key", p.get("actnum"));
			if (key == null) {
				return fail("兑换码无效");
			}
			if (!usedKeys.add(key.getString("key"))) {
				return fail("兑换码已被使用");
			}
			return ok("msg", "兑换成功").put("data", key);
		}
		case "getAroundPlayer": {
			JSONArray around = new JSONArray();
			int size = toInt(p.get("size"));
			int from = toInt(p.get("page")) * size;
			List<JSONObject> others = rankList(0);
			for (int i = from; i < others.size() && around.length() < size; i++) {
				JSONObject a = others.get(i);
				if (acc == null || a.getInt("uid") != acc.getInt("uid")) {
					around.put(new JSONObject().put("uid", a.getInt("uid")).put("nickname", a.optString("nickname"))
							.put("city", String.valueOf(a.optInt("province"))).put("score", a.optInt("score")));
				}
			}
			return ok("data", around);
		}

		// mails, messages
		case "getMailList":
			return ok("data", seed.getJSONArray("mails"));
		case "getUserMsgList": {
			if (acc == null) {
				return fail("未登录");
			}
			JSONArray msgs = pending(acc.getInt("uid"));
			pendingMsgs.put(acc.getInt("uid"), new JSONArray());
			return ok("data", msgs);
		}
		case "addUserMsg": {
			int id = nextMsgId++;
			JSONObject msg = new JSONObject().put("id", id).put("title", "新消息").put("content", "你收到一条新消息（" + id + "）")
					.put("is_read", 0);
			pending(toInt(p.get("uid"))).put(msg);
			return ok("data", msg);
		}

		// ads, apps, tasks
		case "getAdList":
			return ok("data", seed.getJSONArray("ads"));
		case "birdBigAd":
			return ok("data", seed.getJSONObject("bigAd"));
		case "birdAd":
			return ok("data", seed.getJSONObject("birdAd"));
		case "getBannerAd":
			return ok("data", seed.getJSONArray("bannerAds"));
		case "getActivityAd":
			return ok("data", seed.getJSONArray("activityAds"));
		case "getAdResource": {
			JSONObject res = seed.getJSONObject("adResource");
			String image = res.getString("image");
			return ok("time", res.getInt("time"))
					.put("data", new JSONObject().put("image", image).put("md5", md5(png(image.substring(HOST.length()))))
							.put("rate", res.getInt("rate")))
					.put("appinfo", app(res.getInt("app_id")));
		}
		case "getWebResource":
			return ok("data", HOST + WEB_ZIP).put("md5", md5(webZip));
		case "getAppQuit":
			return ok("switch", seed.getJSONObject("exit").getInt("switch")).put("date", seed.getJSONObject("exit").getJSONArray("apps"));
		case "getAppInfo": {
			JSONObject app = app(toInt(p.get("re_appid")));
			return app == null ? fail("没有该应用") : ok("data", app);
		}
		case "getAppRecommend": {
			JSONObject task = seed.optJSONObject("task");
			if (task == null) {
				return fail("没有任务");
			}
			return ok("energy", task.getInt("energy")).put("data", app(task.getInt("app_id")));
		}
		case "commitAppRecommend":
			if (!claimed.add((acc == null ? 0 : acc.getInt("uid")) + ":" + p.get("re_appid"))) {
				return fail("奖励已经领取过了");
			}
			return ok("energy", seed.getJSONObject("task").getInt("energy")).put("msg", "领取成功");
		case "getRobotInvite": {
			JSONObject invite = new JSONObject(seed.getJSONObject("invite").toString());
			invite.put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return new JSONObject().put("msg", new JSONArray().put(invite));
		}
		case "getCheckApk":
			return ok("data", seed.getJSONArray("cheatPackages"));
		case "shareApp":
			return ok("data", seed.getJSONObject("share"));

		// config, logs, push
		case "getConfigList":
		case "updateNewConfig":
		case "initLog":
			return new JSONObject(seed.getJSONObject("config").toString()).put("status", 1);
		case "writeLog":
		case "sendEvents":
		case "addGameErrorLog":
			return ok();
		case "addAppLog":
			return "ok";
		case "pushMsg": {
			JSONObject notices = seed.getJSONObject("notices");
			JSONArray out = new JSONArray();
			JSONArray in = notices.getJSONArray("list");
			// today's notices: N minutes from now, but never past today's last second
			Calendar endOfDay = Calendar.getInstance();
			endOfDay.set(Calendar.HOUR_OF_DAY, 23);
			endOfDay.set(Calendar.MINUTE, 59);
			endOfDay.set(Calendar.SECOND, 59);
			for (int i = 0; i < in.length(); i++) {
				JSONObject n = new JSONObject(in.getJSONObject(i).toString());
				long at = Math.min(System.currentTimeMillis() + n.getLong("minutes") * 60000L, endOfDay.getTimeInMillis());
				n.remove("minutes");
				out.put(n.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at))));
			}
			return ok("data", new JSONObject().put("switch", notices.getInt("switch")).put("message_list", out));
		}
		case "pushMessage":
		case "pushMsgOpen":
			return ok("data", p.get("msgId"));
		case "getChenJiu": {
			JSONArray opts = new JSONArray();
			for (Map<String, String> post : posts("/game/addChenJiu")) {
				if (post.get("token") != null && post.get("token").equals(p.get("token"))) {
					opts.put(post.get("opt"));
				}
			}
			return ok("data", opts);
		}
		case "getPkUserCount":
			return ok("data", posts("/game/pkBaomin").size());

		// the other PlanNet calls: the values posted
		case "getGameInfo":
		case "getRate":
		case "getChannelId":
		case "addScoreByMc":
		case "addPkScore":
		case "pkBaomin":
		case "getPuzzlePieces":
		case "putMyReward":
		case "getPacks":
		case "getPacksList":
		case "getRecharge":
		case "addRechargeLog":
		case "rechargeGoods":
		case "addGoods":
		case "getPlanData":
		case "getModelConfig":
		case "writePlaneLog":
		case "getActionData":
		case "addChenJiu":
		case "addOnlineLog":
		case "addGameClickLog":
		case "locationXY":
		case "getZhengBaSai": {
			JSONObject own = new JSONObject();
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (!BASE.contains(e.getKey())) {
					own.put(e.getKey(), e.getValue());
				}
			}
			return ok("data", own);
		}
		}
		return null;
	}

	// ---- state helpers ----

	private static JSONObject newAccount(String username, String password) throws Exception {
		JSONObject acc = new JSONObject();
		int uid = nextUid++;
		acc.put("uid", uid).put("username", username).put("password", password).put("nickname", "")
				.put("province", 0).put("gender", -1).put("avatar", "").put("systemAvatar", 0)
				.put("regTime", System.currentTimeMillis()).put("joyCoin", seed.getLong("joyCoin"));
		accounts.put(uid, acc);
		return acc;
	}

	/** Gives the account a new token and answers it */
	private static JSONObject login(JSONObject acc) throws Exception {
		String token = "tk" + acc.getInt("uid") + "-" + (nextToken++);
		acc.put("token", token);
		tokens.put(token, acc.getInt("uid"));
		return ok("data", copy(acc));
	}

	/** The account of the posted token, else of the posted username */
	private static JSONObject account(Map<String, String> p) {
		Integer uid = tokens.get(p.get("token"));
		return uid != null ? accounts.get(uid) : byName(p.get("username"));
	}

	private static JSONObject byName(String username) {
		for (JSONObject a : accounts.values()) {
			if (a.optString("username").equals(username)) {
				return a;
			}
		}
		return null;
	}

	private static void select(JSONObject acc, String info) throws Exception {
		JSONArray infos = acc.optJSONArray("hasSelectInfos");
		if (infos == null) {
			infos = new JSONArray();
			acc.put("hasSelectInfos", infos);
		}
		if (!infos.toString().contains("\"" + info + "\"")) {
			infos.put(info);
		}
	}

	private static JSONArray pending(int uid) throws Exception {
		if (!pendingMsgs.containsKey(uid)) {
			pendingMsgs.put(uid, new JSONArray(seed.getJSONArray("userMsgs").toString()));
		}
		return pendingMsgs.get(uid);
	}

	/** Accounts with a score, best first, of one province when province > 0 */
	private static List<JSONObject> rankList(int province) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : accounts.values()) {
			if (a.has("score") && (province <= 0 || a.optInt("province") == province)) {
				list.add(a);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("score") - a.optInt("score");
			}
		});
		return list;
	}

	private static JSONArray rank(int province) throws Exception {
		JSONArray rank = new JSONArray();
		for (JSONObject a : rankList(province)) {
			rank.put(new JSONObject().put("uid", a.getInt("uid")).put("nickname", a.optString("nickname"))
					.put("score", a.getInt("score")).put("province", a.optInt("province")));
		}
		return rank;
	}

	private static JSONObject app(int appId) throws Exception {
		return find(seed.getJSONArray("apps"), "app_id", String.valueOf(appId));
	}

	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static synchronized byte[] file(String path) {
		return files.get(path);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", 1);
	}

	private static JSONObject ok(String key, Object value) throws Exception {
		return ok().put(key, value);
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("status", 0).put("msg", msg);
	}

	private static JSONObject copy(JSONObject obj) throws Exception {
		return new JSONObject(obj.toString());
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- files made in code ----

	/** A 16x16 PNG of one colour picked from the path */
	private static byte[] png(String path) throws Exception {
		int rgb = path.hashCode() & 0xffffff;
		int w = 16;
		byte[] raw = new byte[w * (1 + 3 * w)];
		for (int y = 0; y < w; y++) {
			for (int x = 0; x < w; x++) {
				int at = y * (1 + 3 * w) + 1 + 3 * x;
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[1024];
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		ihdr.write(new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes("US-ASCII");
		writeInt(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** The web ad's resource: a zip holding index/index.html */
	private static byte[] makeZip() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry entry = new ZipEntry("index/index.html");
		entry.setTime(0);
		zip.putNextEntry(entry);
		zip.write("<html><head><meta charset=\"UTF-8\"></head><body><h1>网页广告</h1></body></html>".getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
