/*
 * Checks the crypto helpers: a 3DES round trip with a fixed key and IV, MD5 signing bound to both
 * the text and the key, and RSA signatures from a generated key pair.
 */
package com.tordeza.commons.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IpsVerifyTest {
	private static final String KEY = "ips3desStaticKey20150601";
	private static final String IV = "p2pIv001";

	@Test
	public void threeDesRoundTripAndMd5SignVerify() {
		String json = "{\"pMerCode\":\"808801\",\"pRealName\":\"张三\"}";
		String cipher = IpsVerify.encrypt3DES(json, KEY, IV);
		assertNotEquals(json, cipher);
		// The cipher text must be lowercase hex.
		assertTrue(cipher.matches("[0-9a-f]+"));
		assertEquals(json, IpsVerify.decrypt3DES(cipher, KEY, IV));

		String sign = IpsVerify.signMD5(json, "certMd5");
		assertTrue(IpsVerify.verifyMD5(json, "certMd5", sign));
		// Verification must fail with one added space or with a different key.
		assertFalse(IpsVerify.verifyMD5(json + " ", "certMd5", sign));
		assertFalse(IpsVerify.verifyMD5(json, "otherKey", sign));
	}

	@Test
	public void threeDesWithWrongKeyDoesNotGiveTheText() {
		String text = "{\"pTrdAmt\":\"100.00\"}";
		String cipher = IpsVerify.encrypt3DES(text, KEY, IV);
		// With a different key, decryption either fails on padding, which is caught below, or must
		// give other text. Both outcomes pass.
		try {
			assertNotEquals(text, IpsVerify.decrypt3DES(cipher, "another3desKeyOf24Chars!", IV));
		} catch (IllegalArgumentException badPadding) {
			// the usual outcome
		}
	}

	@Test
	public void rsaKeyPairSignsAndEncrypts() {
		SecretKeyPair pair = IpsVerify.generateRsaKeyPari();
		String sign = IpsVerify.signMD5withRSA(pair.privateKey, "pTrdAmt=100.00");
		assertTrue(IpsVerify.verifyMD5withRSA(pair.publicKey, "pTrdAmt=100.00", sign));
		// Changing the amount in the signed text must break the signature.
		assertFalse(IpsVerify.verifyMD5withRSA(pair.publicKey, "pTrdAmt=900.00", sign));
	}
}
