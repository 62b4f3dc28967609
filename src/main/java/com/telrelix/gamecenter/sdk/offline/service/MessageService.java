/*
 * Service counterpart of MessageActivity. On a start it may add the same floating icon, which
 * opens AlertMsgDialogActivity with the jsonData extra when tapped. The icon is added when flag is
 * zero or less, isBackground is false and Tools reports the home state. It is also added whenever
 * Tools reports the current app as running. Because msg is a field, a start without jsonData keeps
 * the previous message for the new icon.
 */
package com.telrelix.gamecenter.sdk.offline.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.telrelix.gamecenter.sdk.offline.FloatWindowManager;
import com.telrelix.gamecenter.sdk.offline.ui.AlertMsgDialogActivity;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.MsgIconView;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;

import java.io.IOException;
import java.io.InputStream;

public class MessageService extends Service {

	MsgIconView imgView;
	MsgIconView imgView2;
	BitmapDrawable drawable;
	private String msg = null;
	public static int flag = 0;
	public static boolean isBackground = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Example: with flag set to 1 the first part fails, so the icon appears only if the
		// current app is running.
		if ((flag <= 0 && !isBackground && Tools.isHomeStatus(getBaseContext()))
				|| Tools.isCurrentAppRunning(getBaseContext())) {
			// a sticky restart hands no intent
			Bundle extras = intent != null ? intent.getExtras() : null;
			if (extras != null
					&& extras.containsKey("jsonData")) {
				msg = extras.getString("jsonData");
			}

			InputStream stream = this.getClass().getResourceAsStream(
					"/assets/pic/has_msg.png");
			InputStream stream2 = this.getClass().getResourceAsStream(
					"/assets/pic/no_msg.png");
			BitmapDrawable drawable = (BitmapDrawable) Drawable
					.createFromStream(stream, null); // 将资源流转换为bitmap图像
			BitmapDrawable drawable2 = (BitmapDrawable) Drawable
					.createFromStream(stream2, null); // 将资源流转换为bitmap图像
			try {
				stream.close();
				stream2.close();
			} catch (IOException e) {
			}
			int density = SysCaller
					.getCurrentDensity(getApplicationContext());
			drawable.setTargetDensity(density);
			drawable2.setTargetDensity(density);
			AnimationDrawable anim = new AnimationDrawable();
			anim.addFrame(drawable, 500);
			anim.addFrame(drawable2, 500);
			WindowManager.LayoutParams params = FloatWindowManager.getInstance(
					getApplication()).getWindowManagerParams();

			// Each start that passes the check builds and shows a new view, and imgView is
			// replaced with it.
			imgView = new MsgIconView(getApplicationContext(), params);

			imgView.setBackgroundDrawable(anim);

			FloatWindowManager.getInstance(getApplication()).showView(
					imgView);

			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					FloatWindowManager.getInstance(getApplication())
							.hideView();
					Intent i = new Intent(getBaseContext(),
							AlertMsgDialogActivity.class);
					// msg is read at tap time, so a later start that sets new jsonData changes
					// what this icon's dialog shows.
					i.putExtra("jsonData", msg);
					// NEW_TASK is required to start an activity from a service context.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			});
		}
	}
}
