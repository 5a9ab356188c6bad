/*
 * Thin wrappers over Toast. makeText returns a toast that is not yet shown, for the caller to
 * show, and showToast builds and shows one at once with the short duration.
 */
package com.zenbefen.android.factory.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts.
 */
public class CustomToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // The duration is passed through as given, normally Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        // resId must name a string resource, which Toast resolves itself.
        return Toast.makeText(context, resId, duration);
    }

    /** Shows text briefly. */
    public static void showToast(Context context, String text) {
        makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
