package com.tordeza.p2p.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 开户行所在地：依次选省、市、区（数据来自assets/ips_area.txt，每行"代码 名称"），返回六个参数
 */
public class ProvCityDistrictActivity extends Activity implements AdapterView.OnItemClickListener {
	private final List<String[]> areas = new ArrayList<String[]>();
	private final List<String[]> shown = new ArrayList<String[]>();
	private final String[] chosen = new String[6];
	private int level = 0;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("开户行所在地");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("ips_area.txt"), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().length() > 0) {
					areas.add(line.trim().split(" ", 2));
				}
			}
			reader.close();
		} catch (IOException e) {
			finish();
			return;
		}
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		setContentView(list);
		show(null);
	}

	/** 列出下一级：省为 xx0000，市为 上级前两位+yy00，区为 上级前四位+zz */
	private void show(String parent) {
		shown.clear();
		adapter.clear();
		for (String[] area : areas) {
			String code = area[0];
			boolean match = level == 0 ? code.endsWith("0000")
					: level == 1 ? code.startsWith(parent.substring(0, 2)) && code.endsWith("00") && !code.endsWith("0000")
					: code.startsWith(parent.substring(0, 4)) && !code.endsWith("00");
			if (match) {
				shown.add(area);
				adapter.add(area[1]);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String[] area = shown.get(position);
		chosen[level * 2] = area[0];
		chosen[level * 2 + 1] = area[1];
		level++;
		if (level < 3) {
			show(area[0]);
		}
		if (level == 3 || shown.isEmpty()) {
			Intent data = new Intent();
			data.putExtra("pProvinceCode", chosen[0]);
			data.putExtra("pProvinceName", chosen[1]);
			data.putExtra("pCityCode", chosen[2]);
			data.putExtra("pCityName", chosen[3]);
			data.putExtra("pDistrictCode", chosen[4]);
			data.putExtra("pDistrictName", chosen[5]);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
