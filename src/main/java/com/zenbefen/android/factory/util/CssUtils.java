/*
 * Loads a named theme from the app assets at styles/style-<name> and maps its JSON onto ThemeStyle
 * with Gson.
 */
package com.zenbefen.android.factory.util;

import com.google.gson.GsonBuilder;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.views.css.ThemeStyle;

import java.io.IOException;
import java.io.InputStreamReader;

public class CssUtils {

	/**
	 * If the asset is missing or unreadable, the error is printed and a default-constructed
	 * ThemeStyle is returned. The reader is closed whenever it was opened.
	 */
	public static ThemeStyle getStyle(String styleName) {
		ThemeStyle themeStyle = new ThemeStyle();
		InputStreamReader inputStreamReader = null;
		try {

			inputStreamReader = new InputStreamReader(BaseApplication.getInstance().getAssets().open(
					"styles/style-" + styleName));
			GsonBuilder builder = new GsonBuilder();
			themeStyle = builder.create().fromJson(inputStreamReader,
					ThemeStyle.class);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
				}
			}
		}

		return themeStyle;
	}
}
