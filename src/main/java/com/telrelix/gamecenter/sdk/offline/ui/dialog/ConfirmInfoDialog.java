/*
 * Shows a two-button dialog with a message and reports whether the user pressed confirm or cancel
 * to an optional OnResultListener before dismissing itself. The constructor reads the screen size
 * once and loads the button strings. The layout is built in init when show is called, and each
 * button is a third of the screen width. Only the confirm button gets pressed-image touch
 * feedback.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;

public class ConfirmInfoDialog extends Dialog {
	/**
	 * Screen width in pixels, captured at construction; it sizes both buttons and decides whether
	 * the container gets extra padding.
	 */
	private int width;
	private int height;

	private TextView tvMsg = null;
	private Button btnConfirm = null;
	private Button btnCancel = null;
	
	private String strMsg = null;
	
	//string
	private String strConfirm = null;
	private String strCancel = null;
	private String strTitle = null;
	
	private Context mContext = null;
	private OnResultListener mListener;
	
	/** 用于获取assets中相应的drawable **/
	protected SDKDrawableUtil util = null;

	public ConfirmInfoDialog(Context context, String msg) {
		super(context, android.R.style.Theme_Panel);
		// requestFeature must run before any content view is set, which is why it sits in the
		// constructor and not in init.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		util = SDKDrawableUtil.getInstance(mContext);
		WindowManager wm = 
				(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		loadResource();
		strMsg = msg;
	}
	
	private void loadResource() {
		strConfirm = Res.getString(mContext, "lab_confirm");
		strCancel = Res.getString(mContext, "lab_cancel");
		// At construction strTitle is still null, so the default title label is loaded here;
		// setTitle can replace it later.
		if (strTitle == null) {
			strTitle = Res.getString(mContext, "lab_confirm_info");
		}
	}

	protected boolean needBackKey() { 
		return false;
	}
	
	/**
	 * Builds the message text above a row of two equal-weight wrappers, each centering one button,
	 * all inside a padded background box; the row sits BELOW the message through id 0x1021.
	 */
	public void init() {
		
		//Msg TextView
		tvMsg = new TextView(mContext);
		tvMsg.setText(strMsg);
		tvMsg.setId(0x1021);
		tvMsg.setTextColor(0xFF008B8B);
		tvMsg.setTextSize(16);
		RelativeLayout.LayoutParams rlParamMsg = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT
				, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParamMsg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlParamMsg.setMargins(20, 10, 20, 40);
		tvMsg.setLayoutParams(rlParamMsg);
		
		//Button row LinearLayout
		LinearLayout llTvMsgCenter = new LinearLayout(mContext);
		llTvMsgCenter.setGravity(Gravity.CENTER);
		llTvMsgCenter.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rlParamLlTvMsgCenter = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT
				, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParamLlTvMsgCenter.addRule(RelativeLayout.BELOW, tvMsg.getId());
		rlParamLlTvMsgCenter.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llTvMsgCenter.setLayoutParams(rlParamLlTvMsgCenter);
		
		LinearLayout llConfirmBtn = new LinearLayout(mContext);
		llConfirmBtn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llParamConfirmBtn = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT
				, ViewGroup.LayoutParams.WRAP_CONTENT);
		llParamConfirmBtn.weight = 1;
		llConfirmBtn.setLayoutParams(llParamConfirmBtn);
		
		LinearLayout llCancelBtn = new LinearLayout(mContext);
		llCancelBtn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llParamCancelBtn = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT
				, ViewGroup.LayoutParams.WRAP_CONTENT);
		llParamCancelBtn.weight = 1;
		llCancelBtn.setLayoutParams(llParamCancelBtn);
		
		//sure button
		btnConfirm = new Button(mContext);
		btnConfirm.setText(strConfirm);
		btnConfirm.setTextColor(Color.WHITE);
		btnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/draw_confirm_info_confirm_btn.png"));
		// Each button is a third of the screen width, e.g. 360 px on a 1080-px-wide screen, so the
		// two buttons fill two thirds of the row and the wrappers split the rest.
		LinearLayout.LayoutParams rlParamConfirm = new LinearLayout.LayoutParams(width/3, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnConfirm.setOnTouchListener(touchListener);
		btnConfirm.setLayoutParams(rlParamConfirm);
		
		//cancel button
		btnCancel = new Button(mContext);
		btnCancel.setText(strCancel);
		btnCancel.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams rlParamCancel = new LinearLayout.LayoutParams(width/3, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnCancel.setLayoutParams(rlParamCancel);
		btnCancel.setBackgroundDrawable(util.getDrawable("assets/pic/draw_confirm_info_cancel_btn.png"));
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss; with no listener set, either button only
				// closes the dialog.
				if (mListener != null) {
					mListener.onCancel();
				}
				dismiss();
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onConfirm();
				}
				dismiss();
			}
		});
		
		llConfirmBtn.addView(btnConfirm);
		llCancelBtn.addView(btnCancel);

		llTvMsgCenter.addView(llConfirmBtn);
		llTvMsgCenter.addView(llCancelBtn);
		
		RelativeLayout rlBox = new RelativeLayout(mContext);
		rlBox.setPadding(20, 20, 20, 20);
		RelativeLayout.LayoutParams rlParamBox = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT
				, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParamBox.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlBox.setLayoutParams(rlParamBox);
		rlBox.setBackgroundDrawable(util.getDrawable("assets/pic/draw_confirm_info_bg.png"));
		
		RelativeLayout rlContainer = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlParamContainer = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT
				, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParamContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlContainer.setLayoutParams(rlParamContainer);
		
		rlBox.addView(tvMsg);
		rlBox.addView(llTvMsgCenter);
		rlContainer.addView(rlBox);
		
		// Screens under 500 px wide, e.g. 480, get 20 px of extra padding around the box.
		if (width < 500) {
			rlContainer.setPadding(20, 20, 20, 20);
		}
		setContentView(rlContainer);
	}
	
	/**
	 * Clicks read mListener when they happen, so the listener can be set or replaced any time
	 * before a button is pressed.
	 */
	public void setOnResultListener(OnResultListener listener) {
		mListener = listener;
	}
	
	/**
	 * Callbacks for the two buttons; each press runs exactly one of these methods, then the dialog
	 * dismisses.
	 */
	public interface OnResultListener {
		public void onConfirm();
		public void onCancel();
	}
	
	/**
	 * Attached only to the confirm button; it swaps between the normal and the _ck image and
	 * returns false so the click still fires.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL 
					|| event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE
					|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT){
				v.setBackgroundDrawable(util.getDrawable("assets/pic/draw_confirm_info_confirm_btn.png"));
			} else {
				v.setBackgroundDrawable(util.getDrawable("assets/pic/draw_confirm_info_confirm_btn_ck.png"));
			}
			return false;
		}
	};
	
	public void setTitle(String title) {
		strTitle = title;
	};

	@Override
	public void show() {
		// init runs after super.show(), so the content is rebuilt on each show from the width and
		// strings captured at construction.
		super.show();
		init();
	}
	
}
