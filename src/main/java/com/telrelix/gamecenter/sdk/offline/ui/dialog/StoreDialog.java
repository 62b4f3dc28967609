/*
 * Shows the full-screen translucent store list: a titled panel whose list is filled from items, a
 * phone number and a content template read from the store/config.xml asset. The constructor
 * measures the screen to set the shared static icon scale and starts a HomeWatcher that dismisses
 * the dialog on a home press. Then show() builds the views, loads the config, binds a StoreAdapter
 * with the number and template, and wires the close button. The dismiss() override stops the
 * watcher before closing.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telrelix.gamecenter.sdk.offline.listener.HomeWatcher;
import com.telrelix.gamecenter.sdk.offline.models.ScoreStore;
import com.telrelix.gamecenter.sdk.offline.ui.adapter.StoreAdapter;
import com.telrelix.gamecenter.sdk.offline.utils.LoadMoreScrollListener;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;
import com.telrelix.gamecenter.sdk.offline.utils.XmlConfigUtil;

import java.util.ArrayList;

public class StoreDialog  extends Dialog{
	private Context context = null;
	
	private int RL_WP = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private int RL_MP = RelativeLayout.LayoutParams.MATCH_PARENT;
	
	private SDKDrawableUtil util = null;
	
	private ImageView ivClose = null;
	
	private ListView listView = null;
	private StoreAdapter adapter = null;
	
	private ArrayList<ScoreStore> scoreStoreList = new ArrayList<ScoreStore>();
	private String tel;
	private String content;
	
	private HomeWatcher mHomeWatcher = null;
	
	private int width;
	private int height;
	
	/**
	 * Static and shared with StoreConfirmDialog, so the most recently constructed StoreDialog
	 * decides it for both.
	 */
	public static float scale;
	
	public StoreDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        this.width = outMetrics.widthPixels;
        this.height = outMetrics.heightPixels;
        // Widths of 1000 px or more give 1.0, 720 to 999 give 0.8, and anything narrower gives
        // 0.6. For example, 1080 gives 1.0, 800 gives 0.8 and 480 gives 0.6.
        if(width >= 1000) {
        	scale = 1.0f;
        } else if(width >= 720 && width < 1000) {
        	scale = 0.8f;
        } else {
        	scale = 0.6f;
        }
        
        // A failure here is only logged, so the dialog still opens, but a home press will not
        // close it.
        try {
			mHomeWatcher = new HomeWatcher(context);
	        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
				public void onHomePressed() {
					dismiss();
				}
				
				public void onHomeLongPressed() {
					
				}
			});
	        mHomeWatcher.startWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * To adjust resolution
	 */
	@SuppressWarnings("deprecation")
	private void initResource() {
		RelativeLayout rlBg = new RelativeLayout(context);
		
		// Scales a 658x906 design drawn for a 720x1280 screen. On 1080x1920 this gives 987 by 1359
		// pixels.
		RelativeLayout.LayoutParams lpBg = new RelativeLayout.LayoutParams(658 * width / 720, 906 * height / 1280);
		lpBg.setMargins(0, 10, 5, 0);
		rlBg.setLayoutParams(lpBg);
		
		RelativeLayout rlContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(658 * width / 720, 906 * height / 1280);
		lpContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlContainer.setBackgroundDrawable(util.getDrawable("assets/store/draw_store_bg.png"));
		rlContainer.setLayoutParams(lpContainer);
		
		ivClose = new ImageView(context);
		RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(RL_WP, RL_WP);
		lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivClose.setLayoutParams(lpClose);
		
		ivClose.setImageDrawable(util.getDrawable("assets/store/draw_store_close.png", scale));
		
		RelativeLayout rlTop = new RelativeLayout(context);
		// The list's BELOW rule refers to this id, so both places must use the same value.
		rlTop.setId(0x1017);
		RelativeLayout.LayoutParams lpTop = new RelativeLayout.LayoutParams(RL_MP, RL_WP);
		lpTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlTop.setLayoutParams(lpTop);
		rlTop.setBackgroundDrawable(util.getDrawable("assets/store/draw_store_top_bg.png", scale));
		
		ImageView ivTitle = new ImageView(context);
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(RL_WP, RL_WP);
		lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpTitle.setMargins(0, 20, 0, 0);
		ivTitle.setBackgroundDrawable(util.getDrawable("assets/store/draw_store_title.png", scale));
		ivTitle.setLayoutParams(lpTitle);
		
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(android.R.color.transparent);
		// setDivider resets the divider height, so the 5 px gap is set after it. Rows end up
		// spaced apart without a drawn line.
		listView.setDivider(null);
		listView.setDividerHeight(5);
		// The list is 583/720 of the screen width, for example 874 pixels on a 1080-wide screen,
		// and it fills the height left below the header.
		RelativeLayout.LayoutParams lpListView = new RelativeLayout.LayoutParams(583 * width / 720, RL_MP);
		lpListView.setMargins(10, 5, 10, 20);
		lpListView.addRule(RelativeLayout.BELOW, 0x1017);
		lpListView.addRule(RelativeLayout.CENTER_HORIZONTAL);
		listView.setLayoutParams(lpListView);
		
		rlTop.addView(ivTitle);
		
		rlContainer.addView(rlTop);
		rlContainer.addView(listView);
		// Added last so the close icon draws above the header and the list.
		rlContainer.addView(ivClose);
		
		rlBg.addView(rlContainer);
		
		setContentView(rlBg);
	}
	
	/**
	 * Any read or parse error is only logged. If the asset is missing, the list keeps its initial
	 * empty list and tel and content stay null.
	 */
	private void loadData() {
		try {
			XmlConfigUtil xmlConfigUtil = new XmlConfigUtil();
			xmlConfigUtil.init(context.getAssets().open("store/config.xml"));
			scoreStoreList = xmlConfigUtil.getScoreStoreList();
			tel = xmlConfigUtil.getTel();
			content = xmlConfigUtil.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setFunction() {
		ivClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Must run after initResource and loadData, since it needs the list view and the loaded items,
	 * number and template. The scroll listener wraps the adapter and is set on the list, and the
	 * adapter is then given both.
	 */
	private void showData() {
		adapter = new StoreAdapter(context, scoreStoreList);
		LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(null, adapter);
		listView.setOnScrollListener(scrollListener);
		adapter.setListView(listView, scrollListener);
		adapter.setTel(tel);
		adapter.setContent(content);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Every close path, including the home press and the close button, goes through here, so the
	 * watcher is stopped first. A failure to stop it is logged and does not block closing.
	 */
	public void dismiss() {
		try {
            if (mHomeWatcher != null) {
                mHomeWatcher.stopWatch();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
		super.dismiss();
	}
	
	public void show() {
		super.show();
		
		util = SDKDrawableUtil.getInstance(context);
		
		// The size is read again here because initResource sizes its views from these fields.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
		this.width = outMetrics.widthPixels;
		this.height = outMetrics.heightPixels;
		
		initResource();
		loadData();
		showData();
		setFunction();
	}
}
