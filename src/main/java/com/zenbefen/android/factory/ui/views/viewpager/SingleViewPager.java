package com.zenbefen.android.factory.ui.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that takes no swipes itself: its pages turn one at a time only through setCurrentItem
 * (the screen's own left/right swipe handling and the buttons on its pages), while touches still
 * reach the views of the page shown.
 */
public class SingleViewPager extends ViewPager {

    public SingleViewPager(Context context) {
        super(context);
    }

    public SingleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
