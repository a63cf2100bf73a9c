/*
 * Lists the audit subjects passed as a JSON array string in the launching intent's "list" extra,
 * and opens a certificate preview for rows whose look label reads "可见".
 */
package com.quanotix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.adapter.AuditSubjectAdapter;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;
import com.quanotix.yumanjinrong.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AuditSubjectsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ListView auditList;
	private List<Map<String, Object>> auditData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because BaseActivity.onCreate calls
		// init(), which looks up the list view.
		setContentView(R.layout.activity_audit_subjects);
		super.onCreate(savedInstanceState);
		
		TitleManager.showTitle(this,null,R.string.invest_audit_subject_title,
				true,0,R.string.tv_back,0);
		
	}
	
	@Override
	protected void init() {
		super.init();
		
		auditList = (ListView) findViewById(R.id.inves_audit_subject_list);
		
		JSONArray jarr = null;
		try {
			// The parsed array is turned into maps by JSONManager.getlistForJson; those maps back
			// both the adapter and the click lookup.
			jarr = new JSONArray(getIntent().getExtras().getString("list").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// An empty array shows the empty view and registers no adapter or click listener.
		if(jarr.length() == 0){
			auditList.setEmptyView(
					findViewById(R.id.inves_audit_subject_empty_view));
		}else{
			auditData = JSONManager.getlistForJson(jarr);
			
			AuditSubjectAdapter auditAdapter = new AuditSubjectAdapter(this, auditData);
			
			auditList.setAdapter(auditAdapter);
			auditList.setOnItemClickListener(this);
		}
	}
	
	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
		// the clicked row itself; getChildAt() indexes only the visible rows
		TextView TV = (TextView) 
				view.findViewById(R.id.audit_subject_look);
		if(TV.getText().toString().equals("可见")){
			Class<CertificatePreviewActivity> c = CertificatePreviewActivity.class;
			// postion indexes auditData directly, and the row's map is passed to the preview
			// screen as extras through UIManager.switcher.
			Map<String, Object> mData = auditData.get(postion);
			UIManager.switcher(this,c,mData);
		}
	}
}
