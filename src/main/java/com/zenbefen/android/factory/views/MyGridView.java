/*
 * Has no behaviour of its own and only the XML-inflation constructor, so every layout rule comes
 * from the parent grid.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The apps screen's name for the content-sized grid of ui.views.MyGridView.
 */
public class MyGridView extends com.zenbefen.android.factory.ui.views.MyGridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
