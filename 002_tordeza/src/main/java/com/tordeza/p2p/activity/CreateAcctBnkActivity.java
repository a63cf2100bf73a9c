/*
 * Collects the bank-card details needed to open an account and submits them together with the
 * credentials this screen was started with. The bank comes from a spinner, the location from
 * ProvCityDistrictActivity (returned in onActivityResult), and the branch name and card number are
 * typed in. createAcctBnkNextStep validates these, packs everything into one JSONObject and runs
 * CreateAcctSubmitTask in the background. The task's response is merged into the startExtras
 * Bundle, which is then handed on to ResultActivity. If no response comes back, the user is
 * offered a retry, which repeats the validation and submission.
 */
package com.tordeza.p2p.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordeza.p2p.R;
import com.tordeza.p2p.config.ExitApp;
import com.tordeza.p2p.config.Global;
import com.tordeza.p2p.logger.IpsLogger;
import com.tordeza.p2p.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class CreateAcctBnkActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_center;
    private ProgressDialog dialog = null;
    private TextView tvMerName,tv_acct_real_name,tv_bank_location;
    private Spinner sp_bank_name;
    private EditText et_branch_bank_name,et_card_no;


    private ArrayAdapter<String> bankNameAdapter;
    private Button btn_next_step;

    /**
     * Parallel arrays loaded from resources: the spinner position indexes both, so entry i of one
     * must describe the same bank as entry i of the other, and index 0 acts as the "nothing
     * chosen" placeholder.
     */
    private String[] bankCodeArrays;
    private String[] bankNameArrays;

    /**
     * pBankName and pBankCode are set only by the spinner listener, and only for positions other
     * than 0.
     */
    private String pMerCode,pMerBillNo,
    pBankName,pBankCode;

    /**
     * Filled from the location picker's result; the district values are only logged and are never
     * put into the request.
     */
    private String pProvinceCode,pProvinceName,pCityCode,pCityName,pDistrictCode,pDistrictName;

    /**
     * Copied from the start extras and passed through unchanged into the request JSON.
     */
    private String pTranPwd,pLogPwd,pTranSign,pLogSign;
    
    private CreateAcctSubmitTask createAcctSubmitTask;


    /**
     * Kept after onCreate so the same Bundle can be extended with the server response and passed
     * as extras to ResultActivity.
     */
    private Bundle startExtras;

    private String pSrandNum,pQuestion,pAnswer,pMemo1,pMemo2,pMemo3;

    protected IpsLogger logger = IpsLogger.ipsLog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.hideTitle(this);
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        setContentView(R.layout.create_acct_bnk);

        tv_center = (TextView) findViewById(R.id.textView_center);
        
        Resources res =getResources();
        // Both arrays must have the same length and order, because onItemSelected reads the same
        // position from each.
        bankCodeArrays = res.getStringArray(R.array.bank_code_arrs);
        bankNameArrays = res.getStringArray(R.array.bank_name_arrs);
        
        tvMerName = (TextView) findViewById(R.id.textView_createAcctBnk_merName);
        sp_bank_name = (Spinner) findViewById(R.id.spinner_createAcctBnk_bank_name);
        tv_bank_location = (TextView) findViewById(R.id.tv_createAcctBnk_bank_location);
        et_branch_bank_name = (EditText) findViewById(R.id.et_createAcctBnk_branch_bank_name);
        tv_acct_real_name = (TextView) findViewById(R.id.tv_createAcctBnk_acct_real_name);
        et_card_no = (EditText) findViewById(R.id.et_createAcctBnk_card_no);

        btn_next_step = (Button) findViewById(R.id.btn_createAcctBnk_next_step);

        tv_bank_location.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);

        tv_center.setText("开户");

        startExtras = getIntent().getExtras();
        if (startExtras != null) {
            // Bundle.get returns null for an absent key, so calling toString on it throws
            // NullPointerException; the keys from pMerCode through pAnswer are therefore required
            // whenever any extras are present.
            pMerCode = startExtras.get("pMerCode").toString();
            pMerBillNo = startExtras.get("pMerBillNo").toString();

            tvMerName.setText(startExtras.get("pMerShowName").toString());
            tv_acct_real_name.setText(startExtras.get("pRealName").toString());

            pTranPwd = startExtras.get("pTranPwd").toString();
            pLogPwd = startExtras.get("pLogPwd").toString();
            pTranSign = startExtras.get("pTranSign").toString();
            pLogSign = startExtras.get("pLogSign").toString();

            pSrandNum = startExtras.get("pSrandNum").toString();
            pQuestion = startExtras.get("pQuestion").toString();
            pAnswer = startExtras.get("pAnswer").toString();
            // Memo keys are optional: a missing one throws inside the try, and the field simply
            // stays null.
            try {
                pMemo1 = startExtras.get("pMemo1").toString();
            }catch (Exception e){
            }
            try {
                pMemo2 = startExtras.get("pMemo2").toString();
            }catch (Exception e){
            }
            try {
                pMemo3 = startExtras.get("pMemo3").toString();
            }catch (Exception e){
            }
        }


        //为界面添加适配器填充数据
        bankNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,bankNameArrays);
        bankNameAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        //将适配器添加到下拉列表上
        sp_bank_name.setAdapter(bankNameAdapter);
        sp_bank_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //下拉框设置监听器
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Position 0 is the placeholder, so it leaves the previous pBankCode and pBankName
                // in place; choosing position 3, for example, sets pBankCode to bankCodeArrays[3]
                // and pBankName to bankNameArrays[3].
                if(position != 0) {
                    pBankCode=bankCodeArrays[position];
                    pBankName=bankNameArrays[position];
                    Utils.showToast(CreateAcctBnkActivity.this, bankNameArrays[position] + " 编号是：" + bankCodeArrays[position]);
                    parent.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Utils.showToast(CreateAcctBnkActivity.this, "请设置银行名称");
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_left:
                this.finish();
                break;
            case R.id.tv_createAcctBnk_bank_location:
                // The view id doubles as the request code, and onActivityResult matches on that
                // same id.
                Utils.startActivityForResult(this, ProvCityDistrictActivity.class, R.id.tv_createAcctBnk_bank_location);
                break;
            case R.id.btn_createAcctBnk_next_step:
                createAcctBnkNextStep();
                break;
            default:
                break;
        }
    }



    /**
     * Each check runs in order and the first one that fails shows a toast and stops, so only one
     * message appears per tap. A 15-character card number passes the length rule and a
     * 14-character one is rejected; this method checks only the length, not whether the characters
     * are digits.
     */
    private void createAcctBnkNextStep() {
        String bankLocation = tv_bank_location.getText().toString().trim();
        String pBankCradNo = et_card_no.getText().toString().trim();
        String pBranchBankName = et_branch_bank_name.getText().toString().trim();

        if (sp_bank_name.getSelectedItemPosition()==0) {
            Utils.showToast(CreateAcctBnkActivity.this, "请设置银行名称");
        } else if (Utils.checkNullOrEmpty(bankLocation)) {
            Utils.showToast(CreateAcctBnkActivity.this, "请设置开户行所在地");
        } else if (Utils.checkNullOrEmpty(pBranchBankName)) {
            Utils.showToast(CreateAcctBnkActivity.this, "请填写支行名称");
        } else if (!pBranchBankName.matches("^[\u4e00-\u9fa5]+$")) {
            Utils.showToast(CreateAcctBnkActivity.this, "支行名称只能为中文");
        } else if (Utils.checkNullOrEmpty(pBankCradNo)) {
            Utils.showToast(CreateAcctBnkActivity.this, "请填写银行账号");
        } else if (pBankCradNo.length() < 15) {
            Utils.showToast(CreateAcctBnkActivity.this, "请输入正确银行账号");
        } else {
            // org.json's put removes the key when the value is null, so unset memos, or a location
            // that was never picked, are left out of the request instead of being sent as null.
            JSONObject p3DesParamJson = new JSONObject();
            try {
                p3DesParamJson.put("pMerCode", pMerCode);
                p3DesParamJson.put("pMerBillNo", pMerBillNo);
                p3DesParamJson.put("pBankCard", pBankCradNo);
                p3DesParamJson.put("pBankCode", pBankCode);
                p3DesParamJson.put("pBankName", pBankName);
                p3DesParamJson.put("pBankFoName", pBranchBankName);
                p3DesParamJson.put("pProvinceCode", pProvinceCode);
                p3DesParamJson.put("pProvinceName", pProvinceName);
                p3DesParamJson.put("pCityCode", pCityCode);
                p3DesParamJson.put("pCityName", pCityName);

                p3DesParamJson.put("pTranPwd", pTranPwd);
                p3DesParamJson.put("pLogPwd", pLogPwd);
                p3DesParamJson.put("pTranSign", pTranSign);
                p3DesParamJson.put("pLogSign", pLogSign);
                p3DesParamJson.put("pSrandNum", pSrandNum);
                p3DesParamJson.put("pQuestion", pQuestion);
                p3DesParamJson.put("pAnswer", pAnswer);

                p3DesParamJson.put("pMemo1", pMemo1);
                p3DesParamJson.put("pMemo2", pMemo2);
                p3DesParamJson.put("pMemo3", pMemo3);

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // A new task is created on every submission because an AsyncTask instance can be
            // executed only once.
            createAcctSubmitTask = new CreateAcctSubmitTask();
            createAcctSubmitTask.execute(p3DesParamJson);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the picker's result is assumed to carry extras; data.getExtras() is
        // dereferenced without a null check.
        if (requestCode == R.id.tv_createAcctBnk_bank_location && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            pProvinceCode =extras.getString("pProvinceCode");
            pProvinceName =extras.getString("pProvinceName");
            pCityCode =extras.getString("pCityCode");
            pCityName = extras.getString("pCityName");
            pDistrictCode =extras.getString("pDistrictCode");
            pDistrictName = extras.getString("pDistrictName");
            // Only province and city are shown, so the text is the two names joined with no
            // separator.
            tv_bank_location.setText(pProvinceName+pCityName);
            logger.e("[" + pProvinceCode + "=" + pProvinceName + "],[" + pCityCode + "=" + pCityName + "],[" + pDistrictCode + "=" + pDistrictName + "]");
        }
    }

    private class CreateAcctSubmitTask extends AsyncTask<JSONObject, Integer,Map<String, String>> {
        /**
         * Captures the thread that constructs the task; tasks are created from click and dialog
         * handlers, so this is the main thread that onCancelled later interrupts.
         */
        private Thread thread = Thread.currentThread();
        public CreateAcctSubmitTask() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled with the back key, but its cancel listener is empty, so
            // dismissing it does not stop the background request.
            dialog = ProgressDialog.show(CreateAcctBnkActivity.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.connect_server), true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            dialog.setCanceledOnTouchOutside(false);

        }
        @Override
        protected  Map<String, String>  doInBackground(JSONObject... params) {
            try {
                // outputParams and service are used here without being declared in this class; if
                // the call throws, the exception is logged and whatever outputParams currently
                // holds is returned.
                outputParams = service.createAcctCompleteService(params[0]);
            } catch (Exception e) {
                logger.e(e);
            }
            return outputParams;
        }
        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // A null result means no response arrived, which leads to the retry dialog; a non-null
            // result is handled below.
            if (result != null) {
                String pErrCode = result.get("pErrCode");
                String pErrMsg = result.get("pErrMsg");

                // The error fields are stored before the code is checked, so they remain in
                // startExtras even if no ResultActivity is started.
                startExtras.putString("pErrCode", pErrCode);
                startExtras.putString("pErrMsg", pErrMsg);
                // ResultActivity is opened only when pErrCode is non-empty; an empty or missing
                // code leaves the user on this screen with no message.
                if (!Utils.checkNullOrEmpty(pErrCode)) {
                    Utils.showToast(CreateAcctBnkActivity.this, pErrMsg);

                    Global.cookieFlag = 0;
                    String p3DesParamStr = result.get("p3DesParam");
                    try {
                        // All the getString calls run before any put, so a missing p3DesParam or a
                        // single missing key throws before anything is copied. In that case
                        // startExtras keeps its original values plus pErrCode and pErrMsg, and
                        // ResultActivity is still started.
                        JSONObject outputParamJson = new JSONObject(p3DesParamStr);

                        String pMerCode = outputParamJson.getString("pMerCode");
                        String pMerBillNo = outputParamJson.getString("pMerBillNo");
                        String pSmDate = outputParamJson.getString("pSmDate");
                        String pEmail = outputParamJson.getString("pEmail");
                        String pIdentNo = outputParamJson.getString("pIdentNo");
                        String pRealName = outputParamJson.getString("pRealName");
                        String pMobileNo = outputParamJson.getString("pMobileNo");
                        String pBankName = outputParamJson.getString("pBankName");
                        String pBkAccName = outputParamJson.getString("pBkAccName");
                        String pBkAccNo = outputParamJson.getString("pBkAccNo");
                        String pCardStatus = outputParamJson.getString("pCardStatus");
                        String pPhStatus = outputParamJson.getString("pPhStatus");
                        String pIpsAcctNo = outputParamJson.getString("pIpsAcctNo");
                        String pIpsAcctDate = outputParamJson.getString("pIpsAcctDate");
                        String pStatus = outputParamJson.getString("pStatus");
                        String pMemo1 = outputParamJson.getString("pMemo1");
                        String pMemo2 = outputParamJson.getString("pMemo2");
                        String pMemo3 = outputParamJson.getString("pMemo3");

                        startExtras.putString("pMerCode", pMerCode);
                        startExtras.putString("pMerBillNo", pMerBillNo);
                        startExtras.putString("pSmDate", pSmDate);

                        startExtras.putString("pEmail", pEmail);
                        startExtras.putString("pIdentNo", pIdentNo);
                        startExtras.putString("pRealName", pRealName);
                        startExtras.putString("pMobileNo", pMobileNo);
                        startExtras.putString("pBankName", pBankName);
                        startExtras.putString("pBkAccName", pBkAccName);
                        startExtras.putString("pBkAccNo", pBkAccNo);
                        startExtras.putString("pCardStatus", pCardStatus);
                        startExtras.putString("pPhStatus", pPhStatus);
                        startExtras.putString("pIpsAcctNo", pIpsAcctNo);
                        startExtras.putString("pIpsAcctDate", pIpsAcctDate);
                        startExtras.putString("pStatus", pStatus);
                        startExtras.putString("pMemo1", pMemo1);
                        startExtras.putString("pMemo2", pMemo2);
                        startExtras.putString("pMemo3", pMemo3);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    Intent intent = new Intent();
                    intent.setClass(CreateAcctBnkActivity.this, ResultActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                    // ResultActivity instance in the task, so the flow does not stack a second
                    // copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(startExtras);
                    // This request code is not matched in onActivityResult, so any result
                    // ResultActivity returns to this screen is ignored.
                    startActivityForResult(intent, R.id.btn_createAcctBnk_next_step);
                }
            } else {
                reTryDialog(CreateAcctBnkActivity.this, "网络连接超时,是否重试", "网络超时");
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            // Interrupts the main thread captured at construction, after dismissing the progress
            // dialog.
            if (!thread.isInterrupted()) {
                thread.interrupt();
            }

        }



    }

    /**
     * 连接超时重试提示框
     */
    private void reTryDialog(Context context, String content, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The retry reads the fields again and revalidates, so any edits made since the
                // failed attempt are what gets submitted.
                createAcctBnkNextStep();
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check finishes only on the first key-down event, so holding the back
        // key does not call finish repeatedly; the method returns false in every case, including
        // when it has already called finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
        }
        return false;
    }

}
