/*
 * Static fields shared by the share flow: the config IDs set by shareWeiXin, the fetched share
 * content and the screenshot.
 */
package com.telrelix.wxsdk;

import android.graphics.Bitmap;

import com.telrelix.wxsdk.model.ShareApp;

public class Global {

	public static ShareApp shareApp = null;
	public static Bitmap shareBitmap = null;
	public static String appId;
	public static String gameId;
	public static String channelId;
}
