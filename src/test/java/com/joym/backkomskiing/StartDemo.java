package com.joym.backkomskiing;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: with the server stand-in up and the device online, builds the activity named by
 * -Dactivity, lets the SDK's start-up work finish and prints its screen, each visible view's
 * class and text. With -Dclick=<text> it then clicks that button and prints the toast and dialog
 * that follow. Run it with mvn test -Dtest=StartDemo -Dactivity=... [-Dclick=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartDemo {

	@Test
	public void start() throws Exception {
		GameServer.start();
		try {
			SdkTestBase.setDevice();
			// Class.forName(null) throws NullPointerException when -Dactivity is absent;
			// asSubclass throws ClassCastException for a class that is not an Activity.
			Class<? extends Activity> cls = Class.forName(System.getProperty("activity")).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls).setup().get();
			// when the activity started the SDK, wait for its login
			SdkTestBase.waitFor(() -> Global.gameContext == null || Global.curAccount != null);
			// The condition can hold before the UI work it triggered has run, so the looper is
			// idled a while longer.
			settle();
			System.out.println("== " + cls.getName());
			print(activity.getWindow().getDecorView(), "");

			String click = System.getProperty("click");
			// An empty -Dclick is treated the same as no -Dclick.
			if (click != null && click.length() > 0) {
				// Takes the first visible TextView, depth first, whose text equals click exactly;
				// Button is a TextView.
				View button = find(activity.getWindow().getDecorView(), click);
				System.out.println("== click \"" + click + "\"" + (button == null ? ": no such button" : ""));
				if (button != null) {
					// Snapshots taken before the click, so only a toast or dialog it causes
					// counts.
					final int toasts = ShadowToast.shownToastCount();
					final Dialog before = ShadowDialog.getLatestDialog();
					button.performClick();
					// Gives up after 10 s with neither; the prints below then show nothing new.
					SdkTestBase.waitFor(() -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != before);
					settle();
					if (ShadowToast.shownToastCount() > toasts) {
						System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
					}
					Dialog dialog = ShadowDialog.getLatestDialog();
					// A dialog already showing before the click is not printed again, and one
					// already dismissed is skipped.
					if (dialog != null && dialog != before && dialog.isShowing()) {
						System.out.println("dialog: " + dialog.getClass().getName());
						print(dialog.getWindow().getDecorView(), "  ");
					}
				}
			}
		} finally {
			// Runs even when building the activity or clicking throws.
			GameServer.stop();
		}
	}

	/** Idles the main looper for a second, so work started by the last step can end */
	private static void settle() throws InterruptedException {
		// About one second, idling every 50 ms; the last idle runs work posted during the final
		// sleep.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			SdkTestBase.idle();
			Thread.sleep(50);
		}
		SdkTestBase.idle();
	}

	private static View find(View v, String text) {
		// A hidden view's whole subtree is skipped, even children that are themselves VISIBLE.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Exact, case-sensitive match on the plain text; styling spans are dropped by toString.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only TextViews get a quoted text; other views print their class name alone.
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getName() + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
