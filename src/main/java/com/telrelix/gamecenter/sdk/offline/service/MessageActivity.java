/*
 * Adds a floating message icon through FloatWindowManager and then finishes at once, so the icon
 * outlives the activity. The icon's background is an animation built from two bundled images.
 * Tapping the icon hides the floating view and opens AlertMsgDialogActivity with the jsonData
 * string this activity was started with.
 */
package com.telrelix.gamecenter.sdk.offline.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.telrelix.gamecenter.sdk.offline.FloatWindowManager;
import com.telrelix.gamecenter.sdk.offline.ui.AlertMsgDialogActivity;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.MsgIconView;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;

import java.io.IOException;
import java.io.InputStream;

public class MessageActivity extends Activity {

	MsgIconView imgView;
	MsgIconView imgView2;
	BitmapDrawable drawable;
	private String msg = null;
	public static int flag = 0;
	public static boolean isBackground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = this.getIntent().getExtras();
		// Without a jsonData extra, msg stays null, and the dialog activity receives null.
		if (extras != null && extras.containsKey("jsonData")) {
			msg = extras.getString("jsonData");
		}

		// The images are loaded as class-path resources from the packaged assets folder.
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
		// Setting the target density scales the bitmaps to the current screen density.
		int density = SysCaller.getCurrentDensity(getApplicationContext());
		drawable.setTargetDensity(density);
		drawable2.setTargetDensity(density);
		AnimationDrawable anim = new AnimationDrawable();
		// Each of the two frames lasts 500 ms.
		anim.addFrame(drawable, 500);
		anim.addFrame(drawable2, 500);
		WindowManager.LayoutParams params = FloatWindowManager.getInstance(getApplication())
				.getWindowManagerParams();

		imgView = new MsgIconView(getApplicationContext(), params);

		imgView.setBackgroundDrawable(anim);

		// The view is added through the application-scoped FloatWindowManager, so it stays after
		// the finish below.
		FloatWindowManager.getInstance(getApplication()).showView(imgView);

		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FloatWindowManager.getInstance(getApplication()).hideView();
				// NEW_TASK puts the dialog in its own task, because this activity has already
				// finished by the time the icon is tapped.
				Intent intent = new Intent(getBaseContext(),
						AlertMsgDialogActivity.class);
				intent.putExtra("jsonData", msg);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		// Finishing right away leaves no activity screen; only the floating icon remains.
		this.finish();
	}
}
