/*
 * Checks that the account from initAPI's guest login matches the server's stored one, that
 * fastLogin returns that same account with its current token, and that getToken logs in again when
 * no account is loaded.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FastLoginTest extends SdkTestBase {

	@Test
	public void fastLoginGivesTheCurrentAccountWithAToken() throws Exception {
		// Cleared so the wait below sees only this start's login.
		Global.curAccount = null;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// initAPI logs in on its own thread: a new guest account
		SingleAPI.initAPI(activity, 230, 1);
		assertTrue(waitFor(() -> Global.curAccount != null));
		Account guest = Global.curAccount;
		JSONObject kept = GameServer.account(guest.uid);
		assertEquals(kept.getString("username"), guest.username);
		assertEquals(kept.getString("token"), guest.token.value);

		// the next fast login reuses the saved token
		Protocol<Account> result = SingleAPI.fastLogin();
		assertNotNull(result.body);
		assertFalse(TextUtils.isEmpty(result.body.token.value));
		// fastLogin makes its result the current account.
		assertSame(result.body, Global.curAccount);
		assertEquals(guest.uid, result.body.uid);
		// The token equals the one the server now holds for this uid.
		assertEquals(GameServer.account(guest.uid).getString("token"), result.body.token.value);

		// with no account loaded, getToken logs in and gives that login's token
		Global.curAccount = null;
		String token = SdkAPI.getToken();
		assertFalse(TextUtils.isEmpty(token));
		// getToken's login sets the current account, whose token it returns.
		assertEquals(Global.curAccount.token.value, token);
	}
}
