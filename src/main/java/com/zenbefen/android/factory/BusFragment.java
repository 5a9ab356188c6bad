/*
 * Builds a bus-information screen whose tabbed pages (nearby stations, line query, station query,
 * transfer query) are chosen and ordered by the gongjiao_column setting in api_data.
 * getContentView reads the settings, builds each configured page through getTags, hands the pages
 * to a SimplePagerView, and then loads banner images into whichever pages exist. Each page starts
 * its own network request when built. Typing in a search field asks the server for suggestions,
 * and choosing or submitting a name runs a query that opens a result detail screen with the raw
 * JSON response. Query handlers show the shared myProgressDialog, and only their response
 * callbacks dismiss it.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.BusNearListAdapter;
import com.zenbefen.android.factory.adapter.MyPagerAdapter;
import com.zenbefen.android.factory.adapter.StationSuggestionAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.ui.views.MyProgressDialog;
import com.zenbefen.android.factory.ui.views.viewpager.MyViewPager;
import com.zenbefen.android.factory.util.BusJsonUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.zenbefen.android.factory.widget.MMAlert;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusFragment extends BaseSimpleFragment implements ModuleBackEvent, DataLoadListener {

    /**
     * Page views in tab order, one per recognised gongjiao_column entry; getTags fills it before
     * getContentView passes it to dataView.setViews, so the pager sees every page.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Banner items parsed by getImg; setImg reads them to fill each page's image pager, and stays
     * null until that request succeeds.
     */
    private ArrayList<NewsBean> imgs;

    private SimplePagerView dataView;

    private EditText mLineInput, mStationInput;
    private TextView mLineQueryBtn, mStationQueryBtn;
    private ListView mLineList, mStationList;
    private MyViewPager mLinePager, mStationPager;
    private LinearLayout mLineLayout, mStationLayout;

    private MyProgressDialog myProgressDialog;

    private TextView mNearLocationBtn;
    private ListViewLayout mNearList;
    /**
     * Station names shown in the nearby list; getNearStations clears and refills this same list
     * object, then calls notifyDataSetChanged on adapter.
     */
    private ArrayList<String> list = new ArrayList<>();
    private BusNearListAdapter adapter;
    private ImageView mNearLineBtn, mNearStationBtn, mNearTransferBtn;
    private RelativeLayout mNearLocationRlLayout;
    private LinearLayout mNearLocationLayout;// 定位失败时需要展示的布局

    // 交通换乘
    private EditText mTransferStartInput, mTransferEndInput;
    private TextView mTransferQueryBtn;
    private FrameLayout mTransferChangeBtn;
    private ListView mTransferList;
    private MyViewPager mTransferPager;
    private LinearLayout mTransferLayout;

    // 分割线,加载网页完成后展示
    private View bus_line_line, bus_station_line, bus_transfer_line;

    /**
     * Suggestion adapters, created on the first non-empty suggestion response and reused after
     * that through setList.
     */
    private StationSuggestionAdapter mLineAdapter, mStatinAdapter, mTransferAdapter;

    /**
     * Plan pages filled with HTML content from getLinePlan, getStationPlan and getTransferPlan.
     */
    private WebView mLinePlan, mStationPlan, mTransferPlan;

    /**
     * True only while page 0 is selected; back() lets the base class handle back only in that
     * state.
     */
    private boolean isCanScrollToRight = true;
    /**
     * Filled by initDate; a comma-separated list of key=title pairs that getTags turns into tabs.
     */
    public String gongjiao_column = "";
    public String gongjiao_declareinfo = "";
    public String gongjiao_declareurl = "";
    /**
     * Dialog shown while locating, kept apart from myProgressDialog, which covers query requests.
     */
    private ProgressDialog mProgressDialog;

    @Override
    @SuppressLint("InflateParams")
    protected View getContentView(LayoutInflater inflater) {
        // The content view holds the tab pager and the request layout; the request layout and the
        // space view are hidden here.
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mRequestLayout.setVisibility(View.GONE);
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);

        // dataView must exist before getTags, because the tags go into its tag layout, and before
        // setListeners, which attaches to its ViewPager.
        dataView = new SimplePagerView(mContext, R.layout.default_tag_pager_layout, module_data, actionBar);
        dataView.getTagLayout().setShowType(1);
        // getTags also builds the page views as a side effect, so it must run before setViews.
        List<TabData> tags = getTags();
        dataView.getTagLayout().setTags(tags);
        myProgressDialog = new MyProgressDialog(getActivity(), R.style.MyDialogStyle);
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.setMessage("正在查询");
        dataView.setViews(views);
        // Added at index 0 so it sits below the children already in the inflated layout.
        mContentView.addView(dataView, 0);
        setListeners();
        // Runs after getTags so that the image pagers of the configured pages exist; pagers of
        // pages that were not built stay null and setImg skips them.
        getImg();
        // Selects the first tab in the tag layout without animation, matching the pager's initial
        // page.
        dataView.getTagLayout().updatePosition(0, false);
        return mContentView;
    }

    /**
     * 获取tag标题
     */
    private List<TabData> getTags() {
        // Loads the settings first, because the add*View calls below read gongjiao_declareinfo for
        // the disclaimer text.
        initDate();
        List<TabData> tags = new ArrayList<>();
        try {
            // Example: "near=Nearby,line=Lines" gives tags [Nearby/near, Lines/line] and pages
            // [near, line], in that order. An empty setting splits to [""], which matches no key,
            // so no tag is added. Unknown keys are skipped.
            String[] ss = gongjiao_column.split(",");
            for (String s : ss) {
                String[] split = s.split("=");
                if ("near".equals(split[0])) {
                    tags.add(new TabData(split[1], split[0]));
                    addNearView();
                } else if ("line".equals(split[0])) {
                    tags.add(new TabData(split[1], split[0]));
                    addLineView();
                } else if ("station".equals(split[0])) {
                    tags.add(new TabData(split[1], split[0]));
                    addStationView();
                } else if ("transfer".equals(split[0])) {
                    tags.add(new TabData(split[1], split[0]));
                    addTransferView();
                }
            }
        } catch (Exception e) {
            // An entry without "=" makes split[1] throw, which empties the tag list; pages already
            // added to views for earlier entries stay there.
            tags.clear();
        }

        return tags;
    }

    private void initDate() {
        gongjiao_column = ConfigureUtils.getMultiValue(api_data, "gongjiao_column", "");
        // Each "##" in the disclaimer text becomes a line break, so "a##b" is shown as two lines.
        gongjiao_declareinfo = ConfigureUtils.getMultiValue(api_data, "disclaimer", "").replace("##", "\n");
        gongjiao_declareurl = ConfigureUtils.getMultiValue(api_data, "disclaimer_url", "");
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void addNearView() {
        // 初始化数据
        View mNearView = LayoutInflater.from(mContext).inflate(R.layout.bus_near_view, null);
        // Shown in place of the station list when locating or the station request fails.
        mNearLocationLayout = (LinearLayout) mNearView.findViewById(R.id.bus_near_location_layout);
        mNearLocationBtn = (TextView) mNearView.findViewById(R.id.bus_near_location_btn);
        mNearLineBtn = (ImageView) mNearView.findViewById(R.id.bus_near_line_btn);
        mNearStationBtn = (ImageView) mNearView.findViewById(R.id.bus_near_station_btn);
        mNearTransferBtn = (ImageView) mNearView.findViewById(R.id.bus_near_transfer_btn);
        mNearLocationRlLayout = (RelativeLayout) mNearView.findViewById(R.id.bus_near_location_rllayout);

        // getButtonColor builds a new drawable on each call, so no two buttons share one drawable
        // instance.
        mNearLocationBtn.setBackgroundDrawable(getButtonColor());

        // Must follow the findViewById for mNearLocationRlLayout, because initListView adds the
        // list into that layout.
        initListView();

        // 设置免责声明
        TextView bus_near_declare = (TextView) mNearView.findViewById(R.id.bus_near_declare);
        bus_near_declare.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                openBusdeclareurl();
            }
        });
        Util.setText(bus_near_declare, gongjiao_declareinfo);

        TextView mNearSpace = (TextView) mNearView.findViewById(R.id.bus_near_space);
        LinearLayout.LayoutParams near_params = (LinearLayout.LayoutParams) mNearSpace.getLayoutParams();
        // The spacer height comes from attrs/columnHeight (default 35), passed through Util.toDip;
        // the same step is repeated for each page.
        near_params.height = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/columnHeight", 35));
        mNearSpace.setLayoutParams(near_params);

        views.add(mNearView);
        addNearViewListener();
        // Runs last, because the location callbacks touch mNearList and mNearLocationLayout, which
        // are set up above.
        getLocation();
    }



    /**
     * 交通--附近站点
     */
    private void initListView() {
        // The list starts hidden and becomes visible only after getNearStations receives at least
        // one station.
        mNearList = new ListViewLayout(mContext, null, Util.toDip(0), Util.toDip(0));
        // Registers this fragment as the DataLoadListener, so the list's load callback reaches
        // onLoadMore, which runs location again.
        mNearList.setListLoadCall(this);
        adapter = new BusNearListAdapter(mContext, list);
        mNearList.setAdapter(adapter);
        mNearList.setEmptyText("没有相关站点信息");
        mNearList.setEmptyTextColor("#999999");
        mNearList.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
        mNearList.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
        // Loading more is turned off, and dividers are drawn with zero height.
        mNearList.getListView().setPullLoadEnable(false);
        mNearList.getListView().setDividerHeight(0);
        mNearList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The station name is read from the row's list_item_name view, not from list, and
                // is then run as a station query.
                TextView name = (TextView) view.findViewById(R.id.list_item_name);
                getStationResult(name.getText().toString());
                // getStationResult shows a toast and sends nothing when not connected, so the
                // dialog is shown only when a response callback will dismiss it.
                if (Util.isConnected()) {
                    myProgressDialog.show();
                }

            }
        });

        mNearList.setVisibility(View.GONE);
        mNearLocationRlLayout.addView(mNearList);
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void addLineView() {
        View mLineView = LayoutInflater.from(mContext).inflate(R.layout.bus_line, null);
        // Divider under the page, made visible when the plan page finishes loading or when the
        // banner images arrive.
        bus_line_line = mLineView.findViewById(R.id.bus_line_line);
        mLineInput = (EditText) mLineView.findViewById(R.id.bus_line_input);
        mLineList = (ListView) mLineView.findViewById(R.id.bus_line_suggestion_list);
        mLineQueryBtn = (TextView) mLineView.findViewById(R.id.bus_line_query_btn);
        mLinePlan = (WebView) mLineView.findViewById(R.id.bus_line_plan);
        mLinePlan.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 加载完成后, 展示分割线
                bus_line_line.setVisibility(View.VISIBLE);
            }
        });

        mLinePlan.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch so the WebView does not get it; the WebView
                // gets the event only when the input method manager reports active.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {// 布局中存在软键盘
                    return false;
                }
                return true;
            }
        });
        mLinePager = (MyViewPager) mLineView.findViewById(R.id.bus_line_pager);
        mLineLayout = (LinearLayout) mLineView.findViewById(R.id.bus_line_ll);

        mLineQueryBtn.setBackgroundDrawable(getButtonColor());

        // 设置免责声明
        TextView bus_line_declare = (TextView) mLineView.findViewById(R.id.bus_line_declare);
        bus_line_declare.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                openBusdeclareurl();
            }
        });
        Util.setText(bus_line_declare, gongjiao_declareinfo);

        TextView mLineSpace = (TextView) mLineView.findViewById(R.id.bus_line_space);
        LinearLayout.LayoutParams line_params = (LinearLayout.LayoutParams) mLineSpace.getLayoutParams();
        line_params.height = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/columnHeight", 35));
        mLineSpace.setLayoutParams(line_params);

        views.add(mLineView);
        addLineViewListener();
        // Fetches the line plan content now; its layout stays hidden until non-empty content
        // arrives.
        getLinePlan();
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void addStationView() {
        View mStationView = LayoutInflater.from(mContext).inflate(R.layout.bus_station, null);
        mStationInput = (EditText) mStationView.findViewById(R.id.bus_station_input);
        mStationQueryBtn = (TextView) mStationView.findViewById(R.id.bus_station_query_btn);
        mStationList = (ListView) mStationView.findViewById(R.id.bus_station_suggestion_list);

        // Sets up the station page in the same way as the line page, with its own divider,
        // WebView, banner pager and plan request.
        mStationQueryBtn.setBackgroundDrawable(getButtonColor());
        bus_station_line = mStationView.findViewById(R.id.bus_station_line);
        mStationPlan = (WebView) mStationView.findViewById(R.id.bus_station_plan);
        mStationPlan.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 加载完成后, 展示分割线
                bus_station_line.setVisibility(View.VISIBLE);
            }
        });

        mStationPlan.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {// 布局中存在软键盘
                    return false;
                }
                return true;
            }
        });
        mStationPager = (MyViewPager) mStationView.findViewById(R.id.bus_station_pager);
        mStationLayout = (LinearLayout) mStationView.findViewById(R.id.bus_station_ll);

        // 设置免责声明
        TextView bus_station_declare = (TextView) mStationView.findViewById(R.id.bus_station_declare);
        bus_station_declare.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                openBusdeclareurl();
            }
        });
        Util.setText(bus_station_declare, gongjiao_declareinfo);

        TextView mStationSpace = (TextView) mStationView.findViewById(R.id.bus_station_space);
        LinearLayout.LayoutParams station_params = (LinearLayout.LayoutParams) mStationSpace.getLayoutParams();
        station_params.height = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/columnHeight", 35));
        mStationSpace.setLayoutParams(station_params);

        views.add(mStationView);
        addStationViewListener();
        // Requests the station plan content, which fills mStationPlan.
        getStationPlan();
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void addTransferView() {
        // The transfer page has two inputs, start and end, that share one suggestion list and one
        // adapter.
        View mTransferView = LayoutInflater.from(mContext).inflate(R.layout.bus_transfer, null);
        mTransferStartInput = (EditText) mTransferView.findViewById(R.id.bus_transfer_start_input);
        mTransferEndInput = (EditText) mTransferView.findViewById(R.id.bus_transfer_end_input);
        mTransferQueryBtn = (TextView) mTransferView.findViewById(R.id.bus_transfer_query_btn);
        mTransferChangeBtn = (FrameLayout) mTransferView.findViewById(R.id.bus_transfer_change_btn);
        mTransferList = (ListView) mTransferView.findViewById(R.id.bus_transfer_suggestion_list);

        mTransferQueryBtn.setBackgroundDrawable(getButtonColor());
        bus_transfer_line = mTransferView.findViewById(R.id.bus_transfer_line);
        mTransferPlan = (WebView) mTransferView.findViewById(R.id.bus_transfer_plan);
        mTransferPlan.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 加载完成后, 展示分割线
                bus_transfer_line.setVisibility(View.VISIBLE);
            }
        });

        mTransferPlan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {// 布局中存在软键盘
                    return false;
                }
                return true;
            }
        });
        mTransferPager = (MyViewPager) mTransferView.findViewById(R.id.bus_transfer_pager);
        mTransferLayout = (LinearLayout) mTransferView.findViewById(R.id.bus_transfer_ll);

        // 设置免责声明
        TextView bus_transfer_declare = (TextView) mTransferView.findViewById(R.id.bus_transfer_declare);
        bus_transfer_declare.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                openBusdeclareurl();
            }
        });
        Util.setText(bus_transfer_declare, gongjiao_declareinfo);

        TextView mTransferSpace = (TextView) mTransferView.findViewById(R.id.bus_transfer_space);
        LinearLayout.LayoutParams transfer_params = (LinearLayout.LayoutParams) mTransferSpace.getLayoutParams();
        transfer_params.height = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/columnHeight", 35));
        mTransferSpace.setLayoutParams(transfer_params);

        views.add(mTransferView);
        addTransferViewListener();
        // Requests the transfer plan content, which fills mTransferPlan.
        getTransferPlan();
    }

    /**
     * 背景色
     */
    private Drawable getButtonColor() {
        // Combines a fixed grey drawable with a drawable of the configured
        // attrs/button_backgroundcolor (default white) into one button background.
        return ConfigureUtils.getButtonBgColor(new ColorDrawable(Color.parseColor("#dddddd")), new ColorDrawable(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#ffffff")));
    }

    private void setListeners() {
        // The page listener keeps the tag layout in step with the pager and updates
        // isCanScrollToRight.
        dataView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // Only page 0 allows back to pass through to the base class.
                    isCanScrollToRight = true;
                } else {
                    isCanScrollToRight = false;
                }
                dataView.getTagLayout().updatePosition(position, false);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the tab indicator in proportion to the scroll offset, between 0 and 1,
                // toward the next tab.
                dataView.getTagLayout().move(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected boolean isBelowActionBar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        // Hides the soft keyboard for all four inputs after the base menu handling runs; inputs of
        // pages that were not built stay null.
        hideIME();
    }

    /**
     * 隐藏软键盘
     */
    private void hideIME() {
        Util.hideSoftInput(mLineInput);
        Util.hideSoftInput(mStationInput);
        Util.hideSoftInput(mTransferStartInput);
        Util.hideSoftInput(mTransferEndInput);
    }

    @Override
    public void back() {
        // On any page other than the first, back does nothing here; the user must return to page 0
        // first.
        if (isCanScrollToRight) {
            super.back();
        }
    }

    /**
     * 线路查询
     */
    private void getLineResult(final String key) {
        // With no connection this method only shows a toast; no request is sent, so a caller's
        // dialog must not be shown in that case.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            String linekey = "";
            try {
                // If encoding fails, linekey stays empty and the request is still sent with an
                // empty q.
                linekey = Util.enCodeUtf8(key);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String url = ConfigureUtils.getUrl(api_data, "line") + "&q=" + linekey;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    // The dialog is dismissed before validation, so it closes whatever the
                    // response holds.
                    myProgressDialog.dismiss();
                    if (ValidateHelper.isHogeValidData(mContext, response)) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // An error_message of "0" means success and opens the BusLineResult
                            // detail screen with the raw response. Any other non-empty value is
                            // shown as a toast. An empty or missing value shows nothing.
                            if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "error_message"))) {
                                if ("0".equals(JsonUtil.parseJsonBykey(obj, "error_message"))) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", response);
                                    Go2Util.startDetailActivity(mContext, sign, "BusLineResult", null, bundle);
                                } else {
                                    showToast(JsonUtil.parseJsonBykey(obj, "error_message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    myProgressDialog.dismiss();
                    // Connectivity is checked again at failure time to choose between the
                    // load-failure message and the no-connection message.
                    if (Util.isConnected()) {
                        showToast(R.string.load_failure);
                    } else {
                        showToast(R.string.no_connection);
                    }
                }
            });
        }
    }

    /**
     * 获取线路输入建议
     */
    private void getLineSuggestions(String key) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            try {
                // The encoded text replaces key; if encoding fails, the raw text is sent instead.
                key = Util.enCodeUtf8(key);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String url = ConfigureUtils.getUrl(api_data, "line_info") + "&q=" + key;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Reads data.line_list; a missing key throws JSONException, which is only
                        // printed, and the visible list stays as it was.
                        JSONArray array = obj.getJSONObject("data").getJSONArray("line_list");

                        if (array != null && array.length() > 0) {
                            ArrayList<String> lines = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                lines.add(array.getString(i));
                            }
                            // The list is shown only when there are suggestions; an empty array
                            // shows the server's error_message as a toast instead.
                            mLineList.setVisibility(View.VISIBLE);
                            // The first response creates the adapter and attaches it; later
                            // responses swap its contents in place.
                            if (mLineAdapter == null) {
                                mLineAdapter = new StationSuggestionAdapter(mContext, lines);
                                mLineList.setAdapter(mLineAdapter);
                            } else {
                                mLineAdapter.setList(lines);
                                mLineAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(JsonUtil.parseJsonBykey(obj, "error_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if (Util.isConnected()) {
                        showToast(R.string.load_failure);
                    } else {
                        showToast(R.string.no_connection);
                    }
                }
            });
        }
    }

    /**
     * 获取站点输入建议
     */
    private void getStationSuggestions(String key) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            try {
                key = Util.enCodeUtf8(key);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Station suggestions use the "stand" endpoint and read data.station_list, the same
            // endpoint that transfer suggestions use.
            String url = ConfigureUtils.getUrl(api_data, "stand") + "&q=" + key;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray array = obj.getJSONObject("data").getJSONArray("station_list");

                        if (array != null && array.length() > 0) {
                            ArrayList<String> stands = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                stands.add(array.getString(i));
                            }
                            mStationList.setVisibility(View.VISIBLE);
                            if (mStatinAdapter == null) {
                                mStatinAdapter = new StationSuggestionAdapter(mContext, stands);
                                mStationList.setAdapter(mStatinAdapter);
                            } else {
                                mStatinAdapter.setList(stands);
                                mStatinAdapter.notifyDataSetChanged();
                            }

                        } else {
                            showToast(JsonUtil.parseJsonBykey(obj, "error_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if (Util.isConnected()) {
                        showToast(R.string.load_failure);
                    } else {
                        showToast(R.string.no_connection);
                    }
                }
            });
        }
    }

    /**
     * 站点查线路查询
     */
    private void getStationResult(final String key) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            String stationkey = "";
            try {
                // The raw key, not the encoded one, is passed on as "name" to the result screen
                // below.
                stationkey = Util.enCodeUtf8(key);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String url = ConfigureUtils.getUrl(api_data, "station_line2") + "&q=" + stationkey;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    myProgressDialog.dismiss();
                    if (ValidateHelper.isHogeValidData(mContext, response)) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Reads the "data" value as a string and parses it as a JSON array; a
                            // non-array value throws JSONException, which is only printed.
                            JSONArray array = new JSONArray(JsonUtil.parseJsonBykey(obj, "data"));
                            // A non-empty array opens BusStationResult with the station name and
                            // the raw response; an empty one shows error_message as a toast.
                            if (array != null && array.length() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("name", key);
                                bundle.putString("data", response);
                                Go2Util.startDetailActivity(mContext, sign, "BusStationResult", null, bundle);
                            } else {
                                showToast(JsonUtil.parseJsonBykey(obj, "error_message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    myProgressDialog.dismiss();
                    if (Util.isConnected()) {
                        showToast(R.string.load_failure);
                    } else {
                        showToast(R.string.no_connection);
                    }
                }
            });
        }
    }

    /**
     * 获取交通输入建议
     */
    private void getTransferSuggestions(String key) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            try {
                key = Util.enCodeUtf8(key);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Both transfer inputs call this method, and the results go to the shared
            // mTransferList, whichever input is being typed in.
            String url = ConfigureUtils.getUrl(api_data, "stand") + "&q=" + key;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray array = obj.getJSONObject("data").getJSONArray("station_list");

                        if (array != null && array.length() > 0) {
                            ArrayList<String> stands = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                stands.add(array.getString(i));
                            }
                            mTransferList.setVisibility(View.VISIBLE);
                            if (mTransferAdapter == null) {
                                mTransferAdapter = new StationSuggestionAdapter(mContext, stands);
                                mTransferList.setAdapter(mTransferAdapter);
                            } else {
                                mTransferAdapter.setList(stands);
                                mTransferAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(JsonUtil.parseJsonBykey(obj, "error_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if (Util.isConnected()) {
                        showToast(R.string.load_failure);
                    } else {
                        showToast(R.string.no_connection);
                    }
                }
            });

        }

    }

    /**
     * 交通查线路查询
     */
    private void getTransferResult(final String start, final String end) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            String startkey = "";
            String endkey = "";
            try {
                // Both keys are encoded in one try block, so if start fails, end is never encoded
                // and both go out empty.
                startkey = Util.enCodeUtf8(start);
                endkey = Util.enCodeUtf8(end);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // The start station is sent as q and the end station as q1.
            String url = ConfigureUtils.getUrl(api_data, "change") + "&q=" + startkey + "&q1=" + endkey;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    myProgressDialog.dismiss();
                    if (ValidateHelper.isHogeValidData(mContext, response)) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "error_message"))) {
                                // Uses the same success rule as the line query, where
                                // error_message "0" means success; the detail screen also gets the
                                // raw start and end names.
                                if ("0".equals(obj.getString("error_message"))) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", response);
                                    bundle.putString("start", start);
                                    bundle.putString("end", end);
                                    Go2Util.startDetailActivity(mContext, sign, "BusTransferResult", null, bundle);
                                } else {
                                    showToast(obj.getString("error_message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    myProgressDialog.dismiss();
                    if (Util.isConnected()) {
                        showToast(R.string.load_failure);
                    } else {
                        showToast(R.string.no_connection);
                    }
                }
            });
        }
    }

    /**
     * 定位
     */
    private void getLocation() {
        // Each call makes a new dialog and replaces the field, so only the most recent dialog can
        // be dismissed through it.
        mProgressDialog = MMAlert.showProgressDlg(mContext, "", "正在定位...", false, true, null);
        LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {
            @Override
            public void onReceiveLocationSuccess(String latitude, String longitude) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // The latitude and longitude strings are passed on unchanged to build the station
                // request.
                getNearStations(latitude, longitude);
            }

            @Override
            public void onReceiveLocationFail() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // Sends message 0 to the handler, which shows the failure toast; the list is then
                // hidden and the fallback layout shown.
                hanlder.sendEmptyMessage(0);
                mNearList.setVisibility(View.GONE);
                mNearLocationLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onGetAccurateLocation(List<String> addresses, String cityName, String district) {

            }
        });
    }

    /**
     * 附近站点查询
     */
    private void getNearStations(String lat, String lng) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            // Example: latitude "30.1" and longitude "120.2" give the URL suffix
            // "&q2=800&q1=30.1&q=120.2". The value 800 is always sent as q2.
            String url = ConfigureUtils.getUrl(api_data, "location") + "&q2=" + 800 + "&q1=" + lat + "&q=" + lng;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String error_message = JsonUtil.parseJsonBykey(object, "error_message");
                        // Reads data as an array of objects and keeps each object's name field as
                        // one list row.
                        JSONArray array = object.getJSONArray("data");
                        if (array != null && array.length() > 0) {
                            // The list is cleared only when new stations arrived; on an empty
                            // result the old rows stay in list while the list view is hidden.
                            list.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                list.add(JsonUtil.parseJsonBykey(obj, "name"));
                            }
                            if (list.size() > 0) {
                                adapter.notifyDataSetChanged();
                                mNearList.showData(true);
                                // The refresh time is passed as the current epoch time in
                                // milliseconds, as a string.
                                mNearList.setRefreshTime("" + System.currentTimeMillis());
                                mNearList.setVisibility(View.VISIBLE);
                                mNearLocationLayout.setVisibility(View.GONE);
                            } else {
                                mNearList.setVisibility(View.GONE);
                                mNearLocationLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(error_message);// 提示没有相关的站点信息
                            mNearList.setVisibility(View.GONE);
                            mNearLocationLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        mNearList.setVisibility(View.GONE);
                        mNearLocationLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    // A network failure also shows the fallback layout, and it gives no toast.
                    mNearList.setVisibility(View.GONE);
                    mNearLocationLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 获取线路方案
     */
    private void getLinePlan() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            String url = ConfigureUtils.getUrl(api_data, "aboutgj");
            // The layout is hidden before the request, so it shows up only after content has
            // loaded.
            mLineLayout.setVisibility(View.GONE);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        // Expects a top-level JSON array and takes the content field of its first
                        // object as HTML for the WebView.
                        JSONArray array = new JSONArray(response);
                        String content = JsonUtil.parseJsonBykey(array.getJSONObject(0), "content");
                        if (!TextUtils.isEmpty(content)) {
                            Util.setWepViewData(mLinePlan, content);
                            mLineLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }
            }, null);
        }
    }

    /**
     * 获取站点查线路攻略
     */
    private void getStationPlan() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            // Uses the gjzd endpoint, with the same array-of-content format as getLinePlan.
            String url = ConfigureUtils.getUrl(api_data, "gjzd");
            mStationLayout.setVisibility(View.GONE);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        JSONArray array = new JSONArray(response);
                        String content = JsonUtil.parseJsonBykey(array.getJSONObject(0), "content");
                        if (!TextUtils.isEmpty(content)) {
                            Util.setWepViewData(mStationPlan, content);
                            mStationLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }
            }, null);
        }
    }

    /**
     * 获取换乘线路攻略
     */
    private void getTransferPlan() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            // Uses the gjhc endpoint, with the same array-of-content format as getLinePlan.
            String url = ConfigureUtils.getUrl(api_data, "gjhc");
            mTransferLayout.setVisibility(View.GONE);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    try {
                        JSONArray array = new JSONArray(response);
                        String content = JsonUtil.parseJsonBykey(array.getJSONObject(0), "content");
                        if (!TextUtils.isEmpty(content)) {
                            Util.setWepViewData(mTransferPlan, content);
                            mTransferLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }
            }, null);
        }
    }

    private void getImg() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            // Banner images are loaded once and shared by all three query pages.
            String url = ConfigureUtils.getUrl(api_data, "gjpic");
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    // Parsed with the fdb object from the base fragment; the result goes into the
                    // imgs field for setImg to read.
                    imgs = BusJsonUtil.getNewsBeanList(fdb, response);
                    // setImg ignores null pagers, which covers pages missing from gongjiao_column.
                    setImg(mLinePager);
                    setImg(mStationPager);
                    setImg(mTransferPager);
                    //展示分割线
                    if (bus_line_line != null) {
                        bus_line_line.setVisibility(View.VISIBLE);
                    }
                    if (bus_station_line != null) {
                        bus_station_line.setVisibility(View.VISIBLE);
                    }
                    if (bus_transfer_line != null) {
                        bus_transfer_line.setVisibility(View.VISIBLE);
                    }

                }
            }, null);
        }
    }

    private void setImg(MyViewPager pager) {
        // Does nothing when the pager is null or when there are no images, so the pager keeps its
        // layout visibility.
        if (pager != null && imgs != null && imgs.size() > 0) {
            // Each pager gets new ImageViews because an Android View can have only one parent;
            // this local list hides the views field.
            final List<View> views = new ArrayList<>();
            NewsBean bean = imgs.get(0);
            for (int i = 0, len = imgs.size(); i < len; i++) {
                final NewsBean bean1 = imgs.get(i);
                ImageView img = new ImageView(mContext);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The bean is stored as the view's tag, so the click handler reads its outlink
                // back from the clicked view.
                img.setTag(bean1);
                ConfigureUtils.loadingImg(bean1.getImg().getUrl(), img, ImageOption.def_50);
                views.add(img);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NewsBean b = (NewsBean) v.getTag();
                        Go2Util.goTo(mContext, "", b.getOutlink(), "", null);
                    }
                });
            }
            if (views.size() == 0) {
                pager.setVisibility(View.GONE);
            } else {
                pager.setVisibility(View.VISIBLE);
                MyPagerAdapter adapter = new MyPagerAdapter(views);
                pager.setAdapter(adapter);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler hanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored; every message shows the same toast.
            showToast("对不起，定位失败。");
            super.handleMessage(msg);
        }
    };

    /**
     * 附近
     */
    private void addNearViewListener() {
        mNearLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs location again, which in turn runs the nearby station request again.
                getLocation();
            }
        });
        mNearLineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page indexes 1, 2 and 3 are fixed, so they reach the line, station and
                // transfer pages only when gongjiao_column lists near, line, station and transfer
                // in that order; with "near,station,line" this button would open the station page.
                dataView.getViewPager().setCurrentItem(1);
            }
        });
        mNearStationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataView.getViewPager().setCurrentItem(2);
            }
        });
        mNearTransferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataView.getViewPager().setCurrentItem(3);
            }
        });
    }

    /**
     * 线路查询
     */
    private void addLineViewListener() {
        mLineInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field hides the suggestions; every other change, one character at a
                // time, sends a new suggestion request.
                if (s.length() == 0) {
                    mLineList.setVisibility(View.GONE);
                    mLineQueryBtn.setVisibility(View.VISIBLE);
                } else {
                    getLineSuggestions(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mLineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mLineAdapter != null) {
                    mLineList.setVisibility(View.GONE);
                    mLineQueryBtn.setVisibility(View.VISIBLE);
                    // Clearing the input fires the watcher with length 0, which only hides the
                    // list, so the adapter still holds the tapped item when it is read on the next
                    // line.
                    mLineInput.setText("");
                    String name = mLineAdapter.getItem(position).toString();
                    getLineResult(name);
                    if (Util.isConnected()) {
                        myProgressDialog.show();
                    }
                }
            }
        });

        mLineQueryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The input is trimmed first, so "   " counts as empty and shows a toast instead
                // of sending a query.
                String text = mLineInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    showToast("线路名不可以为空");
                } else {
                    getLineResult(text);
                    if (Util.isConnected()) {
                        myProgressDialog.show();
                    }
                }
            }
        });
    }

    /**
     * 站点查线路查询
     */
    private void addStationViewListener() {

        mStationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the line input: empty text hides the list, and any other text
                // requests station suggestions.
                if (s.length() == 0) {
                    mStationList.setVisibility(View.GONE);
                    mStationQueryBtn.setVisibility(View.VISIBLE);
                } else {
                    getStationSuggestions(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mStationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mStatinAdapter != null) {
                    mStationList.setVisibility(View.GONE);
                    mStationQueryBtn.setVisibility(View.VISIBLE);
                    // Cleared before the item is read, which is safe for the same reason as in the
                    // line list handler.
                    mStationInput.setText("");
                    String name = mStatinAdapter.getItem(position).toString();
                    getStationResult(name);
                    if (Util.isConnected()) {
                        myProgressDialog.show();
                    }
                }
            }
        });

        mStationQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trimmed empty station name is turned away with a toast.
                String stand = mStationInput.getText().toString().trim();
                if (TextUtils.isEmpty(stand)) {
                    showToast("站台名不可以为空");
                } else {
                    getStationResult(stand);
                    if (Util.isConnected()) {
                        myProgressDialog.show();
                    }
                }
            }
        });
    }

    /**
     * 交通查线路查询
     */
    private void addTransferViewListener() {
        mTransferStartInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mTransferList.setVisibility(View.GONE);
                    mTransferQueryBtn.setVisibility(View.VISIBLE);
                } else {
                    getTransferSuggestions(s.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTransferEndInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mTransferList.setVisibility(View.GONE);
                    mTransferQueryBtn.setVisibility(View.VISIBLE);
                } else {
                    getTransferSuggestions(s.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTransferList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mTransferAdapter != null) {
                    mTransferList.setVisibility(View.GONE);
                    mTransferQueryBtn.setVisibility(View.VISIBLE);
                    String name = mTransferAdapter.getItem(position).toString();
                    // The chosen name goes into whichever input has focus; setting it fires that
                    // input's watcher, which requests suggestions for the chosen name.
                    if (mTransferStartInput.hasFocus()) {
                        mTransferStartInput.setText(name);
                    }
                    if (mTransferEndInput.hasFocus()) {
                        mTransferEndInput.setText(name);
                    }
                }
            }
        });

        mTransferChangeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String start = mTransferStartInput.getText().toString().trim();
                String end = mTransferEndInput.getText().toString().trim();
                // Swaps start and end only when both are non-empty; otherwise the tap does
                // nothing. Both setText calls fire suggestion requests.
                if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {

                } else {
                    mTransferStartInput.setText(end);
                    mTransferEndInput.setText(start);
                }
            }
        });

        mTransferQueryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops if the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                String start = mTransferStartInput.getText().toString().trim();
                String end = mTransferEndInput.getText().toString().trim();
                if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                    showToast("站点名不能为空");
                } else if (start.equals(end)) {
                    showToast("站点名不能一样");
                } else {
                    getTransferResult(start, end);
                    if (Util.isConnected()) {
                        myProgressDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
        // Ignores both arguments and runs location again, which refreshes the nearby list.
        getLocation();
    }

    /**
     * 打开免责声明
     */
    private void openBusdeclareurl() {
        // Opens the disclaimer address read by initDate; every page's disclaimer text calls this.
        Go2Util.goTo(mContext, "", gongjiao_declareurl, "", null);
    }
}
