/*
 * Carries one bid's investment-page data together with a msg and error pair and a list of
 * RedPacket entries, as getter and setter pairs with no derived values. Amounts are doubles, the
 * annual rate is a float, and several counts and progress values are strings. Name and
 * InvestmentAmount are public fields, reachable directly as well as through their accessors.
 */
package com.quanotix.entity;

import java.util.List;

public class InvestBid {
	/**
	 * The message and error code sit beside the bid data; nothing here links a nonzero error to
	 * any other field.
	 */
	private String msg;
	private int error;
	/**
	 * Public and capitalised, so a direct write to Name bypasses setName; both routes change the
	 * same field.
	 */
	public String Name;
	private String borrowid;  //标ID
	private String creditRating;      //资金分类
	private String title;
	private String views;            //标的浏览量
	private String investNum;   //投资人数
	private double needAmount;    //项目金额
	private double minTenderedSum;    	//起投金额
	/**
	 * Public like Name. setInvestmentAmount assigns it without this because its parameter starts
	 * lowercase, so there is no shadowing.
	 */
	public double InvestmentAmount;      //投资金额
	private String  paymentMode; 	//还款方式
	/**
	 * A text term kept apart from the int period and unit below; setting one never updates the
	 * others.
	 */
	private String deadline;      //借款标的期限
	private float annualRate;      //借款标的年利率
	private String isDayThe;
	private double borrowAmount;    //可投金额
	private String schedules ;          //借款标的项目进度
	private double availableBalance;	//可用余额
	private double accountAmount; 		//账户总额
	/**
	 * Two separate booleans with different getter styles, getIsDealPassword and isPayPassword;
	 * both read false until set.
	 */
	private boolean isDealPassword;
	private boolean payPassword;
	/**
	 * An int count, while investNum above is text; the two are set independently.
	 */
	private int needAccount;  			// 总投资人数
	private double averageInvestAmount; 			// 平均投资金额
	private String paymentTime;		//还款时间
	private int period;
	private int unit;
	private int repayType;
	/**
	 * Null until setList is called; getList returns the stored list itself, so changes made
	 * through it affect this object.
	 */
	private List<RedPacket> list;

	public List<RedPacket> getList() {
		return list;
	}

	public void setList(List<RedPacket> list) {
		this.list = list;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getMsg() {
		return msg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBorrowid() {
		return borrowid;
	}

	public void setBorrowid(String borrowid) {
		this.borrowid = borrowid;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCreditRating() {
		return creditRating;
	}
	public void setCreditRating(String creditRating) {
		this.creditRating = creditRating;
	}
	/**
	 * Two doubles set independently; nothing here checks that the available balance stays within
	 * the account total.
	 */
	public double getAccountAmount() {
		return accountAmount;
	}
	public void setAccountAmount(double accountAmount) {
		this.accountAmount = accountAmount;
	}
	public double getAvailableBalance() {
		return availableBalance;
	}
	public void setAvailableBalance(double availableBalance) {
		this.availableBalance = availableBalance;
	}
	public String getSchedules() {
		return schedules;
	}
	public void setSchedules(String schedules) {
		this.schedules = schedules;
	}
	public double getBorrowAmount() {
		return borrowAmount;
	}
	public void setBorrowAmount(double borrowAmount) {
		this.borrowAmount = borrowAmount;
	}
	public float getAnnualRate() {
		return annualRate;
	}
	public void setAnnualRate(float annualRate) {
		this.annualRate = annualRate;
	}
	public String getIsDayThe() {
		return isDayThe;
	}
	public void setIsDayThe(String isDayThe) {
		this.isDayThe = isDayThe;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public String getPaymentMode() {
		return paymentMode;
	}
	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}
	public String getPaymentTime() {
		return paymentTime;
	}
	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}
	public double getInvestmentAmount() {
		return InvestmentAmount;
	}
	public void setInvestmentAmount(double investmentAmount) {
		InvestmentAmount = investmentAmount;
	}
	public double getNeedAmount() {
		return needAmount;
	}
	public void setNeedAmount(double needAmount) {
		this.needAmount = needAmount;
	}
	public double getMinTenderedSum() {
		return minTenderedSum;
	}
	public void setMinTenderedSum(double minTenderedSum) {
		this.minTenderedSum = minTenderedSum;
	}
	public String getInvestNum() {
		return investNum;
	}
	public void setInvestNum(String investNum) {
		this.investNum = investNum;
	}
	public String getViews() {
		return views;
	}
	public void setViews(String views) {
		this.views = views;
	}
	public boolean isPayPassword() {
		return payPassword;
	}
	public void setPayPassword(boolean payPassword) {
		this.payPassword = payPassword;
	}
	public boolean getIsDealPassword() {
		return isDealPassword;
	}
	public void setIsDealPassword(boolean isDealPassword) {
		this.isDealPassword = isDealPassword;
	}
	public int getNeedAccount() {
		return needAccount;
	}
	public void setNeedAccount(int needAccount) {
		this.needAccount = needAccount;
	}
	public double getAverageInvestAmount() {
		return averageInvestAmount;
	}
	public void setAverageInvestAmount(double averageInvestAmount) {
		this.averageInvestAmount = averageInvestAmount;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	/**
	 * Unit, period and repayType are stored as given, with no range or code check here.
	 */
	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getRepayType() {
		return repayType;
	}

	public void setRepayType(int repayType) {
		this.repayType = repayType;
	}
}
