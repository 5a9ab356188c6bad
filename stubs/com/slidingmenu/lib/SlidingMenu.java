// Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (no registry serves it): a
// ViewGroup holding the content above and a menu, and optionally a secondary menu, behind it. The
// content slides aside to show a menu, dragged by touch or by showMenu/showSecondaryMenu/toggle.
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    /** Modes: the menu opens on the left; on the right; the menu on the left and the secondary menu on the right. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    /** Touch modes above: dragging the content opens a menu only from the screen's edge; from anywhere. */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /**
     * Every open and close takes this fixed time here; the library times its settle by distance
     * and fling speed, up to 600 ms.
     */
    private static final int ANIMATION_MS = 250;
    private static final int MARGIN_DP = 48;

    private View mContent;
    private View mMenu;
    private View mSecondaryMenu;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mSecondaryOffset;
    /**
     * Starts at 0 in this stub, so a menu stays put unless set; the library's SlidingMenu starts
     * it at 0.33.
     */
    private float mScrollScale;
    private Drawable mShadow;
    private Drawable mSecondaryShadow;
    private int mShadowWidth;
    /**
     * Fading starts off here, with a degree of 0; the library starts with fade on at a degree of
     * 0.33.
     */
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private final Paint mFadePaint = new Paint();

    /** What is shown or being shown: 0 the content, 1 the left menu, -1 the right menu. */
    private int mSide;
    /** How far the content is moved now, in px: right of 0 for the left menu, left of 0 for the right. */
    private float mOffset;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMargin;
    private VelocityTracker mTracker;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mCanDrag;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        // Four times the system minimum in this stub; the library counts a fling from the system
        // minimum itself, once the drag has also passed 25 dp.
        mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
        mMargin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    /** The view above, shown when no menu is. */
    public void setContent(View view) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        setMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
    }

    /** The menu behind the content: on the left, or on the right in mode RIGHT without a secondary menu. */
    public void setMenu(View view) {
        mMenu = replaceBehind(mMenu, view);
    }

    /** The menu on the right in modes LEFT_RIGHT and RIGHT. */
    public void setSecondaryMenu(int res) {
        mSecondaryMenu = replaceBehind(mSecondaryMenu, LayoutInflater.from(getContext()).inflate(res, this, false));
    }

    private View replaceBehind(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        // Behind views come first, so the content is drawn over them.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setMode(int mode) {
        // Any value is taken here; the library throws IllegalStateException for a mode other than
        // LEFT, RIGHT or LEFT_RIGHT.
        mMode = mode;
        if ((mSide == 1 && leftView() == null) || (mSide == -1 && rightView() == null)) {
            mSide = 0;
        }
        requestLayout();
    }

    /** Where a drag on the content may open a menu: TOUCHMODE_MARGIN or TOUCHMODE_FULLSCREEN. */
    public void setTouchModeAbove(int mode) {
        // Any value is taken here; the library throws IllegalStateException for one other than its
        // three touch modes, and treats TOUCHMODE_NONE (2) as no drag, as canStartDrag does.
        mTouchModeAbove = mode;
    }

    /** How much of the content, in px, stays in view beside the (left) menu; the menu takes the rest. */
    public void setBehindOffset(int px) {
        mBehindOffset = px;
        requestLayout();
    }

    /** How much of the content, in px, stays in view beside the secondary menu. */
    public void setBehindSecondaryOffset(int px) {
        mSecondaryOffset = px;
        requestLayout();
    }

    /** How far a menu moves along with the content: 0 it stays put, 1 it moves as far as the content. */
    public void setBehindScrollScale(float scale) {
        mScrollScale = scale;
        setOffset(mOffset);
    }

    public void setShadowDrawable(int resId) {
        mShadow = getContext().getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadow = getContext().getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    /** The width, in px, of the shadow drawn along the content's edge next to an open menu. */
    public void setShadowWidth(int px) {
        mShadowWidth = px;
        invalidate();
    }

    /** Whether a menu is darkened while it is only partly open. */
    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
        invalidate();
    }

    /** How dark a closed menu is, from 0 (not at all) to 1 (black); it lightens as it opens. */
    public void setFadeDegree(float degree) {
        // Any value is kept here; the library throws IllegalStateException for one outside 0 to 1.
        mFadeDegree = degree;
        invalidate();
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        open(mMode == RIGHT ? -1 : 1, animate);
    }

    public void showSecondaryMenu() {
        open(-1, true);
    }

    public void showContent() {
        open(0, true);
    }

    /** Whether a menu, on either side, is shown or being shown. */
    public boolean isMenuShowing() {
        return mSide != 0;
    }

    private View leftView() {
        return mMode == RIGHT ? null : mMenu;
    }

    private View rightView() {
        if (mMode == LEFT) {
            return null;
        }
        return mSecondaryMenu != null ? mSecondaryMenu : (mMode == RIGHT ? mMenu : null);
    }

    private int sideWidth(View side, int width) {
        return Math.max(0, width - (side == mSecondaryMenu ? mSecondaryOffset : mBehindOffset));
    }

    private float targetOffset() {
        if (mSide == 1) {
            return sideWidth(leftView(), getWidth());
        }
        if (mSide == -1) {
            return -sideWidth(rightView(), getWidth());
        }
        return 0;
    }

    private void open(int side, boolean animate) {
        if ((side == 1 && leftView() == null) || (side == -1 && rightView() == null)) {
            return;
        }
        mSide = side;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        float target = targetOffset();
        if (!animate || getWidth() == 0 || target == mOffset) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Moves the content by x px and puts the menu on that side in view behind it. */
    private void setOffset(float x) {
        mOffset = x;
        if (mContent != null) {
            mContent.setTranslationX(x);
        }
        View left = leftView();
        View right = rightView();
        for (View v : new View[] { mMenu, mSecondaryMenu }) {
            if (v == null) {
                continue;
            }
            if (v == left && x > 0) {
                v.setVisibility(VISIBLE);
                v.setTranslationX(-(v.getWidth() - x) * mScrollScale);
            } else if (v == right && x < 0) {
                v.setVisibility(VISIBLE);
                v.setTranslationX((v.getWidth() + x) * mScrollScale);
            } else {
                v.setVisibility(INVISIBLE);
            }
        }
        invalidate();
    }

    private float clamp(float x) {
        float min = rightView() != null ? -sideWidth(rightView(), getWidth()) : 0;
        float max = leftView() != null ? sideWidth(leftView(), getWidth()) : 0;
        return Math.max(min, Math.min(max, x));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        }
        for (View v : new View[] { mMenu, mSecondaryMenu }) {
            if (v != null) {
                v.measure(MeasureSpec.makeMeasureSpec(sideWidth(v, width), MeasureSpec.EXACTLY), h);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            mContent.layout(0, 0, width, height);
        }
        View right = rightView();
        for (View v : new View[] { mMenu, mSecondaryMenu }) {
            if (v != null) {
                int w = v.getMeasuredWidth();
                if (v == right) {
                    v.layout(width - w, 0, width, height);
                } else {
                    v.layout(0, 0, w, height);
                }
            }
        }
        if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            setOffset(targetOffset());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == mContent && mOffset != 0) {
            drawBehindEffects(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /** The fade over the uncovered menu and the shadow along the content's edge, under the content. */
    private void drawBehindEffects(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        boolean left = mOffset > 0;
        int edge = (int) (left ? mOffset : width + mOffset);
        View side = left ? leftView() : rightView();
        int sideWidth = side == null ? 0 : sideWidth(side, width);
        if (mFadeEnabled && sideWidth > 0) {
            float open = Math.min(1f, Math.abs(mOffset) / sideWidth);
            mFadePaint.setColor(Color.BLACK);
            mFadePaint.setAlpha((int) (255 * mFadeDegree * (1 - open)));
            canvas.drawRect(left ? 0 : edge, 0, left ? edge : width, height, mFadePaint);
        }
        Drawable shadow = left ? mShadow : mSecondaryShadow;
        if (shadow != null && mShadowWidth > 0) {
            if (left) {
                shadow.setBounds(edge - mShadowWidth, 0, edge, height);
            } else {
                shadow.setBounds(edge, 0, edge + mShadowWidth, height);
            }
            shadow.draw(canvas);
        }
    }

    /** Whether x falls on the part of the content in view. */
    private boolean onContent(float x) {
        return mOffset >= 0 ? x >= mOffset : x <= getWidth() + mOffset;
    }

    /** With a menu open, a drag on the content; else a drag as the touch mode above allows. */
    private boolean canStartDrag(float x) {
        if (isMenuShowing()) {
            return onContent(x);
        }
        if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (mTouchModeAbove == TOUCHMODE_MARGIN) {
            return (leftView() != null && x <= mMargin) || (rightView() != null && x >= getWidth() - mMargin);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mTracker == null) {
                mTracker = VelocityTracker.obtain();
            } else {
                mTracker.clear();
            }
        }
        if (mTracker != null) {
            mTracker.addMovement(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            mCanDrag = canStartDrag(mDownX);
            // With a menu open, the content in view takes no touches: a tap on it closes the menu.
            return isMenuShowing() && onContent(mDownX);
        case MotionEvent.ACTION_MOVE:
            return startDrag(ev);
        default:
            return mDragging;
        }
    }

    /** Starts dragging once the finger has moved sideways past the touch slop in a direction that can move. */
    private boolean startDrag(MotionEvent ev) {
        if (mCanDrag && !mDragging) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && clamp(mOffset + dx) != mOffset) {
                mDragging = true;
                mDownX = ev.getX();
                mStartOffset = mOffset;
                if (mAnimator != null) {
                    mAnimator.cancel();
                    mAnimator = null;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return mCanDrag || isMenuShowing();
        case MotionEvent.ACTION_MOVE:
            if (startDrag(ev)) {
                setOffset(clamp(mStartOffset + ev.getX() - mDownX));
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                settle();
            } else if (isMenuShowing() && onContent(ev.getX())) {
                showContent();
            }
            mDragging = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                settle();
            }
            mDragging = false;
            return true;
        default:
            return true;
        }
    }

    /** After a drag: a fling decides, else the side more than half open stays open. */
    private void settle() {
        mDragging = false;
        mTracker.computeCurrentVelocity(1000);
        float v = mTracker.getXVelocity();
        int side = 0;
        if (mOffset > 0) {
            side = v > mMinFling ? 1 : v < -mMinFling ? 0 : mOffset > sideWidth(leftView(), getWidth()) / 2f ? 1 : 0;
        } else if (mOffset < 0) {
            side = v < -mMinFling ? -1 : v > mMinFling ? 0 : -mOffset > sideWidth(rightView(), getWidth()) / 2f ? -1 : 0;
        }
        open(side, true);
    }
}
