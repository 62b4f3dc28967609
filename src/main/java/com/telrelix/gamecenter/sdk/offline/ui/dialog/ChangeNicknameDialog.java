/*
 * Shows a dialog where the player types a new nickname, then on a worker thread either rejects an
 * empty entry or updates the current account and posts a success or failure result. Results come
 * back on mHandler, which shows a toast and, after success, can open SelectProvinceDialog or
 * UploadScoreDialog with the score, uuid, boss, plane, singing and type values given at
 * construction. The constructor registers mHandler with Global, and both dismiss and handleMessage
 * unregister it. resultPending keeps it registered while a result is still on its way. Views are
 * built in init, which show calls after the dialog is displayed.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.EtInputFilter;

import java.util.ArrayList;

/**
 * 修改昵称
 *
 */
public class ChangeNicknameDialog extends BaseAlertDialog {

	/**
	 * Private code for the empty-nickname message; it goes straight to mHandler, while the result
	 * codes 1206 and 1207 are sent through Global.sendMsg.
	 */
	private static final int MSG_NICKNAME_IS_EMPTY = 0x1;
	private int score=-1;
	private EditText etNickName = null;
	private Button btnConfirm = null;
	private TextView tvNotice =	 null;

	private String strLabChangeNickName = null;
	private String strConfirm = null;
	private String strCancel = null;
	private String strUpdateNickNameFailed = null;
	private String strUpdateNickNameSuccess = null;
	private String strChangeNickname = null;
	private String strNickNameEmpty= null;
	private String strNotice = null;
	private int boss=-1;
	private int plane=-1;
	private String singing=null;
	private String uuid=null;
	private int type=0;
	/**
	 * When true, a successful rename opens SelectProvinceDialog even if "city" is already among
	 * the account's selected infos, given a current account with a non-null selection list.
	 */
	private boolean forceUpdate=false;
	// set when the confirm closes the dialog with its 1206/1207 result still to come
	private boolean resultPending=false;
	/**
	 * Same as the full constructor with forceUpdate false, so after a successful rename the next
	 * dialog depends on whether "city" was already selected.
	 */
	public ChangeNicknameDialog(Context context,int score,String uuid,int boss,int plane,String singing,int type) {
		this(context,score,false,uuid,boss,plane,singing,type);
	}
	
	public ChangeNicknameDialog(Context ctx,int score,boolean forceUpdate,String uuid,int boss,int plane,String singing,int type) {
		super(ctx);
		this.forceUpdate=forceUpdate;
		this.type=type;
		this.boss=boss;
		this.plane=plane;
		this.singing=singing;
		this.uuid=uuid;
		// Runs in the constructor so every label and toast text is ready before init or
		// handleMessage reads it.
		loadResource();
		this.score=score;
		// The handler stays registered until a 1206 or 1207 message arrives, or the dialog is
		// closed without one on its way; an empty-nickname message leaves it registered so the
		// user can retry.
		Global.getInstance(mContext).registerHandler(mHandler);
	}

	private void loadResource() {
		strLabChangeNickName = Res.getString(mContext, "lab_new_nickname");
		strConfirm = Res.getString(mContext, "lab_next_step");
		strNotice = Res.getString(mContext, "lab_change_nickname_notice");
		strCancel = Res.getString(mContext, "lab_cancel");
		strUpdateNickNameFailed = Res.getString(mContext
				, "lab_update_nickname_failed");
		strUpdateNickNameSuccess = Res.getString(mContext
				, "lab_update_nickname_success");
		strChangeNickname = Res.getString(mContext, "change_nickname");
		strNickNameEmpty = Res.getString(mContext, "lab_nickname_can_not_empty");
	}
	
	/**
	 * When resultPending is set, unregistering is skipped because the confirm path calls dismiss
	 * before its result message is sent; handleMessage unregisters on 1206 or 1207 instead.
	 */
	public void dismiss(){
	  super.dismiss();
	  if (!resultPending) {
		  Global.getInstance(mContext).unregisterHandler(mHandler);
	  }
	}

