package com.tordeza.commons.security;

import java.nio.charset.Charset;

public class StringUtils {

	public static byte[] getBytes(String text, String charset) {
		return text.getBytes(Charset.forName(charset));
	}
}
