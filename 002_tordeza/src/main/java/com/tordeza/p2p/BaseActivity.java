package com.tordeza.p2p;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tordeza.p2p.dialog.LoadDialog;
import com.tordeza.p2p.html5.UploadIdCardActivity;
import com.tordeza.p2p.nohttp.CallServer;
import com.tordeza.p2p.nohttp.HttpListener;
import com.tordeza.p2p.utils.DensityUtil;
import com.tordeza.p2p.utils.Tools;
import com.yolanda.nohttp.rest.Request;

/**
 * 网关版（HTML5/SDK）页面的基类：标题栏的返回与更多菜单、网络请求、返回商户平台
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected Context context;
	protected LoadDialog loading;
	protected WebChromeClient webChromeClient = new WebChromeClient();
	protected Request<String> request;
	protected HttpListener<String> httpListener;
	protected CallServer callServer = CallServer.getInstance();
	private PopupWindow popupwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View back = findViewById(R.id.iv_left_arrow);
		if (back != null) {
			back.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_arrow:
			finish();
			break;
		case R.id.sp_more:
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				View menu = getLayoutInflater().inflate(R.layout.spinneritem, null, false);
				for (int id : new int[] { R.id.btn_account_balance, R.id.btn_manage_bankcard, R.id.btn_manage_password, R.id.btn_upload_idcard }) {
					menu.findViewById(id).setOnClickListener(this);
				}
				popupwindow = new PopupWindow(menu, DensityUtil.dip2px(context, 120), DensityUtil.dip2px(context, 160));
				popupwindow.setFocusable(true);
				popupwindow.showAsDropDown(v, 0, 5);
			}
			break;
		case R.id.btn_upload_idcard:
			startActivity(new Intent(this, UploadIdCardActivity.class));
			popupwindow.dismiss();
			break;
		case R.id.btn_manage_password:
		case R.id.btn_account_balance:
		case R.id.btn_manage_bankcard:
			Tools.showToast(context, ((Button) v).getText().toString());
			popupwindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 业务处理完成后跳转回到商户平台Activity（backExtras中的startComponent）
	 */
	public void back2MerchantPlatform(Bundle backExtras) {
		ComponentName startComponent = (ComponentName) backExtras.getParcelable("startComponent");
		Intent backIntent = new Intent();
		backIntent.setComponent(startComponent);
		backIntent.addCategory(Intent.CATEGORY_DEFAULT);
		backIntent.putExtras(backExtras);
		try {
			if (startComponent != null && getPackageManager().getActivityInfo(startComponent, 0).exported) {
				startActivity(backIntent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		finish();
	}
}
