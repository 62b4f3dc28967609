/*
 * Shows a full-screen translucent dialog that lists the mails held by MailBiz. It has a clear-all
 * button and a close button, and tapping a row opens MailDetailDialog. Construction measures the
 * screen, derives the image scale and starts a Home watcher that closes the dialog. show() then
 * loads the list, builds the portrait or landscape view tree and wires the listeners, and it binds
 * an adapter only when there are mails. Clearing adds every shown mail to a JSON list saved under
 * "delete_mail_id" in the "mail_file" preferences, then empties the shared list.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.MailBiz;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.listener.HomeWatcher;
import com.telrelix.gamecenter.sdk.offline.listener.MailCloseListener;
import com.telrelix.gamecenter.sdk.offline.models.Mail;
import com.telrelix.gamecenter.sdk.offline.ui.UserMsgActivity;
import com.telrelix.gamecenter.sdk.offline.ui.adapter.MailAdapter;
import com.telrelix.gamecenter.sdk.offline.utils.LoadMoreScrollListener;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailDialog extends Dialog {
	
	private static final String TAG = "MailDialog";
	private int width;				// 桌面宽度
	private int height;				// 桌面高度
	/**
	 * Shorthands for the MATCH_PARENT and WRAP_CONTENT constants used when building layout params
	 * below.
	 */
	private int RL_MP = LayoutParams.MATCH_PARENT;
	private int RL_WP = LayoutParams.WRAP_CONTENT;
	private int LL_WP = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int LL_MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private ListView listView=null;	//邮件列表
	private Button clearBtn=null;	//删除按钮
	private Button closeBtn=null;	//关闭按钮
	/**
	 * Set once in init from the shorter screen side and passed to SDKDrawableUtil for the title,
	 * bottom bar and button images; the two full panel backgrounds are loaded without it.
	 */
	private float scale;			// 图片缩放比例
	protected SDKDrawableUtil util=null;//读取drawable的工具类
	private SharedPreferences spf = null;//邮件SP
	private Context context=null;	//上下文
	/**
	 * Holds the same list object MailBiz exposes, assigned directly in loadData, so clearing it
	 * here empties MailBiz's list too; show treats null like an empty list.
	 */
	private ArrayList<Mail> mailList = null;//邮件list
	private MailAdapter adapter = null;//適配器
	/**
	 * Only forwarded to MailDetailDialog when a row is opened; it stays null when the one-argument
	 * constructor is used.
	 */
	private MailCloseListener listener=null;//关闭回调监听器
	private HomeWatcher mHomeWatcher = null;//home键监听
	
	/**
	 * Uses a full-screen translucent theme with no title bar; init runs here, but the views are
	 * only built when show is called.
	 */
	public MailDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context=context;
		init();
	}

	public MailDialog(Context context,MailCloseListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context=context;
		this.listener=listener;
		init();
	}
	
	// 按桌面尺寸，适配当前控件宽度
	private int adapterWidth(int n){
		// Scales a pixel size by raw screen width whatever the orientation: 1000 or more keeps n,
		// 720 to 999 gives 60%, below 720 gives 40%, with integer division. Example: n = 20 at
		// width 800 gives 20*6/10 = 12, and at width 480 gives 8. In landscape the width is the
		// long side, so a 1280x720 screen keeps n unchanged while scale drops to 0.5.
		if(width < 1000){
			if(width >= 720 && width < 1000){
				n = n*6/10;
			}else{
				n = n*4/10;
			}
		}
		return n;
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// Runs from both constructors, so util, spf, the screen size and scale are ready before
		// show builds the view.
		util = SDKDrawableUtil.getInstance(context);//获取图片加载类
		spf = context.getSharedPreferences("mail_file", Context.MODE_PRIVATE);//获取邮箱持久化对象
		
		// 获取屏幕宽高
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Pixel size of the default display, read once here; initView picks portrait or landscape
        // from these stored values.
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The scale follows the shorter side in both orientations: width in portrait, height in
        // landscape. Example: 1080x1920 portrait gives 1.0, 1280x720 landscape uses height 720 and
        // gives 0.5, and 480x800 portrait gives 0.4.
        if(width < height){ 	// 竖屏
        	if(width >= 1000){
        		scale = 1.0f;
        	}else if(width >= 720 && width < 1000){
        		scale = 0.6f;
        	}else{
        		scale = 0.4f;
        	}
        }else{ // 横屏
        	if(height >= 1000){
        		scale = 0.8f;
        	}else if(height >= 720 && height < 1000){
        		scale = 0.5f;
        	}else{
        		scale = 0.3f;
        	}
        }
		
        //点击home键回调监听
        try {
			// The watcher setup is wrapped so a failure is only logged; dismiss checks
			// mHomeWatcher for null because it may never have been assigned.
			mHomeWatcher = new HomeWatcher(context);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener(){
			    @Override
			    public void onHomePressed(){
			        // A Home press closes the dialog through the overridden dismiss, which also
			        // stops the watcher; a long press does nothing.
			        dismiss();
			    }
			    @Override
			    public void onHomeLongPressed(){
			    }
			});
			mHomeWatcher.startWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 界面设置
	 */
	private void initView(){
		//加载后置底图
		if(width < height){
			// Portrait layout: a wrap-content outer layout around a centered panel. Its children
			// are linked by fixed ids: 4119 for the title, 4107 for the list holder and 16393 for
			// the bottom bar.
			RelativeLayout outsideRL = new RelativeLayout(context);
			LayoutParams params = new LayoutParams(RL_WP,RL_WP);
			outsideRL.setLayoutParams(params);
			
			//背景布局
			RelativeLayout bgRL = new RelativeLayout(context);
			// The panel is about 91% of the width and 75% of the height; for 1080x1920 that is
			// 1080*437/480 = 983 by 1440 pixels.
			LayoutParams layParams = new RelativeLayout.LayoutParams(width*437/480, height*3/4);
			layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bgRL.setLayoutParams(layParams);
			bgRL.setPadding(0, 0, 0, 0);
			bgRL.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_bg.png"));
			//标题布局
			RelativeLayout titleRL = new RelativeLayout(context);
			titleRL.setPadding(0, adapterWidth(20), 0, adapterWidth(20));
			titleRL.setId(4119);
			LayoutParams titleLayParams = new RelativeLayout.LayoutParams(RL_MP,RL_WP);
			titleLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleRL.setLayoutParams(titleLayParams);
			titleRL.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_title.png", scale));
	
			TextView textView = new TextView(context);
			textView.setText("信箱");
			textView.setTextSize(20);
			textView.getPaint().setFakeBoldText(true);//加粗
			textView.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams linearParamsBtn = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
			linearParamsBtn.addRule(RelativeLayout.CENTER_IN_PARENT);
			textView.setLayoutParams(linearParamsBtn);
			
			//采用矩形来定位列表
			RelativeLayout listParent = new RelativeLayout(context);
			LayoutParams listParentParams = new RelativeLayout.LayoutParams(RL_MP,RL_MP);
			// Pins the list holder between the bottom bar and the title; RelativeLayout resolves
			// these ids among the siblings inside bgRL, so they must match the setId calls.
			listParentParams.addRule(RelativeLayout.ABOVE, 16393);
			listParentParams.addRule(RelativeLayout.BELOW, 4119);
			// Left inset only: 40 pixels on screens 1000 or more wide, 24 at widths 720 to 999,
			// and 16 below that.
			listParentParams.setMargins(adapterWidth(40), 0, 0,0);
			listParent.setId(4107);
			listParent.setLayoutParams(listParentParams);
			
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RL_MP, RL_MP);
			listView = new ListView(context);
			// The transparent cache hint and selector keep the panel image visible behind rows
			// while scrolling and pressing.
			listView.setCacheColorHint(Color.TRANSPARENT); 
			listView.setSelector(android.R.color.transparent);
			// setDivider(null) resets the divider height to 0, so the height must be set after it;
			// the result is a blank 5-pixel gap between rows.
			listView.setDivider(null);  
			listView.setDividerHeight(5);
			listView.setLayoutParams(listParams);
			
			//添加底部按钮位置
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setId(16393);
			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RL_MP,RL_WP);
			linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(linearParams);
			linearLayout.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_bottom_bg.png", scale));
			//设置布局
			LinearLayout.LayoutParams paramsbtn=new LinearLayout.LayoutParams(0, LL_MP);
			paramsbtn.setMargins(0, adapterWidth(30), 0, adapterWidth(30));
			paramsbtn.weight=1;
			RelativeLayout leftLayout = new RelativeLayout(context);
			leftLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			leftLayout.setLayoutParams(paramsbtn);
			RelativeLayout rightLayout = new RelativeLayout(context);
			rightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			rightLayout.setLayoutParams(paramsbtn);
			//删除/关闭按钮
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LL_WP, LL_WP);
			btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			clearBtn = new Button(context);
			clearBtn.setLayoutParams(btnParams);
			clearBtn.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_clear_btn.png", scale));
			closeBtn = new Button(context);
			closeBtn.setLayoutParams(btnParams);
			closeBtn.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_close_btn.png", scale));
			
			//添加布局
			titleRL.addView(textView);
			leftLayout.addView(clearBtn);
			rightLayout.addView(closeBtn);
			linearLayout.addView(leftLayout);
			linearLayout.addView(rightLayout);
			listParent.addView(listView);
			// The list is added before the title and bottom bar, so those two are drawn on top of
			// it where they overlap.
			bgRL.addView(listParent);
			bgRL.addView(titleRL);
			bgRL.addView(linearLayout);
			outsideRL.addView(bgRL);
			this.setContentView(outsideRL);
		}else{
			RelativeLayout outsideRL = new RelativeLayout(context);
			// Landscape: the outer and inner layouts share one fixed size, about 80% of the width
			// and 75% of the height; for 1280x720 that is 1020 by 540 pixels.
			LayoutParams params = new LayoutParams(width*1020/1280,height*3/4);
			outsideRL.setLayoutParams(params);
			
			//内容
			RelativeLayout bgRL = new RelativeLayout(context);
			LayoutParams layParams = new RelativeLayout.LayoutParams(width*1020/1280,height*3/4);
			layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bgRL.setLayoutParams(layParams);
			bgRL.setPadding(0, 0, 0, 0);
			bgRL.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_bg_landscape.png"));
			
			//标题
			RelativeLayout titleRL = new RelativeLayout(context);
			titleRL.setPadding(0, adapterWidth(20), 0, adapterWidth(20));
			titleRL.setId(4119);
			LayoutParams titleLayParams = new RelativeLayout.LayoutParams(RL_MP,RL_WP);
			titleLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleRL.setLayoutParams(titleLayParams);
			titleRL.setBackgroundDrawable(util.getDrawable("assets/adImg/ad_title_landscape.png", scale));
	
			TextView textView = new TextView(context);
			textView.setText("信箱");
			textView.setTextSize(20);
			textView.getPaint().setFakeBoldText(true);//加粗
			textView.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams linearParamsBtn = new RelativeLayout.LayoutParams(RL_WP,RL_WP);
			linearParamsBtn.addRule(RelativeLayout.CENTER_IN_PARENT);
			textView.setLayoutParams(linearParamsBtn);
			
			//采用矩形来定位列表
			RelativeLayout listParent = new RelativeLayout(context);
			LayoutParams listParentParams = new RelativeLayout.LayoutParams(RL_MP,RL_MP);
			listParentParams.addRule(RelativeLayout.ABOVE, 16393);
			listParentParams.addRule(RelativeLayout.BELOW, 4119);
			listParentParams.setMargins(adapterWidth(40), 0, 0,0);
			listParent.setId(4107);
			listParent.setLayoutParams(listParentParams);
			
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RL_MP, RL_MP);
			listView = new ListView(context);
			listView.setCacheColorHint(Color.TRANSPARENT); 
			listView.setSelector(android.R.color.transparent);
			listView.setDivider(null);  
			listView.setDividerHeight(5);
			listView.setLayoutParams(listParams);
	
			
			//底部按钮
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setId(16393);
			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RL_MP,RL_WP);
			
			linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(linearParams);
			linearLayout.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_bottom_bg_landscape.png", scale));
			/// 按钮布局
			LinearLayout.LayoutParams paramsbtn=new LinearLayout.LayoutParams(0, LL_MP);
			paramsbtn.setMargins(0, adapterWidth(30), 0, adapterWidth(30));
			paramsbtn.weight=1;
			RelativeLayout leftLayout = new RelativeLayout(context);
			leftLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			leftLayout.setLayoutParams(paramsbtn);
			
			RelativeLayout rightLayout = new RelativeLayout(context);
			rightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			rightLayout.setLayoutParams(paramsbtn);
			
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LL_WP, LL_WP);
			btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			clearBtn = new Button(context);
			clearBtn.setLayoutParams(btnParams);
			clearBtn.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_clear_btn.png", scale));
			closeBtn = new Button(context);
			closeBtn.setLayoutParams(btnParams);
			closeBtn.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_close_btn.png", scale));
			
			//addView
			titleRL.addView(textView);
			leftLayout.addView(clearBtn);
			rightLayout.addView(closeBtn);
			linearLayout.addView(leftLayout);
			linearLayout.addView(rightLayout);
			listParent.addView(listView);
			bgRL.addView(listParent);
			//overlay
			bgRL.addView(titleRL);
			bgRL.addView(linearLayout);
			outsideRL.addView(bgRL);
			
			this.setContentView(outsideRL);
		}
	}
	
	/**
	 * 读取信箱列表
	 */
	private void loadData(){
		// Asks MailBiz to reload, then keeps its mailList reference rather than a copy.
		MailBiz.getInstance().loadData();
		mailList =MailBiz.getInstance().mailList;
	}
	
	/**
	 * 事件设置
	 */
	private void setFunction(){
		//关闭
		closeBtn.setOnClickListener(new View.OnClickListener() {
			// Closing goes through the overridden dismiss so the Home watcher is stopped.
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		//删除
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//1.将已有的数据读取出来
				if(spf!=null){
					// The preference holds a JSON array of previously cleared mails, and an empty
					// string means none. A parse error is only logged, and the mails parsed before
					// it are kept.
					String mailids=spf.getString("delete_mail_id", "");//获取已经删除的已有数据
					ArrayList<Mail> allmails = new ArrayList<Mail>();
					if(!"".equals(mailids)){
						JSONArray ja;
						try {
							ja = new JSONArray(mailids);
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								Mail m = new Mail(jo);
								allmails.add(m);
							}	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					//2.将新数据追加进去
					allmails.addAll(mailList);//把要删除的 添加到被删除的集合中
					
					SharedPreferences.Editor editor = spf.edit();//取得编辑器
					editor.putString("delete_mail_id", MailBiz.getInstance().getDelIds(allmails));//存入id
					// The cached "mail" entry is removed too, and commit writes synchronously
					// before the list is emptied.
					editor.remove("mail");
					editor.commit();					//提交修改
				}
				
				// Emptying the shared list and rebuilding the adapter blanks the view; MailBiz's
				// field is then set to null.
				mailList.clear();
				showData();
				MailBiz.getInstance().mailList = null;
				
				// Only for Unity games: sends GetNeverReadMailNum through SingleAPI with an empty
				// argument once the clear is done.
				if(Constants.curDeveloperType==UserMsgActivity.UNITY_DEVELOPER){
					SingleAPI.sendMessageToUnity("GetNeverReadMailNum", "");
				}
			}
		});
		//详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mailList directly, which matches because the adapter was built
				// on that same list; this dialog closes right after the detail dialog is shown.
				new MailDetailDialog(MailDialog.this.context, mailList.get(position), listener).show();
				dismiss();
			}
		});
	}
	
	/**
	 * 数据展示
	 */
	private void showData(){
		//设置适配器结合listview
		adapter=new MailAdapter(context,mailList);
		// The scroll listener and adapter reference each other through setListView, so both must be
		// wired before setAdapter.
		LoadMoreScrollListener listener=new LoadMoreScrollListener(null, adapter);
		listView.setOnScrollListener(listener);
		adapter.setListView(listView, listener);
		listView.setAdapter(adapter);	
	}
	
	@Override
	public void dismiss() {
		// A stopWatch failure is only logged, so super.dismiss always runs; every close path goes
		// through here: Home, the close button, a row tap and a failed show.
		try {
			if(mHomeWatcher!=null)
				mHomeWatcher.stopWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.dismiss();
	}
	
	@Override
	public void show() {
		// The window is shown first and the content is built afterwards. Inside, loadData must
		// precede showData, and initView must precede setFunction, which uses the buttons and list
		// it creates. Any exception dismisses the dialog instead of leaving it blank.
		super.show();
		try {
			loadData();//读取数据
			initView();//加载布局
			setFunction();//事件设置
			// With a null or empty list no adapter is set and the list area stays blank.
			if(mailList==null||mailList.size()==0)
				;
			else
				showData();//展示数据
		}catch (Exception e) {
			dismiss();
		}
	}

}
