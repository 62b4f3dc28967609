/*
 * Starts the demo MainTest activity, waits for its start-up login, then presses its 登录 button
 * twice: once with GameServer running and once after stopping it. Each result is read from the
 * latest toast.
 */
package com.telrelix.gamecenter.sdk.offline.demo;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.server.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** MainTest's 登录 button logs in, and says so when the server is down */
public class MainTestLoginTest extends SdkTestBase {

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void loginButtonToastsSuccessThenFailureWithTheServerDown() throws Exception {
		Global.curAccount = null;
		MainTest activity = Robolectric.buildActivity(MainTest.class).setup().get();
		// Waiting for the start-up login first keeps the button's login from overlapping it.
		assertTrue(waitFor(() -> Global.curAccount != null));
		View login = find(activity.getWindow().getDecorView(), "登录");
		login.performClick();
		// The login finishes off the main thread, so the toast is polled instead of read at once.
		assertTrue(waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast())));

		// After the server stops, the same button's login fails, and the failure is also reported
		// by toast.
		GameServer.stop();
		login.performClick();
		assertTrue(waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast())));
	}
}
