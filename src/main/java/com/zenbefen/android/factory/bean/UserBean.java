/*
 * Holds one user's account profile as plain mutable fields, and each field has one getter and one
 * setter. The fields cover login identity and token, profile text, third-party account details,
 * binding flags, points and level data, a list of MineRemindBean entries and a string map. No
 * method validates, converts or copies anything: each setter keeps exactly the value or reference
 * it is given, and the matching getter returns it. Most flags and numbers are kept as Strings, so
 * their meaning rests on what the caller stores.
 */
package com.zenbefen.android.factory.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Serializable, so Java serialization writes every field of an instance; that succeeds only if the
 * objects held in myDate and bindMap are serializable too, since the List and Map are written with
 * their contents.
 */
public class UserBean implements Serializable {
	
	private String member_name;//手机号
	private String is_exist_password;//是否设置过密码
	/**
	 * Text identifier read and written by getId and setId; it is a separate field from the int
	 * _id.
	 */
	private String id;//用户id
	private String name;	
	private String about;
	private String password;
	private String email;
	private String mobile;
	private String sina_name;
	private String sina_screen_name;
	private String sina_avatar_url;
    private String platform_id;
	private String type;//0是第一次登录/注册，1是第二次登录
	private String mark;
	private String access_token;
	private String member_id;
	private String avatar;//注册后返回用户的头像
	private String tencent_nick;
	private String tencent_head;
	private String tencent_openid;
    /**
     * Integer key reached through get_Id and set_Id; it starts at 0, and nothing here keeps it in
     * step with the String id.
     */
    private int _id;
    private String isBind;//是否被绑定 0未绑定  1绑定
    private String is_bind_mobile;//是否绑定手机 1绑定
    private String extensionEmail;//推荐的邮箱
    private String extensionQQ;//推荐的qq
    private String extensionTel;//推荐的手机号
    /**
     * Points and coin balances are text, so a caller doing arithmetic must parse them and handle
     * null or non-numeric values itself.
     */
    private String credit1;//积分
    private String credit2;//金币
    private String isSign;//是否签到 1签到过，0未签到
    private String copywriting_credit;//签到积分
    private String digital;//社区共通积分
    private String digitalname;//社区共通积分名称
    private String graname;//用户等级名
    private String nextgraderate;//等级进度比率
    private String nextgrade;//等级名
    /**
     * Null until setMyDate runs; the list object is shared with whoever passed it in, so later
     * changes made by that caller show up here.
     */
    private List<MineRemindBean> myDate;
    private String nick_name;
    
    
	/**
	 * Null until setBindMap runs; like myDate, the map is held by reference, not copied.
	 */
	private Map<String, String> bindMap;

    public Map<String, String> getBindMap() {
        return bindMap;
    }

    public void setBindMap(Map<String, String> bindMap) {
        this.bindMap = bindMap;
    }

    /**
     * Returns the int _id, not the String id; an instance whose set_Id was never called gives 0.
     */
    public int get_Id() {
		return _id;
	}

	public void set_Id(int id) {
		this._id = id;
	}
    public String getId() {
        return id;
    }

    /**
     * Stores dataId into the String id field only; _id is left unchanged.
     */
    public void setId(String dataId) {
        this.id = dataId;
    }

    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	/**
	 * Stores phone into mobile only; member_name, which its field comment also labels as a phone
	 * number, is a separate field and is not touched.
	 */
	public void setMobile(String phone) {
		this.mobile = phone;
	}

	public String getSina_name() {
		return sina_name;
	}
	public void setSina_name(String sina_name) {
		this.sina_name = sina_name;
	}
	public String getSina_screen_name() {
		return sina_screen_name;
	}
	public void setSina_screen_name(String sina_screen_name) {
		this.sina_screen_name = sina_screen_name;
	}
	public String getSina_avatar_url() {
		return sina_avatar_url;
	}
	public void setSina_avatar_url(String sina_avatar_url) {
		this.sina_avatar_url = sina_avatar_url;
	}
    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;		
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getMember_name() {
		return member_name;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTencent_nick() {
		return tencent_nick;
	}
	public void setTencent_nick(String tencent_nick) {
		this.tencent_nick = tencent_nick;
	}
	public String getTencent_head() {
		return tencent_head;
	}
	public void setTencent_head(String tencent_head) {
		this.tencent_head = tencent_head;
	}
	public String getTencent_openid() {
		return tencent_openid;
	}
	public void setTencent_openid(String tencent_openid) {
		this.tencent_openid = tencent_openid;
	}
	public String getIsBind() {
		return isBind;
	}
	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}
	public String getIs_bind_mobile() {
		return is_bind_mobile;
	}
	/**
	 * Stores isBindTel into is_bind_mobile, the value getIs_bind_mobile returns; isBind is a
	 * separate flag and does not change.
	 */
	public void setIs_bind_mobile(String isBindTel) {
		this.is_bind_mobile = isBindTel;
	}
	public String getExtensionEmail() {
		return extensionEmail;
	}
	public void setExtensionEmail(String extensionEmail) {
		this.extensionEmail = extensionEmail;
	}
	public String getExtensionQQ() {
		return extensionQQ;
	}
	public void setExtensionQQ(String extensionQQ) {
		this.extensionQQ = extensionQQ;
	}
	public String getExtensionTel() {
		return extensionTel;
	}
	public void setExtensionTel(String extensionTel) {
		this.extensionTel = extensionTel;
	}
	public String getCredit1() {
		return credit1;
	}
	public void setCredit1(String credit1) {
		this.credit1 = credit1;
	}
	public String getCredit2() {
		return credit2;
	}
	public void setCredit2(String credit2) {
		this.credit2 = credit2;
	}
	public String getIs_exist_password() {
		return is_exist_password;
	}
	public void setIs_exist_password(String is_exist_password) {
		this.is_exist_password = is_exist_password;
	}
	public String getIsSign() {
		return isSign;
	}
	public void setIsSign(String isSign) {
		this.isSign = isSign;
	}

	public String getCopywriting_credit() {
		return copywriting_credit;
	}

	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}

	public String getDigital() {
		return digital;
	}

	public void setDigital(String digital) {
		this.digital = digital;
	}

	public String getDigitalname() {
		return digitalname;
	}

	public void setDigitalname(String digitalname) {
		this.digitalname = digitalname;
	}

	public String getGraname() {
		return graname;
	}

	public void setGraname(String graname) {
		this.graname = graname;
	}

	public String getNextgraderate() {
		return nextgraderate;
	}

	public void setNextgraderate(String nextgraderate) {
		this.nextgraderate = nextgraderate;
	}

	public String getNextgrade() {
		return nextgrade;
	}

	public void setNextgrade(String nextgrade) {
		this.nextgrade = nextgrade;
	}

	public List<MineRemindBean> getMyDate() {
		return myDate;
	}

	public void setMyDate(List<MineRemindBean> myDate) {
		this.myDate = myDate;
	}

	public String getNick_name() {
		return nick_name;
	}

	/**
	 * Sets only nick_name; name and tencent_nick are independent fields and keep their own values.
	 */
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
}
