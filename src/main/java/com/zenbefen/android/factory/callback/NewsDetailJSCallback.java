/*
 * Interface with five String getters for a news detail's title, time, source, brief and body, and
 * four methods that each take a URL string.
 */
package com.zenbefen.android.factory.callback;

public interface NewsDetailJSCallback {
	public String getTitle();
	public String getTime();
	public String getSource();
	public String getBrief();
	public String getBody();
	public void openImageUrl(String url);
	public void openImageUrls(String urls);
	public void goToLink(String url);
	public void openVideoUrl(String url);
}
