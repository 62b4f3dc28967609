/*
 * Walks the player's message list through the demo MainTest buttons and SdkAPI: adding a message,
 * counting unread ones, reading one in UserMsgActivity, and deleting with the 全选 and 删除 bar.
 * Helpers find views by their text or by fixed ids, and read the list's rows as the texts of each
 * non-button TextView in layout order, so each message gives its title, body and read state in
 * turn. opened takes the activity that the last call started and builds it from that intent, since
 * Robolectric only records the start. Closing the list reports the new unread count to Unity or to
 * a Java listener.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;
import com.telrelix.gamecenter.sdk.offline.ui.UserMsgActivity;
import com.telrelix.gamecenter.server.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The player's messages: unread count, UserMsgActivity (through UserMsgDialog), read and delete */
public class UserMsgTest extends SdkTestBase {

	/**
	 * Idles after the click, so work the click posted to the main looper has run before the test
	 * looks.
	 */
	private static void click(Activity act, String text) {
		find(act.getWindow().getDecorView(), text).performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first TextView, Buttons included, whose text matches
	 * exactly, or null when none does.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void texts(View v, List<String> out) {
		// Buttons are left out, and CheckBox is a Button too, so the row checkboxes add no text to
		// rows.
		if (v instanceof TextView && !(v instanceof Button)) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The message list the last start opened */
	private static UserMsgActivity opened() {
		// Idles first, so a start posted to the main looper has happened before the recorded
		// intent is taken.
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserMsgActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserMsgActivity.class, intent).setup().get();
	}

	private static ListView list(UserMsgActivity a) {
		return (ListView) ((ViewGroup) a.findViewById(4107)).getChildAt(0);
	}

	private static List<String> rows(UserMsgActivity a) {
		idle();
		List<String> out = new ArrayList<String>();
		texts(list(a), out);
		return out;
	}

	/** 全选 (0) or 删除 (1) */
	private static void bottom(UserMsgActivity a, int i) {
		((ViewGroup) ((ViewGroup) a.findViewById(16393)).getChildAt(i)).getChildAt(0).performClick();
		idle();
	}

	private static void close(UserMsgActivity a) {
		((ViewGroup) a.findViewById(4119)).getChildAt(1).performClick();
		// The second child of container 4119 is the close control, and the count checks after a
		// close rely on it finishing the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void readMessageCountsNoMore() throws Exception {
		// Clearing curAccount before MainTest starts makes the mail-list wait belong to this
		// start's own login.
		Global.curAccount = null;
		MainTest act = Robolectric.buildActivity(MainTest.class).setup().get();
		assertTrue(waitFor(() -> GameServer.posts("/game/getMailList").size() == 1));
		Account me = Global.curAccount;
		Global.curAccount = null;
		click(act, "添加用户消息");
		// With nobody logged in, the button only toasts 请先登录.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Global.curAccount = me;
		click(act, "添加用户消息");
		// The message is added on another thread, so the test waits for its post.
		assertTrue(waitFor(() -> GameServer.posts("/game/addUserMsg").size() == 1));
		Map<String, String> add = GameServer.lastPost("/game/addUserMsg");
		assertEquals("230", add.get("app_id"));
		assertEquals(String.valueOf(me.uid), add.get("uid"));

		click(act, "用户未读消息数");
		// Two are unread: the welcome message from the server and the one just added.
		assertTrue(waitFor(() -> "玩家消息数=2".equals(ShadowToast.getTextOfLatestToast())));
		click(act, "显示用户消息");
		UserMsgActivity msgs = opened();
		// Each message gives three texts: its title, its body, then its read state.
		assertEquals(List.of("系统消息", "欢迎你，新玩家！", "未读", "新消息", "你收到一条新消息（100）", "未读"), rows(msgs));
		// Tapping the first row marks it read, so its state text at index 2 turns to 已读.
		list(msgs).getChildAt(0).performClick();
		assertEquals("已读", rows(msgs).get(2));
		close(msgs);
		// Closing sent the remaining unread count, one, to Unity's msgCount.
		assertEquals("1", lastUnityMessage("msgCount"));
		click(act, "用户未读消息数");
		assertTrue(waitFor(() -> "玩家消息数=1".equals(ShadowToast.getTextOfLatestToast())));

		// the next account gets the same message 1 from the server: it was read on this device
		AccountAPI.login(act, "tester", "123456", true, true);
		assertEquals(1, SdkAPI.getUserMsgList());
	}

	@Test
	public void deletedMessagesAreGoneAndNotCounted() throws Exception {
		Global.curAccount = null;
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SdkAPI.initAPI(act, 230);
		assertTrue(waitFor(() -> GameServer.posts("/game/getMailList").size() == 1));
		// addUserMsg returns after the message is added, so the count is two without any wait.
		new PlanNet(act).addUserMsg(230, Global.curAccount.uid);
		assertEquals(2, SdkAPI.getUserMsgList());

		// Java path: 全选, keep the first, 删除
		int[] closed = {-1};
		// The listener keeps the count it gets on close; -1 means it never ran.
		SdkAPI.showUserMsg(n -> closed[0] = n);
		UserMsgActivity msgs = opened();
		bottom(msgs, 0);
		((CheckBox) ((ViewGroup) list(msgs).getChildAt(0)).getChildAt(0)).performClick();
		bottom(msgs, 1);
		assertEquals(List.of("系统消息", "欢迎你，新玩家！", "未读"), rows(msgs));
		close(msgs);
		// Closing handed the one message still unread to the Java listener.
		assertEquals(1, closed[0]);
		assertEquals(1, SdkAPI.getUserMsgList());

		// Unity path: 全选, 删除; Unity hears the count, the Java listener does not
		SdkAPI.showUserMsgT();
		msgs = opened();
		bottom(msgs, 0);
		bottom(msgs, 1);
		assertEquals(List.of(), rows(msgs));
		close(msgs);
		assertEquals("0", lastUnityMessage("msgCount"));
		assertEquals(1, closed[0]);
		assertEquals(0, SdkAPI.getUserMsgList());
	}
}
