/*
 * Holds one investment product's listing data as mutable fields with getter and setter pairs and
 * no derived values. Most values, including rates and periods, are kept as strings. The exceptions
 * are amount, minAmount and income, which are doubles; order and period_unit, which are ints; and
 * times, which are Time objects. A nested CreditLevel groups a credit id with an image file name,
 * alongside separate flat credit fields that nothing here keeps in step with it.
 */
package com.quanotix.entity;

public class Invest {

	private String agency_name;
	/**
	 * A double, unlike has_invested_amount, which is text; the two are set independently.
	 */
	private double amount;
	private String apr;
	private String award_scale;
	/**
	 * Defaults to an empty string, as small_image_filename does, so these two getters return ""
	 * before any set; the other string fields start null.
	 */
	private String bid_image_filename = "";
	private String bonus;
	private String bonus_type;
	/**
	 * Stored apart from credit_level_id and credit_image_filename; setting either side never
	 * updates the other.
	 */
	private CreditLevel creditLevel;
	private String credit_image_filename;
	private String credit_level_id;
	private String credit_name;
	private String dayBid;
	/**
	 * entityId, id and product_id are separate strings; setting one leaves the others untouched.
	 */
	private String entityId;
	private String has_invested_amount;
	private String id;
	private String imageFilename;
	private String is_agency;
	/**
	 * A primitive boolean, so it reads false until set; its getter is getIs_hot rather than an
	 * is-prefixed name.
	 */
	private boolean is_hot;
	private String is_show_agency_name;
	private String loan_schedule;
	private String no;
	private String num;
	/**
	 * The period count is kept as text, while its unit in period_unit is an int; the two are set
	 * separately and no conversion happens here.
	 */
	private String period;
	private int period_unit;
	private String persistent;
	private String product_filename;
	/**
	 * Product id, name and file name are three independent strings; no lookup ties them together.
	 */
	private String product_id;
	private String product_name;
	private String lazy;
	private String minAuditItems;
	private String minCreditScore;
	private String mustItems;
	private String name;
	private String order_sort;
	/**
	 * A text flag, not a boolean, like is_agency and is_show_agency_name; its meaning depends on
	 * the values a caller stores.
	 */
	private String isAllowOverdue;
	private String repay_name;
	private Time repayment_time;
	private String status;
	private String suggest;
	/**
	 * Both time and repayment_time are Time references that start null.
	 */
	private Time time;
	private String title;
	private String user_id;
	private Time start_invest_time;    // 预约相关



	/**
	 * Accessed through isEnable and setEnable. The field and the getter share a name, which Java
	 * permits because one is a field and the other a method.
	 */
	private boolean isEnable;
	/**
	 * An explicit zero, the same value an int field would get anyway.
	 */
	private int order = 0;
	private String small_image_filename = "";

	/**
	 * Rate text held apart from apr; nothing here derives one from the other.
	 */
	private String interest_rate;
	/**
	 * 标的类别
	 */
	private String bid_cat;
	private String repayment_type_id;

	/**
	 * minAmount and income are doubles that start at 0.0, and their setters store any value given,
	 * including negatives, without checks.
	 */
	private double minAmount;
	
	private double income;

	public Time getStart_invest_time() {
		return start_invest_time;
	}

	public void setStart_invest_time(Time start_invest_time) {
		this.start_invest_time = start_invest_time;
	}

	public String getInterest_rate() {
		return interest_rate;
	}

	public void setInterest_rate(String interest_rate) {
		this.interest_rate = interest_rate;
	}

	public String getBid_cat() {
		return bid_cat;
	}

	public void setBid_cat(String bid_cat) {
		this.bid_cat = bid_cat;
	}


	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public double getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(double minAmount) {
		this.minAmount = minAmount;
	}

	public String getAgency_name() {
		return agency_name;
	}

	public void setAgency_name(String agency_name) {
		this.agency_name = agency_name;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getApr() {
		return apr;
	}

	public void setApr(String apr) {
		this.apr = apr;
	}

	public String getAward_scale() {
		return award_scale;
	}

	public void setAward_scale(String award_scale) {
		this.award_scale = award_scale;
	}

	public String getBid_image_filename() {
		return bid_image_filename;
	}

	public void setBid_image_filename(String bid_image_filename) {
		this.bid_image_filename = bid_image_filename;
	}

	public String getBonus() {
		return bonus;
	}

	public void setBonus(String bonus) {
		this.bonus = bonus;
	}

	public String getBonus_type() {
		return bonus_type;
	}

	public void setBonus_type(String bonus_type) {
		this.bonus_type = bonus_type;
	}

	/**
	 * Returns the stored object itself, so setters called on the result change this Invest's
	 * credit level.
	 */
	public CreditLevel getCreditLevel() {
		return creditLevel;
	}

	public void setCreditLevel(CreditLevel creditLevel) {
		this.creditLevel = creditLevel;
	}


	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}

