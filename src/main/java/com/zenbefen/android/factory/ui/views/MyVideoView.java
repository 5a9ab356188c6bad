/*
 * The size is held in two fields that onMeasure reads. setDimensions requests a new layout so that
 * a change takes effect.
 */
package com.zenbefen.android.factory.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the size set through setDimensions (e.g. full screen in landscape)
 * instead of the size the video asks for.
 */
public class MyVideoView extends VideoView {

    private int mWidth;
    private int mHeight;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDimensions(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be positive, so setDimensions(0, 0) returns to normal VideoView
        // measuring. When the fixed size applies, the parent's specs are ignored and the view may
        // be larger than its parent.
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
