/*
 * Checks mails fetched at start: the unread count from SdkAPI.getNeverReadMailNum, the MailDialog
 * list, the MailDetailDialog a row opens, and how read and cleared mails carry over to the next
 * start. Each start comes after newProcess resets the MailBiz singleton, so the read and cleared
 * state can only come from what the previous start stored. Views are found by walking the view
 * tree in order with all(), and rows and buttons are picked by that order.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.biz.MailBiz;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.MailDetailDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.MailDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mails fetched at start, the unread count, MailDialog and MailDetailDialog */
public class MailTest extends SdkTestBase {

	/** A new process: no MailBiz yet (Robolectric keeps the singleton between starts) */
	private static void newProcess() throws Exception {
		// Nulls the private static instance so the next getInstance builds a fresh one.
		Field f = MailBiz.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Depth first, so views come in layout order.
	 */
	private static <T extends View> List<T> all(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
		return out;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		for (TextView t : all(v, TextView.class, new ArrayList<TextView>())) {
			// Buttons and hidden views are left out, so only the shown row and detail texts count.
			if (!(t instanceof Button) && t.getVisibility() == View.VISIBLE) {
				out.add(t.getText().toString().trim());
			}
		}
		return out;
	}

	/** The rows' texts of the shown MailDialog */
	private static List<String> rows(Dialog d) {
		// Each mail gives its title and then its body, so two mails give four texts.
		return texts(all(d.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0));
	}

	/** Taps a row of the shown MailDialog and gives the detail it opens */
	private static Dialog open(Dialog list, int row) {
		ListView lv = all(list.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
		// Position and id are both the row index.
		lv.performItemClick(lv.getChildAt(row), row, row);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static Button button(Dialog d, int i) {
		return all(d.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(i);
	}

	@Test
	public void readMailCountsOnceAndStaysReadAfterANewStart() throws Exception {
		newProcess();
		MainTest act = Robolectric.buildActivity(MainTest.class).setup().get();
		MailBiz.getInstance();
		// Both server mails are unread once fetched.
		assertTrue(waitFor(() -> SdkAPI.getNeverReadMailNum() == 2));

		// Taps the demo's mail button, found by its text.
		for (Button b : all(act.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
			if (b.getText().toString().equals("邮件系统")) {
				b.performClick();
			}
		}
		idle();
		// Opening the list first shows the unread count as a toast.
		assertEquals("未读消息 2", ShadowToast.getTextOfLatestToast());
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list instanceof MailDialog && list.isShowing());
		assertEquals(List.of("欢迎来到游戏", "感谢你的加入，祝你玩得开心！", "新手礼包", "送你金币 x100。"), rows(list));

		Dialog detail = open(list, 0);
		assertTrue(detail instanceof MailDetailDialog && detail.isShowing());
		assertEquals(Set.of("欢迎来到游戏", "感谢你的加入，祝你玩得开心！"), new HashSet<String>(texts(detail.getWindow().getDecorView())));
		// Opening a mail's detail marks it read, so the count drops from 2 to 1.
		assertEquals(1, SdkAPI.getNeverReadMailNum());
		button(detail, 0).performClick();
		idle();

		// the next start fetches the same two mails; the read one stays read and goes last
		newProcess();
		Robolectric.buildActivity(MainTest.class).setup();
		MailBiz.getInstance();
		// Waits until the new MailBiz has both mails and an unread count of 1.
		assertTrue(waitFor(() -> MailBiz.getInstance().mailList != null && MailBiz.getInstance().mailList.size() == 2
				&& SdkAPI.getNeverReadMailNum() == 1));
		int[] closed = new int[1];
		SdkAPI.showMailDialog("{}", () -> closed[0]++);
		idle();
		list = ShadowDialog.getLatestDialog();
		assertEquals(List.of("新手礼包", "送你金币 x100。", "欢迎来到游戏", "感谢你的加入，祝你玩得开心！", "已读"), rows(list));
		detail = open(list, 0);
		// The callback passed to showMailDialog runs when the detail's first button is tapped, not
		// when the detail opens.
		assertEquals(0, closed[0]);
		button(detail, 0).performClick();
		assertEquals(1, closed[0]);
		// Row 0 is now the other mail, so opening it leaves none unread.
		assertEquals(0, SdkAPI.getNeverReadMailNum());
	}

	@Test
	public void clearedMailsStayGoneWhenFetchedAgain() throws Exception {
		newProcess();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences spf = act.getSharedPreferences("mail_file", Context.MODE_PRIVATE);
		SdkAPI.initAPIT(act, 230, null);
		MailBiz.getInstance();
		// The fetched mails are saved under "mail" in "mail_file"; waiting on that key means the
		// start has stored them.
		assertTrue(waitFor(() -> spf.contains("mail")));
		assertEquals(2, SdkAPI.getNeverReadMailNum());

		SdkAPI.showMailDialogT("{}");
		idle();
		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals(4, rows(list).size());
		// The list's first button clears the mails: no rows, no unread count, and the new count is
		// sent to Unity.
		button(list, 0).performClick();
		idle();
		assertEquals(List.of(), rows(list));
		assertEquals(0, SdkAPI.getNeverReadMailNum());
		assertNotNull(lastUnityMessage("GetNeverReadMailNum"));

		// the next start gets both mails from the server again and drops them
		newProcess();
		SdkAPI.initAPIT(act, 230, null);
		MailBiz.getInstance();
		assertTrue(waitFor(() -> spf.contains("mail")));
		assertEquals(0, MailBiz.getInstance().mailList.size());
		assertEquals(0, SdkAPI.getNeverReadMailNum());
		SdkAPI.showMailDialogT("{}");
		idle();
		assertEquals(List.of(), rows(ShadowDialog.getLatestDialog()));
	}
}
