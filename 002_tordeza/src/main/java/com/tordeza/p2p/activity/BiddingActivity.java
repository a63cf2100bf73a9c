/*
 * Runs the bid confirmation screen: it reads the order from the launching intent, shows the total
 * to be charged, and checks the merchant and user account in the background before the user can
 * usefully submit. The secure keyboard and the MD5 signature share one random value, pSrandNum,
 * which is also sent with the request. When the user submits, the activity sends the order fields,
 * password and signature, then passes startExtras to ResultActivity. Both background tasks write
 * to the shared startExtras bundle and the shared dialog field, so the check's results ride along
 * into the submit and the result screen.
 */
package com.tordeza.p2p.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.passguard.PassGuardEdit;
import cn.passguard.doAction;

import com.tordeza.commons.security.IpsVerify;
import com.tordeza.commons.security.MD5;
import com.tordeza.p2p.R;
import com.tordeza.p2p.config.Global;
import com.tordeza.p2p.logger.IpsLogger;
import com.tordeza.p2p.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class BiddingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by both tasks: each onPreExecute replaces it and each onPostExecute or onCancelled
     * dismisses whichever dialog was stored last.
     */
    private ProgressDialog dialog = null;
    
    protected IpsLogger logger = IpsLogger.ipsLog();
    private Button btnBiddingSubmit;
    private BiddingSubmitTask biddingSubmitTask;
    private MerchantAcctCheckTask merchantAcctCheckTask;
    private PassGuardEdit et_trans_pwd;
    private TextView tv_center, tv_top_show, tvMerName, tvIpsAccountName, tv_mer_bill_num,
        tv_trd_amount, tv_mer_fee;
    /**
     * Intent extras from the launching screen, later filled with check and submit results and
     * forwarded whole to ResultActivity; null if the intent carried no extras.
     */
    private Bundle startExtras;
    private String pMerCode, pMerBillNo, pTrdAmt, pFee, pUserAccCode, pMemo1, pMemo2, pMemo3;
    /**
     * Created once per activity instance, so the keyboard cipher key, the signed string and the
     * sent pSrandNum field all use the same value, including on retries.
     */
    private final String pSrandNum = IpsVerify.generatorKey(32);// 密码键盘随机因子

    static {
        // An UnsatisfiedLinkError is swallowed so the class still loads when the native library is
        // absent.
        try {
            System.loadLibrary("PassGuard");
        } catch (UnsatisfiedLinkError e) {
            // the PassGuardEdit stand-in (stubs/) needs no native library
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the title change is applied before any
        // content is attached.
        Utils.hideTitle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bidding);
        // The order matters: views must be bound before initPassGuard configures et_trans_pwd, and
        // before initData writes text and starts the network check.
        initView();
        initPassGuard();
        initData();
    }

    private void initView() {
        tv_center = (TextView) findViewById(R.id.textView_center);
        tv_top_show = (TextView) findViewById(R.id.tv_bidding_top_trd_amt);
        tvMerName = (TextView) findViewById(R.id.textView_bidding_merName);
        tvIpsAccountName = (TextView) findViewById(R.id.tv_bidding_ips_account_name);
        tv_mer_bill_num = (TextView) findViewById(R.id.tv_bidding_mer_bill_num);
        tv_trd_amount = (TextView) findViewById(R.id.tv_bidding_trd_amount);
        tv_mer_fee = (TextView) findViewById(R.id.tv_bidding_mer_fee);
        et_trans_pwd = (PassGuardEdit) findViewById(R.id.et_bidding_trans_pwd);
        btnBiddingSubmit = (Button) findViewById(R.id.btn_bidding_submit);
        btnBiddingSubmit.setOnClickListener(this);
    }

    private void initPassGuard() {
        // The same no-op callback is used for both keyboard show and hide, so nothing reacts to
        // keyboard visibility.
        doAction myDoAction = new doAction() {
            public void doActionFunction() {

            }
        };
        et_trans_pwd.setCipherKey(pSrandNum);
        et_trans_pwd.setMaxLength(20);
        et_trans_pwd.setButtonPress(true);
        et_trans_pwd.setButtonPressAnim(true);
        et_trans_pwd.setLongClickable(false);
        // Sets the key layout to be reordered on key presses, and only letters, digits, '@', '_'
        // and '.' are accepted, up to 20 characters.
        et_trans_pwd.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY);
        et_trans_pwd.setInputRegex("[a-zA-Z0-9@_\\.]");
        et_trans_pwd.setKeyBoardShowAction(myDoAction);
        et_trans_pwd.setKeyBoardHideAction(myDoAction);
        et_trans_pwd.initPassGuardKeyBoard();
    }

    /**
     * Does nothing beyond the title text when the intent has no extras, so no account check runs
     * and no amounts are shown.
     */
    public void initData() {
        tv_center.setText("投标");
        startExtras = getIntent().getExtras();
        if (startExtras != null) {
            pMerCode = startExtras.getString("pMerCode");// 商户号
            pMerBillNo = startExtras.getString("pMerBillNo");// 商户订单号
            pTrdAmt = startExtras.getString("pTrdAmt");// 交易金额
            pFee = startExtras.getString("pFee");// 扣款费用
            pUserAccCode = startExtras.getString("pUserAccCode");// 用户账户

            // A missing memo makes get return null, so toString throws and the catch leaves that
            // memo null; non-String extras values are turned into text.
            try {
                pMemo1 = startExtras.get("pMemo1").toString();
            } catch (Exception e) {
            }
            try {
                pMemo2 = startExtras.get("pMemo2").toString();
            } catch (Exception e) {
            }
            try {
                pMemo3 = startExtras.get("pMemo3").toString();
            } catch (Exception e) {
            }

            // The header shows amount plus fee, e.g. pTrdAmt "1000" and pFee "2.5" give 1002.5,
            // formatted as "1,002.50". A null or non-numeric value throws, and the header is then
            // left unset.
            try {
                DecimalFormat df = new DecimalFormat("#,##0.00");
                BigDecimal bigDecimalTrdAmt = new BigDecimal(pTrdAmt); // 交易金额
                BigDecimal bigDecimalpFee = new BigDecimal(pFee); // 扣款费用
                String sBiddingTopFormat = getResources().getString(R.string.ips_deduction_top_show);
                String sBiddingTopShow = String.format(sBiddingTopFormat, df.format(bigDecimalTrdAmt.add(bigDecimalpFee)));
                tv_top_show.setText(sBiddingTopShow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            merchantAcctCheck();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_bidding_submit:
            // Passes startExtras, which by now may also hold pErrCode, pMerShowName and the other
            // values added by the account check.
            biddingSubmit(startExtras);
        default:
            break;
        }
    }

    /**
     * Called from initData and from the retry dialog; its results reach the screen only through
     * MerchantAcctCheckTask.onPostExecute.
     */
    private void merchantAcctCheck() {
        JSONObject p3DesParamJson = new JSONObject();
        try {
            p3DesParamJson.put("pMerCode", pMerCode);
            p3DesParamJson.put("pUserAccCode", pUserAccCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        merchantAcctCheckTask = new MerchantAcctCheckTask();
        merchantAcctCheckTask.execute(p3DesParamJson);
    }

    private void biddingSubmit(Bundle bundle) {
        // An empty result shows a toast and sends nothing; the return value of getPassLevel is not
        // used.
        String pTranPwd = et_trans_pwd.getOutput1();
        et_trans_pwd.getPassLevel();
        if (Utils.checkNullOrEmpty(pTranPwd)) {
            Utils.showToast(this, "请输入交易密码");
        } else {
        
            JSONObject p3DesParamJson = new JSONObject();
            try {
                p3DesParamJson.put("pMerCode", pMerCode);
                p3DesParamJson.put("pMerBillNo", pMerBillNo);
                //上个页面带过来的参数
                p3DesParamJson.put("pMerCode", bundle.getString("pMerCode"));
                p3DesParamJson.put("pMerBillNo", bundle.getString("pMerBillNo"));
                p3DesParamJson.put("pMerDate", bundle.getString("pMerDate"));
                p3DesParamJson.put("pBidNo", bundle.getString("pBidNo"));
                p3DesParamJson.put("pContractNo", bundle.getString("pContractNo"));
                p3DesParamJson.put("pRegType", bundle.getString("pRegType"));
                p3DesParamJson.put("pAuthNo", bundle.getString("pAuthNo"));
                p3DesParamJson.put("pAuthAmt", bundle.getString("pAuthAmt"));
                p3DesParamJson.put("pTrdAmt",  bundle.getString("pTrdAmt"));
                p3DesParamJson.put("pFee", bundle.getString("pFee"));
                p3DesParamJson.put("pAcctType", bundle.getString("pAcctType"));
                p3DesParamJson.put("pIdentNo", bundle.getString("pIdentNo"));
                p3DesParamJson.put("pRealName", bundle.getString("pRealName"));
                p3DesParamJson.put("pAccount", bundle.getString("pAccount"));
                p3DesParamJson.put("pUse", bundle.getString("pUse"));
                p3DesParamJson.put("pS2SUrl", bundle.getString("pS2SUrl"));
                //用户填写的
                p3DesParamJson.put("pTranPwd", pTranPwd);
                //签名
                p3DesParamJson.put("pSign", MD5.sign(pSrandNum + pTranPwd));
                p3DesParamJson.put("pSrandNum", pSrandNum);
                p3DesParamJson.put("pMemo1", pMemo1);
                p3DesParamJson.put("pMemo2", pMemo2);
                p3DesParamJson.put("pMemo3", pMemo3);
                // 日志中不输出交易密码和签名
                JSONObject logParamJson = new JSONObject(p3DesParamJson.toString());
                logParamJson.remove("pTranPwd");
                logParamJson.remove("pSign");
                logParamJson.remove("pIdentNo");
                logParamJson.remove("pRealName");
                logParamJson.remove("pAccount");
                logger.i("提现请求报文\n" + "input==" + logParamJson.toString());
               
            } catch (Exception e) {
                e.printStackTrace();
            }
            biddingSubmitTask = new BiddingSubmitTask();
            biddingSubmitTask.execute(p3DesParamJson);
        }
    }

    /**
     * Has only a retry button; retrying calls merchantAcctCheck again, which starts a new task and
     * a new progress dialog.
     */
    private void reTryCheckDialog(Context context, String content, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                merchantAcctCheck();
            }
        });
        builder.show();
    }
    
    private void reTrySubmitDialog(Context context, String content, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Calls biddingSubmit again, so the password is read again from the field and an
                // empty field stops the retry with a toast.
                biddingSubmit(startExtras);
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen; false is returned for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    private class MerchantAcctCheckTask extends AsyncTask<JSONObject, Integer, Map<String, String>> {

        /**
         * Captured when the task is built, which is on the thread that called merchantAcctCheck.
         */
        private Thread thread = Thread.currentThread();

        public MerchantAcctCheckTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled only with back, since outside touches are turned off
            // below; its cancel listener is empty, so cancelling hides the dialog without stopping
            // the task.
            dialog = ProgressDialog.show(BiddingActivity.this, getResources()
                    .getString(R.string.please_wait), getResources().getString(
                    R.string.connect_server), true, true,

            new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }

            });

            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Map<String, String> doInBackground(JSONObject... inputParamsArgv) {
            try {
                // outputParams and service come from BaseActivity; on an exception the method
                // returns whatever outputParams holds at that point.
                outputParams = service.merchantAcctCheckService(inputParamsArgv[0]);
            } catch (final Exception mme) {
                logger.e(mme);
            }
            return outputParams;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // A null result is handled as a timeout and offers a retry; a non-null result with an
            // empty pErrCode shows nothing and changes no state.
            if (result != null) {
                String pErrCode = result.get("pErrCode");
                String pErrMsg = result.get("pErrMsg");
                if (!Utils.checkNullOrEmpty(pErrCode)) {
                    // The server message is shown for every non-empty code, success included.
                    Utils.showToast(BiddingActivity.this, pErrMsg);
                    String p3DesParamStr = result.get("p3DesParam");
                    try {
                        JSONObject outputParamJson = new JSONObject(p3DesParamStr);
                        logger.e(pErrCode);
                        // pMerCode is replaced by the server's value before the success check, so
                        // it changes even when the check fails.
                        pMerCode = outputParamJson.getString("pMerCode");// 商户号

                        startExtras.putString("pErrCode", pErrCode);
                        // Only on success are the labels filled and the display values stored in
                        // startExtras; a missing key throws and skips every later line in this
                        // block.
                        if (Global.OPERATE_SUCCESS.equals(pErrCode)) {
                            String pMerShowName = outputParamJson.getString("pMerShowName");// 商户显示名称
                            pUserAccCode = outputParamJson.getString("pUserAccCode");// 用户账户
                            String pUserEmail = outputParamJson.getString("pUserEmail");// 签约邮箱
                            tvMerName.setText(pMerShowName);
                            tvIpsAccountName.setText(pUserEmail);
                            tv_mer_bill_num.setText(pMerBillNo);
                            tv_trd_amount.setText(pTrdAmt);
                            tv_mer_fee.setText(pFee);
                            startExtras.putString("pMerShowName", pMerShowName);
                            startExtras.putString("pUserEmail", pUserEmail);
                            startExtras.putString("pTrdAmt", pTrdAmt);
                            startExtras.putString("pFee", pFee);
                           
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                reTryCheckDialog(BiddingActivity.this, "网络连接超时,是否重试", "网络超时");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            if (!thread.isInterrupted()) {
                thread.interrupt();
            }
        }
    }

    private class BiddingSubmitTask extends AsyncTask<JSONObject, Integer, Map<String, String>> {

        /**
         * Captured at construction, on the thread that called biddingSubmit.
         */
        private Thread thread = Thread.currentThread();

        public BiddingSubmitTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(BiddingActivity.this, getResources()
                    .getString(R.string.please_wait), getResources().getString(
                    R.string.connect_server), true, true,

            new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }

            });

            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Map<String, String> doInBackground(JSONObject... inputParamsArgv) {
            // Reset first so that a failed call returns null, which onPostExecute turns into the
            // retry dialog.
            outputParams = null;
            try {
                outputParams = service.biddingSubmitService(inputParamsArgv[0]);
            } catch (final Exception mme) {
                logger.e(mme);
            }
            return outputParams;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null) {
                String pErrCode = result.get("pErrCode");
                String pErrMsg = result.get("pErrMsg");
                // The code and message are stored even when empty, so ResultActivity always
                // receives both keys.
                startExtras.putString("pErrCode", pErrCode);
                startExtras.putString("pErrMsg", pErrMsg);
                if (!Utils.checkNullOrEmpty(pErrCode)) {
                    Utils.showToast(BiddingActivity.this, pErrMsg);
                    String p3DesParamStr = result.get("p3DesParam");
                    try {
                        JSONObject outputParamJson = new JSONObject(p3DesParamStr);
                        logger.i("投标提交回应报文\n" + pErrCode);
                        // These locals shadow the activity fields of the same names, so the fields
                        // keep the values read in initData.
                        String pMerCode = outputParamJson.getString("pMerCode");// 商户号
                        String pMerBillNo = outputParamJson.getString("pMerBillNo");// 商户订单号
                        String pMerDate = outputParamJson.getString("pMerDate");// 商户订单日期
                        String pAccountDealNo = outputParamJson.getString("pAccountDealNo");// 账户交易订单号
                        String pBidDealNo = outputParamJson.getString("pBidDealNo");// 投标交易订单号
                        String pBidNo = outputParamJson.getString("pBidNo");// 标的号
                        String pContractNo = outputParamJson.getString("pContractNo");// 结算合同号
                        String pBusiType = outputParamJson.getString("pBusiType");// 业务类型
                        String pAuthAmt = outputParamJson.getString("pAuthAmt");// 登记(解冻)金额
                        String pTrdAmt = outputParamJson.getString("pTrdAmt");// 交易金额
                        String pFee = outputParamJson.getString("pFee");// 扣款费用
                        String pTransferAmt = outputParamJson.getString("pTransferAmt");// 转账金额
                        String pAccount = outputParamJson.getString("pAccount");// 投标金额
                        // getString throws if any key is missing, and the catch then skips every
                        // remaining copy into startExtras.
                        String pStatus = outputParamJson.getString("pStatus");// 处理状态
                        String pP2PBillNo = outputParamJson.getString("pP2PBillNo");// p2p平台同步给ips的订单号
                        String pIpsTime = outputParamJson.getString("pIpsTime");// IPS系统时间
                        String pMemo1 = outputParamJson.getString("pMemo1");// 备注1
                        String pMemo2 = outputParamJson.getString("pMemo2");// 备注2
                        String pMemo3 = outputParamJson.getString("pMemo3");// 备注3
                        startExtras.putString("pMerCode", pMerCode);
                        startExtras.putString("pMerBillNo", pMerBillNo);
                        startExtras.putString("pMerDate", pMerDate);
                        startExtras.putString("pAccountDealNo", pAccountDealNo);
                        startExtras.putString("pBidDealNo", pBidDealNo);
                        startExtras.putString("pBidNo", pBidNo);
                        startExtras.putString("pContractNo", pContractNo);
                        startExtras.putString("pBusiType", pBusiType);
                        startExtras.putString("pAuthAmt", pAuthAmt);
                        startExtras.putString("pTrdAmt", pTrdAmt);
                        startExtras.putString("pFee", pFee);
                        startExtras.putString("pTransferAmt", pTransferAmt);
                        startExtras.putString("pAccount", pAccount);
                        startExtras.putString("pStatus", pStatus);
                        startExtras.putString("pP2PBillNo", pP2PBillNo);
                        startExtras.putString("pIpsTime", pIpsTime);
                        startExtras.putString("pMemo1", pMemo1);
                        startExtras.putString("pMemo2", pMemo2);
                        startExtras.putString("pMemo3", pMemo3);
                        System.out.println(pMemo1);
                        System.out.println(pMemo2);
                        System.out.println(pMemo3);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any non-null response, success or failure, leads to ResultActivity with the
                // accumulated extras, and this screen is finished.
                Intent intent = new Intent();
                intent.setClass(BiddingActivity.this, ResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(startExtras);
                startActivity(intent);
                finish();
            } else {
                // Only a null response offers a retry, which resubmits using the same startExtras.
                reTrySubmitDialog(BiddingActivity.this, "网络连接超时,是否重试", "网络超时");
            }
        }

        @Override
        protected void onCancelled() {
            // Dismisses the shared dialog and interrupts the thread captured at construction.
            super.onCancelled();
            dialog.dismiss();
            if (!thread.isInterrupted()) {
                thread.interrupt();
            }
        }
    }
}
