/*
 * Adds nothing to FrameLayout. It has only the inflation constructor, so it can be built from
 * layout XML but not with a one-argument new.
 */
package com.zenbefen.android.factory.main.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One entry of the drawer's footer (MainDrawerActivity): a tappable frame around the entry's icon
 * that carries the module it opens as its tag.
 */
public class LeftMenuView2 extends FrameLayout {

    public LeftMenuView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
