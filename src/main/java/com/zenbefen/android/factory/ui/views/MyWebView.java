/*
 * Adds no behaviour to WebView. Its three constructors only pass their arguments on, so layouts
 * can name the class and other code can find it by type.
 */
package com.zenbefen.android.factory.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web module's WebView (module_webview's web_view), the one WebScrollerView pulls its refresh
 * header over.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
