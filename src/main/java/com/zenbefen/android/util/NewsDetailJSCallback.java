/*
 * Declares what a news detail page asks of the app: article title, source, time, body and brief as
 * strings, and requests to open links, images and videos.
 */
package com.zenbefen.android.util;

public interface NewsDetailJSCallback {

	
	
	public String getTitle();
	
	public String getSource();
	
	public String getTime();
	
	public String getBody();
	
	public String getBrief();
	
	public void goToLink(String url);
	
	public void openImageUrl(String url);
	
	public void openImageUrls(String url);
	
	public void openVideoUrl(String url);
}
