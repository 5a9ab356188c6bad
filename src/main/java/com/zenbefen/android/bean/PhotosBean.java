/*
 * Carries one photo item with its ids, texts and a list of images; counts such as child_num are
 * held as text, not numbers. Through BaseBean it is Serializable and carries a share map.
 */
package com.zenbefen.android.bean;

import com.zenbefen.android.factory.bean.BaseBean;
import com.zenbefen.android.factory.bean.ImageData;

import java.util.ArrayList;

public class PhotosBean extends BaseBean {
	private String id;
	private String child_num;
	private String comment_num;
	private String title;
	private String brief;
	private String bundle_id;
	private String module_id;
	private String content_id;
	private String column_id;
	private String content_fromid;
	private String content_url;
	/**
	 * setImgs stores the caller's list itself and getImgs hands back that same list, so changes
	 * made through either reference are seen by the bean.
	 */
	private ArrayList<ImageData> imgs;

	/**
	 * id, the two counts, brief and content_id can be set, but this class has no getter for them.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setChild_num(String child_num) {
		this.child_num = child_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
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

	public String getBundle_id() {
		return bundle_id;
	}

	public void setBundle_id(String bundle_id) {
		this.bundle_id = bundle_id;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getContent_fromid() {
		return content_fromid;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public ArrayList<ImageData> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<ImageData> imgs) {
		this.imgs = imgs;
	}
}
