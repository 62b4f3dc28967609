/*
 * Drives app downloads and the game-box entry points through Robolectric.
 * SdkAPI.downLoadAndInstall shows a confirm dialog, DownloadManager then fetches the APK on a
 * thread into PathConfig.PATH_DOWNLOAD_APP while notification 1001 reports start and end, and an
 * install intent follows; an unfinished DownloadRecord makes the download resume from its recorded
 * size. SingleAPI.showMoreGame fetches the game box's App once, then opens its URL, the store, or
 * the installed box. startGame resets three static singletons by reflection before each test, and
 * dbLock lets a test freeze a running download to check its mid-way state.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.download.DownloadManager;
import com.telrelix.gamecenter.sdk.offline.download.DownloadRecord;
import com.telrelix.gamecenter.sdk.offline.download.DownloadService;
import com.telrelix.gamecenter.sdk.offline.download.DownloadServiceFactory;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.DownloadModel;
import com.telrelix.gamecenter.sdk.offline.ui.NotificationActivity;
import com.telrelix.gamecenter.sdk.offline.utils.DownloadNotificationManager;
import com.telrelix.gamecenter.sdk.offline.utils.PathConfig;
import com.telrelix.gamecenter.server.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class AppDownloadTest extends SdkTestBase {
	/**
	 * Base of each APK URL; the last path part also names the saved file.
	 */
	private static final String HOST = "http://downloads.example:8100/";
	private Activity game;
	/**
	 * Shadow of the game's notification manager, read for notification 1001.
	 */
	private ShadowNotificationManager notices;

	@Before
	public void startGame() throws Exception {
		// singletons that keep an earlier test's context and downloads
		field("com.telrelix.gamecenter.sdk.offline.utils.DownloadNotificationManager", "instance").set(null, null);
		field("com.telrelix.gamecenter.sdk.offline.download.DownloadManager", "mInstance").set(null, null);
		field("com.telrelix.gamecenter.sdk.offline.download.DBDownloadService", "dbHelper").set(null, null);
		// The App cache starts empty so the gamebox test can count getAppInfo posts.
		Global.apps.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPI(game, 230);
		notices = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void aDownloadRunsToItsFileThenOffersTheInstall() throws Exception {
		String url = HOST + "com.tencent.mtt.apk";
		File apk = new File(PathConfig.PATH_DOWNLOAD_APP, "com.tencent.mtt.apk");
		// the system reads the finished file as an APK (the stand-in serves plain bytes)
		shadowOf(game.getPackageManager()).setPackageArchiveInfo(apk.getPath(), pkg("com.tencent.mtt", 1));
		// The third argument chooses which app name the dialog shows; "2" below gives a different
		// one.
		SdkAPI.downLoadAndInstall("com.tencent.mtt", url, "1");
		// Runs the main looper so the dialog is shown before its text is read.
		idle();
		assertTrue(dialogText().contains("确定立即安装\"QQ浏览器\""));
		// Holding the lock stops the download thread at its first record access, so inside this
		// block the task is running but not finished.
		synchronized (dbLock()) {
			confirm();
			assertTrue(waitFor(() -> DownloadManager.getInstance(game).getIsDownloading(url)));
			assertEquals("应用下载开始", notices.getNotification(1001).tickerText);
			DownloadModel again = new DownloadModel();
			again.downUrl = url;
			// addDownloadTask returns 4 for a URL that is already downloading.
			assertEquals(4, DownloadNotificationManager.getInstance(game).addDownloadTask(again));
		}
		// Once the lock is released the download runs to its end and the ticker changes.
		assertTrue(waitFor(() -> "应用下载结束".contentEquals(notices.getNotification(1001).tickerText)));
		assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
		assertFalse(DownloadManager.getInstance(game).hasDownloadTask(game, url));
		// installs at once; the finish notification's tap asks again
		assertInstall(apk, shadowOf(game.getApplication()).getNextStartedActivity());
		// The finish notification opens NotificationActivity with this saved intent; building that
		// activity starts the install again.
		Intent tap = shadowOf(notices.getNotification(1001).contentIntent).getSavedIntent();
		assertInstall(apk, shadowOf(Robolectric.buildActivity(NotificationActivity.class, tap).create().get())
				.getNextStartedActivity());

		// asked again (the film app's text): installed at once
		SdkAPI.downLoadAndInstall("com.tencent.mtt", url, "2");
		idle();
		assertTrue(dialogText().contains("\"QQ电影票\""));
		// The file is already there with matching package info, so confirming goes straight to the
		// install.
		confirm();
		assertTrue(dialogText().contains("开始安装"));
		assertInstall(apk, shadowOf(game.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anUnfinishedDownloadGoesOnFromItsRecord() throws Exception {
		String url = HOST + "com.telrelix.rungame.apk";
		File apk = new File(PathConfig.PATH_DOWNLOAD_APP, "com.telrelix.rungame.apk");
		// 1000 bytes, all 7, which differ from the served bytes at most places, so the check below
		// shows this part was kept rather than fetched again.
		byte[] kept = new byte[1000];
		Arrays.fill(kept, (byte) 7);
		Files.write(apk.toPath(), kept);
		DownloadRecord record = new DownloadRecord();
		record.downloadUrl = url;
		record.fileName = apk.getName();
		record.savePath = PathConfig.PATH_DOWNLOAD_APP;
		record.threadNum = 1;
		// One thread over one block of 65536 bytes, the size served() gives.
		record.fileSize = record.block = 64 * 1024;
		DownloadService db = DownloadServiceFactory.create(game, 1);
		db.createRecord(record);
		// Thread 1 has written 1000 bytes, which the record reports as downloadSize.
		db.updateData(url, Collections.singletonMap(1, 1000));
		assertEquals(1000, db.getRecord(url).downloadSize);

		SdkAPI.downLoadAndInstall("com.telrelix.rungame", url, "1");
		idle();
		// The package info is set under the lock so it is in place before the resumed download can
		// finish and look for it.
		synchronized (dbLock()) {
			confirm();
			shadowOf(game.getPackageManager()).setPackageArchiveInfo(apk.getPath(), pkg("com.telrelix.rungame", 1));
		}
		// The record is deleted once the download completes.
		assertTrue(waitFor(() -> db.getRecord(url) == null));
		byte[] file = Files.readAllBytes(apk.toPath());
		assertArrayEquals(kept, Arrays.copyOf(file, 1000));
		// The rest matches the served bytes from offset 1000 on (byte 1000 is 1000 % 251 = 247),
		// so the download resumed at the recorded size.
		assertArrayEquals(Arrays.copyOfRange(served(), 1000, 65536), Arrays.copyOfRange(file, 1000, file.length));
	}

	@Test
	public void aSecondShowMoreGameUsesTheCachedGamebox() throws Exception {
		String box = HOST + "com.telrelix.gamebox.apk";
		// a cached app of the game itself is not offered
		Global.apps.put(230, new App(new JSONObject().put("app_id", 230).put("down_url", HOST + "game.apk")));
		// The first call fetches app 1100 through getAppInfo and opens its download URL.
		SingleAPI.showMoreGame();
		assertTrue(waitFor(() -> Global.apps.get(1100) != null));
		assertEquals("1100", GameServer.lastPost("/game/getAppInfo").get("re_appid"));
		assertEquals(box, started().getDataString());
		// This call and downloadGamebox use the cached App: the count below stays at one
		// getAppInfo post.
		SingleAPI.showMoreGame();
		assertEquals(box, started().getDataString());
		SingleAPI.downloadGamebox();
		assertEquals(box, started().getDataString());
		assertEquals(1, GameServer.posts("/game/getAppInfo").size());
		// downType 2 with Google Play there: the store
		Global.apps.get(1100).downType = 2;
		Global.apps.get(1100).googlePlayUrl = "market://details?id=com.telrelix.gamebox";
		// Installing this package makes the store available, so the intent goes to it.
		shadowOf(game.getPackageManager()).installPackage(pkg("com.android.vending", 1));
		SingleAPI.showMoreGame();
		assertEquals("com.android.vending", started().getPackage());

		// installed: it opens, unless it runs already
		assertFalse(SingleAPI.isInstallGamebox());
		// A main activity with a launcher filter lets the package manager resolve a launch intent
		// for the installed box.
		ComponentName main = new ComponentName(Global.GAMEBOX_PKG_NAME, "com.telrelix.gamebox.Main");
		shadowOf(game.getPackageManager()).installPackage(pkg(Global.GAMEBOX_PKG_NAME, 3));
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);
		assertTrue(SingleAPI.isInstallGamebox());
		SingleAPI.showMoreGame();
		assertEquals(main, started().getComponent());
		SingleAPI.openGamebox();
		assertEquals(main, started().getComponent());
		// A running process with the box's name makes showMoreGame start nothing.
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
		running.processName = Global.GAMEBOX_PKG_NAME;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(running));
		SingleAPI.showMoreGame();
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
	}

	/** The bytes the stand-in serves for any APK */
	private static byte[] served() {
		// 65536 bytes, byte i being i % 251.
		byte[] apk = new byte[64 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i % 251);
		}
		return apk;
	}

	private static PackageInfo pkg(String name, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		return info;
	}

	private Intent started() throws Exception {
		// A one-slot array lets the lambda store the intent; getNextStartedActivity removes what
		// it returns, so each call gives a newer start.
		Intent[] seen = new Intent[1];
		assertTrue(waitFor(() -> (seen[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null));
		return seen[0];
	}

	private static void assertInstall(File apk, Intent intent) {
		// An install request: VIEW with the APK MIME type, on the downloaded file's path.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(apk.getPath(), intent.getData().getPath());
	}

	/** The texts of the latest dialog, one a line */
	private static String dialogText() {
		StringBuilder sb = new StringBuilder();
		for (TextView v : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<TextView>())) {
			sb.append(v.getText()).append('\n');
		}
		return sb.toString();
	}

	private static List<TextView> texts(View v, List<TextView> found) {
		if (v instanceof TextView) {
			found.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), found);
		}
		return found;
	}

	/** Taps the latest dialog's 确定 */
	private static void confirm() {
		for (TextView v : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<TextView>())) {
			// Clicks each text view reading 确定, then idles so the click's effects run.
			if ("确定".contentEquals(v.getText())) {
				v.performClick();
			}
		}
		idle();
	}

	/** DBDownloadService's lock: while a test holds it, a download waits at its first record access */
	private Object dbLock() throws Exception {
		// Creating a service first so dbHelper is set when it is read.
		DownloadServiceFactory.create(game, 1);
		return field("com.telrelix.gamecenter.sdk.offline.download.DBDownloadService", "dbHelper").get(null);
	}

	private static Field field(String cls, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
