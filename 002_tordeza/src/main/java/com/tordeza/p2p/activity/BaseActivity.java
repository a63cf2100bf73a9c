/*
 * Base activity that gives each screen a DataService built on itself and, in onCreate, refreshes
 * the device and system numbers kept in shared Global fields.
 */
package com.tordeza.p2p.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tordeza.p2p.config.Global;
import com.tordeza.p2p.service.DataService;
import com.tordeza.p2p.utils.Utils;

import java.util.Map;

public class BaseActivity extends Activity {
	/**
	 * 在线响应返回
	 */
	protected Map<String, String> outputParams = null;
	protected DataService service;

	public BaseActivity() {
		// This runs at construction, before onCreate, so DataService receives the activity before
		// it is created.
		service = new DataService(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取手机的设备号
		getDeviceNumber();

		// 获取系统号
		getSystemNo();
	}

	/**
	 * Each call overwrites Global.DeviceNumber and then returns it.
	 */
	public String getDeviceNumber() {
		// 获取手机的设备号
		Global.DeviceNumber = Utils.getDeviceId(this.getApplicationContext());
		return Global.DeviceNumber;
	}

	public String getSystemNo() {
		// 获取系统号
		Global.SystemNo = Utils.getSystemNo();
		return Global.SystemNo;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
