/*
 * Full-screen dialog that builds its views in code, shows a centred "searching" indicator, then
 * fetches nearby players page by page into a list. show() builds the views, wires the back button
 * and posts LOAD_PLAYER_DATA. The main-looper handler checks the network and runs each fetch on a
 * new thread, which reports back by message. The first page fills playerList, and showData then
 * creates the adapter and scroll listener. Later pages, asked for by the scroll listener with
 * MSG_LOAD_MORE, are appended to that same list before the adapter is refreshed.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.biz.AroundPlayerBiz;
import com.telrelix.gamecenter.sdk.offline.models.AroundPlayer;
import com.telrelix.gamecenter.sdk.offline.ui.adapter.AroundPlayerAdapter;
import com.telrelix.gamecenter.sdk.offline.utils.LoadMoreScrollListener;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;

import java.util.ArrayList;

public class AroundPlayersDialog extends BaseDialog{
	
	private static final int SHOW_PLAYER_LIST = 1;
	private static final int LOAD_PLAYER_DATA = 2;
	private static final int LOAD_DATA_FAILED = 3;
	private static final int REFRESH_PLAYER_LIST = 4;
	private static final int NET_ERROR = 5;
	private ImageView ivBack = null;
	private ListView listView = null;
	private TextView tvShake = null;
	private AroundPlayerAdapter adapter = null;
	private RelativeLayout rlText = null;
	private RelativeLayout listLayout = null;
	/**
	 * Page counter shared by the first load and every load-more request. It is sent as the offset
	 * argument and grows by one after each fetch that returns without throwing.
	 */
	private int offset = 0;
	private ArrayList<AroundPlayer> playerList = null;
 
	/**
	 * Bound to the main looper, so every case below runs on the UI thread; only the spawned
	 * threads run off it, and they report back by message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_PLAYER_LIST:
					showData();
					break;
				case LOAD_PLAYER_DATA:
					// Without a network no thread is started; NET_ERROR hides the loading panel
					// and shows a toast instead.
					if(!SysCaller.isNetWorking(context)){
						handler.sendEmptyMessage(NET_ERROR);
						return;
					}
					new Thread(){
						public void run() {
							try {
								// Replaces playerList outright; showData later builds the adapter
								// over this same list object.
								playerList = AroundPlayerBiz
										.getInstance(context).getIPUser(
												SdkAPI.getToken(),
												offset + "", "20");
								// Counts requests, not items: after the first page offset is 1, so
								// the next request sends offset "1" with size "20". An empty page
								// still advances it.
								offset++;
								// A null or empty first page goes to LOAD_DATA_FAILED, so
								// listLayout stays hidden.
								if (playerList != null && playerList.size() > 0) {
									handler.sendEmptyMessage(SHOW_PLAYER_LIST);
								} else {
									handler.sendEmptyMessage(LOAD_DATA_FAILED);
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_DATA_FAILED);
							}
						};
					}.start();
					break;
				case LOAD_DATA_FAILED:
					// Only the loading panel is hidden; any list already shown stays as it is.
					rlText.setVisibility(View.GONE);
					Toast.makeText(context, "没有搜寻到附近玩家", Toast.LENGTH_SHORT).show();
					break;
				case NET_ERROR:
					rlText.setVisibility(View.GONE);
					Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
					break;
				case REFRESH_PLAYER_LIST:
					adapter.notifyDataSetChanged();
					break;
				// Sent by the LoadMoreScrollListener that showData attaches, since that listener
				// is given this handler.
				case LoadMoreScrollListener.MSG_LOAD_MORE:
					if(!SysCaller.isNetWorking(context)){
						handler.sendEmptyMessage(NET_ERROR);
						return;
					}
					new Thread() {
						public void run() {
							try {
								// Keeps the posted addAll from running on a null list when no
								// first page ever arrived.
								if (playerList == null) {
									playerList = new ArrayList<AroundPlayer>();
								}
								ArrayList<AroundPlayer> tempList = AroundPlayerBiz.getInstance(context)
										.getIPUser(SdkAPI.getToken(),
												offset + "", "20");
								if (tempList != null && tempList.size() > 0) {
									// appended on the UI thread, where the adapter reads the list
									final ArrayList<AroundPlayer> page = tempList;
									handler.post(new Runnable() {
										public void run() {
											playerList.addAll(page);
										}
									});
								}
								offset++;
								if (playerList != null && playerList.size() > 0) {
									// Queued after the Runnable posted above on the same
									// main-looper queue, so the append runs before
									// notifyDataSetChanged.
									handler.sendEmptyMessage(REFRESH_PLAYER_LIST);
								} else {
									handler.sendEmptyMessage(LOAD_DATA_FAILED);
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_DATA_FAILED);
							}
						};
					}.start();
					break;
				default:
					break;
			}
		};
	};
	
	public AroundPlayersDialog(Context context) {
		// Full-screen theme without a title bar.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	}
	
	private void initView() {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RelativeLayout titlelayout = new RelativeLayout(context);
		// The ids set here are anchors for the RelativeLayout rules below: 20499 for BELOW on the
		// list area, 20494 for RIGHT_OF on the title text, and 20496 for RIGHT_OF on the loading
		// text. Changing an id means changing its rule too.
		titlelayout.setId(20499);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titlelayout.setLayoutParams(titleParams);
		// The cast requires util.getDrawable to return a BitmapDrawable; REPEAT tiling stretches
		// the title background across the full width.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) util.getDrawable(
				"assets/shake/draw_shake_title_bg.png", scale);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bitmapDrawable.setDither(true);
		titlelayout.setBackgroundDrawable(bitmapDrawable);
		ivBack = new ImageView(context);
		ivBack.setId(20494);
		RelativeLayout.LayoutParams ivBackParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivBackParams.setMargins(getWidth(20), getWidth(20), getWidth(30), 0);
		ivBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ivBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ivBack.setLayoutParams(ivBackParams);
		ivBack.setBackgroundDrawable(util.getDrawable(
				"assets/shake/draw_shake_back.png", scale));

		tvShake = new TextView(context);
		RelativeLayout.LayoutParams tvShakeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvShakeParams.addRule(RelativeLayout.RIGHT_OF, 20494);
		tvShakeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvShake.setLayoutParams(tvShakeParams);
		tvShake.setText("附近玩家");
		tvShake.setTextColor(Color.WHITE);

		listLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listLayoutParams
				.addRule(RelativeLayout.BELOW, 20499);
		listLayoutParams.setMargins(adapterWidth(0), 0, 0, 0);
		listLayout.setId(0x1005);
		listLayout.setLayoutParams(listLayoutParams);
		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight(2);
		listView.setLayoutParams(listViewParams);

		
		
		// Loading panel centred in the root. It is added last, so it is drawn above the
		// still-hidden list area until a result or an error hides it.
		rlText = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlText.setLayoutParams(rlTextParams);

		ImageView ivClock = new ImageView(context);
		ivClock.setId(20496);
		RelativeLayout.LayoutParams ivClockParams = new RelativeLayout.LayoutParams(
				getWidth(80), getWidth(80));
		ivClock.setBackgroundDrawable(util.getDrawable(
				"assets/adImg/ad_loading.png", scale));
		ivClock.setLayoutParams(ivClockParams);
		TextView tvText = new TextView(context);
		tvText.setText("正在搜寻附近玩家");
		tvText.setTextSize(16);
		RelativeLayout.LayoutParams tvTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvTextParams.addRule(RelativeLayout.RIGHT_OF, 20496);
		tvText.setLayoutParams(tvTextParams);

		
		
		titlelayout.addView(ivBack);
		titlelayout.addView(tvShake);
		listLayout.addView(listView);
		
		rlText.addView(ivClock);
		rlText.addView(tvText);
		relativeLayout.addView(titlelayout);
		relativeLayout.addView(listLayout);
		relativeLayout.addView(rlText);
		setContentView(relativeLayout);
		// The list area stays hidden until showData runs for a non-empty first page.
		listLayout.setVisibility(View.GONE);
	}

	private void loadData(){
		handler.sendEmptyMessage(LOAD_PLAYER_DATA);
	}
	
	private void setFunction(){
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	
	/**
	 * Runs for every SHOW_PLAYER_LIST and builds a new adapter and scroll listener over the
	 * current playerList each time.
	 */
	private void showData(){
		rlText.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		adapter = new AroundPlayerAdapter(context, playerList);
		// Given this dialog's handler, so the listener's load-more messages come back to
		// handleMessage.
		LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(handler,
				adapter, "", true);
		scrollListener.setShowNums(1000);
		listView.setOnScrollListener(scrollListener);
		adapter.setListView(listView, scrollListener);
		listView.setAdapter(adapter);
	}
	
	/**
	 * The views must exist before loadData, because the handler cases touch rlText, listLayout and
	 * listView. setFunction must come after initView, or ivBack would still be null.
	 */
	public void show() {
		super.show();
		initView();
		setFunction();
		loadData();
	}
}
