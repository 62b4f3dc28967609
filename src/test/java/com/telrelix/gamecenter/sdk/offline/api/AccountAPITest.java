/*
 * Exercises the account side of the SDK: initAPIT's start-up guest login, then AccountAPI's
 * register, login, password, profile, avatar, rename, token and logout calls, and the login
 * records kept on the device. Assertions read what the SDK holds in the static Global.curAccount
 * and in its records, and what GameServer recorded or stores for each uid. Every test starts
 * through act(), which clears that shared account first.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.server.GameServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Start-up (initAPIT) and the player's account through AccountAPI */
public class AccountAPITest extends SdkTestBase {

	/**
	 * Gives a resumed Activity for the SDK calls; the account is cleared first so a login left by
	 * an earlier test cannot answer for this one.
	 */
	private static Activity act() {
		Global.curAccount = null;
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void initAPITLogsInAnswersUnityAndSendsTheGameId() throws Exception {
		// Reset so the gameid check below can only pass if initAPIT itself sets 230.
		Global.gameId = -1;
		Activity act = act();
		SdkAPI.initAPIT(act, 230, "onInit");
		// initAPIT logs in on another thread and answers Unity through the "onInit" callback; "1"
		// is the reply it sends here.
		assertTrue(waitFor(() -> lastUnityMessage("onInit") != null));
		assertEquals("1", lastUnityMessage("onInit"));
		assertEquals("230", GameServer.lastPost("/game/quickReg").get("gameid"));
		Account guest = Global.curAccount;
		assertEquals(String.valueOf(guest.uid), SdkAPI.getUid());
		assertEquals(guest.nickname, SdkAPI.getNickNameT());
		assertEquals(guest.nickname, new JSONObject(SingleAPI.getCurrentAccountJson()).getString("nickname"));

		// nobody logged in (once the start-up thread is done): the last login record answers
		assertTrue(waitFor(() -> GameServer.lastPost("/game/getMailList") != null));
		// Waiting first for the mail-list post, which ends the start-up thread, keeps that thread
		// from setting the account again after it is cleared here.
		Global.curAccount = null;
		assertEquals("", SingleAPI.getCurrentAccountJson());
		assertEquals(String.valueOf(guest.uid), SdkAPI.getUid());
		assertEquals(guest.nickname, SdkAPI.getNickNameT());
	}

	@Test
	public void regLoginWrongPasswordUpdatePasswordLogin() throws Exception {
		Activity act = act();
		// reg also logs the new user in: the returned body is the very object placed in
		// Global.curAccount.
		Protocol<Account> reg = AccountAPI.reg(act, "alice", "pw1", "alice@users.example", "13800000000", 2);
		assertSame(reg.body, Global.curAccount);
		AccountAPI.logoutWithoutThread(act);
		assertNull(Global.curAccount);

		// saveIt false: the record keeps the choice but not the password
		Protocol<Account> login = AccountAPI.login(act, "alice", "pw1", false, true);
		assertEquals(reg.body.uid, login.body.uid);
		Account record = AccountAPI.getLoginRecord(act, "alice");
		assertFalse(record.isRememberPwd);
		assertTrue(record.isAutoLogin);
		assertNull(record.password);

		// A wrong password gives no body and a status of zero or less, and leaves the earlier
		// login as the current account.
		Protocol<Account> wrong = AccountAPI.login(act, "alice", "nope", true, true);
		assertNull(wrong.body);
		assertTrue(wrong.head.status <= 0);
		assertSame(login.body, Global.curAccount);

		// updatePassword checks the old password first: a wrong one returns false, the right one
		// changes it so that only pw2 logs in afterwards.
		assertFalse(AccountAPI.updatePassword(act, "alice", "nope", "pw2"));
		assertTrue(AccountAPI.updatePassword(act, "alice", "pw1", "pw2"));
		assertNull(AccountAPI.login(act, "alice", "pw1", true, true).body);
		assertEquals(reg.body.uid, AccountAPI.login(act, "alice", "pw2", true, true).body.uid);
		assertEquals("pw2", AccountAPI.getLoginRecord(act, "alice").password);
	}

	@Test
	public void loginRecordsAreListedAndRemoved() throws Exception {
		Activity act = act();
		AccountAPI.reg(act, "bob", "pw", "bob@users.example", null, 0);
		// The pause gives the guest's record, made second, a later time than bob's; both the list
		// and getLastLoginRecord put it first.
		Thread.sleep(5);
		AccountAPI.quickReg(act);
		String guest = Global.curAccount.username;
		assertEquals(2, AccountAPI.getLoginRecords(act).size());
		assertEquals(guest, AccountAPI.getLoginRecords(act).get(0).username);
		assertEquals(guest, AccountAPI.getLastLoginRecord(act).username);
		assertTrue(AccountAPI.isUsernameExists(act, "bob"));
		assertFalse(AccountAPI.isUsernameExists(act, "nobody"));
		assertTrue(AccountAPI.isEmailExists(act, "bob@users.example"));
		assertFalse(AccountAPI.isEmailExists(act, "nobody@users.example"));

		AccountAPI.deleteLoginRecord(act, "bob");
		assertNull(AccountAPI.getLoginRecord(act, "bob"));
		// deleteLastLoginUsername drops the last-login mark here, while the guest's record itself
		// stays.
		AccountAPI.deleteLastLoginUsername(act);
		assertNull(AccountAPI.getLastLoginRecord(act));
		assertNotNull(AccountAPI.getLoginRecord(act, guest));
		AccountAPI.clearAllLoginRecord(act);
		assertTrue(AccountAPI.getLoginRecords(act).isEmpty());
	}

	@Test
	public void profileChangesReachTheServerAndLogoutEndsTheToken() throws Exception {
		Activity act = act();
		int uid = AccountAPI.reg(act, "carol", "pw", null, null, 0).body.uid;
		// The non-ASCII nickname checks that it survives the trip to the server and back through
		// getUserInfo.
		assertTrue(AccountAPI.updateUserInfo(act, "carol", "卡罗", 1, 20, "hi"));
		assertEquals("卡罗", AccountAPI.getUserInfo(act, "carol").body.nickname);
		assertTrue(AccountAPI.updateCityInfo(act, "carol", 5));
		assertTrue(AccountAPI.updateSysAvatar(act, "carol", 3));
		Account info = AccountAPI.getUserInfo(act, "carol").body;
		assertEquals(5, info.province);
		assertEquals(3, info.systemAvatar);
		// showCoin gives the coin count the server holds for this uid.
		assertEquals(GameServer.account(uid).getInt("joyCoin"), AccountAPI.showCoin(act));

		File png = File.createTempFile("avatar", ".png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The upload's body is the new avatar URL, which the current account and the server's copy
		// then both hold.
		String url = AccountAPI.updateCustomAvatart(act, "carol", png).body;
		assertEquals(url, Global.curAccount.avatar);
		assertEquals(url, GameServer.account(uid).getString("avatar"));

		// a system avatar is downloaded once, then found on disk
		assertNull(AccountAPI.getAvatarPath(act, "", 2));
		assertNotNull(AccountAPI.getAvatar(act, "", 2));
		assertTrue(new File(AccountAPI.getAvatarPath(act, "", 2)).isFile());

		// Renaming needs the password; it updates the current account and removes the login record
		// under the old name.
		assertTrue(AccountAPI.updateUsername(act, "carol", "carol2", "pw"));
		assertEquals("carol2", Global.curAccount.username);
		assertNull(AccountAPI.getLoginRecord(act, "carol"));
		// keepToken is true while the token is live; logout ends it on a thread, so the check
		// waits for the logout post before expecting false.
		assertTrue(AccountAPI.keepToken(act, "carol2"));
		AccountAPI.logout(act);
		assertNull(Global.curAccount);
		assertTrue(waitFor(() -> GameServer.lastPost("/game/logout") != null));
		assertFalse(AccountAPI.keepToken(act, "carol2"));
		assertEquals(uid, AccountAPI.login(act, "carol2", "pw", true, true).body.uid);
	}
}
