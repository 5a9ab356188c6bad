/*
 * Carries the result of a check-in as sixteen String fields, with a getter and setter for each and
 * no other behaviour. It implements neither Serializable nor Parcelable, so it cannot be put into
 * an Intent or Bundle as it is.
 */
package com.zenbefen.android.factory.bean;

public class CheckInBean {
	/**
	 * Every value, including day counts and credit amounts, is text that callers must parse, and
	 * each stays null until its setter runs.
	 */
	private String updatecredit;
	private String days;
	private String mdays;
	private String copywriting;
	private String time;
	private String copywriting_credit;
	/**
	 * Credits come in two parallel pairs, credit1 with reward_credit1 and credit2 with
	 * reward_credit2; each value is set on its own.
	 */
	private String credit1;
	private String reward_credit1;
	/**
	 * status and the other fields are set independently, and nothing here checks that they agree.
	 */
	private String status;
	private String reward;
	private String qdxq;
	private String todaysay;
	private String member_id;
	private String credit2;
	private String lasted;
	private String reward_credit2;


	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getLasted() {
		return lasted;
	}

	public void setLasted(String lasted) {
		this.lasted = lasted;
	}

	public String getMdays() {
		return mdays;
	}

	public void setMdays(String mdays) {
		this.mdays = mdays;
	}

	public String getQdxq() {
		return qdxq;
	}

	public void setQdxq(String qdxq) {
		this.qdxq = qdxq;
	}

	public String getTodaysay() {
		return todaysay;
	}

	public void setTodaysay(String todaysay) {
		this.todaysay = todaysay;
	}

	public String getCredit1() {
		return credit1;
	}

	public void setCredit1(String credit1) {
		this.credit1 = credit1;
	}

	public String getReward_credit1() {
		return reward_credit1;
	}

	public void setReward_credit1(String reward_credit1) {
		this.reward_credit1 = reward_credit1;
	}

	public String getCredit2() {
		return credit2;
	}

	public void setCredit2(String credit2) {
		this.credit2 = credit2;
	}

	public String getReward_credit2() {
		return reward_credit2;
	}

	public void setReward_credit2(String reward_credit2) {
		this.reward_credit2 = reward_credit2;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getUpdatecredit() {
		return updatecredit;
	}

	public void setUpdatecredit(String updatecredit) {
		this.updatecredit = updatecredit;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCopywriting_credit() {
		return copywriting_credit;
	}

	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}

	public String getCopywriting() {
		return copywriting;
	}

	public void setCopywriting(String copywriting) {
		this.copywriting = copywriting;
	}
}
