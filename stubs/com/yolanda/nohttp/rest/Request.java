// Stand-in for NoHttp 1.x (com.yolanda.nohttp.rest.Request): URL, method, form params or a defined body.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {
	private final String url;
	private final RequestMethod method;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private String paramsEncoding = "UTF-8";
	private String body;
	private String contentType;

	protected Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public void add(String key, String value) {
		params.put(key, value);
	}

	public void setParamsEncoding(String encoding) {
		paramsEncoding = encoding;
	}

	public void setDefineRequestBody(String body, String contentType) {
		this.body = body;
		this.contentType = contentType;
	}

	public String url() {
		return url;
	}

	public RequestMethod getRequestMethod() {
		return method;
	}

	public String getContentType() {
		return body != null ? contentType : "application/x-www-form-urlencoded; charset=" + paramsEncoding;
	}

	public byte[] getRequestBody() throws IOException {
		if (body != null) {
			return body.getBytes("UTF-8");
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), paramsEncoding)).append('=')
					.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), paramsEncoding));
		}
		return form.toString().getBytes(paramsEncoding);
	}

	public abstract T parseResponse(byte[] data, String charset) throws IOException;
}
