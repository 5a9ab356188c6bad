/*
 * Each value is a simple class name such as VodTypeOne, stored without a package. The Chinese
 * comments tie each one to a content style or detail screen.
 */
package com.zenbefen.android.factory.constants;

public class ClassNameConstants {
	
	// 音频、视频内容
	public static final String VOD = "VodTypeOne";
	// 图文内容
	public static final String VOD_2 = "VodTypeTwo";
	// tab风格图文内容
	public static final String VOD_3 = "VodTypeThree";
	// 图文缩略图风格
	public static final String VOD_4 = "VodTypeFour";
	// 企业文化风格
	public static final String VOD_5 = "VodTypeFive";
	// 精致祝福风格
	public static final String VOD_6 = "VodTypeSix";
	// 点播栏目
	public static final String VOD_LIST = "VodShowDetailInfo"; 
	// 点播详情
	public static final String VOD_DETAIL = "VodDetails";
	// 图文点播详情
	public static final String VOD_DETAIL_2 = "VodChatDetail"; // 图文聊天
	// 视频点播详情
	public static final String VOD_DETAIL_3 = "VodPlayDetailInfo";
	// 音频点播详情
	public static final String VOD_AUDIO = "VodAudioDetails";
	
	/**
	 * VIDEO_PLAYER is the only entry without a label, and its value does not start with Vod.
	 */
	public static final String VIDEO_PLAYER = "VideoPlayer";

}
