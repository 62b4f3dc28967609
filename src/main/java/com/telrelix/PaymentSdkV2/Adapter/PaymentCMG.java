/*
 * An adapter that drives GameInterface billing behind the PaymentPayImp contract. initPay stores
 * the callback, the context and the channel, then initializes the library from a three-part key.
 * Pay uses its param string and the stored channel to choose a doBilling call, and payCallback
 * turns the library's result codes into reports. Every report to the stored PaymentInnerCb is a
 * four-element list led by the current index: code 1 carries the second extra argument, and code 2
 * carries blanks. Pay relies on mContext, mCb and billingindex, which only a successful initPay
 * sets, and doDestroy clears mCb.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

import java.util.ArrayList;

/**
 * 
 * 移动支付适配器。
 *
 */
public class PaymentCMG extends PaymentPayImp {

	private static final String TAG = "PaymentCMGC";
	private Context mContext;
	private PaymentInnerCb mCb;
	/**
	 * This field is static, so it is shared by every instance. A value of "1" selects first
	 * argument 1 in doBilling; any other value selects 2.
	 */
	private static String billingindex;
	/**
	 * This field holds the extra arguments of the most recent Pay, for payCallback to report. A
	 * second Pay before the callback fires overwrites it, along with mIndex and sprice.
	 */
	private String[] reserves;
	private String sprice;
	private String mIndex;

	@Override
	public boolean initPay(final Context appContent, final String channel,final String appKey,
			PaymentInnerCb result) {
		if (appContent != null && result != null && appKey != null) {
			// The key must split into exactly three comma-separated parts. For example, "a,b,c"
			// passes, while "a,b" gives two parts, logs an error and returns false without storing
			// anything.
			String[] keys = appKey.split(",");
			if (keys.length != 3) {
				Log.e(TAG, "appKey参数错误！");
			} else {
				mCb = result;
				mContext = appContent;
				billingindex = channel;
				// Any Throwable from initialization is only logged. initPay still returns true
				// once the key has three parts.
				try{
					// The cast requires appContent to be an Activity at runtime. Otherwise the
					// ClassCastException is caught just below.
					GameInterface.initializeApp((Activity) appContent, keys[0],
							keys[1], keys[2], null, null);
				}catch (Throwable e) {
					Log.e(TAG, "移动接口初始化错误！");
					e.printStackTrace();
				}
				return true;
			}
		} else {
			Log.e(TAG, "上层参数appContent，result，appKey传递错误！");
		}
		return false;
	}

	public static boolean isMusic() {// 判断是否打开了音乐开关
		return GameInterface.isMusicEnabled();
	}

	@Override
	public void doStart() {
	}

	@Override
	public void doStop() {
	}

	@Override
	public void doDestroy() {
		mCb = null;
		System.gc();
	}

	@Override
	public void Pay(String name, String param, String index,
			String... other) {
		// With a null index this reports code 2 using the mIndex left by an earlier call, which is
		// null if there was none.
		if (index == null) {
			Log.e(TAG, "上层参数Index传递错误！");
			Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
			ArrayList<String> str = new ArrayList<String>();
			str.add(mIndex);
			str.add("");
			str.add("");
			str.add("");
			mCb.InnerResult(2, str);
		} else {
			reserves = other;
			this.mIndex = index;
			// The extra arguments need at least two elements. If there are fewer, the exception
			// escapes to the outer Throwable catch, which reports code 2.
			sprice = other[1];
			// param is split on commas as flag and billing point. For example, "false,001" gives
			// the flag "false" and the point "001". Any flag other than "false" takes the second
			// branch.
			final String[] gameInfo = param.split(",");
			try {
				if (gameInfo[0].equals("false")) {
					Log.e(TAG, "gameInfo[0] ===>false");
					// A billing point that is already activated is reported as success at once,
					// and doBilling is never called.
					if (GameInterface.getActivateFlag(gameInfo[1])) {//查询指定计费点是否已经订购成功
						ArrayList<String> str = new ArrayList<String>();
						str.add(mIndex);
						str.add(other[1]);
						str.add("");
						str.add("");
						mCb.InnerResult(1, str);
					} else {
						try {
							// Within this branch the third doBilling argument is 1. In the
							// non-"false" branch it is 2, and the channel picks the second
							// argument the same way in both.
							if (billingindex.equals("1")) {
								GameInterface
										.doBilling(
												(Activity) mContext, 1,
												1, gameInfo[1],
												null, payCallback);

							} else {
								GameInterface
										.doBilling(
												(Activity) mContext, 2,
												1, gameInfo[1],
												null, payCallback);
							}
						} catch (Exception e) {
							Log.e(TAG, "移动接口内部错误！");
							Toast.makeText(mContext,
									"支付失败",
									Toast.LENGTH_LONG).show();
							ArrayList<String> str = new ArrayList<String>();
							str.add(mIndex);
							str.add("");
							str.add("");
							str.add("");
							mCb.InnerResult(2, str);
						}
					}
				} else {
					Log.e(TAG, "gameInfo[0] ===>true");
					try {
						if (billingindex.equals("1")) {
							GameInterface.doBilling(
									(Activity) mContext, 1, 2,
									gameInfo[1], null,
									payCallback);

						} else {
							GameInterface
									.doBilling((Activity) mContext,
											2, 2, gameInfo[1], null,
											payCallback);
						}
					} catch (Exception e) {
						ArrayList<String> str = new ArrayList<String>();
						str.add(mIndex);
						str.add("");
						str.add("");
						str.add("");
						mCb.InnerResult(2, str);
					}
				}
			} catch (Throwable e) {
				Log.e(TAG, "移动接口内部错误！");
				Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG)
						.show();
				ArrayList<String> str = new ArrayList<String>();
				str.add(mIndex);
				str.add("");
				str.add("");
				str.add("");
				mCb.InnerResult(2, str);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void Final() {

	}

	/**
	 * Result code 2 is reported as failure. Every other code, including 3 and 7, is reported as
	 * success with reserves[1].
	 */
	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
		@Override
		public void onResult(int resultCode, String billingIndex, Object str) {
			Log.e(TAG, "resultCode ==>" + resultCode);
			ArrayList<String> table;
			switch (resultCode) {
			case 2:
			{
				table = new ArrayList<String>();
				table.add(mIndex);
				table.add("");
				table.add("");
				table.add("");
				mCb.InnerResult(2, table);
				break;
			}
			case 3:
			case 7:
			default:
			{
				// 其它返回码均按成功处理，上传计费点
				table = new ArrayList<String>();
				table.add(mIndex);
				table.add(reserves[1]);
				table.add("");
				table.add("");
				mCb.InnerResult(1, table);
				// parseDouble runs after InnerResult, so a non-numeric price throws only after the
				// success has been reported.
				Log.e(TAG, "上传成功 " + Double.parseDouble(sprice));
				break;
			}
			}
		}
	};
}
