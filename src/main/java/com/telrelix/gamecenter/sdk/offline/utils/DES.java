/*
 * Encrypts strings with the DES cipher, using the bytes of the constructor's string as the key,
 * and returns the result as Base64 text. The static helpers convert between Base64 text and bytes,
 * mapping null to null.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

	public DES(String key) {
		// getBytes uses the platform default charset. DESKeySpec takes the first 8 bytes and
		// throws InvalidKeyException if fewer than 8 are given.
		desKey = key.getBytes();
	}

	public static byte[] base64Decode(String base64Code) throws IOException {
		return base64Code == null ? null : android.util.Base64.decode(
				base64Code, android.util.Base64.DEFAULT);
	}

	public static String base64Encode(byte[] buffer) {
		// Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline.
		return buffer == null ? null : new String(android.util.Base64.encode(
				buffer, android.util.Base64.DEFAULT));
	}

	public String encrypt(String info) throws Exception {
		return base64Encode(desEncrypt(info.getBytes()));
	}

	public byte[] desEncrypt(byte[] data) throws Exception {
		// Key objects are rebuilt on every call. The bare "DES" transformation leaves mode and
		// padding to the provider's defaults.
		SecureRandom sr = new SecureRandom();
		byte rawKeyData[] = desKey;
		DESKeySpec dks = new DESKeySpec(rawKeyData);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);
		return cipher.doFinal(data);
	}

	private byte[] desKey;
}
