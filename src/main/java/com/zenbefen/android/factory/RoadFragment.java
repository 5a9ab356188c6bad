/*
 * Shows road reports as a tabbed list and, on demand, as markers on a Baidu map inside the same
 * container. Tabs come from the "road_sort" data, first from the local cache and then from the
 * network. Each tab's pages are loaded through onLoadMore, which also keeps that tab's adapter so
 * the map can reuse its items. A flip animation swaps the list and the map at its halfway point;
 * while the map shows, back() does nothing and the sliding menu's touch mode is changed. The map
 * also has a category bar that fetches one tab's reports directly, zoom buttons, a live-traffic
 * toggle, and buttons to locate the user or pan to the first marker.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.base.BaseSlidingActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.RoadBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.ui.views.animation.RotateAnimation;
import com.zenbefen.android.factory.util.BaiduMapUtils;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.RoadJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.viewstyle.RoadDataList;
import com.zenbefen.android.factory.widget.CustomToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's DataLoadListener, so every page load or refresh in the tabbed list runs
 * through onLoadMore. Back presses arrive through the ModuleBackEvent back() method.
 */
public class RoadFragment extends BaseSimpleFragment implements DataLoadListener,
        ModuleBackEvent {
    /**
     * getContentView sets this to false, and the finally block of a page response in onLoadMore
     * sets it to true. While it stays false, each onStart schedules loadTab again.
     */
    private boolean dataIsInView = false;//数据是否在显示 默认没有
    private TextView mapModleView;
    private BaseDataList dataView;// 数据显示view
    /**
     * roadTrunSwitch sets this to false when the map is shown and back to true when the list
     * returns. back() only passes the press to the base class while it is true.
     */
    private boolean isCanScrollToRight = true;// 地图模式下，禁止SlidingMenu滑动

    // 定义地图相关变量
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BaiduMapUtils mBaiduMapUtils;

    private LinearLayout title_container;
    private LinearLayout mOpenOrDownNowMap;
    private TextView mOpenOrDownTv;
    private LinearLayout mNowRoadLayout;
    private Button mapZoomDown;
    private Button mapZoomUp;
    private ImageView mMyLocationBtn;
    private ImageView mGotoRoadBtn;

    private ArrayList<TagBean> tag_list;// 加载的Tag列表
    /**
     * Holds each tab's adapter, keyed by tab position, and is filled in onLoadMore. roadTrunSwitch
     * reads the current tab's items from here to place the markers.
     */
    private SparseArray<DataListAdapter> road_list_map = new SparseArray<DataListAdapter>();
    /**
     * Holds the last page URL built in onLoadMore, which is used both as the request address and
     * as the cache key.
     */
    private String url = "";
    boolean isDefaultStyle = false;
    private LinearLayout mRoadListMapLayout;
    /**
     * Holds the tab position whose items were last drawn when switching to the map. The starting
     * value of -1 matches no position, so the first switch always draws markers.
     */
    private int oldTag = -1;//上一条图标的tag，原来没有，第一次点击

    /**
     * Set to true right before each flip starts and cleared after the swap. This makes the
     * list/map swap happen once per animation, even though the listener fires on many frames past
     * the halfway point.
     */
    private boolean enableRefresh = true;

    /**
     * Holds the items whose markers are on the map, set by addMarker and by roadTrunSwitch. The
     * marker popup only opens while this list is non-empty.
     */
    private List<RoadBean> mCurrentTagRoadBeanList = null;
    /**
     * Holds the position of the first item given to the last addMarker call. It stays null until
     * markers are added, and the go-to-road button pans to it.
     */
    private LatLng firstll;
    private View roadMapView;

    @Override
    public void back() {
        // The back press is used up without effect when the data view reports a left view or when
        // the map is showing.
        if (dataView.isNonLeftView() && isCanScrollToRight) {
            super.back();
        }
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView;
        // The list/map container is inserted at index 0, so the inflated request and failure
        // layouts and the toggle button are drawn above it.
        mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map,
                "globalBackground", "#ffffff"));
        // 添加地图和数据显示布局
        mRoadListMapLayout = new LinearLayout(mContext);
        mRoadListMapLayout.setOrientation(LinearLayout.VERTICAL);
        mRoadListMapLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mContentView.addView(mRoadListMapLayout, 0);
        // 请求和数据加载失败
        mRequestLayout = (LinearLayout) mContentView
                .findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView
                .findViewById(R.id.loading_failure_layout);

        // 初始化数据显示view
        dataView = new RoadDataList(mContext, R.layout.default_tag_pager_layout,
                module_data, actionBar);
        dataView.setDataLoadListener(this);
        mRoadListMapLayout.addView(dataView.getView(), 0);

        // 创建地图
        roadMapView = inflater.inflate(R.layout.road_map_style, null);
        mMapView = (MapView) roadMapView.findViewById(R.id.road_map_style_wbv);
        mBaiduMapUtils = new BaiduMapUtils(mMapView);
        mBaiduMap = mBaiduMapUtils.getBaiduMap();

        title_container = (LinearLayout) roadMapView.findViewById(R.id.six_layout);
        mOpenOrDownNowMap = (LinearLayout) roadMapView.findViewById(R.id.openordownlayout);
        mOpenOrDownTv = (TextView) roadMapView.findViewById(R.id.openordowntv);
        mNowRoadLayout = (LinearLayout) roadMapView.findViewById(R.id.now_road_layout);
        mMyLocationBtn = (ImageView) roadMapView.findViewById(R.id.road_my_location);
        mGotoRoadBtn = (ImageView) roadMapView.findViewById(R.id.road_go_to_road);
        mapZoomDown = (Button) roadMapView.findViewById(R.id.map_zoomdown);
        mapZoomUp = (Button) roadMapView.findViewById(R.id.map_zoomup);

        roadMapView.setVisibility(View.GONE);
        mRoadListMapLayout.addView(roadMapView, 1);

        // 标记地图和数据 控制按钮,默认地图隐藏，列表显示
        mapModleView = new TextView(mContext);
        mapModleView.setVisibility(View.GONE);
        mapModleView.setBackgroundResource(R.drawable.switch_map_selector);
        // A 44 x 34 dp button, pinned to the bottom-right corner with a 48 dp bottom margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Util.toDip(44),
                Util.toDip(34));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.bottomMargin = Util.toDip(48);
        mContentView.addView(mapModleView, 1, lp);
        dataIsInView = false;
        // setListener must run after every view above has been looked up, because it attaches
        // listeners to all of them.
        setListener();
        return mContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // As long as no page has been shown, the tab load is retried on every start after a 500 ms
        // delay on the main thread. reinit runs on every start either way.
        if (!dataIsInView) {
            mLoadingFailureLayout.setVisibility(View.GONE);
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTab();
                }
            }, 500);

        }
        if (dataView != null) {
            dataView.reinit();
        }
    }

    protected void setListener() {
        // Tapping the failure layout retries the tab load and shows the request layout again.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTab();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });

        mapModleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roadTrunSwitch();
            }
        });

        mapZoomDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBaiduMapUtils.mapZoomOut();
            }
        });

        mapZoomUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBaiduMapUtils.mapZoomIn();
            }
        });

        mOpenOrDownNowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label text itself is the toggle state. If it reads the "open" text, traffic
                // is switched on and the legend is shown; otherwise both are turned off and the
                // label is reset.
                if (mOpenOrDownTv.getText().equals("打开实时路况")) {
                    mOpenOrDownTv.setText("关闭实时路况");
                    mNowRoadLayout.setVisibility(View.VISIBLE);
                    mBaiduMapUtils.openNowMap(true);
                } else {
                    mOpenOrDownTv.setText("打开实时路况");
                    mNowRoadLayout.setVisibility(View.GONE);
                    mBaiduMapUtils.openNowMap(false);
                }
            }
        });

        mMyLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the user's location, then swaps the buttons so only the go-to-road
                // button is visible.
                mBaiduMapUtils.getLocation();
                hideMyLocationLogo(true);
            }
        });

        mGotoRoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pans to the first marker and shows the locate button again; if no markers have
                // been added yet, it shows a toast instead.
                if (firstll != null) {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(firstll);
                    mBaiduMap.animateMapStatus(u);
                    hideMyLocationLogo(false);
                } else {
                    showToast("无相关数据");
                }
            }
        });
    }

    /**
     * Loads one page for the tab at dataView.getPosition(). A cached copy of the page is shown
     * first, and unless the list is local it is then requested from the network. A refresh
     * replaces the items, and a load-more appends them.
     */
    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout
                .getAdapter();
        if (adapter != null) {
            // The adapter is stored under the current tab position before anything else, so the
            // map switch can later read its items even if the request fails.
            road_list_map.put(dataView.getPosition(), adapter);
            // A refresh starts at offset 0, while a load-more starts after the rows already shown.
            // For example, with 20 rows in the adapter the URL ends in "&count=20&offset=20".
            int offset = 0;
            if (!isRefresh) {
                offset = adapter.getCount();
            }
            TagBean tab = tag_list.get(dataView.getPosition());
            url = ConfigureUtils.getUrl(api_data, "road") + "&sort_id="
                    + tab.getId() + "&count=20&offset="
                    + offset;
            // When a cached page exists, the adapter is cleared and filled from it, and the toggle
            // appears before the network reply arrives.
            DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                ArrayList<RoadBean> newItems = RoadJsonUtil.getRoadBeanList(bean.getData());
                adapter.clearData();
                xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
                xListLayout.setRefreshTime(bean.getSave_time());
                adapter.appendData(newItems);
                xListLayout.showData(false);
                mapModleView.setVisibility(View.VISIBLE);
            }
            if (!xListLayout.isLocal()) {
                mDataRequestUtil.request(url,
                        new DataRequestUtil.SuccessResponseListener() {

                            @Override
                            public void successResponse(String response) {
                                try {
                                    if (!ValidateHelper.isValidData(mActivity, response)) {
                                        return;
                                    }
                                    // Only refresh responses are cached, keyed by url, so the
                                    // cache holds a tab's first page.
                                    if (isRefresh) {
                                        Util.save(fdb, DBListBean.class, response, url);
                                    }
                                    ArrayList<RoadBean> newItems = RoadJsonUtil
                                            .getRoadBeanList(response);
                                    // An empty refresh hides the map toggle; the "no more data"
                                    // toast is shown only when loading more.
                                    if (newItems.size() == 0) {
                                        // An empty load-more shows a "no more data" toast and
                                        // keeps the current rows. An empty refresh hides the
                                        // toggle.
                                        if (!isRefresh) {
                                            CustomToast.showToast(mContext, "没有更多数据");
                                        } else {
                                            mapModleView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (isRefresh) {
                                            adapter.clearData();
                                            xListLayout.updateRefreshTime();
                                            mapModleView.setVisibility(View.VISIBLE);
                                        }
                                        adapter.appendData(newItems);
                                    }
                                    // Further paging is enabled only when the page came back full,
                                    // that is, with at least DEFAULT_COUNT items.
                                    xListLayout
                                            .setPullLoadEnable(newItems.size() >= Variable.DEFAULT_COUNT ? true
                                                    : false);
                                } catch (Exception e) {
                                } finally {
                                    // This runs even when parsing throws, so a page response
                                    // always marks data as shown and ends the list's loading
                                    // state.
                                    dataIsInView = true;
                                    xListLayout.showData(true);
                                }
                            }
                        }, new DataRequestUtil.ErrorResponseListener() {

                            @Override
                            public void errorResponse(String error) {
                                xListLayout.showFailure();
                                ValidateHelper.showFailureError(mActivity, error);
                            }
                        });
            }
        }
    }

    /**
     * Builds the tabs in two steps: first from the cached "road_sort" response if there is one,
     * then from the network, which overwrites tag_list and the cache. Both steps hide the request
     * and failure layouts when they finish.
     */
    public void loadTab() {
        final String url = ConfigureUtils.getUrl(api_data,
                "road_sort");
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            try {
                tag_list = RoadJsonUtil.getTagBeanList(bean.getData());
                // Tabs are set only when the cached list is non-empty, but the list is shown
                // either way.
                if (tag_list.size() > 0) {

                    List<TabData> datas = new ArrayList<>();
                    for (int i = 0; i < tag_list.size(); i++) {
                        datas.add(new TabData(tag_list.get(i).getTitle(), tag_list.get(i)));
                    }
                    dataView.setTabs(datas);
                }
                dataView.show(true);
            } catch (Exception e) {
            } finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                try {
                    if (!ValidateHelper.isValidData(mActivity, response)) {
                        return;
                    }
                    // The response is cached before it is parsed. The map's category bar is only
                    // built on this network path, never from the cache.
                    Util.save(fdb, DBListBean.class, response, url);
                    tag_list = RoadJsonUtil.getTagBeanList(response);
                    if (tag_list.size() > 0) {
                        List<TabData> datas = new ArrayList<>();
                        for (int i = 0; i < tag_list.size(); i++) {
                            datas.add(new TabData(tag_list.get(i).getTitle(), tag_list.get(i)));
                        }
                        dataView.setTabs(datas);
                        initRoadMapTitleContent();
                    }
                    dataView.show(false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError(mActivity, error);
                mRequestLayout.setVisibility(View.GONE);
                // The failure layout appears only when no tabs are known from the cache. Otherwise
                // the list is shown with the tabs it already has.
                if (tag_list == null || tag_list.size() == 0) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                } else {
                    dataView.show(false);
                }
            }
        });
    }

    // 切换显示数据和地图
    private void roadTrunSwitch() {
        // The flip rotates around the container's center; a 1080 x 1600 px container, for example,
        // pivots at (540, 800).
        float cx = mRoadListMapLayout.getWidth() / 2.0f;
        float cy = mRoadListMapLayout.getHeight() / 2.0f;
        RotateAnimation animation = new RotateAnimation(cx, cy, true);
        animation.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
            @Override
            public void interpolatedTime(float interpolatedTime) {
                // The swap happens on the first frame past the halfway point, when the view is
                // edge-on, so the change is not seen.
                if (enableRefresh && interpolatedTime > 0.5f) {
                    // Map to list: the sliding menu gets touch mode 1, the list returns, the
                    // toggle shows the map icon, and back presses work again.
                    if (roadMapView.getVisibility() == View.VISIBLE) {
                        if (getActivity() instanceof BaseSlidingActivity) {
                            try {
                                ((BaseSlidingActivity) getActivity()).getSlidingMenu()
                                        .setTouchModeAbove(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dataView.getView().setVisibility(View.VISIBLE);
                        roadMapView.setVisibility(View.GONE);
                        mapModleView.setBackgroundResource(R.drawable.switch_map_selector);
                        isCanScrollToRight = true;
                    } else {

                        // List to map: the sliding menu gets touch mode 0 and back presses are
                        // blocked while the map is shown.
                        if (getActivity() instanceof BaseSlidingActivity) {
                            try {
                                ((BaseSlidingActivity) getActivity()).getSlidingMenu()
                                        .setTouchModeAbove(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        isCanScrollToRight = false;
                        dataView.getView().setVisibility(View.GONE);
                        roadMapView.setVisibility(View.VISIBLE);
                        mapModleView.setBackgroundResource(R.drawable.switch_list_selector);

                        //切换地图时
                        if (oldTag != dataView.getPosition()) {
                            //下面判断，tag切换时重载地图覆盖物
                            oldTag = dataView.getPosition();
                            // Markers are redrawn only when the tab differs from the one drawn
                            // last time. The items come from the adapter that onLoadMore stored
                            // for this tab.
                            mCurrentTagRoadBeanList = road_list_map.get(dataView.getPosition()).getItems();
                            try {
                                addMarker(mCurrentTagRoadBeanList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    enableRefresh = false;
                }
            }
        });
        // Keeps the final state of the rotation applied after the animation ends.
        animation.setFillAfter(true);
        // Re-armed before starting, because the previous flip left the flag cleared.
        enableRefresh = true;
        mRoadListMapLayout.startAnimation(animation);
    }

    private void hideMyLocationLogo(boolean flag) {

        // Exactly one of the two buttons is visible: true shows the go-to-road button, false shows
        // the locate button.
        mMyLocationBtn.setVisibility(flag ? View.GONE : View.VISIBLE);
        mGotoRoadBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    // 显示六大分类
    @SuppressLint("InflateParams")
    private void initRoadMapTitleContent() {
        // The bar is rebuilt from scratch, with one tinted item per tag in tag_list order.
        title_container.removeAllViews();
        if (tag_list != null && !tag_list.isEmpty()) {
            int l = tag_list.size();
            for (int i = 0; i < l; i++) {
                // A final copy of the loop index, so each click handler loads its own tag.
                final int num = i;
                View titleLayout = LayoutInflater.from(mContext).inflate(
                        R.layout.map_title_bar_item, null);
                TextView title_textView = (TextView) titleLayout
                        .findViewById(R.id.map_title_bar_item_textview);
                title_textView.setText(tag_list.get(i).getTitle());
                // A tag's color is parsed when present, and a color that fails to parse leaves the
                // layout's own background. Tags with no color get #666666.
                if (tag_list.get(i).getColor() != null) {
                    try {
                        title_textView
                                .setBackgroundColor(Color.parseColor(tag_list.get(i).getColor()));
                    } catch (Exception e) {
                    }
                } else {
                    title_textView.setBackgroundColor(Color.parseColor("#666666"));
                }
                title_container.addView(titleLayout, i);
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loads that tag's reports onto the map after a 50 ms delay.
                        delayLoad(tag_list.get(num), 50);
                    }
                });
            }
        }
    }

    // 延迟加载
    private void delayLoad(final TagBean bean, long delayTime) {
        // Fetches the first DEFAULT_COUNT reports of a tag, with no offset and no caching, and
        // shows the request layout while waiting. The result goes straight to addMarker, so the
        // list adapters and oldTag stay unchanged.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = ConfigureUtils
                            .getUrl(api_data, "road")
                            + "&sort_id="
                            + bean.getId()
                            + "&count="
                            + Variable.DEFAULT_COUNT;
                    mLoadingFailureLayout.setVisibility(View.GONE);
                    mRequestLayout.setVisibility(View.VISIBLE);
                    mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                        @Override
                        public void successResponse(String response) {
                            mLoadingFailureLayout.setVisibility(View.GONE);
                            mRequestLayout.setVisibility(View.GONE);
                            try {
                                ArrayList<RoadBean> newItems = RoadJsonUtil
                                        .getRoadBeanList(response);
                                addMarker(newItems);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new DataRequestUtil.ErrorResponseListener() {

                        @Override
                        public void errorResponse(String error) {
                            mLoadingFailureLayout.setVisibility(View.GONE);
                            mRequestLayout.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delayTime);
    }

    // 添加Marker
    private void addMarker(List<RoadBean> list) {
        // Builds three parallel lists with one entry per item at the same index: a position, a
        // Bundle carrying the item under "data", and an icon. A latitude or longitude that is not
        // numeric throws NumberFormatException, which every caller catches. An empty list leaves
        // firstll unchanged.
        mCurrentTagRoadBeanList = list;
        ArrayList<LatLng> geolist = new ArrayList<>();
        ArrayList<Bundle> bundles = new ArrayList<>();
        ArrayList<BitmapDescriptor> markIcons = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            RoadBean bean = list.get(i);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            bundles.add(bundle);

            LatLng geo = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean
                    .getLongitude()));
            geolist.add(geo);
            markIcons.add(getIcon(bean.getSort_name()));
            if (i == 0) {
                firstll = geo;
            }
        }
        mBaiduMapUtils.addMultiMapMarker(geolist, bundles, markIcons, new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                setMarkerOnClick(marker);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
    }

    // Marker点击事件
    @SuppressLint({"SimpleDateFormat", "InflateParams"})
    private void setMarkerOnClick(Marker marker) {
        // 点击出现动态更新显示的路况图片
        if (mCurrentTagRoadBeanList != null && mCurrentTagRoadBeanList.size() > 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.road_map_custom_pop, null);

            TextView roadTimeAndContent = (TextView)view.findViewById(R.id.road_pop_content_time);
            ImageView roadPopImg = (ImageView)view.findViewById(R.id.road_pop_img);

            LatLng ll = marker.getPosition();
            // The popup is anchored 94 screen pixels above the marker, because screen y grows
            // downward; the point is then converted back to a map position.
            Point p =  mBaiduMap.getProjection().toScreenLocation(ll);
            p.y -= 94;
            final LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
            // The popup shows the item stored on the marker itself; mCurrentTagRoadBeanList only
            // decides whether a popup opens at all.
            final RoadBean bean = (RoadBean)marker.getExtraInfo().getSerializable("data");
            SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
            String time = bean.getUpdateTime();
            // The update time is in seconds and is multiplied by 1000 to get milliseconds, then
            // formatted as 24-hour hours and minutes.
            time = sf.format(Long.parseLong(time) * 1000);
            roadTimeAndContent.setText(time + "  " + bean.getContent());
            // An image is shown only for a non-empty URI, requested at half the screen width by
            // 0.42 of it; for example, 540 x 453 px on a 1080 px screen.
            if (bean.getImgURI() != null && !bean.getImgURI().equals("")) {
                roadPopImg.setVisibility(View.VISIBLE);
                roadPopImg.setTag(bean.getImgURI());
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getImgURI(),
                        (int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42)), roadPopImg,
                        ImageOption.def_50);
            }else{
                roadPopImg.setVisibility(View.GONE);
            }
            // Tapping the popup opens the "RoadDetails" detail page with the same item, then
            // closes the popup.
            view.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    Go2Util.startDetailActivity(mContext, sign,
                            "RoadDetails", null, bundle);
                    mBaiduMapUtils.hideInfoWindow();
                }
            });
            mBaiduMapUtils.showInfoWindow(view, llInfo);
        }
    }

    // 获取Marker的图标
    private BitmapDescriptor getIcon(String tag) {
        // Picks an icon by the item's sort name. Any name not matched here gets the same icon as
        // "事故".
        BitmapDescriptor bitmp = null;
        if ("我的".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
        } else if ("事故".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_accident);
        } else if ("拥堵".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_congestion);
        } else if ("施工".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_build);
        } else if ("管制".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_control);
        } else if ("其他".equals(tag)) {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_other);
        } else {
            bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_accident);
        }
        return bitmp;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the list and the map view when the fragment is destroyed.
        if (dataView != null) {
            dataView.destory();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }


    @Override
    public void onPause() {
        // The map helper is paused and resumed before the base class runs its own handling.
        mBaiduMapUtils.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mBaiduMapUtils.onResume();
        super.onResume();
    }
}
