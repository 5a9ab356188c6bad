/*
 * A plain holder for one score entry: an id, two copy texts and a state, all strings with no
 * checks; id can be set but has no getter here.
 */
package com.zenbefen.android.bean;

public class ScoreBean {
	private String id;
	private String copywriting;
	private String copywriting_credit;
	private String state;

	public void setId(String id) {
		this.id = id;
	}

	public String getCopywriting() {
		return copywriting;
	}

	public void setCopywriting(String copywriting) {
		this.copywriting = copywriting;
	}

	public String getCopywriting_credit() {
		return copywriting_credit;
	}

	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
