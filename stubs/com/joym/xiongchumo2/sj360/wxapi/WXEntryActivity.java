/*
 * Stand-in for the WeChat share screen (the host app's WeChat entry activity, which hands the
 * share to the WeChat app). It shows what WXApi asked it to share, marks the request as a share
 * and finishes.
 */
package com.joym.xiongchumo2.sj360.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.telrelix.wxsdk.Global;

public class WXEntryActivity extends Activity {

	public static boolean isShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShare = true;
		String shown;
		if (getIntent().getIntExtra("type", 0) == 1) {
			shown = "分享截图";
		} else {
			shown = Global.shareApp.title + "\n" + Global.shareApp.content + "\n" + Global.shareApp.url;
		}
		Toast.makeText(this, shown, Toast.LENGTH_LONG).show();
		finish();
	}
}
