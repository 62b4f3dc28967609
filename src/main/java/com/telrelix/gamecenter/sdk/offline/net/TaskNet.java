/*
 * Posts the shared base parameters, plus an optional token, to two recommend-app endpoints. One
 * call fetches an EnergyTask and the other reports a task id, wrapping the reply in a
 * ProtocolHead. Both calls run the HTTP post on the calling thread.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.EnergyTask;
import com.telrelix.gamecenter.sdk.offline.models.ProtocolHead;
import com.telrelix.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TaskNet extends BaseNet {
	
	public TaskNet(Context context) {
		super(context);
	}
	//get recommend app task
	public EnergyTask getTask(String token){
		EnergyTask task = null; 
		ArrayList<BasicNameValuePair> postParams = this.getBasicParams();
		if (token != null) {
			postParams.add(new BasicNameValuePair("token", token));
		}
		try {
			JSONObject json = HttpClientUtil.postJSON(URLConfig.URL_GET_APP_RECOMMEND,postParams);
			if (json != null && json.has("status") && json.getInt("status") > 0){
				task = new EnergyTask(json);
			}
		}
		catch(Exception e){
			Log.printStackTrace(e);
			task = null;
		}
		// A task without its app counts as no task, so callers need only one null check.
		if (task != null && task.app == null){
			task = null;
		}
		return task;
	}
	// commit recommend task to server
	public ProtocolHead commitTask(String token,int taskId){
		ProtocolHead head = new ProtocolHead();
		ArrayList<BasicNameValuePair> postParams = this.getBasicParams();
		if (token != null) {
			postParams.add(new BasicNameValuePair("token", token));
		}
		// The task id is sent as the re_appid field.
		postParams.add(new BasicNameValuePair("re_appid", String.valueOf(taskId)));
		String job = null; 
		try{
			JSONObject json = HttpClientUtil.postJSON(URLConfig.URL_COMMIT_APP_RECOMMEND,postParams);
			if (json != null && json.has("status")) {
				head.status = json.getInt("status");
				job = json.toString();
			}
		}
		catch(Exception e){
			Log.printStackTrace(e);
			job = null;
		}
		head.msg = job;
		return head;
	}

}
