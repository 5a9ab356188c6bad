/*
 * A plain holder for a channel's id, name and fid, all strings; fid has a setter but no getter
 * here.
 */
package com.zenbefen.android.bean;

public class ShakeChannelBean {
	private String id;
	private String name;
	private String fid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
}
