/*
 * Provides string transforms built on DES and MD5Util. encrypt returns DES ciphertext as Base64
 * text, or null on failure. passport_decrypt Base64-decodes the text and strips the key's MD5
 * string from it. passport_key XORs each text character with the MD5 string of the key.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.util.Base64;

public class EncryptUtil {
	public static String encrypt(String src, String password) {
		DES des = new DES("YOUR_DES_KEY");
		try {
			Log.e("score", src + "==" + des.encrypt(src));
			return des.encrypt(src);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String passport_decrypt(String txt, String key) {

		byte[] decoded;
		decoded = Base64.decode(txt, android.util.Base64.DEFAULT);
		String string = new String(decoded);

		String key_MD5 = MD5Util.getMD5String(key);
		string.substring(key_MD5.length());
		// replaceAll treats key_MD5 as a regular expression and removes every occurrence, not only
		// a leading one.
		string = string.replaceAll(key_MD5, "");
		return string;
	}

	public static String passport_key(String txt, String encrypt_key) {
		String os = "";// 创建空字符串
		String key = MD5Util.getMD5String(encrypt_key);
		int maxres = key.length();// 获取密钥长度
		int maxplain = txt.length();// 获取明文长度
		for (int i = 0, j = 0; i < maxplain; i++, j++) {
			if (j == maxres)
				j = 0;// 当获取到最后一个字符时，重置到第一个继续
			// Key characters cycle, so with a key of length n, text character n pairs again with
			// key character 0. Each XOR result is appended as a decimal number with no separator.
			// For example, 'a' (97) XOR '1' (49) is 80 and gives "80", so the output has no fixed
			// width per character.
			int sum = txt.charAt(i) ^ key.charAt(j);// 异或运算
			os = os + String.valueOf(sum);
		}
		return os;
	}
}
