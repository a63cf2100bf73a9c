/*
 * Shows a recharge confirmation built from an upmpInitResponse JSON passed in the launching
 * extras, then runs the payment in steps. The submit button opens a password dialog,
 * summitUserVerify posts the encoded password to Constant.REST_URL, and VerifyHttpListener starts
 * the UnionPay plugin with the saved banktn on success. onActivityResult then maps the plugin's
 * result to a pStatus code. startExtras is the store shared across these steps: onCreate writes
 * the amounts and banktn into it, onActivityResult adds pStatus, and back2MerchantPlatform copies
 * these into the Intent that relaunches startComponent. merchantID, userName, banktn and payPwd
 * are likewise set by earlier steps and read by later ones.
 */
package com.tordeza.p2p.sdkapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tordeza.p2p.BaseActivity;
import com.tordeza.p2p.Constant;
import com.tordeza.p2p.R;
import com.tordeza.p2p.nohttp.HttpListener;
import com.tordeza.p2p.sdkapp.model.UpmpInitResponse;
import com.tordeza.p2p.sdkapp.model.VipVerifyRequest;
import com.tordeza.p2p.sdkapp.model.VipVerifyResponse;
import com.tordeza.p2p.utils.PasswordEncoder;
import com.tordeza.p2p.utils.Tools;
import com.unionpay.UPPayAssistEx;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Response;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpmpChargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_plat_name;
    private TextView tv_user_real_name;
    private TextView tv_deposit_type;
    private TextView tv_ips_account;
    private TextView tv_tranAmt;
    private TextView tv_merFee;
    private LinearLayout llIpsFee;
    private TextView tv_ipsFee;
    private TextView tv_realPay;
    private TextView tv_error_msg;
    private Button btn_submit;
    /**
     * Set by the dialog's confirm button just before summitUserVerify, which encodes it.
     */
    private String payPwd;
    private String merchantID;
    private String userName;
    private Bundle startExtras;
    /**
     * Stays null unless the init result code is a success; verification can then still succeed,
     * but the plugin is not started.
     */
    private String banktn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upmp_charge);

        tv_title = (TextView) findViewById(R.id.textView_center);
        tv_plat_name = (TextView) findViewById(R.id.textView_upmp_charge_plat_name);
        tv_user_real_name = (TextView) findViewById(R.id.textView_mobile_user_name);
        tv_deposit_type = (TextView) findViewById(R.id.tv_upmp_charge_deposit_type);
        tv_ips_account = (TextView) findViewById(R.id.tv_upmp_charge_ips_account);
        tv_tranAmt = (TextView) findViewById(R.id.tv_upmp_charge_tranAmt);
        tv_merFee = (TextView) findViewById(R.id.tv_upmp_charge_merFee);
        llIpsFee = (LinearLayout) findViewById(R.id.linearLayout_upmp_charge_ipsFee);
        tv_ipsFee = (TextView) findViewById(R.id.tv_upmp_charge_ipsFee);
        tv_realPay = (TextView) findViewById(R.id.tv_upmp_charge_realpay);
        tv_error_msg = (TextView) findViewById(R.id.tv_upmp_charge_error_msg);
        btn_submit = (Button) findViewById(R.id.btn_upmp_charge_submit);

        tv_title.setText("充值");
        tv_deposit_type.setText("普通充值");
        btn_submit.setOnClickListener(this);

        Intent intent = getIntent();
        startExtras = intent.getExtras();

        if (startExtras != null) {

            String upmpInitResponse = startExtras.getString("upmpInitResponse");
            // Amounts, fees and fee types arrive as strings and are parsed below.
            UpmpInitResponse upmpInit = JSON.parseObject(upmpInitResponse, UpmpInitResponse.class);
            merchantID = upmpInit.getMerchantID();
            tv_plat_name.setText(upmpInit.getMerchantName());
            userName = upmpInit.getUserName();
            tv_user_real_name.setText(userName);
            tv_ips_account.setText(upmpInit.getIpsAcctNo());
            String trdAmt = upmpInit.getTrdAmt();
            String merFee = upmpInit.getMerFee();
            String ipsFee = upmpInit.getIpsFee();
            String merFeeType = upmpInit.getMerFeeType();
            String ipsFeeType = upmpInit.getIpsFeeType();
            Logger.i("平台手续费收取方式:" + merFeeType + "ips手续费承担方：" + ipsFeeType);
            // A missing or non-numeric amount or fee throws here and skips the rest of this block,
            // so no amounts are shown or stored, but the banktn handling below still runs.
            try {
                double dTrdAmt = Double.parseDouble(trdAmt);
                double dMerFee = Double.parseDouble(merFee);
                double dIpsFee = Double.parseDouble(ipsFee);
                double totalAmt = 0;
                String arriveAcctAmt = "";
                String realPayAmt = "";
                // merFeeType 1 takes the fee out of trdAmt: tv_tranAmt shows trdAmt - merFee and
                // tv_realPay shows trdAmt, e.g. 100 and 2 give 98.00 and 100.00. A fee type other
                // than 1 or 2 leaves both TextViews unset and the stored amounts empty.
                if ("1".equals(merFeeType)) {
                    totalAmt = dTrdAmt - dMerFee;
                    realPayAmt = formatAmt(dTrdAmt);
                    if ("1".equals(ipsFeeType)) {
                        arriveAcctAmt = formatAmt(totalAmt);
                        tv_tranAmt.setText(arriveAcctAmt + "元");
                        tv_merFee.setText(merFee + "元");
                        tv_realPay.setText(realPayAmt + "元");
                    } else if ("2".equals(ipsFeeType)) {
                        // ipsFeeType 2 also takes ipsFee out and shows its row, e.g. 100 - 2 - 1 =
                        // 97.00; the fees themselves are shown as the raw strings, not formatted.
                        totalAmt -= dIpsFee;
                        arriveAcctAmt = formatAmt(totalAmt);
                        tv_tranAmt.setText(arriveAcctAmt + "元");
                        tv_merFee.setText(merFee + "元");
                        llIpsFee.setVisibility(View.VISIBLE);
                        tv_ipsFee.setText(ipsFee + "元");
                        tv_realPay.setText(realPayAmt + "元");
                    }

                } else if ("2".equals(merFeeType)) {
                    // merFeeType 2 adds the fee on top: tv_tranAmt shows trdAmt and tv_realPay
                    // shows trdAmt + merFee, e.g. 100 + 2 = 102.00, or 103.00 when ipsFeeType 2
                    // also adds an ipsFee of 1.
                    totalAmt = dTrdAmt + dMerFee;
                    arriveAcctAmt = formatAmt(dTrdAmt);
                    if ("1".equals(ipsFeeType)) {
                        tv_tranAmt.setText(arriveAcctAmt + "元");
                        tv_merFee.setText(merFee + "元");
                        realPayAmt = formatAmt(totalAmt);
                        tv_realPay.setText(realPayAmt + "元");
                    } else if ("2".equals(ipsFeeType)) {
                        tv_tranAmt.setText(arriveAcctAmt + "元");
                        tv_merFee.setText(merFee + "元");
                        llIpsFee.setVisibility(View.VISIBLE);
                        tv_ipsFee.setText(ipsFee + "元");
                        totalAmt += dIpsFee;
                        realPayAmt = formatAmt(totalAmt);
                        tv_realPay.setText(realPayAmt + "元");
                    }
                }
                // back2MerchantPlatform reads these keys back when it builds the Intent for the
                // caller.
                startExtras.putString("trdAmt", trdAmt);
                startExtras.putString("merFee", merFee);
                startExtras.putString("ipsFee", ipsFee);
                startExtras.putString("merFeeType", merFeeType);
                startExtras.putString("ipsFeeType", ipsFeeType);
                startExtras.putString("arriveAcctAmt", arriveAcctAmt);
                startExtras.putString("realPayAmt", realPayAmt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a success code yields a banktn. Otherwise the second '|'-separated part of
            // resultMsg is shown, e.g. "E1|text" shows "text"; a message with no '|' is shown
            // whole.
            if (Constant.ResultCode.操作成功.equals(upmpInit.getResultCode())) {
                banktn = upmpInit.getBanktn();
                Logger.e("银联流水号：" + upmpInit.getBanktn());
                startExtras.putString("banktn", banktn);
            } else {
                String resultMsg = upmpInit.getResultMsg();
                if (resultMsg != null) {
                    String[] msgArr = resultMsg.split("\\|");
                    tv_error_msg.setText(msgArr.length > 1 ? msgArr[1] : resultMsg);
                }
            }

        }


    }

    /**
     * The #.00 pattern always gives two decimals but no leading zero below 1, e.g. 97 becomes
     * 97.00 and 0.5 becomes .50; rounding follows DecimalFormat's default HALF_EVEN.
     */
    public String formatAmt(double value) {
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upmp_charge_submit:
                Tools.showToast(this, "充值确认");
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.trade_pwd,
                        (ViewGroup) findViewById(R.id.root));
                final EditText et_pwd = (EditText) layout.findViewById(R.id.et_upmp_charge_trade_pwd);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("用户验证");
                builder.setView(layout);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payPwd = et_pwd.getText().toString();
                        // An empty password or one shorter than 7 characters only shows a toast;
                        // the dialog still closes after the button, so the user must tap submit
                        // again.
                        if (Tools.isNullOrEmpty(payPwd)) {
                            Tools.showToast(UpmpChargeActivity.this, "请输入支付密码");
                            return;
                        } else if (payPwd.length() < 7) {
                            Tools.showToast(UpmpChargeActivity.this, "密码错误");
                            return;
                        }
                        summitUserVerify();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create();
                builder.show();
                break;

            default:
                break;
        }

    }

    /**
     * 用户验证
     */
    public void summitUserVerify() {

        // request, httpListener and callServer are inherited members; each submit replaces request
        // and listener.
        request = NoHttp.createStringRequest(Constant.REST_URL, RequestMethod.POST);
        // frontTime is the device's local time, e.g. 2000-01-31 14:05:09, in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String frontTime = format.format(Calendar.getInstance().getTime());

        VipVerifyRequest verifyRequest = new VipVerifyRequest();

        verifyRequest.setFrontTime(frontTime);
        verifyRequest.setUserName(userName);

        // merCode is the first six characters of merchantID. A merchantID shorter than six makes
        // substring throw StringIndexOutOfBoundsException, while a null or empty one is only
        // logged and merCode is left unset.
        if (!Tools.isNullOrEmpty(merchantID)) {
            verifyRequest.setMerCode(merchantID.substring(0, 6));
        } else {
            Logger.e("商户存管交易账号(merchantID)为空");
        }

        // Only the value returned by PasswordEncoder.encodePassword goes into the JSON body, never
        // the typed text.
        String shaPayPwd = PasswordEncoder.encodePassword(payPwd, true);
        verifyRequest.setPayPwd(shaPayPwd);

        request.setDefineRequestBody(JSON.toJSONString(verifyRequest), "application/json");

        httpListener = new VerifyHttpListener();

        // Sent with what = 0; VerifyHttpListener ignores what, so it assumes this is the only
        // request in flight.
        callServer.add(this, 0, request, httpListener, true, true);
    }

    /**
     * 异步请求响应
     */
    class VerifyHttpListener implements HttpListener<String> {

        @Override
        public void onSucceed(int what, Response<String> response) {
            // A response code other than 200, or an empty body, is dropped without telling the
            // user.
            if (response.getHeaders().getResponseCode() == 200) {
                String resultStr = response.get();
                Logger.i(resultStr);
                if (!Tools.isNullOrEmpty(resultStr)) {
                    VipVerifyResponse verifyResponse = JSON.parseObject(resultStr, VipVerifyResponse.class);
                    String repCode = verifyResponse.getRepCode();

                    // A success code starts UnionPay only if onCreate stored a banktn; the failure
                    // code is shown as a wrong password; any other code shows the raw response in
                    // a dialog.
                    if (Constant.ResultCode.操作成功.equals(repCode)) {
                        String[] merAccCodeArr = verifyResponse.getMerAccCode();
                        for (String merAccCode : merAccCodeArr) {
                            Logger.i("商户交易账户：" + merAccCode);
                        }

                        String userRealName = verifyResponse.getUserRealName();
                        String userName = verifyResponse.getUserName();
                        String hello = "你好" + userName + "(" + userRealName + ")";

                        if (!Tools.isNullOrEmpty(banktn)) {
                            Tools.showToast(UpmpChargeActivity.this, hello + ",正在启动支付组件...");
                            // The plugin reports its outcome back through onActivityResult.
                            startUnionPay(UpmpChargeActivity.this, banktn, Constant.mMode);
                        } else {
                            Tools.showToast(UpmpChargeActivity.this, hello + ",获取银联流水号失败");
                        }

                    } else if (Constant.ResultCode.操作失败.equals(repCode)) {
                        Tools.showToast(UpmpChargeActivity.this, "密码错误");
                    } else {
                        showMessageDialog("操作失败", resultStr);
                    }
                }
            }
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            showMessageDialog("请求失败", exception.getMessage());
        }
    }

    /*************************************************
     * 通过银联工具类启动支付插件
     *************************************************/
    public void startUnionPay(final Activity activity, final String tn, final String mode) {
        // tn is the banktn saved in onCreate and mode is Constant.mMode; the result returns as an
        // activity result.
        UPPayAssistEx.startPay(activity, null, null, tn, mode);
    }


    /**
     * 消息弹框
     */
    public void showMessageDialog(CharSequence title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("哦知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     *************************************************
     * 处理银联手机支付控件返回的支付结果
     *************************************************
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no data, no dialog is shown and the caller is not relaunched.
        if (data == null) {
            return;
        }

        String msg = "";
        // 支付控件返回字符串:success、fail、cancel
        String str = data.getExtras().getString("pay_result");
        // success becomes pStatus 10, or 12 when verify rejects the signed data; fail becomes 9
        // and cancel 11. Any other value, or a JSONException on result_data, leaves msg empty and
        // keeps any earlier pStatus.
        if (str.equalsIgnoreCase("success")) {
            // 支付成功后，extra中如果存在result_data，取出校验
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                Logger.i("result_data:" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // 此处的verify，商户需送去商户后台做验签
                    boolean ret = verify(dataOrg, sign, Constant.mMode);
                    if (ret) {
                        // 验证通过后，显示支付结果
                        msg = "支付成功！";
                        startExtras.putString("pStatus", "10");
                    } else {
                        // 验证不过通过
                        msg = "验签不通过,请通过商户后台查询支付结果";
                        startExtras.putString("pStatus", "12");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 未收到签名信息
                msg = "支付成功！";
                startExtras.putString("pStatus", "10");
            }
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
            startExtras.putString("pStatus", "9");
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
            startExtras.putString("pStatus", "11");
        }

        // The caller is relaunched only after the user taps the button, so back2MerchantPlatform
        // sees the pStatus just stored.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                back2MerchantPlatform();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean verify(String msg, String sign64, String mode) {
        // 此处的verify，商户需送去商户后台做验签
        return true;
    }


    /**
     * 支付完成后重新唤起商户应用
     */
    public void back2MerchantPlatform() {

        Intent backIntent = new Intent();

        // startComponent must be present in the launching extras; toString on a null value throws
        // here before any relaunch.
        Logger.i(startExtras.getParcelable("startComponent").toString());

        // The explicit component sends the result to the app named by startComponent; only the
        // keys copied below go with it, not the whole of startExtras.
        backIntent.setComponent((ComponentName) startExtras
                .getParcelable("startComponent"));
        backIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Bundle extras = new Bundle();
        extras.putString("merchantID", merchantID);
        extras.putString("pStatus", startExtras.getString("pStatus"));
        extras.putString("trdAmt", startExtras.getString("trdAmt"));
        extras.putString("merFee", startExtras.getString("merFee"));
        extras.putString("ipsFee", startExtras.getString("ipsFee"));
        extras.putString("merFeeType", startExtras.getString("merFeeType"));
        extras.putString("ipsFeeType", startExtras.getString("ipsFeeType"));
        extras.putString("arriveAcctAmt", startExtras.getString("arriveAcctAmt"));
        extras.putString("realPayAmt", startExtras.getString("realPayAmt"));
        extras.putString("banktn", banktn);

        backIntent.putExtras(extras);
        startActivity(backIntent);
        // Finishes so that the relaunched caller replaces this screen.
        this.finish();
    }

    // 按后退键直接结束当前窗口
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling back2MerchantPlatform, so the caller is not relaunched and
        // gets no pStatus. Returning true for every key consumes all key presses, not just Back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
