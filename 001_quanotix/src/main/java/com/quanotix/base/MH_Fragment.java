/*
 * Builds a titled or untitled frame around a subclass content view and sends Volley JSON requests
 * tagged by purpose. Each request helper goes through performRequest, whose VolleyResponse calls
 * back onSuccess or onFailed here. onSuccess parses the body as ParentEntity, checks for an
 * expired login, and forwards to onNetSuccess or onNetIllegal. onFailed forwards to onNetFailed.
 * Only TAG_INIT requests drive the loading box, and tapping the box retries with getRequestParams.
 */
package com.quanotix.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanotix.activity.LoginActivity;
import com.quanotix.activity.MainActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.view.LoadStatusBox;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.json.JSONObject;

public abstract class MH_Fragment extends BaseRequestFragment implements
		VolleyResponse.ResponseListener {

	public static final String ARGS_HAS_TITLE = "has_title";
	public static final String ARGS_ID = "id";

	public static final String TAG_INIT = "init";
	public static final String TAG_REFRESH = "refresh";
	public static final String TAG_APPEND = "append";
	/**
	 * TAG_SILENT requests get no loading box and, in the list fragments, touch no pull indicator.
	 */
	public static final String TAG_SILENT = "silent";

	public static Bundle configNoTitle() {
		return configTitleArgs(false);
	}

	public static Bundle configTitleArgs(boolean hasTitle) {
		Bundle b = new Bundle();
		b.putBoolean(ARGS_HAS_TITLE, hasTitle);
		return b;
	}

	protected View mContentView;
	protected LoadStatusBox mLoadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Missing arguments or a missing flag both select the untitled layout.
		boolean hasTitle = false;
		if (getArguments() != null) {
			hasTitle = getArguments().getBoolean(ARGS_HAS_TITLE, false);
		}
		View layout = inflater.inflate(hasTitle ? R.layout.hp_fragment
				: R.layout.hp_fragment_no_title, container, false);
		mLoadingView = (LoadStatusBox) layout.findViewById(R.id.loadStatusBox);
		mLoadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				request(getRequestParams());
			}
		});
		mLoadingView.success();
		ViewGroup contentContainer = (ViewGroup) layout
				.findViewById(R.id.contentContainer);
		mContentView = getContentView();
		// getContentView runs here, after mLoadingView is set, and its view is inserted at index 0
		// of the container.
		contentContainer.addView(mContentView, 0);
		return layout;
	}

	protected abstract View getContentView();

	public void request(Map<String, String> args) {
		performRequest(args, TAG_INIT);
	}

	public void requestForRefresh(Map<String, String> args) {
		performRequest(args, TAG_REFRESH);
	}

	public void requestForAppend(Map<String, String> args) {
		performRequest(args, TAG_APPEND);
	}

	public void requestForSilent(Map<String, String> args) {
		performRequest(args, TAG_SILENT);
	}

	public void performRequest(Map<String, String> args, String tag) {
		VolleyResponse vr = new VolleyResponse();
		// With a null body, Volley's JsonObjectRequest issues a GET to the URL that DataHandler
		// builds from args. vr serves as both the success and the error listener.
		Request<JSONObject> r = new JsonObjectRequest(DataHandler
				.getBuildUrl(args), null, vr, vr);
		r.setTag(tag);
		vr.setReponseListener(this);
		vr.setRequest(r);
		mRequestQueue.add(r);
		// Only the initial load shows the loading state; refresh, append and silent requests leave
		// the box as it is.
		if (TAG_INIT.equals(tag)) {
			mLoadingView.loadingOnly();
		}
	}

	@Override
	public final void onSuccess(Request request, JSONObject response) {
		ParentEntity entity = null;
		// A parse failure leaves entity null, which counts as unsuccessful below. After an
		// expired-login jump, the method still continues to the same dispatch.
		try {
			entity = JSON.parseObject(response.toString(), ParentEntity.class);
			if(entity.isLoginExpired()) {
				LoginActivity.jumpByLoginExpired(mActivity, !(mActivity instanceof MainActivity));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For TAG_INIT, the box shows success or failure before the subclass hook runs.
		if (TAG_INIT.equals(request.getTag())) {
			if (entity != null && entity.isSuccess()) {
				mLoadingView.success();
			} else {
				mLoadingView.failed();
			}
		}
		if (entity != null && entity.isSuccess()) {
			onNetSuccess(request, response);
		} else {
			onNetIllegal(request, response);
		}
	}

	public void onNetSuccess(Request request, JSONObject response) {
	}
	
	public void onNetIllegal(Request request, JSONObject response) {
	}

	@Override
	public void onFailed(Request request, VolleyError error) {
		if (TAG_INIT.equals(request.getTag())) {
			mLoadingView.failed();
		}
		onNetFailed(request, error);
	}

	public void onNetFailed(Request request, VolleyError error) {
	}

	public Map<String, String> getRequestParams() {
		return null;
	}
}
