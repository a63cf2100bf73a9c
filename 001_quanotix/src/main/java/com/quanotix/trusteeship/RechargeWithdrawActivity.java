/*
 * Serves both top-up and withdrawal, chosen by the boolean extra "isRechange" that onCreate reads
 * once. onCreate sets the title, relabels the form and builds the Volley queue, then asks the
 * server for balances with request "145". initalHand fills the balance views and, in withdrawal
 * mode, stores the withdrawable limit in withDrawals. The confirm button runs doCommit, which
 * checks the amount against that limit and sends request "144" with an IPSManager listener.
 * onNewIntent hands any new intent to IPSManager with the same code that doCommit used.
 */
package com.quanotix.trusteeship;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.utils.L;
import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity;
import com.quanotix.activity.WithdrawRecordActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.ActivityUtils;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.utils.T;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * Description:充值或者提现界面
 */
public class RechargeWithdrawActivity extends BaseActivity implements
        OnClickListener{

    /**
     * True for top-up and false for withdrawal. It is fixed in onCreate and then read by the view
     * setup, the reply handler, doCommit and onNewIntent to pick labels, keys and codes.
     */
    private boolean isReChange;
    private EditText amount;
    private Button button;

    private RequestQueue requen;

    /**
     * Withdrawable limit taken from the balance reply. It stays 0.0 until that reply arrives, so
     * before then any positive withdrawal is refused.
     */
    double withDrawals;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_withdraw);
        isReChange = getIntent().getBooleanExtra("isRechange", false);
        L.d("isRechage = " + isReChange);
        if (isReChange){
            TitleManager.showTitle(this, null,
                    R.string.recharge, true, 0, R.string.tv_back, 0);
        } else {
            TitleManager.showTitle(this, null, R.string.withdraw_cash,
                    true, 0, R.string.tv_back, R.string.withraw_record);
        }
        // initView must come after setContentView because it looks up views. The queue is created
        // before initInfo because initInfo sends on it.
        initView();
        requen = Volley.newRequestQueue(this);
        initInfo();
    }
    /**
     * 初始化物件
     */
    @SuppressLint("NewApi")
    private void initView() {

        // Top-up mode reuses the withdrawal layout: it relabels the amount titles and hides the
        // withdrawable-limit line.
        if (isReChange){
            ((TextView)findViewById(R.id.tv_txOrCj)).setText("充值金额");
            ((TextView)findViewById(R.id.title_usableAmount)).setText("其中可用余额为");
            findViewById(R.id.available_amount).setVisibility(View.GONE);
        }

        amount = (EditText) findViewById(R.id.withdraw_amount);

        // The title's right area opens the withdrawal record; this listener is attached in both
        // modes.
        LinearLayout right = (LinearLayout) findViewById(R.id.top_right_ll);
        right.setOnClickListener(this);
        button = (Button) findViewById(R.id.withdraw_ok);
        button.setOnClickListener(this);
    }

    /**
     * Handles the reply to initInfo's request, with m.obj cast to the JSON body and m.what
     * compared against -320 and -31. Those two codes first raise a dialog, but the balance update
     * below still runs for every code. A missing key throws a JSONException that the catch
     * swallows, so any views after the failing line stay unchanged.
     */
    private Handler initalHand = new Handler() {
        @Override
        public void handleMessage(Message m) {
            JSONObject job = (JSONObject) m.obj;
            try {
                System.out.println("msg.what=" + m.what + " ,obj = "
                        + m.obj);

                TextView total = (TextView) findViewById(R.id.totalAmount);
                TextView rest = (TextView) findViewById(R.id.restAmount);
                TextView  maxAmount = (TextView) findViewById(R.id.available_amount);
                if (m.what == -320) {
                    // For -320 the dialog either closes the page or sends request "172" with the
                    // user id to PayManager, labelled as binding a bank card.
                    OnClickListener cancelListener = new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    };

                    OnClickListener confirmListener = new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            Map<String, String> param = DataHandler.getParameters("172");

                            param.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
                            param.put("user_id", BaseApplication.getInstance().getCurrentUser().getId());

                            PayManager.sendProcessToPay(fa, requen, param, "绑定银行卡", true);
                        }
                    };

                    Dialog dialog = UIManager.getCommonDialog(fa,
                            job.optString("msg"), cancelListener,
                            confirmListener);

                    dialog.show();

                }else if (m.what == -31) {
                    // 未开户
                    OnClickListener _lis = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 跳转到开户页面
                            UIManager.switcher(RechargeWithdrawActivity.this, OpenAccountActivity.class);
                            // The page is finished after switching, so it is not left behind the
                            // account-opening page.
                            ActivityUtils.delayFinish(RechargeWithdrawActivity.this);
                        }
                    };
                    UIManager.getCommonDialog(RechargeWithdrawActivity.this, "检测到您尚未开户，立即开户？", _lis).show();
                }

                if (isReChange){
                    total.setText(T.parseDouble(job.getDouble("userBalance")));
                    // Top-up shows "balance" as the usable amount and falls back to
                    // "withdrawalAmount" when "balance" is missing or JSON null, since isNull
                    // covers both. For example, {"balance":null,"withdrawalAmount":80} shows the
                    // 80 value.
                    rest.setText(T.parseDouble(job.optDouble(job.isNull("balance") ? "withdrawalAmount" : "balance")));
                } else {
                    // The limit is stored before any view is set, so it is kept even if a later
                    // line throws.
                    withDrawals = job.getDouble("withdrawalAmount");
                    total.setText(T.parseDouble(job.getDouble("userBalance")));
                    rest.setText(T.parseDouble(job.getDouble("withdrawalAmount")));

                    // bczgtxje is a format string that receives the limit; the result is parsed as
                    // HTML so that markup in the resource is rendered.
                    maxAmount.setText(Html.fromHtml(String.format(getString(R.string.bczgtxje), T.parseDouble(job.getDouble("withdrawalAmount")))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the current user's id under both userId and user_id; the reply is delivered to
     * initalHand.
     */
    private void initInfo() {
        Map<String, String> mp = DataHandler.getNewParameters("145");
        BaseApplication ba = BaseApplication.getInstance();
        mp.put("userId", ba.getCurrentUser().getId() + "");
        mp.put("user_id", ba.getCurrentUser().getId() + "");
        DataHandler.sendPostRequest(requen, mp, this, initalHand, true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdraw_ok:
                doCommit();
                break;
            case R.id.top_right_ll:
                // 提现记录
                UIManager.switcher(this, WithdrawRecordActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("WithdrawCashActivity.onActivityResult()"+ "resultCode =" + resultCode);
        // Re-enables the confirm button only when request code 2056 comes back with RESULT_OK;
        // every other result is ignored.
        if (requestCode == 2056 && resultCode == RESULT_OK) {
            button.setEnabled(true);
        }
    }

    /**
     * Builds request "144" with app=1 and the user id under both keys. Top-up adds OPT=224 and
     * withdrawal adds type=1.
     */
    private void doCommit() {
        Map<String, String> mp = DataHandler.getNewParameters("144");
        if (isReChange){
            mp.put("OPT",String.valueOf(224));
        }
        mp.put("app", "1");
        mp.put("user_id", ((BaseApplication) getApplication()).getCurrentUser()
                .getId() + "");
        mp.put("userId", ((BaseApplication) getApplication()).getCurrentUser()
                .getId() + "");
        // Parallel arrays: ets[i] is checked, ss[i] names it in the empty-field toast, and par[i]
        // is the key it is stored under. ets holds one field, so the loop runs once.
        EditText[] ets = { amount };
        String[] ss = { "提现金额", "交易密码" };
        if (isReChange) {
            ss[0] = "充值金额";
        }
        String[] par = { "amount" };
        for (int i = 0; i < ets.length; i++) {
            String str = ets[i].getText().toString();
            if (i == 1) {
                str = DataHandler.encrypt3DES(str);
            }
            // An empty amount moves focus to the field and stops with a toast that names it.
            if (str.equals("")) {
                ets[i].requestFocus();
                ToastManager.showShort(this, "请输入" + ss[i]);
                return;
            } else {
                mp.put(par[i], str);
            }
        }
        // Only withdrawal checks the number. With a limit of 500.0, "600" is refused and "500"
        // passes. Top-up sends the text without parsing it.
        if (!isReChange){
            double money;
            try {
                money = Double.valueOf(amount.getText().toString());
            } catch (NumberFormatException e) {
                // Text such as a lone "." is no amount.
                ToastManager.showShort(this, "请输入合适的金额");
                return;
            }
            if (money > withDrawals){
                ToastManager.showShort(this,"提现金额超出可提金额，请重新输入");
                return;
            }
        }

        if (!isReChange){
            mp.put("type", "1");
        }
        mp.put("amount", amount.getText().toString());
        // The URL is built from the whole map, and the IPSManager listener is coded 101 for top-up
        // and 102 for withdrawal.
        DataHandler.sendRequest(requen, DataHandler.getBuildUrl(mp),
                IPSManager.getIPSListener(this,isReChange?101:102), fa);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same 101 or 102 code that doCommit gave its listener.
        IPSManager.getIntentFromIPS(fa, intent,isReChange?101:102,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so the queue does not keep running after the page is gone.
        requen.stop();
    }

}
