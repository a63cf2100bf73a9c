/*
 * Shows the "more" screen, a list built from two string arrays, with the app version above it.
 * initData requests the service phone number and writes it into the second right-hand entry, then
 * refreshes the adapter. Taps are handled by list position: an update check limited to once every
 * 8 hours, a dial dialog, help, about, and logout.
 */
package com.quanotix.activity.mhjr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.BaseApplication;
import com.quanotix.activity.AboutActivity;
import com.quanotix.activity.BaseActivity2;
import com.quanotix.activity.HelpActivity;
import com.quanotix.adapter.ButtonListAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.L;
import com.quanotix.manager.UIManager;
import com.quanotix.manager.UserRefreshManager;
import com.quanotix.update.UpdateManager;
import com.quanotix.view.CusAlert;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

	private Map<String, String> paraMap;

	private String versionName;
	private int versionCode;


	private ButtonListAdapter adp;
	/**
	 * Right-hand texts shared with the adapter; initData overwrites entries 0 and 1 after the
	 * response and then notifies the adapter to redraw them.
	 */
	private String[] rightStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		// If the package lookup fails, versionName stays null for the version label.
		try {
			PackageInfo pkg = getPackageManager().getPackageInfo(
					getApplication().getPackageName(), 0);
			versionName = pkg.versionName;
			versionCode = pkg.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		mversion = (TextView) findViewById(R.id.version);
		mversion.setText(versionName);

		ListView listView = (ListView) findViewById(R.id.listView);
		 String[] leftStr = getResources().getStringArray(R.array.aboutArray);
		 rightStr = getResources().getStringArray(R.array.desArray);
		
		adp = new ButtonListAdapter(this, leftStr, rightStr);
		listView.setAdapter(adp);
		listView.setOnItemClickListener(this);
		initData();
	}

	@Override
	protected void onPreActionBar() {
		 setActivityTitle("");
	}
	

	void initData() {
		paraMap = DataHandler.getNewParameters("174");
		paraMap.put("deviceType", "1");
		DataHandler.sendTrueRequest(requen, paraMap, MoreActivity.this,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {

						JSONObject job = (JSONObject) msg.obj;

						try {
							// Entry 0 is blanked and entry 1 gets the phone number; if the key is
							// missing, the exception is logged and the list is left unchanged.
							rightStr[0] = "";
							rightStr[1] = job.getString("platformTelephone");
							adp.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// Positions follow the order of aboutArray, so reordering that array changes which action
		// each row runs.
		switch (pos) {
		case 0:
				checkUpVersion();
			break;
		case 1:
			// The dial dialog appears only once the phone number has loaded, so a tap before the
			// response does nothing.
			if (!TextUtils.isEmpty(rightStr[pos])) {
				CusAlert.Builder builder = new CusAlert.Builder(this);
					builder.setMessage(getString(R.string.name) + "服务热线\n\n"
							+ rightStr[pos])
					.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// Hyphens are removed before building the tel URI; for
									// example, "12-34" becomes "1234". ACTION_DIAL opens the
									// dialer without placing the call.
									startActivity(new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel://"
															+ rightStr[1].replaceAll("-", ""))));
								}}).setNegativeButton("取消", null).create().show();
			}
			break;
		case 2:
			UIManager.switcher(MoreActivity.this, HelpActivity.class);
			break;
		case 3:
			UIManager.switcher(this, AboutActivity.class);
			break;
		case 4:
			// Logout clears the stored user, tells listeners with code -1 and the message "已退出",
			// and closes this screen.
			BaseApplication app = BaseApplication.getInstance();
			app.clearUserInfo();
			UserRefreshManager.getInstance().refresh(-1, "已退出");

			this.finish();
			break;

		}

	}

	private TextView mversion;

	/**
	 * 检查更新,距上次提示不足8小时则不检查
	 */
	private void checkUpVersion(){
		SharedPreferences sp = getSharedPreferences("updatetime", Context.MODE_PRIVATE);
		// A missing timestamp defaults to 0, so the first check always runs; the limit is 8 × 60 ×
		// 60 × 1000 = 28,800,000 ms.
		long lastTime = sp.getLong("lastAppeared", 0);
		if (System.currentTimeMillis() - lastTime < (8*60*60*1000)) {
			return;
		}
		
		Map<String, String> mp = DataHandler.getNewParameters("127");
		mp.put("deviceType", "1");
		DataHandler.sendTrueRequest(requen, mp, this, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				L.v(msg.obj.toString());
				JSONObject job = (JSONObject) msg.obj;
				// The download path defaults to "" if absent. If checkUpdate reports no newer
				// version, a toast says the app is current; a missing "code" is only logged.
				UpdateManager manager = new UpdateManager(MoreActivity.this,job.optString("path"));
				boolean flag;
				try {
					flag = manager.checkUpdate(job.getInt("code"));
					if (!flag) {
						Toast.makeText(MoreActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}}, false);
	}

}
