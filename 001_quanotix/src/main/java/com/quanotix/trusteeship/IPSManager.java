/*
 * Connects server replies with the third-party trusteeship plugin. The Volley listener from
 * getIPSListener passes each JSON reply to sendIPSProcess. On success, sendIPSProcess copies the
 * reply's non-blank fields whose keys start with "p" into a Bundle and starts the plugin for the
 * given business code. On error -31 it offers the account-opening screen, and on any other error
 * it toasts the server message. When the plugin returns, getIntentFromIPS reads the result codes
 * from the intent extras, sets RESULT_OK and broadcasts refresh actions by business code. It may
 * then close the activity through delayFinish.
 */
package com.quanotix.trusteeship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.Response;
import com.tordeza.p2p.utils.IPSp2pPluginAssist;
import com.quanotix.engine.DataHandler;
import com.quanotix.fragment.mhjr.main.TransferRouteFragment;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.L;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 环讯工具类
 */
public class IPSManager {

    /** 环讯请求处理 */
    public static void sendIPSProcess(final Activity startAct , JSONObject json , int businessCode){
        // A null reply does nothing and shows no message to the user.
        if(json != null){
            L.d("IPSManager" , "sendIPSProcess() " + json);
            switch (JSONManager.getError(json)) {
                case -1://成功
                    // Business code 0 counts as no operation chosen. Any other code is passed
                    // unchanged to the plugin.
                    if(businessCode != 0) {//根据业务类型来执行环讯相关操作
                        Bundle bundle = makeBundleFromJson(json);
                        // An empty bundle means the reply had no usable "p" fields, so the plugin
                        // is not started.
                        if(bundle.keySet().size() > 0){
                            IPSp2pPluginAssist.start2IPSp2pPlugin(businessCode, startAct, bundle);
                        } else {
                            ToastManager.showShort(startAct , "环讯业务参数构造失败，请重试");
                        }
                    } else {
                        ToastManager.showShort(startAct, "请选择正确的业务类型");
                    }
                    break;
                // Error -31 means the user has no account yet. Confirming opens
                // OpenAccountActivity and then finishes the current activity half a second later.
                case -31:
                    View.OnClickListener _lis = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UIManager.switcher(startAct, OpenAccountActivity.class);
                            delayFinish(startAct);
                        }
                    };
                    UIManager.getCommonDialog(startAct, "检测到您尚未开户，立即开户？", _lis).show();
                    break;
                default:
                    ToastManager.showShort(startAct, JSONManager.getMsg(json));
                    break;
            }
        }
    }

    /** 将json中以p开头且非空的字段放入bundle,并返回bundle */
    private static Bundle makeBundleFromJson(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String keyName = iterator.next();
            // optString gives "" for a value it cannot read, and isNotBlank drops empty or
            // whitespace-only values. For example, {"pA":"x","pB":" ","c":"y"} yields a bundle
            // holding only pA.
            String value = json.optString(keyName);
            if (keyName.startsWith("p") && StringUtils.isNotBlank(value)) {
                bundle.putString(keyName, value);
            }
        }
        return bundle;
    }

    /** 环讯请求监听 */
    public static Response.Listener<JSONObject> getIPSListener(final Activity act , final int businessCode) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Logs the whole reply before handling it. response is dereferenced here, so it
                // must not be null.
                L.v(response.toString());
                sendIPSProcess(act ,response , businessCode);
            }
        };
        return listener;
    }

    /** 从环讯跳转出来后进行相关操作处理 */
    public static void getIntentFromIPS(Activity act , Intent intent , int businessCode , boolean finishAct){
        Bundle bundle = intent.getExtras();
        String msgStr ;
        String value ;
        if(bundle != null) {
            // The first extra whose value is one of the two recognised codes decides the outcome,
            // and the method then returns. If no extra matches, nothing is shown and no result is
            // set.
            for (String key : bundle.keySet()) {
                value = bundle.getString(key);
                L.v("IPSManager" , "getIntentFromIPS() key:" + key + " value : " + value);
                if("MG00000F".equals(value)){//业务处理成功,由于业务抽象,这里业务处理相同,并在方法中拆分业务
                    // RESULT_OK is set even when finishAct is false, so a caller that started this
                    // activity for a result sees success either way.
                    act.setResult(Activity.RESULT_OK);
                    msgStr = "";
                    // The message and the refresh broadcast depend on the business code. A code
                    // not listed here leaves msgStr empty, and that empty text is passed to the
                    // toast.
                    switch (businessCode){
                        case 100://开通环讯账户成功
                            msgStr = "开通环讯账户成功";
                            break;
                        case 101://充值成功
                            msgStr = "充值成功";
                            act.sendBroadcast(new Intent("com.quanotix.refresh_user"));
                            break;
                        case 102://提现成功
                            msgStr = "提现成功";
                            act.sendBroadcast(new Intent("com.quanotix.refresh_user"));
                            break;
                        case 103://债权转让成功
                            // The static flag marks the transfer fragment for reloading, and the
                            // broadcast reaches receivers that are already registered.
                            TransferRouteFragment.isRefresh = true;
                            act.sendBroadcast(new Intent("com.quanotix.refresh_trans_list"));
                            msgStr = "债权转让成功";
                            break;
                        case 104:
                            msgStr = "操作成功";
                            act.sendBroadcast(new Intent("com.quanotix.refresh_index"));
                            break;
                        case 105://还款成功
                            msgStr = "还款成功";
                            // DataHandler.update is a shared static flag. It is set here together
                            // with the user refresh broadcast.
                            DataHandler.update = true;
                            act.sendBroadcast(new Intent("com.quanotix.refresh_user"));
                            break;
                    }
                    ToastManager.showShort(act , msgStr);
                    if(finishAct) delayFinish(act);
                    return;
                } else if("MG00008F".equals(value)){//业务受理中,由于业务抽象,这里业务处理相同,并在方法中拆分业务
                    // The processing code also sets RESULT_OK. Only business code 103 sends a list
                    // refresh in this case.
                    act.setResult(Activity.RESULT_OK);
                    msgStr = "IPS受理中！";
                    switch (businessCode){
                        case 103://债权转让
                            act.sendBroadcast(new Intent("com.quanotix.refresh_trans_list"));
                            break;
                    }
                    ToastManager.showShort(act , msgStr);
                    if(finishAct) delayFinish(act);
                    return;
                }
            }
        } else {//环讯操作失败
            ToastManager.showShort(act , "环讯操作失败");
        }
    }

    /** 执行关闭操作 */
    public static void delayFinish(final Activity from){
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread. finish then runs there 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                from.finish();
            }
        } , 500);
    }
}
