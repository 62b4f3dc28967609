/*
 * Looks up a string resource by name and falls back to the name itself, so callers can use the
 * result without checking for null.
 */
package com.telrelix.gamecenter.sdk.offline;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.utils.Log;

/**
 * 按名字读取应用 res/values/strings.xml 中的文字，找不到时返回名字本身，从不返回 null。
 */
public class Res {

	public static String getString(Context context, String name) {
		try {
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			// getIdentifier returns 0 when no string resource has that name, which sends control
			// to the fallback.
			if (id != 0) {
				return context.getString(id);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		Log.e("Res", "string not found: " + name);
		return name;
	}
}
