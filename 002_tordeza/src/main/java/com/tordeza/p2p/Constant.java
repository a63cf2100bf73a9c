/*
 * Holds shared constants for the deposit gateway client: result codes, operation names and the
 * environment choice. A static initializer reads 后台服务环境 once at class load, sets mMode and the
 * base path, and derives URL, where the html5 activities post their forms, and REST_URL.
 */
package com.tordeza.p2p;

public class Constant {
	/** 后台服务环境 */
	public static 环境类型 后台服务环境 = 环境类型.商户生产;// [Modify]，进行测试请赋值为相应环境值
	/** 相应环境是否为生产环境标识 ：00：生产环境 01：测试环境*/
	public static String mMode="";
	
	/** 地址主路径 */
	private static String BASE_URL="";
	/** REST服务地址 */
	private static final String SERVICE_PATH = "resource/com.tordeza.p2p.deposit.service.resource.VipVerifyResource/verifyMember";
	public static final String URL;
	public static final String REST_URL;
	
	/** 结果代码 */
	public static final class ResultCode {
		/** 操作成功 */
		public static final String 操作成功 = "000000";
		/** 操作失败 */
		public static final String 操作失败 = "999999";
	}

	/** 操作类型 */
	public static final class Business {
		/** 开户 */
		public static final String CREATE_ACCT           =  "CREATE_ACCT";
		/** 充值 */
		public static final String RECHARGE              =  "RECHARGE";
		/** 提现*/
		public static final String WITHDRAWAL            =  "WITHDRAWAL";
		/** 投标*/
		public static final String BIDDING               =  "BIDDING";
		/** 还款*/
		public static final String REPAYMENT             =  "REPAYMENT";
		/** 债权转让*/
		public static final String CREDIT_ASSIGNMENT     =  "CREDIT_ASSIGNMENT";
		/** 组合冻结投资 */
		public static final String COMB_BIDDING          =  "COMB_BIDDING";
		/** 组合债权转让 */
		public static final String COMB_CREDIT_ASSIGNMENT =  "COMB_CREDIT_ASSIGNMENT";
	}
	
	/** 环境类型 */
	public static enum 环境类型 {
		/** 商户生产环境*/
		商户生产,
		/**商户测试环境*/
		商户测试,
		/**预测试环境 ，内部使用 */
		内部预测试,
		/**本机，内部使用*/
		严冲本机,
		/**SIT测试*/
		SIT测试,
	}
	
	static {
		// Field initializers run before this block, so the environment is already set here. Only
		// the production base can be overridden, through a JVM system property; every other case
		// uses a fixed base and sets mMode to 01.
		switch (后台服务环境) {
		case 商户生产:
			mMode = "00";
			BASE_URL = System.getProperty("tordeza.gateway", "https://deposit-gateway.example/p2p-deposit/");
			break;
		case 商户测试:
			mMode ="01";
			BASE_URL = "http://203.0.113.10:20010/p2p-deposit/";
			break;
		case SIT测试:
			mMode ="01";
			BASE_URL = "http://192.168.23.106:8001/p2p-deposit/";
			break;
		case 内部预测试:
			mMode ="01";
			BASE_URL = "http://192.168.23.40:8001/p2p-deposit/";
			break;
		case 严冲本机:
			mMode ="01";
			BASE_URL = "http://192.168.12.105/p2p-deposit/";
			break;
		}
		// URL and REST_URL are final and built here once by plain concatenation, so the base must
		// end in a slash; later changes to 后台服务环境 do not alter them.
		URL = BASE_URL+"gateway.htm";
		REST_URL = BASE_URL+SERVICE_PATH;		
	}
}
