/*
 * Receives a payment result code and extra strings on the game side.
 */
package com.telrelix.PaymentSdkV2;

/**
 * 支付结果回调，由游戏实现。
 */
public interface PaymentCb {
	void PaymentResult(int result, String[] other);
}
