/*
 * Shows the player's stored messages in a centred, built-in-code popup with a header, a scrolling
 * list and select-all/delete buttons. onCreate reads the screen size, loads the saved message list
 * from shared preferences, builds the views, wires the buttons and binds the list adapter.
 * userMsgList is the shared state: the adapter displays it, the delete button prunes it, and
 * finish() counts its unread entries, reports that count and writes the list back under the same
 * preference key that loadData read.
 */
package com.telrelix.gamecenter.sdk.offline.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.listener.UserMsgListener;
import com.telrelix.gamecenter.sdk.offline.models.UserMsg;
import com.telrelix.gamecenter.sdk.offline.ui.adapter.UserMsgAdapter;
import com.telrelix.gamecenter.sdk.offline.utils.LoadMoreScrollListener;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMsgActivity extends Activity {

	private int RL_MP = LayoutParams.MATCH_PARENT;
	private int RL_WP = LayoutParams.WRAP_CONTENT;
	private int LL_WP = LayoutParams.WRAP_CONTENT;

	private RelativeLayout rlRoot = null;
	
	private RelativeLayout rlTop = null;
	private ImageView closeIv = null;

	private ListView listView = null;
	
	// 用户消息 全选按钮
	private Button allSelectBtn = null;
	private Button deleteBtn = null;

	protected SDKDrawableUtil util = null;
	
	private SharedPreferences spf = null;
	private Context context = null;
	
	/**
	 * Single list instance for the activity's lifetime; the adapter receives this same reference,
	 * so removals here show up after notifyDataSetChanged.
	 */
	private final ArrayList<UserMsg> userMsgList = new ArrayList<UserMsg>();
	private UserMsgAdapter adapter = null;

	private int width,height;//屏幕大小，px
	/**
	 * Image scale factor chosen from the screen width in onCreate and passed to every getDrawable
	 * call.
	 */
	private float scale;//屏幕适配scale
	
	/**
	 * 根据 集成SDK开发者的 设备 进行 内容的区分
	 */
	public static final int JAVA_DEVELOPER = 0;
	public static final int UNITY_DEVELOPER = 1;
	/**
	 * Defaults to the Unity path and is handed to the adapter when the list is bound.
	 */
	public static int developerType = UNITY_DEVELOPER;
	/** Java 路径（UserMsgDialog）设置，关闭时收到未读数 */
	public static UserMsgListener listener = null;
	
	private void initView() {
		rlRoot = new RelativeLayout(context);
		LayoutParams params = new LayoutParams(RL_WP, RL_WP);
		rlRoot.setLayoutParams(params);
		
		RelativeLayout rLayout = new RelativeLayout(context);
		// The panel takes 5/6 of the screen width and 3/4 of its height, e.g. 1080x1920 gives a
		// 900x1440 panel centred in the root.
		params = new LayoutParams((width * 5) / 6, ( height* 3) / 4);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rLayout.setLayoutParams(params);
		rLayout.setBackgroundDrawable(util
				.getNineDrawable("assets/msgImg/mc_bg.9.png"));

		// 顶部：标题、关闭
		rlTop = new RelativeLayout(context);
		rlTop.setId(4119);
		params = new LayoutParams(RL_MP, RL_WP);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.setMargins(10, 10, 10, 0);
		rlTop.setLayoutParams(params);
		rlTop.setBackgroundDrawable(util
				.getNineDrawable("assets/msgImg/mc_header_bg.9.png"));
		// header title
		ImageView ivTitle = new ImageView(context);
		params = new LayoutParams(RL_WP, RL_WP);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.setMargins(0, 20, 0, 20);
		ivTitle.setLayoutParams(params);
		ivTitle.setImageDrawable(util.getDrawable("assets/msgImg/mc_header_title.png",scale));
		// 关闭
		closeIv = new ImageView(context);
		params = new LayoutParams(RL_WP, RL_WP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeIv.setLayoutParams(params);
		closeIv.setImageDrawable(util
				.getDrawable("assets/msgImg/mc_close.png",scale));

		// 中间：列表
		RelativeLayout rlList = new RelativeLayout(context);
		params = new LayoutParams(RL_MP, RL_MP);
		// The list is anchored between two siblings by id: above the bottom bar (16393) and below
		// the header (4119), so it fills the space left between them inside the panel.
		params.addRule(RelativeLayout.ABOVE, 16393);
		params.addRule(RelativeLayout.BELOW, 4119);
		params.setMargins(20, 0, 20, 0);
		rlList.setId(4107);
		rlList.setLayoutParams(params);
		rlList.setBackgroundDrawable(util
				.getNineDrawable("assets/msgImg/mc_list_bg.9.png"));

		LayoutParams ps = new LayoutParams(RL_MP, RL_MP);
		ps.setMargins(10, 5, 10, 5);
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(null);
		listView.setDividerHeight(5);
		listView.setLayoutParams(ps);

		// 底部：全选，删除
		LinearLayout bLayout = new LinearLayout(context);
		bLayout.setId(16393);
		params = new LayoutParams(RL_MP, RL_WP);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 15, 0, 10);
		bLayout.setOrientation(LinearLayout.HORIZONTAL);
		bLayout.setLayoutParams(params);

		// 全选&删除。居中
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LL_WP);
		lp.weight = 1f;
		RelativeLayout rlSelectAll = new RelativeLayout(context);
		rlSelectAll.setLayoutParams(lp);
		RelativeLayout rlDelete = new RelativeLayout(context);
		rlDelete.setLayoutParams(lp);
		// 全选&删除按钮
		RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
				LL_WP, LL_WP);
		pParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		allSelectBtn = new Button(context);
		allSelectBtn.setLayoutParams(pParams);
		allSelectBtn.setBackgroundDrawable(util
				.getDrawable("assets/msgImg/mc_quanxuan.png",scale));

		deleteBtn = new Button(context);
		deleteBtn.setLayoutParams(pParams);
		deleteBtn.setBackgroundDrawable(util
				.getDrawable("assets/msgImg/mc_delete.png",scale));

		rlTop.addView(ivTitle);
		rlTop.addView(closeIv);

		rlSelectAll.addView(allSelectBtn);
		rlDelete.addView(deleteBtn);

		bLayout.addView(rlSelectAll);
		bLayout.addView(rlDelete);

		rlList.addView(listView);

		rLayout.addView(rlList);
		rLayout.addView(rlTop);
		rLayout.addView(bLayout);

		rlRoot.addView(rLayout);
		setContentView(rlRoot);
	}

	/**
	 * An empty string is the default for a missing key, meaning no saved list, so nothing is
	 * parsed.
	 */
	private void loadData() {
		final String dat = spf.getString("user_msg", "");
		boolean empty = "".equals(dat);
		try {
			if (!empty) {
				JSONArray array = new JSONArray(dat);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					UserMsg um = new UserMsg(jo);
					userMsgList.add(um);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFunction() {
		/** 关闭回调事件 */
		closeIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserMsgActivity.this.finish();
			}
		});

		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 删除
				int[] selected = adapter.getSelectItem();
				UserMsg[] ums = new UserMsg[selected.length];
				for (int i = 0; i < selected.length; i++) {
					if (selected[i] == 1) {
						ums[i] = userMsgList.get(i);
					}
				}

				for (int i = 0; i < ums.length; i++) {
					if (ums[i] != null) {
						userMsgList.remove(ums[i]);
					}
				}

				// A fresh zeroed array sized to the shortened list keeps the flags aligned with
				// positions after the removal.
				UserMsgActivity.this.adapter.setSelectItem(new int[userMsgList
						.size()]);
				UserMsgActivity.this.adapter.notifyDataSetChanged();
			}
		});

		// 全选
		allSelectBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sums the 0/1 flags: if any item is unselected, everything becomes selected;
				// otherwise everything is cleared. Example: [1,0,1] sums to 2 < 3, giving [1,1,1];
				// pressing again gives [0,0,0]. An empty list sums to 0, which is not below 0, so
				// the clear branch runs with nothing to clear.
				int[] selectedList = UserMsgActivity.this.adapter
						.getSelectItem();
				int count = 0;
				for (int i = 0; i < selectedList.length; i++) {
					count += selectedList[i];
				}
				if (count < selectedList.length) {
					for (int i = 0; i < selectedList.length; i++) {
						selectedList[i] = 1;
					}
				} else {
					for (int i = 0; i < selectedList.length; i++) {
						selectedList[i] = 0;
					}
				}
				UserMsgActivity.this.adapter.setSelectItem(selectedList);
				UserMsgActivity.this.adapter.notifyDataSetChanged();
			}
		});
	}

	private void showData() {
		adapter = new UserMsgAdapter(context, userMsgList,developerType,this);

		// The adapter and the scroll listener hold references to each other through setListView, so
		// both must exist before the listener is attached.
		LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(null, adapter);

		listView.setOnScrollListener(scrollListener);

		adapter.setListView(listView, scrollListener);

		// Starts with nothing selected; the array length matches the list loaded in loadData.
		int[] selectedList = new int[userMsgList.size()];
		adapter.setSelectItem(selectedList);

		listView.setAdapter(adapter);
	}

	@Override
	public void finish() {
		// Every close path, including the close icon, goes through here, so the unread count is
		// reported and the list is saved before the activity ends.
		if (userMsgList != null) {
			int count = 0;
			for (UserMsg msg : userMsgList) {
				// An isRead value of 0 marks an unread message; only those are counted.
				if (msg.isRead == 0) {
					count++;
				}
			}
			SingleAPI.sendMessageToUnity("msgCount", ""+count);
			if (listener != null) {
				listener.onClose(count);
			}
			
			// The remaining list, including deletions, is serialised and committed synchronously,
			// so the next loadData sees it.
			UserMsg user = new UserMsg();
			String msg = user.toJson(userMsgList);
			if (spf != null) {
				Editor edt = spf.edit();
				edt.putString("user_msg", msg);
				edt.commit();
			}
		}else{
			SingleAPI.sendMessageToUnity("msgCount", "0");
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		this.util = SDKDrawableUtil.getInstance(context);

		spf = context.getSharedPreferences("user_msg_file", Context.MODE_PRIVATE);

		// 获取屏幕信息
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Width thresholds pick the scale: 1080 px gives 1.0, 800 px gives 0.5, 480 px gives 0.4.
		// The width is read in the current orientation.
		if (width >= 1000) {
			scale = 1.0f;
		} else if (width >= 720 && width < 1000) {
			scale = 0.5f;
		} else {
			scale = 0.4f;
		}
		height = dm.heightPixels;

		// The list must be loaded before showData sizes the selection array, and initView must
		// create the buttons before setFunction attaches listeners to them.
		loadData();
		initView();
		setFunction();
		showData(); 
	}
}
