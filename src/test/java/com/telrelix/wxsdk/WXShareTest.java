/*
 * Robolectric tests of the share flow. MainActivity's share buttons ask GameServer for share data
 * through /game/shareApp, then start WXEntryActivity with a type extra: 0 for text and link, 1 for
 * a screenshot. The installed app is faked with Robolectric's package manager. A server failure is
 * faked by stopping GameServer, and a missing channel file by a context that loses its assets
 * after the first read. Each failure path must toast and start nothing.
 */
package com.telrelix.wxsdk;

import static com.telrelix.gamecenter.sdk.offline.Global.appId;
import static com.telrelix.gamecenter.sdk.offline.Global.curAccount;
import static com.telrelix.gamecenter.sdk.offline.Global.gameContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.joym.backkomskiing.R;
import com.joym.xiongchumo2.sj360.wxapi.WXEntryActivity;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.server.GameServer;
import com.telrelix.wxsdk.api.WXApi;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WXShareTest extends SdkTestBase {

	@Before
	public void reset() {
		// curAccount is statically imported from the gamecenter Global, while shareApp and
		// shareBitmap belong to this package's own Global. All three are static, so values left by
		// an earlier test would otherwise remain.
		curAccount = null;
		Global.shareApp = null;
		Global.shareBitmap = null;
	}

	/**
	 * Only a PackageInfo under that package name is registered with the package manager, which is
	 * enough for a check that the package is installed.
	 */
	private static void installWeChat(Activity activity) {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weChat);
	}

	/** The WeChat share screen started from the activity */
	private static Intent shareScreen(Activity activity) throws Exception {
		// The wait covers an activity started after the server's reply. Peeking leaves the intent
		// in place for getNextStartedActivity to take.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void shareButtonStartsWeChatWithTheServerTextAndTheScore() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, gameContext);
		assertEquals(1151, appId);
		assertTrue(waitFor(() -> curAccount != null));

		activity.findViewById(R.id.wx_friend_shareButton).performClick();
		idle();
		assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity takes the intent it returns, so null means no share screen was
		// started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		installWeChat(activity);
		activity.findViewById(R.id.wx_friendCircular_shareButton).performClick();
		// Type 0 is the text share. The next test sets the seed's share type to 1 and gets type 1.
		assertEquals(0, shareScreen(activity).getIntExtra("type", -1));
		// asked with the game config's id and the channel of cha.chg
		Map<String, String> asked = GameServer.lastPost("/game/shareApp");
		// These ids differ from the appId of 1151 asserted above: the share request carries the
		// game config's id 230 and channel 1001.
		assertEquals("230", asked.get("app_id"));
		assertEquals("1001", asked.get("channel_id"));
		// The score of 1000 is filled into the server's share text. The URL gets gameid,
		// channel_id and the signed-in uid appended.
		assertEquals("我在熊出没滑雪里得了1000分，快来挑战我！", Global.shareApp.content);
		assertEquals("http://users.example:8100/game/page/share?&gameid=230&channel_id=1001&uid="
				+ curAccount.uid, Global.shareApp.url);
	}

	@Test
	public void pictureShareTakesTheScreenAndNoShareDataToasts() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		installWeChat(activity);
		// seed() returns the live object, so this edit changes what shareApp answers for the rest
		// of the server's run.
		GameServer.seed().getJSONObject("share").put("type", 1);
		activity.findViewById(R.id.wx_friend_shareButton).performClick();
		assertEquals(1, shareScreen(activity).getIntExtra("type", -1));
		assertNotNull(Global.shareBitmap);

		// With the server stopped, the shareApp request fails, and the toast may arrive only after
		// that failed request, hence the wait.
		GameServer.stop();
		activity.findViewById(R.id.wx_friend_shareButton).performClick();
		assertTrue(waitFor(() -> "获取分享数据失败".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aMissingChannelFileIsAConfigError() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		installWeChat(activity);
		// the game config is read; the channel file cha.chg is not there
		Context noChannelFile = new ContextWrapper(activity) {
			private int reads;

			@Override
			public AssetManager getAssets() {
				// The first getAssets call gets the activity's assets, so the game config reads
				// fine. Every later call gets the system assets, where cha.chg is absent. The test
				// therefore relies on the config being read before the channel file.
				return reads++ == 0 ? super.getAssets() : Resources.getSystem().getAssets();
			}
		};
		// shareWeiXin is called directly with a score of 1000 and the wrapped context, without any
		// button.
		WXApi.shareWeiXin(noChannelFile, 1000);
		idle();
		assertEquals("微信分享配置文件错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
