/*
 * Carries one borrowing's detail values as plain text through getter and setter pairs, with no
 * logic between them.
 */
package com.quanotix.entity;

public class CurrentBorrowDetailData {

	/**
	 * Every field is a String that starts null, and amounts, rates and period counts are all kept
	 * as text, so a caller must parse them before doing any arithmetic.
	 */
	private String borrowTitle;
	private String borrowAmount;
	private String interestSum;
	private String borrowNum;
	private String annualRate;
	private String eachPayment;
	private String paidPeriods;
	private String remainPeriods;
	/**
	 * Unit text is held apart from paidPeriods and remainPeriods, which carry no unit of their
	 * own; setting one never changes the others.
	 */
	private String strPeriodUnit;

	public String getStrPeriodUnit() {
		return strPeriodUnit;
	}

	public void setStrPeriodUnit(String strPeriodUnit) {
		this.strPeriodUnit = strPeriodUnit;
	}

	public String getBorrowTitle() {
		return borrowTitle;
	}

	public void setBorrowTitle(String borrowTitle) {
		this.borrowTitle = borrowTitle;
	}

	public String getBorrowAmount() {
		return borrowAmount;
	}

	public void setBorrowAmount(String borrowAmount) {
		this.borrowAmount = borrowAmount;
	}

	public String getInterestSum() {
		return interestSum;
	}

	public void setInterestSum(String interestSum) {
		this.interestSum = interestSum;
	}

	public String getBorrowNum() {
		return borrowNum;
	}

	public void setBorrowNum(String borrowNum) {
		this.borrowNum = borrowNum;
	}

	/**
	 * Returns the rate text exactly as set, with no percent scaling or rounding.
	 */
	public String getAnnualRate() {
		return annualRate;
	}

	public void setAnnualRate(String annualRate) {
		this.annualRate = annualRate;
	}

	public String getEachPayment() {
		return eachPayment;
	}

	public void setEachPayment(String eachPayment) {
		this.eachPayment = eachPayment;
	}

	public String getPaidPeriods() {
		return paidPeriods;
	}

	public void setPaidPeriods(String paidPeriods) {
		this.paidPeriods = paidPeriods;
	}

	public String getRemainPeriods() {
		return remainPeriods;
	}

	public void setRemainPeriods(String remainPeriods) {
		this.remainPeriods = remainPeriods;
	}

}
