/*
 * Holds one vote option: its id, title and description, the vote total, pictures, video and audio
 * addresses, and a set of p_ fields. It is Serializable, so it can travel in an intent or Bundle
 * as a whole.
 */
package com.zenbefen.android.bean;

import java.io.Serializable;
import java.util.List;

public class VoteOptionsBean implements Serializable {
	private String id;
	private String title;
	private String describes;
	/**
	 * The only numeric field; it reads 0 until setTotal is called.
	 */
	private int total;
	/**
	 * Serializing the bean also serializes this list, so the List passed in must itself be
	 * Serializable, as ArrayList is; the setter keeps the caller's list, not a copy.
	 */
	private List<String> picArr;
	private String videoImg;
	private String videoUrl;
	private String audioUrl;
	/**
	 * Kept as text, in whatever form the source gave it.
	 */
	private String duration;
	private String p_id;
	private String p_title;
	private String p_brief;
	/**
	 * p_content_fromid has a setter only; every other p_ field has both accessors.
	 */
	private String p_content_fromid;
	private String p_module;
	private String p_imgInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribes() {
		return describes;
	}

	public void setDescribes(String describes) {
		this.describes = describes;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<String> getPicArr() {
		return picArr;
	}

	public void setPicArr(List<String> picArr) {
		this.picArr = picArr;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getP_title() {
		return p_title;
	}

	public void setP_title(String p_title) {
		this.p_title = p_title;
	}

	public String getP_brief() {
		return p_brief;
	}

	public void setP_brief(String p_brief) {
		this.p_brief = p_brief;
	}

	public void setP_content_fromid(String p_content_fromid) {
		this.p_content_fromid = p_content_fromid;
	}

	public String getP_module() {
		return p_module;
	}

	public void setP_module(String p_module) {
		this.p_module = p_module;
	}

	public String getP_imgInfo() {
		return p_imgInfo;
	}

	public void setP_imgInfo(String p_imgInfo) {
		this.p_imgInfo = p_imgInfo;
	}
}
