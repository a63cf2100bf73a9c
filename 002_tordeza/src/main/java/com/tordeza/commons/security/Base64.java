package com.tordeza.commons.security;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(byte[] data) {
		return new String(java.util.Base64.getEncoder().encode(data), StandardCharsets.US_ASCII);
	}

	public static byte[] decodeByte(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
