/*
 * Uploads a game score after making sure the account has a nickname and a city. The score fields
 * come from the extras, and the current account's hasSelectInfos decides between uploading on a
 * worker thread and first showing a nickname or province dialog built with those fields. With no
 * account, a fast login runs on a worker thread and commitScore follows if it returns a body. The
 * activity finishes in every case, and the dialogs are created on Global.gameContext rather than
 * on this activity.
 */
package com.telrelix.gamecenter.sdk.offline.ui;

import android.app.Activity;
import android.os.Bundle;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.ChangeNicknameDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.SelectProvinceDialog;

public class ShowUploadScoreActivity extends Activity{

	public static final int RESULT_SUCCESS = 1; // 成功
	public static final int RESULT_NO_NET = 2; // 没有网络
	public static final int RESULT_FAILED = 3; //失败
	
	public static final String PARAM_SCORE = "score"; // 分数
	public static final String PARAM_TYPE = "type"; // 类型
	public static final String PARAM_BOSS = "boss"; // boss
	public static final String PARAM_PLANE = "plane"; // plane
	public static final String PARAM_UUID = "uuid"; // uuid
	public static final String PARAM_SINGING = "singing"; // singing
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle param = getIntent().getExtras();
		// Missing numeric extras read as 0 and missing strings read as null, by Bundle's defaults.
		final int score = param.getInt(PARAM_SCORE);
		final int type = param.getInt(PARAM_TYPE);
		final int boss = param.getInt(PARAM_BOSS);
		final int plane = param.getInt(PARAM_PLANE);
		final String uuid = param.getString(PARAM_UUID);
		final String singing = param.getString(PARAM_SINGING);
		
		Account account = AccountAPI.getCurrentAccount();

		if(account!=null){
			// A null list is treated like one without a nickname. Only nickname plus city skips
			// the dialogs; nickname alone goes to the province step.
			if(account.hasSelectInfos== null){
				ChangeNicknameDialog dialog = new ChangeNicknameDialog(Global.gameContext,score,uuid,boss,plane,singing,type);
				dialog.show();
			}else if(account.hasSelectInfos.contains("nickname") && account.hasSelectInfos.contains("city")){
				new Thread(){
					public void run() {
						SingleAPI.uploadScore(score, uuid, boss, plane, singing, type);
					}
				}.start();
				finish();
			}else if(account.hasSelectInfos.contains("nickname")){
				SelectProvinceDialog provinceDialog = new SelectProvinceDialog(Global.gameContext,score,uuid,boss,plane,singing,type);
				provinceDialog.show();
			}else{
				ChangeNicknameDialog dialog = new ChangeNicknameDialog(Global.gameContext,score,uuid,boss,plane,singing,type);
				dialog.show();
			}
		}else{
			new Thread(){
				public void run() {
					Protocol p = new AccountBiz(Global.gameContext).fastLogin(null,null);
					if(p!=null && p.body!=null){
						SingleAPI.commitScore(score, uuid, singing, boss, plane, type);
					}
				}
			}.start();
		}
		finish();
	}

}
