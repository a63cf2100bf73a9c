package com.tordeza.commons.security;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 128-bit key taken from the MD5 of the key text; ciphertext as Base64.
 */
public class AES {

	public static String encrypt(String text, String key) {
		return Base64.encode(run(Cipher.ENCRYPT_MODE, StringUtils.getBytes(text, "UTF-8"), key));
	}

	public static String decrypt(String text, String key) {
		return new String(run(Cipher.DECRYPT_MODE, Base64.decodeByte(text), key), java.nio.charset.StandardCharsets.UTF_8);
	}

	private static byte[] run(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(StringUtils.getBytes(key, "UTF-8")), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
