/*
 * A LinearLayout that wraps a pull-to-refresh XListView and switches between a loading panel, a
 * failure panel, an empty text and the list itself; the second constructor adds a login panel.
 * Loading is handed to a DataLoadListener: first load, pull-down, pull-up, a tap on the failure
 * panel and a sub-tag choice all call its onLoadMore, passing true for a reload and false for the
 * next page. The listener is then expected to call showData or showFailure, which pick the visible
 * panel from the adapter's item count and stop the list's animations after a short delay.
 * setListLoadCall and setAdapter must come before any load, because the callbacks use both.
 */
package com.zenbefen.android.factory.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListViewLayout extends LinearLayout implements IXListViewListener, DataListView, XListView.RemoveColumnListener {
    private View view;
    private XListView listView;
    public DataListAdapter adapter;
    private TextView emptyView;
    private DataLoadListener listLoadCall;
    private Handler mHandler = new Handler();
    private LinearLayout mRequestLayout;
    private LinearLayout mFailureLayout;
    private int index;
    private TabData tabData;
    /**
     * Set by firstLoad so that later firstLoad calls only check whether the list is stale instead
     * of loading again.
     */
    private boolean isLoad = false;
    /**
     * Turned on by setEmptyText("-1") and never turned off; while it is set, an empty adapter
     * leaves the list showing instead of the empty text.
     */
    private boolean isIgnoreEmpty = false;
    private boolean isLocal;
    private Context mContext;
    private View headerView;
    private View secondHeaderView;
    private boolean hasnewmsg;
    private View columnView;
    private HogeActionBar actionBar;
    private String title;
    private int tagsize;
    private Map<String, String> module_data;
    /**
     * The TagBean of the sub-tag button last checked, read back by the loader through getSubTag.
     */
    private TagBean subTag;

    /**
     * Inflates the layout that holds the sub-tag bar and passes both margins to XListView.init.
     * The list starts hidden, so the request panel shows until showData or showFailure runs.
     */
    public ListViewLayout(Context context, AttributeSet attrs, int margin, int margin2) {
        super(context, attrs);
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.x_list_layout, null);
        list_view_group_subtag_layout =(HorizontalScrollView) view.findViewById(R.id.list_view_group_subtag_layout);
        list_view_group_subtag_rg = (RadioGroup) view.findViewById(R.id.list_view_group_subtag_rg);
        listView = (XListView) view.findViewById(R.id.list_view);
        listView.init(margin, margin2);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setVisibility(GONE);
        mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
        mFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
        // Tapping the failure panel hides it and shows the request panel. After 500 ms it asks the
        // listener for a full reload, so listLoadCall must be set by then.
        mFailureLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                mFailureLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listLoadCall.onLoadMore(ListViewLayout.this, true);
                    }
                }, 500);
            }
        });
        addView(view);
    }

    /**
     * Builds the same list from the layout that holds a login panel and keeps module_data for the
     * button colours. It does not look up the sub-tag bar, so setSubTagDates belongs to layouts
     * built by the first constructor.
     */
    public ListViewLayout(Context context, AttributeSet attrs, int margin, int margin2, boolean isToLogin, Map<String, String> module_data) {
        super(context, attrs);
        mContext = context;
        this.module_data = module_data;
        view = LayoutInflater.from(context).inflate(R.layout.x_list_layout_login, null);
        listView = (XListView) view.findViewById(R.id.list_view);
        listView.init(margin, margin2);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setVisibility(GONE);
        mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
        mFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
        mLoginLayout = (LinearLayout) view.findViewById(R.id.login_layout);
        mFailureLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                mFailureLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listLoadCall.onLoadMore(ListViewLayout.this, true);
                    }
                }, 500);
            }
        });
        addView(view);
    }

    /**
     * Delegates with zero margins, so no login panel exists and showLoginLayout cannot be used on
     * this instance.
     */
    public ListViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
        this.mContext = context;
    }

    public void
    showContentLayout(){
        if(mLoginLayout!=null&&mLoginLayout.getVisibility()==View.VISIBLE){
            mLoginLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the login panel in place of the empty text and the request panel. The button
     * background comes from ConfigureUtils from a fixed grey and the configured button colour,
     * which defaults to #2f8dd2.
     */
    @SuppressLint("NewApi")
    public void showLoginLayout(ILogin iLogin){
        mLoginLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        mRequestLayout.setVisibility(View.GONE);
        Button loginBtn = (Button) mLoginLayout.findViewById(R.id.submit_login_btn);
        int loginButColor = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#2f8dd2");
        loginBtn.setBackgroundDrawable(ConfigureUtils.getButtonBgColor(new ColorDrawable(Color.parseColor("#dddddd")), new ColorDrawable(loginButColor)));
        loginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With a null ILogin the button is still shown but does nothing.
                if (iLogin != null) {
                    iLogin.goLogin();
                }
            }
        });
    }
    public interface ILogin{
        void goLogin();
    }
    /**
     * Stays null unless the second constructor ran; showContentLayout and showData check for that.
     */
    private LinearLayout mLoginLayout;

    private HorizontalScrollView list_view_group_subtag_layout;
    private RadioGroup list_view_group_subtag_rg;
    /**
     * Rebuilt on every initSubTag call; the index of each button equals its id and its position in
     * subtabs.
     */
    private ArrayList<RadioButton> btns;

    /**
     * Does nothing for a null or empty list; the two margin arguments are not used. The bar alpha
     * is 255 times the configured float, truncated, so "0.5" gives 127. The list then gets a 40 dp
     * top margin so its rows start below the bar.
     */
    @Override
    public void setSubTagDates(List<TabData> subtabs, int margin, int margin2) {

        if (subtabs!=null&&subtabs.size()>0) {
            list_view_group_subtag_layout.setVisibility(VISIBLE);
            list_view_group_subtag_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/columnBackgroundColor", "#ffffff"));
            list_view_group_subtag_layout.getBackground().setAlpha((int) (255 * Float.valueOf(ConfigureUtils.getMultiValue(module_data, "attrs/columnBackgroundColorAlpha", "1"))));
            listView.addTopMargin(Util.dip2px(40));
            initSubTag(subtabs);
        }
    }

    @SuppressLint("NewApi")
    private void initSubTag(final List<TabData> subtabs) {
        list_view_group_subtag_rg.removeAllViews();
        // About three and a half buttons fit across the screen. For example, with Variable.WIDTH
        // at 1080 and 28 dp converting to 84 px, (1080 - 84) / 3.5 = 284.57, which is cast to 284.
        int redioBtnWidth = (int) ((Variable.WIDTH - Util.dip2px(28)) / 3.5);
        RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(redioBtnWidth, Util.dip2px(30));
        // One LayoutParams object is shared by all buttons, so they all have the same width and a
        // 5 dp gap on the right.
        params.setMargins(0, 0, Util.dip2px(5), 0);
        btns=new ArrayList<RadioButton>();
        int size = subtabs.size();
        for (int i = 0; i < size; i++) {
            TagBean bean = (TagBean) subtabs.get(i).getTag();
            RadioButton rb=(RadioButton) LayoutInflater.from(mContext).inflate(R.layout.listview_subtag_item, null);
            // The button id equals its index, so checkedId in the listener maps straight back to
            // subtabs.get(checkedId). Such small ids recur in the screen (the action bar, the
            // slide pager), so the buttons keep out of the saved view state.
            rb.setId(i);
            rb.setSaveFromParentEnabled(false);
            rb.setText(bean.getName());
            rb.setBackgroundDrawable(getButtonColor());
            rb.setLayoutParams(params);
            btns.add(rb);
            list_view_group_subtag_rg.addView(rb);
        }
        // A change of check scrolls the bar and stores the chosen tag. It then reloads through
        // onRefresh and shows the refresh header at 60 dp scaled by density.
        list_view_group_subtag_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                scrollHorizontalScrollView(checkedId);
                TagBean bean = (TagBean) subtabs.get(checkedId).getTag();
                subTag = bean;
                onRefresh();
                listView.showRefreshProgress((int) (60 * Variable.DESITY));
            }
        });
        // After 200 ms the first button is checked, which fires the listener above and so loads
        // the first sub-tag. The isChecked guard avoids a second check when a button is already
        // selected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!btns.get(0).isChecked()) {
                    btns.get(0).setChecked(true);
                }
            }
        }, 200);
    }

    /**
     * A StateListDrawable uses the first state set that matches, and an empty set matches every
     * state. So the checked colour (default #3B9AC6) has to be added before the grey fallback.
     */
    private Drawable getButtonColor() {
        int buttonBgColor = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#3B9AC6");
        StateListDrawable sld = new StateListDrawable();
        try {
            sld.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(buttonBgColor));
            sld.addState(new int[]{}, new ColorDrawable(Color.parseColor("#dddddd")));
        } catch (Exception e) {
        }
        return sld;
    }
    private int oldPosition;

    /**
     * Scrolls the bar by a delta that brings the chosen button to about one third of the screen
     * width. The button's screen x plus half a button width gives its centre, since all buttons
     * share one width. For example, a button at x = 700 and 284 wide gives 842, and minus 1080 / 3
     * = 360 the bar scrolls 482 px right.
     */
    private void scrollHorizontalScrollView(int position) {
        int[] location = new int[2];
        btns.get(position).getLocationOnScreen(location);
        int locPosition = location[0];
        locPosition = locPosition + btns.get(oldPosition).getWidth() / 2;
        int scrollX = locPosition - Variable.WIDTH / 3;
        if (position == 0) {
            scrollX = 0;
        }
        list_view_group_subtag_layout.smoothScrollBy(scrollX, 0);
        // Remembered so that the next call reads the width of the previously chosen button.
        oldPosition = position;
    }

    @Override
    public void setModule_data(Map<String, String> module_data) {
        this.module_data = module_data;
    }

    public LinearLayout getLoginLayout() {
        return mLoginLayout;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean isLocal() {
        return isLocal;
    }

    @Override
    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setEmptyTextColor(String color){
        emptyView.setTextColor(Color.parseColor(color));
    }

    public void setEmptyImage(int bg){
        emptyView.setBackgroundResource(bg);
    }

    /**
     * The image goes above the text with 10 dp of padding; passing -1 clears it through
     * setTextImg.
     */
    public void setEmptyHeadImage(int mid){
        emptyView.setCompoundDrawablePadding((int) (Variable.DESITY*10));
        emptyView.setCompoundDrawables(null, setTextImg(mid), null, null);
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public void setHeaderView(View headerView) {
        // Both the field and the list get the view, and the field also makes showData keep an
        // empty list visible.
        this.headerView = headerView;
        getListView().addHeaderView(headerView);
    }

    /**
     * Keeps the reference so that readdHeaderView can attach the same view again.
     */
    public void removeHeaderView() {
        if (null != headerView) {
            getListView().removeHeaderView(headerView);
        }
    }

    public void readdHeaderView() {
        if (null != headerView) {
            getListView().addHeaderView(headerView);
        }
    }

    /**
     * Any call turns off pull-up loading. The text "-1" also marks empty results as ignored for
     * the rest of this layout's life.
     */
    @Override
    public void setEmptyText(String text) {
        if (TextUtils.equals("-1", text)) {
            isIgnoreEmpty = true;
        }
        emptyView.setText(text);
        listView.setPullLoadEnable(false);
    }

    public void setScrollListener(PauseOnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    @Override
    public XListView getListView() {
        return listView;
    }

    public LinearLayout getmRequestLayout() {
        return mRequestLayout;
    }

    public LinearLayout getmFailureLayout() {
        return mFailureLayout;
    }

    @Override
    public DataListAdapter getAdapter() {
        return adapter;
    }

    @Override
	public void setAdapter(DataListAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
		// Links the adapter back to this layout, so the adapter can reach the list view's methods.
		adapter.setListView(this);
	}

    @Override
    public void setListLoadCall(DataLoadListener listLoadCall) {
        this.listLoadCall = listLoadCall;
    }

    /**
     * 加载第一次数据
     */
    @Override
    public void firstLoad() {
        if (null != listLoadCall) {
            if (!isLoad) {
                if (!isLocal) {
                    isLoad = true;
                }
                listLoadCall.onLoadMore(this, true);
            } else {
                checkToRefreshList();
            }
        }
    }

    /**
     * Called by the list on pull-down and by sub-tag changes; true asks for a fresh first page.
     */
    @Override
    public void onRefresh() {
        if (null != listLoadCall) {
            listLoadCall.onLoadMore(this, true);
        }
    }

    public void updateRefreshTime(String refreshTime) {
        listView.setRefreshTime(refreshTime);
    }

    @Override
    public void updateRefreshTime() {
        // Stores epoch milliseconds as text. checkToRefreshList parses it with Long.parseLong, so
        // any refresh time set through the String overloads must also be numeric.
        listView.setRefreshTime(System.currentTimeMillis() + "");
    }

    /**
     * Acts only while Variable.NEWS_CAN_CHECKREFRESH is false and a refresh time is stored. For
     * example, with NEWS_CHECKREFRESH_TIME at 300000, a refresh 400000 ms ago shows the refresh
     * header, jumps to the top and reloads.
     */
    public void checkToRefreshList() {
        if (!Variable.NEWS_CAN_CHECKREFRESH) {
            String refresh_time = listView.getRefreshTime();
            if (!TextUtils.isEmpty(refresh_time)) {
                Long timebetween = System.currentTimeMillis() - Long.parseLong(refresh_time);
                if (timebetween > Variable.NEWS_CHECKREFRESH_TIME) {
                    listView.showRefreshProgress((int) (60 * Variable.DESITY));
                    listView.setSelection(0);
                    onRefresh();
                }
            }
        }
    }

    /**
     * Called by the list on pull-up; false asks the listener for the next page rather than a
     * reload.
     */
    @Override
    public void onLoadMore() {
        if (null != listLoadCall) {
            listLoadCall.onLoadMore(this, false);
        }
    }

    /**
     * The request panel hides at once and the list's animations stop 200 ms later. The failure
     * panel appears only when the adapter has no items, so rows already loaded stay visible after
     * a failed page load.
     */
    @Override
    public void showFailure() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, 200);
        mRequestLayout.setVisibility(View.GONE);
        if (adapter.getCount() == 0) {
            mFailureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every status panel, then chooses between the list and the empty text from the
     * adapter's contents.
     */
    @Override
    public void showData(final boolean isHideRefresh) {
        if (mLoginLayout != null && mLoginLayout.getVisibility() == View.VISIBLE) {
            mLoginLayout.setVisibility(View.GONE);
        }
        mRequestLayout.setVisibility(View.GONE);
        mFailureLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (adapter.isEmpty()) {
            // With a header attached, an empty result still shows the list so the header stays
            // visible. The early return skips the empty text but still stops the animations.
            if (null != headerView) {
                listView.setVisibility(VISIBLE);
                stopListRefresh(isHideRefresh);
                return;
            }
            if (!isIgnoreEmpty) {
                showEmpty();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            showContentLayout();
        }
        stopListRefresh(isHideRefresh);
    }

    /**
     * After 500 ms the load-more footer always stops, but the pull-down header stops only when
     * isHideRefresh is true.
     */
    public void stopListRefresh(final boolean isHideRefresh) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHideRefresh) {
                    listView.stopRefresh();
                }
                listView.stopLoadMore();
            }
        }, 500);
    }

    public void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        mRequestLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRefreshProgress(int height) {
        listView.showRefreshProgress(height);
    }

    @Override
    public void setRefreshTime(String refreshTime) {
        listView.setRefreshTime(refreshTime);
    }

    @Override
    public void setPullLoadEnable(boolean boo) {
        listView.setPullLoadEnable(boo);
    }

    @Override
    public void setTabData(TabData tab) {
        this.tabData = tab;
    }

    @Override
    public TabData getTab() {
        return tabData;
    }
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setColumnCount(int count) {
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set to
     * its minimum size.
     */
    private Drawable setTextImg(int mid) {
        Drawable drawable = null;
        if (mid == -1) {
            drawable = null;
        } else {
            drawable = mContext.getResources().getDrawable(mid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    /**
     * Only the first column header is kept; later calls are ignored until removeColumnHeader
     * clears columnView. This layout registers itself so the list can call removeColumnHeader.
     */
    @Override
    public void setColumnHeaderView(View headerView, HogeActionBar actionBar, String title, int tagsize) {
        if (this.columnView == null) {
            this.columnView = headerView;
            this.actionBar = actionBar;
            this.title = title;
            this.tagsize = tagsize;
            if (columnView != null) {
                listView.setExtraHeaderView(columnView, ListHeadViewForGZ.HEADVIEWHIGHT);
                listView.setRemoveColumnHeaderListener(this);
            }
        }
    }

    @Override
    public View getColumnHeaderView() {
        return columnView;
    }

    /**
     * The new Handler is bound to the calling thread's looper, and the 100 ms delay lets a pending
     * layout pass run before the list jumps.
     */
    @Override
    public void setSelection(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        }, 100);
    }

    /**
     * Restores the action bar title and its drop icon when a title was given, then detaches the
     * header. Clearing columnView and the listener lets setColumnHeaderView accept a new header.
     */
    @Override
    public void removeColumnHeader() {
        if (columnView != null) {
            if (actionBar != null && !TextUtils.isEmpty(title)) {
                actionBar.setDividerVisible(true);
                TextView droptitle = actionBar.getDropTitle();
                droptitle.setText(title);
                ListHeadViewForGZ.setDropRightImg(mContext, 1, tagsize, actionBar);
            }
            listView.removeExtraHeaderView(columnView);
            columnView = null;
            listView.setRemoveColumnHeaderListener(null);
        }
    }

    @Override
    public TagBean getSubTag() {
        return subTag;
    }

    @Override
    public View getSecondHeaderView() {
        return secondHeaderView;
    }

    @Override
    public void setSecondHeaderView(View secondHeaderView) {
        this.secondHeaderView = secondHeaderView;
        getListView().addHeaderView(secondHeaderView);
    }

    @Override
    public void setNewMsg(boolean hasnewmsg) {
        this.hasnewmsg = hasnewmsg;
    }

    @Override
    public boolean getNewMsg() {
        return hasnewmsg;
    }

    /**
     * Unlike removeHeaderView, this drops the reference, so the same view cannot be re-added
     * later.
     */
    @Override
    public void removeSecondHeaderView() {
        if (secondHeaderView != null) {
            listView.removeHeaderView(secondHeaderView);
            secondHeaderView = null;
        }
    }

}
