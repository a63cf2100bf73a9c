/*
 * Defines integer codes that label the app's pages, one public constant per page, numbered
 * consecutively from 200 to 228 with no value used twice, so a page can be identified by a single
 * int.
 */
package com.quanotix.manager;

/**
 * Holds only static final ints and no state; being compile-time constants, their values are copied
 * into the code that uses them when that code is compiled.
 */
public class AppConstant {
	/**
	 * Numbering starts at 200 and each following constant adds one, so a new page code should take
	 * 229 to stay distinct from all 29 existing ones.
	 */
	public static final int APP_NEW_BID = 200;
	public static final int APP_HOUQIBAO = 201;
	public static final int APP_TIYANBIAO = 202;//导购-体验标
	public static final int APP_HUOQIBAOXQ = 203;//活期宝详情
	public static final int App_HUOQIBAOINVESTrECORDS = 204;//活期宝投资记录
	public static final int APP_HUOQIBAOPROJECTDETAILS= 205;//活期宝项目详情
	public static final int APP_BIDPROJECTDETAILS = 206;//散标投资项目详情
	public static final int APP_TIYANPROJECTDETAILS = 207;//体验标项目详情
	public static final int APP_DUMMYACCOUNTAMOUNT = 208;//虚拟账户金额
	public static final int APP_REDPACKETMANAGE = 209;//红包管理
	public static final int APP_DUMMYACCOUNTMANAGE = 210;//虚拟账户管理
	public static final int APP_MYMALLHOME = 211;//我的商城首页
	public static final int APP_MYMALLPRODUCTDETAILS = 212;//商城项目详情
	public static final int APP_MYACCPETGOODSADDRESS = 213;//查看已添加的地址页
	public static final int APP_ADDACCPETGOODSADDRESS = 214;//接收实物地址
	public static final int APP_EXCHANGEGOODSRECORD = 215;//积分兑换实物记录
	public static final int APP_HQBACCOUNTBILLS = 216;//活期宝账户账单
	public static final int APP_EXCHANGEGOODS = 217;//积分兑换实物
	public static final int APP_EXCHANGINACCOUNTRECORD = 218;//积分兑入虚拟账户记录
	public static final int APP_EXCHANGOUTACCOUNTRECORD = 219;//虚拟账户兑换记录
	public static final int APP_LARGETOTARYHOME = 220;//大转盘抽奖首页
	public static final int APP_LARGETOTARYCHOUJIANG = 221;//大转盘抽奖页
	public static final int APP_ZHONGJIANGRECORD = 222;//中奖记录
	/*** 标志创建账户页面 */
	public final static int APP_CREATE_ACCOUNT = 223;
	/*** 标志充值页面 */
	public final static int APP_RECHARGE = 224; 
	/*** 标志快速充值信息查询页面 */
	public final static int APP_QUERY_CREATE_INFO = 225;
	/*** 标志活期宝账户充值页面 */
	public final static int APP_HQB_ACCOUNT_RECHARGE = 226;
	/*** 标志活期宝账户提现页面 */
	public final static int APP_HQB_ACCOUNT_WITHDRAWAL = 227;

	/*** 标志账户人民币余额页面 */
	public final static int APP_ACCOUNT_REMAIN_MONEY = 228;
}
