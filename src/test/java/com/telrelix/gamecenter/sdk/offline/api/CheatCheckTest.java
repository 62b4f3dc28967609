/*
 * Start-up stores the server's cheat-package list as a JSON array in SharedPreferences, and
 * isInstallXiu matches installed packages against it. Once one matches, the next initAPI shows a
 * warning toast and addRankDataT neither posts nor answers Unity.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.server.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SdkAPI.isInstallXiu, the cheat check against the server's list */
public class CheatCheckTest extends SdkTestBase {

	@Test
	public void aListedCheatAppIsWarnedAboutAndBlocksRankUploads() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPI(act, 230);
		SharedPreferences sp = act.getSharedPreferences("check_apk_file", Context.MODE_PRIVATE);
		// The list is fetched on the start-up thread, so the test waits until it is stored.
		assertTrue(waitFor(() -> !sp.getString("check_apk", "").isEmpty()));
		assertEquals("[\"com.cheat.speedhack\",\"cn.mc1.sq\"]", sp.getString("check_apk", ""));
		assertFalse(SdkAPI.isInstallXiu());
		// Lets the first start's thread end before starting again.
		assertTrue(waitFor(() -> GameServer.posts("/game/getMailList").size() == 1));

		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "cn.mc1.sq";
		shadowOf(act.getPackageManager()).installPackage(cheat);
		assertTrue(SdkAPI.isInstallXiu());
		SdkAPI.initAPI(act, 230);
		idle();
		assertTrue(ShadowToast.showedToast("您手机上检测出作弊软件，分数将无法上传！"));

		SdkAPI.addRankDataT("{\"score\":999}", "onRank");
		// The pause gives any upload thread time to post, so an empty list below means none was
		// sent.
		Thread.sleep(500);
		idle();
		assertTrue(GameServer.posts("/game/addRankData").isEmpty());
		assertNull(lastUnityMessage("onRank"));
		// the second start's thread ends with the mail list
		assertTrue(waitFor(() -> GameServer.posts("/game/getMailList").size() == 2));
	}
}
