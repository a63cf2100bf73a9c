/*
 * Estimates interest from principal, annual rate, term and term unit, and formats money amounts.
 * getRate first computes simple interest for the term unit; for repayment way 1 it then replaces
 * that with the total interest of equal monthly instalments. getFormattedRate passes the result
 * through the shared df. The getAmountFromat overloads scale to 亿, 万 or 元 and keep two decimals,
 * rounded down.
 */
package com.quanotix.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Calculator {
	/**
	 * Shared formatter that groups thousands and shows at most two decimals with DecimalFormat's
	 * default HALF_EVEN rounding.
	 */
	private static DecimalFormat df= new DecimalFormat("###,###,###.##");
	public static final int EQUIVALENT_PRINCIPAL = 1;
	public static final int PAY_MONTHLY = 2;
	public static final int ONE_OFF = 3;
	/**
	 * 计算利息收益
	 * @param principal	本金
	 * @param repayWay	偿还方式： 1等本等息 2按月付息  3一次性还款
	 * @param apr	年化收益
	 * @param period 投资时间
	 * @param creditType 标的类型 0:月标;1:天标;-1:年标
	 * @return
	 */
	public static double getRate(double principal, int repayWay, float apr, int period,int creditType)
	{
		double rate = 0;
		// Monthly rate as a fraction, e.g. apr 12 gives 0.01.
		double monthly = (apr / 12.0) / 100.0;
		//0:月标;1:天标;-1:年标
		int periodNumber=0;
		// For any other creditType, rate stays 0 and periodNumber stays 0.
		if(creditType==0)
		{
			// Simple monthly interest: apr 12, period 6, principal 10000 gives 0.01*6*10000 = 600.
			rate = (apr / 12) / 100 * period * principal;
			periodNumber=period;
		}else if(creditType==1){
			// Daily interest on a 360-day year: apr 12, 30 days, 10000 gives 100; the instalment
			// count is fixed at 1 month.
			rate = (apr / 360) / 100 * period* principal;
			periodNumber=1;
		}else if(creditType==-1)
		{
			// Yearly interest: apr 10, period 1, 10000 gives 1000, spread over 12 instalments.
			rate = (apr / 100) * period * principal;
			periodNumber=12*period;
		}
		switch (repayWay) {
		case EQUIVALENT_PRINCIPAL:	//等本等息
			// Instalment formula: 10000 at apr 12 over 12 months gives about 888.49 a month, so
			// rate is about 888.49*12-10000 = 661.85; with periodNumber 0 or a zero rate the
			// division by zero yields a non-finite result.
			double sum = (principal* monthly * Math.pow((1 + monthly), periodNumber)) / (Math.pow((1 + monthly), periodNumber) - 1);
			rate = sum * periodNumber - principal;
			break;
		// Ways 2 and 3 keep the simple interest computed above.
		case PAY_MONTHLY:	//按月付息
			break;
		case ONE_OFF:	//一次性还款
			break;
		default:
			break;
		}
		return rate;
	}
	/**
	 * 格式化利息收益
	 * @param principal	本金
	 * @param repayWay	偿还方式： 1等本等息 2按月付息  3一次性还款
	 * @param apr	年化收益
	 * @param period 投资时间
	 * @param creditType 标的类型 0:月标;1:天标;-1:年标
	 * @return
	 */
	public static String getFormattedRate(int principal, int repayWay, float apr, int period,int creditType)
	{
		return df.format(getRate(principal, repayWay, apr, period, creditType));
	}
	public static String getAmountFromat(double sum){
		// The "0.00" suffix forces two decimals, and FLOOR cuts extra digits, so 12345 becomes
		// 1.2345 and shows as "1.23万".
		DecimalFormat decimalFormat=new DecimalFormat("###########0.00");
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setGroupingSize(0);
		decimalFormat.setRoundingMode(RoundingMode.FLOOR);
		// 100000000 gives "1.00亿"; 9999.999 stays below 10000 and gives "9999.99元".
		if(sum >= 100000000){
			sum = sum * 1e-08;	//转化成亿
			return decimalFormat.format(sum)+"亿";
		} else if(sum >= 10000){
			sum = sum * 1.0/10000;	//转化成万
			return decimalFormat.format(sum)+ "万";
		} else{
			return decimalFormat.format(sum)+"元";
		}
	}
	public static String getAmountFromat(String ov){
		DecimalFormat decimalFormat=new DecimalFormat("###########0.00");
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setGroupingSize(0);
		decimalFormat.setRoundingMode(RoundingMode.FLOOR);
		// Throws NumberFormatException for non-numeric text and NullPointerException for null.
		double sum=Double.parseDouble(ov);
		if(sum >= 100000000){
			sum = sum * 1e-08;	//转化成亿
			return decimalFormat.format(sum)+"亿";
		} else if(sum >= 10000){
			sum = sum * 1.0/10000;	//转化成万
			return decimalFormat.format(sum)+ "万";
		} else{
			return decimalFormat.format(sum)+"元";
		}
	}
}
