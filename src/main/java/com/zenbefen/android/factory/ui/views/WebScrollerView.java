/*
 * Vertical container with a pull-down header on top and a horizontal dataView below, paired with a
 * web view given through setMyWebView. When the page is taller than the screen and the web view is
 * at its top, dispatchTouchEvent grows the header by the drag distance divided by OFFSET_RADIO. On
 * release, a header taller than mHeaderViewHeight enters refreshing and calls onRefresh.
 * resetHeaderHeight then starts mScroller, and computeScroll copies its position into the header
 * height on each frame. stopRefresh collapses the header.
 */
package com.zenbefen.android.factory.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;

public class WebScrollerView extends LinearLayout {

	/**
	 * -1 means there is no reference point yet; the next move only records its position.
	 */
	public float mLastY = -1;
	public Scroller mScroller;
	public WeatherHeaderView mHeaderView;
	public int mHeaderViewHeight;

	public boolean mEnablePullRefresh = true;
	public boolean mPullRefreshing = false; 
	
	private DisplayMetrics dm;
	
	public LinearLayout dataView;
	
	public static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this: a 90px drag grows the header by 50px.
	 */
	public static final float OFFSET_RADIO = 1.8f; 

	public WebScrollerView(Context context) {
		super(context);
		initWithContext(context);
	}

	public WebScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context, attrs);
	}

	@SuppressLint("NewApi")
	public WebScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context, attrs);
	}
	
	private MyWebView myWebview;
	
	public void setMyWebView(MyWebView myWebView){
		this.myWebview = myWebView;
	}
	
	private void initWithContext(Context context) {
		initWithContext(context, null);
	}
	
	public void initWithContext(Context context, AttributeSet attrs) {

		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The context is cast to Activity for display metrics, so it must be one. The 60dp
		// threshold equals the header's row height.
		mHeaderView = new WeatherHeaderView(context,R.drawable.loading_9);
		dm = new DisplayMetrics();   
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		mHeaderViewHeight = (int)(dm.density*60);
		
		setOrientation(LinearLayout.VERTICAL);
		
		addView(mHeaderView);
		
		dataView = new LinearLayout(context);
		dataView.setOrientation(LinearLayout.HORIZONTAL);
		dataView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(dataView);
		
		setFadingEdgeLength(0);
		
		mHeaderView.setVisiableHeight(0);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) { // disable, hide the header
			mHeaderView.setVisibility(View.INVISIBLE);
		} 
	}

	public void stopRefresh() {
		// Acts only during a refresh, shrinking the header to zero over 500 ms.
		if (mPullRefreshing == true) {
			mPullRefreshing = false;
			resetHeaderHeight(500);
			mHeaderView.setState(WeatherHeaderView.STATE_NORMAL);
		}
	}

	public int mTotalItemCount;

	public void invokeOnScrolling() {
		if (this.mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	public void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta
						+ mHeaderView.getVisiableHeight());
		// Outside a refresh, the header state follows the threshold: ready above
		// mHeaderViewHeight, normal at or below it.
		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新头部状态
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(WeatherHeaderView.STATE_READY);
			} else {
				mHeaderView.setState(WeatherHeaderView.STATE_NORMAL);
			}
		}
		
		scrollTo(0, 0);
	}
	
	public void resetHeaderHeight(int duration) {
		int height = mHeaderView.getVisiableHeight();
		// While refreshing, a header at or below the threshold is left as it is.
		if ((mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		
		// A refreshing header above the threshold settles at it: 150px with a 120px threshold
		// scrolls by -30. Otherwise the header scrolls to 0.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, duration);
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if (ev.getAction()==MotionEvent.ACTION_UP) {
			check();
		}
		
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Another finger touched or lifted; measure again from the next move.
			mLastY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				break;
			}
			final float deltaY = ev.getRawY() - mLastY;
			// only pull the header when the page is taller than the screen
			if (myWebview!=null&&myWebview.getContentHeight()*myWebview.getScale()+45*dm.density>dm.heightPixels
					&&(myWebview.getScrollY() == 0&&deltaY > 0||mHeaderView.getVisiableHeight()>0)) {
				updateHeaderHeight(deltaY/OFFSET_RADIO);
			}
			mLastY = ev.getRawY();
			break;
		default:
			
			// Any other action, such as up or cancel, ends the gesture. onRefresh fires only on
			// entry into refreshing, and resetHeaderHeight(0) then snaps the header to its target.
			mLastY = -1; // reset
			if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(WeatherHeaderView.STATE_REFRESHING);
				if (mListViewListener != null && !mPullRefreshing) {
					mListViewListener.onRefresh();
				}
				mPullRefreshing = true;
			}
			
			resetHeaderHeight(0);
			
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}

	private int y;
	
	/**
	 * Compares the scroll offset with the last sample. If it is unchanged, stop runs; otherwise
	 * the new value is stored and the check repeats 500 ms later.
	 */
	private void check(){
		if (y == getScrollY()) {
			stop();
		}else {
			y = getScrollY();
			checkHandler.sendEmptyMessageDelayed(0, 500);
		}
	}
	
	private Handler checkHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			check();
		}
	};

	/**
	 * Empty here; subclasses can override it to react once scrolling has settled.
	 */
	protected void stop() {
		
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public String refresh_time;

	@Override
	public void computeScroll() {
		// While the scroller runs, the header height follows its current y, and postInvalidate
		// keeps frames coming until it finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} 
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	public AbsListView.OnScrollListener mScrollListener;
	public IXListViewListener mListViewListener;

	/**
	 * invokeOnScrolling calls onXScrolling only when mScrollListener implements this interface.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}

	public static final int SCROLLBACK_HEADER = 0;
	public static final int SCROLLBACK_FOOTER = 1;
	public int mScrollBack;
}
