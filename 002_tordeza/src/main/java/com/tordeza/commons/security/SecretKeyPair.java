package com.tordeza.commons.security;

/**
 * An RSA key pair as OpenSSL PEM texts: the private key encrypted with a password, the public key plain.
 */
public class SecretKeyPair {
	public final String privateKey;
	public final String publicKey;

	public SecretKeyPair(String privateKey, String publicKey) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}
}
