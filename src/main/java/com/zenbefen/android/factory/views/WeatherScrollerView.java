/*
 * Turns a ScrollView into a pull-to-refresh view whose single child is a vertical container
 * holding a spacer, a WeatherHeaderView and dataView, where callers put their content.
 * dispatchTouchEvent tracks the drag: pulling down at the top grows the header by the drag divided
 * by OFFSET_RADIO. On release past mHeaderViewHeight it enters refreshing state and calls the
 * listener's onRefresh. A Scroller then animates the header height through computeScroll until
 * stopRefresh ends the refresh. Vertical scroll changes go to the optional ScrollerChange and
 * WeatherScrollListener.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.zenbefen.android.factory.listeners.WeatherScrollListener;
import com.zenbefen.android.factory.ui.views.WeatherHeaderView;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

public class WeatherScrollerView extends ScrollView {

	public final static int SCROLLBACK_HEADER = 0;
	public final static int SCROLLBACK_FOOTER = 1;

	/**
	 * A drag is divided by this: 90 px of finger movement grows the header by 50 px.
	 */
	public final static float OFFSET_RADIO = 1.8f; // support iOS like pull
													// feature.
	public static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means there is no reference point, so the next move only records a position.
	 */
	public float mLastY = -1; // save event y
	public Scroller mScroller; // used for scroll back
	public AbsListView.OnScrollListener mScrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	public IXListViewListener mListViewListener;

	// -- header view
	public WeatherHeaderView mHeaderView;
	/**
	 * Releasing above this height triggers a refresh, and during a refresh the header holds at
	 * this height.
	 */
	public int mHeaderViewHeight; // header view's height
	public boolean mEnablePullRefresh = true;
	/**
	 * Stops a second onRefresh while one is running.
	 */
	public boolean mPullRefreshing = false; // is refreashing.

	public int mTotalItemCount;

	// for mScroller, scroll back from header or footer.
	public int mScrollBack;

	public String refresh_time;

	private WeatherScrollListener scrollViewListener = null;

	public WeatherScrollerView(Context context) {
		super(context);
		initWithContext(context);
	}

	public WeatherScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context, attrs);
	}

	public WeatherScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context, attrs);
	}

	private void initWithContext(Context context) {
		initWithContext(context, null);
	}

	protected LinearLayout container;
	/**
	 * Protected, so WeatherCityView in the same package adds its content here.
	 */
	protected LinearLayout dataView;

	public void initWithContext(Context context, AttributeSet attrs) {
		mScroller = new Scroller(context, new DecelerateInterpolator());

		// init header view
		mHeaderView = new WeatherHeaderView(context);
		mHeaderViewHeight = Util.toDip(60);
		// init container
		container = new LinearLayout(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		container.setMinimumHeight(Variable.HEIGHT - Util.toDip(50));
		container.setOrientation(LinearLayout.VERTICAL);
		View view = new View(context);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Util.toDip(45)));
		container.addView(view);

		container.addView(mHeaderView);

		// init data
		dataView = new LinearLayout(context);
		int p = Util.toDip(6);
		dataView.setPadding(p, p, p, p);
		dataView.setOrientation(LinearLayout.HORIZONTAL);
		dataView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		container.addView(dataView);

		addView(container);

		setFadingEdgeLength(0);
	}

	/**
	 * enable or disable pull down refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) { // disable, hide the content
			mHeaderView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		// Acts only during a refresh, so extra calls do nothing.
		if (mPullRefreshing == true) {
			mPullRefreshing = false;
			// mPullRefreshing is already false here, so the header animates to 0 over 500 ms.
			resetHeaderHeight(500);
			mHeaderView.setState(0); // normal
		}
	}

	public void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	/**
	 * Adds the scaled drag to the header's height, shows state 1 (ready) once it is above the
	 * threshold and state 0 otherwise, and keeps the content at the top while pulling.
	 */
	public void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta
				+ mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(1); // ready
			} else {
				mHeaderView.setState(0); // normal
			}
		}
		fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * reset header view's height.
	 */
	public void resetHeaderHeight(int dur) {
		int height = mHeaderView.getVisiableHeight();
		// A refreshing header at or below the threshold stays where it is.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// Animates from the current height to finalHeight: from 100 while refreshing it moves by
		// -40 to 60, and otherwise by -100 to 0.
		mScroller.startScroll(0, height, 0, finalHeight - height, dur);
		// trigger computeScroll
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Each lift starts check(), which compares the scroll position every 500 ms and calls
			// stop() once it stops changing.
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
			// deltaY is positive for a downward drag.
			final float deltaY = ev.getRawY() - mLastY;
			// Because && binds tighter than ||, a header that is already visible also takes upward
			// drags, which shrink it.
			if (getScrollY() == 0 && deltaY > 0 || mHeaderView.getVisiableHeight() > 0) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			mLastY = ev.getRawY();
			break;
		// Handles up, cancel and every other action: a release above the threshold starts a
		// refresh, and the header then settles.
		default:
			mLastY = -1; // reset
			if (mEnablePullRefresh) {
				if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mHeaderView.setState(2); // refreshing
					if (mListViewListener != null && !mPullRefreshing) {
						mListViewListener.onRefresh();
					}
					mPullRefreshing = true;
				}

			}
			// Duration 0 makes the header jump to its final height on the next computeScroll.
			resetHeaderHeight(0);
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Scroll position from the previous check() poll.
	 */
	private int y = 0;

	private void check() {
		if (y == getScrollY()) {
			stop();
		} else {
			y = getScrollY();
			checkHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	protected void stop() {

	}

	private Handler checkHandler = new Handler() {
		public void handleMessage(Message msg) {

			check();
		};
	};

	@Override
	public void computeScroll() {
		// Each frame while the Scroller runs copies its current value into the header height, and
		// postInvalidate asks for the next frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}

	private ScrollerChange change;

	public interface ScrollerChange {

		public void change(float y);

	}

	public void setChange(ScrollerChange change) {
		this.change = change;
	}

	public void setWeatherScrollListener(
			WeatherScrollListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (change != null) {
			// Only vertical changes are reported, with the new top offset.
			if (t != oldt) {
				change.change(t);
			}
		}
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

}
