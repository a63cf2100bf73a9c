/*
 * Routes payment actions to one of two paths based on the static platform setting. With IPS_PNR
 * each action builds a URL from its parameters and sends it with an IPSManager listener carrying a
 * per-action code; otherwise the parameters go to PayManager with a Chinese label. The platform
 * also picks the display name that the payment page shows as its title.
 */
package com.quanotix.trusteeship;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.quanotix.engine.DataHandler;

import java.util.Map;

public class TrusteeshipMgr {

  /**
   * Public and mutable. Every method reads it at call time, so changing it switches all later
   * calls.
   */
  public static PayPlatform platform = PayPlatform.IPS_PNR;

  private static final boolean ENABLE = true;

  public enum PayPlatform {
    CHINA_PNR,
    YEE_PAY,
    IPS_PNR
  }

  /**
   * ENABLE is the constant true, so this always returns true.
   */
  public static boolean isEnable() {
    return ENABLE;
  }

  /**
   * Maps each platform to its name. The default "资金托管" is returned only when platform is null,
   * since all three values are matched.
   */
  public static String getPlatformName() {
    String name = "资金托管";

    if(platform == PayPlatform.CHINA_PNR) {
      name = "汇付资金";
    }else if(platform == PayPlatform.YEE_PAY) {
      name = "易宝支付";
    }else if(platform == PayPlatform.IPS_PNR) {
      name = "环迅资金";
    }

    return name;
  }

  /**
   * 还款（垫付）
   * @param activity 请求的Activity
   * @param queue 请求Queue
   * @param params 请求参数
   */
  public static void repayment(Activity activity, RequestQueue queue, Map<String, String> params) {
    // Repayment uses listener code 105 and bidding uses 104; both debt trades share 103.
    if(platform == PayPlatform.IPS_PNR) {
      DataHandler.sendRequest(queue,DataHandler.getBuildUrl(params), IPSManager.getIPSListener(activity,105),activity);
    }else {
      PayManager.sendProcessToPay(activity,queue,params, "还款", false);
    }
  }

  /**
   * 投资
   * @param activity 请求的Activity
   * @param queue 请求Queue
   * @param params 请求参数
   */
  public static void bidInvest(Activity activity, RequestQueue queue, Map<String, String> params) {
    if(platform == PayPlatform.IPS_PNR) {
      DataHandler.sendRequest(queue,DataHandler.getBuildUrl(params), IPSManager.getIPSListener(activity,104),activity);
    }else {
      // Bidding is the only action that passes true as PayManager's last argument; the other three
      // pass false.
      PayManager.sendProcessToPay(activity, queue, params, "投标", true);
    }
  }

  /**
   * 债权竞拍(利率竞拍 拍卖)
   * @param activity 请求的Activity
   * @param queue 请求Queue
   * @param params 请求参数
   */
  public static void debtTradeForAuction(Activity activity, RequestQueue queue, Map<String, String> params) {
    if(platform == PayPlatform.IPS_PNR) {
      DataHandler.sendRequest(queue,DataHandler.getBuildUrl(params), IPSManager.getIPSListener(activity,103),activity);
    }else {
      PayManager.sendProcessToPay(activity,queue,params, "债权竞拍", false);
    }
  }

  /**
   * 债权成交(利率 定向)
   * @param activity 请求的Activity
   * @param queue 请求Queue
   * @param params 请求参数
   */
  public static void debtTradeForDirect(Activity activity, RequestQueue queue, Map<String, String> params) {
    if(platform == PayPlatform.IPS_PNR) {
      DataHandler.sendRequest(queue,DataHandler.getBuildUrl(params), IPSManager.getIPSListener(activity,103),activity);
    }else {
      PayManager.sendProcessToPay(activity,queue,params, "债权成交", false);
    }
  }

}
