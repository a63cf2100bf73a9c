/*
 * Material audit screen: sets its layout and a title bar with a back label; initView adds nothing
 * yet.
 */
package com.quanotix.activity;

import android.os.Bundle;

import com.quanotix.manager.TitleManager;
import com.quanotix.yumanjinrong.R;

/**
 * 资料审核Activity
 */
public class MaterialAuditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_audit);
        TitleManager.showTitle(this, null, R.string.material_audit_title, true,
                0, R.string.tv_back, 0);
        initView();
    }

    void initView() {

    }

}
