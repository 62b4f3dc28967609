/*
 * Reads names from the classpath resource assets/usermsg.properties once, on the first getInstance
 * call, and hands them out through getters. Every field starts as an empty string. If reading
 * throws, the fields stay empty. If a loaded file lacks a key, that field becomes null, because
 * Properties.getProperty returns null for absent keys.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import com.telrelix.gamecenter.sdk.offline.ui.adapter.UserMsgAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

//用于获取类名及方法名
public class ClassMethodUtil {
	private static ClassMethodUtil instance = null;

	private String className = "";
	private String rewardMethod = "";
	private String pkMethod = "";
	private String gamefightMethod = "";
	private String showUserMethod = "";
	private String addUserItem = "";
	private String discount = "";
	private String jumpIntoGameType = "";
	private String getNeverReadMailNum = "";

	private ClassMethodUtil() {
		Properties prop = null;
		try {
			// Any exception while reading is printed and leaves prop null, so every getter then
			// returns "".
			prop = readProperties("assets/usermsg.properties");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (prop != null) {
			// Keys are case-sensitive: "JumpIntoGameType" and "GetNeverReadMailNum" start with
			// capitals, while the other keys do not.
			className = prop.getProperty("class");
			rewardMethod = prop.getProperty("reward");
			pkMethod = prop.getProperty("pk");
			gamefightMethod = prop.getProperty("gamefight");
			showUserMethod = prop.getProperty("showUser");
			addUserItem = prop.getProperty("addUserItem");
			discount = prop.getProperty("discount");
			jumpIntoGameType = prop.getProperty("JumpIntoGameType");
			getNeverReadMailNum = prop.getProperty("GetNeverReadMailNum");
		}
	}

	public static ClassMethodUtil getInstance() {
		if (instance == null) {
			instance = new ClassMethodUtil();
		}
		return instance;
	}

	private Properties readProperties(String fileName) {
		// Resolved through UserMsgAdapter's class loader, so the path is relative to the classpath
		// root. A missing resource gives a null stream, and loading is then skipped.
		InputStream inputstream = UserMsgAdapter.class.getClassLoader()
				.getResourceAsStream(fileName);
		Properties p = new Properties();
		try {
			if (inputstream != null) {
				p.load(inputstream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return p;
	}

	public String getAddUserItem() {
		return addUserItem;
	}

	public String getClassName() {
		return className;
	}

	public String getDiscount() {
		return discount;
	}

	public String getGamefightMethod() {
		return gamefightMethod;
	}

	public String getGetNeverReadMailNum() {
		return getNeverReadMailNum;
	}

	public String getJumpIntoGameType() {
		return jumpIntoGameType;
	}

	public String getPkMethod() {
		return pkMethod;
	}

	public String getRewardMethod() {
		return rewardMethod;
	}

	public String getShowUserMethod() {
		return showUserMethod;
	}

}
