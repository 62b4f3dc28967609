/*
 * Caches activity advertisements from the server in the private preferences file activity_ad_file
 * and shows one of them in a dialog for a given site position. getActivityData stores the raw data
 * array under the key activity_ad. getLocalData parses that string back into ActivityAd objects.
 * showInitAdByPosition filters those objects and displays one. The singleton keeps whichever
 * Context it is first given.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.models.ActivityAd;
import com.telrelix.gamecenter.sdk.offline.net.ActivityNet;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.ActivityDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBiz {

	private static ActivityBiz instance = null;
	private Context context = null;
	private SharedPreferences spf = null;

	private ActivityBiz(Context context) {
		this.context = context;
		spf = context.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE);
	}

	/**
	 * This method is not synchronized. The context from the first call is kept, and contexts
	 * passed later are ignored.
	 */
	public static ActivityBiz getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityBiz(context);
		}
		return instance;
	}

	/**
	 * Only status 1 with a non-empty data array is stored. Every other outcome, including an
	 * exception, falls through and writes an empty string, which clears any earlier ads.
	 */
	public void getActivityData(String os_type) {
		try {
			JSONObject jsonObj = new ActivityNet(context).getRechargeAD(os_type);
			if (jsonObj != null) {
				if (jsonObj.has("status")
						&& jsonObj.getInt("status") == 1
						&& jsonObj.has("data")){
					JSONArray ja=jsonObj.getJSONArray("data");
					if(ja!=null && ja.length()>0){
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("activity_ad", ja.toString());
						editor.commit();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("activity_ad", "");
		editor.commit();
	}

	public ArrayList<ActivityAd> getLocalData() {
		try {
			if(spf==null){
				spf = context.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE);
			}
			String str = spf.getString("activity_ad", "");
			// An empty cache yields null rather than an empty list. Malformed JSON also ends in
			// null, through the catch.
			if("".equals(str)){
				return null;
			}
			JSONArray ja=new JSONArray(str);
			if(ja!=null && ja.length()>0){
				ArrayList<ActivityAd> list =new ArrayList<ActivityAd>();
				for(int i=0;i<ja.length();i++){
					JSONObject jobj=ja.getJSONObject(i);
					ActivityAd ad=new ActivityAd(null,jobj);
				    list.add(ad);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	
	public void showInitAdByPosition(int position){
		try {
			ArrayList<ActivityAd> list =this.getLocalData();
			if(list!=null && list.size()>0){
				ArrayList<Integer> list_index=new ArrayList<Integer>();
				for(int i=0;i<list.size();i++){
					// Only ads whose site equals the requested position are candidates.
					if(list.get(i).getSite()==position){
						
						//今日已领取过奖励的活动不再显示
						if(list.get(i).getType()==1){
							SharedPreferences rewardPrefs = context.getSharedPreferences("reward", Context.MODE_PRIVATE);
							String today_reward = rewardPrefs.getString("today_reward", "");
							long currentTime = System.currentTimeMillis();
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							String today = df.format(new Date(currentTime));
							if(today_reward.equals(today)){
								String reward = rewardPrefs.getString("reward_id", "");
								if(reward.contains(list.get(i).getId()+today)){
									continue;
								}
							}
						}
						
						//检查广告点击情况
						if(Constants.positionMap!=null && Constants.positionMap.containsKey(list.get(i).getId())){
							int times=Constants.positionMap.get(list.get(i).getId());
							if(times>=2){
								continue;
							}
						}
						list_index.add(i);
					}
				}
				// With several candidates, one is picked at random, since nextInt(n) returns a
				// value from 0 to n-1. If that fails, the first candidate is shown. When there are
				// no candidates, nothing is shown.
				if(list_index!=null && list_index.size()>1){
					try {
						new ActivityDialog(context,list.get(list_index.get(new Random().nextInt(list_index.size())))).show();
					} catch (Exception e) {
						e.printStackTrace();
						new ActivityDialog(context,list.get(list_index.get(0))).show();
					}
				}else if(list_index.size()==1){
					new ActivityDialog(context,list.get(list_index.get(0))).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
