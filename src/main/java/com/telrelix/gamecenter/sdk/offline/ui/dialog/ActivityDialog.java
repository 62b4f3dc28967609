/*
 * Shows a full-screen translucent dialog for one activity ad: a spinning background, title and
 * gift images, a grid of prop icons with digit-image amounts, the ad's HTML title text and a get
 * button. show() builds the view tree, starts one background thread that downloads the bitmaps and
 * posts them to mHandler, and only then attaches the click listeners. Tapping the gift image or
 * the get button logs the click, then either forwards a discount or grants a reward at most once
 * per ad id per day, and dismisses the dialog. Every dismiss bumps a per-ad counter in
 * Constants.positionMap when Constants.curPosition is positive.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.JavaInterface;
import com.telrelix.gamecenter.sdk.offline.biz.LogBiz;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.models.ActivityAd;
import com.telrelix.gamecenter.sdk.offline.ui.UserMsgActivity;
import com.telrelix.gamecenter.sdk.offline.utils.AnimationUtil;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActivityDialog extends BaseDialog{
	/**
	 * Message codes sent by the download thread in showImage and handled by mHandler. Only a
	 * failed gift download produces a failure message; a failed title or prop icon sends nothing.
	 */
	private static final int LOAD_TITLE_SUCCESS =1;
	private static final int LOAD_LIBAO_SUCCESS =2;
	private static final int LOAD_PROP_ICON_SUCCESS=3;
	private static final int LOAD_LIBAO_FAILED = 4;
	

	
	private RelativeLayout rlBg = null;
	private Button getButton = null;
	private TextView tvContent = null;
	private ImageView closeButton = null;
	private ImageView ivTitle = null;
	private ImageView ivLiBao = null;
	private ImageView ivGuang = null;
	
	private ImageView ivLoading = null;
	private TextView tvLoading = null;
	
	
	/**
	 * Prop image views in the same order as activityAd.getPropIconList(), so msg.arg1 from the
	 * download thread indexes straight into this list.
	 */
	private ArrayList<ImageView> imageViews = null;
	/**
	 * Cell layouts, index-aligned with imageViews. Created only when the ad has prop icons, which
	 * is also the only case in which LOAD_PROP_ICON_SUCCESS messages are sent.
	 */
	private ArrayList<LinearLayout> layouts=null;
	
	private ActivityAd activityAd =null;
	private ImageDownloader downloader = null;
	/**
	 * Set only when a portrait layout puts a fifth or later icon into the second row; decides
	 * whether that row is attached at all.
	 */
	private boolean isLoadMore = false;
	/**
	 * Shorter screen side, used as the edge of the square panels and as the base for row widths.
	 */
	private int curWidth = 0;
	
	/**
	 * imageViews is created here but filled in initView, so show() should run once per instance; a
	 * second call appends a second set of views while handler indexes still reach the first set.
	 */
	public ActivityDialog(Context context,ActivityAd activityAd) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activityAd = activityAd;
		imageViews = new ArrayList<ImageView>();
		downloader = new ImageDownloader(context);
	}
	

	private void click() {
		// The click log runs on its own thread, so the reward or discount below and the dismiss do
		// not wait for it; any exception is only printed.
		new Thread() {

			@Override
			public void run() {
				try {
					if(activityAd!=null)
					LogBiz.getInstance(context).addGameClickLog(SdkAPI.getToken(),activityAd.getId(), 106);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		}.start();
		
		try {
			if(activityAd!=null){
			// Type 2 forwards the content as a discount and type 1 grants it as a reward; other
			// types only log the click. Java integrations get a direct JavaInterface call,
			// everything else a named message to Unity.
			if(activityAd.getType()==2){
				if(Constants.curDeveloperType==UserMsgActivity.JAVA_DEVELOPER){
					JavaInterface.getInstance().discount(activityAd.getContent());
				}else{
					SingleAPI.sendMessageToUnity("discount", activityAd.getContent());
				}
			}else if(activityAd.getType()==1){
				// A reward is granted at most once per activity id per day
				SharedPreferences sp = context.getSharedPreferences("reward", Context.MODE_PRIVATE);
				// Date, as yyyy-MM-dd, of the last day on which any reward was granted.
				String today_reward = sp.getString("today_reward", "");
				long time = System.currentTimeMillis();
				SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
				String str = yyyyMMdd.format(new Date(time));
				// Comma-joined keys of rewards already granted on that day, each key being the ad
				// id followed directly by the date string.
				String reward_id = sp.getString("reward_id", "");
				// Wrapping both sides in commas stops a partial match: with id 17 already stored,
				// the key for id 7 becomes ",7" plus the date plus ",", which does not occur
				// inside ",17" plus the date plus ",".
				if (today_reward.equals(str)) {
					// The key must match one whole comma-separated entry.
					if (!("," + reward_id + ",").contains("," + activityAd.getId() + str + ",")) {
						if(Constants.curDeveloperType==UserMsgActivity.JAVA_DEVELOPER){
							JavaInterface.getInstance().addUserItem(activityAd.getContent());
						}else{
							SingleAPI.sendMessageToUnity("giveUserReward", activityAd.getContent());
						}
						
						// The key is appended only after the reward call returns; if that call
						// throws, nothing is recorded and a later tap can grant again.
						Editor editor = sp.edit();
						editor.putString("reward_id", reward_id+","+activityAd.getId()+str);
						editor.commit();
					}
					
				} else {
					// First reward on a new day: grant it, then replace both the stored date and
					// the whole key list, so keys from earlier days are discarded rather than
					// kept.
					if(Constants.curDeveloperType==UserMsgActivity.JAVA_DEVELOPER){
						JavaInterface.getInstance().addUserItem(activityAd.getContent());
					}else{
						SingleAPI.sendMessageToUnity("giveUserReward", activityAd.getContent());
					}
					Editor editor = sp.edit();
					editor.putString("today_reward", str);
					editor.putString("reward_id", activityAd.getId()+str);
					editor.commit();
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders an amount as a leading draw_activity_chenghao image followed by one digit image per
	 * character, all added to tempLayout in order.
	 */
	private void getAmountView(LinearLayout tempLayout,int amount){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		String amount_str = amount+"";
		// The pattern "|" is a regular expression that matches the empty string, so the split
		// yields single characters: 120 gives "1", "2" and "0", which load draw_activity_shuzi_01,
		// _02 and _00.
		String[] result = amount_str.split("|");
		ImageView imageView1 = new ImageView(context);
		imageView1.setLayoutParams(layoutParams);
		// When there are more than four elements, as with 12345, every image in the amount is
		// drawn at 0.8 of scale so the row stays narrower.
		if (result.length>4) {
			imageView1.setBackgroundDrawable(util.getDrawable(
					"assets/activity/draw_activity_chenghao.png", scale*0.8f));
		}else {
			imageView1.setBackgroundDrawable(util.getDrawable(
					"assets/activity/draw_activity_chenghao.png", scale));
		}
		tempLayout.addView(imageView1);
		
		for (String str : result) {
			// Skips an empty element, should the split produce a leading empty string.
			if ("".equals(str))
				continue;
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(layoutParams);
			
			if (result.length>4) {
				imageView.setBackgroundDrawable(util.getDrawable(
						"assets/activity/draw_activity_shuzi_0"+str+".png", scale*0.8f));
			}else {
				imageView.setBackgroundDrawable(util.getDrawable(
						"assets/activity/draw_activity_shuzi_0"+str+".png", scale));
			}
			
			tempLayout.addView(imageView);
		}

	}

	private void initView(){
		// Picking the shorter side keeps the square panels on screen in both orientations; the
		// orientation checks further down compare width and height directly.
		if (width > height) {
			curWidth = height;
		} else {
			curWidth = width;
		}

		
		getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
		RelativeLayout rlMain = new RelativeLayout(context);
		rlMain.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		
		closeButton = new ImageView(context);
		// Ids in the 20480 range exist so the RelativeLayout BELOW, ABOVE and RIGHT_OF rules can
		// refer to sibling views; each must stay unique within rlMain.
		closeButton.setId(20480+11);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParams.setMargins(0, getWidth(40), getWidth(40), getWidth(40));
		closeButton.setLayoutParams(closeButtonParams);
		closeButton.setBackgroundDrawable(util.getDrawable("assets/adImg/chacha.png", scale));
		

		// Holds the glow, title, gift, loading indicator and icon rows. It uses the same square
		// size and position as rlBg, so it sits exactly over the background that rotates.
		RelativeLayout rlBgparent = new RelativeLayout(context);
		rlBgparent.setId(20480+12);
		RelativeLayout.LayoutParams  rlBgparentparams = new RelativeLayout.LayoutParams(
				curWidth, curWidth);
		rlBgparentparams.addRule(RelativeLayout.BELOW, closeButton.getId());
		rlBgparent.setLayoutParams(rlBgparentparams);
		
		// Only the rotating background image lives here; showAnimation spins this view as a whole,
		// so it carries no children.
		rlBg = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlBgParams = new RelativeLayout.LayoutParams(
				curWidth, curWidth);
		rlBgParams.addRule(RelativeLayout.BELOW, closeButton.getId());
		rlBg.setLayoutParams(rlBgParams);
		rlBg.setBackgroundDrawable(util.getDrawable(
				"assets/activity/draw_activity_bg.png"));
		
		ivGuang = new ImageView(context);
		RelativeLayout.LayoutParams ivGuangParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivGuangParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivGuang.setLayoutParams(ivGuangParams);
		ivGuang.setBackgroundDrawable(util.getDrawable(
				"assets/activity/draw_activity_guang.png", scale));
		
		ivLiBao = new ImageView(context);
		ivLiBao.setId(20480+7);
		RelativeLayout.LayoutParams ivLiBaoParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ivLiBaoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivLiBao.setLayoutParams(ivLiBaoParams);
		ivLiBao.setBackgroundDrawable(util.getDrawable(
				"assets/activity/draw_activity_libao_bg.png", scale));
		
		ivTitle = new ImageView(context);
		ivTitle.setId(20480+8);
		RelativeLayout.LayoutParams ivTitleparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ivTitleparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The title sits just above the centred gift image, and the icon rows hang just below it.
		ivTitleparams.addRule(RelativeLayout.ABOVE, ivLiBao.getId());
		ivTitleparams.setMargins(0, 0, 0, getWidth(40));
		ivTitle.setLayoutParams(ivTitleparams);
		
		LinearLayout llSecondRow=null,
				llFirstRow=null;
		if (null != activityAd.getPropIconList()&&activityAd.getPropIconList().size()>0) {
			llFirstRow = new LinearLayout(context);
			llFirstRow.setId(20480+9);
			llFirstRow.setOrientation(LinearLayout.HORIZONTAL);
			// The row width is a quarter of curWidth per icon in that row. For example, curWidth
			// 400 with 3 icons gives 300. In portrait the first row holds at most four.
			int firstRowIcons = width < height ? Math.min(activityAd.getPropIconList().size(), 4)
					: activityAd.getPropIconList().size();
			RelativeLayout.LayoutParams llFirstRowParams = new RelativeLayout.LayoutParams(
					curWidth*firstRowIcons/4,
					LayoutParams.WRAP_CONTENT);
			llFirstRowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			llFirstRowParams.addRule(RelativeLayout.BELOW, ivLiBao.getId());
			llFirstRow.setLayoutParams(llFirstRowParams);
			
			llSecondRow = new LinearLayout(context);
			llSecondRow.setId(20480+10);
			llSecondRow.setOrientation(LinearLayout.HORIZONTAL);
			// Second row width uses the same quarter-per-icon rule. Six icons in portrait with
			// curWidth 400 give 400 for the first row and 200 for the second; in landscape this is
			// 0, and the row is never attached.
			RelativeLayout.LayoutParams llSecondRowParams = new RelativeLayout.LayoutParams(
					curWidth*(activityAd.getPropIconList().size() - firstRowIcons)/4,
					LayoutParams.WRAP_CONTENT);
			llSecondRowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			llSecondRowParams.addRule(RelativeLayout.BELOW, llFirstRow.getId());
			llSecondRow.setLayoutParams(llSecondRowParams);
			
			
			LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Weight 1 with MATCH_PARENT lets the cells in a row split that row's width equally,
			// one quarter of curWidth each.
			cellParams.weight = 1;
			if (null != activityAd.getPropIconList()&&activityAd.getPropIconList().size()>0) {
				layouts = new ArrayList<LinearLayout>();
				for (int i = 0; i < activityAd.getPropIconList()
						.size(); i++) {
					LinearLayout llcontent = new LinearLayout(context);
					llcontent.setPadding(0, getWidth(10), 0, 0);
					llcontent.setOrientation(LinearLayout.VERTICAL);
					llcontent.setGravity(Gravity.CENTER);
					llcontent.setLayoutParams(cellParams);
					
					LinearLayout llIcon = new LinearLayout(context);
					LinearLayout.LayoutParams llIconParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					llIcon.setGravity(Gravity.CENTER);
					llIcon.setLayoutParams(llIconParams);
					llIcon.setBackgroundDrawable(util.getDrawable(
							"assets/activity/draw_activity_paopao.png",
							scale));

					ImageView ivProp = new ImageView(context);
					LinearLayout.LayoutParams ivPropParams = new LinearLayout.LayoutParams(
							getWidth(100), getWidth(100));
					ivProp.setLayoutParams(ivPropParams);

					LinearLayout llAmount = new LinearLayout(context);
					llAmount.setOrientation(LinearLayout.HORIZONTAL);
					llAmount.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams llAmountParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					llAmountParams.setMargins(0, getWidth(10), 0, 0);
					llAmount.setLayoutParams(llAmountParams);

					// A missing or non-Integer amount at index i is only printed, leaving that
					// cell with an icon but no amount.
					try {
						getAmountView(
								llAmount,
								(Integer) activityAd.getPropAmountList()
										.get(i));
					} catch (Exception e) {
						e.printStackTrace();
					}

					llIcon.addView(ivProp);

					llcontent.addView(llIcon);
					llcontent.addView(llAmount);
					// Added in loop order whatever row the cell lands in, keeping index i equal to
					// the prop index used by the handler.
					imageViews.add(ivProp);

					// In portrait only four icons fit per row; the rest go to the second row
					if (width < height) {
						if (i < 4) {
							llFirstRow.addView(llcontent);
						}else{
							llSecondRow.addView(llcontent);
							isLoadMore = true;
						}
					} else {
						llFirstRow.addView(llcontent);
					}
					layouts.add(llcontent);
				}
			}
		}
		
		LinearLayout content = new LinearLayout(context);
		content.setPadding(getWidth(10), getWidth(30), getWidth(10), 0);
		content.setId(20480+13);
		content.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				curWidth*3/4, LayoutParams.WRAP_CONTENT);
		contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentParams.addRule(RelativeLayout.BELOW, rlBgparent.getId());
		content.setLayoutParams(contentParams);
		
		tvContent = new TextView(context);
		LinearLayout.LayoutParams tvcontentparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvContent.setLayoutParams(tvcontentparams);
		tvContent.setTextColor(Color.WHITE);
		tvContent.setText(Html.fromHtml(activityAd.getTitle()));
		tvContent.getPaint().setFakeBoldText(true);
		
		getButton = new Button(context);
		getButton.setBackgroundDrawable(util.getDrawable(
				"assets/activity/draw_activity_get.png", scale));
		RelativeLayout.LayoutParams getButtonparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getButtonparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		getButtonparams.addRule(RelativeLayout.BELOW, content.getId());
		getButton.setLayoutParams(getButtonparams);
		
		
		// The centred spinner and text stay until the gift download reports success or failure.
		RelativeLayout rlLoading = new RelativeLayout(context);
		RelativeLayout.LayoutParams   rlLoadingparams =  new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rlLoadingparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlLoading.setLayoutParams(rlLoadingparams);
		
		ivLoading = new ImageView(context);
		ivLoading.setId(20496);
		RelativeLayout.LayoutParams ivLoadingParams = new RelativeLayout.LayoutParams(
				getWidth(120), getWidth(120));
		ivLoading.setImageDrawable(util.getDrawable("assets/adImg/ad_loading.png", scale));
		ivLoading.setLayoutParams(ivLoadingParams);
		
		tvLoading = new TextView(context);
		tvLoading.setText("正在拼命加载中.....");
		tvLoading.getPaint().setFakeBoldText(true);
		tvLoading.setTextColor(0xff985800);
		tvLoading.setTextSize(18f);
		RelativeLayout.LayoutParams tvLoadingParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLoadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvLoadingParams.addRule(RelativeLayout.RIGHT_OF, ivLoading.getId());
		tvLoading.setLayoutParams(tvLoadingParams);
		
		
		rlLoading.addView(ivLoading);
		rlLoading.addView(tvLoading);
		
		
		
		
		rlBgparent.addView(ivGuang);
		rlBgparent.addView(ivTitle);
		rlBgparent.addView(ivLiBao);
		rlBgparent.addView(rlLoading);
		if (null != llFirstRow) {
			rlBgparent.addView(llFirstRow);
		}
		// A second row exists whenever there are prop icons, but it is attached only if some cell
		// was actually placed in it.
		if(null != llSecondRow&&isLoadMore){
			rlBgparent.addView(llSecondRow);
		}
		content.addView(tvContent);

		// Children added later draw on top, so rlBg goes in before rlBgparent and the rotating
		// background stays behind the gift and icons.
		rlMain.addView(closeButton);
		rlMain.addView(rlBg);
		rlMain.addView(rlBgparent);
		rlMain.addView(content);
		rlMain.addView(getButton);
		
		setContentView(rlMain);
		// Starts spinning the loading image. On either gift result the handler clears its
		// drawable, so the spinner disappears even though the animation itself is not stopped
		// here.
		AnimationUtil.getInstance().rotateView(ivLoading, 0, 359, 4000, getWidth(120), getWidth(120), true);
		
	}
	/**
	 * Needs the views from initView. Close only dismisses, while the get button and the gift image
	 * both apply the ad through click() and then dismiss.
	 */
	private void setFunction() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		getButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click();
				dismiss();
			}
		});
		
		ivLiBao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				click();
				dismiss();
			}
		});
	}


	/**
	 * Called only after the gift image arrives, so a failed gift download leaves the background,
	 * glow and button still.
	 */
	private void showAnimation() {
		// The rotation uses curWidth for both sizes because rlBg is a curWidth square.
		AnimationUtil.getInstance().rotateView(rlBg, 0, 359, 10000, curWidth, curWidth, true);
		AnimationUtil.getInstance().scaleView(ivGuang, 10, 0.5f, 1000, 0, true, false, true);
		AnimationUtil.getInstance().scaleView(getButton, 0.8f, 0.5f, 600, 0.3f, false, true, true);
	}
	
	
	/**
	 * A single thread downloads title, gift and prop icons one after another, so a slow title
	 * delays everything behind it. Results reach the views only through mHandler messages.
	 */
	private void showImage() {
		try {
			new Thread(){
				public void run() {
					Bitmap title =downloader.getPic(activityAd.getTitleIcon());
					// A missing title sends no message and leaves ivTitle empty.
					if(null!=title){
						Message msg  = new Message();
						msg.obj=title;
						msg.what = LOAD_TITLE_SUCCESS;
						mHandler.sendMessage(msg);
					}
					
					// A missing gift is the only case reported as a failure, which replaces the
					// loading text with an error text.
					Bitmap libao =downloader.getPic(activityAd.getGiftIcon());
					if(libao!=null){
						Message msg  = new Message();
						msg.obj=libao;
						msg.what = LOAD_LIBAO_SUCCESS;
						mHandler.sendMessage(msg);
					}else{
						mHandler.sendEmptyMessage(LOAD_LIBAO_FAILED);
					}
					if(null!=activityAd.getPropIconList()&&activityAd.getPropIconList().size()>0){
						for (int i = 0; i < activityAd.getPropIconList().size(); i++) {
							Bitmap icon = downloader.getPic(activityAd.getPropIconList().get(i));
							if(null!=icon){
								Message msg  = new Message();
								msg.obj=icon;
								msg.what = LOAD_PROP_ICON_SUCCESS;
								// arg1 carries the prop index so the handler can find the matching
								// image view and cell.
								msg.arg1=i;
								mHandler.sendMessage(msg);
							}
						}
					}
				};
				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counting happens after super.dismiss and covers every dismiss path. The first dismiss for an
	 * ad id stores 1 and the second stores 2; nothing is counted while Constants.curPosition is 0
	 * or less.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (Constants.curPosition>0) {
			if (Constants.positionMap==null) {
				Constants.positionMap = new HashMap<>();
			}
			if (activityAd!=null) {
				if (Constants.positionMap.containsKey(activityAd.getId())) {
					int intValue = Constants.positionMap.get(activityAd.getId());
					Constants.positionMap.put(activityAd.getId(), intValue+1);
				}else {
					Constants.positionMap.put(activityAd.getId(), 1);
				}
			}
			
			
		}
	}

	/**
	 * The order matters: initView creates the views that the download results and the listeners
	 * touch, and setContentView runs after super.show.
	 */
	@Override
	public void show() {
		super.show();
		initView();
		showImage();
		setFunction();
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the dialog, so
	 * handleMessage can touch the views when the dialog is built on the main thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TITLE_SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				// Title and gift bitmaps are rescaled by scale before display; prop icons are set
				// as downloaded and sized by their 100-unit image views.
				ivTitle.setImageBitmap(util.getBitmap(bitmap, scale));
				break;
			case LOAD_LIBAO_SUCCESS:
				// Gift success ends the loading state: animations start, the spinner image is
				// cleared and the loading text is removed from layout.
				showAnimation();
				ivLoading.setImageDrawable(null);
				tvLoading.setVisibility(View.GONE);
				Bitmap lbitmap = (Bitmap) msg.obj;
				ivLiBao.setImageBitmap(util.getBitmap(lbitmap, scale));
				break;
			case LOAD_PROP_ICON_SUCCESS:
				Bitmap ibitmap = (Bitmap) msg.obj;
				int index =msg.arg1;
				imageViews.get(index).setImageBitmap(ibitmap);
				// Each arriving icon also starts an animation on its whole cell, not just on the
				// image.
				AnimationUtil.getInstance().translateAnimation(layouts.get(index), 0, 0, 1, -5, 600, true, true);
				break;
			case LOAD_LIBAO_FAILED:
				// On failure the spinner image is cleared but the text stays visible, now showing
				// the error message.
				ivLoading.setImageDrawable(null);
				tvLoading.setText("加载资源图片失败");
				break;
			default:
				break;
			}
		}
		
	};

}
