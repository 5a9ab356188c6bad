/*
 * Carries one shake activity's settings: id, name, brief and picture, the un_start_ and sense_
 * tip, description and icon groups, score values, win and exchange text with URLs, a link address
 * with its switch, and a list of ShakeChannelBean entries. Every field except subList is a String,
 * and each accessor pair only stores or returns the value, so flags and counts arrive as text and
 * callers interpret them. The class does not implement Serializable.
 */
package com.zenbefen.android.bean;

import java.util.List;

public class ShakeBean {

	private String id;
	private String name;
	private String brief;
	private String indexpic;
	/**
	 * Held as text, so callers compare it with equals rather than ==, and an unset value stays
	 * null.
	 */
	private String status;

	private String un_start_tip;
	private String un_start_desc;
	private String un_start_icon;

	private String sense_tip;
	private String sense_desc;
	private String sense_icon;

	/**
	 * sense_num, scores and the other count-like values are strings; a caller turning them into
	 * numbers has to handle null and non-numeric text itself.
	 */
	private String sense_num;
	private String start_flag;
	private String scores;
	private String score_type;

	private String win_text;
	private String win_url;

	private String exchange_text;
	private String exchange_url;

	private String link_address;
	/**
	 * link_switch sits beside link_address, but nothing here ties the two, so an address can be
	 * present while the switch is unset.
	 */
	private String link_switch;
	
	/**
	 * Null until setSubList is called.
	 */
	private List<ShakeChannelBean> subList;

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

	public List<ShakeChannelBean> getSubList() {
		return subList;
	}

	/**
	 * Keeps the caller's list object rather than a copy, so later changes to that list are visible
	 * through getSubList.
	 */
	public void setSubList(List<ShakeChannelBean> subList) {
		this.subList = subList;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUn_start_tip() {
		return un_start_tip;
	}

	public void setUn_start_tip(String un_start_tip) {
		this.un_start_tip = un_start_tip;
	}

	public String getUn_start_desc() {
		return un_start_desc;
	}

	public void setUn_start_desc(String un_start_desc) {
		this.un_start_desc = un_start_desc;
	}

	public String getUn_start_icon() {
		return un_start_icon;
	}

	public void setUn_start_icon(String un_start_icon) {
		this.un_start_icon = un_start_icon;
	}

	public String getSense_tip() {
		return sense_tip;
	}

	public void setSense_tip(String sense_tip) {
		this.sense_tip = sense_tip;
	}

	public String getSense_desc() {
		return sense_desc;
	}

	public void setSense_desc(String sense_desc) {
		this.sense_desc = sense_desc;
	}

	public String getSense_icon() {
		return sense_icon;
	}

	public void setSense_icon(String sense_icon) {
		this.sense_icon = sense_icon;
	}

	public String getSense_num() {
		return sense_num;
	}

	public void setSense_num(String sense_num) {
		this.sense_num = sense_num;
	}

	public String getStart_flag() {
		return start_flag;
	}

	public void setStart_flag(String start_flag) {
		this.start_flag = start_flag;
	}

	public String getScores() {
		return scores;
	}

	public void setScores(String scores) {
		this.scores = scores;
	}

	public String getScore_type() {
		return score_type;
	}

	public void setScore_type(String score_type) {
		this.score_type = score_type;
	}

	public String getWin_text() {
		return win_text;
	}

	public void setWin_text(String win_text) {
		this.win_text = win_text;
	}

	public String getWin_url() {
		return win_url;
	}

	public void setWin_url(String win_url) {
		this.win_url = win_url;
	}

	public String getExchange_text() {
		return exchange_text;
	}

	public void setExchange_text(String exchange_text) {
		this.exchange_text = exchange_text;
	}

	public String getExchange_url() {
		return exchange_url;
	}

	public void setExchange_url(String exchange_url) {
		this.exchange_url = exchange_url;
	}

	public String getLink_address() {
		return link_address;
	}

	public void setLink_address(String link_address) {
		this.link_address = link_address;
	}

	public String getLink_switch() {
		return link_switch;
	}

	public void setLink_switch(String link_switch) {
		this.link_switch = link_switch;
	}

}
