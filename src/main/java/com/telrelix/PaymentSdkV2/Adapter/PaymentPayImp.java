/*
 * Defines the payment adapter contract: initPay binds an adapter to a channel, a key and a
 * PaymentInnerCb, the do methods follow the host lifecycle, and Pay starts a purchase.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

/**
 * 支付适配器基类。
 */
public abstract class PaymentPayImp {

	public abstract boolean initPay(Context appContent, String channel, String appKey,
			PaymentInnerCb result);

	public abstract void doStart();

	public abstract void doStop();

	public abstract void doDestroy();

	public abstract void Pay(String name, String param, String index, String... other);

	public abstract void Final();
}
