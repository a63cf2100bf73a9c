/*
 * Shows a management team page by fetching HTML from the server and rendering it in a WebView.
 * onCreate sets the layout and title, then calls init. When a network is available, init sends a
 * Volley JSON request. Its success listener loads the first content entry into the web view, and
 * any other outcome is only logged.
 */
package com.quanotix.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.L;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * 管理团队
 */
public class ManagerTeamActivity extends BaseActivity {
	/**
	 * Volley queue created in init; it is the only queue used for this screen's request.
	 */
	private RequestQueue requen;
	/**
	 * Assigned in findViews. init uses it, so it must be found before init runs.
	 */
	private WebView manger_team_webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_manger_team);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null, R.string.manager_title, true, 0,R.string.tv_back, 0);
		init();
	}

	@Override
	protected void findViews() {
		super.findViews();
		manger_team_webView = (WebView) findViewById(R.id.manger_team_webView);
	}

	@Override
	public void init() {
		requen = Volley.newRequestQueue(this);
		// Without a network connection only a toast is shown; the web view stays empty and no
		// request is queued.
		if (!DataHandler.isNetworkConnected(this)) {
			ToastManager.show(this, "无法连接到网络");
		} else{
			WebSettings settings = manger_team_webView.getSettings();//启用js
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
			// Server parameters come from DataHandler and are encoded into the URL by getBuildUrl.
			// A null body makes this a GET.
			Map<String, String> mtMap = DataHandler.getNewParameters("78");
			JsonObjectRequest request = new JsonObjectRequest(DataHandler.getBuildUrl(mtMap), null, successLisen, errListen);
			requen.add(request);
		}
	}
	
	/**
	 * _______________成功回调函数
	 */
	private Response.Listener<JSONObject> successLisen = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.v("管理团队---"+response.toString());
			try {
				int error = response.getInt("error");
				// An "error" value of -1 means success. The first element of the "content" array
				// is taken as the page HTML.
				if(error==-1){
					String rsdata = response.getJSONArray("content").get(0).toString();
					// With DOMAIN as the base URL, relative links in the HTML resolve against the
					// server. Image sources are rewritten first through replaceImgSrc.
					manger_team_webView.loadDataWithBaseURL(DataHandler.DOMAIN, 
							replaceImgSrc(rsdata,DataHandler.DOMAIN), "text/html", "utf-8", null);
					System.out.println(replaceImgSrc(rsdata,DataHandler.DOMAIN)+"----replaceImgSrc---");
				}else{
					// Any other error code is handed to errListen, which only logs it.
					errListen.onErrorResponse(new VolleyError("请求出现错误"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
     * ___________错误回调函数    
     */
    private Response.ErrorListener errListen = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	L.d("activityHHH", "error: "+error.getMessage());
        }
    };
	
}
