/*
 * Shows a payment form, passed as HTML in the "html" extra, inside a WebView, and reads the
 * platform's result from it. onPageStarted records each URL in callUrl. When a page on DOMAIN's
 * host whose path contains "/ips/returnInvest" reaches full progress, getCurProgress hides the
 * view and injects a script that hands the page's HTML to the localObj bridge. showResult parses
 * the JSON in that HTML and either loads a follow-up form or shows a dialog whose button returns
 * result code 100. Load errors show a layout whose button reloads the current form.
 */
package com.quanotix.trusteeship;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quanotix.activity.BaseActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.L;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;
import com.quanotix.yumanjinrong.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:独立出来的web 支付页面
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class WebViewPaymentActivity extends BaseActivity implements View.OnClickListener,ProgressWebView.IProgressChangeLis {
  private ProgressWebView webView;
  private WebSettings settings;

  // The form currently shown. It is replaced when a result carries a follow-up htmlParam, so a
  // retry reloads the latest form.
  private String htmlParam;

  // URL of the latest page start, checked by isReturnPage from both the progress callback and the
  // bridge.
  private String callUrl;
  /** 重新加载错误页面 */
  private RelativeLayout ly_error;
  private Button btnResend;

  // Created with the activity on the main thread, so its messages run there even when they are
  // sent from the bridge's thread.
  private MyHandler handler = new MyHandler();

  private String mType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.act_payment_web);

    super.onCreate(savedInstanceState);
    TitleManager.showTitle(fa, null, TrusteeshipMgr.getPlatformName(), true, 0, R.string.back, 0);
  }

  @Override
  protected void findViews() {
    super.findViews();

    webView = (ProgressWebView) findViewById(R.id.webView);
    ly_error = (RelativeLayout) findViewById(R.id.ly_error);
    btnResend = (Button) findViewById(R.id.loadErrorBn);
  }

  @Override
  protected void init() {
    super.init();

    // The bridge name localObj must match the name used in the script injected by getCurProgress.
    webView.addJavascriptInterface(new InJavaScript(), "localObj");
    webView.requestFocusFromTouch();
    webView.setWebViewClient(new WebViewClientSub());
    settings = webView.getSettings();
    settings.setDefaultTextEncodingName("UTF-8");
    settings.setJavaScriptEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    htmlParam = getIntent().getStringExtra("html");
    mType = getIntent().getStringExtra("type");
  }

  @Override
  protected void setListener() {
    super.setListener();

    webView.setProgressChangeListener(this);
    btnResend.setOnClickListener(this);
    // Loads the form with DOMAIN as the base URL so relative links resolve against it. This relies
    // on init having already read htmlParam.
    webView.loadDataWithBaseURL(DataHandler.DOMAIN, htmlParam, "text/html", "utf-8", null);
  }


	class WebViewClientSub extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			L.d("WebViewPaymentActivity.WebViewClientSubonPageStarted() " + url);

			// Each page start overwrites callUrl, so only the latest page decides whether a result
			// is read.
			callUrl = url;
			L.d(callUrl);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			settings.setLoadsImagesAutomatically(true);
			L.d("WebViewPaymentActivity.WebViewClientSubonPageFinished() " + url);
		}

		/**
		 * Hides the progress bar and shows the error layout; nothing reloads until the resend
		 * button is pressed.
		 */
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			webView.hideProgressBar();
			ly_error.setVisibility(View.VISIBLE);
		}
	}

  final class InJavaScript {
    @JavascriptInterface
    public void showResult(final String html) {
      // A call made while any other page is loaded is ignored.
      if (!isReturnPage(callUrl)) {
        return;
      }
      L.d("HTML.result.resource " + html);

      // Takes the first "{" through the last "}", for example "<body>{\"error\":-1}</body>" gives
      // "{\"error\":-1}". A page without them (an error page, say) is parsed whole and fails below.
      int start = html.indexOf("{");
      int end = html.lastIndexOf("}");

      final String s = start < 0 || end < start ? html : html.substring(start, end + 1);
      L.d("HTML.result " + s);

      try {
        final JSONObject jo = new JSONObject(s);

        // optInt gives 0 when "error" is missing, so only an explicit -1 together with a non-null
        // htmlParam loads a follow-up form. {"error":-1} on its own falls through to the dialog.
        if(jo.optInt("error") == -1 && !jo.isNull("htmlParam")) {
          htmlParam = jo.optString("htmlParam");
          // WebView calls must run on the UI thread, so the load is posted to the view.
          webView.post(new Runnable() {
            @Override
            public void run() {
              webView.loadDataWithBaseURL(DataHandler.DOMAIN, htmlParam, "text/html", "utf-8", null);
            }
          });
        }else {
          // The dialog's button returns result code 100 with msg, error and the full JSON as
          // returnData, then closes the page.
          View.OnClickListener _listen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent data = new Intent();
              data.putExtra("msg", jo.optString("msg"));
              data.putExtra("error", jo.optInt("error"));
              data.putExtra("returnData", jo.toString());
              setResult(100,data);

              finish();
            }
          };

          // The bridge calls in on a JavaScript thread: the dialog is made on the UI thread.
          final String msg = jo.optString("msg");
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Dialog dialog = UIManager.getCommonDialog(fa, msg, _listen);
              // 阻止点击外部消失
              dialog.setCanceledOnTouchOutside(false);
              dialog.show();
            }
          });

          if(mType.equals("投标")) {
            sendBroadcast(new Intent("com.quanotix.refresh_index"));
          }

          // The hidden page is cleared 100 ms later through MyHandler while the dialog stays up.
          handler.sendEmptyMessageDelayed(MyHandler.CLEAR_VIEW,100);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        // Not a result: the page shows again as the server sent it.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            webView.setVisibility(View.VISIBLE);
          }
        });
      }
    }
  }

  @Override
  public int getCurProgress(int progress) {
    L.d("WebViewPaymentActivity" + "getCurProgress() " + progress);
    // At 100% on a return page the view is hidden so the raw result never shows, then the script
    // passes the page's inner HTML to showResult.
    if(progress == 100 && isReturnPage(callUrl)) {
      webView.setVisibility(View.INVISIBLE);
      webView.loadUrl("javascript:window.localObj.showResult(document.getElementsByTagName('html')[0].innerHTML);");
    }
    return progress;
  }

  // True only when the URL's host equals DOMAIN's host, ignoring case, and its path contains
  // "/ips/returnInvest". A null URL, a missing host or path, or another host with that path all
  // give false.
  private boolean isReturnPage(String url) {
    if (url == null) {
      return false;
    }
    Uri page = Uri.parse(url);
    String host = page.getHost();
    String path = page.getPath();
    return host != null && host.equalsIgnoreCase(Uri.parse(DataHandler.DOMAIN).getHost())
        && path != null && path.contains("/ips/returnInvest");
  }

  @Override
  public void onClick(View v) {
    // Reloads the current form and hides the error layout; if no form is set it does nothing.
    if (null != htmlParam) {
      webView.loadDataWithBaseURL(DataHandler.DOMAIN, htmlParam, "text/html", "utf-8", null);
      ly_error.setVisibility(View.GONE);
    }
  }

  class MyHandler extends Handler {
    public static final int CLEAR_VIEW = 0;

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case CLEAR_VIEW:
          // Stops any load in progress and clears the page and saved form data.
          webView.stopLoading();
          webView.clearView();
          webView.clearFormData();
          break;
      }
    }
  }

}
