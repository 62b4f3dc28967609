/*
 * Builds a notification description from JSON. The type key is required, and the pkgName key holds
 * a URL for web notifications or a package name otherwise. Any parse error yields null.
 */
package com.telrelix.gamecenter.sdk.offline.models;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class NotifyInfo {
	public static final String P_TYPE = "type";
	public static final String P_TITLE = "title";
	public static final String P_TIME = "time";
	public static final String P_ID = "id";
	public static final String P_CONTENT = "name";
	public static final String P_PKGNAME = "pkgName";
	
	public static final int TYPE_OPEN_GAME = 0;
	public static final int TYPE_OPEN_WEB = 1;

	public int type;

	public String title;

	public String content;

	public long showTime;

	public int id;

	public String url;
	public String pkgName;

	/**
	 * Returns null when jObject is null, when type is absent, or when any field fails to parse,
	 * including a time string that does not match the pattern.
	 */
	public static NotifyInfo parse(Context context, JSONObject jObject) {

		if (jObject != null) {
			NotifyInfo info = null;
			try {
				info = new NotifyInfo();
				if (jObject.has(P_TIME)) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
					Date date = dateFormat.parse(jObject.getString(P_TIME));
					info.showTime = date.getTime();
				}

				if (jObject.has(P_ID)) {
					info.id = jObject.getInt(P_ID);
				}

				if (jObject.has(P_TYPE)) {
					info.type = jObject.getInt(P_TYPE);

					if (jObject.has(P_TITLE)) {
						info.title = jObject.getString(P_TITLE);
					}

					if (jObject.has(P_CONTENT)) {
						info.content = jObject.getString(P_CONTENT);
					}

					// For TYPE_OPEN_WEB the value goes to url. For any other type it goes to
					// pkgName, and an empty or absent value falls back to the calling app's own
					// package name.
					if (jObject.has(P_PKGNAME)) {
						if (info.type == TYPE_OPEN_WEB) {
							info.url = jObject.getString(P_PKGNAME);
						} else {
							info.pkgName = jObject.getString(P_PKGNAME);
							if (info.pkgName == null || "".equals(info.pkgName)) {
								info.pkgName = context.getPackageName();
							}
						}
					} else {
						info.pkgName = context.getPackageName();
					}

				} else {
					info = null;
				}
				return info;
			} catch (Exception e) {
				info = null;
			}
		}
		return null;
	}
}
