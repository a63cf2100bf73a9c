// Stand-in for NoHttp 1.x (com.yolanda.nohttp.Headers): the response code of a reply.
package com.yolanda.nohttp;

public class Headers {
	private final int responseCode;

	public Headers(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
