/*
 * Robolectric tests of the ad banner. The tests find the banner by type in the window, whether
 * MainTest's own or the one SdkAPI.showBannerView adds. They then advance the main looper's clock
 * to watch the pictures take turns every 5 s. They also open and close BannerDialog from the main
 * thread and from another thread. Finally, they check that hiding and showing the banner again
 * starts the showtime afresh, and that the picture on screen is not recycled when two loads
 * overlap.
 */
package com.telrelix.gamecenter.sdk.offline.ui.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.BannerDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AdBannerTest extends SdkTestBase {

	@Test
	public void mainTestsBannerShowsTheStandInsAdsInTurn() throws Exception {
		MainTest game = Robolectric.buildActivity(MainTest.class).setup().get();
		AdBanner banner = find(game.getWindow().getDecorView());
		assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE && showing(banner, "/banner_1.png")));
		// each stays for its showtime, 5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(showing(banner, "/banner_1.png"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(waitFor(() -> showing(banner, "/banner_2.png")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertTrue(waitFor(() -> showing(banner, "/banner_1.png")));

		SdkAPI.showBannerDialog(game);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BannerDialog && dialog.isShowing());
		assertTrue(waitFor(() -> showing(find(dialog.getWindow().getDecorView()), "/banner_1.png")));
		SdkAPI.closeBannerDialog();
		assertFalse(dialog.isShowing());

		// a Unity game calls the T form from its own thread
		Thread unity = new Thread(SdkAPI::showBannerDialogT);
		unity.start();
		unity.join();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog fromUnity = ShadowDialog.getLatestDialog();
		assertTrue(fromUnity != dialog && fromUnity instanceof BannerDialog && fromUnity.isShowing());
		SdkAPI.closeBannerDialog();
		assertFalse(fromUnity.isShowing());
	}

	@Test
	public void showingTheBannerAgainKeepsOneTimerAndItsPicture() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPI(game, 230);
		// the banner an earlier test's game kept
		Field kept = SdkAPI.class.getDeclaredField("staBannerView");
		kept.setAccessible(true);
		kept.set(null, null);
		SdkAPI.showBannerView(game);
		AdBanner banner = find(game.getWindow().getDecorView());
		assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE && showing(banner, "/banner_1.png")));
		// hidden and shown again 2 s on: the next ad, which then stays its full 5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		SdkAPI.hideBannerView();
		SdkAPI.showBannerView(game);
		assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE && showing(banner, "/banner_2.png")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// The real-time sleep lets work running off the main looper finish; idle then runs what it
		// posted back.
		Thread.sleep(500);
		idle();
		assertTrue(showing(banner, "/banner_2.png"));

		// two pictures loaded before either is shown: the one shown is not recycled
		banner.resume();
		banner.resume();
		Thread.sleep(1000);
		idle();
		ImageView picture = (ImageView) banner.getChildAt(0);
		assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
	}

	/** Whether the banner's picture is the one decoded from that file */
	public static boolean showing(AdBanner banner, String file) {
		ImageView picture = (ImageView) banner.getChildAt(0);
		return picture.getDrawable() instanceof BitmapDrawable && shadowOf(
				((BitmapDrawable) picture.getDrawable()).getBitmap()).getDescription().contains(file);
	}

	/**
	 * Children are searched before v itself, so among nested AdBanners the innermost is returned.
	 */
	public static AdBanner find(View v) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AdBanner found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return v instanceof AdBanner ? (AdBanner) v : null;
	}
}
