package com.tordeza.p2p.nohttp;

import com.yolanda.nohttp.rest.Response;

/**
 * <p>
 * 请求回调
 * </p>
 **/
public interface HttpListener<T> {

	/**
	 * 成功调用
	 */
	void onSucceed(int what, Response<T> response);
	
	/**
	 * 失败调用
	 */
	void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
