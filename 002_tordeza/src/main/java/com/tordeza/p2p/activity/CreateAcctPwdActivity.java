/*
 * Collects and validates a new account's login password, trade password and security question,
 * then hands them to the bank-details screen. onCreate looks up the views and then sets up four
 * PassGuard fields that share one random cipher key, made once per instance. Tapping next runs a
 * chain of checks that stops at the first failure with a toast. Only when all of them pass are the
 * outputs, their MD5 signatures over key plus password, the key itself, and the question and
 * answer added to the incoming extras and sent on with startActivityForResult. The result returned
 * for that request is only logged.
 */
package com.tordeza.p2p.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.passguard.PassGuardEdit;
import cn.passguard.doAction;

import com.tordeza.commons.security.IpsVerify;
import com.tordeza.commons.security.MD5;
import com.tordeza.p2p.R;
import com.tordeza.p2p.config.ExitApp;
import com.tordeza.p2p.logger.IpsLogger;
import com.tordeza.p2p.utils.Utils;

/**
 * 创建账户--密码设置页面
 */

public class CreateAcctPwdActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_center;
    private TextView tvMerName;
    private Button btn_next_step;


    private TextView tv_pwd_protect_question;
    private Spinner sp_pwd_protect_question;
    /**
     * Holds the extras received from the caller, or an empty bundle when none came. The next step
     * adds its values here and forwards the whole bundle, so the caller's keys travel on as well.
     */
    private Bundle startExtras;


    /***
     * 登录密码Edittext
     */
    private PassGuardEdit et_login_pwd;
    /***
     * 再次输入登录密码Edittext
     */
    private PassGuardEdit et_login_pwd_again;

    /***
     * 交易密码Edittext
     */
    private PassGuardEdit et_trade_pwd;

    /***
     * 再次输入交易密码Edittext
     */
    private PassGuardEdit et_trade_pwd_again;


    /***
     * 密码保护问题答案Edittext
     */
    private EditText et_pwd_protect_answer;

    protected IpsLogger logger = IpsLogger.ipsLog();

    /***
     * 密码键盘随机因子（四个密码框共用）
     */
    private final String pSrandNum = IpsVerify.generatorKey(32);


    static {
        // A missing native library is caught and ignored, so loading this class does not fail at
        // this point.
        try {
            System.loadLibrary("PassGuard");
        } catch (UnsatisfiedLinkError e) {
            // the PassGuardEdit stand-in (stubs/) needs no native library
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.hideTitle(this);
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        setContentView(R.layout.create_acct_pwd);
        // initView must run first, because initPassGuard configures the PassGuardEdit fields that
        // initView looks up.
        initView();
        initPassGuard();
    }


    private void initView() {
        tv_center = (TextView) findViewById(R.id.textView_center);
        tvMerName = (TextView) findViewById(R.id.textView_createAcctPwd_merName);

        et_login_pwd = (PassGuardEdit) findViewById(R.id.et_createAcctPwd_login_pwd);
        et_login_pwd_again = (PassGuardEdit) findViewById(R.id.et_createAcctPwd_login_pwd_again);
        et_trade_pwd = (PassGuardEdit) findViewById(R.id.et_createAcctPwd_trade_pwd);
        et_trade_pwd_again = (PassGuardEdit) findViewById(R.id.et_createAcctPwd_trade_pwd_again);


        tv_pwd_protect_question = (TextView) findViewById(R.id.tv_createAcctPwd_pwd_protect_question);
        sp_pwd_protect_question = (Spinner) findViewById(R.id.spinner_createAcctPwd_pwd_protect_question);
        sp_pwd_protect_question.setPrompt("设置密码保护问题");


        et_pwd_protect_answer = (EditText) findViewById(R.id.et_createAcctPwd_pwd_protect_answer);
        btn_next_step = (Button) findViewById(R.id.btn_createAcctPwd_next_step);

        tv_center.setText("开户");

        startExtras = getIntent().getExtras();

        if (startExtras != null) {
            // When extras are given, pMerShowName must be among them; its value is shown as the
            // merchant name.
            tvMerName.setText(startExtras.get("pMerShowName").toString());
        } else {
            // With no extras, an empty bundle is kept so createAcctPwdNextStep can still add its
            // values and forward them.
            startExtras = new Bundle();
        }

        tv_pwd_protect_question.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);

    }

    private void initPassGuard() {
        // One no-op callback is shared for keyboard show and hide on all four fields.
        doAction action = new doAction() {
            @Override
            public void doActionFunction() {

            }
        };
        // The same key is given to all four fields and is later sent on as pSrandNum and put in
        // front of each password for its MD5 signature.
        et_login_pwd.setCipherKey(pSrandNum);
        et_login_pwd.setMaxLength(20);
        et_login_pwd.setButtonPress(true); // 启用键盘按键按下的效果
        et_login_pwd.setButtonPressAnim(true);
        et_login_pwd.setLongClickable(false);
        et_login_pwd.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY); // 设置随机键盘
        // Each typed key must match this single-character class: a letter, a digit, @, _ or a dot.
        // Length is capped at 20 just above.
        et_login_pwd.setInputRegex("[a-zA-Z0-9@_\\.]");
        et_login_pwd.setKeyBoardShowAction(action);
        et_login_pwd.setKeyBoardHideAction(action);
        et_login_pwd.initPassGuardKeyBoard();


        et_login_pwd_again.setCipherKey(pSrandNum);
        et_login_pwd_again.setMaxLength(20);
        et_login_pwd_again.setButtonPress(true); // 启用键盘按键按下的效果
        et_login_pwd_again.setButtonPressAnim(true);
        et_login_pwd_again.setLongClickable(false);
        et_login_pwd_again.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY); // 设置随机键盘
        et_login_pwd_again.setInputRegex("[a-zA-Z0-9@_\\.]");
        et_login_pwd_again.setKeyBoardShowAction(action);
        et_login_pwd_again.setKeyBoardHideAction(action);
        et_login_pwd_again.initPassGuardKeyBoard();

        et_trade_pwd.setCipherKey(pSrandNum);
        et_trade_pwd.setMaxLength(20);
        et_trade_pwd.setButtonPress(true); // 启用键盘按键按下的效果
        et_trade_pwd.setButtonPressAnim(true);
        et_trade_pwd.setLongClickable(false);
        et_trade_pwd.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY); // 设置随机键盘
        et_trade_pwd.setInputRegex("[a-zA-Z0-9@_\\.]");
        et_trade_pwd.setKeyBoardShowAction(action);
        et_trade_pwd.setKeyBoardHideAction(action);
        et_trade_pwd.initPassGuardKeyBoard();


        et_trade_pwd_again.setCipherKey(pSrandNum);
        et_trade_pwd_again.setMaxLength(20);
        et_trade_pwd_again.setButtonPress(true); // 启用键盘按键按下的效果
        et_trade_pwd_again.setButtonPressAnim(true);
        et_trade_pwd_again.setLongClickable(false);
        et_trade_pwd_again.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY); // 设置随机键盘
        et_trade_pwd_again.setInputRegex("[a-zA-Z0-9@_\\.]");
        et_trade_pwd_again.setKeyBoardShowAction(action);
        et_trade_pwd_again.setKeyBoardHideAction(action);
        et_trade_pwd_again.initPassGuardKeyBoard();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_createAcctPwd_next_step:  // 下一步

                createAcctPwdNextStep();
                break;

            case R.id.button_left: // 返回

                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 创建账户密码正确性校验并携带参数跳转
     */
    private void createAcctPwdNextStep() {
        // getOutput1 gives the field's output string, and getPassLevel gives an int array of which
        // only the first two elements are read below.
        String loginPwd = et_login_pwd.getOutput1();
        int[] login_pwd_level = et_login_pwd.getPassLevel();
        String loginPwdAgain = et_login_pwd_again.getOutput1();

        String tradePwd = et_trade_pwd.getOutput1();
        int[] trade_pwd_level = et_trade_pwd.getPassLevel();
        String tradePwdAgain = et_trade_pwd_again.getOutput1();

        String pQuestion = sp_pwd_protect_question.getSelectedItem().toString();
        String pAnswer = et_pwd_protect_answer.getText().toString().trim();

        // Checks run in this order, and the first one that fails shows its toast and ends the
        // method, so nothing is sent unless every check passes.
        if (Utils.checkNullOrEmpty(loginPwd)) {
            Utils.showToast(CreateAcctPwdActivity.this, "请设置登陆密码");
        } else if (login_pwd_level[0] < 2|| login_pwd_level[1] == 1) {
            Utils.showToast(CreateAcctPwdActivity.this,  "登陆密码必须为8至20位字母数字组合");
        } else if (et_login_pwd.getText().toString().length() < 8) {
            Utils.showToast(CreateAcctPwdActivity.this, "登陆密码必须为8至20位字母数字组合");
        } else if (et_trade_pwd.getText().toString().length() < 8) {
            Utils.showToast(CreateAcctPwdActivity.this, "交易密码必须为8至20位字母数字组合");
        } else if (Utils.checkNullOrEmpty(loginPwdAgain)) {
            Utils.showToast(CreateAcctPwdActivity.this, "请再次输入登陆密码!");
        } else if (!loginPwd.equals(loginPwdAgain)) {
            Utils.showToast(CreateAcctPwdActivity.this, "两次登陆密码不一致");
        } else if (Utils.checkNullOrEmpty(tradePwd)) {
            Utils.showToast(CreateAcctPwdActivity.this, "请设置交易密码!");
        }  else if (trade_pwd_level[0] < 2|| trade_pwd_level[1] == 1) {
            Utils.showToast(CreateAcctPwdActivity.this,
                    "交易密码必须为8至20位字母数字组合");
        } else if (Utils.checkNullOrEmpty(tradePwdAgain)) {
            Utils.showToast(CreateAcctPwdActivity.this, "请再次输入交易密码!");
        } else if (!tradePwd.equals(tradePwdAgain)) {
            Utils.showToast(CreateAcctPwdActivity.this, "两次交易密码不一致");
        } else if (loginPwd.equals(tradePwd)) {
            // The login and trade passwords are refused when their outputs are equal.
            Utils.showToast(CreateAcctPwdActivity.this, "登录密码和交易密码不能一致");
        } else if ("设置密码保护问题".equals(pQuestion)) {
            // The spinner still showing the same text as the prompt set in initView means no
            // question was picked.
            Utils.showToast(CreateAcctPwdActivity.this, "请设置密码保护问题");
        } else if (Utils.checkNullOrEmpty(pAnswer)) {
            Utils.showToast(CreateAcctPwdActivity.this, "请填写密码保护答案");
        } else {
            Utils.showToast(CreateAcctPwdActivity.this, "跳转到银行信息设置页面");
            startExtras.putString("pTranPwd", tradePwd);
            startExtras.putString("pLogPwd", loginPwd);
            // Each signature is MD5.sign over the key followed by the password, so with key K and
            // password P it signs KP.
            startExtras.putString("pTranSign", MD5.sign(pSrandNum + tradePwd));
            startExtras.putString("pLogSign", MD5.sign(pSrandNum + loginPwd));
            startExtras.putString("pSrandNum", pSrandNum);

            startExtras.putString("pQuestion", pQuestion);
            startExtras.putString("pAnswer", pAnswer);

            Intent intent = new Intent(CreateAcctPwdActivity.this, CreateAcctBnkActivity.class);
            // If CreateAcctBnkActivity is already in the task, the activities above it are closed
            // before it receives this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(startExtras); // 需要向下一个页面传递的参数
            // The button's id doubles as the request code, and onActivityResult matches on the
            // same value.
            startActivityForResult(intent, R.id.btn_createAcctPwd_next_step); // 向下一个Activity发送请求
        }
    }

    /**
     * 处理按键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 点击返回键
        // Only the first back press finishes the screen, and repeats from a held key are ignored.
        // Every key, back included, then returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == R.id.btn_createAcctPwd_next_step && resultCode == RESULT_OK) {
            // The string stored under result in the returned extras is passed to logger.e. Other
            // request codes, or any result other than RESULT_OK, are ignored.
            String result = data.getExtras().getString("result");
            logger.e(result);
        }

    }
}
