/*
 * Callback interface taking a URL string for video loading and for program text.
 */
package com.zenbefen.android.factory.live.interfaces;

public interface LiveInteractiveListener {

	void loadVideoHandler(String url);

	void setProgramText(String url);

}
