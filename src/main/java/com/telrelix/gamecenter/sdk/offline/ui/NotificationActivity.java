/*
 * Handles a tap on a notification. The open is reported to the server on a worker thread. Action
 * "install" opens the package if it is installed and otherwise installs the APK at path. Action
 * "login_game" opens the app named in data for type 0, or opens data as a URL for type 1. The
 * activity then cancels the notification whose id came in the extras and finishes without showing
 * a screen.
 */
package com.telrelix.gamecenter.sdk.offline.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telrelix.gamecenter.sdk.offline.net.NotifyNet;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;

public class NotificationActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle param = getIntent().getExtras();
		if(param==null){
			finish();
			return;
		}
		// A missing id becomes -1. pushMsgOpen still reports it, but the cancel below is skipped.
		// NotifyService sends 1012.
		final int msgid  = param.containsKey("id") ? param.getInt("id") : -1 ;
	
		if(param.containsKey("action")){
			String action = param.getString("action");

			new Thread(){
				public void run() {
					Log.d("debug", "start===pushMsgOpen ==="+msgid);
					Context context = getApplicationContext();
					if (context != null) {
						NotifyNet net = new NotifyNet(context); 
						net.pushMsgOpen(msgid);
						Log.d("debug", "end====pushMsgOpen ==="+msgid);
					}
				}
			}.start();
			if(action.equals("install")){
				boolean opened = false;
				String pkgName = "";
				if (param.containsKey("package")) {
					pkgName = param.getString("package");
				}
				if(!TextUtils.isEmpty(pkgName)){
					if (SysCaller.isInstall(this, pkgName)) {
						SysCaller.openApp(pkgName, this);
						opened = true;
					} 
				}
				
				// The APK path is used whenever the package was not opened, whether the package
				// name is missing or the app is not installed.
				if(!opened && param.containsKey("path")){
					String apkPath = param.getString("path");
					if(!TextUtils.isEmpty(apkPath)){
						SysCaller.callInstall(this, apkPath);
					}
				}
			}else if(action.equals("login_game")){
				if(param.containsKey("type")){
					int type = param.getInt("type");
					String data = param.getString("data");
					if(type == 0){ //open app
						SysCaller.openApp(data, this);
					}else if(type == 1){//open url
						SysCaller.callWebBrowser(this, data);
					}
				}
			}
		}
		
		if(msgid>0){
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(msgid);
		}
		finish();
	}
}
