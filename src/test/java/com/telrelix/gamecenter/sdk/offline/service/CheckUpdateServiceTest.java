/*
 * Tests SingleAPI.showInviteGameDialog, which starts CheckUpdateService with type 2: the first
 * call only fetches an invite from /game/getRobotInvite into Global's invite cache, and the next
 * call shows it as an InviteGameDialog. startGame resets the cache, the app entry 1101, the dialog
 * background root and GetInviteMsg's private lastGetMsgTime, so no state from an earlier test
 * carries over. One ServiceController is kept across calls, so later starts reach the same created
 * service with a new intent. The tests then press the dialog's confirm or cancel button and check
 * which activity, if any, it starts.
 */
package com.telrelix.gamecenter.sdk.offline.service;

import static com.telrelix.gamecenter.sdk.offline.ui.brower.BrowserTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.GetInviteMsg;
import com.telrelix.gamecenter.sdk.offline.config.BaseConfig;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.msgDialog.InviteGameDialog;
import com.telrelix.gamecenter.server.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** SingleAPI.showInviteGameDialog: CheckUpdateService type 2 fetches the invite, the next call shows it */
public class CheckUpdateServiceTest extends SdkTestBase {
	private Activity game;
	/**
	 * Created on the first showInvite and reused after that, so the fetch and the show run in one
	 * service instance.
	 */
	private ServiceController<CheckUpdateService> service;

	@Before
	public void startGame() throws Exception {
		// Empties the cached invite, so the first call has to fetch.
		Global.addCacheInviteData(null);
		Global.apps.remove(1101);
		BaseConfig.DIALOG_FLAG_BG_URL_ROOT = null;
		Field last = GetInviteMsg.class.getDeclaredField("lastGetMsgTime");
		last.setAccessible(true);
		// Reflection sets the private time to -1, so a value left by an earlier test does not
		// carry into this one.
		last.setLong(null, -1);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SingleAPI.initAPI(game, 230, 1);
		// Clears dialogs recorded during init, so getLatestDialog only sees dialogs the tests
		// show.
		ShadowDialog.reset();
	}

	/** showInviteGameDialog, then the service runs the intent it was started with */
	private void showInvite() {
		SingleAPI.showInviteGameDialog(game);
		Intent started;
		// Skips other services started along the way until CheckUpdateService's intent turns up.
		do {
			started = shadowOf(game.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(CheckUpdateService.class.getName()));
		assertEquals(2, started.getIntExtra("type", 0));
		service = service == null ? Robolectric.buildService(CheckUpdateService.class, started).create() : service;
		service.withIntent(started).startCommand(0, 1);
	}

	private InviteGameDialog shown() throws Exception {
		// The dialog appears after work off the main thread, so it is polled.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof InviteGameDialog));
		return (InviteGameDialog) ShadowDialog.getLatestDialog();
	}

	/** The dialog's ImageButtons in layout order: confirm, then cancel */
	private static List<View> buttons(View v, List<View> out) {
		// Depth-first, so buttons come back in layout order.
		if (v instanceof ImageButton) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			buttons(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	private static View button(InviteGameDialog d, int i) {
		return buttons(d.getWindow().getDecorView(), new ArrayList<View>()).get(i);
	}

	@Test
	public void secondCallShowsTheInviteTheFirstFetchedAndConfirmOffersItsDownload() throws Exception {
		showInvite();
		// The first call only fills the cache and shows no dialog.
		assertTrue(waitFor(() -> Global.getCacheInviteData() != null));
		assertNotNull(GameServer.lastPost("/game/getRobotInvite"));
		assertNull(ShadowDialog.getLatestDialog());

		showInvite();
		InviteGameDialog dialog = shown();
		// Showing the invite sets the dialog background root from the fetched data.
		assertEquals("http://users.example:8100/img/", BaseConfig.DIALOG_FLAG_BG_URL_ROOT);
		assertTrue(find(dialog.getWindow().getDecorView(), TextView.class, "小熊").isShown());
		// 快跑小熊 is not installed: confirm opens its download address
		button(dialog, 0).performClick();
		Intent download = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://downloads.example:8100/com.telrelix.rungame.apk", download.getDataString());
		// Confirm also dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmOpensTheInstalledGameAndCancelCloses() throws Exception {
		ComponentName main = new ComponentName("com.telrelix.rungame", "com.telrelix.rungame.Main");
		// A launcher activity registered for the invited game's package makes it appear installed,
		// so confirm launches it instead of a download.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);
		showInvite();
		assertTrue(waitFor(() -> Global.getCacheInviteData() != null));

		showInvite();
		button(shown(), 0).performClick();
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(main, opened.getComponent());
		assertTrue(opened.getExtras().toString().contains("1002"));

		// Clearing recorded dialogs makes shown wait for the third call's dialog instead of
		// returning the second one at once.
		ShadowDialog.reset();
		showInvite();
		InviteGameDialog dialog = shown();
		button(dialog, 1).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closes the dialog without starting any activity.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
