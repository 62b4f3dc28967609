/*
 * Runs the energy task dialog from SingleAPI.showEnergyDialog against the GameServer and records
 * each listener callback, in order, in a shared list. One test walks the whole flow. The offer
 * shows its texts, and the claim button starts a download without claiming. A package-added
 * broadcast handed to the manifest's receiver then claims the reward, and an installed app claims
 * at once. A repeated claim fails, a picture fails to load, and finally there is no task. The open
 * helper waits until a new EnergyTaskDialog has built its four views and wired its claim button.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.ui.listener.onShowEnergyListener;
import com.telrelix.gamecenter.server.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EnergyTaskDialogTest extends SdkTestBase {
	/**
	 * Callbacks can be added on other threads while waitFor reads the size; the copy-on-write list
	 * lets both happen without locking.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final onShowEnergyListener listener = new onShowEnergyListener() {
		public void onTaskSuccess(String json) {
			calls.add(json);
		}

		public void onTaskFailed() {
			calls.add("onTaskFailed");
		}

		public void hasNoTask() {
			calls.add("hasNoTask");
		}

		public void picLoadError() {
			calls.add("picLoadError");
		}
	};

	/**
	 * One method: claim results come back through EnergyTaskDialog's static handler, bound to the
	 * first dialog's thread, which Robolectric's teardown of a test leaves dead for the next.
	 */
	@Test
	public void installingTheOfferedAppOrHavingItClaimsTheReward() throws Exception {
		// Cleared so that the wait below detects this test's login.
		Global.curAccount = null;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SingleAPI.initAPI(game, 230, 1);
		assertTrue(waitFor(() -> Global.curAccount != null));
		List<View> views = open();
		assertEquals("免费领取5点体力", ((TextView) views.get(1)).getText().toString());
		assertEquals("下载并安装《快跑小熊》，即可获得5点体力！", ((TextView) views.get(2)).getText().toString());
		views.get(3).performClick();
		Intent download = shadowOf(game).getNextStartedActivity();
		assertEquals(Uri.parse("http://downloads.example:8100/com.telrelix.rungame.apk"), download.getData());
		// Before installation, the claim button only opens the download URL and posts no claim.
		assertNull(GameServer.lastPost("/game/commitAppRecommend"));

		// the system tells the manifest's receivers that the app was installed
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.telrelix.rungame"));
		// The first receiver the package manager lists for this intent is created by reflection
		// and handed the intent directly, so the claim runs through the manifest's receiver class.
		String receiver = game.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(game, added);
		// Both the callback and the toast must appear. The callback's JSON carries 5 energy.
		assertTrue(waitFor(() -> calls.size() == 1 && ShadowToast.shownToastCount() == 1));
		assertEquals(5, new JSONObject(calls.get(0)).getInt("energy"));
		assertEquals("恭喜！您已完成《快跑小熊》任务，体力已发放", ShadowToast.getTextOfLatestToast());
		Map<String, String> claim = GameServer.lastPost("/game/commitAppRecommend");
		// The claim POST must carry re_appid 1101 and the logged-in account's token.
		assertEquals("1101", claim.get("re_appid"));
		assertEquals(Global.curAccount.token.value, claim.get("token"));

		// an app the player has: the button claims at once
		GameServer.seed().getJSONObject("task").put("app_id", 1100);
		PackageInfo box = new PackageInfo();
		box.packageName = "com.telrelix.gamebox";
		shadowOf(game.getPackageManager()).installPackage(box);
		open().get(3).performClick();
		assertTrue(waitFor(() -> calls.size() == 2));
		assertEquals(2, GameServer.posts("/game/commitAppRecommend").size());
		assertEquals(1, new JSONObject(calls.get(1)).getInt("status"));
		// claimed already: the stand-in refuses
		open().get(3).performClick();
		assertTrue(waitFor(() -> calls.size() == 3));

		// The first app's screenshot is pointed at a non-image so the picture fails to load.
		// Removing the task then yields hasNoTask.
		GameServer.seed().getJSONArray("apps").getJSONObject(0).put("screenshot", GameServer.HOST + "/img/none.txt");
		SingleAPI.showEnergyDialog(listener);
		assertTrue(waitFor(() -> calls.size() == 4));
		GameServer.seed().remove("task");
		SingleAPI.showEnergyDialog(listener);
		assertTrue(waitFor(() -> calls.size() == 5));
		// Entries 2 to 4, in order, are the refused repeat claim, the failed picture and the
		// missing task.
		assertEquals("[onTaskFailed, picLoadError, hasNoTask]", calls.subList(2, 5).toString());
		// The dialog shown after hasNoTask is a ShowInfoDialog. It is dismissed so it does not
		// stay open.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowInfoDialog));
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** Opens the task dialog; its views: close, offer, message, claim button */
	private List<View> open() throws Exception {
		// The previous latest dialog is remembered so that an older dialog is not mistaken for the
		// new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		SingleAPI.showEnergyDialog(listener);
		final List<View> views = new ArrayList<View>();
		assertTrue(waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			views.clear();
			// the dialog builds its views on its own thread: only read a tree it has installed,
			// and poll again when it is read mid-build
			if (dialog != before && dialog instanceof EnergyTaskDialog && dialog.getWindow().peekDecorView() != null) {
				try {
					collect(dialog.getWindow().peekDecorView(), views);
				} catch (RuntimeException e) {
					return false;
				}
			}
			// Ready only when exactly four views were collected and the claim button has a click
			// listener.
			return views.size() == 4 && views.get(3).hasOnClickListeners();
		}));
		return views;
	}

	private static void collect(View v, List<View> out) {
		// Collects in pre-order. Button subclasses TextView, so buttons are counted too.
		if (v instanceof ImageButton || v instanceof TextView) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
