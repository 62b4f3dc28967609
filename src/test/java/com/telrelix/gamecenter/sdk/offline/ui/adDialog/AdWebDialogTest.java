/*
 * Checks the web ad dialog against the GameServer. A game activity is started and its web-ad
 * button clicked, and the URL that the dialog's WebView last loaded is read back through its
 * Robolectric shadow. The first test expects the bundled page to show at once and then to be
 * overwritten on disk by a fetched archive, which is seen as a non-empty page record. The second
 * test has the server send a broken zip and expects the record to stay empty, the bundled page to
 * remain and no archive file to be left.
 */
package com.telrelix.gamecenter.sdk.offline.ui.adDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.ImageLoadBiz;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;
import com.telrelix.gamecenter.sdk.offline.utils.WebPageDownLoader;
import com.telrelix.gamecenter.server.GameServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AdWebDialogTest extends SdkTestBase {

	@Test
	public void webAdShowsTheBundledPageThenTheFetchedOneNextTime() throws Exception {
		MainTest game = Robolectric.buildActivity(MainTest.class).setup().get();
		File page = new File(WebPageDownLoader.getWebPagePath(game), "index/index.html");
		click(game.getWindow().getDecorView(), "Web广告");
		assertEquals("file:///" + page.getPath(), shownUrl());
		assertTrue(text(page).contains("暂无活动内容"));

		// the stand-in's zip is fetched in the background, checked and unpacked over the page
		assertTrue(waitFor(() -> !"".equals(new ImageLoadBiz().readWebPageRecord(game))));
		assertTrue(text(page).contains("网页广告"));
		// Shown a second time, the dialog loads the same local file path, which now holds the
		// fetched content.
		SingleAPI.showWebAd();
		assertEquals("file:///" + page.getPath(), shownUrl());
	}

	@Test
	public void aFetchedPageWhoseMd5DoesNotMatchIsNotKept() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Global.gameContext = game;
		// Set before the ad is requested, so the fetch that showWebAd starts receives the broken
		// archive.
		GameServer.brokenWebZip = true;
		File dir = new File(WebPageDownLoader.getWebPagePath(game));
		SingleAPI.showWebAd();
		// The POST only proves that the request went out. The loop then checks every 50 ms for two
		// seconds that the record never turns non-empty while background work finishes.
		assertTrue(waitFor(() -> GameServer.lastPost("/game/getWebResource") != null));
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			assertEquals("", new ImageLoadBiz().readWebPageRecord(game));
			Thread.sleep(50);
		}
		assertTrue(text(new File(dir, "index/index.html")).contains("暂无活动内容"));
		assertFalse(new File(dir, "web.zip").exists());
	}

	private static String shownUrl() {
		// Reads the most recently created dialog, so it must be called right after the ad is
		// shown.
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		return shadowOf((WebView) find(root, WebView.class, null)).getLastLoadedUrl();
	}

	private static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	static void click(View root, String text) {
		find(root, Button.class, text).performClick();
	}

	/** The first view of that class (and text, if given) under root, or null */
	static View find(View v, Class<?> cls, String text) {
		// Searches depth first in pre-order: the view itself, then each child from left to right,
		// so the first match in tree order wins. When text is given, the view is cast to Button to
		// compare its label.
		if (cls.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), cls, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
