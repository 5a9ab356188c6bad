/*
 * Adapts a simpler two-method listener to the base list's listener. setXListViewListener stores it
 * for tap reports and wraps it for refreshes. onTouchEvent feeds every event to a gesture detector
 * before the base list handles it.
 */
package com.zenbefen.android.factory.live.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The live chat's name for the pull-to-refresh list: the same list, whose listener pulls older
 * messages on refresh and hears single taps on the list (to close the keyboard and panels).
 */
public class XListView extends com.zenbefen.android.factory.ui.views.xlistview.XListView {

    public interface IXListViewListener {
        void onRefresh();

        void onSingleTap();
    }

    private IXListViewListener mListener;
    private final GestureDetector mTapDetector;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detector is made in the constructor, so taps are detected even before a listener is
        // set; they are simply ignored until then.
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null) {
                    mListener.onSingleTap();
                }
                // The tap is not consumed; the detector's result is ignored below in any case.
                return false;
            }
        });
    }

    public void setXListViewListener(final IXListViewListener l) {
        mListener = l;
        // l must not be null: the wrapper calls it without a check, while taps go through the
        // null-checked mListener.
        setXListViewListener(new com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener() {
            @Override
            public void onRefresh() {
                l.onRefresh();
            }

            @Override
            public void onLoadMore() {
                // The chat list never enables load-more.
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event, but its result is ignored, so a tap never stops the
        // list's own scrolling or pulling.
        mTapDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
