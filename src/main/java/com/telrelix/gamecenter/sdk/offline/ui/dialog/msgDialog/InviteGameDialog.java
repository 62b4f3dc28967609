/*
 * Shows a game-invitation dialog built from a SysInformation message: the sender's avatar, gender
 * icon and nickname, the HTML message text, a cancel button and a blinking confirm button. The
 * constructor loads a flag background bitmap from a URL built from BaseConfig and sets fixed
 * reference sizes. show() chooses a portrait or landscape placement, which builds the whole view
 * tree in setWidget; only then can setData and setFunction run, because they use the widgets it
 * creates. A worker thread hands the fetched avatar to mHandler, which also swaps in the animated
 * confirm background, and dismiss() clears anything still queued there.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog.msgDialog;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.config.BaseConfig;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.SysInformation;
import com.telrelix.gamecenter.sdk.offline.utils.BundleUtil;
import com.telrelix.gamecenter.sdk.offline.utils.ImageDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;

public class InviteGameDialog extends SDKBaseAlertMsgDialog
{
	/**
	 * The invitation being shown; show() dismisses at once when it is null, and its fields fill
	 * the views and steer what the confirm button does.
	 */
	private SysInformation sms = null;

	private ImageView ivIcon = null;

	private TextView tvMsg = null;

	private ImageButton imgBtnCancel = null;

	private ImageButton imgBtnConfirm = null;

	private ImageView ivGenderFlag = null;

	private TextView tvNickname = null;

	/**
	 * Rebuilt on each call to getBtnBg and shared by the handler and the confirm touch listener;
	 * removeCallbacks on press uses whichever instance was built last.
	 */
	private AnimationDrawable drawBtn = null;

	private ImageView ivTitle = null;

	/**
	 * What codes for mHandler: a finished avatar load carries the Bitmap in obj, and the animation
	 * change carries no payload.
	 */
	private final static int MSG_AVATAR_LOAD_FINISH = 1;

	private final static int MSG_CHANGE_ANIMATION = 2;

	private String strLabGame = null;

	/**
	 * RW holds WRAP_CONTENT and is what the layout code below uses for wrap-sized views.
	 */
	private static final int RL = RelativeLayout.LayoutParams.FILL_PARENT;
	private static final int RW = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private boolean needCloseCurrentGame = true;

	/**
	 * Built in the constructor; its intrinsic size drives both the background size and the
	 * marT/marL placement of the dialog body.
	 */
	private BitmapDrawable drawFlag = null;

	public InviteGameDialog(Context context, SysInformation sms,boolean needCloseCurrentGame)
	{
		super(context);
		this.sms = sms;
		this.needCloseCurrentGame = needCloseCurrentGame;
		ImageDownloader downImg = new ImageDownloader(mContext);
		StringBuilder strBuilder = new StringBuilder();
		// The URL is the BaseConfig root, then "invite_game_", then the configured version, then
		// ".png".
		strBuilder.append(BaseConfig.DIALOG_FLAG_BG_URL_ROOT).append("invite_game_").append(BaseConfig.dialog_flag_bg_url_root_version).append(".png");
		
		Bitmap bmpFlag = downImg.getPic(strBuilder.toString());
		drawFlag = new BitmapDrawable(bmpFlag);
		util.fit(drawFlag);

		loadResource();

		// Reference sizes for the title, flag and content art, stored in inherited fields before
		// any layout runs in show().
		TITLE_W = 314;
		TITLE_H = 75;
		FLAG_W = 195;
		FLAG_H = 397;
		CONTENT_W = 439;
		CONTENT_H = 241;
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the dialog; view updates from the avatar thread are routed through it for that reason.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_AVATAR_LOAD_FINISH:
				Bitmap bmpAvatar = (Bitmap) msg.obj;
				// Replaces the gender placeholder that setData set while the avatar was loading.
				ivIcon.setImageBitmap(bmpAvatar);
				break;
			case MSG_CHANGE_ANIMATION:
				// getBtnBg stores the new animation in drawBtn and returns that same object, so
				// the drawable set as background is the one started.
				AnimationDrawable anim1 = getBtnBg();
				imgBtnConfirm.setBackgroundDrawable(drawBtn);
				anim1.start();
				break;
			}
		}
	};

	/**
	 * Builds a looping two-frame animation, normal then pressed image at 300 ms each, for a 600 ms
	 * blink cycle.
	 */
	private AnimationDrawable getBtnBg()
	{
		drawBtn = new AnimationDrawable();
		drawBtn.addFrame(util.getDrawable("assets/pic/dialog_invite_game_btn.png"), 300);
		drawBtn.addFrame(util.getDrawable("assets/pic/dialog_invite_game_btn_ck.png"), 300);
		drawBtn.setOneShot(false);
		return drawBtn;
	}

	/**
	 * Landscape placement: the content box sits to the right of the flag. With adapted sizes equal
	 * to the reference sizes, marT = 397 - 241 - (int)(75 * 0.6 = 45) = 111, and marL = 195 / 5 *
	 * 3 = 39 * 3 = 117.
	 */
	private void initH()
	{
		int imgTitleH = adapterPicH(util.getDrawable("assets/pic/dialog_invite_game_title.png").getIntrinsicHeight(), TYPE_TITLE);
		int bgH = adapterPicH(drawFlag.getIntrinsicHeight(), TYPE_FLAG);
		int bgW = adapterPicW(drawFlag.getIntrinsicWidth(), TYPE_FLAG);
		int contentH = adapterPicH(util.getDrawable("assets/pic/dialog_invite_game_content.png").getIntrinsicHeight(), TYPE_CONTENT);
		marT = (int) (bgH - contentH - (imgTitleH * 0.6));
		// Integer division happens before the multiply, so the remainder is lost: a width of 199
		// also gives 39 * 3 = 117.
		marL = bgW / 5 * 3;
		setWidget();
	}

	/**
	 * Portrait placement: the box starts at the left edge, near the bottom of the flag; with a 397
	 * flag and a 75 title, marT = (int)(397 - 172.5) = 224.
	 */
	private void initV()
	{
		int imgTitleH = adapterPicH(util.getDrawable("assets/pic/dialog_invite_game_title.png").getIntrinsicHeight(), TYPE_TITLE);
		int bgH = adapterPicH(drawFlag.getIntrinsicHeight(), TYPE_FLAG);
		marT = (int) (bgH - (imgTitleH * 2.3));
		marL = 0;
		setWidget();
	}

	private void loadResource()
	{
		strLabGame = Res.getString(mContext, "lab_game");
	}

	private void setData()
	{
		// Only 1 selects the male icons; any other value gets the female ones.
		if (sms.fGender == 1)
		{
			ivGenderFlag.setImageDrawable(util.getDrawable("assets/pic/gender_male.png"));
			ivIcon.setImageDrawable(util.getDrawable("assets/pic/draw_male.png"));
		}
		else
		{
			ivGenderFlag.setImageDrawable(util.getDrawable("assets/pic/gender_female.png"));
			ivIcon.setImageDrawable(util.getDrawable("assets/pic/draw_female.png"));
		}
		// The avatar is fetched off the calling thread; a null result sends nothing, so the gender
		// placeholder stays.
		new Thread() {
			public void run()
			{
				Bitmap bmpAvatar = AccountAPI.getAvatar(mContext, sms.avatar, sms.sys_avatar);
				if (bmpAvatar != null)
				{
					Message msg = new Message();
					msg.what = MSG_AVATAR_LOAD_FINISH;
					msg.obj = bmpAvatar;
					mHandler.sendMessage(msg);
				}

			};
		}.start();
		// The content is parsed as HTML, so markup in the message shows as styled text.
		tvMsg.setText(Html.fromHtml(sms.content));
		Log.i("debug", "sms.content is " + sms.content);
		tvNickname.setText(sms.fromUname);
	}

	/**
	 * Wires the two buttons; it needs the widgets that setWidget has already made.
	 */
	private void setFunction()
	{
		imgBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// Swaps to the pressed image on any other action and back on release, cancel, outside or
		// hover exit; returning false lets the click listener still fire.
		imgBtnCancel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT)
					imgBtnCancel.setImageDrawable(util.getDrawable("assets/pic/dialog_invite_game_cancel.png"));
				else
					imgBtnCancel.setImageDrawable(util.getDrawable("assets/pic/dialog_invite_game_cancel_ck.png"));
				return false;
			}
		});

		// Pressing stops the blink and shows the pressed frame as a static background; releasing
		// builds and starts a fresh animation. Returning false leaves click handling intact.
		imgBtnConfirm.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT)
				{
					AnimationDrawable anim1 = getBtnBg();
					imgBtnConfirm.setBackgroundDrawable(drawBtn);
					anim1.start();
				}
				else
				{
					imgBtnConfirm.removeCallbacks(drawBtn);
					imgBtnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/dialog_invite_game_btn_ck.png"));
				}
				return false;
			}
		});

		// With an appId above 0, an installed app is opened, and a known but not installed app is
		// offered for download. The dialog closes in every case except one early return.
		imgBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 打开APP 进行处理
				int appId = sms.appId;
				if (appId > 0)
				{
					App app = Global.apps.get(appId);
					boolean isInstall = false;
					if (app != null)
						isInstall = SysCaller.isInstall(mContext, app.pkgName);
					if (app != null && isInstall)
					{
						// 此处判断接受消息方是否有正在使用的Token 有则传入消息 无则传入NULL
						Account currentAccount = AccountAPI.getCurrentAccount();
						// When the invite is for this same app, it is only opened if it is not
						// already running; no follow-game bundle is passed.
						if (sms.appId == Global.appId)
						{
							if (Tools.isCurrentAppRunning(mContext))
							{
								dismiss();
								// Returns because dismiss() has already been called, so the shared
								// dismiss below is skipped.
								return;
							}
							else
							{
								SysCaller.openApp(app.pkgName, mContext);
							}
						}
						else if (currentAccount != null && currentAccount.token != null)
						{
							SysCaller.openApp(app.pkgName, mContext, BundleUtil.getFollowGameBundle(currentAccount.token.value, sms.toUid, sms.fromUid));
						}
						else if (currentAccount != null)
						{
							SysCaller.openApp(app.pkgName, mContext, BundleUtil.getFollowGameBundle(null, sms.toUid, sms.fromUid));
						}
						else
						{
							SysCaller.openApp(app.pkgName, mContext, BundleUtil.getFollowGameBundle(null, sms.toUid, sms.fromUid));
						}
					}
					else if (app != null)
					{
						boolean result = false;
						// Play Store is used only when downType is 2, the store package is present
						// according to getPackage, and a non-empty store URL exists.
						if (app.downType == 2 && getPackage(mContext, "com.android.vending") && app.googlePlayUrl != null && !"".equals(app.googlePlayUrl))
						{
							Uri uri = Uri.parse(app.googlePlayUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							// Pinning the package makes the view intent open in the Play Store app
							// rather than a browser.
							intent.setPackage("com.android.vending");
							PendingIntent.getActivity(mContext, 0, intent, 0);
							mContext.startActivity(intent);
							result = true;
						}
						// Falls back to opening downUrl in a web browser when the store route was
						// not taken.
						if (!result)
							SysCaller.callWebBrowser(mContext, app.downUrl);
					}
				}
				dismiss();
			}
		});

	}

	/**
	 * Builds the tree: a root holding ivBg and then a title container placed at marL/marT. That
	 * container holds the content panel, the title image and the cancel button. The panel holds a
	 * middle area with an avatar column and a message column. It reads marT and marL, so initH or
	 * initV must have set them first.
	 */
	private void setWidget()
	{

		RelativeLayout rl = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlBgFlag = null;

		// 标志
		int FlagSide;
		int FlagMargin;

		// Screens wider than 480 px get a 96 avatar and text size 10, exactly 480 px gets 96 and
		// 12, and narrower ones get 72 and 12. FlagMargin is used only as a text size.
		if (this.width > 480)
		{
			FlagSide = 96;
			FlagMargin = 10;
		}
		else if (this.width == 480)
		{
			FlagSide = 96;
			FlagMargin = 12;
		}
		else
		{
			FlagSide = 72;
			FlagMargin = 12;
		}

		// title
		int rlTitleW = adapterPicW(util.getDrawable("assets/pic/dialog_invite_game_title.png").getIntrinsicWidth(), TYPE_TITLE);
		int rlTitleH = adapterPicH(util.getDrawable("assets/pic/dialog_invite_game_title.png").getIntrinsicHeight(), TYPE_TITLE);

		// 标志
		int imgBgH = adapterPicH(drawFlag.getIntrinsicHeight(), TYPE_FLAG);
		int imgBgW = adapterPicW(drawFlag.getIntrinsicWidth(), TYPE_FLAG);

		int contentH = adapterPicH(util.getDrawable("assets/pic/dialog_invite_game_content.png").getIntrinsicHeight(), TYPE_CONTENT);
		int contentW = adapterPicW(util.getDrawable("assets/pic/dialog_invite_game_content.png").getIntrinsicWidth(), TYPE_CONTENT);

		ivBg = new ImageView(mContext);
		ivBg.setId(12356);
		rlBgFlag = new RelativeLayout.LayoutParams(imgBgW, imgBgH);
		ivBg.setLayoutParams(rlBgFlag);
		// title
		RelativeLayout rlTitle = new RelativeLayout(mContext);
		rlTitle.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams rlTitleLp = new RelativeLayout.LayoutParams(contentW, RW);
		rlTitleLp.setMargins(marL, marT, 0, 0);
		rlTitle.setLayoutParams(rlTitleLp);

		imgBtnCancel = new ImageButton(mContext);
		imgBtnCancel.setPadding(0, 0, 0, 0);
		imgBtnCancel.setBackgroundDrawable(null);
		imgBtnCancel.setImageDrawable(util.getDrawable("assets/pic/dialog_invite_game_cancel.png"));
		RelativeLayout.LayoutParams rlCancel = new RelativeLayout.LayoutParams(RW, RW);
		int imgCancelH = util.getDrawable("assets/pic/dialog_invite_game_cancel.png").getIntrinsicHeight();
		int imgCancelW = util.getDrawable("assets/pic/dialog_invite_game_cancel.png").getIntrinsicWidth();
		int imgBtnCancelMarL = (int) (contentW - imgCancelW * 0.8);
		// Drops the cancel button by half the title height, so it sits beside the lower half of
		// the title.
		int imgBtnCancelMarT = (int) (rlTitleH * 0.5);
		// Clamps the margin so the button's right edge would not pass the screen width.
		if (imgBtnCancelMarL > dm.widthPixels - imgCancelW)
		{
			imgBtnCancelMarL = dm.widthPixels - imgCancelW;
		}
		rlCancel.topMargin = imgBtnCancelMarT;
		// The cancel button is aligned to the parent's right edge, so the computed left margin
		// above does not place it.
		rlCancel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgBtnCancel.setLayoutParams(rlCancel);

		ivTitle = new ImageView(mContext);
		ivTitle.setPadding(0, 0, 0, 0);
		ivTitle.setImageDrawable(util.getDrawable("assets/pic/dialog_invite_game_title.png"));
		RelativeLayout.LayoutParams rlImgTitleParams = new RelativeLayout.LayoutParams(rlTitleW, rlTitleH);
		rlImgTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The title image is aligned to the parent's top.
		rlImgTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivTitle.setLayoutParams(rlImgTitleParams);
		Log.i("debug", " bgH:" + contentH + " bgW:" + contentW + " imgCancelH:" + imgCancelH + " imgCancelW:" + imgCancelW + " imgBtnCancelMarL:" + imgBtnCancelMarL
				+ " imgBtnCancelMarT:" + imgBtnCancelMarT);

		RelativeLayout rlMiddle = new RelativeLayout(mContext);
		// Both paddings use adapterWidth. The middle area is the content width minus padding on
		// each side, and 55% of the content height tall.
		int contentPadL = adapterWidth(40);
		int contentPadT = adapterWidth(40);

		RelativeLayout.LayoutParams rlMiddleParams = new RelativeLayout.LayoutParams(contentW - contentPadL * 2, (int) (contentH * 0.55));
		rlMiddleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlMiddleParams.topMargin = contentPadT;
		rlMiddleParams.leftMargin = contentPadL;
		rlMiddle.setLayoutParams(rlMiddleParams);

		ivIcon = new ImageView(mContext);
		// These ids anchor the RelativeLayout rules below: 12308 (icon) for BELOW, 12311 (gender
		// flag) and 16395 (icon column) for RIGHT_OF, and 12307 (message) for the separator's
		// BELOW.
		ivIcon.setId(12308);
		ivIcon.setPadding(2, 2, 2, 2);
		ivIcon.setBackgroundDrawable(util.getDrawable("assets/pic/dialog_avatar_bg.png"));
		RelativeLayout.LayoutParams rlIconParams = new RelativeLayout.LayoutParams(adapterWidth(FlagSide), adapterWidth(FlagSide));
		rlIconParams.setMargins(adapterWidth(10), adapterWidth(5), 0, 0);
		ivIcon.setLayoutParams(rlIconParams);

		RelativeLayout rlInfo = new RelativeLayout(mContext);
		rlInfo.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams rlInfoParams = new RelativeLayout.LayoutParams(adapterWidth(FlagSide), RW);
		rlInfoParams.addRule(RelativeLayout.BELOW, 12308);
		rlInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlInfoParams.setMargins(0, adapterWidth(5), 0, 0);
		rlInfo.setLayoutParams(rlInfoParams);

		ivGenderFlag = new ImageView(mContext);
		ivGenderFlag.setId(12311);
		RelativeLayout.LayoutParams rlGenderParams = new RelativeLayout.LayoutParams(RW, RW);
		ivGenderFlag.setLayoutParams(rlGenderParams);

		tvNickname = new TextView(mContext);
		// setTextSize(float) takes scaled pixels, so the nickname and message text follow the
		// user's font scale.
		tvNickname.setTextSize(FlagMargin);
		tvNickname.setTextColor(0xff573d0f);
		tvNickname.setSingleLine();
		RelativeLayout.LayoutParams rlNicknameParams = new RelativeLayout.LayoutParams(RW, RW);
		rlNicknameParams.addRule(RelativeLayout.RIGHT_OF, 12311);
		rlNicknameParams.setMargins(adapterWidth(5), 0, 0, 0);
		tvNickname.setLayoutParams(rlNicknameParams);
		rlInfo.addView(ivGenderFlag);
		rlInfo.addView(tvNickname);

		RelativeLayout rlIconParent = new RelativeLayout(mContext);
		rlIconParent.setId(16395);
		rlIconParent.setLayoutParams(new RelativeLayout.LayoutParams(RW, RW));
		rlIconParent.addView(ivIcon);
		rlIconParent.addView(rlInfo);

		RelativeLayout rlMsg = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlMsgParams = new RelativeLayout.LayoutParams(RW, RW);
		rlMsgParams.addRule(RelativeLayout.RIGHT_OF, 16395);
		rlMsgParams.setMargins(adapterWidth(10), 0, 0, 0);
		rlMsg.setLayoutParams(rlMsgParams);

		tvMsg = new TextView(mContext);
		tvMsg.setId(12307);
		tvMsg.setTextColor(0xff4b9edb);
		tvMsg.setTextSize(FlagMargin);
		RelativeLayout.LayoutParams rlTvMsgParams = new RelativeLayout.LayoutParams(RW, RW);
		rlTvMsgParams.setMargins(0, adapterWidth(5), 0, 0);
		tvMsg.setLayoutParams(rlTvMsgParams);

		ImageView imgContent = new ImageView(mContext);
		imgContent.setPadding(0, 0, 0, 0);
		imgContent.setBackgroundDrawable(null);
		imgContent.setImageDrawable(util.getDrawable("assets/pic/dialog_invite_game_content_line.png"));
		RelativeLayout.LayoutParams rlSeparate = new RelativeLayout.LayoutParams(RW, RW);
		// The separator line sits under the message text, aligned to the right edge of the message
		// column.
		rlSeparate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlSeparate.setMargins(0, adapterWidth(10), 0, 0);
		rlSeparate.addRule(RelativeLayout.BELOW, 12307);
		imgContent.setLayoutParams(rlSeparate);

		imgBtnConfirm = new ImageButton(mContext);
		imgBtnConfirm.setPadding(0, 0, 0, 0);
		imgBtnConfirm.setBackgroundDrawable(util.getDrawable("assets/pic/dialog_invite_game_btn.png"));
		RelativeLayout.LayoutParams rlButton = new RelativeLayout.LayoutParams(RW, RW);
		// The confirm button is pinned to the bottom-right of the message column, whose height
		// wraps its children.
		rlButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlButton.setMargins(0, 0, adapterWidth(10), adapterWidth(5));
		imgBtnConfirm.setLayoutParams(rlButton);

		// Two seconds after layout, MSG_CHANGE_ANIMATION replaces the static confirm
		// background with the blinking animation.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				mHandler.sendEmptyMessage(MSG_CHANGE_ANIMATION);
			}
		}, 2000);
		rlMsg.addView(tvMsg);
		rlMsg.addView(imgContent);
		rlMsg.addView(imgBtnConfirm);
		rlMiddle.addView(rlIconParent);
		rlMiddle.addView(rlMsg);

		RelativeLayout rlContent = new RelativeLayout(mContext);
		rlContent.setBackgroundDrawable(util.getDrawable("assets/pic/dialog_invite_game_content.png"));
		RelativeLayout.LayoutParams rlContentH = new RelativeLayout.LayoutParams(contentW, contentH);
		// Shifting the panel down by 60% of the title height lets the title overlap its top edge;
		// initH subtracts the same 0.6 share.
		rlContentH.setMargins(0, (int) (rlTitleH * 0.6), 0, 0);
		rlContent.setLayoutParams(rlContentH);
		rlContent.addView(rlMiddle);

		rlTitle.addView(rlContent);
		rlTitle.addView(ivTitle);
		rlTitle.addView(imgBtnCancel);

		// The background is added first, so it draws beneath the dialog body.
		rl.addView(ivBg);
		rl.addView(rlTitle);

		setContentView(rl);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		// Removing every callback and message drops a pending animation runnable or avatar
		// message, so neither touches the views after close.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void show()
	{
		// The base show() runs before layout. A square screen is not narrower than it is tall, so
		// it takes the landscape path.
		super.show();
		if (sms == null)
		{
			dismiss();
		}
		else
		{
			if (dm.widthPixels < dm.heightPixels)
			{
				initV();
			}
			else
			{
				initH();
			}
			// Runs after setWidget has created ivBg and passes the flag drawable loaded in the
			// constructor.
			setIvBg("invite_game", drawFlag);
			setData();
			setFunction();
		}

	}
}
