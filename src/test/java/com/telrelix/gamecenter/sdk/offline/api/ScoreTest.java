/*
 * Drives SingleAPI's score upload, rank queries and coin spending against GameServer, and checks
 * the JSON each call sends to Unity, read back through lastUnityMessage. Each test starts from
 * loggedIn, which clears Global.curAccount, initialises the API on a fresh activity and waits
 * until a login fills the account in again. The first test follows one upload through the tip
 * dialog that CheckUpdateService shows and the share page its button opens. The second test clears
 * the account, or its login records as well, to check that each call still answers Unity and
 * starts a login or a guest registration.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.service.CheckUpdateService;
import com.telrelix.gamecenter.sdk.offline.ui.brower.BrowserActivity;
import com.telrelix.gamecenter.server.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Score upload and rank through SingleAPI, answered on Unity */
public class ScoreTest extends SdkTestBase {

	/**
	 * Clearing curAccount first makes the wait below depend on this init's own login, not on an
	 * account left over from an earlier test.
	 */
	private static Activity loggedIn() throws Exception {
		Global.curAccount = null;
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SingleAPI.initAPI(act, 230, 1);
		assertTrue(waitFor(() -> Global.curAccount != null));
		return act;
	}

	/**
	 * Unlike the helper in ServerCallsTest, this one does not wait, so each caller relies on the
	 * SingleAPI call having answered Unity before it returns.
	 */
	private static JSONObject unity(String method) throws Exception {
		return new JSONObject(lastUnityMessage(method));
	}

	@Test
	public void commitScoreAnswersUnityShowsTheTipAndRanks() throws Exception {
		Activity act = loggedIn();
		int uid = Global.curAccount.uid;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the services that init started, so the next one taken after commitScore is the
		// service that commitScore started.
		while (app.getNextStartedService() != null) {
		}
		SingleAPI.commitScore(1200, 1);
		assertEquals(1, unity("commitScoreCallback").getInt("status"));
		assertEquals(1200, GameServer.account(uid).getInt("score"));

		// the reply's msg [title, tip] is shown by CheckUpdateService; share opens the share page
		Intent tip = app.getNextStartedService();
		assertEquals(CheckUpdateService.class.getName(), tip.getComponent().getClassName());
		// Robolectric only records startService, so the service is built and run by hand with the
		// recorded intent.
		Robolectric.buildService(CheckUpdateService.class, tip).create().startCommand(0, 1);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上传成功", shadowOf(dialog).getTitle().toString());
		assertEquals("你的成绩已上传，快去分享给好友吧！", shadowOf(dialog).getMessage().toString());
		// The positive button is the share button, and its click starts BrowserActivity from the
		// game activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(URLConfig.URL_SHARE_PAGE, share.getStringExtra("home_page_url"));
		// The first share parameter carries the uploaded score, 1200, as text.
		assertEquals("1200", share.getStringArrayListExtra("param_values").get(0));

		SingleAPI.getRankData(1, 0, "onRank");
		JSONObject rank = unity("onRank");
		assertEquals(1, rank.getInt("status"));
		JSONArray all = rank.getJSONObject("data").getJSONArray("rank");
		assertEquals(uid, all.getJSONObject(0).getInt("uid"));
		assertEquals(1200, all.getJSONObject(0).getInt("score"));

		// four arguments: one province only
		assertTrue(AccountAPI.updateCityInfo(act, Global.curAccount.username, 5));
		// Moving the player to province 5 first means the filtered list should hold this one
		// account and nobody else.
		SingleAPI.getRankData(5, 1, 0, "onRank5");
		JSONArray five = unity("onRank5").getJSONObject("data").getJSONArray("rank");
		assertEquals(1, five.length());
		assertEquals(uid, five.getJSONObject(0).getInt("uid"));
	}

	@Test
	public void withNobodyLoggedInALoginStartsAndUnityIsStillAnswered() throws Exception {
		Activity act = loggedIn();
		int uid = Global.curAccount.uid;
		// The balance is read before spending, so the check below holds whatever amount the seed
		// gives.
		long coins = GameServer.account(uid).getLong("joyCoin");
		SingleAPI.commitConsumeScore("10");
		// The coin post reaches the server after commitConsumeScore returns, so the test waits for
		// it.
		assertTrue(waitFor(() -> GameServer.lastPost("/game/consumeCoin") != null));
		assertEquals(coins - 10, GameServer.account(uid).getLong("joyCoin"));

		// no record to log in with: commitScore registers a guest and uploads as that guest
		Global.curAccount = null;
		AccountAPI.clearAllLoginRecord(act);
		// Counts registrations before the upload, so the check below sees exactly one new guest.
		int guests = GameServer.posts("/game/quickReg").size();
		SingleAPI.commitScore(700, 1);
		assertEquals(1, unity("commitScoreCallback").getInt("status"));
		assertEquals(guests + 1, GameServer.posts("/game/quickReg").size());
		assertNotNull(Global.curAccount);
		assertEquals(700, GameServer.account(Global.curAccount.uid).getInt("score"));

		Global.curAccount = null;
		// With no account, getRankData answers at once with status -2 and also starts a login that
		// refills curAccount.
		SingleAPI.getRankData(1, 0, "onRank");
		assertEquals(-2, unity("onRank").getInt("status"));
		assertTrue(waitFor(() -> Global.curAccount != null));

		Global.curAccount = null;
		// With nobody logged in, commitConsumeScore also starts a login, and since no records are
		// left it registers a second guest.
		SingleAPI.commitConsumeScore("10");
		assertTrue(waitFor(() -> Global.curAccount != null));
		assertEquals(guests + 2, GameServer.posts("/game/quickReg").size());
	}
}
