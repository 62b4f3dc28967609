/*
 * Opens the CD key dialog from the MainTest demo's button, checks its title and buttons, then
 * confirms with an empty and a filled field: the empty one only shows a toast, the filled one is
 * posted with the current token and its reply reaches the Unity callback "sdsdsd". The same key
 * again and an unknown one give status 0, both from getCDKey directly and through getCDKeyT's
 * callback.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;
import com.telrelix.gamecenter.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The CD key dialog from MainTest's 兑换码 button (SdkAPI.showCDKeyT("sdsdsd")) */
public class CDKeyTest extends SdkTestBase {

	/** The first view of that class (and that text, if given) under v */
	private static <T extends View> T find(View v, Class<T> cls, String text) {
		// Depth first, returning the first match; the text is compared only when given, and then
		// the view is read as a TextView.
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AlertDialog open(View button) {
		button.performClick();
		// Idles so the dialog is shown before it is looked up.
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void emptyFieldIsRefusedAndAGoodKeyAnswersUnity() throws Exception {
		Global.curAccount = null;
		MainTest act = Robolectric.buildActivity(MainTest.class).setup().get();
		// Waits for the demo's start-up login and then for its thread to end, so the token is
		// settled before the key is sent.
		assertTrue(waitFor(() -> Global.curAccount != null));
		assertTrue(waitFor(() -> GameServer.lastPost("/game/getMailList") != null));
		View button = find(act.getWindow().getDecorView(), TextView.class, "兑换码");

		AlertDialog dialog = open(button);
		assertEquals("输入兑换码", shadowOf(dialog).getTitle().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("兑换码为空", ShadowToast.getTextOfLatestToast());

		dialog = open(button);
		// Each open gives a new dialog, so the key goes into this one's field.
		find(dialog.getWindow().getDecorView(), EditText.class, null).setText("GIFT2024");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The key is checked off the main thread; the reply comes back as JSON for Unity.
		assertTrue(waitFor(() -> lastUnityMessage("sdsdsd") != null));
		JSONObject reply = new JSONObject(lastUnityMessage("sdsdsd"));
		assertEquals(1, reply.getInt("status"));
		assertEquals("GIFT2024", reply.getJSONObject("data").getString("key"));
		// the empty try sent nothing; the good key went with the token
		assertEquals(1, GameServer.posts("/game/getCDKey").size());
		assertEquals(Global.curAccount.token.value, GameServer.lastPost("/game/getCDKey").get("token"));

		// a used key and an unknown key get the failure reply, directly and through a callback
		assertEquals(0, new JSONObject(SdkAPI.getCDKey("GIFT2024")).getInt("status"));
		SdkAPI.getCDKeyT("NOSUCHKEY", "onKey");
		assertTrue(waitFor(() -> lastUnityMessage("onKey") != null));
		assertEquals(0, new JSONObject(lastUnityMessage("onKey")).getInt("status"));
	}
}
