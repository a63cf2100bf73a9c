package com.tordeza.commons.security;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * MD5withRSA signatures and RSA/ECB/PKCS1Padding encryption.
 */
public class RSA {

	public static byte[] sign(PrivateKey key, byte[] data) throws Exception {
		Signature signature = Signature.getInstance("MD5withRSA");
		signature.initSign(key);
		signature.update(data);
		return signature.sign();
	}

	public static boolean verify(PublicKey key, byte[] data, byte[] sign) throws Exception {
		Signature signature = Signature.getInstance("MD5withRSA");
		signature.initVerify(key);
		signature.update(data);
		return signature.verify(sign);
	}

	public static byte[] encrypt(byte[] data, PublicKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, PrivateKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
