/*
 * A started service that reads an integer type extra and picks one of three jobs: checking for a
 * newer app version, showing a game invitation, or showing an upload-success dialog with a share
 * button. Network and image work runs on plain background threads, which post back to mHandler so
 * the dialogs are built on the main thread. checkUpdate stores the fetched App in Global.curApp
 * before asking for the update dialog, and showUpdateDialog reads it back from there. Every dialog
 * is built on Global.gameContext, so that context must be set before this service starts.
 */
package com.telrelix.gamecenter.sdk.offline.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.GetInviteMsg;
import com.telrelix.gamecenter.sdk.offline.config.BaseConfig;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.SysInformation;
import com.telrelix.gamecenter.sdk.offline.net.AppNet;
import com.telrelix.gamecenter.sdk.offline.net.ConfigNet;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.msgDialog.InviteGameDialog;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;

public class CheckUpdateService extends Service {
	/**
	 * Extra key holding the job type read in onStartCommand; its values are the TYPE_ constants.
	 */
	public final static String PARAM_TYPE = "type";
	public final static int TYPE_UPDATE = 1;
	public final static int TYPE_ENERGY_TASK = 3;
	public final static int TYPE_INVITE_DIALOG = 2;
	public final static int TYPE_UPLOAD_SUCCESS = 4;
	
	
	/**
	 * Message codes for mHandler. The update message carries nothing because the dialog reads
	 * Global.curApp, while the invite message carries its SysInformation in obj.
	 */
	public final static int MSG_UPDATE = 13001; 
	public final static int MSG_SHOW_INVITE_DIALOG = 13002;
	
