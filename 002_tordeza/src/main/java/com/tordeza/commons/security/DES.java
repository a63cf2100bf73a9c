package com.tordeza.commons.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Hex;

/**
 * DES / 3DES (CBC, PKCS5Padding); ciphertext as lower-case hex text.
 */
public class DES {

	public static String encrypt3DES(String data, String key, String iv) {
		return Hex.encodeHexString(run("DESede", Cipher.ENCRYPT_MODE, StringUtils.getBytes(data, "UTF-8"), key, iv));
	}

	public static String decrypt3DES(String data, String key, String iv) {
		return text(run("DESede", Cipher.DECRYPT_MODE, hex(data), key, iv));
	}

	public static String encryptDES(String data, String key, String iv) {
		return Hex.encodeHexString(run("DES", Cipher.ENCRYPT_MODE, StringUtils.getBytes(data, "UTF-8"), key, iv));
	}

	public static String decryptDES(String data, String key, String iv) {
		return text(run("DES", Cipher.DECRYPT_MODE, hex(data), key, iv));
	}

	private static byte[] run(String alg, int mode, byte[] data, String key, String iv) {
		try {
			byte[] k = StringUtils.getBytes(key, "UTF-8");
			SecretKeyFactory factory = SecretKeyFactory.getInstance(alg);
			Cipher cipher = Cipher.getInstance(alg + "/CBC/PKCS5Padding");
			cipher.init(mode, factory.generateSecret("DES".equals(alg) ? new DESKeySpec(k) : new DESedeKeySpec(k)),
					new IvParameterSpec(StringUtils.getBytes(iv, "UTF-8")));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static byte[] hex(String data) {
		try {
			return Hex.decodeHex(data.toCharArray());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String text(byte[] data) {
		return new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}
}
