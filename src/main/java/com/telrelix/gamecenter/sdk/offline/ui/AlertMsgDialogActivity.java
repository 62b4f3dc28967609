/*
 * Turns a pushed message into a dialog. The launching intent carries either a raw message as JSON
 * (id, data, send_time), which SysInformation.changeFromMsg converts, or an explicit type plus
 * content JSON, which unPkgInformation unpacks. Only type 101 shows anything. For it, a worker
 * thread makes sure the base config is loaded, downloads the invite image and posts to mHandler,
 * which shows InviteGameDialog on the main thread and finishes the activity when it is dismissed.
 * Unknown types finish at once.
 */
package com.telrelix.gamecenter.sdk.offline.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.telrelix.gamecenter.sdk.offline.config.BaseConfig;
import com.telrelix.gamecenter.sdk.offline.models.Msg;
import com.telrelix.gamecenter.sdk.offline.models.SysInformation;
import com.telrelix.gamecenter.sdk.offline.net.ConfigNet;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.msgDialog.InviteGameDialog;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertMsgDialogActivity extends Activity{
	public static final String PARAM_NEED_CLOSE_CURRENT_GAME = "needCloseCurrentGame"; // 是否需要关闭当前的游戏
	public static final String PARAM_MSG_DB_ID = "msgdbId"; // 消息id 一般需要传递的是 minfo的model的id属性
	public static final String PARAM_MSG_ID = "msgId"; // 消息id 一般需要传递的是 minfo的model的id属性
	public static final String PARAM_JSON_DATA = "jsonData"; // json参数
	public static final String PARAM_MSG_CONTENT = "msgContent"; // 消息内容
	public static final String PARAM_MSG_TYPE = "msgType"; // 消息类型 是个int
	
	private Context mContext = null;
	private int msgType = -1;
	private SysInformation sms = null;
	private boolean needCloseCurrentGame = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		Msg msg = new Msg();
		// In the JSON form a parse failure is only logged. If it happens before msgType is set,
		// msgType stays -1 and the switch finishes the activity; for example, a missing send_time
		// key throws and leaves -1.
		Bundle param = getIntent().getExtras();
		if(param!=null && param.containsKey(PARAM_JSON_DATA)){
			try {
				JSONObject json = new JSONObject(param.getString(PARAM_JSON_DATA));
				sms = new SysInformation();
				msg.id = json.getLong("id");
				msg.data = json.getString("data");
				String sendTime = json.getString("send_time");
				msg.sendTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(sendTime);
				sms.changeFromMsg(mContext, msg);
				msgType = sms.type;
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
		}else if(param==null || !param.containsKey(PARAM_MSG_TYPE) || !param.containsKey(PARAM_MSG_CONTENT)){
			finish();
			return;
		}else{
			msgType = param.getInt(PARAM_MSG_TYPE);
			try {
				JSONObject json = new JSONObject(param.getString(PARAM_MSG_CONTENT));
				sms = new SysInformation();
				sms.unPkgInformation(mContext, json);
			}catch (JSONException e) {
				finish();
				return;
			}
			if(param.containsKey(PARAM_MSG_ID)){
				sms.id = param.getLong(PARAM_MSG_ID);
			}
			if(param.containsKey(PARAM_MSG_DB_ID)){
				sms.dbId = param.getInt(PARAM_MSG_DB_ID);
			}
		}
		// param is non-null here, because a null bundle already finished in the branch above. The
		// flag defaults to true and is passed to InviteGameDialog.
		if(param.containsKey(PARAM_NEED_CLOSE_CURRENT_GAME)){
			needCloseCurrentGame = param.getBoolean(PARAM_NEED_CLOSE_CURRENT_GAME);
		}else{
			needCloseCurrentGame = true;
		}
		switch(msgType){
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// These types are accepted, but nothing is shown and the activity is not finished
			// here.
			break;
		case  101:
			
			new Thread(){
				@Override
				public void run() {
					// The base config is fetched only when the image root is unset. The thread
					// then stops if the root is still null or the version string is empty.
					if(BaseConfig.DIALOG_FLAG_BG_URL_ROOT==null || "".equals(BaseConfig.DIALOG_FLAG_BG_URL_ROOT)){
						ConfigNet net = new ConfigNet(mContext);
						net.getBaseConfig();
					}
					ImageDownloader downloader = new ImageDownloader(mContext);
						
					if(BaseConfig.DIALOG_FLAG_BG_URL_ROOT==null || "".equals(BaseConfig.dialog_flag_bg_url_root_version)){
						finish();
						return;
					}
					String picName = "invite_game_"+BaseConfig.dialog_flag_bg_url_root_version+".png";
					String picURL = BaseConfig.DIALOG_FLAG_BG_URL_ROOT+picName;
					// The bitmap is only checked for null. The message sent below carries no data,
					// and the dialog is built from sms.
					Bitmap pic = downloader.getPic(picURL);
					if(pic==null){
						finish();
						return;
					}
					mHandler.sendEmptyMessage(MSG_INVITE_GAME_PIC_LOAD_FINISH);
				}
			}.start();
			break;
			
		default:
		{
			finish();
			return;
		}
		}
	}
	
	private static final int MSG_INVITE_GAME_PIC_LOAD_FINISH = 1;
	/**
	 * The handler is created on the main thread along with the activity, so handleMessage runs
	 * there and can show the dialog posted from the worker thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_INVITE_GAME_PIC_LOAD_FINISH:
				InviteGameDialog dg = new InviteGameDialog(mContext,sms,needCloseCurrentGame);
				dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dg.show();
				break;
			}
				
		}
	};
}
