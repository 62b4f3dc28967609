/*
 * Shows a full-screen translucent panel that confirms buying one store item by SMS. The
 * constructor keeps the target number, a content template and the item. Then show() reads the
 * screen size, builds views sized from it and wires the buttons. The confirm button sends the
 * item's command text to the number and gives a SendReceiver this dialog's handler, which shows
 * the messages it receives as toasts. The close button only dismisses.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.biz.SendReceiver;
import com.telrelix.gamecenter.sdk.offline.models.ScoreStore;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;

public class StoreConfirmDialog extends Dialog {
	private Context mContext = null;
	
	private int RL_WP = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private int RL_MP = RelativeLayout.LayoutParams.MATCH_PARENT;
	
	private SDKDrawableUtil util = null;
	
	private ImageView ivClose = null;
	private ImageView ivConfirm = null;
	
	private ScoreStore scoreStore = null;
	private String msg;
	private String strContent = null;
	private String tel = null;
	
	private int width;
	private int height;
	
	/**
	 * Built with no looper argument, so it binds to the looper of the thread that constructs the
	 * dialog, and that thread must have one. For what 0 and 1, obj must be a String and is shown
	 * as a short toast. Other values are ignored.
	 */
	private Handler handler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {
            switch(msg.what){
	            case 0:
	                String msg1=(String)msg.obj;  
	                Toast.makeText(mContext, msg1, Toast.LENGTH_SHORT).show();  
	                break;  
	            case 1:  
	                String msg2=(String)msg.obj;  
	                Toast.makeText(mContext, msg2, Toast.LENGTH_SHORT).show();  
	                break;
            }
        };  
    };  
	
	public StoreConfirmDialog(Context context, String tel, String content, ScoreStore scoreStore) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		this.tel = tel;
		this.scoreStore = scoreStore;
		this.strContent = content;
	}
	
	/**
	 * To adjust resolution
	 */
	private void initResource() {
		RelativeLayout rlBg = new RelativeLayout(mContext);
		
		// Scales a 526x395 design drawn for a 720x1280 screen. On 1080x1920 this gives
		// 1080*526/720 = 789 by 1920*395/1280 = 592 pixels. Multiplying before dividing keeps the
		// integer result precise.
		RelativeLayout.LayoutParams lpBg = new RelativeLayout.LayoutParams(width * 526 / 720, height * 395 / 1280);
		lpBg.setMargins(0, 10, 5, 0);
		rlBg.setLayoutParams(lpBg);
		
		RelativeLayout rlContainer = new RelativeLayout(mContext);
		// Same size as the outer layout, centered inside it.
		RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(width * 526 / 720, height * 395 / 1280);
		lpContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlContainer.setBackgroundDrawable(util.getDrawable("assets/store/draw_store_confirm_bg.png"));
		rlContainer.setLayoutParams(lpContainer);
		
		ivClose = new ImageView(mContext);
		RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(RL_WP, RL_WP);
		lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivClose.setLayoutParams(lpClose);

		// The scale is StoreDialog's static field, set in that dialog's constructor. Until a
		// StoreDialog has been constructed it is still 0.
		ivClose.setImageDrawable(util.getDrawable("assets/store/draw_store_close.png", StoreDialog.scale));
		
		TextView tvContent = new TextView(mContext);
		RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(RL_WP, RL_WP);
		lpContent.addRule(RelativeLayout.CENTER_IN_PARENT);
		lpContent.setMargins(30, 00, 30, 0);
		tvContent.setLayoutParams(lpContent);
		// The template is split on '#', and exactly three parts take the item name after the first
		// and the reward after the second. For example, 'Buy # for #.' becomes 'Buy '+name+' for
		// '+reward+'.'. A template ending in '#' splits into two parts, because split drops
		// trailing empty strings, and it is not filled. In any case other than three parts, msg is
		// left unchanged.
		if(!"".equals(strContent)) {
			if(strContent.contains("#")) {
				String[] s = strContent.split("#");
				if(s.length == 3) {
					msg = s[0] + scoreStore.getName() + s[1] + scoreStore.getReward() + s[2];
				}
			}
		}
		tvContent.setText(msg);
		
		ivConfirm = new ImageView(mContext);
		RelativeLayout.LayoutParams lpConfirm = new RelativeLayout.LayoutParams(RL_WP, RL_WP);
		lpConfirm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpConfirm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpConfirm.setMargins(0 ,0, 0, 10);
		ivConfirm.setLayoutParams(lpConfirm);
		ivConfirm.setImageDrawable(util.getDrawable("assets/store/draw_store_confirm_btn.png", StoreDialog.scale));

		rlContainer.addView(tvContent);
		rlContainer.addView(ivClose);
		rlContainer.addView(ivConfirm);
		
		rlBg.addView(rlContainer);
		setContentView(rlBg);
	}
	
	/**
	 * Registers the order receiver, then sends the SMS with a sent-status broadcast.
	 */
	private void sendSMS(Context context, String strCmd, String tel, SendReceiver receiver) {
		// A new receiver is registered on every confirm tap; it unregisters itself on the result.
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("com.telrelix.Order"); 
		context.registerReceiver(receiver, filter);
		SmsManager sms = SmsManager.getDefault();
		// The sent-status broadcast uses the same action the receiver was just registered for, so
		// the send result reaches that receiver.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.telrelix.Order"),0);
		Log.i("SendSMS", "msg:" + strCmd);
		// No delivery intent is passed, so only the sent status is reported. A null service center
		// uses the default one.
		sms.sendTextMessage(tel, null, strCmd, pi, null);
	}
	
	private void setFunction() {
		ivClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ivConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog stays open after sending, and each tap sends the command again.
				sendSMS(mContext, scoreStore.getCmd(), tel, new SendReceiver(handler));
			}
		});
	}
	
	public void show() {
		super.show();
		
		// The drawable helper and the screen size must be set before initResource, which reads
		// both.
		util = SDKDrawableUtil.getInstance(mContext);
		
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
		this.width = outMetrics.widthPixels;
		this.height = outMetrics.heightPixels;
		initResource();
		setFunction();
	}
}
