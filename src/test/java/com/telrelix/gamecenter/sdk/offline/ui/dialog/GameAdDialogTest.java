package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.JavaGame;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.biz.GameAdBiz;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;
import com.telrelix.gamecenter.server.GameServer;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class GameAdDialogTest extends SdkTestBase {

	/**
	 * Each test starts from no ads in memory, no account and no recorded Java calls, so nothing
	 * carries over between tests.
	 */
	@Before
	public void reset() {
		// the ads in memory and the account come from this test's start-up
		ReflectionHelpers.setStaticField(GameAdBiz.class, "instance", null);
		// Every test waits for curAccount to become non-null; an account left by an earlier test
		// would end that wait before this test's login.
		Global.curAccount = null;
		// JavaGame.calls is static, and the pk-ad test asserts its whole contents, so earlier
		// calls must go.
		JavaGame.calls.clear();
	}

	/** The first view under v (itself included) that matches, or null */
	static View find(View v, Predicate<View> match) {
		// Depth-first with the parent checked before its children, in index order: of several
		// matches, the topmost and earliest wins.
		if (match.test(v)) {
			return v;
		}
		// The instanceof test sits in the loop condition, so a leaf view skips the loop and is
		// never cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view under v showing that text, or null */
	static View find(View v, String text) {
		// The whole shown text must be equal; a view whose text only contains it does not match.
		return find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
	}

	private static ViewPager pager(Dialog d) {
		// The pager must be the first child of view 16396; a layout that wraps it makes this cast
		// fail.
		return (ViewPager) ((ViewGroup) d.findViewById(16396)).getChildAt(0);
	}

	private static String title(Dialog d) {
		// Reads the first child of view 4119; its second child is the close button tapped in the
		// first test.
		return ((TextView) ((ViewGroup) d.findViewById(4119)).getChildAt(0)).getText().toString();
	}

	/** Moves to the page and taps the confirm/details button; answers the click logged */
	private static Map<String, String> tap(Dialog d, int page) throws Exception {
		pager(d).setCurrentItem(page);
		idle();
		// Counted before the click, so the wait below needs a new log entry and not one left by an
		// earlier tap.
		int logged = GameServer.posts("/game/addGameClickLog").size();
		((ViewGroup) d.findViewById(16393)).getChildAt(0).performClick();
		// The log reaches the server asynchronously, so the count is polled rather than read once.
		assertTrue(waitFor(() -> GameServer.posts("/game/addGameClickLog").size() > logged));
		return GameServer.lastPost("/game/addGameClickLog");
	}

	@Test
	public void adButtonShowsTheServerAdsAndActsOnNoticeAndUrlAds() throws Exception {
		MainTest activity = Robolectric.buildActivity(MainTest.class).setup().get();
		// Waits for the account because the click log below must carry its token.
		assertTrue(waitFor(() -> Global.curAccount != null));
		find(activity.getWindow().getDecorView(), "弹框").performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof GameAdDialog && d.isShowing());
		// one page per ad of the stand-in, a dot for each
		assertEquals(7, pager(d).getAdapter().getCount());
		// The dots are the fourth child of the parent of view 4119, one per page, so both counts
		// are 7.
		assertEquals(7, ((ViewGroup) ((ViewGroup) d.findViewById(4119).getParent()).getChildAt(3)).getChildCount());
		assertEquals("公告", title(d));

		// the notice's button goes to the next page, and the tap is logged
		Map<String, String> log = tap(d, 0);
		assertEquals("1", log.get("id"));
		assertEquals("1", log.get("type"));
		assertEquals(Global.curAccount.token.value, log.get("token"));
		assertEquals(1, pager(d).getCurrentItem());
		assertEquals("活动", title(d));
		assertTrue(d.isShowing());

		// the URL ad opens the browser with the uid added
		assertEquals("3", tap(d, 2).get("id"));
		assertEquals("http://users.example:8100/game/page/activity?from=ad&uid=" + Global.curAccount.uid,
				shadowOf(activity).getNextStartedActivity().getDataString());

		// the close button and Home close it; closed, its pages stop turning
		((ViewGroup) d.findViewById(4119)).getChildAt(1).performClick();
		assertFalse(d.isShowing());
		// Read by reflection, so the field name must match the dialog's own.
		assertTrue(((ExecutorService) ReflectionHelpers.getField(d, "scheduledExecutorService")).isShutdown());
		// shown again: the same pages and dots, once each
		d.show();
		// Still 7, not 14: showing the dialog again must not add its pages or dots a second time.
		assertEquals(7, pager(d).getAdapter().getCount());
		assertEquals(7, ((ViewGroup) ((ViewGroup) d.findViewById(4119).getParent()).getChildAt(3)).getChildCount());
		d.dismiss();
		// This must build a new dialog rather than reuse d, which is checked below.
		SdkAPI.showInitAdT("{}");
		idle();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != d && again.isShowing());
		// Home arrives as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey"; the dialog closes on
		// that broadcast.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertFalse(again.isShowing());
	}

	@Test
	public void pkAdGoesToTheJavaGameOrToUnityByDeveloperType() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a Java game: the class and methods of assets/usermsg.properties
		SdkAPI.initAPI(activity, 230);
		assertTrue(waitFor(() -> Global.curAccount != null));
		SdkAPI.showInitAd("{}");
		Dialog d = ShadowDialog.getLatestDialog();
		tap(d, 3);
		assertFalse(d.isShowing());
		// The tapped dialog has closed, so a fresh one is shown for the second tap.
		SdkAPI.showInitAd("{}");
		tap(ShadowDialog.getLatestDialog(), 5);
		// Page 3 called gameFight with 1 and page 5 called discount with 2, in that order.
		assertEquals("[gameFight 1, discount 2]", JavaGame.calls.toString());
		assertNull(lastUnityMessage("JumpIntoGameType"));

		// a Unity game: the value goes to Unity
		Global.curAccount = null;
		SdkAPI.initAPIT(activity, 230, null);
		assertTrue(waitFor(() -> Global.curAccount != null));
		SdkAPI.showInitAdT("{}");
		idle();
		tap(ShadowDialog.getLatestDialog(), 3);
		assertEquals("1", lastUnityMessage("JumpIntoGameType"));
		// Still 2: the Unity path makes no Java call.
		assertEquals(2, JavaGame.calls.size());
	}

	@Test
	public void showInitAdFallsBackToTheSavedListAndOpensNothingOffline() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPI(activity, 230);
		assertTrue(waitFor(() -> Global.curAccount != null));
		// no ads in memory (a new process): the list saved at start-up is shown
		ReflectionHelpers.setStaticField(GameAdBiz.class, "instance", null);
		SdkAPI.showInitAd("{}");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof GameAdDialog && d.isShowing());
		assertEquals(7, pager(d).getAdapter().getCount());
		d.dismiss();

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, neither form opens a dialog, so the latest dialog stays d.
		shadowOf(cm).setActiveNetworkInfo(null);
		SdkAPI.showInitAdT("{}");
		SdkAPI.showInitAd("{}");
		// Without idle(), a dialog that showInitAdT posts to the main looper would not show yet,
		// and the check would pass for the wrong reason.
		idle();
		assertSame(d, ShadowDialog.getLatestDialog());
	}
}
