/*
 * Static entry point that a game activity calls from its lifecycle callbacks. onCreate must run
 * first: it reads the billing channel and key from the cha.chg asset and creates the PaymentCMG
 * adapter. It keeps that adapter in shared static state and routes its results to the activity
 * when the activity implements PaymentCb. onStart, onStop and onDestroy pass through to the
 * adapter and do nothing before onCreate. The view methods call the SDK banner and half-ad APIs
 * directly.
 */
package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Adapter.PaymentCMG;
import com.telrelix.PaymentSdkV2.Adapter.PaymentPayImp;
import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.wxsdk.util.PropertiesUtils;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 支付入口：读取 assets/cha.chg 中的计费配置（billingChannel、billingKey），初始化移动支付适配器。
 */
public class PaymentJoy {

	private static final String TAG = "PaymentJoy";
	private static PaymentPayImp mPay;
	private static PaymentCb mCb;

	public static void onCreate(Activity activity) {
		// If the activity does not implement PaymentCb, mCb keeps whatever an earlier onCreate
		// stored, which may be null.
		if (activity instanceof PaymentCb) {
			mCb = (PaymentCb) activity;
		}
		String channel = null;
		String appKey = null;
		try {
			Properties p = PropertiesUtils.readProperties(activity.getAssets().open("cha.chg"));
			channel = p.getProperty("billingChannel");
			appKey = p.getProperty("billingKey");
		} catch (Exception e) {
			// A missing or unreadable file is only logged; the adapter is still created and
			// initialised with a null channel and a null key.
			Log.e(TAG, "cha.chg文件丢失");
		}
		mPay = new PaymentCMG();
		mPay.initPay(activity, channel, appKey, new PaymentInnerCb() {
			@Override
			public void InnerResult(int result, ArrayList<String> cbParam) {
				if (mCb != null) {
					// toArray(new String[0]) returns an array sized to the list, so three
					// parameters give a String[3] and an empty list gives a String[0].
					mCb.PaymentResult(result, cbParam.toArray(new String[0]));
				}
			}
		});
	}

	public static void onStart() {
		if (mPay != null) {
			mPay.doStart();
		}
	}

	public static void onStop() {
		if (mPay != null) {
			mPay.doStop();
		}
	}

	public static void onDestroy() {
		if (mPay != null) {
			mPay.doDestroy();
		}
	}

	/** 显示 SDK 的横幅广告 */
	public static void StartView(Activity activity) {
		SdkAPI.showBannerView(activity);
	}

	/** 隐藏横幅广告 */
	public static void StopView(Activity activity) {
		SdkAPI.hideBannerView();
	}

	/** 显示半屏广告（广告数据经 Global.gameContext 取得，游戏未初始化 SDK 时用本 Activity） */
	public static void showSpotView(Activity activity) {
		if (Global.gameContext == null) {
			Global.gameContext = activity;
		}
		SingleAPI.showHalfAdDialog(activity);
	}
}
