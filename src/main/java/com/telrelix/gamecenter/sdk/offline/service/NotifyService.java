/*
 * Runs as a sticky started service that, on each start, loads six built-in reminder texts and
 * then, on a worker thread, fetches server notices and decides what to show. Login times from
 * PlayerConfig choose between an immediate come-back notification from noticeLogin and a repeating
 * ACTION_NOTIFY alarm from setTask, which re-runs the check one, two or four days later. Server
 * notices not yet shown and dated today go to showDownloadNotification, which arms a daily alarm
 * for AlarmReceiver to display. onStartCommand calls loadConfig before fetch so that the static
 * contents list is filled before noticeLogin reads it.
 */
package com.telrelix.gamecenter.sdk.offline.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.models.NotifyInfo;
import com.telrelix.gamecenter.sdk.offline.net.NotifyNet;
import com.telrelix.gamecenter.sdk.offline.receiver.AlarmReceiver;
import com.telrelix.gamecenter.sdk.offline.ui.NotificationActivity;
import com.telrelix.gamecenter.sdk.offline.utils.DataFileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.PlayerConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class NotifyService extends Service {

	private static final long DAY_TIME = 86400000L;// 一天的毫秒数

	/**
	 * Shared by every instance in the process: loadConfig fills it and noticeLogin reads it on the
	 * fetch thread.
	 */
	private static final ArrayList<NotifyContent> contents = new ArrayList<NotifyContent>();

	/**
	 * One built-in reminder, a title and a body read from string resources.
	 */
	private static class NotifyContent {
		public String title;
		public String content;
	}

	/**
	 * 拉取服务器配置
	 */
	private void fetch() {
		// Runs off the main thread because it makes network calls. The notice list is fetched
		// before the shouldNotify check, so the request is made even when reminders are off.
		new Thread() {
			public void run() {
				Context context = getApplicationContext();
				if (context != null) {
					NotifyNet net = new NotifyNet(context);
					ArrayList<NotifyInfo> datas = net.getNotifyData();

					boolean flag = PlayerConfig.shouldNotify(context);
					Log.d("debug", "flag : " + flag);
					if (!flag) {
						return;
					}
					long first = PlayerConfig.getFirstLoginTime(context);
					long now = System.currentTimeMillis();
					long last = PlayerConfig.getLastLoginTime(context);
					// The lapsed-player branch runs only when at least a day has passed since
					// first login and the last login fell within that first day. Otherwise a
					// one-day check is armed.
					if ((now - first) >= DAY_TIME
							&& ((last - first) < DAY_TIME)) {
						Log.d("debug", "第二天没有登录");
						// 第二天没有登录
						if( PlayerConfig.isFirstLogin(context)){
							setTask(context, 1);// 一天后提醒
						}

						// Example: last login at day 0 plus 2h and now at day 3 plus 5h gives 3
						// days 3h, so the 3-day notice is shown and the next check is set four
						// days out. From 7 to 8 days, the 7-day notice is shown and no new task is
						// set. Past 8 days, nothing is shown.
						long dur = now - last;
						Log.d("debug", "间隔 ： " + dur);

						if (dur <= DAY_TIME * 8) {
							if (dur >= DAY_TIME * 7) {
								noticeLogin(context,7);
							} else if (dur >= DAY_TIME * 3) {
								noticeLogin(context,3);
								setTask(context, 4);// 四天后提醒
							} else if (dur >= DAY_TIME) {
								noticeLogin(context,1);
								setTask(context, 2);// 两天后提醒
							}
						}
					} else {
						setTask(context, 1);// 一天后提醒
					}

					if (datas != null && datas.size() > 0) {
						int index = -1;
						long now2 = System.currentTimeMillis();
						int len = datas.size();
						for (int i = 0; i < len; i++) {
							NotifyInfo tmp = datas.get(i);
							boolean has = DataFileUtil.isIdHasShown(context,
									tmp.id);
							if (has) {
								continue;
							}
							
							// A notice is kept only if its showTime falls on the same calendar day
							// as now, in the default time zone. Notices for other days wait for a
							// later start.
							Date today = new Date(now);
							Date showDay = new Date(tmp.showTime);
							if(today.getDate()!=showDay.getDate() || today.getYear()!=showDay.getYear() || today.getMonth() != showDay.getMonth()){
								continue;
							}

							long now4 = System.currentTimeMillis();
							long elapsed = now4 - tmp.showTime;
							// With elapsed as now minus showTime and now2 the current epoch time, this
							// holds whenever showTime is positive; a positive elapsed means the time
							// has already passed.
							if (elapsed < now2) {
								if (elapsed > 0) {//判断时间是否超过
									showDownloadNotification(tmp);
								} else {
									// A notice due later today is not armed inside the loop. index
									// ends at the last such entry, so only that one is armed
									// below.
									index = i;
								}
							}
						}
						// Each notice's alarm has its own request code (its id), so arming one
						// does not cancel another's.
						if (index >= 0) {
							showDownloadNotification(datas.get(index));
						}
					}
				}
			}
		}.start();
	}

	private void loadConfig() {
		// The list is filled only when it is empty, so repeated starts in one process add no
		// duplicates.
		if (contents == null || contents.size() <= 0) {
			NotifyContent notifyContent = new NotifyContent();
			notifyContent.title = Res.getString(this, "notic_title_1");
			notifyContent.content = Res.getString(this, "notic_content_1");
			contents.add(notifyContent);

			NotifyContent notifyContent2 = new NotifyContent();
			notifyContent2.title = Res.getString(this, "notic_title_2");
			notifyContent2.content = Res.getString(this, "notic_content_2");
			contents.add(notifyContent2);

			NotifyContent notifyContent3 = new NotifyContent();
			notifyContent3.title = Res.getString(this, "notic_title_3");
			notifyContent3.content = Res.getString(this, "notic_content_3");
			contents.add(notifyContent3);

			NotifyContent notifyContent4 = new NotifyContent();
			notifyContent4.title = Res.getString(this, "notic_title_4");
			notifyContent4.content = Res.getString(this, "notic_content_4");
			contents.add(notifyContent4);

			NotifyContent notifyContent5 = new NotifyContent();
			notifyContent5.title = Res.getString(this, "notic_title_5");
			notifyContent5.content = Res.getString(this, "notic_content_5");
			contents.add(notifyContent5);

			NotifyContent notifyContent6 = new NotifyContent();
			notifyContent6.title = Res.getString(this, "notic_title_6");
			notifyContent6.content = Res.getString(this, "notic_content_6");
			contents.add(notifyContent6);

		}
	}

	private void noticeLogin(Context context,int pushType) {
		Log.d("debug", "login1");
		Random random = new Random();
		Log.d("debug", "login2");
		// nextInt(9) gives 0 to 8, but contents holds six entries. For 6, 7 or 8 the check below
		// returns early: for example, 7 is not below size 6, so no notification is posted and no
		// push report is sent.
		int index = random.nextInt(9);
		Log.d("debug", "login3");
		Log.d("debug", "login4");
		if (index < 0 || index >= contents.size()) {
			Log.d("debug", "login7");
			return;
		}

		Log.d("debug", "login5");
		NotifyContent notifyContent = contents.get(index);
		Log.d("debug", "login6");
		// 弹出提醒
		Log.d("debug", "login8");
		String title = notifyContent.title;
		Log.d("debug", "login9");
		String content = notifyContent.content;
		Log.d("debug", "login10");

		NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		Log.d("debug", "login11");
		Notification notification = new Notification(
				android.R.drawable.stat_notify_more, title,
				System.currentTimeMillis());
		Log.d("debug", "login12");
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		Log.d("debug", "login13");
		notification.tickerText = title;
		Log.d("debug", "login14");
		// The fixed id makes each login reminder replace the previous one. It also goes into the
		// intent so that NotificationActivity can cancel the notification when it is tapped.
		int id = 1012;
		Intent intent = new Intent(NotifyService.this, NotificationActivity.class);
		Log.d("debug", "login15");
		intent.putExtra("action", "login_game");
		Log.d("debug", "login16");
		intent.putExtra("type", NotifyInfo.TYPE_OPEN_GAME);
		Log.d("debug", "login17");
		intent.putExtra("data", getPackageName());
		Log.d("debug", "login18");
		intent.putExtra("id", id);
		Log.d("debug", "login19");
		PendingIntent pi = PendingIntent.getActivity(NotifyService.this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Log.d("debug", "login20");
		notification.setLatestEventInfo(NotifyService.this, title, content, pi);
		Log.d("debug", "login21");
		manager.notify(id, notification);
		Log.d("debug", "login22");
		// Reports the reminder kind (1, 3 or 7) after posting. This already runs on the fetch
		// thread.
		NotifyNet net = new NotifyNet(context);
		net.pushMessage(pushType);
	}

	private void showDownloadNotification(final NotifyInfo notifyInfo) {
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(Service.ALARM_SERVICE);
		Intent intent = new Intent(AlarmReceiver.ACTION_SHOW_NOTICE);
		intent.putExtra("title", notifyInfo.title);// 标题
		intent.putExtra("content", notifyInfo.content);// 内容
		intent.putExtra("type", notifyInfo.type);// 打开类型
		intent.putExtra("id", notifyInfo.id);// id
		// For web notices data carries the URL; for other types it carries the package name.
		intent.putExtra("data", notifyInfo.type == NotifyInfo.TYPE_OPEN_WEB ? notifyInfo.url : notifyInfo.pkgName);// 包名或者跳转链接
		intent.setPackage(getPackageName());

		PendingIntent pi = PendingIntent.getBroadcast(this, notifyInfo.id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The alarm repeats daily from showTime. If showTime has already passed, the first
		// broadcast is delivered at once.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, notifyInfo.showTime,
				DAY_TIME, pi);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("debug", "onStartCommand");

		// START_STICKY makes the system restart the service after it is killed, which repeats this
		// load and fetch.
		loadConfig();
		fetch();
		return START_STICKY;
	}

	/**
	 * Request code 0 with FLAG_CANCEL_CURRENT makes each call replace the previous ACTION_NOTIFY
	 * alarm. Within one fetch the last call wins: setTask 1 followed by setTask 4 leaves a
	 * four-day cycle.
	 */
	public void setTask(Context context, int days) {
		Log.d("debug", "将在 ： " + days +" 后显示");

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(AlarmReceiver.ACTION_NOTIFY);
		intent.setPackage(context.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The milliseconds are computed in int. 4 days is 345,600,000, which fits, but from 25
		// days the product passes 2,147,483,647 before it is widened to long.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + days * 24 * 60 * 60 * 1000,
				days * 24 * 60 * 60 * 1000, pi);
	}

}
