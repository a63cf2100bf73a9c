/*
 * Logs the current user in again with the stored username and password and tells every registered
 * screen how it went. Screens register through addView and stay in the list until removeView.
 * loginVerify sends one request on a Volley queue that is created on first use. Its reply handler
 * swaps in the freshly parsed user before calling refresh, which passes the error code and message
 * to each registered view.
 */
package com.quanotix.manager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.alibaba.fastjson.JSON;
import com.quanotix.BaseApplication;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重新验证登录（OPT 1，用保存的用户名和已加密的密码），更新用户信息并通知各界面
 */
public class UserRefreshManager {
	private static UserRefreshManager instance;
	/**
	 * refresh loops over a copy of this list, so a view may add or remove itself from inside its
	 * callback without a ConcurrentModificationException.
	 */
	private final List<Refresh> views = new ArrayList<Refresh>();
	private RequestQueue queue;

	public interface Refresh {
		void refresh(int error, String msg);
	}

	public static synchronized UserRefreshManager getInstance() {
		if (instance == null) instance = new UserRefreshManager();
		return instance;
	}

	public void addView(Refresh view) {
		views.add(view);
	}

	public void removeView(Refresh view) {
		views.remove(view);
	}

	public void refresh(int error, String msg) {
		for (Refresh view : new ArrayList<Refresh>(views)) {
			view.refresh(error, msg);
		}
	}

	public void loginVerify() {
		final BaseApplication app = BaseApplication.getInstance();
		final User user = app.getCurrentUser();
		// A logged-out user sends nothing, so registered views get no callback at all in that
		// case.
		if (!user.isLogged()) return;
		if (queue == null) queue = Volley.newRequestQueue(app);
		Map<String, String> mp = DataHandler.getParameters("1");
		mp.put("name", user.getUsername());
		mp.put("pwd", user.getPwd());
		mp.put("deviceType", "1");
		queue.add(new JsonObjectRequest(DataHandler.getBuildUrl(mp), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject reply) {
				int error = JSONManager.getError(reply);
				// When the error code is -1 the reply becomes the new User, and the stored
				// password is copied onto it before it replaces the current user.
				if (error == -1) {
					User fresh = JSON.parseObject(reply.toString(), User.class);
					fresh.setPwd(user.getPwd());
					app.setUser(fresh);
				}
				// Views hear about every reply, success or not; a failed request goes to the
				// listener from DataHandler.getEor instead of this handler.
				refresh(error, JSONManager.getMsg(reply));
			}
		}, DataHandler.getEor(app)));
	}
}
