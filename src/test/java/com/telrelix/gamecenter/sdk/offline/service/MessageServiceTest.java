/*
 * Tests the floating message icon: MessageService, started for the showmsg_icon or message_service
 * action, and MessageActivity each add a MsgIconView to the window manager, and tapping the icon
 * opens AlertMsgDialogActivity with the message json. Setup presents this process as in the
 * foreground and builds one invite message whose json every start and assertion shares. Helpers
 * start the service as the manifest resolves it, find the icon among the window manager's views,
 * and send raw touch events, so a drag can be told from a tap.
 */
package com.telrelix.gamecenter.sdk.offline.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.config.BaseConfig;
import com.telrelix.gamecenter.sdk.offline.ui.AlertMsgDialogActivity;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.msgDialog.InviteGameDialog;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.MsgIconView;
import com.telrelix.gamecenter.server.GameServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The message icon: MessageService / MessageActivity float it, its tap opens AlertMsgDialogActivity */
public class MessageServiceTest extends SdkTestBase {
	private Application app;
	private String json;

	@Before
	public void gameInFront() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				Process.myPid(), null);
		me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// The process list is replaced with this app alone at foreground importance, for code that
		// asks ActivityManager whether the game is in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
		// Cleared so each test starts without a dialog background root.
		BaseConfig.DIALOG_FLAG_BG_URL_ROOT = null;
		String invite = "{\"type\":101,\"uid\":1002,\"nickname\":\"小熊\",\"appid\":1101,\"content\":\"来玩\"}";
		// The invite is nested as a JSON string under data, next to the message id and send time.
		json = new JSONObject().put("id", 9001).put("send_time", "2024-05-01 10:00:00").put("data", invite).toString();
	}

	/** Starts the service the manifest declares for that action, as startService would */
	private void startService(String action) {
		Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtra("jsonData", json);
		// Resolving through the package manager checks that the manifest maps the action to
		// MessageService before the service is built directly.
		assertEquals(MessageService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
		idle();
	}

	private MsgIconView icon() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		MsgIconView found = null;
		for (View v : wm.getViews()) {
			// Keeps the last MsgIconView in the list, so after several adds it returns the newest,
			// and it returns null once none is left.
			found = v instanceof MsgIconView ? (MsgIconView) v : found;
		}
		return found;
	}

	private static void touch(View v, int action, float x, float y) {
		// Events go through dispatchTouchEvent, so the icon's own touch handling decides between a
		// drag and a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The icon's tap opens AlertMsgDialogActivity with the json; for an invite it shows InviteGameDialog */
	private void tapOpensTheMessage(MsgIconView icon) throws Exception {
		// A down and an up at the same point with no move between them count as a tap.
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_UP, 10, 10);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertMsgDialogActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(json, open.getStringExtra("jsonData"));
		// The tap also removes the icon from the window.
		assertNull(icon());
		Robolectric.buildActivity(AlertMsgDialogActivity.class, open).setup();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof InviteGameDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void blinkingIconDragsAndItsTapOpensTheInvite() throws Exception {
		startService("showmsg_icon");
		MsgIconView icon = icon();
		// The icon blinks through an AnimationDrawable background that is already running.
		assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());

		WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getLayoutParams();
		int x = at.x, y = at.y;
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, 110, 60);
		touch(icon, MotionEvent.ACTION_UP, 110, 60);
		// A move of 100 by 50 from the down point shifts the window position by the same amounts,
		// and the up that follows a move starts nothing.
		assertEquals(x + 100, at.x);
		assertEquals(y + 50, at.y);
		assertNull(shadowOf(app).getNextStartedActivity());

		tapOpensTheMessage(icon);
	}

	@Test
	public void withoutItsBackgroundPictureTheInviteHostFinishes() throws Exception {
		// With the server stopped, the background picture cannot load, and the host finishes
		// itself instead of showing the dialog.
		GameServer.stop();
		Intent open = new Intent(app, AlertMsgDialogActivity.class).putExtra("jsonData", json);
		AlertMsgDialogActivity host = Robolectric.buildActivity(AlertMsgDialogActivity.class, open).setup().get();
		assertTrue(waitFor(host::isFinishing));
	}

	@Test
	public void messageServiceActionAndMessageActivityFloatTheIconToo() throws Exception {
		startService("message_service");
		MsgIconView first = icon();

		Intent intent = new Intent(app, MessageActivity.class).putExtra("jsonData", json);
		// Create alone is enough: MessageActivity floats the icon and finishes during onCreate.
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).create().get();
		assertTrue(activity.isFinishing());
		MsgIconView icon = icon();
		// A view distinct from the service's shows that the activity adds its own icon.
		assertTrue(icon != null && icon != first);
		tapOpensTheMessage(icon);

		// the system restarts the sticky service with no intent: the icon floats again
		Robolectric.buildService(MessageService.class).create().get().onStartCommand(null, 0, 2);
		assertNotNull(icon());
	}
}
