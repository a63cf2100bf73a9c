package com.tordeza.commons.security;

import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

/**
 * MD5 digest as lower-case hex text.
 */
public class MD5 {

	public static String sign(String text) {
		return sign(text, "UTF-8");
	}

	public static String sign(String text, String charset) {
		try {
			return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(StringUtils.getBytes(text, charset)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean verify(String text, String sign, String charset) {
		return sign != null && sign.equalsIgnoreCase(sign(text, charset));
	}
}