	/**
	 * Builds the content under rlCenter in three stacked parts, each placed BELOW the previous by
	 * id (0x2001 for the notice, 0x1021 for the input row): a notice line, a row with a label and
	 * a single-line nickname field that takes the remaining width through weight 1, and a box with
	 * the confirm button aligned right.
	 */
	public void init() {
		tvTitle.setText(strChangeNickname);
		tvTitle.setTextColor(Color.WHITE);
		tvNotice = new TextView(mContext);
		tvNotice.setId(0x2001);
		tvNotice.setText(strNotice);
		RelativeLayout.LayoutParams rlParamNotice = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParamNotice.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlParamNotice.setMargins(0, 20, 0, 0);
		tvNotice.setLayoutParams(rlParamNotice);

		LinearLayout llEtInput = new LinearLayout(mContext);
		llEtInput.setId(0x1021);
		llEtInput.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rlParamEtInput = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParamEtInput.addRule(RelativeLayout.BELOW, tvNotice.getId());
		llEtInput.setLayoutParams(rlParamEtInput);
		// The margins still apply after setLayoutParams because the view keeps this same params
		// object.
		rlParamEtInput.setMargins(0, 10, 0, 0);

		TextView tvChangeNickName = new TextView(mContext);
		tvChangeNickName.setTextColor(Color.BLACK);
		tvChangeNickName.setText(strLabChangeNickName);

		etNickName = new EditText(mContext);
		
		InputFilter[] filter= {new EtInputFilter()};
		etNickName.setFilters(filter);
		
		LinearLayout.LayoutParams llParamEtNickName = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		llParamEtNickName.weight = 1;
		etNickName.setSingleLine();
		etNickName.setLayoutParams(llParamEtNickName);

		llEtInput.addView(tvChangeNickName);
		llEtInput.addView(etNickName);

		RelativeLayout rlBtnBox = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlParamBtnBox = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParamBtnBox.addRule(RelativeLayout.BELOW, llEtInput.getId());
		rlParamBtnBox.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlBtnBox.setLayoutParams(rlParamBtnBox);
		rlParamBtnBox.setMargins(0, 20, 0, 50);

		btnConfirm = new Button(mContext);
		btnConfirm.setText(strConfirm);
		btnConfirm.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams rlParamBtn = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParamBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParamBtn.setMargins(0, 0, 30, 0);
		btnConfirm.setLayoutParams(rlParamBtn);
		btnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_confirm_cancel.png"));
		// The touch listener only swaps the background image; it returns false, so the click
		// listener below still fires.
		btnConfirm.setOnTouchListener(touchListener);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//提交修改请求
				new Thread(){
					@Override
					public void run() {
						// Trimmed text is tested, so an entry of only spaces counts as empty and
						// the dialog stays open.
						if (etNickName.getText().toString().trim().equals("")) {
							Message msg = new Message();
							msg.what = MSG_NICKNAME_IS_EMPTY;
							mHandler.sendMessage(msg);
						} else {
							Account account = AccountAPI.getCurrentAccount();
							// With no current account nothing is sent and the dialog stays open.
							if (account != null) {
								// Set before dismiss so that dismiss leaves the handler registered
								// for the result message.
								resultPending = true;
								dismiss();
								// The message starts as success, so if the trimmed new name equals
								// the current one, e.g. "Bob " against "Bob", 1206 is sent without
								// calling updateUserInfo.
								Message msg = new Message();
								msg.what = 1206;
								msg.obj = strUpdateNickNameSuccess;					
								if (!etNickName.getText().toString().trim().equals(account.nickname.trim())) {
									// Only the nickname changes; username, gender and email are
									// passed back from the current account.
									if(AccountAPI.updateUserInfo(
												mContext
												,account.username
												,etNickName.getText().toString()
												,account.gender
												, -1
												, account.email
												)){
										msg.what = 1206;
										msg.obj = strUpdateNickNameSuccess;
										if(account.hasSelectInfos==null){
											account.hasSelectInfos=new ArrayList<String>();
										}
										// Records the nickname as chosen, creating the list first
										// if absent and adding the entry only once.
										if(!account.hasSelectInfos.contains("nickname"))
											account.hasSelectInfos.add("nickname");
									} else {
										msg.what = 1207;
										msg.obj = strUpdateNickNameFailed;
									}
								}
								Global.getInstance(mContext).sendMsg(msg);
							} 
						}
					}
				}.start();
			}
			
		});

		rlBtnBox.addView(btnConfirm);
		
		rlCenter.addView(tvNotice);
		rlCenter.addView(llEtInput);
		rlCenter.addView(rlBtnBox);
		setContentView(rlContainer);
	}
	
	/**
	 * Shows the pressed (_ck) image for DOWN, MOVE and any other action, and the normal image once
	 * the touch ends by UP, CANCEL, OUTSIDE or HOVER_EXIT.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL 
					|| event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE
					|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT){
				v.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_confirm_cancel.png"));
			} else {
				v.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_confirm_cancel_ck.png"));
			}
			return false;
		}
	};
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Example for 1206 with forceUpdate false: selected infos ["nickname","city"] open
			// UploadScoreDialog, ["nickname"] opens SelectProvinceDialog, and a null account or
			// null list (possible when the name was unchanged) gives only the toast.
			switch (msg.what) {
			case 1206:
				showToast(strUpdateNickNameSuccess);
				Account account=AccountAPI.getCurrentAccount();
				if(account!=null&&account.hasSelectInfos!=null){
					if(forceUpdate){
						new SelectProvinceDialog(mContext, score, uuid, boss, plane, singing, type).show();
					}else if(account.hasSelectInfos.contains("city")){
						new UploadScoreDialog(mContext, score, uuid, boss, plane, singing, type).show();	
					}else{
						new SelectProvinceDialog(mContext, score, uuid, boss, plane, singing, type).show();
					}
				}
				Global.getInstance(mContext).unregisterHandler(mHandler);
				break;
			case MSG_NICKNAME_IS_EMPTY:
				showToast(strNickNameEmpty);
				break;
			case 1207:
				showToast(strUpdateNickNameFailed);
				Global.getInstance(mContext).unregisterHandler(mHandler);
				break;
			}
		}
		
	};

	@Override
	public void show() {
		super.show();
		init();
	}
	
}
