/*
 * Stores small flags and one text value in the private preferences file "u_data2". An id is
 * remembered as a true boolean under "id_<id>". Notify data lives under the single key "notify_",
 * and each save replaces the last. A null Context makes the reads return false or null and the
 * writes do nothing.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataFileUtil {

	public final static String FILE = "u_data2";
	public final static String K_NOTIFY_DATA = "notify_";

	public static boolean isIdHasShown(Context context, int id) {
		if (context != null) {
			SharedPreferences pre = context.getSharedPreferences(FILE,
					Context.MODE_PRIVATE);
			return pre.getBoolean("id_" + id, false);
		}
		return false;
	}

	public static void saveId(Context context, int id) {
		if (context != null) {
			SharedPreferences pre = context.getSharedPreferences(FILE,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pre.edit();
			ed.putBoolean("id_" + id, true);
			// commit writes synchronously and blocks the calling thread until the file is written.
			ed.commit();
		}
	}

	public final static String getNotifyData(Context context) {
		if (context != null) {
			SharedPreferences pre = context.getSharedPreferences(FILE,
					Context.MODE_PRIVATE);
			return pre.getString(K_NOTIFY_DATA, null);
		}
		return null;
	}

	public final static void save(Context context, String data) {
		// A null data is ignored rather than clearing the stored text, so getNotifyData keeps
		// returning the previous value.
		if (context != null && data != null) {
			SharedPreferences pre = context.getSharedPreferences(FILE,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pre.edit();
			ed.putString(K_NOTIFY_DATA, data);
			ed.commit();
		}
	}
}
