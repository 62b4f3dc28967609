/*
 * Asks the player to choose a province from a spinner and saves it to the current account, then
 * opens UploadScoreDialog with the score data given at construction. The constructor loads strings
 * and registers mHandler with Global. show() builds the view through init. Confirming with
 * position 0 only prompts; any other choice closes the dialog and a worker thread saves the index.
 * The thread reports 1208 or 1209 to mHandler, which shows a toast, opens the upload dialog on
 * success and unregisters.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.utils.CityUtil;

import java.util.List;
import java.util.Map;

public class SelectProvinceDialog extends BaseAlertDialog {
	/**省级*/
	private Spinner spProvince = null;
	/**确定选择*/
	private Button btnConfirm = null;
	/**提示信息*/
	private TextView tvNotice = null;
	/**籍贯标签*/
	private String strLabProvince = null;
	/**下一步*/
	private String strConfirm = null;
	/** 取消*/
	private String strCancel = null;
	/**修改籍贯出错*/
	private String strUpdateProvinceFailed = null;
	/**修改籍贯成功*/
	private String strUpdateProvinceSuccess = null;
	/** 选择籍贯*/
	private String strTitle = null;
	/**提示信息文字 */
	private String strNotice = null;
	/** 籍贯提示*/
	private String strSelectProvince = null;
	/**
	 * Copied from the constructor and passed unchanged to UploadScoreDialog after a successful
	 * save.
	 */
	private int score = -1;
	private int boss = -1;
	private int plane = -1;
	private String singing = null;
	/**用户标识*/
	private String uuid = null;
	/**
	 *  表示来源
	 */
	private int type ;
	//触摸监听器
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Release, cancel, outside and hover exit restore the normal image, and any other
				// action, such as press or move, shows the _ck image. Returning false lets the
				// click listener still fire.
				if(event.getAction()==MotionEvent.ACTION_CANCEL||
						   event.getAction()==MotionEvent.ACTION_UP ||
						   event.getAction()==MotionEvent.ACTION_OUTSIDE ||
						   event.getAction()==MotionEvent.ACTION_HOVER_EXIT){
							v.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_confirm_cancel.png"));
						}else{
							v.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_confirm_cancel_ck.png"));
						}
				return false;
			}
	};
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * dialog, and the worker thread's result is handled on that thread. 1208 shows the success
	 * toast and opens UploadScoreDialog, 1209 shows the failure toast, and both unregister from
	 * Global.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1208:
				//修改籍贯成功
				showToast(strUpdateProvinceSuccess);
				new UploadScoreDialog(mContext, score, uuid, boss, plane, singing, type).show();
				Global.getInstance(mContext).unregisterHandler(mHandler);
				break;
			case 1209:
				//修改籍贯失败
				showToast(strUpdateProvinceFailed);
				Global.getInstance(mContext).unregisterHandler(mHandler);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Only stores the values and registers the handler; the views are built later in show.
	 */
	public SelectProvinceDialog(Context context,int score,String uuid,int boss,int plane,String singing, int type){
		super(context);
		loadResource();
		this.score = score;
		this.type = type;
		this.uuid = uuid;
		this.boss = boss;
		this.plane = plane;
		this.singing = singing;
		// Registered with Global while the dialog is open; it is unregistered when the dialog
		// closes (its 1208/1209 result is sent to mHandler itself) or when that result arrives.
		Global.getInstance(mContext).registerHandler(mHandler);
	}
	
	/**
	 * 加载资源
	 */
	private void loadResource() {
		strLabProvince = Res.getString(mContext, "lab_province");
		strConfirm = Res.getString(mContext, "lab_next_step");
		strNotice = Res.getString(mContext, "lab_change_nickname_notice");
		strCancel = Res.getString(mContext, "lab_cancel");
		//修改籍贯出错
		strUpdateProvinceFailed = Res.getString(mContext, "lab_update_provice_failed");
		strUpdateProvinceSuccess = Res.getString(mContext, 
								"lab_update_province_success");
		strTitle = Res.getString(mContext, "lab_select_province");
		//请选择省级的提示
		strSelectProvince = Res.getString(mContext, "lab_default_select_province");
	}
	/**
	 * 关闭界面
	 */
	@Override
	public void dismiss() {
		// Runs on every close, including the confirm path, which dismisses before its worker
		// thread sends to mHandler.
		super.dismiss();
		Global.getInstance(mContext).unregisterHandler(mHandler);
	}
	/**
	 * 初始化界面
	 */
	public void init() {
		// Builds a notice, a label and spinner row and a right-aligned confirm button into
		// rlCenter, chained by ids 8193 and 4121, then sets rlContainer as content.
		tvTitle.setText(strTitle);
		tvTitle.setTextColor(Color.WHITE);
		tvNotice = new TextView(mContext);
		tvNotice.setId(8193);
		tvNotice.setText(strNotice);
		RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		noticeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noticeParams.setMargins(0, 20, 0, 0);
		tvNotice.setLayoutParams(noticeParams);
		
		LinearLayout llContainer = new LinearLayout(mContext);
		llContainer.setId(4121);
		llContainer.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		containerParams.setMargins(0, 10, 0, 0);
		containerParams.addRule(RelativeLayout.BELOW, 8193);
		llContainer.setLayoutParams(containerParams);
		
		TextView tvLocation = new TextView(mContext);
		tvLocation.setTextColor(Color.BLACK);
		tvLocation.setText(this.strLabProvince);
		
		spProvince = new Spinner(mContext);
		
		LinearLayout.LayoutParams locationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		locationParams.weight = 1;
		spProvince.setLayoutParams(locationParams);
		Account account = AccountAPI.getCurrentAccount();
		// Each row shows the "key" value of a CityUtil map. The spinner position is itself the
		// province number saved and compared later, so position 0 acts as the placeholder.
		SimpleAdapter adapter = new ProviceAdapter(mContext, CityUtil.getInstance().getCitys() , 
									android.R.layout.simple_list_item_1, 
									new String[]{ "key" }, new int[]{android.R.id.text1});
		
		spProvince.setAdapter(adapter);
		// Preselects the stored province when it is positive, and otherwise position 0; for
		// example account.province 5 selects row 5.
		if (account != null && account.province > 0) {
			spProvince.setSelection(account.province);
		}else {
			spProvince.setSelection(0);
		}
		//将城市选择的下拉框添加的城市显示的Container（LinearLayout）中
		llContainer.addView(tvLocation);
		llContainer.addView(spProvince);
		
		//添加确定按钮
		RelativeLayout rlButton = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlButtonParams.addRule(RelativeLayout.BELOW, 4121);
		rlButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlButtonParams.setMargins(0, 20, 0, 50);
		rlButton.setLayoutParams(rlButtonParams);
		
		btnConfirm = new Button(mContext);
		btnConfirm.setText(strConfirm);
		btnConfirm.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnParams.setMargins(0, 0, 30, 0);
		btnConfirm.setLayoutParams(btnParams);
		btnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_confirm_cancel.png"));
		btnConfirm.setOnTouchListener(touchListener);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int index = spProvince.getSelectedItemPosition();
				Log.i("debug", "index " + index);
				// Index 0 counts as no choice and only shows the prompt toast; any other index
				// closes the dialog and saves on a worker thread.
				if (index > 0) {
					SelectProvinceDialog.this.dismiss();
					new Thread() {
		    			@Override
		    			public void run() {
		    				Account account =AccountAPI.getCurrentAccount();
		    				// With no current account the thread ends without sending a message.
		    				if (account == null) {
		    					//会话已经失效，直接取消
		    				}else {
		    					Message msg = new Message();
		    					// what starts as 1208, so picking the province already on the
		    					// account reports success without calling updateCityInfo.
		    					msg.what = 1208;
		    					if (index == account.province) {
		    						
		    					}else {
		    						// On success the in-memory account takes the new index and
		    						// gains "city" in hasSelectInfos; for example picking row 7
		    						// sends 7 and sets account.province to 7.
		    						boolean result = AccountAPI.updateCityInfo(mContext, account.username, index);
		    						if (result) {
		    							msg.what = 1208;
		    							//保存新的省级
		    							account.province = index;
		    							account.hasSelectInfos.add("city");
		    						}else {
		    							msg.what = 1209;
		    						}
		    						
		    					}
		    					// Sends the result straight to mHandler, which handles it on the
		    					// thread it is bound to, even after Global has dropped it.
		    					mHandler.sendMessage(msg);
		    				}
		    			};
		    		}.start();
				}else {
					showToast(strSelectProvince);
				}
				
			}
		});
		rlButton.addView(btnConfirm);
		
		rlCenter.addView(tvNotice);
		rlCenter.addView(llContainer);
		rlCenter.addView(rlButton);
		
		setContentView(rlContainer);
		
	}
	
	/**
	  * 重写SimpleAdapter的setViewText方法，设置适配器视图上文字的颜色
	  */
	  private class ProviceAdapter extends SimpleAdapter {
		   public ProviceAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
		        super(context, data, resource, from, to);

		    }
		    @Override
		  public void setViewText(TextView v, String text) {
				// Forces black row text before SimpleAdapter binds the string, for both the closed
				// spinner and its drop-down rows.
				v.setTextColor(Color.BLACK);
		        super.setViewText(v, text);

		    }

		}
	@Override
	public void show() {
		// The dialog is shown before init builds and sets its content, and init runs again on each
		// show.
		super.show();
		init();
	}
}
