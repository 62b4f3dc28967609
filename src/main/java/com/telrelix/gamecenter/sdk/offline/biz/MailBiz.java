/*
 * Keeps the mail list in memory and mirrors it as JSON in the "mail_file" preferences. getMailList
 * merges the server list with the stored copy and skips ids listed as deleted; loadData reorders
 * the list with unread mail first; saveMailState writes the current flags back. The preferences
 * are opened from Global.gameContext when the instance is built, so that context must be set
 * before the first getInstance call.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.models.Mail;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBiz {

	private  static MailBiz  instance = null;
	public ArrayList<Mail> mailList = null;
	public int neverReadNum = 0;
	SharedPreferences spf = Global.gameContext.getSharedPreferences(
			"mail_file", Activity.MODE_PRIVATE);
	
	public static MailBiz getInstance(){
		if (instance == null) {
			instance = new MailBiz();
		}
		return instance;
	}
	
	public MailBiz() {
	}

	/**
	 * 获取待删除邮件的id
	 * @param ids
	 */
	public String getDelIds(ArrayList<Mail> ids) {
		// Turns the mails into a JSON array of id objects: ids 3 and 7 give [{"id":3},{"id":7}].
		// Null or empty input, or a JSON error, gives an empty string.
		String result = "";
		try {
			if (ids == null || ids.size() == 0) {
				return result;
			}
			JSONArray array = new JSONArray();
			for (int i = 0,len = ids.size(); i < len; i++) {
				Mail mail = ids.get(i);
				JSONObject obj = new JSONObject();
				obj.put("id", mail.id);
				array.put(obj);
			}

			result = array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取邮件列表
	 * @param token
	 */
	public void getMailList(String token) {
		mailList = new ArrayList<Mail>();

		ArrayList<Mail> onlineMailList = new ArrayList<Mail>();

		// Ids stored under "delete_mail_id" use the same [{"id":n}] form. An unreadable entry
		// stops the parse but keeps the ids read before it.
		String localDeleteMailIds = spf.getString("delete_mail_id", "");
		ArrayList<Integer> deleteIds = new ArrayList<Integer>();
		if (!"".equals(localDeleteMailIds)) {
			try {
				JSONArray array = new JSONArray(localDeleteMailIds);
				for (int i = 0, len = array.length(); i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					int id = obj.getInt("id");
					deleteIds.add(id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			JSONObject result = new PlanNet(Global.gameContext).getMailList(token);
			// Only a response with status 1 is used. Any other result, or a failed request, leaves
			// the online list empty, so only stored mail remains.
			if (result != null && result.has("status")&&result.getInt("status")==1) {
				JSONArray array = result.getJSONArray("data");
				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject object = array.getJSONObject(i);

					Mail mail = new Mail(object);
					boolean canSave = true;
					for (int id : deleteIds) {
						if (mail.id == id) {
							canSave = false;
							break;
						}
					}

					if (canSave) {
						onlineMailList.add(mail);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// mailList holds the same Mail objects as onlineMailList, so the read and reward flags
		// copied below also change the entries in mailList.
		mailList.addAll(onlineMailList);

		ArrayList<Mail> removeReadList = new ArrayList<Mail>();
		try {
			String json = spf.getString("mail", "");
			if (!"".equals(json)) {
				JSONArray array = new JSONArray(json);
				for (int i = 0, len = array.length(); i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					Mail mail = new Mail(obj);
					boolean canAdd = true;
					for (int j = 0; j < onlineMailList.size(); j++) {
						if (mail.id == onlineMailList.get(j).id) {
							onlineMailList.get(j).isRead = mail.isRead;
							onlineMailList.get(j).isReward = mail.isReward;
							canAdd = false;
						}
					}
					// Mail that is only stored locally is kept. Read ones are also noted so they
					// can be dropped when the list grows.
					if (canAdd) {
						if (mail.isRead != 0) {
							removeReadList.add(mail);
						}
						mailList.add(mail);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The size is checked before removal. With 7 online and 4 local-only mails, 2 of them
		// read, the total is 11, so those 2 are dropped and 9 are saved; with 9 in total nothing
		// is dropped.
		if (mailList.size() >= 10) {
			for (Mail mail : removeReadList) {
				mailList.remove(mail);
			}
		}

		Editor editor = spf.edit();
		editor.putString("mail", new Mail().toJson(mailList));
		editor.commit();
	}
	
	/**
	 * 获取未读邮件的数量
	 */
	public int getNeverReadMailNum(){
		int num = 0;
		if (mailList == null || mailList.size() == 0) {
			return num;
		}
		
		for (Mail mail : mailList) {
			if (mail.isRead == 0) {
				num++;
			}
		}
		
		return num;
	}
	
	/**
	 * 优先将未读的放在前面加载
	 */
	public void loadData(){
		ArrayList<Mail> hasReadList = new ArrayList<Mail>();
		ArrayList<Mail> neverReadList = new ArrayList<Mail>();
		
		// Any isRead value other than 1 goes into the unread group. With no list in memory, the
		// stored copy is read instead, so mailList always ends up as a new list.
		if (mailList != null && mailList.size() != 0) {
			for (Mail mail : mailList) {
				if (mail.isRead == 0) {
					neverReadList.add(mail);
				}else if (mail.isRead == 1) {
					hasReadList.add(mail);
				} else {
					neverReadList.add(mail);
				}
			}
		}else {
			String json = spf.getString("mail", "");
			if (!"".equals(json)) {
				try {
					JSONArray array = new JSONArray(json);
					for (int i = 0,len = array.length(); i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						Mail mail = new Mail(obj);
						if (mail.isRead == 0) {
							neverReadList.add(mail);
						} else if(mail.isRead == 1) {
							hasReadList.add(mail);
						} else {
							neverReadList.add(mail);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		mailList = new ArrayList<Mail>();
		mailList.addAll(neverReadList);
		mailList.addAll(hasReadList);
	}
	
	/**
	 * 保存邮件列表的状态
	 */
	public void saveMailState(){
		String json = new Mail().toJson(mailList);
		if (spf != null) {
			Editor editor = spf.edit();
			editor.putString("mail", json);
			editor.commit();
		}
	}
	
}
