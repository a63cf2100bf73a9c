/*
 * Builds and sends every server request. Parameter maps become URL-encoded GET queries or form
 * POST bodies, and each request is queued with a 30-second timeout and no retries. Replies are
 * routed by their error code to Handler messages, toasts or a re-login dialog. An optional loading
 * dialog is shown before a call and dismissed on every outcome. Static fields carry state shared
 * across screens, such as a pending list refresh.
 */
package com.quanotix.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.L;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.view.LoadStatusBox;
import com.quanotix.yumanjinrong.R;
import com.tordeza.commons.security.DES;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the platform server: every call goes to DOMAIN + SERVICE with the operation code "OPT" and its fields,
 * as a GET query (or a form POST); the reply is a JSON object with "error" (-1 = success) and "msg".
 */
public class DataHandler {
	/**
	 * Read once from the quanotix.domain system property when the class loads; every request URL
	 * and the download URL start with it.
	 */
	public static final String DOMAIN = System.getProperty("quanotix.domain", "http://127.0.0.1");
	private static final String SERVICE = "/app/services";
	public static final String URL_DOWNURL = DOMAIN + "/app/quanotix.apk";
	/**
	 * Key and IV passed to encrypt3DES; changing either changes every encrypted output.
	 */
	private static final String DES_KEY = "quanotixyumanjinrong2015";
	private static final String DES_IV = "quanotix";
	/** 数据有变化，列表需要刷新 */
	public static boolean update;
	/** 登录密码错误次数 */
	public static int errorNum;

	/**
	 * Same result as getNewParameters.
	 */
	public static Map<String, String> getParameters(Object opt) {
		return getNewParameters(opt);
	}

	public static Map<String, String> getNewParameters(Object opt) {
		// LinkedHashMap keeps insertion order, so OPT is always the first query field.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("OPT", String.valueOf(opt));
		return map;
	}

	public static String getBuildUrl(Map<String, String> map) {
		// Example: OPT=12 and name "a b" give DOMAIN plus SERVICE followed by ?OPT=12&name=a+b.
		return DOMAIN + SERVICE + "?" + encode(map);
	}

