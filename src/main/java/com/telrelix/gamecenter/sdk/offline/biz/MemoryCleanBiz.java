/*
 * Checks available system memory and acts when it falls below 256 MB. Depending on clearType, it
 * either starts MemoryCleanService directly or posts a message to a main-thread Handler that asks
 * the user first. clearMemory and clearType are fixed when the singleton is first created.
 * mContext is static and is set by the constructor, while the dialog is built on
 * Global.gameContext.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.service.MemoryCleanService;

public class MemoryCleanBiz {
	private static final int SHOW_PAGE = 1;
	private static MemoryCleanBiz instance = null;
	private static Handler mHandler;
	static Context mContext = null;
	private int clearMemory;	//是否清理  0为不清理、1为清理
	private int clearType; //1为弹框确认后清理内存，其它情况为服务后台清理内存

	private MemoryCleanBiz(Context context, int clearMemory, int clearType) {	
		this.clearMemory = clearMemory;
		this.clearType = clearType;
		mContext = context;
	}

	
	/**
	 * The handler is created lazily on the main looper, so the dialog is built on the UI thread
	 * even when run is called from another thread.
	 */
	private static Handler getHandler(){
		if(mHandler==null){
			mHandler = new Handler(Looper.getMainLooper()) {  
				
				@Override  
				public void handleMessage(Message msg) {  
					switch (msg.what) {  
						
						case SHOW_PAGE:	
			
							AlertDialog dialog = new AlertDialog.Builder(Global.gameContext)  
							   .setTitle("警告")  
							   .setMessage("内存低于256M,是否清空内存")  
							   .setPositiveButton(Res.getString(Global.gameContext, "lab_confirm"), new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog,int which) {
									Intent intent = new Intent(mContext, MemoryCleanService.class);
									mContext.startService(intent);
								}
							}).setNegativeButton(Res.getString(Global.gameContext, "exit_game_cancel"), null).create();  	
							// The dialog cannot be dismissed by touching outside it or pressing
							// back. The negative button has no listener and only closes it.
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							dialog.show();  
							
						break;  
					}   
				}  	 	        	 
			};
		}
				
		
		return mHandler;		
	}
	
	
	
	/**
	 * Arguments from later calls are ignored once the instance exists.
	 */
	public static MemoryCleanBiz getInstance(Context context, int clearMemory, int clearType) {
		if (instance == null) {
			instance = new MemoryCleanBiz(context,  clearMemory, clearType);
		}
		return instance;
	}
	
	public void run() {
		
		// A clearMemory value other than 0 or 1 also does nothing.
		if(clearMemory==0){	//不需要清理
			return;
		}else if(clearMemory==1){
			ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			long mem = memoryInfo.availMem;
			
			// Integer division converts bytes to whole megabytes. For example, 300,000,000 bytes
			// gives 286, so nothing happens, while 260,000,000 bytes gives 247, which triggers
			// cleaning.
			mem = mem / (1024 * 1024);
			Log.i("MemoryClean", "系统剩余内存:" + mem + "M");
			if (mem < 256) {
			
				if(clearType==0){	//服务后台清理内存
					Intent intent = new Intent(mContext, MemoryCleanService.class);
					mContext.startService(intent);
				}else if(clearType==1){	//提示弹框确认后清理内存
					MemoryCleanBiz.getHandler().sendEmptyMessage(SHOW_PAGE);
				}else{
					Intent intent = new Intent(mContext, MemoryCleanService.class);
					mContext.startService(intent);
				}
			}
		}
	}
	
}
