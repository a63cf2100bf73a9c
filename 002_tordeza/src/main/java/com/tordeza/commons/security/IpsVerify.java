package com.tordeza.commons.security;

import org.apache.commons.codec.binary.Hex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Random;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 对外统一的加解密
 */
public class IpsVerify {
	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * MD5密钥长度
	 */
	private static final int MD5_KEY_LEN = 128;

	/**
	 * AES密钥长度
	 */
	private static final int AES_KEY_LEN = 128;
	/**
	 * 钥匙-DESede(TripleDES)
	 */
	private static final int DESEDE_KEY_LEN = 24;

	/**
	 * 初始化向量长度-DESede(TripleDES)
	 */
	private static final int DESEDE_IV_LEN = 8;

	/**
	 * 计算MD5摘要值,使用指定字符串编码
	 * 
	 * @param text
	 * @param key
	 * @param charset
	 */
	public static String signMD5(String text, String key, String charset) {
		return MD5.sign(text + key, charset);
	}

	/**
	 * 计算MD5摘要值,默认字符串编码UTF-8.
	 * 
	 * @param text
	 * @param key
	 */
	public static String signMD5(String text, String key) {
		return MD5.sign(text + key, "UTF-8");
	}

	/**
	 * 验证MD5摘要值,使用指定字符串编码
	 * 
	 * @param text
	 * @param key
	 * @param sign
	 * @param charset
	 */
	public static boolean verifyMD5(String text, String key, String sign, String charset) {
		return MD5.verify(text + key, sign, charset);
	}

	/**
	 * 验证MD5摘要值,默认字符串编码UTF-8.
	 * 
	 * @param text
	 * @param key
	 * @param sign
	 */
	public static boolean verifyMD5(String text, String key, String sign) {
		return MD5.verify(text + key, sign, "UTF-8");
	}

	/**
	 * 生成MD5密钥
	 */
	public static String generatorMD5Key(int pwdLen) {
		return generatorKey(MD5_KEY_LEN);
	}

	/**
	 * AES加密
	 * 
	 * @param text
	 * @param key
	 */
	public static String encryptAES(String text, String key) {
		return AES.encrypt(text, key);
	}

	/**
	 * AES解密
	 * 
	 * @param sign
	 * @param key
	 */
	public static String decryptAES(String sign, String key) {
		return AES.decrypt(sign, key);
	}

	/**
	 * 生成AES密钥
	 */
	public static String generatorAESKey(int pwdLen) {
		return generatorKey(AES_KEY_LEN);
	}

	/**
	 * 生成3DES密钥
	 */
	public static String generator3DESKey() {
		return generatorKey(DESEDE_KEY_LEN);
	}

	/**
	 * 生成3DES初始化向量
	 */
	public static String generator3DESIv() {
		return generatorKey(DESEDE_IV_LEN);
	}

	/**
	 * 3DES加密
	 * 
	 * @param encryptString
	 * @param encryptKey
	 * @param iv
	 */
	public static String encrypt3DES(String encryptString, String encryptKey,
			String iv) {
		return DES.encrypt3DES(encryptString, encryptKey, iv);
	}

	/**
	 * 3DES解密
	 * 
	 * @param decryptString
	 * @param decryptKey
	 * @param iv
	 */
	public static String decrypt3DES(String decryptString, String decryptKey,
			String iv) {
		return DES.decrypt3DES(decryptString, decryptKey, iv);
	}

	/**
	 * 用IPS分配私钥计算MD5 WithRSA签名，默认字符串编码UTF-8.
	 * 
	 * @param privateKey
	 * @param data
	 * @return 返回值:16进制签名
	 */
	public static String signMD5withRSA(String privateKey, String data) {
		return signMD5withRSA(privateKey, data, "UTF-8");
	}

	/**
	 * 用IPS分配私钥计算MD5 WithRSA签名，使用指定字符串编码.
	 * 
	 * @param privateKey
	 * @param data
	 * @param charset
	 * @return 返回值:16进制签名
	 */
	public static String signMD5withRSA(String privateKey, String data,
			String charset) {
		try {
			PrivateKey privateKeyObj = OpenSslKey.loadPrivateKey(privateKey,
					ipsSecretKey);
			return Hex.encodeHexString(RSA.sign(privateKeyObj, StringUtils
					.getBytes(data, charset)));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 用IPS分配公钥验证MD5 WithRSA签名，默认字符串编码UTF-8.
	 * 
	 * @param publicKey
	 * @param data
	 * @param sign
	 */
	public static boolean verifyMD5withRSA(String publicKey, String data,
			String sign) {
		return verifyMD5withRSA(publicKey, data, sign, "UTF-8");
	}

	/**
	 * 用IPS分配公钥验证MD5 WithRSA签名，使用指定字符串编码.
	 * 
	 * @param publicKey
	 * @param data
	 * @param sign
	 * @param charset
	 */
	public static boolean verifyMD5withRSA(String publicKey, String data,
			String sign, String charset) {
		try {
			PublicKey publicKeyObj = OpenSslKey.loadPublicKey(publicKey);
			return RSA.verify(publicKeyObj,
					StringUtils.getBytes(data, charset),
					Hex.decodeHex(sign.toCharArray()));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 用IPS分配公钥加密，默认字符串编码UTF-8.
	 * 
	 * @param publicKey
	 * @param data
	 * @return Base64编码密文
	 */
	public static String encryptRSA(String publicKey, String data) {
		try {
			PublicKey publicKeyObj = OpenSslKey.loadPublicKey(publicKey);
			return Base64.encode(RSA.encrypt(
					StringUtils.getBytes(data, "UTF-8"), publicKeyObj));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 用IPS分配私钥RSA解密，默认字符串编码UTF-8.
	 * 
	 * @param privateKey
	 * @param data
	 */
	public static String decryptRSA(String privateKey, String data) {
		try {
			PrivateKey privateKeyObj = OpenSslKey.loadPrivateKey(privateKey,
					ipsSecretKey);
			return new String(RSA.decrypt(Base64.decodeByte(data),
					privateKeyObj), "UTF-8");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String encryptCardInfo(String data) {
		return DES.encryptDES(data, desKey, desIv);
	}

	public static String decryptCardInfo(String data) {
		return DES.decryptDES(data, desKey, desIv);
	}

	/**
	 * 生成RSA加密密钥公钥对
	 * 
	 * @param desKey
	 */
	public static SecretKeyPair generateRsaKeyPari(String desKey) {
		return OpenSslKey.generateKeyPari(desKey);
	}

	public static SecretKeyPair generateRsaKeyPari() {
		String desKey = "<RSA_KEY_PASSWORD>";
		return OpenSslKey.generateKeyPari(desKey);
	}

	public static String generatorKey(int pwdLen) {
		String pwdchars = "0123456789ABCDEFGHJKLMNOPQRSTUVWXYZabcdefghjklmnopqrstuvwxyz";
		String tmpstr = "";
		Random rnd = new SecureRandom();
		for (int i = 0; i < pwdLen; i++) {
			int iRandNum = rnd.nextInt(pwdchars.length());
			tmpstr += pwdchars.charAt(iRandNum);
		}
		return tmpstr;
	}

	private static final String ipsSecretKey = "<RSA_KEY_PASSWORD>";

	private static final String desKey = "<DES_KEY>";
	private static final String desIv = "12345678";
}
