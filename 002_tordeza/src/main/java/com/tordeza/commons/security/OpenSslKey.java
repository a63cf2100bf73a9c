package com.tordeza.commons.security;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * RSA keys in OpenSSL PEM form: "RSA PRIVATE KEY" (PKCS#1, optionally encrypted with Proc-Type/DEK-Info),
 * "PRIVATE KEY" (PKCS#8) and "PUBLIC KEY" (X.509).
 */
public class OpenSslKey {

	public static PrivateKey loadPrivateKey(String pem, String password) throws Exception {
		String dekInfo = null;
		StringBuilder body = new StringBuilder();
		for (String line : pem.split("\r?\n")) {
			if (line.startsWith("DEK-Info:")) {
				dekInfo = line.substring(9).trim();
			} else if (!line.startsWith("-----") && line.indexOf(':') < 0) {
				body.append(line.trim());
			}
		}
		byte[] der = Base64.decodeByte(body.toString());
		if (dekInfo != null) {
			String[] info = dekInfo.split(",");
			der = cipher(Cipher.DECRYPT_MODE, info[0], password, Hex.decodeHex(info[1].toCharArray())).doFinal(der);
		}
		KeyFactory factory = KeyFactory.getInstance("RSA");
		if (!pem.contains("RSA PRIVATE KEY")) {
			return factory.generatePrivate(new PKCS8EncodedKeySpec(der));
		}
		RSAPrivateKey k = RSAPrivateKey.getInstance(der);
		return factory.generatePrivate(new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(),
				k.getPrivateExponent(), k.getPrime1(), k.getPrime2(), k.getExponent1(), k.getExponent2(),
				k.getCoefficient()));
	}

	public static PublicKey loadPublicKey(String pem) throws Exception {
		String body = pem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decodeByte(body)));
	}

	public static SecretKeyPair generateKeyPari(String password) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KeyPair pair = generator.generateKeyPair();
			byte[] pkcs1 = PrivateKeyInfo.getInstance(pair.getPrivate().getEncoded()).parsePrivateKey()
					.toASN1Primitive().getEncoded();
			byte[] iv = new byte[8];
			new SecureRandom().nextBytes(iv);
			byte[] enc = cipher(Cipher.ENCRYPT_MODE, "DES-EDE3-CBC", password, iv).doFinal(pkcs1);
			String privateKey = "-----BEGIN RSA PRIVATE KEY-----\nProc-Type: 4,ENCRYPTED\nDEK-Info: DES-EDE3-CBC,"
					+ Hex.encodeHexString(iv).toUpperCase() + "\n\n" + lines(enc) + "-----END RSA PRIVATE KEY-----\n";
			String publicKey = "-----BEGIN PUBLIC KEY-----\n" + lines(pair.getPublic().getEncoded())
					+ "-----END PUBLIC KEY-----\n";
			return new SecretKeyPair(privateKey, publicKey);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** OpenSSL's EVP_BytesToKey (MD5, one round, salt = first 8 bytes of the iv). */
	private static Cipher cipher(int mode, String alg, String password, byte[] iv) throws Exception {
		String name = alg.startsWith("AES") ? "AES" : alg.startsWith("DES-EDE3") ? "DESede" : "DES";
		int len = "AES".equals(name) ? Integer.parseInt(alg.substring(4, 7)) / 8 : "DES".equals(name) ? 8 : 24;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		byte[] d = new byte[0];
		while (key.size() < len) {
			md5.update(d);
			md5.update(StringUtils.getBytes(password, "UTF-8"));
			md5.update(iv, 0, 8);
			d = md5.digest();
			key.write(d);
		}
		byte[] k = new byte[len];
		System.arraycopy(key.toByteArray(), 0, k, 0, len);
		Cipher cipher = Cipher.getInstance(name + "/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, name), new IvParameterSpec(iv));
		return cipher;
	}

	private static String lines(byte[] der) {
		return java.util.Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der) + "\n";
	}
}
