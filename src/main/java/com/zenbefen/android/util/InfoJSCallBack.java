/*
 * Declares the native actions a web page can request from the app: reporting system, user and
 * location data, navigation, login, maps, calls, messages, mail, sharing, app install and launch,
 * payment and photo or video pickers.
 */
package com.zenbefen.android.util;

/**
 * Only getAppState returns a value; every other request is void, so any data it produces, such as
 * version, user info or coordinates, has to reach the page by some other route chosen by the
 * implementer. goToMap takes latitude, longitude, radius and description all as strings.
 */
public interface InfoJSCallBack {

	// 获取版本号
	public void callSystemInfo();

	// 获取用户信息
	public void callUserInfo();

	// 获取经纬度
	public void callLocation();

	//返回
	public void goBack();
	
	 //用户中心
	public void goUcenter();
	
	//登录
	public void goLogin();
	
	//首页
	public void goHome();
	
	// 检测是否登录
	public void checkLoginAction();

	/**
	 * MARK: 如果用到map webView 重写该方法 ：
	 * 
	 * @param lat
	 *            维度
	 * @param lng
	 *            经度
	 * @param radius
	 *            用于地图缩放，数字越大频率越高
	 * @param desc
	 *            地图所要描述的信息
	 */
	public void goToMap(String lat, String lng, String radius, String desc);

	/**
	 * @param url
	 *            加载内部url，用于评论
	 */
	public void goOutlink(String url);

	/**
	 * 用于刷新事件，将页面刷新
	 */
	public void onRefresh();

	/**
	 * 隐藏顶部菜单栏和底部菜单栏 所有app生成的webview均适用
	 */
	public void hideTopView();

	
	/**
	 * 拨打电话
	 */
	public void makeTelephone(String tel);
	
	
	/**
	 * 打电话
	 */
	public void makeTel(String tel);
	
	/**
	 * 发送短信
	 */
	public void makeMsm(String content);

	/**
	 * mail email, { to: emailTo, cc: Email Cc, bcc: Email Bcc, subject: mail
	 * subject, body: mail content}
	 */
	public void makeMail(String content);

	/**
	 * 分享
	 */
	public void sharePlatsAction(String shareImageUrl, String shareTitle,
			String shareContent);
	
	/**
	 * 查询app的安装状态
	 */
	public boolean getAppState(String newClientUrl);
	
	/**
	 * 打开app
	 */
	public  void openApp(String packageName,String mainActivity);
	
	/**
	 * 安装apk
	 */
	public void installApp(String downLoadUrl);
	
	/**
	 * 支付接口
	 * @param tradeNo 订单号
	 */
	public void hgPay(String tradeNo, String payment_amount);
	
	/**
	 * 支付宝支付
	 */
	public void appALiPay(String payment_str);
	
	/**
	 * 微信支付
	 */
	public void appWXPay(String payment_str);

	/**
	 *To load the pictures
	 */
	public void showPhotoActionSheet();

	/**
	 *To load the video
	 */
	public void showVideoActionSheet();

}
