/*
 * Shows a live channel's program guide as swipeable day tabs, each holding its own program list,
 * and reports chosen programs to a LiveInteractiveListener. onCreateView builds the pager once and
 * calls getChannelData, whose response sets how many days exist. setTagData then creates one page
 * per day and queues the first program load through mLoadDataHandler. Each load goes through
 * getProgramData, which falls back to a locally cached response on error, and then setProgramData,
 * which builds the adapter and highlights the current program. Pages, adapters and loading
 * indicators are kept in SparseArrays keyed by day zone, and other zones load lazily as their
 * pages are selected.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LiveChannelBean;
import com.zenbefen.android.factory.bean.LiveProgramBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.live.interfaces.LiveInteractiveListener;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.tab.SimplePagerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Keeps two kinds of selection. In audio mode the selected zone and row live in day and
 * nowPosition and are mirrored to shared preferences under the live_play_* keys. Otherwise only
 * the live program of today's page is highlighted on first display.
 */
public class LiveInteractiveProgramFragment extends BaseFragment {

    /**
     * Leaves channel_id empty, so getChannelData sends no request and the pager never gets pages.
     */
    public LiveInteractiveProgramFragment() {

    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday; these labels name the tabs
     * older than yesterday.
     */
    private static final String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private SimplePagerView mPagerView;

    private String channel_id = "";
    /**
     * Row index of the selected program within zone day; a negative value is raised to 0 before
     * use.
     */
    private int nowPosition = 0;
    /**
     * Zone of the program selected in audio mode; it is also the zone loaded first when this
     * channel is the one stored under live_play_id.
     */
    private int day = 0;
    /**
     * When true, the first list built takes the channel's live row as its selection; only audio
     * mode clears it after that use.
     */
    private boolean isFirst = false;
    private boolean isAudio = false;

    /**
     * Number of day tabs, never below 3 once setTagData has run.
     */
    private int num;
    private int begin;
    private int dayOfWeek;
    private String save_time;
    private String live_url;
    private LayoutInflater mInflater;

    @InjectByName
    private RelativeLayout empty_layout;
    @InjectByName
    private FrameLayout program_layout;
    @InjectByName
    private LinearLayout loading_failure_layout;
    @InjectByName
    private LinearLayout request_layout;

    private LiveInteractiveListener mLiveInteractiveListener;

    /**
     * Keyed by zone, which runs from 2 - num up to 1. Lists and loading layouts for all zones are
     * created together in setTagData, while an adapter appears only after that zone's data
     * arrives.
     */
    private SparseArray<XListView> mListMap = new SparseArray<>();
    private SparseArray<ProgramAdapter> mAdapterMap = new SparseArray<>();
    private SparseArray<LinearLayout> mRequestLayoutMap = new SparseArray<>();

    public LiveInteractiveProgramFragment(Map<String, String> module_data, String channel_id) {
        this.module_data = module_data;
        this.channel_id = channel_id;
    }

    /**
     * day should be one of the zones created in setTagData (2 - num to 1), because it is loaded
     * directly when channel_id matches the stored live_play_id, and getProgramData looks up that
     * zone's loading layout.
     */
    public LiveInteractiveProgramFragment(Map<String, String> module_data, String channel_id, int day, int nowPosition, boolean isFirst, boolean isAudio) {
        this.module_data = module_data;
        this.channel_id = channel_id;
        this.day = day;
        this.nowPosition = nowPosition;
        this.isFirst = isFirst;
        this.isAudio = isAudio;
    }

    public void setLiveInteractiveListener(LiveInteractiveListener mLiveInteractiveListener) {
        this.mLiveInteractiveListener = mLiveInteractiveListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // The content view and pager are built only on the first call; later calls return the same
        // view, with its loaded pages and adapters.
        if (mContentView == null) {
            mInflater = inflater;
            mContentView = (RelativeLayout) inflater.inflate(R.layout.live_interactive_program, null);
            Injection.init(this,mContentView);
            mPagerView = new SimplePagerView(mContext,R.layout.default_tag_pager_layout,module_data,null);
            mPagerView.enableTabBar(true);
            program_layout.addView(mPagerView);
            setListeners();
            getChannelData();
        }

        // A view can have only one parent, so the cached view is detached from its previous
        // container before being returned again.
        ViewGroup mViewGroup = (ViewGroup) mContentView.getParent();
        if (mViewGroup != null) {
            mViewGroup.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setListeners() {
        mPagerView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPagerView.getTagLayout().updatePosition(position,true);
                // Page position p maps to zone p - num + 2: with num = 5, page 0 is zone -3 and
                // page 4 is zone 1. A zone is requested only while it has no adapter, so a zone
                // whose load produced no list is requested again each time its page is selected.
                if (mAdapterMap.get(2 - num + position) == null) {
                    mLoadDataHandler.sendEmptyMessageDelayed(2 - num + position, 500);
                }
            }

            @Override
            public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
                mPagerView.getTagLayout().move(position,positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void getChannelData() {

        // When offline, only a toast is shown and the layouts are left unchanged; an empty
        // channel_id sends no request at all.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else if (!TextUtils.isEmpty(channel_id)){
            String url = ConfigureUtils.getUrl(api_data,"channel_detail") + "&channel_id=" + channel_id;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String result) {
                    request_layout.setVisibility(View.GONE);
                    if (!Util.isEmpty(result)) {
                        try {
                            // get(0) on an empty list, a parse failure and a non-numeric save_time
                            // inside setTagData all land in the catch below, which shows the empty
                            // layout.
                            LiveChannelBean bean = LiveJsonParse.getChannelData(result).get(0);
                            save_time = bean.getSave_time();
                            live_url = bean.getM3u8();
                            program_layout.setVisibility(View.VISIBLE);
                            setTagData(save_time);
                        } catch (Exception e) {
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        empty_layout.setVisibility(View.VISIBLE);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                    loading_failure_layout.setVisibility(View.VISIBLE);
                    // Retrying hides every result layout and shows the loading indicator before
                    // calling getChannelData again, so a second failure shows the failure layout
                    // afresh.
                    loading_failure_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            empty_layout.setVisibility(View.GONE);
                            program_layout.setVisibility(View.GONE);
                            loading_failure_layout.setVisibility(View.GONE);
                            request_layout.setVisibility(View.VISIBLE);
                            getChannelData();
                        }
                    });
                }
            });
        }
    }

    private void setTagData(String save_time) {
        if (TextUtils.isEmpty(save_time)) {
            num = 3;
        } else {
            // save_time is read as hours: "120" gives 5 tabs, and "48" gives 2, which is raised to
            // the minimum of 3 so that yesterday, today and tomorrow always exist.
            num = Integer.parseInt(save_time) / 24;
            if (num < 3) {
                num = 3;
            }
        }
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting one matches the indexing of week.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // begin is the weekday index of the first tab, counted back from tomorrow. With num = 5 on
        // a Wednesday (dayOfWeek 3): ((3 - 5 + 2) % 7 + 7) % 7 = 0, so tabs run Sunday to Thursday
        // and the last three become yesterday, today and tomorrow. Adding 7 after the first modulo
        // keeps begin non-negative for any num.
        begin = ((dayOfWeek - num + 2) % 7 + 7) % 7;
        List<View> views = new ArrayList<>();
        List<TabData> tabs = new ArrayList<>();
        // Column height from the attrs/columnHeight setting, defaulting to "35", passed as the
        // first argument to each list's init.
        final int top = Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data,"attrs/columnHeight","35")));
        // Pages are keyed by zone: today is 0, yesterday -1, tomorrow 1
        for (int i = begin; i < num + begin; i++) {
            TabData tab;
            if (i == begin + num - 3) {
                tab = new TabData("昨天", "昨天");
            } else if (i == begin + num - 2) {
                tab = new TabData("今天", "今天");
            } else if (i == begin + num - 1) {
                tab = new TabData("明天", "明天");
            } else {
                // The loop index can pass 6, so i % 7 wraps the weekday: with num = 7 and begin 4,
                // the named tabs are Thursday, Friday, Saturday and Sunday.
                tab = new TabData(week[i % 7], week[i % 7]);
            }
            tabs.add(tab);
            View view = mInflater.inflate(R.layout.live_detail_pager,null);
            XListView mListView = (XListView)view.findViewById(R.id.list_view);
            mListView.init(top,0);
            LinearLayout requestLayout = (LinearLayout)view.findViewById(R.id.request_layout);
            views.add(view);
            // Index i becomes zone i - begin - num + 2, so with num = 5 the zones are -3, -2, -1,
            // 0 and 1 in tab order.
            mListMap.put(i - begin - num + 2,mListView);
            mRequestLayoutMap.put(i - begin - num + 2,requestLayout);
        }
        mPagerView.getTagLayout().setTags(tabs);
        mPagerView.setViews(views);
        // When this channel is the one saved as playing, the first load targets its saved zone in
        // day; otherwise it targets today's zone.
        if (channel_id.equals(mSharedPreferenceService.get("live_play_id", ""))) {
            mLoadDataHandler.sendEmptyMessageDelayed(day,500);
        } else {
            mLoadDataHandler.sendEmptyMessageDelayed(0,500);
        }

        // Jumps to today's page, index num - 2, after 300 ms. The resulting onPageSelected also
        // queues zone 0 if its adapter has not been built yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPagerView.getViewPager().setCurrentItem(num - 2,true);
            }
        },300);
    }

    /**
     * Requests one zone's program list, passing the zone as a query parameter. Both success and
     * failure end in setProgramData, and failure uses the last response cached under the same url.
     */
    private void getProgramData(final int zone) {
        final String url = ConfigureUtils.getUrl(api_data,"program") + "&channel_id=" + channel_id + "&zone=" + zone;
        // Looked up before the request so that both callbacks can hide this page's loading
        // indicator.
        final LinearLayout requestLayout = mRequestLayoutMap.get(zone);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                requestLayout.setVisibility(View.GONE);
                if (!Util.isEmpty(result)) {
                    // Each non-empty response is stored under its url, which is the key the error
                    // path reads back.
                    Util.save(fdb,DBListBean.class,result,url);
                    setProgramData(url,result, zone);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                requestLayout.setVisibility(View.GONE);
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                // With nothing cached, the page keeps no adapter, so selecting it again retries
                // the request.
                DBListBean bean = (DBListBean) Util.find(fdb,DBListBean.class,url);
                if (bean != null) {
                    setProgramData(url,bean.getData(), zone);
                }
            }
        });
    }

    /**
     * Builds a zone's adapter from the JSON and applies the stored selection. A null or empty
     * parse result changes nothing and leaves the zone without an adapter.
     */
    private void setProgramData(String url,String result, final int zone) {
        final XListView mListView = mListMap.get(zone);
        List<LiveProgramBean> items = LiveJsonParse.parseJsonData(result);
        if (items != null && items.size() > 0) {
            int size = items.size();
            // live_position ends as the last row whose zhi_play is "1". It is a field shared by
            // all zones and is not reset here, so a list with no live row keeps the value from an
            // earlier load.
            for (int i = 0; i < size; i ++) {
                LiveProgramBean bean = items.get(i);
                if (bean.getZhi_play().equals("1")) {
                    live_position = i;
                }
            }
            mListView.setVisibility(View.VISIBLE);
            final ProgramAdapter adapter = new ProgramAdapter(items);
            mListView.setAdapter(adapter);
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
            mAdapterMap.put(zone,adapter);

            // In audio mode the saved zone and row decide the selection. The listener learns the
            // current theme only for zone day, and only when the channel is the one saved under
            // live_play_id.
            if (isAudio) {
                // Only the first list to arrive sets nowPosition from its live row, and it stores
                // that row with zone day, whichever zone the list belongs to.
                if (isFirst) {
                    nowPosition = live_position;
                    isFirst = false;
                    mSharedPreferenceService.put("live_play_position", nowPosition);
                    mSharedPreferenceService.put("live_play_zone", day);
                }
                if (zone == day) {
                    if (channel_id.equals(mSharedPreferenceService.get("live_play_id", ""))) {
                        // nowPosition is -1 when that first list had no live row; it then falls
                        // back to the first row.
                        if (nowPosition < 0) {
                            nowPosition = 0;
                        }
                        adapter.setSelectedItem(nowPosition);
                        adapter.notifyDataSetInvalidated();
                        mListView.setSelection(nowPosition);
                        LiveProgramBean currentBean;
                        // A saved row beyond this list's end reports no theme and leaves the
                        // listener's text unchanged.
                        if (nowPosition < items.size()) {
                            currentBean = items.get(nowPosition);
                        } else {
                            currentBean = null;
                        }
                        if (currentBean != null) {
                            mLiveInteractiveListener.setProgramText(currentBean.getTheme());
                            mSharedPreferenceService.put("live_play_program", currentBean.getTheme());
                        }
                    }
                }
            } else {
                // Outside audio mode only today's list highlights the live row, and isFirst stays
                // set, so a reload of zone 0 highlights it again.
                if (zone == 0 && isFirst) {
                    adapter.setSelectedItem(live_position);
                    adapter.notifyDataSetInvalidated();
                    mListView.setSelection(live_position);
                }
            }

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                    // List positions 0 and 1 map to no item; position 5 opens item 3.
                    int itemIndex = position - 2;
                    if (itemIndex >= 0) {
                        LiveProgramBean bean = (LiveProgramBean) mAdapterMap.get(zone).getItem(itemIndex);
                        // Rows with display "0" do not play; any other row is sent to the listener
                        // and becomes the highlighted row of its zone.
                        if (!"0".equals(bean.getDisplay())) {
                            String url = bean.getM3u8();
                            mLiveInteractiveListener.setProgramText(bean.getTheme());
                            mLiveInteractiveListener.loadVideoHandler(url);
                            mAdapterMap.get(zone).setSelectedItem(itemIndex);
                            mAdapterMap.get(zone).notifyDataSetInvalidated();
                            // Audio mode keeps the choice in day and nowPosition, which later
                            // loads of this zone use to restore the selection, and saves it under
                            // the live_play_* keys.
                            if (isAudio) {
                                day = zone;
                                nowPosition = itemIndex;
                                mSharedPreferenceService.put("live_play_program", bean.getTheme());
                                mSharedPreferenceService.put("live_play_position", nowPosition);
                                mSharedPreferenceService.put("live_play_zone", day);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Index of the live row, -1 until a list containing one is parsed.
     */
    private int live_position = -1;

    /**
     * Each message's what is the zone to load, so delayed sends from setTagData and onPageSelected
     * all end in getProgramData. It runs on the looper of the thread that constructed the
     * fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler mLoadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getProgramData(msg.what);
        }
    };

    /**
     * Draws one zone's programs and marks the selected row; the selection is an item index, -1 for
     * none.
     */
    private class ProgramAdapter extends BaseAdapter {

        private List<LiveProgramBean> list;

        public ProgramAdapter(List<LiveProgramBean> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private int selectedItem = -1;

        public void setSelectedItem(int selected) {
            selectedItem = selected;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row
            // reflects the current selection after notifyDataSetInvalidated.
            View view = mInflater.inflate(R.layout.live_interactive_program_list_item, null);
            ImageView mImg = (ImageView)view.findViewById(R.id.item_statue);
            TextView mTime = (TextView)view.findViewById(R.id.item_time);
            TextView mName = (TextView)view.findViewById(R.id.item_name);
            TextView mMark = (TextView)view.findViewById(R.id.item_mark);
            LiveProgramBean bean = list.get(position);
            mTime.setText(bean.getStime());
            mName.setText(bean.getTheme());
            // Display "1" is labelled replay, or live when zhi_play is also "1"; display "0" is
            // labelled preview, and the label keeps whatever visibility the layout gives it.
            if ("1".equals(bean.getDisplay())) {
                mMark.setVisibility(View.VISIBLE);
                mMark.setText("回放");
                if ("1".equals(bean.getZhi_play())) {
                    mMark.setText("直播中");
                }
            } else if ("0".equals(bean.getDisplay())) {
                mMark.setText("预告");
            }
            // Only the selected row shows the play-on icon and gets the template's
            // colorScheme/main colour behind its label; all other rows get grey #cccccc.
            if (selectedItem == position) {
                mImg.setImageResource(R.drawable.live_radio_icon_play_on);
                mMark.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map,"colorScheme/main", ""));
            } else {
                mImg.setImageResource(R.drawable.live_radio_icon_play_off);
                mMark.setBackgroundColor(Color.parseColor("#cccccc"));
            }
            return view;
        }
    }
}
