/*
 * Shows one points-shop item, picked by the goodsId intent extra, and lets the user choose a
 * quantity to exchange. onCreate sets up the views and shows a cancelable loading dialog. initData
 * then sends one Volley JSON request. successLisen fills in the name, points, image and stock,
 * enables the button only while stock is above zero, and renders the HTML description in the
 * WebView, whose client closes the dialog. The button passes the quantity and goodsId on to
 * AddressManageActivity.
 */
package com.quanotix.activity.mhjr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.L;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.view.AddAndSubView;
import com.quanotix.yumanjinrong.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JavaScript is switched on for the description WebView in successLisen, and this annotation
 * silences the lint warning that raises.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PointDetailsActivity extends BaseActivity {

	private WebView mWebview;
	Button bt;
	AddAndSubView add_sub;
	TextView points_num, name,remainNum_tv;
	ImageView img;
	private Map<String, String> paraMap;
	private RequestQueue requen;
	private WebSettings settings;
	private Dialog loadDialog;
	private String CompanyAbout;
	String imgUrl;
	/**
	 * Stock count from the response; if the response has no remainNum it keeps its previous value,
	 * 0 on first load, which leaves the button disabled.
	 */
	int remainNum;

	/**
	 * initView must run before initListener and initData, since both use the view fields it
	 * assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_point_details);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null, "商品详情", true, 0, R.string.tv_back, 0);
		initView();
		initListener();
		initData();
	}
	

	private void initListener() {
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//商品数量
				long number=add_sub.getNum();
				// Only a positive quantity goes forward; initData starts the stepper at 1 with a
				// maximum of 10.
				if (number>0) {
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("number", number+"");
					map.put("goodsId", getIntent().getStringExtra("goodsId"));
					// The quantity travels as a string, so a count of 3 is passed as "3".
					UIManager.switcher(PointDetailsActivity.this, AddressManageActivity.class,map);
				}else {
					Toast.makeText(PointDetailsActivity.this, "商品数量不能小于0", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	void initView() {
		mWebview = (WebView) findViewById(R.id.mWebview);
		bt = (Button) findViewById(R.id.bt);
		add_sub=(AddAndSubView) findViewById(R.id.add_sub);
		points_num = (TextView) findViewById(R.id.points_num);
		name = (TextView) findViewById(R.id.name);
		img = (ImageView) findViewById(R.id.img);
		remainNum_tv=(TextView) findViewById(R.id.remainNum);
		loadDialog = UIManager.getLoadingDialog(PointDetailsActivity.this,
				R.string.dialog_loading_web);
		// The dialog is closed only in MyWebViewClient.onPageFinished, so with no network or a
		// failed request it stays up until the user cancels it.
		loadDialog.setCancelable(true);
		loadDialog.show();

	}

	void initData() {
		
		add_sub.setNum(1);
		add_sub.setMaxNum(10);
		
		requen = Volley.newRequestQueue(this);
		// The parameter map comes from DataHandler for request code 212, then gets the item and
		// current user ids; getBuildUrl turns it into the URL, and the null body makes Volley send
		// a GET.
		paraMap = DataHandler.getNewParameters(212);
		paraMap.put("goodsId",
				getIntent().getStringExtra("goodsId"));
		
		paraMap.put(
				"userId",
				BaseApplication.getInstance().getCurrentUser().getId());
		
		// Offline, no request is made and only a toast is shown.
		if (DataHandler.isNetworkConnected(PointDetailsActivity.this)) {
			JsonObjectRequest jor = new JsonObjectRequest(
					DataHandler.getBuildUrl(paraMap), null, successLisen,
					errListen);
			requen.add(jor);
		} else {
			ToastManager.show(PointDetailsActivity.this, "无法连接到网络");
		}
	}

	private Response.Listener<JSONObject> successLisen = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			L.v("商品详情---" + response.toString());
			try {
				// An error value of -1 counts as success; any other value is passed to errListen,
				// which only logs it.
				if (response.getInt("error") == -1) {
					points_num.setText(response.getString("pointNum") + "积分");
					name.setText(response.getString("name"));
					CompanyAbout = response.getString("content");
					imgUrl = response.getString("imgUrl");
					ImageManager.getInstance().displayImage(PersonUtils.getImgPath(imgUrl), img
							, ImageManager.getNewsHeadOptions());
						
					if (!response.isNull("remainNum")) {
						remainNum=response.getInt("remainNum");
						remainNum_tv.setText("库存剩余数量"+remainNum+"件");
					}
					
					// For example, remainNum 5 enables the green button, while 0 or a negative
					// value greys it out and disables it.
					if (remainNum<=0) {
						bt.setEnabled(false);
						bt.setBackgroundResource(R.drawable.bt_bg_enable_false);
					} else {
						bt.setEnabled(true);
						bt.setBackgroundResource(R.drawable.selector_green_button);
					}
					
					
					StringBuilder sb = new StringBuilder();
					// Below API 19 only a viewport tag is prepended; from 19 on it also sets
					// initial-scale 1 and caps images at full width so pictures in the content fit
					// the screen. The server HTML follows this prefix.
					if (Build.VERSION.SDK_INT<19) {
						sb.append("<meta name='viewport' content = 'user-scalable=no,\u00a0width=device-width' />");
					}else {
						sb.append("<meta name='viewport' content = 'user-scalable=no,\u00a0width=device-width,initial-scale=1'/><style type=text/css>img{max-width: 100%;}</style>");
					}
				
					sb.append(CompanyAbout);
					// DataHandler.DOMAIN as base URL lets relative links and image paths in the
					// content resolve against it.
					mWebview.loadDataWithBaseURL(DataHandler.DOMAIN,
							sb.toString(), "text/html", "utf-8", null);
					settings = mWebview.getSettings();
					settings.setUseWideViewPort(true);
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					settings.setJavaScriptEnabled(true);
					settings.setLoadWithOverviewMode(true);
					settings.setJavaScriptCanOpenWindowsAutomatically(true);
					// LOAD_CACHE_ELSE_NETWORK serves cached resources when present, even if stale,
					// and goes to the network otherwise.
					settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					mWebview.setWebViewClient(new MyWebViewClient());

				} else {
					errListen.onErrorResponse(new VolleyError("请求出现错误"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private Response.ErrorListener errListen = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Failures are only logged; the user sees no message.
			L.d("activityHHH","error: " + error.getMessage());
		}
	};

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loadDialog.dismiss();
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL without "tel:" is loaded in this same WebView; returning true in both cases
			// means tel: links open nothing.
			if (url.indexOf("tel:") < 0) {
				view.loadUrl(url);
			}
			return true;
		}
	}
}
