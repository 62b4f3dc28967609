/*
 * Drives the pay demo's buttons and checks the SDK views they bring up. The first button shows the
 * banner, the second hides it, the first again shows that same banner instead of adding another,
 * and the third opens the half-screen ad dialog. SdkTestBase supplies the server, the device state
 * and the idle and waitFor helpers.
 */
package com.telrelix.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixletro.paydemo.UnityPayDemoActivity;
import com.joym.backkomskiing.R;
import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.ui.adDialog.InitAdDialog;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.AdBanner;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.AdBannerTest;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PaymentJoyViewsTest extends SdkTestBase {

	@Test
	public void payDemoButtonsShowAndHideTheBannerAndShowTheHalfScreenAd() throws Exception {
		// a fresh process: no banner added yet and the SDK not initialised
		Field banner = SdkAPI.class.getDeclaredField("staBannerView");
		// Reflection is needed because staBannerView is not public; clearing it makes the next
		// show create and add a new banner.
		banner.setAccessible(true);
		banner.set(null, null);
		// With gameContext null, a later PaymentJoy.showSpotView call sets it to the activity
		// passed in before it opens the dialog.
		Global.gameContext = null;
		UnityPayDemoActivity demo = Robolectric.buildActivity(UnityPayDemoActivity.class).setup().get();

		demo.findViewById(R.id.btn1).performClick();
		AdBanner view = AdBannerTest.find(demo.getWindow().getDecorView());
		// Polls for up to 10 s, because the banner becomes visible with banner_1.png only after
		// main-looper work has run.
		assertTrue(waitFor(() -> view.getVisibility() == View.VISIBLE && AdBannerTest.showing(view, "/banner_1.png")));
		demo.findViewById(R.id.btn2).performClick();
		// Hiding needs only the queued main-looper work, so a single idle is enough here instead
		// of waitFor.
		idle();
		assertEquals(View.GONE, view.getVisibility());
		demo.findViewById(R.id.btn1).performClick();
		idle();
		// assertSame on the found view shows that the second show reused the first AdBanner rather
		// than adding a new one.
		assertSame(view, AdBannerTest.find(demo.getWindow().getDecorView()));
		assertEquals(View.VISIBLE, view.getVisibility());

		demo.findViewById(R.id.btn3).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof InitAdDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
	}
}