	private static String encode(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				// URLEncoder turns spaces into '+'; null values are sent as empty fields.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** 3DES(CBC/PKCS5) 加密，结果为小写十六进制 */
	public static String encrypt3DES(String data) {
		return DES.encrypt3DES(data, DES_KEY, DES_IV);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void errorHandler(Context context, VolleyError error) {
		L.e("DataHandler " + error);
		// The toast tells a failed server call apart from having no network at all.
		ToastManager.showShort(context, isNetworkConnected(context) ? "网络请求失败，请稍后重试" : "网络未连接，请检查网络设置");
	}

	public static Response.ErrorListener getEor(Context context) {
		return getEor(context, null, null);
	}

	public static Response.ErrorListener getEor(Context context, LoadStatusBox box) {
		return getEor(context, box, null);
	}

	public static Response.ErrorListener getEor(Context context, PullToRefreshListView pull) {
		return getEor(context, null, pull);
	}

	/**
	 * Box and pull are each optional; the pull list completes both directions because this
	 * listener cannot tell which refresh started the call.
	 */
	private static Response.ErrorListener getEor(final Context context, final LoadStatusBox box, final PullToRefreshListView pull) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorHandler(context, error);
				if (box != null) box.failed();
				if (pull != null) {
					pull.onPullDownRefreshComplete();
					pull.onPullUpRefreshComplete();
				}
			}
		};
	}

	/** GET url; the listener gets every reply as it is */
	public static void sendRequest(RequestQueue queue, String url, Response.Listener<JSONObject> listener, Activity act) {
		// act receives the error toast; the listener must check the reply's error code itself.
		add(queue, new JsonObjectRequest(url, null, listener, getEor(act)));
	}

	/** GET; only a successful reply reaches the handler (what 200, obj the reply); a failed one shows its msg */
	public static void sendTrueRequest(RequestQueue queue, Map<String, String> map, final Context context, final Handler handler, boolean showDialog) {
		// Null unless showDialog is set and the context is an Activity.
		final Dialog dg = loading(context, showDialog);
		add(queue, new JsonObjectRequest(getBuildUrl(map), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject reply) {
				dismiss(dg);
				if (JSONManager.getError(reply) == -1) {
					// The handler must be non-null; failed replies never reach it and only show a
					// toast or the login dialog.
					handler.obtainMessage(200, reply).sendToTarget();
				} else {
					showFailure(context, reply);
				}
			}
		}, dismissing(dg, context)));
	}

	/** GET; the handler gets every outcome: what 200 with the reply on success, else the error code (0 without a reply) */
	public static void sendListRequest(RequestQueue queue, Map<String, String> map, final Context context, final Handler handler) {
		add(queue, new JsonObjectRequest(getBuildUrl(map), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject reply) {
				// Example: error -2 shows the login dialog and then sends what -2, while a network
				// failure sends an empty message with what 0.
				int error = JSONManager.getError(reply);
				if (error != -1) showFailure(context, reply);
				handler.obtainMessage(error == -1 ? 200 : error, reply).sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorHandler(context, error);
				handler.sendEmptyMessage(0);
			}
		}));
	}

	/** form POST; what = the reply's error code, obj = the reply; with onlySuccess a failed reply only shows its msg */
	public static void sendPostRequest(RequestQueue queue, final Map<String, String> map, final Context context, final Handler handler,
			boolean showDialog, final boolean onlySuccess) {
		final Dialog dg = loading(context, showDialog);
		final Response.ErrorListener onError = dismissing(dg, context);
		// The URL carries no query; the map goes into the form body through getParams.
		add(queue, new StringRequest(Request.Method.POST, DOMAIN + SERVICE, new Response.Listener<String>() {
			@Override
			public void onResponse(String text) {
				JSONObject reply;
				try {
					reply = new JSONObject(text);
				} catch (JSONException e) {
					// A body that is not JSON takes the error path, which dismisses the dialog and
					// shows a toast; the handler is not told.
					onError.onErrorResponse(new VolleyError(e));
					return;
				}
				dismiss(dg);
				int error = JSONManager.getError(reply);
				if (onlySuccess && error != -1) {
					showFailure(context, reply);
				} else {
					// Unlike the GET calls, a successful reply arrives here as what -1, not 200.
					handler.obtainMessage(error, reply).sendToTarget();
				}
			}
		}, onError) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		});
	}

	/** -2 (login expired) asks for a new login, other codes show the reply's msg */
	private static void showFailure(Context context, JSONObject reply) {
		// A non-Activity context cannot host the dialog, so an expired login then only shows the
		// reply's msg.
		if (JSONManager.getError(reply) == -2 && context instanceof Activity) {
			UIManager.getLoginDialog((Activity) context, R.string.please_login_expired);
		} else {
			ToastManager.showShort(context, JSONManager.getMsg(reply));
		}
	}

	private static void add(RequestQueue queue, Request<?> request) {
		// a payment must not be sent twice: no automatic retry
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	private static Dialog loading(Context context, boolean show) {
		// Returns null when no dialog is shown, so dismiss can be called without a check.
		if (!show || !(context instanceof Activity)) return null;
		Dialog dg = UIManager.getLoadingDialog((Activity) context, "加载中...");
		dg.show();
		return dg;
	}

	private static void dismiss(Dialog dg) {
		// Does nothing for a null or already-closed dialog.
		if (dg != null && dg.isShowing()) dg.dismiss();
	}

	private static Response.ErrorListener dismissing(final Dialog dg, final Context context) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed before the toast, so a failed call never leaves the
				// loading dialog up.
				dismiss(dg);
				errorHandler(context, error);
			}
		};
	}
}
