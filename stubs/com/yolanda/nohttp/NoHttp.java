// Stand-in for NoHttp 1.x (com.yolanda.nohttp.NoHttp): builds string requests and runs them over HttpURLConnection.
package com.yolanda.nohttp;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NoHttp {

	public static Request<String> createStringRequest(String url, RequestMethod method) {
		return new Request<String>(url, method) {
			@Override
			public String parseResponse(byte[] data, String charset) throws IOException {
				return new String(data, charset);
			}
		};
	}

	/**
	 * This runs without NoHttp.initialize having been called, which the library requires before
	 * any request.
	 */
	public static <T> Response<T> startRequestSync(Request<T> request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod(request.getRequestMethod().name());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", request.getContentType());
			OutputStream out = conn.getOutputStream();
			out.write(request.getRequestBody());
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			String type = conn.getContentType();
			int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
			String charset = at < 0 ? "UTF-8" : type.substring(at + 8).split(";")[0].trim();
			return new Response<T>(request.parseResponse(body.toByteArray(), charset), new Headers(code));
		} finally {
			conn.disconnect();
		}
	}
}
