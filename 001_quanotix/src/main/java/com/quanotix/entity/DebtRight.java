/*
 * Holds one transferable debt listing as mutable fields with getter and setter pairs; the only
 * logic is toString, which joins a few fields into one line. Money and rate values are floats and
 * the schedule is a double. Times appear both as long values and as Time objects, each set on its
 * own, and no field is derived from another.
 */
package com.quanotix.entity;

public class DebtRight {

	private long id;  // 债权ID
	/**
	 * A text identifier kept beside the numeric id; the two are set independently and nothing
	 * keeps them consistent.
	 */
	private String  no;
	private String title;  // 标题
	private boolean is_quality_debt; // 优质债权
	private float transfer_price;  // 转让金额
	private float debt_amount;		//投标金额
	private float apr;// 年化利率
	private long issue_time;  // 发布时间
	private long rest_time; // 剩余时间
	private double schedule; // 进度
	/**
	 * Starts as an empty string, so the getter returns "" rather than null until a setter call
	 * replaces it, unless null is passed in.
	 */
	private String small_image_filename = "";  // 小图片路径
	private Time end_time;   // 投标截止时间
	private Time time;  //发布时间
	private int order;   //期限
	private Time repayment_time;//下一个还款日
	private int join_times;				//加入次数
	/**
	 * A plain float with only a getter and setter; nothing here compares it with transfer_price.
	 */
	private float max_price;
	private String bid_cat;  // 标的类别
	private int status;	//状态
	private String transfer_reason; //转让原因



	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getSmall_image_filename() {
		return small_image_filename;
	}

	public void setSmall_image_filename(String small_image_filename) {
		this.small_image_filename = small_image_filename;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBid_cat() {
		return bid_cat;
	}

	public void setBid_cat(String bid_cat) {
		this.bid_cat = bid_cat;
	}

	public double getSchedule() {
		return schedule;
	}

	public void setSchedule(double schedule) {
		this.schedule = schedule;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTransfer_reason() {
		return transfer_reason;
	}

	public void setTransfer_reason(String transfer_reason) {
		this.transfer_reason = transfer_reason;
	}

	/**
	 * The getter name keeps the field's is_ prefix, giving isIs_quality_debt.
	 */
	public boolean isIs_quality_debt() {
		return is_quality_debt;
	}

	public void setIs_quality_debt(boolean is_quality_debt) {
		this.is_quality_debt = is_quality_debt;
	}

	public long getRest_time() {
		return rest_time;
	}

	public void setRest_time(long rest_time) {
		this.rest_time = rest_time;
	}

	public float getDebt_amount() {
		return debt_amount;
	}

	public void setDebt_amount(float debt_amount) {
		this.debt_amount = debt_amount;
	}

	public float getTransfer_price() {
		return transfer_price;
	}

	public void setTransfer_price(float transfer_price) {
		this.transfer_price = transfer_price;
	}

	public float getMax_price() {
		return max_price;
	}

	public void setMax_price(float max_price) {
		this.max_price = max_price;
	}

	@Override
	public String toString() {
		// Joins title, transfer_price, transfer_reason and rest_time with spaces and adds a fixed
		// xx suffix; null strings print as null. For title A, price 100.0f, reason R and rest_time
		// 5, the result is A 100.0 R 5 xx.
		return	title +" "+transfer_price+" "
				+transfer_reason+" "+rest_time+" xx";
	}

	public float getApr() {
		return apr;
	}

	public void setApr(float apr) {
		this.apr = apr;
	}

	public long getIssue_time() {
		return issue_time;
	}

	public void setIssue_time(long issue_time) {
		this.issue_time = issue_time;
	}

	public Time getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Time end_time) {
		this.end_time = end_time;
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Time getRepayment_time() {
		return repayment_time;
	}

	public void setRepayment_time(Time repayment_time) {
		this.repayment_time = repayment_time;
	}

	public int getJoin_times() {
		return join_times;
	}

	public void setJoin_times(int join_times) {
		this.join_times = join_times;
	}



}
