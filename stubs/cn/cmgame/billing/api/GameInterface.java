/*
 * Stand-in for the China Mobile game billing SDK (cn.cmgame.billing.api.GameInterface), which
 * cannot be had here. It records initializeApp and answers unpaid: getActivateFlag is false and
 * doBilling answers its callback with the failure code 2.
 */
package cn.cmgame.billing.api;

import android.app.Activity;

public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	/** The arguments of the last initializeApp call, null before it. */
	public static String[] initArgs;
	public static Activity initActivity;

	public static void initializeApp(Activity activity, String gameName, String cpName, String tel,
			String arg4, Object arg5) {
		initActivity = activity;
		initArgs = new String[] { gameName, cpName, tel };
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static boolean getActivateFlag(String billingIndex) {
		return false;
	}

	public static void doBilling(Activity activity, int arg1, int arg2, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(2, billingIndex, null);
	}
}
