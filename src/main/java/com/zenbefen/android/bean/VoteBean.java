/*
 * Holds one vote's data: title and description, selection limits, login and verification flags,
 * media links, a group of p_-prefixed fields and its list of options. The bean implements
 * Serializable, and every accessor only stores or returns a value with no checks. Most flags and
 * counts are strings, while min_option, max_option and total are ints that default to 0.
 */
package com.zenbefen.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding,
 * removing or retyping a field changes it, and streams written before such a change fail to
 * deserialize.
 */
public class VoteBean  implements Serializable{
	private String id;
	private String title;
	private String describes;
	private String optionType;
	/**
	 * Kept as text; code wanting a number must parse it and cope with null or non-numeric input.
	 */
	private String preson_count;
	private String create_time;
	private String is_next_page;
	private String verify_type;
	private String duration;
	private String indexPic;
	private String status_flag;
	private String picUrl;
	private String isLogin;
	/**
	 * 最少选择
	 */
	private int min_option;
	/**
	 * 最多选择
	 */
	private int max_option;
	/**
	 * Separate from isLogin; each has its own accessor pair and neither is derived from the other.
	 */
	private String isUserLogin;
	/**
	 * 验证是否需要 验证码
	 */
	private String isVerifyCode;
	/**
	 * An int starting at 0, unlike the string preson_count.
	 */
	private int total;
	/**
	 * The lists are stored by reference; for the bean to serialize, the list objects placed here
	 * must themselves be serializable.
	 */
	private List<String> picArr;
	private String videoUrl;
	private String audioUrl;
	private String videoImg;
	
	/**
	 * The p_ fields form their own group, each set independently; none is filled from the matching
	 * unprefixed field.
	 */
	private String p_id;
	private String p_imgInfo;
	private String p_title;
	private String p_brief;
	private String p_content_fromid;
	private String p_module;
	private List<String> p_picArr;
	
	/**
	 * Null until set; when the bean is serialized, each VoteOptionsBean in it must also be
	 * serializable, or writing the bean throws NotSerializableException.
	 */
	private List<VoteOptionsBean> optionsBean;
	private String copywriting_credit;
	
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
	public String getOptionType() {
		return optionType;
	}
	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}
	public String getPreson_count() {
		return preson_count;
	}
	public void setPreson_count(String preson_count) {
		this.preson_count = preson_count;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getMin_option() {
		return min_option;
	}
	public void setMin_option(int min_option) {
		this.min_option = min_option;
	}
	public int getMax_option() {
		return max_option;
	}
	public void setMax_option(int max_option) {
		this.max_option = max_option;
	}
	public String getIsUserLogin() {
		return isUserLogin;
	}
	public void setIsUserLogin(String isUserLogin) {
		this.isUserLogin = isUserLogin;
	}
	public String getIsVerifyCode() {
		return isVerifyCode;
	}
	public void setIsVerifyCode(String isVerifyCode) {
		this.isVerifyCode = isVerifyCode;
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
	public String getVideoImg() {
		return videoImg;
	}
	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
	}
	public String getP_id() {
		return p_id;
	}
	public void setP_id(String p_id) {
		this.p_id = p_id;
	}
	public String getP_imgInfo() {
		return p_imgInfo;
	}
	public void setP_imgInfo(String p_imgInfo) {
		this.p_imgInfo = p_imgInfo;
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
	public String getP_content_fromid() {
		return p_content_fromid;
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
	public List<String> getP_picArr() {
		return p_picArr;
	}
	public void setP_picArr(List<String> p_picArr) {
		this.p_picArr = p_picArr;
	}
	public List<VoteOptionsBean> getOptionsBean() {
		return optionsBean;
	}
	public void setOptionsBean(List<VoteOptionsBean> optionsBean) {
		this.optionsBean = optionsBean;
	}
	public String getIs_next_page() {
		return is_next_page;
	}
	public void setIs_next_page(String is_next_page) {
		this.is_next_page = is_next_page;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getVerify_type() {
		return verify_type;
	}
	public void setVerify_type(String verify_type) {
		this.verify_type = verify_type;
	}
	public String getIndexPic() {
		return indexPic;
	}
	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}
	public String getStatus_flag() {
		return status_flag;
	}
	public void setStatus_flag(String status_flag) {
		this.status_flag = status_flag;
	}
	public String getIsLogin() {
		return isLogin;
	}
	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getCopywriting_credit() {
		return copywriting_credit;
	}
	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}
	
	
	
}
