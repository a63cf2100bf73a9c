/*
 * Hashes a password with SHA-256 over its UTF-8 bytes and returns the digest as hex. Any failure
 * becomes an IllegalStateException.
 */
package com.tordeza.p2p.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 支付密码摘要：UTF-8字节的SHA-256，十六进制（upperCase为true时大写）
 */
public class PasswordEncoder {

	public static String encodePassword(String password, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
			// The %064 format pads with zeros, because BigInteger drops leading zero digits.
			return String.format(upperCase ? "%064X" : "%064x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
