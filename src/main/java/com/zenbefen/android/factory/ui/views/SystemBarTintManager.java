/*
 * The constructor adds a hidden, full-width view at the top of the decor view; the two setters
 * then only show or hide it and set its colour. Each new manager adds another such view to the
 * same activity.
 */
package com.zenbefen.android.factory.ui.views;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar area of an activity whose status bar is translucent: a view of the status
 * bar's height laid over the top of the window's decor view.
 */
public class SystemBarTintManager {

    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        Resources res = activity.getResources();
        // The height is looked up from the platform's status_bar_height dimension. If that
        // resource is missing, the height is 0 and the view takes no space.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // Hidden until setStatusBarTintEnabled(true) is called.
        mStatusBarTintView.setVisibility(View.GONE);
        // Added as the last child, so it draws above the content. The decor view is a FrameLayout,
        // which is why the TOP gravity applies.
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }
}
