/*
 * Holds one news item's detail fields as plain values behind paired accessors, with no logic
 * between them. Each setter stores its argument as given and each getter returns the stored
 * reference, so the material array and the specialData list are shared with callers rather than
 * copied. Numeric-looking values such as comm_num and publish_time are kept as strings; only the
 * two ratio fields are ints.
 */
package com.zenbefen.android.bean;

import com.zenbefen.android.factory.bean.BaseBean;
import com.zenbefen.android.factory.bean.NewsBean;

import java.util.ArrayList;

public class NewsDetailBean extends BaseBean {

	/**
	 * If the class is serialized, this fixed id stops the JVM from deriving one from the field
	 * layout, so adding a field does not by itself make earlier streams unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String module_id;
	private String duration;

	private String brief;
	private String indexpic;
	private String video_url;

	private String id;
	private String title;
	private String content;
	private String column_name;
	private String publish_time;
	
	private String source;
	private String comm_num;
	/**
	 * Kept separately from material: no code here fills one from the other, so callers set each
	 * one themselves.
	 */
	private String content_material_list;
	private String[] material;

	private String content_url;
	/**
	 * Stays null until setSpecialData is called, so readers must handle null before iterating.
	 */
	private ArrayList<NewsBean> specialData;
	private String content_id;
	private String column_id;
	private String keywords;
	
	/**
	 * Both ratio fields start at 0, so a detail whose ratio was never set reports 0 by 0; a caller
	 * dividing width by height must guard against zero.
	 */
	private int ratio_width=0;
	private int ratio_height=0;
	
	private String bundle_id;
	private String content_fromid;

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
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

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getComm_num() {
		return comm_num;
	}

	public void setComm_num(String comm_num) {
		this.comm_num = comm_num;
	}

	public String getContent_material_list() {
		return content_material_list;
	}

	public void setContent_material_list(String content_material_list) {
		this.content_material_list = content_material_list;
	}

	public String[] getMaterial() {
		return material;
	}

	/**
	 * Stores the caller's array itself, so later changes to its elements show through getMaterial.
	 */
	public void setMaterial(String[] material) {
		this.material = material;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public ArrayList<NewsBean> getSpecialData() {
		return specialData;
	}

	/**
	 * Keeps the given list object; adding to it afterwards changes what getSpecialData returns.
	 */
	public void setSpecialData(ArrayList<NewsBean> specialData) {
		this.specialData = specialData;
	}
	
	public String getContent_id() {
		return content_id;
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

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public int getRatio_width() {
		return ratio_width;
	}

	public void setRatio_width(int ratio_width) {
		this.ratio_width = ratio_width;
	}

	public int getRatio_height() {
		return ratio_height;
	}

	public void setRatio_height(int ratio_height) {
		this.ratio_height = ratio_height;
	}
	
	public String getBundle_id() {
		return bundle_id;
	}
	
	public void setBundle_id(String bundle_id) {
		this.bundle_id = bundle_id;
	}
	
	public String getContent_fromid() {
		return content_fromid;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}
	
}
