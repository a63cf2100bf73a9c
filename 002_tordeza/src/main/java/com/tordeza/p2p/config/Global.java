package com.tordeza.p2p.config;

/**
 * 原生插件的全局参数
 */
public class Global {
	/** 设备号、系统号（BaseActivity启动时取得） */
	public static String DeviceNumber;
	public static String SystemNo;

	/** 获取密钥(10001)用的静态3DES密钥、向量和证书MD5 */
	public static final String STATIC_DES_KEY = "ips3desStaticKey20150601";
	public static final String STATIC_DES_IV = "p2pIv001";
	public static final String STATIC_CERT_MD5 = "tordezaStaticCertMd5";

	/** 10001返回的动态密钥，用于10002-10012 */
	public static String DYNAMIC_DES_KEY;
	public static String DYNAMIC_DES_IV;
	public static String DYNAMIC_CERT_MD5;

	/** 操作成功 / 业务受理中 */
	public static final String OPERATE_SUCCESS = "MG00000F";
	public static final String IPS_IS_DEALING = "MG00008F";

	public static int cookieFlag = 0;

	/** 插件所在应用的包名与各业务界面 */
	public static final String IPS_P2P_PLUGIN_PACKAGE = "com.quanotix.yumanjinrong";
	public static final String IPS_P2P_PLUGIN_CREATE_ACCT = "com.tordeza.p2p.activity.CreateAcctActivity";
	public static final String IPS_P2P_PLUGIN_RECHARGE = "com.tordeza.p2p.activity.RechargeActivity";
	public static final String IPS_P2P_PLUGIN_WITHDRAWAL = "com.tordeza.p2p.activity.WithdrawalActivity";
	public static final String IPS_P2P_PLUGIN_CREDIT_ASSIGNMENT = "com.tordeza.p2p.activity.CreditAssignmentActivity";
	public static final String IPS_P2P_PLUGIN_BIDDING = "com.tordeza.p2p.activity.BiddingActivity";
	public static final String IPS_P2P_PLUGIN_PEPAYMENT = "com.tordeza.p2p.activity.RepaymentActivity";
}
