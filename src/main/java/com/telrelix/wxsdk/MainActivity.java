/*
 * Demo screen that initialises the SDK and starts a share from either of its two buttons.
 */
package com.telrelix.wxsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.joym.backkomskiing.R;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.wxsdk.api.WXApi;

public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_share);
		SdkAPI.initAPI(this, 1151);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons pass the same score; the kind of share is chosen later by the type in the
		// server's response.
		case R.id.wx_friendCircular_shareButton:
			WXApi.shareWeiXin(this, 1000);
			break;
		case R.id.wx_friend_shareButton:
			WXApi.shareWeiXin(this, 1000);
			break;
		}
	}

}
