/*
 * Receives a broadcast and logs its action and the string extra named payload; nothing else is
 * done with either value.
 */
package com.telrelix.gamecenter.sdk.offline.sdk360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayloadReceiver extends BroadcastReceiver {
	private static final String TAG = "TPayloadReceiver";
	@Override
	public void onReceive(Context ctx, Intent intent) {

		String action = intent.getAction();
		Bundle data = intent.getExtras();

		String strPayload = data.getString("payload");
		Log.d(TAG, "action: " + action);
		Log.d(TAG, "payload: " + strPayload);
	}

}
