/*
 * Adapter that receives Volley success and error callbacks and forwards both, together with the
 * stored request, to one ResponseListener.
 */
package com.quanotix.base;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Volley listener that hands each reply on together with the request it answers.
 */
public class VolleyResponse implements Response.Listener<JSONObject>, Response.ErrorListener {
	private ResponseListener listener;
	private Request<JSONObject> request;

	public void setReponseListener(ResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be set before the reply arrives, otherwise callbacks pass a null request.
	 */
	public void setRequest(Request<JSONObject> request) {
		this.request = request;
	}

	@Override
	public void onResponse(JSONObject response) {
		// With no listener set, replies and errors are dropped silently.
		if (listener != null) {
			listener.onSuccess(request, response);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (listener != null) {
			listener.onFailed(request, error);
		}
	}

	public interface ResponseListener {
		void onSuccess(Request request, JSONObject response);

		void onFailed(Request request, VolleyError error);
	}
}
