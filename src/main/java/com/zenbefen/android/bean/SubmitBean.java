/*
 * Carries one submitted item with its author, texts, audit result, media addresses and picture
 * lists. Every field but the avatar and the two picture lists is a plain string, so times, flags
 * and durations stay as the server's text. Through BaseBean it is Serializable and carries a share
 * map.
 */
package com.zenbefen.android.bean;

import com.zenbefen.android.factory.bean.BaseBean;
import com.zenbefen.android.factory.bean.ImageData;

import java.util.ArrayList;

public class SubmitBean extends BaseBean {
	private String id;
	private String module_id;
	private String userName;
	private String tel;
	private String client;
	private String create_time;
	private String name;
	private String title;
	private String brief;
	private String audit;
	private String opinion;
	private String text;
	private String duration;
	private String dname;
	private String zt_text;
	private String indexPic;
	/**
	 * Unlike the other picture fields this is an ImageData object, not a URL string, and it stays
	 * null until set.
	 */
	private ImageData avatarUrl;
	/**
	 * picList and picsList are two separate lists; the setters store the caller's list and the
	 * getters return that same list, not copies.
	 */
	private ArrayList<String> picList;
	private ArrayList<String> picsList;
	private String videoSource;
	private String videoUrl;
	private String is_audio;
	private String videolog;
	private String photolog;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * tel has a getter but no setter in this class, so no method here ever gives it a value.
	 */
	public String getTel() {
		return tel;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getZt_text() {
		return zt_text;
	}

	public void setZt_text(String zt_text) {
		this.zt_text = zt_text;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public ImageData getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(ImageData avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	public ArrayList<String> getPicsList() {
		return picsList;
	}

	public void setPicsList(ArrayList<String> picsList) {
		this.picsList = picsList;
	}

	public String getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(String videoSource) {
		this.videoSource = videoSource;
	}

	/**
	 * videoUrl, like tel, is only read in this class, while module_id, brief, duration and
	 * photolog are only written.
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getVideolog() {
		return videolog;
	}

	public void setVideolog(String videolog) {
		this.videolog = videolog;
	}

	public void setPhotolog(String photolog) {
		this.photolog = photolog;
	}
}
