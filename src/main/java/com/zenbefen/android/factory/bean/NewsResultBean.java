/*
 * Holds one result row as eleven plain String fields with getters and setters and no logic; it is
 * neither Serializable nor Parcelable.
 */
package com.zenbefen.android.factory.bean;

public class NewsResultBean {
	/**
	 * bundle_id, module_id and content_fromid are stored as text exactly as set, with no checks.
	 */
	private String bundle_id;
	private String module_id;
	private String content_fromid;
	private String id;
	private String title;
	/**
	 * ishaveimg and ishavevideo are flags kept as text, so callers compare strings rather than
	 * test booleans.
	 */
	private String ishaveimg;
	private String ishavevideo;
	/**
	 * img_url and video_url are independent of those flags, and nothing here keeps them
	 * consistent.
	 */
	private String img_url;
	private String video_url;
	private String column_name;
	private String outlink;// 外链地址



	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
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

	public String getContent_fromid() {
		return content_fromid;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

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

	public String getIshaveimg() {
		return ishaveimg;
	}

	public void setIshaveimg(String ishaveimg) {
		this.ishaveimg = ishaveimg;
	}

	public String getIshavevideo() {
		return ishavevideo;
	}

	public void setIshavevideo(String ishavevideo) {
		this.ishavevideo = ishavevideo;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}
}
