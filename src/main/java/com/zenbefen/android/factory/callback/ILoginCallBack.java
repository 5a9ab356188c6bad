/*
 * Base class with empty login, logout and login-cancel hooks for callers to override, plus a
 * static helper that sets Variable.LOGIIN_CALLBACK to null.
 */
package com.zenbefen.android.factory.callback;

import android.content.Context;

import com.zenbefen.android.factory.variable.Variable;

public abstract class ILoginCallBack {

	/**
	 *登录成功回调函数
	 **/
	public void loginCallBack(Context context){
	};

	/**
	 *注销成功调回函数
	 **/
	public void logouCallBack(Context context){}
	/**
	 *登录取消成功调回函数
	 **/
	public void loginGoBack(Context context){}
	/**
	 * 清空回调函数
	 */
	public static void clearLoginCallBack(){
		// The null check only skips a redundant write; the field ends up null either way.
		if(Variable.LOGIIN_CALLBACK != null) Variable.LOGIIN_CALLBACK = null;
	}
	
}
