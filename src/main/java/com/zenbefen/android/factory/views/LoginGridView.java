/*
 * Adds nothing to its parent grid. It has only the two-argument constructor, so it can be inflated
 * from XML but not built with a context alone.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The login screens' grid of sign-in platforms: the content-sized grid of ui.views.MyGridView.
 */
public class LoginGridView extends com.zenbefen.android.factory.ui.views.MyGridView {

    public LoginGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