	public String getIsAllowOverdue() {
		return isAllowOverdue;
	}

	public void setIsAllowOverdue(String isAllowOverdue) {
		this.isAllowOverdue = isAllowOverdue;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public String getLazy() {
		return lazy;
	}

	public void setLazy(String lazy) {
		this.lazy = lazy;
	}

	public String getMinAuditItems() {
		return minAuditItems;
	}

	public void setMinAuditItems(String minAuditItems) {
		this.minAuditItems = minAuditItems;
	}

	public String getMinCreditScore() {
		return minCreditScore;
	}

	public void setMinCreditScore(String minCreditScore) {
		this.minCreditScore = minCreditScore;
	}

	public String getMustItems() {
		return mustItems;
	}

	public void setMustItems(String mustItems) {
		this.mustItems = mustItems;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrder_sort() {
		return order_sort;
	}

	public void setOrder_sort(String order_sort) {
		this.order_sort = order_sort;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	public String getCredit_image_filename() {
		return credit_image_filename;
	}

	public void setCredit_image_filename(String credit_image_filename) {
		this.credit_image_filename = credit_image_filename;
	}

	public String getCredit_level_id() {
		return credit_level_id;
	}

	public void setCredit_level_id(String credit_level_id) {
		this.credit_level_id = credit_level_id;
	}

	public String getCredit_name() {
		return credit_name;
	}

	public void setCredit_name(String credit_name) {
		this.credit_name = credit_name;
	}

	public String getDayBid() {
		return dayBid;
	}

	public void setDayBid(String dayBid) {
		this.dayBid = dayBid;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getHas_invested_amount() {
		return has_invested_amount;
	}

	public void setHas_invested_amount(String has_invested_amount) {
		this.has_invested_amount = has_invested_amount;
	}

	/**
	 * The id is kept as a String, unlike the long ids used in DebtRight.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_agency() {
		return is_agency;
	}

	public void setIs_agency(String is_agency) {
		this.is_agency = is_agency;
	}

	public boolean getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(boolean is_hot) {
		this.is_hot = is_hot;
	}

	public String getIs_show_agency_name() {
		return is_show_agency_name;
	}

	public void setIs_show_agency_name(String is_show_agency_name) {
		this.is_show_agency_name = is_show_agency_name;
	}

	public String getLoan_schedule() {
		return loan_schedule;
	}

	public void setLoan_schedule(String loan_schedule) {
		this.loan_schedule = loan_schedule;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getPeriod_unit() {
		return period_unit;
	}

	/**
	 * Stores any int unchanged; no unit values are checked here.
	 */
	public void setPeriod_unit(int period_unit) {
		this.period_unit = period_unit;
	}

	public String getPersistent() {
		return persistent;
	}

	public void setPersistent(String persistent) {
		this.persistent = persistent;
	}

	public String getProduct_filename() {
		return product_filename;
	}

	public void setProduct_filename(String product_filename) {
		this.product_filename = product_filename;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getRepay_name() {
		return repay_name;
	}

	public void setRepay_name(String repay_name) {
		this.repay_name = repay_name;
	}

	public Time getRepayment_time() {
		return repayment_time;
	}

	public void setRepayment_time(Time repayment_time) {
		this.repayment_time = repayment_time;
	}

	public String getSmall_image_filename() {
		return small_image_filename;
	}

	public void setSmall_image_filename(String small_image_filename) {
		this.small_image_filename = small_image_filename;
	}

	/**
	 * Status is a String in this class, so comparisons against it must use string values.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Returns 0 when setOrder was never called.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * The repayment type id is stored as text; repay_name is stored separately and is not looked
	 * up from it.
	 */
	public String getRepayment_type_id() {
		return repayment_type_id;
	}

	public void setRepayment_type_id(String repayment_type_id) {
		this.repayment_type_id = repayment_type_id;
	}

	/**
	 * A non-static inner class, so each instance is bound to an enclosing Invest and must be
	 * created through one, as outer.new CreditLevel().
	 */
	public class CreditLevel {

		private String id;
		private String image_filename;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		/**
		 * Returns the image file name as set, or null if it was never set; unlike the outer image
		 * fields, it has no empty-string default.
		 */
		public String getImage_filename() {
			return image_filename;
		}

		public void setImage_filename(String image_filename) {
			this.image_filename = image_filename;
		}

	}

}