	/**
	 * Created along with the service, so its messages are handled on the main thread, where
	 * dialogs can be shown.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
				case MSG_UPDATE:
					showUpdateDialog();	
					break;
			}
			
			switch (msg.what) {
			case MSG_SHOW_INVITE_DIALOG:
				showInviteDialog((SysInformation)(msg.obj));
				break;

			default:
				break;
			}
		}
		
	};
	
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// A restarted service can receive a null intent. Intents without the type extra do no
		// work.
		if(intent != null){
			Bundle paras = intent.getExtras();
			if(paras != null && paras.containsKey(PARAM_TYPE)){
				deal(paras.getInt(PARAM_TYPE),paras);
			} 
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void deal(int type, Bundle paras){
		// Any type value not listed here does nothing.
		switch(type){
			case TYPE_UPDATE:
				checkUpdate();
				break;
			case TYPE_INVITE_DIALOG:
				getInviteGameMsg(null);
				break;
			case TYPE_UPLOAD_SUCCESS:
				// Missing title or msg extras come back null, and a missing score comes back as 0.
				String t = paras.getString("title");
				String msg = paras.getString("msg");
				int score = paras.getInt("score");
				showUploadSuccessDialog(score,t,msg);
				break;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	private void checkUpdate(){
		// The network lookup runs off the main thread; only the handler message crosses back to
		// show the dialog.
		new Thread(){

			@Override
			public void run() {
				AppNet  anet = new AppNet(Global.gameContext);
				App app  = anet.getAppInfo(Global.appId);
				if(app != null){
					Global.curApp = app;
					PackageManager pm =Global.gameContext.getPackageManager();
					try{
						PackageInfo pi = pm.getPackageInfo(Global.gameContext.getPackageName(), PackageManager.GET_ACTIVITIES);
						// The dialog is requested only when the server's verCode is strictly
						// higher. For example, installed 5 against server 6 shows it, but 6
						// against 6 does not.
						if(pi.versionCode < app.verCode){
							mHandler.sendEmptyMessage(MSG_UPDATE);
						}
					}catch(Exception e){
						Log.printStackTrace(e);
					}
				}
			}
			
		}.start();
	}
	
	private void showUpdateDialog(){
		// Relies on checkUpdate having stored the fetched App before sending MSG_UPDATE.
		App info = Global.curApp;
		if(info == null){
			return ;
		}
		PackageManager pm =Global.gameContext.getPackageManager();
		PackageInfo pi = null;
		try{
			pi= pm.getPackageInfo(Global.gameContext.getPackageName(), PackageManager.GET_ACTIVITIES);
		}catch(PackageManager.NameNotFoundException e){
			Log.printStackTrace(e);
		}
		if(pi == null){
			return;
		}
		String  formatTxt = Res.getString(Global.gameContext.getApplicationContext(), "lab_update_info");
		String  updateTxt = Res.getString(Global.gameContext.getApplicationContext(), "lab_update");
		String  titleTxt = Res.getString(Global.gameContext.getApplicationContext(), "title_update");
		String  cancelTxt = Res.getString(Global.gameContext.getApplicationContext(), "lab_cancel");
		AlertDialog.Builder build = new AlertDialog.Builder(Global.gameContext);
		// The format receives the installed version name, a line break and the server's version in
		// that order, so lab_update_info needs three string placeholders.
		build.setMessage(String.format(formatTxt, pi.versionName,"\n",info.version));
		build.setTitle(titleTxt);
		build.setPositiveButton(updateTxt, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Google Play is used only when downType is 2, the store is installed
							// and the URL passes the Play check. Every other case opens downUrl in
							// a browser.
							if (info.downType == 2
									&& Utils.isInstallGooglePlay(Global.gameContext)
									&& Utils.checkisGooglePlayUrl(info.googlePlayUrl)) {
								Utils.openGooglePlay(Global.gameContext,info.googlePlayUrl);
							} else {
								SysCaller.callWebBrowser(Global.gameContext,info.downUrl);
							}
						}

					});
		build.setNegativeButton(cancelTxt, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

					});
		AlertDialog ad = build.create();
		// A touch outside the dialog does not close it; the buttons or back must be used.
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}
	
	
	/**
	 * 邀请游戏提示框
	 */
	public void getInviteGameMsg(Context cxt) {
		// A null context falls back to the game's context.
		if (cxt == null) {
			cxt = Global.gameContext;
		}
		// A cached invite is passed on for display, and a fresh fetch through GetInviteMsg starts
		// either way.
		SysInformation cacheMsg = Global.getCacheInviteData();
		if (cacheMsg == null) {
			Log.i("debug", "no cache invite msg");
		} else {
			showAlertMsgDialog(cxt, cacheMsg,true);
		}
		new GetInviteMsg(cxt).getInviteMsg();
	}
	
	
	/**
	 * The invite is posted only once its background image can be fetched. The base config is
	 * loaded first when the URL root is unset, and then the image name is built from the root and
	 * the version. For example, root R and version 3 give R + invite_game_3.png. If getPic returns
	 * null, no dialog is shown.
	 */
	public void showAlertMsgDialog(Context cxt,SysInformation msg,boolean isReq){
		if(msg!=null){
			new Thread(){
				public void run(){
					if(BaseConfig.DIALOG_FLAG_BG_URL_ROOT==null || "".equals(BaseConfig.DIALOG_FLAG_BG_URL_ROOT)){
						new ConfigNet(cxt).getBaseConfig();
					}
					ImageDownloader downloader = new ImageDownloader(cxt);
					if(BaseConfig.DIALOG_FLAG_BG_URL_ROOT!=null && !"".equals(BaseConfig.dialog_flag_bg_url_root_version)){
						String url = BaseConfig.DIALOG_FLAG_BG_URL_ROOT+"invite_game_"+BaseConfig.dialog_flag_bg_url_root_version+".png";
						if(downloader.getPic(url)!=null){
							Message m = new Message();
							m.what = MSG_SHOW_INVITE_DIALOG;
							m.obj = msg;
							mHandler.sendMessage(m);
						}
					}
				}
			}.start();
		} 
	}
	
	
	private void showInviteDialog(SysInformation msg){
		InviteGameDialog dialog = new InviteGameDialog(Global.gameContext,msg,true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
			
		});
		dialog.show();
	}

   /**
    * Static and independent of service state. The share button dismisses the dialog and hands the
    * score to SingleAPI.showSharePage.
    */
   private static void showUploadSuccessDialog(final int score,String title,String msg){
		AlertDialog.Builder build = new AlertDialog.Builder(Global.gameContext);
		build.setTitle(title);
		build.setMessage(msg);
		String shareLab =Res.getString(Global.gameContext, "lab_share");
		String noShareLab =Res.getString(Global.gameContext, "lab_cancel");
		build.setPositiveButton(shareLab, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						SingleAPI.showSharePage(score);
					}
				});
		build.setNegativeButton(noShareLab, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		build.create().show();
	 }
}
