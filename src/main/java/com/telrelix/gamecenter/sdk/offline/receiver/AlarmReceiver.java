/*
 * Handles two alarm broadcasts. One is forwarded as a service start within the same package, and
 * the other posts a status-bar notification built from the intent's extras. A notice is posted
 * once per id, because each id is recorded through DataFileUtil before posting. Tapping the notice
 * opens NotificationActivity with its type, data and id.
 */
package com.telrelix.gamecenter.sdk.offline.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrelix.gamecenter.sdk.offline.ui.NotificationActivity;
import com.telrelix.gamecenter.sdk.offline.utils.DataFileUtil;

/**
 * 闹钟的接收器
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFY = "com.sdk.notify";
	public static final String ACTION_SHOW_NOTICE = "com.sdk.show_notice";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("debug", "alarm receiver : " + action);
		if (action != null) {
			if (action.equals(ACTION_NOTIFY)) {
				// A fresh intent with the same action is limited to this package, so only this
				// app's matching service starts.
				Intent i = new Intent(ACTION_NOTIFY);
				i.setPackage(context.getPackageName());
				context.startService(i);
			} else if (action.equals(ACTION_SHOW_NOTICE)) {
				show(context,intent);
			}
		}

	}
	
	private void show(Context cxt,Intent intent){
		Log.d("debug", "show");
		// A missing id becomes -1, which is then used like any other id for the shown check, the
		// request code and the notification id.
		int id = intent.getIntExtra("id", -1);
		Log.d("debug", "show1");
		// Ids already shown are skipped, so repeated alarms for one notice post nothing.
		if(DataFileUtil.isIdHasShown(cxt, id)){
			Log.d("debug", "show2");
		} else {
			Log.d("debug", "show3");
			String title = intent.getStringExtra("title");
			Log.d("debug", "show4");
			String msg = intent.getStringExtra("content");
			Log.d("debug", "show5");
			int type = intent.getIntExtra("type", -1);
			Log.d("debug", "show6");
			String data = intent.getStringExtra("data");
			Log.d("debug", "show7");
			// The id is saved before the notification is built, so a failure later in this method
			// still leaves it marked as shown.
			DataFileUtil.saveId(cxt, id);
			Log.d("debug", "show8");
			NotificationManager noti = (NotificationManager) cxt
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Log.d("debug", "show9");
			Notification notification = new Notification(
					android.R.drawable.stat_notify_more, msg,
					System.currentTimeMillis());
			Log.d("debug", "show10");
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			Log.d("debug", "show11");
			// The content text also serves as the ticker text.
			notification.tickerText = msg;
			Log.d("debug", "show12");
			Intent intent1 = new Intent(cxt, NotificationActivity.class);
			Log.d("debug", "show12");
			// NotificationActivity receives the fixed action login_game along with the notice's
			// type, data and id.
			intent1.putExtra("action", "login_game");
			Log.d("debug", "show13");
			intent1.putExtra("type", type);
			Log.d("debug", "show14");
			intent1.putExtra("data", data);
			Log.d("debug", "show15");
			intent1.putExtra("id", id);
			Log.d("debug", "show16");
			// The notice id is the request code, so each notification keeps its own extras.
			PendingIntent pend = PendingIntent.getActivity(cxt, id, intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Log.d("debug", "show17");
			notification.setLatestEventInfo(cxt, title, msg, pend);
			Log.d("debug", "show18");
			// Notifying with an id already in use replaces that notification instead of adding
			// another.
			noti.notify(id, notification);
			Log.d("debug", "show19");
		}
	}

}
