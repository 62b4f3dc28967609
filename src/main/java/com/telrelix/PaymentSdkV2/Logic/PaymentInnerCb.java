/*
 * Lets an adapter report a result code with its string parameters.
 */
package com.telrelix.PaymentSdkV2.Logic;

import java.util.ArrayList;

/**
 * 支付适配器内部回调。
 */
public interface PaymentInnerCb {
	void InnerResult(int result, ArrayList<String> cbParam);
}
