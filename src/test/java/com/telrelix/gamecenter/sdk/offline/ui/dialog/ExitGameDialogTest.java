/*
 * Checks the exit dialog. With a logged-in account, the GameServer's apps appear as a scrolling
 * row of pictures. Clicking a picture opens the market page when a market package is installed and
 * shows a toast otherwise; cancel only dismisses the dialog, and exit finishes the activity.
 * Without the server, a list kept in Constants is dropped during initialisation, and the dialog
 * becomes a plain confirmation with no picture row.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telrelix.gamecenter.sdk.offline.ui.dialog.GameAdDialogTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;
import com.telrelix.gamecenter.sdk.offline.models.ExitApp;
import com.telrelix.gamecenter.server.GameServer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExitGameDialogTest extends SdkTestBase {

	@Before
	public void reset() {
		// Global and Constants are static and shared across tests, so each test starts from an
		// empty state.
		Global.curAccount = null;
		Constants.isShow = false;
		Constants.appList = null;
		Constants.impApp = null;
	}

	/** The row of app pictures, or null */
	private static HorizontalScrollView apps(Dialog d) {
		// Uses GameAdDialogTest's predicate search, which returns null when there is no row, as in
		// the offline case.
		return (HorizontalScrollView) find(d.getWindow().getDecorView(), v -> v instanceof HorizontalScrollView);
	}

	@Test
	public void exitButtonShowsTheServerAppsAndConfirmFinishesTheGame() throws Exception {
		MainTest activity = Robolectric.buildActivity(MainTest.class).setup().get();
		assertTrue(waitFor(() -> Global.curAccount != null));
		find(activity.getWindow().getDecorView(), "退出游戏").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ExitGameDialog && d.isShowing());
		// the stand-in's two apps, the important one first
		ViewGroup pictures = (ViewGroup) apps(d).getChildAt(0);
		assertTrue(waitFor(() -> pictures.getChildCount() == 2));

		// no market app: a toast; with it: the market opens on the app
		pictures.getChildAt(0).performClick();
		idle();
		assertEquals("您尚未安装应用市场，无法下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With a package of this name installed, the next click opens a market details intent
		// aimed at that package.
		PackageInfo market = new PackageInfo();
		market.packageName = "com.bbk.appstore";
		shadowOf(activity.getPackageManager()).installPackage(market);
		pictures.getChildAt(0).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.telrelix.gamebox", open.getDataString());
		assertEquals("com.bbk.appstore", open.getPackage());

		find(d.getWindow().getDecorView(), "取消").performClick();
		assertFalse(d.isShowing());
		assertFalse(activity.isFinishing());

		// showExitGame creates a new dialog rather than reopening the dismissed one.
		SdkAPI.showExitGame();
		idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit != d && exit.isShowing());
		find(exit.getWindow().getDecorView(), "退出").performClick();
		assertFalse(exit.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkTheListIsDroppedAndItIsAPlainConfirmation() throws Exception {
		// a list kept from before; the start-up without network (no server) drops it
		Constants.isShow = true;
		Constants.appList = new ArrayList<ExitApp>();
		Constants.appList.add(new ExitApp(new JSONObject("{\"app_id\":1101}")));
		// The server is stopped before initialisation, so start-up cannot reach it. The wait
		// confirms that appList is set to null.
		GameServer.stop();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPI(activity, 230);
		assertTrue(waitFor(() -> Constants.appList == null));

		SdkAPI.showExitGame();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ExitGameDialog && d.isShowing());
		assertNull(apps(d));
		find(d.getWindow().getDecorView(), "退出").performClick();
		assertTrue(activity.isFinishing());
	}
}
