/*
 * Robolectric test of score upload. commitScore starts ShowUploadScoreActivity, which the test
 * builds itself from the started intent. That activity then walks three dialogs in turn: nickname,
 * province and upload, each found by waiting for a new latest dialog of an exact class. At the
 * end, GameServer's kept account is read to check the nickname, province and score. A second
 * commit then shows that, once both choices are made, no new dialog opens.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.ui.ShowUploadScoreActivity;
import com.telrelix.gamecenter.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AccountAPI.commitScore asks for nickname and province, then uploads */
public class UploadScoreDialogsTest extends SdkTestBase {

	/**
	 * Searches depth-first, the parent before its children. It answers v itself when v already has
	 * the type, and otherwise the first match in child order. Where a dialog holds several views
	 * of a type, the earliest one in that order wins.
	 */
	private static <T extends View> T view(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = view(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Waits until the latest dialog is no longer the one passed, then compares classes with
	 * equals, so a subclass fails. Passing null accepts the first dialog shown.
	 */
	private static Dialog nextDialog(Dialog shown, Class<?> type) throws Exception {
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != shown));
		assertEquals(type, ShadowDialog.getLatestDialog().getClass());
		return ShadowDialog.getLatestDialog();
	}

	private static void commitScore(Activity act, int score) {
		AccountAPI.commitScore(act, "u", score, "13800000000", 1, 2, 1);
		// Robolectric records a started activity but does not run it. The intent that commitScore
		// started is built into a live activity here; without this step no dialog would appear.
		Robolectric.buildActivity(ShowUploadScoreActivity.class, shadowOf(act).getNextStartedActivity()).setup();
		idle();
	}

	@Test
	public void nicknameThenProvinceThenUpload() throws Exception {
		Global.curAccount = null;
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SingleAPI.initAPI(act, 230, 1);
		assertTrue(waitFor(() -> Global.curAccount != null));
		// The account is registered rather than the quick-registered guest, so the account read
		// back from GameServer below is the one with this uid.
		int uid = AccountAPI.reg(act, "u", "pw", null, null, 0).body.uid;

		// a nickname dialog closed with Back hears no later result
		commitScore(act, 900);
		Dialog closed = nextDialog(null, ChangeNicknameDialog.class);
		closed.onBackPressed();
		idle();
		commitScore(act, 900);
		Dialog nickname = nextDialog(closed, ChangeNicknameDialog.class);
		Button next = view(nickname.getWindow().getDecorView(), Button.class);
		next.performClick();
		assertTrue(waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(nickname.isShowing());
		view(nickname.getWindow().getDecorView(), EditText.class).setText("小u");
		next.performClick();

		Dialog province = nextDialog(nickname, SelectProvinceDialog.class);
		idle();
		// Exactly one province dialog has been shown, so leaving the nickname dialog does not open
		// it twice.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(SelectProvinceDialog.class::isInstance).count());
		next = view(province.getWindow().getDecorView(), Button.class);
		next.performClick();
		idle();
		assertEquals("请选择您所在的省份", ShadowToast.getTextOfLatestToast());
		assertTrue(province.isShowing());
		// The spinner's index 3 ends up as province 3 on the server account, as asserted below.
		view(province.getWindow().getDecorView(), Spinner.class).setSelection(3);
		next.performClick();

		Dialog upload = nextDialog(province, UploadScoreDialog.class);
		view(upload.getWindow().getDecorView(), Button.class).performClick();
		assertTrue(waitFor(() -> lastUnityMessage("commitScoreCallback") != null));
		assertEquals(1, new JSONObject(lastUnityMessage("commitScoreCallback")).getInt("status"));
		JSONObject kept = GameServer.account(uid);
		assertEquals("小u", kept.getString("nickname"));
		assertEquals(3, kept.getInt("province"));
		assertEquals(900, kept.getInt("score"));

		// both chosen: the next commit uploads straight away
		commitScore(act, 950);
		// The 900 upload was the first post to /game/uploadScore, so a count of 2 means the 950
		// commit posted too. The server keeps a score only when it beats the old one, so 950
		// replaces 900.
		assertTrue(waitFor(() -> GameServer.posts("/game/uploadScore").size() == 2));
		assertEquals(950, GameServer.account(uid).getInt("score"));
		// The latest dialog is still the earlier upload dialog, so this commit opened none.
		assertEquals(upload, ShadowDialog.getLatestDialog());
	}
}
