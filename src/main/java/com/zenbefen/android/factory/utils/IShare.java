package com.zenbefen.android.factory.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zenbefen.android.factory.widget.CustomToast;

/**
 * 第三方分享抽象类
 * 
 * 
 */
public abstract class IShare {
	/**
	 * Null when the no-argument constructor is used; getString and showToast then fail.
	 */
	protected Activity mActivity;
	protected ShareListener shareListener;
	protected AuthListener authListener;
	/**
	 * Set by auth; when true the subclass fetches the profile after getting the token before
	 * calling onComplete.
	 */
	protected boolean isgetUserInfo = false;

	public IShare() {

	}

	public IShare(Activity activity) {
		this.mActivity = activity;
	}

	public interface AuthListener {

		/**
		 * 授权完成
		 */
		public void onComplete();

		/**
		 * 授权失败
		 */
		public void onFail();

		/**
		 * 取消授权
		 */
		public void onCancel();
	}

	public interface ShareListener {

		/**
		 * 分享失败
		 */
		public void shareFail();

		/**
		 * 分享成功
		 */
		public void shareSuccess();

		/**
		 * 开始分享
		 */
		public void startShare();
	}

	public void setShareListener(ShareListener listener) {
		this.shareListener = listener;
	}

	/**
	 * 分享的平台名称
	 * 
	 * @return String 平台名称
	 */
	public abstract String getName();

	/**
	 * 分享的平台图标
	 * 
	 * @return int 平台图标资源id
	 */
	public abstract int getIcon();

	/**
	 * 分享的平台登录授权
	 * 
	 * @param listener 监听
	 * @param isgetUserInfo true:授权后会获取用户信息 false:不获取用户信息
	 */
	public abstract void auth(AuthListener listener, boolean isgetUserInfo);

	/**
	 * 返回获取用户信息结果 格式是JSON
	 */
	public String getuserData() {
		// Default has no profile; AuthUtils treats an empty string as not logged in.
		return "";
	}

	/**
	 * 获取用户信息
	 */
	protected void getUserInfo() {

	}

	/**
	 * 分享的平台发送
	 * 
	 * @param content 内容
	 * @param lat 纬度
	 * @param lon 经度
	 * @param bm Bitmap
	 * @param picPath 图片Path
	 */
	public abstract void send(String content, String lat, String lon, Bitmap bm,
			String picPath);

	public abstract boolean isSessionValid();

	public abstract boolean byThirdApp();

	protected String getString(int resId) {
		return mActivity.getString(resId);
	}

	protected void showToast(String text) {
		CustomToast.showToast(mActivity,text);
	}

	protected void showToast(int resId) {
		CustomToast.showToast(mActivity, getString(resId));
	}

}
