/*
 * Holds one tag offered for a submission: its dataId, name, brief and py, all strings. Being
 * Serializable, it can be put into a Bundle or intent extra as a whole.
 */
package com.zenbefen.android.bean;

import java.io.Serializable;

public class SubmitTagBean implements Serializable {
	private String dataId;
	private String name;
	private String brief;
	private String py;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}
}
