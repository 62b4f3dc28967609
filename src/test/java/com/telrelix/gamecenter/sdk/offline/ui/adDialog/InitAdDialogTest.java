/*
 * Drives the initial ad dialog, InitAdDialog, through SingleAPI and advances the main looper by
 * hand, so timed closes can be checked inside exact time windows. Each test starts a plain
 * Activity and stores it in Global.gameContext, which the no-argument SingleAPI calls use. The
 * tests cover the timed close and its single callback, early closes by the X, Back and
 * hideHalfDialog, the DialogActivitys host that finishes when the ad ends, fails to load or was
 * shown before, and the full-screen layout. The helpers read the description of the picture's
 * bitmap to tell which file it was decoded from.
 */
package com.telrelix.gamecenter.sdk.offline.ui.adDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.telrelix.gamecenter.sdk.offline.DialogActivitys;
import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.ImageLoadBiz;
import com.telrelix.gamecenter.server.GameServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class InitAdDialogTest extends SdkTestBase {
	private Activity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The no-argument showHalfAdDialog and hideHalfDialog calls later in the tests act on this
		// activity.
		Global.gameContext = game;
	}

	@Test
	@Config(qualifiers = "land")
	public void halfAdShowsTheStandInsPictureAndClosesItselfInLandscape() throws Exception {
		AtomicInteger results = new AtomicInteger();
		// Counts callback invocations: it must stay 0 while the dialog shows and reach exactly 1
		// after it closes.
		InitAdDialog dialog = SingleAPI.showHalfAdDialog(game, results::incrementAndGet);
		assertTrue(waitFor(dialog::isShowing));
		assertTrue(picture(dialog).contains("/big_ad.png"));
		// the stand-in's showtime is 3 s from the load, then the picture slides away in 1 s
		advance(1500);
		assertTrue(dialog.isShowing());
		assertEquals(0, results.get());
		advance(2600);
		assertFalse(dialog.isShowing());
		assertEquals(1, results.get());
	}

	@Test
	public void xBackAndHideCloseItEarly() throws Exception {
		// A 60 s showtime keeps the timer from closing the dialog, so each close that follows can
		// come only from the action under test.
		GameServer.seed().getJSONObject("bigAd").put("showtime", 60);
		AtomicInteger byX = new AtomicInteger();
		InitAdDialog dialog = SingleAPI.showHalfAdDialog(game, byX::incrementAndGet);
		assertTrue(waitFor(dialog::isShowing));
		image(dialog).getChildAt(0).performClick(); // X
		// 1100 ms covers the 1 s slide-out that follows an early close.
		advance(1100);
		assertFalse(dialog.isShowing());
		assertEquals(1, byX.get());

		AtomicInteger byBack = new AtomicInteger();
		InitAdDialog second = SingleAPI.showHalfAdDialog(game, byBack::incrementAndGet);
		assertTrue(waitFor(second::isShowing));
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		advance(1100);
		assertFalse(second.isShowing());
		assertEquals(1, byBack.get());

		InitAdDialog third = SingleAPI.showHalfAdDialog(game, null);
		assertTrue(waitFor(third::isShowing));
		SingleAPI.hideHalfDialog();
		idle();
		assertFalse(third.isShowing());
		// After hideHalfDialog, the no-argument call is expected to start no activity.
		SingleAPI.showHalfAdDialog();
		assertNull(shadowOf(game).getNextStartedActivity());

		// hidden before it has loaded: once loaded it is not shown
		InitAdDialog hidden = SingleAPI.showHalfAdDialog(game, null);
		// Hidden before loading finishes. The wait for the content view to gain children shows
		// that loading completed, and the dialog must still not be showing.
		SingleAPI.hideHalfDialog();
		assertTrue(waitFor(() -> ((ViewGroup) hidden.findViewById(android.R.id.content)).getChildCount() > 0));
		assertFalse(hidden.isShowing());
	}

	@Test
	public void dialogActivityShowsTheAdAndFinishesWhenItGoesOrFailsToLoad() throws Exception {
		// With needShow set, the no-argument call starts an activity whose intent carries the
		// action extra checked below. The same intent is reused to build all three hosts.
		InitAdDialog.needShow = true;
		SingleAPI.showHalfAdDialog();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(10001, intent.getIntExtra("action", 0));
		DialogActivitys host = Robolectric.buildActivity(DialogActivitys.class, intent).setup().get();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof InitAdDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		assertFalse(host.isFinishing());
		// 4100 ms of looper time covers the 3 s showtime and the 1 s slide-out, after which the
		// host finishes.
		advance(4100);
		assertTrue(host.isFinishing());

		// the picture can't be fetched: the host finishes at once
		GameServer.seed().getJSONObject("bigAd").put("image", GameServer.HOST + "/img/missing.txt");
		DialogActivitys failed = Robolectric.buildActivity(DialogActivitys.class, intent).setup().get();
		assertTrue(waitFor(failed::isFinishing));

		// the ad was shown before: the host finishes at once too
		new ImageLoadBiz().writeShowAdRecord(game, "true");
		DialogActivitys shown = Robolectric.buildActivity(DialogActivitys.class, intent).setup().get();
		assertTrue(waitFor(shown::isFinishing));
	}

	@Test
	public void showAdDialogLoadsTheAdFullScreen() throws Exception {
		SingleAPI.showAdDialog(game, null);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof InitAdDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(picture(dialog).contains("/big_ad.png"));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image(dialog).getLayoutParams().width);
	}

	private static ViewGroup image(Dialog dialog) {
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		// The picture container is the first child of the content view's first child. Both image
		// and picture rely on that nesting.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** Robolectric's description of the shown bitmap: it names the file it was decoded from */
	private static String picture(Dialog dialog) {
		return shadowOf(((BitmapDrawable) image(dialog).getBackground()).getBitmap()).getDescription();
	}

	private static void advance(long ms) {
		// idleFor runs the tasks posted on the main looper up to the given time, so delayed closes
		// fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
