/*
 * Robolectric tests of the SMS store. The store opens from MainTest's button or from
 * SdkAPI.showStore, and the tests walk its dialog layout by child index. They confirm an item,
 * then check the text message recorded by Robolectric's SmsManager and the toast for each send
 * result. The order of steps matters: the confirm dialog opens over the store, and the send result
 * arrives only when the test fires the ordered broadcast itself. Closing the confirm dialog leaves
 * the store up until the Home broadcast closes it.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.telrelix.gamecenter.sdk.offline.ui.dialog.GameAdDialogTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class StoreDialogTest extends SdkTestBase {

	/** The dialog's own box: the first child of the view it set as content */
	private static ViewGroup box(Dialog d) {
		// The path runs from the content frame to the view the dialog set as content, then to that
		// view's first child. A layout change in either dialog shifts every index used below, such
		// as the list at child 1 and the buttons at children 1 and 2.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** The SMS framework's report of the send, as the device sends it */
	private static void report(Activity activity, int resultCode) {
		// The initial result code of an ordered broadcast is what its receiver reads as the
		// result. Passing RESULT_OK or an SmsManager error code here therefore plays the outcome
		// of the send, as long as the action matches what the SDK registered for.
		activity.sendOrderedBroadcast(new Intent("com.telrelix.Order"), null, null, null, resultCode, null, null);
		idle();
	}

	@Test
	public void storeSendsTheChosenItemBySmsAndToastsTheResult() throws Exception {
		MainTest activity = Robolectric.buildActivity(MainTest.class).setup().get();
		find(activity.getWindow().getDecorView(), "短信商城").performClick();
		idle();
		Dialog store = ShadowDialog.getLatestDialog();
		assertTrue(store instanceof StoreDialog && store.isShowing());
		ListView list = (ListView) box(store).getChildAt(1);
		// The list is laid out after the click and idle, so getChildCount counts the rows made:
		// three items, the third showing 500.
		assertEquals(3, list.getChildCount());
		assertNotNull(find(list.getChildAt(2), "500"));

		// 兑换 of the second item: the template filled with its name and reward
		((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof StoreConfirmDialog && confirm.isShowing());
		ViewGroup box = box(confirm);
		assertEquals("您将购买中积分包，获得250积分，信息费由运营商代收，确定购买吗？", ((TextView) box.getChildAt(0)).getText());

		// confirm: the item's cmd goes by SMS to the config's number; the send's result is toasted
		box.getChildAt(2).performClick();
		// The destination and the text JF2 belong to the second item, the one whose button was
		// tapped.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658000", sms.getDestinationAddress());
		assertEquals("JF2", sms.getText());
		report(activity, Activity.RESULT_OK);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A second tap sends again, so the failure toast comes from its own send and not from the
		// earlier success.
		box.getChildAt(2).performClick();
		report(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());

		// close, then Home
		box.getChildAt(1).performClick();
		assertFalse(confirm.isShowing());
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		// Only the store is checked here, because the confirm dialog was already closed by its own
		// button.
		assertFalse(store.isShowing());
	}

	@Test
	public void showStoreOpensTheStoreForJavaGames() throws Exception {
		// showStore is called after initAPI, and the store's close button is the box's third
		// child.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPI(activity, 230);
		SdkAPI.showStore();
		idle();
		Dialog store = ShadowDialog.getLatestDialog();
		assertTrue(store instanceof StoreDialog && store.isShowing());
		assertEquals(3, ((ListView) box(store).getChildAt(1)).getChildCount());
		box(store).getChildAt(2).performClick();
		assertFalse(store.isShowing());
	}
}
