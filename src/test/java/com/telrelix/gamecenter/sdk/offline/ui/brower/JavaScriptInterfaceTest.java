/*
 * Exercises the JavaScriptInterface that a page's WebView exposes under LTWebView.JS_NAME. Its
 * methods are called on a separate thread, as page script calls them, and then the main looper is
 * idled so the UI work they post completes. Setup logs an account in through SdkAPI.initAPIT,
 * waits for Global.curAccount, opens the share page in a BrowserActivity and takes the bridge from
 * the WebView shadow. The tests cover closing, messages forwarded to Unity, toasts, account
 * changes on the GameServer, the error page and reload, title entries from showPage, avatar upload
 * after a picked image, and a package download that ends in an install notification.
 */
package com.telrelix.gamecenter.sdk.offline.ui.brower;

import static com.telrelix.gamecenter.sdk.offline.ui.brower.BrowserTest.find;
import static com.telrelix.gamecenter.sdk.offline.ui.brower.BrowserTest.loaded;
import static com.telrelix.gamecenter.sdk.offline.ui.brower.BrowserTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.LTWebView;
import com.telrelix.gamecenter.sdk.offline.utils.PathConfig;
import com.telrelix.gamecenter.server.GameServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bridge, called as a page calls it (window.gamecenter.x() on the bridge thread), in a Unity game */
public class JavaScriptInterfaceTest extends SdkTestBase {
	private Activity game;
	private BrowserActivity browser;
	private View page;
	private JavaScriptInterface js;

	@Before
	public void openPage() throws Exception {
		BrowserDialog.instance = null;
		// Cleared so that the wait below passes only once this test's initialisation has logged
		// in.
		Global.curAccount = null;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPIT(game, 230, null);
		assertTrue(waitFor(() -> Global.curAccount != null));
		SingleAPI.showSharePage(9);
		browser = BrowserTest.open(game);
		page = browser.getWindow().getDecorView();
		js = bridge(page);
	}

	private static JavaScriptInterface bridge(View root) {
		return (JavaScriptInterface) shadowOf(web(root)).getJavascriptInterface(LTWebView.JS_NAME);
	}

	private static void call(Runnable r) throws Exception {
		// join makes sure the bridge method has returned before the looper is idled, so any work
		// it posted to the main thread runs before the assertions.
		Thread t = new Thread(r);
		t.start();
		t.join();
		idle();
	}

	@Test
	public void closeClosesThePageAndBackToHomeInADialogLeavesTheGame() throws Exception {
		call(() -> js.close());
		assertTrue(browser.isFinishing());

		SdkAPI.showKefu();
		idle();
		Dialog dialog = BrowserDialog.instance;
		// The bridge is taken from the dialog's own WebView. backToHome must dismiss the dialog
		// and leave the game running.
		call(() -> bridge(dialog.getWindow().getDecorView()).backToHome());
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void callsReachUnityTheToastAndTheAccountOnTheServer() throws Exception {
		// All six calls run in this order on one thread before the looper is idled once.
		call(() -> {
			js.addItem("gold,5");
			js.giveUserReward("gem,2");
			js.callback("onPageDone", "ok");
			js.showMsg("领取成功");
			js.modifyPassword("pw-new-1");
			js.updateNickname("滑雪熊");
		});
		assertEquals("gold,5", lastUnityMessage("AddItem"));
		assertEquals("gem,2", lastUnityMessage("giveUserReward"));
		assertEquals("ok", lastUnityMessage("onPageDone"));
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		// The account's password and nickname are read from the server by the logged-in uid.
		assertEquals("pw-new-1", GameServer.account(Global.curAccount.uid).getString("password"));
		assertEquals("滑雪熊", GameServer.account(Global.curAccount.uid).getString("nickname"));
	}

	@Test
	public void errorPageReloadsTheFailedUrlAndShowPageSetsTitleAndEntries() throws Exception {
		String url = loaded(page);
		// The failed load of the current URL is reported to the WebViewClient. showErrorPage then
		// loads a local error file, and reload is expected to load that failed URL again.
		shadowOf(web(page)).getWebViewClient().onReceivedError(web(page), -2, "no route", url);
		call(() -> js.showErrorPage());
		// The error page's URL must point at a file that exists on disk.
		assertTrue(new File(Uri.parse(loaded(page)).getPath()).isFile());
		assertTrue(loaded(page).endsWith("error/error.html"));
		call(() -> js.reload());
		assertEquals(url, loaded(page));

		// The JSON holds a title and one data entry. The entry is expected to become a label that
		// loads its url when clicked.
		call(() -> js.showPage("{\"title\":\"好友排行\",\"data\":[{\"title\":\"本周\",\"url\":\"http://users.example:8100/game/page/week\"}]}"));
		assertTrue(find(page, TextView.class, "好友排行").isShown());
		find(page, TextView.class, "本周").performClick();
		assertEquals("http://users.example:8100/game/page/week", loaded(page));
	}

	@Test
	public void selectedAvatarIsUploadedAndThePageAnswered() throws Exception {
		call(() -> js.showSelectAvatar());
		// showSelectAvatar is expected to start a content picker for a result.
		Intent pick = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File img = new File(browser.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(img);
		// A real 120 by 120 PNG is written to the cache directory so that the upload has a
		// decodable image.
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		// The upload runs in the background. On success the page is answered with
		// onUploadAvatar(1, ...), and the URL carries the last path segment of the avatar the
		// server stored.
		assertTrue(waitFor(() -> loaded(page).startsWith("javascript:onUploadAvatar(1,")));
		String avatar = GameServer.account(Global.curAccount.uid).getString("avatar");
		assertTrue(loaded(page).contains(Uri.parse(avatar).getLastPathSegment()));

		// with nobody logged in the upload fails, and the page is told so
		Global.curAccount = null;
		call(() -> js.showSelectAvatar());
		pick = shadowOf(browser).getNextStartedActivityForResult().intent;
		shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		// With no account the same flow ends in onUploadAvatar(0, ...).
		assertTrue(waitFor(() -> loaded(page).startsWith("javascript:onUploadAvatar(0,")));
	}

	@Test
	public void downloadPkgOffersThatPackageFromThatUrl() throws Exception {
		// the system reads the finished file as an APK (the stand-in serves plain bytes)
		PackageInfo apk = new PackageInfo();
		apk.packageName = "com.tencent.mtt";
		apk.versionCode = 1;
		// Registers package info for the path the download is expected to be saved under, so
		// reading that archive yields this package.
		shadowOf(game.getPackageManager()).setPackageArchiveInfo(PathConfig.PATH_DOWNLOAD_APP + "/com.tencent.mtt.apk", apk);
		call(() -> js.downloadPkg("http://downloads.example:8100/com.tencent.mtt.apk", "com.tencent.mtt", "1"));
		Dialog offer = ShadowDialog.getLatestDialog();
		find(offer.getWindow().getDecorView(), TextView.class, "确定").performClick();
		// the finished download's notification installs that package from that file
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the notification with this id exists and its pending intent carries a
		// package extra. That intent's package and path extras must then name the package and a
		// file ending in its apk name.
		assertTrue(waitFor(() -> shadowOf(nm).getNotification(1001) != null
				&& shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent().hasExtra("package")));
		Intent install = shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent();
		assertEquals("com.tencent.mtt", install.getStringExtra("package"));
		assertTrue(install.getStringExtra("path").endsWith("/com.tencent.mtt.apk"));
	}
}
