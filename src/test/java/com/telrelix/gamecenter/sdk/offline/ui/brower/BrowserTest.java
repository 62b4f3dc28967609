/*
 * Checks that the page openers in SingleAPI, SdkAPI and the demo game's buttons load the expected
 * URLs and query parameters. Pages open either in a BrowserActivity built from the intent the game
 * started or in the BrowserDialog held in the static BrowserDialog.instance. The helpers search
 * the view tree, read the WebView's last loaded URL from its shadow, and test the window's
 * full-screen flag. JavaScriptInterfaceTest reuses open, find, web and loaded.
 */
package com.telrelix.gamecenter.sdk.offline.ui.brower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;
import com.telrelix.gamecenter.sdk.offline.utils.EncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The page openers: each loads its own URL with its own parameters, in BrowserActivity or BrowserDialog */
public class BrowserTest extends SdkTestBase {
	private MainTest game;

	@Before
	public void startGame() {
		// instance is static, so it is cleared here to keep a dialog left by an earlier test from
		// satisfying the rank test.
		BrowserDialog.instance = null;
		game = Robolectric.buildActivity(MainTest.class).setup().get();
	}

	/** The BrowserActivity the game started */
	static BrowserActivity open(Activity game) {
		// Builds the activity from the last intent the game started, so it must be called right
		// after the opener runs.
		return Robolectric.buildActivity(BrowserActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** The first view of that type (and text, when given) under v */
	public static View find(View v, Class<?> type, String text) {
		// Pre-order depth-first search. When text is given, the view is cast to TextView to
		// compare its label.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static WebView web(View root) {
		return (WebView) find(root, WebView.class, null);
	}

	static String loaded(View root) {
		return shadowOf(web(root)).getLastLoadedUrl();
	}

	static boolean fullScreen(Activity page) {
		// Tests only the FLAG_FULLSCREEN bit of the window flags and ignores every other flag.
		return (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void activityPageButtonOpensTheActivityPageFullScreen() {
		find(game.getWindow().getDecorView(), TextView.class, "进入活动页面").performClick();
		BrowserActivity page = open(game);
		assertEquals(URLConfig.URL_ACTIVITY_PAGE, loaded(page.getWindow().getDecorView()));
		assertTrue(fullScreen(page));
	}

	@Test
	public void titledPageShowsItsTitleAndBackWalksTheHistoryThenCloses() {
		SingleAPI.showAwardPage(5);
		BrowserActivity browser = open(game);
		View page = browser.getWindow().getDecorView();
		assertEquals(URLConfig.VIEW_PRIZE_URL + "?type=5", loaded(page));
		assertFalse(fullScreen(browser));
		assertNotNull(find(page, TextView.class, Res.getString(game, "web_title_prize")));

		// the page moved on to a second one: Back returns to the first, then closes
		shadowOf(web(page)).pushEntryToHistory(loaded(page));
		shadowOf(web(page)).pushEntryToHistory(URLConfig.ROOT + "page/next");
		browser.onBackPressed();
		assertEquals(URLConfig.VIEW_PRIZE_URL + "?type=5", web(page).getUrl());
		assertFalse(browser.isFinishing());
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void itemDetailShowsTheBundledLocalPage() throws Exception {
		SingleAPI.showItemDetailPage("77", "1");
		assertEquals("file:///android_asset/award/shiwu.html?data=77", loaded(open(game).getWindow().getDecorView()));
		// Opening the asset throws if the bundled page is missing, so the test also fails when the
		// loaded URL points at no file.
		game.getAssets().open("award/shiwu.html").close();
	}

	@Test
	public void rankButtonOpensTheOldRankInADialogThatCloseCurrentDialogCloses() {
		find(game.getWindow().getDecorView(), TextView.class, "排行页面").performClick();
		idle();
		BrowserDialog dialog = BrowserDialog.instance;
		assertTrue(dialog.isShowing());
		Uri url = Uri.parse(loaded(dialog.getWindow().getDecorView()));
		// Clearing the query compares the base URL alone. The parameters are then checked one by
		// one, so their order does not matter.
		assertEquals(URLConfig.URL_BEAR_OLD_RANK, url.buildUpon().clearQuery().build().toString());
		assertEquals("2", url.getQueryParameter("isScore"));
		// The list and Scroe parameters must equal EncryptUtil.encrypt of "1_2_3" and of the empty
		// string with the key "hijoy".
		assertEquals(EncryptUtil.encrypt("1_2_3", "hijoy"), url.getQueryParameter("list"));
		assertEquals(EncryptUtil.encrypt("", "hijoy"), url.getQueryParameter("Scroe"));

		// closeCurrentDialog must dismiss the dialog and clear the static instance, and must leave
		// the game running.
		SdkAPI.closeCurrentDialog();
		assertFalse(dialog.isShowing());
		assertNull(BrowserDialog.instance);
		assertFalse(game.isFinishing());
	}
}
