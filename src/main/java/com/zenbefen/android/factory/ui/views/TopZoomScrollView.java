package com.zenbefen.android.factory.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A scroll view whose top view (setTargetView) stretches taller while the content is pulled down
 * from the top, and springs back to its height on release.
 */
public class TopZoomScrollView extends ScrollView {

    private static final float PULL_RATIO = 0.5f;

    private View mTargetView;
    private int mTargetHeight;
    private int mTargetLayoutHeight;
    private float mStartY;
    private boolean mZooming;

    public TopZoomScrollView(Context context) {
        super(context);
    }

    public TopZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopZoomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTargetView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!mZooming) {
                        if (getScrollY() != 0) {
                            break;
                        }
                        mZooming = true;
                        mStartY = ev.getY();
                        mTargetHeight = mTargetView.getHeight();
                        mTargetLayoutHeight = mTargetView.getLayoutParams().height;
                    }
                    int pull = (int) ((ev.getY() - mStartY) * PULL_RATIO);
                    if (pull > 0) {
                        setTargetHeight(mTargetHeight + pull);
                        return true;
                    }
                    setTargetHeight(mTargetHeight);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mZooming) {
                        mZooming = false;
                        springBack();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setTargetHeight(int height) {
        ViewGroup.LayoutParams lp = mTargetView.getLayoutParams();
        lp.height = height;
        mTargetView.setLayoutParams(lp);
    }

    private void springBack() {
        ValueAnimator back = ValueAnimator.ofInt(mTargetView.getLayoutParams().height, mTargetHeight);
        back.setDuration(200);
        back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Ends on the view's own layout height (e.g. wrap_content) rather than a fixed size.
                setTargetHeight(animation.getAnimatedFraction() < 1 ? (Integer) animation.getAnimatedValue() : mTargetLayoutHeight);
            }
        });
        back.start();
    }
}
