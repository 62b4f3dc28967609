/*
 * Tests NotifyService's two jobs: reminding a player who has not logged in for two days, and
 * posting the day's notices from the server at their times. The tests play the system's part by
 * hand. runService cancels every scheduled alarm, builds the service and waits for its
 * /bigbear/pushMsg request. fire delivers an alarm's saved broadcast to the receiver the manifest
 * names, and tap runs NotificationActivity with a notification's content intent and returns the
 * activity that starts. Alarms are told apart by the action of their saved intent: com.sdk.notify
 * for reminders, com.sdk.show_notice for notices.
 */
package com.telrelix.gamecenter.sdk.offline.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telrelix.gamecenter.sdk.offline.SdkTestBase;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.demo.MainTest;
import com.telrelix.gamecenter.sdk.offline.ui.NotificationActivity;
import com.telrelix.gamecenter.sdk.offline.utils.PlayerConfig;
import com.telrelix.gamecenter.server.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotifyServiceTest extends SdkTestBase {
	/**
	 * One day in milliseconds, the unit used for alarm intervals and login times here.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadows of the alarm and notification managers, read for scheduled alarms and posted
	 * notifications.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notices = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void aPlayerAwayTwoDaysIsReminded() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SingleAPI.initAPI(game, 230, 1);
		// logged in today: no reminder, a reminder alarm in one day
		runService(shadowOf(app).getNextStartedService());
		ScheduledAlarm alarm = waitAlarm("com.sdk.notify", DAY);
		assertNotNull(alarm);
		assertNull(notices.getNotification(1012));

		// two days on, without playing: the alarm restarts the service
		awayTwoDays();
		Notification reminder = null;
		// NotifyService.noticeLogin shows one of six texts for draws 0-8 only
		for (int i = 0; i < 20 && reminder == null; i++) {
			// Each pass fires the armed alarm, whose broadcast starts the service again.
			fire(alarm);
			Intent restart = shadowOf(app).getNextStartedService();
			// The restart intent is resolved through the manifest, so it has to map to
			// NotifyService.
			assertEquals(NotifyService.class.getName(),
					app.getPackageManager().resolveService(restart, 0).serviceInfo.name);
			runService(restart);
			// the next reminder in two days, armed after the reminder is posted
			alarm = waitAlarm("com.sdk.notify", 2 * DAY);
			reminder = notices.getNotification(1012);
		}
		assertNotNull(reminder);
		// Any of the six reminder texts is accepted, since which one appears depends on the draw.
		assertTrue(reminder.tickerText.toString().matches("好久不见|想你了|新挑战|每日奖励|好友在等你|回来看看"));
		assertEquals("1", GameServer.lastPost("/game/pushMessage").get("msgId"));
		// After a reminder the alarm repeats every two days instead of every day.
		assertEquals(2 * DAY, alarm.interval);
	}

	@Test
	public void noticesAreArmedPostedOnceAndOpenTheirTarget() throws Exception {
		runService(new Intent(app, NotifyService.class));
		// of today's notices still ahead, the last one (the web notice 502) is armed
		ScheduledAlarm alarm = waitAlarm("com.sdk.show_notice", 0);
		// The armed time is still ahead, so the test fires the alarm by hand instead of waiting.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		fire(alarm);
		Notification web = notices.getNotification(502);
		assertEquals("点击查看活动详情", web.tickerText);
		Intent opened = tap(web, 502);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://users.example:8100/game/page/activity", opened.getDataString());
		// Tapping removes the notification.
		assertNull(notices.getNotification(502));
		// a second firing for the same id posts nothing
		fire(alarm);
		assertNull(notices.getNotification(502));

		// the next start arms the open-app notice 501, which opens the game
		runService(new Intent(app, NotifyService.class));
		fire(waitAlarm("com.sdk.show_notice", 0));
		opened = tap(notices.getNotification(501), 501);
		assertEquals(MainTest.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void twoNoticesDueNowAreBothDeliveredEachWithItsOwnTarget() throws Exception {
		JSONArray list = GameServer.seed().getJSONObject("notices").getJSONArray("list");
		list.getJSONObject(0).put("minutes", 0);
		// Setting both seeded notices to 0 minutes makes both due now, so one start arms two
		// alarms.
		list.getJSONObject(1).put("minutes", 0);
		runService(new Intent(app, NotifyService.class));
		// Alarms are set off the main thread, so the count is polled.
		assertTrue(waitFor(() -> noticeAlarms().size() == 2));
		for (ScheduledAlarm alarm : noticeAlarms()) {
			fire(alarm);
		}
		Intent game = tap(notices.getNotification(501), 501);
		assertEquals(MainTest.class.getName(), game.getComponent().getClassName());
		// Each notice opens its own target: 501 the game, 502 the web page.
		assertEquals("http://users.example:8100/game/page/activity", tap(notices.getNotification(502), 502).getDataString());
	}

	/** The armed com.sdk.show_notice alarms */
	private List<ScheduledAlarm> noticeAlarms() {
		List<ScheduledAlarm> armed = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// Alarms whose PendingIntent was cancelled are skipped, so only live notice alarms are
			// counted.
			if (!shadowOf(a.operation).isCanceled()
					&& "com.sdk.show_notice".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				armed.add(a);
			}
		}
		return armed;
	}

	@Test
	public void withTheSwitchOffNoReminderIsPosted() throws Exception {
		// A switch value of 0 in the seeded notices turns reminders off.
		GameServer.seed().getJSONObject("notices").put("switch", 0);
		awayTwoDays();
		runService(new Intent(app, NotifyService.class));
		// shouldNotify turning false shows the service has read the switch.
		assertTrue(waitFor(() -> !PlayerConfig.shouldNotify(app)));
		// The half-second sleep gives a late alarm or push time to show up before the checks that
		// nothing happened.
		Thread.sleep(500);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(notices.getNotification(1012));
		assertTrue(GameServer.posts("/game/pushMessage").isEmpty());
	}

	/** One login, two days ago */
	private void awayTwoDays() {
		// Clearing player_config first leaves a single login on record, two days old.
		app.getSharedPreferences("player_config", Context.MODE_PRIVATE).edit().clear().commit();
		PlayerConfig.saveLastLoginTime(app, System.currentTimeMillis() - 2 * DAY);
	}

	/** Runs NotifyService for the intent with no alarm set; returns when it has asked for the notices */
	private void runService(Intent intent) throws Exception {
		AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Cancelling every alarm first means any alarm found afterwards was set by this run.
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			manager.cancel(a.operation);
		}
		// Counting requests before the start lets the wait tell this run's request from earlier
		// ones.
		int asked = GameServer.posts("/bigbear/pushMsg").size();
		Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
		assertTrue(waitFor(() -> GameServer.posts("/bigbear/pushMsg").size() > asked));
	}

	/** Waits for the alarm of that action and interval (0: any) */
	private ScheduledAlarm waitAlarm(String action, long interval) throws Exception {
		// The wait's result is ignored; the caller checks the returned alarm, which is null if
		// none came in time, and an interval of 0 accepts any.
		waitFor(() -> alarm(action) != null && (interval == 0 || alarm(action).interval == interval));
		return alarm(action);
	}

	/**
	 * Returns the first scheduled alarm whose saved intent has that action, or null.
	 */
	private ScheduledAlarm alarm(String action) {
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	/** The system's part: the alarm's broadcast goes to the receiver the manifest names for it */
	private void fire(ScheduledAlarm alarm) throws Exception {
		// An alarm that a later runService has cancelled must not be fired.
		assertFalse(shadowOf(alarm.operation).isCanceled());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		// Takes the first receiver that matches the intent and calls onReceive directly, as the
		// system would on delivery.
		String receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, intent);
	}

	/** Taps the notification: its activity runs, the stand-in hears pushMsgOpen; the intent it started */
	private Intent tap(Notification notification, int id) throws Exception {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		// Builds the activity from the notification's saved content intent.
		Activity activity = Robolectric.buildActivity(NotificationActivity.class, intent).create().get();
		assertTrue(waitFor(() -> {
			Map<String, String> open = GameServer.lastPost("/game/pushMsgOpen");
			// Matching the id keeps an earlier open of another notice from ending the wait.
			return open != null && open.get("msgId").equals(String.valueOf(id));
		}));
		return shadowOf(activity).getNextStartedActivity();
	}
}
