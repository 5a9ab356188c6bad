package com.zenbefen.android.factory.ui.views.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The pager of a slide show (and of the weather pages): MyViewPager, which keeps its swipes from
 * the parent pager until it runs past its first or last page, told which layout holds it.
 */
public class SlideViewPager extends MyViewPager {

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentLayout(RelativeLayout parentLayout) {
        mParentLayout = parentLayout;
    }
}
