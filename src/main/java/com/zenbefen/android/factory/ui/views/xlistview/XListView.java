package com.zenbefen.android.factory.ui.views.xlistview;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;

/**
 * Pull-to-refresh list. Two rows always come before the adapter's items: a top spacer (the top
 * margin of init) and the refresh header, so list position 2 is adapter item 0. Pulling the top
 * down past the header's height calls onRefresh; pulling the bottom up past 50dp, or tapping the
 * footer, calls onLoadMore while load-more is enabled. Both states stay until stopRefresh /
 * stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Called when the extra header (setExtraHeaderView) has been scrolled out of sight. */
    public interface RemoveColumnListener {
        void removeColumnHeader();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;
    private RemoveColumnListener mRemoveColumnListener;

    private View mTopMargin;
    private View mBottomMargin;
    private int mTopMarginHeight;

    private View mHeaderView;
    private View mHeaderMain;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private LinearLayout mHeaderExtra;
    private int mHeaderState = STATE_NORMAL;

    private View mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    private String mRefreshTime;
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private int mPullLoadDelta;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);
        mPullLoadDelta = (int) (50 * context.getResources().getDisplayMetrics().density);

        mTopMargin = new View(context);
        mTopMargin.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mTopMargin);

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderMain = mHeaderView.findViewById(R.id.xlistview_header_main);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderExtra = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_extra);
        addHeaderView(mHeaderView);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad) {
                    startLoadMore();
                }
            }
        });
        addFooterView(mFooterView, null, false);
        mBottomMargin = new View(context);
        mBottomMargin.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addFooterView(mBottomMargin, null, false);
        setPullLoadEnable(false);
    }

    /**
     * Sets the blank space above the refresh header (e.g. under a floating tab bar) and below the
     * footer (e.g. above a bottom menu), in pixels.
     */
    public void init(int topMargin, int bottomMargin) {
        mTopMarginHeight = topMargin;
        setSpacerHeight(mTopMargin, topMargin);
        setSpacerHeight(mBottomMargin, bottomMargin);
    }

    public void addTopMargin(int margin) {
        mTopMarginHeight += margin;
        setSpacerHeight(mTopMargin, mTopMarginHeight);
    }

    private void setSpacerHeight(View spacer, int height) {
        ViewGroup.LayoutParams lp = spacer.getLayoutParams();
        lp.height = height;
        spacer.setLayoutParams(lp);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setRemoveColumnHeaderListener(RemoveColumnListener l) {
        mRemoveColumnListener = l;
    }

    /** Shows a view of the given height under the refresh header, inside the header row. */
    public void setExtraHeaderView(View view, int height) {
        mHeaderExtra.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void removeExtraHeaderView(View view) {
        mHeaderExtra.removeView(view);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /** Shows the header as refreshing, open to the given height, without calling onRefresh. */
    public void showRefreshProgress(int height) {
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        setHeaderVisibleHeight(height);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /** A time in epoch milliseconds shows as a relative time; other text shows as it is. */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
        CharSequence shown = time;
        if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
            shown = DateUtils.getRelativeTimeSpanString(Long.parseLong(time), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        }
        mHeaderTime.setText(TextUtils.isEmpty(shown) ? "" : getContext().getString(R.string.xlistview_header_last_time) + shown);
    }

    public String getRefreshTime() {
        return mRefreshTime;
    }

    private void setHeaderState(int state) {
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_LOADING) {
            mHeaderArrow.clearAnimation();
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgress.setVisibility(View.VISIBLE);
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.INVISIBLE);
            mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
            // The arrow turns up once a release would refresh, and back down when pulled back.
            if (state == STATE_READY || mHeaderState == STATE_READY) {
                RotateAnimation turn = new RotateAnimation(state == STATE_READY ? 0 : -180, state == STATE_READY ? -180 : 0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                turn.setDuration(180);
                turn.setFillAfter(true);
                mHeaderArrow.startAnimation(turn);
            } else {
                mHeaderArrow.clearAnimation();
            }
        }
        mHeaderState = state;
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mFooterHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
                : state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    private int getHeaderVisibleHeight() {
        return mHeaderMain.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderMain.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderMain.setLayoutParams(lp);
    }

    private int getHeaderContentHeight() {
        int height = mHeaderContent.getHeight();
        return height > 0 ? height : mHeaderContent.getLayoutParams().height;
    }

    private int getFooterPullHeight() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterPullHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = Math.max(height, 0);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > getHeaderContentHeight() ? STATE_READY : STATE_NORMAL);
        }
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0 || (mPullRefreshing && height <= getHeaderContentHeight())) {
            return;
        }
        int finalHeight = mPullRefreshing ? getHeaderContentHeight() : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = getFooterPullHeight() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            setFooterState(height > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterPullHeight(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterPullHeight();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private boolean atBottom() {
        return getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLastY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && atBottom() && (getFooterPullHeight() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > getHeaderContentHeight()) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                } else if (atBottom() && getFooterPullHeight() > 0) {
                    if (mEnablePullLoad && getFooterPullHeight() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterPullHeight(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Once the header row (position 1) has left the screen, the extra header is gone from view.
        if (mRemoveColumnListener != null && mHeaderExtra.getChildCount() > 0 && firstVisibleItem > 1) {
            mRemoveColumnListener.removeColumnHeader();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
