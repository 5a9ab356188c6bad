/*
 * Copies the display metrics into the shared Variable fields, and reads the status bar height from
 * the platform's own dimension resource.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.zenbefen.android.factory.variable.Variable;

/**
 * Screen size and density in Variable, which layouts scale by.
 */
public class ScreenUtil {

    /**
     * Until this runs, Variable's width, height and density fields keep whatever they held before.
     * The values are those of the moment of the call, with width and height in pixels.
     */
    public static void initScreenProperties(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        Variable.DESITY = dm.density;
        Variable.WIDTH = dm.widthPixels;
        Variable.HEIGHT = dm.heightPixels;
    }

    /** Height of the system status bar in pixels, 0 if the system gives none. */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
