/*
 * Builds an alert-style dialog layout in code. It is a container 80% of the screen width holding a
 * top bar with an optional back button and a title, with a centre area and a bottom area stacked
 * under it. The constructor builds this tree into public fields but does not call setContentView,
 * and subclasses choose whether to show the back button through needBackKey. The class also wraps
 * one shared progress dialog and a toast.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.ui.widgets.SDKGameboxToast;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.SDKProgressBarDialog;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;

public class BaseAlertDialog extends Dialog {
	private final static LayoutParams RL_WRAP_PARENT = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	public Context mContext = null;
	public RelativeLayout rlTop = null;
	public RelativeLayout rlCenter = null;
	public RelativeLayout rlBottom = null;
	public RelativeLayout rlContainer = null;
	private ImageView imgBtnBack = null;
	public TextView tvTitle = null;
	private SDKProgressBarDialog pbWait = null;

	protected SDKDrawableUtil util = null;

	/**
	 * requestFeature has to run before any content is set, so it comes first. setWidget then calls
	 * needBackKey during construction, before any subclass fields are initialised.
	 */
	public BaseAlertDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		mContext = context;
		util = SDKDrawableUtil.getInstance(mContext);
		loadResource();
		setWidget();

	}

	private void loadResource() {

	}

	/**
	 * The ids tie the layout together: rlCenter sits below id 0x100c (rlTop) and rlBottom below id
	 * 0x100f (rlCenter), so changing an id breaks the stacking.
	 */
	private View setWidget() {
		pbWait = new SDKProgressBarDialog(mContext);//进度条
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Service.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		rlContainer = new RelativeLayout(mContext);
		rlContainer.setBackgroundColor(0xfff7f3e7);//背景色
		// Container width is 80% of the screen width, for example 1080 px gives 864 px; its height
		// wraps the content.
		LayoutParams lp = new LayoutParams((int) (dm.widthPixels * 0.8),
				LayoutParams.WRAP_CONTENT);
		rlContainer.setLayoutParams(lp);//里面内容自适应

		rlTop = new RelativeLayout(mContext);
		rlTop.setId(0x100c);
		rlTop.setBackgroundDrawable(util.getDrawable("assets/pic/draw_top_bg.png"));
		LayoutParams lpTopBar = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpTopBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlTop.setLayoutParams(lpTopBar);

		imgBtnBack = new ImageView(mContext);
		imgBtnBack.setPadding(0, 0, 0, 0);
		imgBtnBack.setBackgroundDrawable(null);
		LayoutParams lpBtnBack = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpBtnBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL);
		lpBtnBack.setMargins(10, 0, 0, 0);
		imgBtnBack.setLayoutParams(lpBtnBack);
		imgBtnBack.setOnTouchListener(onTouchListener );
		imgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		tvTitle = new TextView(mContext);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(20);
		LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(lpTitle);

		// The back button, which dismisses the dialog, is added only when needBackKey returns
		// true.
		if (needBackKey()) {
			rlTop.addView(imgBtnBack);

		}
		rlTop.addView(tvTitle);

		rlCenter = new RelativeLayout(mContext);
		rlCenter.setPadding(8, 8, 8, 8);
		rlCenter.setId(0x100f);
		LayoutParams lpCenter = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpCenter.addRule(RelativeLayout.BELOW, 0x100c);
		lpCenter.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlCenter.setLayoutParams(lpCenter);

		rlBottom = new RelativeLayout(mContext);
		rlBottom.setId(0x1012);
		LayoutParams lpBottom = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpBottom.addRule(RelativeLayout.BELOW, 0x100f);
		rlBottom.setLayoutParams(lpBottom);

		rlContainer.addView(rlTop);
		rlContainer.addView(rlCenter);
		rlContainer.addView(rlBottom);

		return rlContainer;
	}

	/**
	 * A subclass hook that is called from the constructor, so an override must not rely on the
	 * subclass's own fields.
	 */
	protected boolean needBackKey() {
		return true;
	}

	/**
	 * All the wait-dialog methods share one progress dialog, so a message or cancel listener set
	 * once stays for later shows.
	 */
	public void showWaitDialog() {
		pbWait.show();
	}

	public void showWaitDialog(String message) {
		pbWait.setMessage(message);
		pbWait.show();
	}

	public void showWaitDialog(String message, DialogInterface.OnCancelListener listener) {
		pbWait.setMessage(message);
		pbWait.setOnCancelListener(listener);
		pbWait.show();
	}

	public void hideWaitDialog() {
		pbWait.dismiss();
	}

	protected void showToast(String message) {
		SDKGameboxToast.getInstance(mContext).show(message,100);
	}


	/**
	 * Gives a pressed view the draw_btn_ck_bg highlight and clears it on up, cancel, outside or
	 * hover exit. It returns false so the click listener still fires.
	 */
	protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE
					|| event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
				v.setBackgroundDrawable(null);
			} else {
				v.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_ck_bg.png"));
			}
			return false;
		}
	};
}
