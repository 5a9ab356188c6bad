/*
 * Single callback a module implements to respond to the back key.
 */
package com.zenbefen.android.factory.interfaces;

public interface ModuleBackEvent {
	/**
	 * 回退键响应事件
	 */
	void back();
}
