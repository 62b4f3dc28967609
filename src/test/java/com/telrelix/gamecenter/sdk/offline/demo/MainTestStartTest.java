/*
 * Builds the demo MainTest activity and checks that its start-up sets Global.gameContext to that
 * activity and sets the app and game ids to 230, then waits for the background login to fill
 * Global.curAccount.
 */
package com.telrelix.gamecenter.sdk.offline.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTestStartTest extends SdkTestBase {

	@Test
	public void startsAndInitialisesTheSdk() throws Exception {
		MainTest activity = Robolectric.buildActivity(MainTest.class).setup().get();
		assertSame(activity, Global.gameContext);
		assertEquals(230, Global.appId);
		assertEquals(230, Global.gameId);
		// The login finishes after setup returns, so it is polled.
		assertTrue(waitFor(() -> Global.curAccount != null));
	}
}
