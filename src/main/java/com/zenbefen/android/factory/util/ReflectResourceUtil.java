/*
 * Each public lookup passes its resource type to getId, which asks the app's own resources for the
 * identifier of the trimmed name.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;

/**
 * Looks resources up by name (a file name's extension, such as ".png", is dropped); 0 when there is
 * none.
 */
public class ReflectResourceUtil {

	public static int getDrawableId(Context c, String name) {
		return getId(c, name, "drawable");
	}

	public static int getStringId(Context c, String name) {
		return getId(c, name, "string");
	}

	public static int getColorId(Context c, String name) {
		return getId(c, name, "color");
	}

	private static int getId(Context c, String name, String type) {
		// Only the text before the first dot is kept, so "icon.png" looks up "icon" and "a.b.png"
		// looks up "a"; a name with no dot is used whole.
		int dot = name.indexOf('.');
		return c.getResources().getIdentifier(dot < 0 ? name : name.substring(0, dot), type, c.getPackageName());
	}
}
