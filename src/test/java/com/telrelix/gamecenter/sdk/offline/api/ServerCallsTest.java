/*
 * Checks that SdkAPI's server calls reach GameServer with the login token and the caller's values,
 * and that they bring the reply back either as a return value or, for the T variants, as a message
 * to a named Unity method. loggedIn waits for both the login and the mail-list post, so no post
 * from start-up lands after a test has begun reading GameServer.lastPost. The unity helper here
 * waits for the message, because the T calls may answer after they return.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** SdkAPI's server calls pass the token and the game's values and bring the reply back */
public class ServerCallsTest extends SdkTestBase {

	private static String loggedIn() throws Exception {
		Global.curAccount = null;
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPI(act, 230);
		assertTrue(waitFor(() -> Global.curAccount != null));
		// the start's thread ends with the mail list
		assertTrue(waitFor(() -> GameServer.lastPost("/game/getMailList") != null));
		// Every call below is expected to send this token.
		return SdkAPI.getToken();
	}

	private static JSONObject unity(String method) throws Exception {
		// Passing the method name as the assertion message names the callback that never came.
		assertTrue(method, waitFor(() -> lastUnityMessage(method) != null));
		return new JSONObject(lastUnityMessage(method));
	}

	@Test
	public void rankDataComesBackDirectAndToUnity() throws Exception {
		String token = loggedIn();
		// The direct calls return the reply as a JSON string: addRankData stores the score, and
		// getAddRank and getScoreList return it under data.
		assertEquals(1, new JSONObject(SdkAPI.addRankData("{\"score\":120}")).getInt("status"));
		assertEquals("{\"score\":120}", new JSONObject(SdkAPI.getAddRank("1")).getString("data"));
		assertEquals("{\"score\":120}", new JSONObject(SdkAPI.getScoreList("1")).getString("data"));

		SdkAPI.addRankDataT("{\"score\":150}", "onRank");
		assertEquals("{\"score\":150}", unity("onRank").getString("data"));
		SdkAPI.getScoreListT("2", "onScores");
		assertEquals("{\"score\":150}", unity("onScores").getString("data"));
		// The config argument goes out as its own field, next to the token.
		assertEquals(token, GameServer.lastPost("/game/getScoreList").get("token"));
		assertEquals("2", GameServer.lastPost("/game/getScoreList").get("config"));

		// achievements answer Unity on its fixed method
		SdkAPI.addChenJiu(3);
		// addChenJiu gives nothing to wait on, so the test waits for its post before asking for
		// the list.
		assertTrue(waitFor(() -> GameServer.lastPost("/game/addChenJiu") != null));
		SdkAPI.getChenJiu();
		assertEquals("[\"3\"]", unity("getAchievementRank").getJSONArray("data").toString());

		// no reply at all: getActionDataT still answers, with its failure value
		GameServer.stop();
		SdkAPI.getActionDataT("onAction");
		assertTrue(waitFor(() -> lastUnityMessage("onAction") != null));
		assertEquals("{\"status\":0,\"data\":0}", lastUnityMessage("onAction"));
	}

	@Test
	public void callsSendTokenAndValuesUnderTheirOwnNames() throws Exception {
		String token = loggedIn();
		// GameServer returns the posted fields under data, which is how these asserts see what was
		// sent.
		JSONObject info = SdkAPI.getGameInfo(231).getJSONObject("data");
		assertEquals("231", info.getString("gameId"));
		assertEquals(token, info.getString("token"));
		info = SdkAPI.getGameInfo().getJSONObject("data");
		// Without an id, gameId is sent as an empty string.
		assertEquals("", info.getString("gameId"));
		assertEquals(token, info.getString("token"));

		// With one argument pkBaominT returns the reply; given a Unity method name as well, it
		// sends the reply there.
		JSONObject pk = new JSONObject(SdkAPI.pkBaominT("2")).getJSONObject("data");
		assertEquals("2", pk.getString("acnum"));
		assertEquals(token, pk.getString("token"));
		SdkAPI.pkBaominT("3", "onPk");
		pk = unity("onPk").getJSONObject("data");
		assertEquals("3", pk.getString("acnum"));
		assertEquals(token, pk.getString("token"));

		// The second argument is posted under the name data.
		JSONObject goods = new JSONObject(SdkAPI.rechargeGoods("order7", "5")).getJSONObject("data");
		assertEquals("order7", goods.getString("orderId"));
		assertEquals(token, goods.getString("token"));
		assertEquals("5", goods.getString("data"));
		SdkAPI.rechargeGoodsT("order8", "6", "onGoods");
		goods = unity("onGoods").getJSONObject("data");
		assertEquals("order8", goods.getString("orderId"));
		assertEquals(token, goods.getString("token"));
		assertEquals("6", goods.getString("data"));
	}
}
