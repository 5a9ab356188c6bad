/*
 * Carries the fields of one recommended app as strings, set one by one, with getters for the name,
 * description, icon, url and the two marks.
 */
package com.zenbefen.android.widget.umeng.recmd.bean;

/**
 * One recommended app; mark1 is "1" when it is installed, mark2 its package name.
 */
public class AppsBean {
	/**
	 * Every field starts null and stays null until its setter runs; the getters return values as
	 * stored, with no default.
	 */
	private String id;
	private String name;
	private String desc;
	private String icon;
	private String icon_2;
	private String schemes;
	private String url;
	private String mark1;
	private String mark2;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIcon_2(String icon_2) {
		this.icon_2 = icon_2;
	}

	public void setSchemes(String schemes) {
		this.schemes = schemes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMark1() {
		return mark1;
	}

	public void setMark1(String mark1) {
		this.mark1 = mark1;
	}

	public String getMark2() {
		return mark2;
	}

	public void setMark2(String mark2) {
		this.mark2 = mark2;
	}
}
