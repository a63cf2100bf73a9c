/*
 * Posts a form to the gateway address in Constant.URL and returns the reply body as text.
 * getUrlParam then splits a body of the form k=v&k=v into a map. The same charset encodes the
 * form, labels the request and decodes the reply.
 */
package com.tordeza.p2p.utils;

import com.tordeza.p2p.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 向网关（Constant.URL）提交表单并解析 k=v&k=v 形式的回应
 */
public class HttpUtils {

	public static String submitPostData(Map<String, String> params, String charset) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as the text null, because String.valueOf turns it into that
			// word before encoding.
			body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
		}
		byte[] data = body.toString().getBytes(charset);
		HttpURLConnection conn = (HttpURLConnection) new URL(Constant.URL).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			// Fixed-length streaming must be set before getOutputStream. It sends the body
			// unbuffered with an exact Content-Length.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200 becomes an IOException, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				result.write(buf, 0, n);
			}
			in.close();
			return result.toString(charset);
		} finally {
			conn.disconnect();
		}
	}

	public static Map<String, String> getUrlParam(String param) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : param.split("&")) {
			int i = pair.indexOf('=');
			// The i > 0 test drops pairs that have no '=' or an empty key. Values stay
			// URL-encoded, and a repeated key keeps its last value. For example, a=1&b=&=x&c gives
			// {a=1, b=}.
			if (i > 0) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return map;
	}
}
