/*
 * Shows a message dialog with a fixed title and one confirm button that closes it. The constructor
 * stores the message and loads the title and button label. Then show() displays the base dialog,
 * builds the views, fills their texts and wires the button, in that order. The text view and the
 * button go into the inherited center layout, and the button sits below the text through a shared
 * view id.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Res;

public class ShowInfoDialog extends BaseAlertDialog {
	private Context mContext = null;
	
	private TextView tvMsg = null;
	
	private Button btnConfirm = null;
	
	private String strTitle = null;
	private String msg = null;
	private String strConfirm = null;
	
	public ShowInfoDialog(Context context, String msg) {
		super(context);
		mContext = context;
		this.msg = msg;
		// Runs in the constructor so the confirm label is ready before show() builds the button
		// from it.
		loadResource();
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		tvMsg = new TextView(mContext);
		tvMsg.setTextColor(Color.BLACK);
		// The confirm button's BELOW rule refers to this id, so both places must use the same
		// value.
		tvMsg.setId(0x3013);
		RelativeLayout.LayoutParams lpMsg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpMsg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvMsg.setLayoutParams(lpMsg);
		
		btnConfirm = new Button(mContext);
		btnConfirm.setText(strConfirm);
		btnConfirm.setPadding(40, 12, 40, 12);
		// The image is loaded through the inherited drawable helper, which is assumed to be set
		// before show() reaches this method.
		btnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_yellow.png"));
		RelativeLayout.LayoutParams lpConfirm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpConfirm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpConfirm.addRule(RelativeLayout.BELOW, 0x3013);
		lpConfirm.setMargins(0, 10, 0, 10);
		btnConfirm.setLayoutParams(lpConfirm);
		
		rlCenter.addView(tvMsg);
		rlCenter.addView(btnConfirm);
		setContentView(rlContainer);
	}
	
	private void loadResource() {
		this.strTitle = "提示信息";
		strConfirm = Res.getString(mContext, "lab_confirm");
	}
	
	private void setData() {
		tvTitle.setText(strTitle);
		tvMsg.setText(msg);
	}
	
	private void setFunction() {
		btnConfirm.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Up, cancel, outside and hover-exit restore the normal background, and any other
				// action, such as down or move, shows the pressed one.
				if(event.getAction() == MotionEvent.ACTION_CANCEL||event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT||event.getAction() == MotionEvent.ACTION_UP){
					btnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_yellow.png"));
				}else{
					btnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_yellow_ck.png"));
				}
				// Returning false leaves the event to the button, so the click listener below
				// still fires and dismisses the dialog.
				return false;
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		
		// init must come first because setData and setFunction use the text view and button it
		// creates. Each call to show builds and adds a new pair of views.
		init();
		setData();
		setFunction();
	}
}
