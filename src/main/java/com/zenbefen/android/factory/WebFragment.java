/*
 * Shows web content in a fragment and connects the page's JavaScript to native features.
 * getContentView builds the views, the user agent and the listeners. onStart then schedules
 * loadData, which either renders a fetched about-us HTML body or configures the WebView and
 * reaches showData to load currentUrl, fetching that URL from the API first when none was
 * supplied. WebViewClient callbacks keep currentUrl, dataIsInView and the action bar buttons in
 * step with navigation, and GeoClient handles location prompts, JS dialogs, progress and file
 * choosing. The page's "handler" and "android" objects post their work through the shared Handler
 * and answer the page by loading javascript: URLs, while payment results come back through
 * onActivityResult or AliPayUtil callbacks.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.ui.views.MyWebView;
import com.zenbefen.android.factory.ui.views.WebScrollerView;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.unionpay.UnionpayUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.utils.WXPayUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMAlert;
import com.zenbefen.android.factory.widget.MyDialog;
import com.zenbefen.android.util.HandlerWebAppUtil;
import com.zenbefen.android.util.InfoJSCallBack;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Fields such as mContext, actionBar, sign, module_data, mDataRequestUtil, mRequestLayout and
 * mLoadingFailureLayout are not declared here, so they come from BaseSimpleFragment. The two
 * ModuleBackEvent methods are implemented as no-ops near the end of the class.
 */
public class WebFragment extends BaseSimpleFragment implements ModuleBackEvent {

    /**
     * The edge strips are set up in setListener: a fling on the left strip calls back(), and a
     * fling on the right strip calls the host's rightClick. empty_view is made visible only in the
     * tabbed main UI. These fields are assigned only by Injection.init in getContentView, so they
     * stay null until that call.
     */
    @InjectByName
    private View webview_gesture_left, webview_gesture_right, empty_view;

    /**
     * The single WebView that every loading path, JavaScript bridge and action-bar check in this
     * class works on.
     */
    @InjectByName
    private MyWebView web_view;

    /**
     * Page-load bar that GeoClient.onProgressChanged shows while loading and hides at 100;
     * getContentView gives it a left-clipped drawable.
     */
    @InjectByName
    private ProgressBar progress;


    /**
     * Created only when the webviewDownRefresh setting is on. Otherwise it stays null, which is
     * why onPageFinished checks it before calling stopRefresh.
     */
    private WebScrollerView swipe_container;

    /**
     * Start address. isSameHost compares hosts against it, menu 0 reloads it in tabbed mode, and
     * an empty value makes loadData ask the API for one.
     */
    private String mUrl;
    /**
     * Latest address the WebView began loading, set in onPageStarted. showData and the page's
     * onRefresh reload this address rather than mUrl.
     */
    private String currentUrl;
    /**
     * Inflated module_webview layout that holds the WebView. It is placed either inside
     * swipe_container or straight into the content view.
     */
    private View dataView;
    /**
     * hideTopView checks this for null and visibility before hiding it.
     */
    private View header;

    private TextView titleView;
    /**
     * Set to true once a page or the about-us body has been shown, and reset to false in
     * onPageStarted. onStart schedules loadData only while it is false, so returning to a loaded
     * screen does not reload it.
     */
    private boolean dataIsInView = false;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment.
     * Bridge methods, which WebView calls off the main thread, post their view work through it.
     */
    private Handler handler = new Handler();

    private ProgressDialog mDialog;


    /**
     * Application tag appended to the user agent and prefixed to the user id in the "m2ouid" value
     * sent to pages; set in onCreate.
     */
    private String appname_en;

    /**
     * Replaced in getContentView by the webviewDownRefresh template setting, so the initial true
     * has no effect on layout.
     */
    private boolean refreshEnable = true;

    /**
     * Leaves mUrl null, so getContentView falls back to the "outLink" argument.
     */
    public WebFragment() {
    }

    /**
     * Seeds both the start address and the address to load; an empty value still falls through to
     * the "outLink" argument.
     */
    public WebFragment(String url) {
        mUrl = url;
        currentUrl = mUrl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("web module destory");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics events are sent only when the fragment has a module sign.
        if (!TextUtils.isEmpty(sign)) {
            UmengUtil.onEvent(mContext, sign);
        }

        // The user agent tag comes from the "useragent_username" base setting, with an empty
        // default that triggers the fallback below.
        appname_en = ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map, "useragent_username", "");

        if (TextUtils.isEmpty(appname_en)) {
            try {
                // Takes the text after the last dot of the package name; for example
                // "com.zenbefen.android.factory" gives "factory". With no dot, lastIndexOf returns
                // -1, so the whole name is used.
                appname_en = mContext.getPackageName().substring(mContext.getPackageName().lastIndexOf(".") + 1, mContext.getPackageName().length());
            } catch (Exception e) {
                e.printStackTrace();
                // Fixed tag used if reading the package name throws.
                appname_en = "appname_en";
            }
        }

    }

    /**
     * Order matters here. mUrl must be resolved and Injection.init must run before web_view or
     * progress are touched, and setListener comes last because it needs the injected views and the
     * failure layout.
     */
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));

        // Loading and failure overlays that loadData and its response listeners switch between.
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

        dataView = inflater.inflate(R.layout.module_webview, null);
        if (TextUtils.isEmpty(mUrl)) {
            // Needs fragment arguments whenever no URL came through the constructor, because
            // getArguments() is dereferenced without a null check.
            mUrl = getArguments().getString("outLink");
            currentUrl = mUrl;
        }

        Injection.init(this, dataView);
        String userAgent = web_view.getSettings().getUserAgentString();
        // Appends the tag, the app version and a fixed marker; for example "…Mobile Safari/537.36"
        // becomes "…Mobile Safari/537.36 factory 2.1 (m2oapp 1.0.0)". Pages can identify the app
        // from this string.
        web_view.getSettings().setUserAgentString(userAgent + " " + appname_en + " " + Util.getVersionName(mContext) + " (m2oapp 1.0.0)");

        // ClipDrawable reveals its colour from the left in proportion to its level, so the
        // progress bar fills as a solid bar in the main scheme colour.
        ClipDrawable d = new ClipDrawable(new ColorDrawable(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff")), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progress.setProgressDrawable(d);

        refreshEnable = ConvertUtils.toBoolean(ConfigureUtils.template_map.get("webviewDownRefresh"));

        if (refreshEnable) {
            // The pull-to-refresh wrapper is given the WebView and hosts dataView. A pull reloads
            // whatever page is showing, and load-more does nothing.
            swipe_container = new WebScrollerView(mContext);
            swipe_container.setMyWebView(web_view);
            swipe_container.dataView.addView(dataView);
            swipe_container.setXListViewListener(new IXListViewListener() {
                @Override
                public void onRefresh() {
                    web_view.loadUrl(web_view.getUrl());
                }

                @Override
                public void onLoadMore() {
                }
            });
            // Index 0 puts the web content first among the children, so it is drawn beneath the
            // request and failure overlays from main_layout.
            mContentView.addView(swipe_container, 0);
        } else {
            mContentView.addView(dataView, 0);
        }

        // The spacer is shown only in the tabbed main UI, and only for modules outside the "more"
        // list.
        if (ConfigureUtils.getMainUI() == MainUI.tabbed && !ConfigureUtils.isMoreModule(sign)) {
            empty_view.setVisibility(View.VISIBLE);
        }

        setListener();
        return mContentView;
    }

    /**
     * In WebActivity, draws the back arrow, adds close menu 0 when history exists and applies the
     * bar colours and status-bar tint; other hosts use the base bar. Either way, a known page
     * title replaces the header.
     */
    @Override
    protected void initActionBar() {
        if (getActivity() instanceof WebActivity) {
            actionBar.setActionView(R.drawable.nav_back_selector);
            if (web_view.canGoBack()) {
                actionBar.addMenu(0, R.drawable.web_cancle_selector);
            }

            actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
            actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "navBarBackground", "#ffffff"));
            actionBar.setTitleColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));

            tintManager = Util.initBarForLollipop(getActivity(), 0, layout_2, sign);

            Util.enabledSystemBarTintManager(tintManager, mActivity, layout_2, true);
        } else {
            super.initActionBar();
        }

        if (!TextUtils.isEmpty(web_view.getTitle())) {
            setHeaderText(web_view.getTitle());
        }
    }

    /**
     * Id -2 is handled as the back control: it steps back through web history first, then closes
     * the WebActivity or defers to the base. Menu 0 is the close icon that updateButton and
     * initActionBar add.
     */
    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case -2:
                if (web_view.canGoBack()) {
                    web_view.goBack();
                } else if (getActivity() instanceof WebActivity) {
                    back();
                } else {
                    super.onMenuClick(mid, v);
                }
                break;
            case 0:
                if (getActivity() instanceof WebActivity) {
                    back();
                } else if ((ConfigureUtils.getMainUI() == MainUI.tabbed && !ConfigureUtils.isMoreModule(sign))) {
                    // In a tabbed, non-"more" module, close means returning to the start page
                    // inside this tab instead of leaving the screen.
                    web_view.loadUrl(mUrl);
                    // History is cleared one second later so the reload of mUrl has started first.
                    // updateButton then sees no history and removes the back controls.
                    web_view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            web_view.clearHistory();
                            updateButton();
                        }
                    }, 1000);

                } else {
                    // Otherwise close is treated as a base back press by passing -2.
                    super.onMenuClick(-2, v);
                }
                break;
            default:
                if (getActivity() instanceof WebActivity) {
                    back();
                } else {
                    super.onMenuClick(mid, v);
                }

                break;
        }
    }

    public String RecursionJson(JSONObject json, String key) {
        String value = JsonUtil.parseJsonBykey(json, key);
        try {
            if (!TextUtils.isEmpty(value) && value.startsWith("[")) {
                JSONObject json3 = json.getJSONObject(key);
                RecursionJson(json3, key);
            } else if (!TextUtils.isEmpty(value) && value.startsWith("{")) {
                JSONArray ar = json.getJSONArray(key);

                for (int i = 0, l = ar.length(); i < l; i++) {

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Delays the first load by 500 ms and skips it when content is already shown; updateButton
        // still runs on every start so the buttons match the history.
        if (!dataIsInView) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 500);
        }
        updateButton();
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        // Pauses and resumes the WebView together with the fragment.
        web_view.onResume();

    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        web_view.onPause();
    }

    /**
     * Takes one of two paths. An about-us module fetches an HTML body and renders it with inline
     * CSS. Any other module configures the WebView and loads mUrl, first fetching mUrl from the
     * API when it is empty.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadData() {
        // Shows the loading overlay and clears any earlier failure before each attempt, including
        // retries from the failure layout.
        mRequestLayout.setVisibility(View.VISIBLE);
        mLoadingFailureLayout.setVisibility(View.GONE);

        // With no module_data, the regular web path is taken.
        if (module_data != null && ConfigureUtils.isAboutUs(ConfigureUtils.getMultiValue(module_data, "attrs/module_type", ""))) {
            mUrl = ConfigureUtils.getAboutUsUrl();
            mDataRequestUtil.request(mUrl, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String t) {
                    try {
                        // Inline style: the body gets 10 px side padding and 16 px text, and the
                        // "middle" and "big" body classes raise the text to 26 px and 38 px.
                        String css = "<style>*{background: none;} body, body.small{margin:0;padding-top:0; padding-left:10px; padding-right:10px; " +
                                "font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}" +
                                "body.middle{font-size:26px;}body.big{font-size:38px;}p{text-indent:2em;}</style>";
                        // Unescapes angle brackets and drops every backslash; for example
                        // "&lt;p&gt;a\/b&lt;/p&gt;" becomes "<p>a/b</p>".
                        String str = css + t.replace("&lt;", "<").replace("&gt;", ">").replace("\\", "");
                        web_view.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even if rendering throws. mUrl now holds the about-us address, so
                        // the failure overlay appears only when that address is empty.
                        dataIsInView = true;
                        if (TextUtils.isEmpty(mUrl)) {
                            mRequestLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(View.VISIBLE);
                        } else {
                            mRequestLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    // The response can arrive after the fragment has left its activity, so the
                    // views are touched only while the activity is alive.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mRequestLayout.setVisibility(View.GONE);
                        mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Exposes Handler2 to the page as window.handler; onPageFinished calls its show method
            // with the body HTML.
            web_view.addJavascriptInterface(new Handler2(), "handler");
            web_view.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
            web_view.getSettings().setJavaScriptEnabled(true);// 可用JS
            web_view.getSettings().setLoadWithOverviewMode(true);//支持缩放至屏宽
            web_view.getSettings().setBuiltInZoomControls(false);// 关闭内置缩放控件
            web_view.getSettings().setDomStorageEnabled(true);
            // Exposes MyJavaScript to the page as window.android; the pages call these methods and
            // receive answers through functions such as getUserInfo and getLocation.
            web_view.addJavascriptInterface(new MyJavaScript(), "android");
            web_view.setDownloadListener(new MyDownLoadListener());
            web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            web_view.getSettings().setDatabaseEnabled(true);

            // getDir creates or opens the app-private "database" directory, which becomes the
            // WebView's geolocation store.
            String dir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            web_view.getSettings().setGeolocationDatabasePath(dir);
            web_view.getSettings().setGeolocationEnabled(true);
            web_view.getSettings().setDomStorageEnabled(true);
            // GeoClient serves as the whole chrome client: location prompts, JS dialogs, progress
            // and file choosing.
            GeoClient geo = new GeoClient();
            web_view.setWebChromeClient(geo);
            if (TextUtils.isEmpty(mUrl)) {
                // Appends an m_id parameter with an empty value to the configured webview_url.
                String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "webview/webview_url") + "&m_id=";
                mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String t) {
                        // Ignores the response when the fragment has lost its activity.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            // Expects a JSON object with a "url" key. If parsing fails, mUrl stays
                            // empty and the finally block shows the failure overlay.
                            JSONObject object = new JSONObject(t);
                            mUrl = JsonUtil.parseJsonBykey(object, "url");
                            currentUrl = mUrl;

                            showData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dataIsInView = true;
                            if (TextUtils.isEmpty(mUrl)) {
                                mRequestLayout.setVisibility(View.GONE);
                                mLoadingFailureLayout.setVisibility(View.VISIBLE);
                            } else {
                                mRequestLayout.setVisibility(View.GONE);
                                mLoadingFailureLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        mRequestLayout.setVisibility(View.GONE);
                        mLoadingFailureLayout.setVisibility(View.VISIBLE);

                    }
                });
            } else {
                // A start URL is already known, so the overlays are cleared and the page is loaded
                // directly.
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                showData();
            }
        }
    }

    /**
     * Wires the two edge-gesture strips, the retry tap on the failure layout and the
     * WebViewClient; it needs the injected views, so getContentView calls it last.
     */
    private void setListener() {
        // Any fling on the left strip calls back(), whatever its direction or speed; the other
        // gesture callbacks return false.
        final GestureDetector mygesture = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                back();
                return false;
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }
        });
        // Returning true makes the strip consume every touch, so none reach the WebView underneath
        // it.
        webview_gesture_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mygesture.onTouchEvent(event);
                return true;
            }
        });
        // A fling on the right strip casts the host activity to HomeEvent, so hosts that show this
        // strip must implement HomeEvent.
        final GestureDetector rightGesture = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                HomeEvent event = (HomeEvent) getActivity();
                event.rightClick();
                return false;
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }
        });
        webview_gesture_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightGesture.onTouchEvent(event);
                return true;
            }
        });


        // Tapping the failure layout reruns the whole loadData path.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // A "tel:12345" link shows "12345" in a confirmation dialog, and the call intent
                // reuses the original URL.
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    final String tel = url.replace("tel:", "");
                    MyDialog dialog = new MyDialog(mContext);
                    dialog.show("拨打电话", tel, new String[]{"拨打", "取消"}, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                            startActivity(dialIntent);
                        }
                    }, null);
                    return true;
                } else if (url.startsWith("http") && !isSameHost(url)) {
                    // 其他站点的页面在浏览器中打开，不进带本地接口的页面
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Returning true keeps the WebView from loading the link. isSameHost is false
                    // whenever mUrl is empty, so in that case every http or https link opens
                    // externally.
                    return true;
                } else {

                    // The hit-test result describes the element the user last touched, so it
                    // separates tapped links from other navigations.
                    WebView.HitTestResult hit = web_view.getHitTestResult();
                    if (hit != null) {
                        // A URL containing "_ddtarget=push" opens in a new Web screen under this
                        // module's sign instead of in this view.
                        if (url.contains("_ddtarget=push")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            Go2Util.goTo(mContext, Go2Util.join(sign, "Web", null), null, null, bundle);
                            return true;
                        }
                        int hitType = hit.getType();
                        // Tapped anchors are loaded into this view explicitly.
                        if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE) { // 超链接
                            view.loadUrl(url);
                            return true;
                        } else if (hitType == WebView.HitTestResult.UNKNOWN_TYPE) {
                            // Returning false lets the WebView load the URL itself.
                            return false;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recording the address here lets showData and onRefresh reload the page the user
                // is on, not the start page.
                currentUrl = url;

                dataIsInView = false;

                updateButton();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                updateButton();
                dataIsInView = true;
                LogUtil.log("url:%0", url);
                // Sends the page body to Handler2.show, which picks the hardware or software layer
                // type.
                view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");

                // The title is read 500 ms later before it replaces the header.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String title = web_view.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            setHeaderText(title);
                        }
                    }
                }, 500);

                // Ends the pull-to-refresh spinner when that wrapper exists.
                if (swipe_container != null) {
                    swipe_container.stopRefresh();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only refreshes the buttons; the failure overlay is not shown for page errors.
                updateButton();
            }
        });
    }

    /**
     * Hands each download URL to an ACTION_VIEW intent. Exceptions, such as no app being able to
     * handle it, are swallowed, so the download does nothing.
     */
    private class MyDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage != null) {
                Uri result = null;
                // On cancel or missing data the result stays null but is still delivered, and the
                // field is cleared so the next chooser starts clean.
                if (data != null && resultCode == Activity.RESULT_OK)
                    result = data.getData();

                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else {
            handlerPayInvoke(data);
        }
    }

    /**
     * Request code shared by all three openFileChooser overloads.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Holds the single pending upload callback; opening another chooser replaces it.
     */
    private ValueCallback<Uri> mUploadMessage;

    private class GeoClient extends WebChromeClient {
        /**
         * The dialog cannot be cancelled, so the user must allow or refuse. Each answer is
         * reported with retain set to false, so the choice is not stored for later visits.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // 由用户决定是否允许页面获取位置
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                    .setTitle("提示：")
                    .setMessage(origin + " 请求获取您的位置")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    });
            b.setCancelable(false);
            b.show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Replaces the page's alert with a native dialog. Returning true tells the WebView the
         * alert is handled, and the non-cancellable dialog ensures confirm() is called to release
         * the page.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {

            AlertDialog.Builder b2 = new AlertDialog.Builder(getActivity())
                    .setTitle("提示：")
                    .setMessage(message)
                    .setPositiveButton("知道了",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();

                                }
                            });

            b2.setCancelable(false);
            b2.create();
            b2.show();
            return true;
        }

        // 监听JS的Confirm对话框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // OK and Cancel map to confirm() and cancel(), so the page's confirm() call returns
            // true or false; the dialog cannot be dismissed any other way.
            AlertDialog.Builder b2 = new AlertDialog.Builder(getActivity())
                    .setTitle("提示：")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            b2.setCancelable(false);
            b2.show();
            return true;
        }

        // 监听JS的Prompt(输入框)对话框
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            result.confirm();

            return super.onJsPrompt(view, url, message, message, result);
        }

        /**
         * Each update makes the bar visible, and only a value of 100 hides it.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progress.setProgress(newProgress);
            progress.setVisibility(View.VISIBLE);
            if (newProgress == 100) {
                progress.setVisibility(View.GONE);
            }

        }


        // File chooser callbacks invoked by the WebView for file inputs
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Stores the callback and opens a picker for images only; onActivityResult delivers
            // the chosen Uri.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"),

                    FILECHOOSER_RESULTCODE);

        }

        /**
         * Accepts any MIME type; the requested acceptType is not used.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Browser"),

                    FILECHOOSER_RESULTCODE);
        }

        /**
         * Limits the picker to images like the one-argument form; acceptType and capture are not
         * used.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }


    private void showData() {
        // Loads currentUrl after 100 ms and does nothing when it is empty. Both the first load and
        // the page's onRefresh come through here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(currentUrl)) {
                    web_view.loadUrl(currentUrl);
                }
            }
        }, 100);
    }

    /**
     * 与本页面打开的地址同一站点
     */
    private boolean isSameHost(String url) {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(mUrl)
                && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost());
    }

    public void setHeaderText(final String txt) {
        // Posting lets bridge methods and timers call this from any thread; update() applies the
        // new title.
        handler.post(new Runnable() {
            @Override
            public void run() {
                actionBar.setTitle(txt);
                actionBar.update();
            }
        });
    }

    /**
     * Outside WebActivity, with a start URL: when history exists, shows a back arrow plus close
     * menu 0 and drops menu 1; otherwise clears both and rebuilds the bar. In every other case,
     * close menu 1 simply follows canGoBack.
     */
    public void updateButton() {
        if (!(getActivity() instanceof WebActivity) && !TextUtils.isEmpty(mUrl)) {
            if (web_view.canGoBack()) {
                actionBar.setActionView(R.drawable.nav_back_selector);
                actionBar.removeMenu(1);
                actionBar.addMenu(0, R.drawable.web_cancle_selector);
            } else {
                actionBar.removeActionView();
                actionBar.removeMenu(0);
                initActionBar();
            }
        } else {
            if (web_view.canGoBack()) {
                actionBar.addMenu(1, R.drawable.web_cancle_selector);
            } else {
                actionBar.removeMenu(1);
            }
        }

    }

    /**
     * Reached from the page as window.handler.
     */
    class Handler2 {
        @SuppressLint("NewApi")
        @JavascriptInterface
        public void show(final String data) {
            handler.post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    try {
                        // Uses a hardware layer when the body has any embed, object or video
                        // element, and a software layer otherwise. setLayerType exists only above
                        // SDK 10, hence the version check.
                        boolean isHashVideo = Jsoup.parse(data).select("embed").size() > 0 ||
                                Jsoup.parse(data).select("object").size() > 0 || Jsoup.parse(data).select("video").size() > 0;
                        if (Build.VERSION.SDK_INT > 10) {
                            if (isHashVideo) {
                                web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            } else {
                                web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void left2Right() {

    }

    @Override
    public void right2Left() {

    }

    /**
     * Bridge exposed as window.android. Most methods post to the shared Handler because the bridge
     * calls them off the main thread, and answers reach the page through javascript: calls to page
     * functions.
     */
    public class MyJavaScript implements InfoJSCallBack {

        @JavascriptInterface
        public void callSystemInfo() {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Answers the page's getSystemInfo with a {"deviceInfo": …} object; on failure
                    // the device info carries a failure note in place of coordinates.
                    LocationUtil.getLocation(mContext, false, new CurrentLocationListener() {
                        @Override
                        public void onReceiveLocationSuccess(String latitude, String longitude) {
                            super.onReceiveLocationSuccess(latitude, longitude);
                            String info = "{\"deviceInfo\":" + Util.getDeviceInfo(mContext, latitude, longitude)
                                    + "}";
                            web_view.loadUrl("javascript:getSystemInfo(" + info + ")");
                        }

                        @Override
                        public void onReceiveLocationFail() {
                            super.onReceiveLocationFail();
                            String info = "{\"deviceInfo\":" + Util.getDeviceInfo(mContext, "get location failure")
                                    + "}";
                            web_view.loadUrl("javascript:getSystemInfo(" + info + ")");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void callUserInfo() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 只把用户信息交给本站点的页面
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) || !isSameHost(web_view.getUrl())) {
                        // Calls getUserInfo with no argument, so the page receives undefined.
                        web_view.loadUrl("javascript:getUserInfo()");
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("username", Variable.SETTING_USER_NAME);
                        map.put("picurl", Variable.SETTING_USER_AVATAR);
                        map.put("userid", Variable.SETTING_USER_ID);
                        map.put("userTokenKey", Variable.SETTING_USER_TOKEN);
                        map.put("telephone", Variable.SETTING_USER_MOBILE);
                        // Combines the app tag and user id, for example "factory" and "42" give
                        // "factory42".
                        map.put("m2ouid", appname_en + Variable.SETTING_USER_ID);
                        String userinfo = "{\"userInfo\":" + JsonUtil.map2json(map) + "}";
                        web_view.loadUrl("javascript:getUserInfo(" + userinfo + ")");
                    }
                }
            });
        }

        /**
         * Casts mContext to Activity to reach the UI thread, so the fragment's context must be an
         * Activity.
         */
        @JavascriptInterface
        public void goOutlink(final String outlink) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Go2Util.goTo(mContext, null, outlink, null, null);
                }
            });
        }

        @JavascriptInterface
        public void makeTelephone(final String tel) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MyDialog dialog = new MyDialog(mContext);
                    dialog.show("拨打电话", tel, new String[]{"拨打", "取消"}, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                            startActivity(dialIntent);
                        }
                    }, null);
                }
            });
        }

        @JavascriptInterface
        public void makeMail(final String email) {
            // Called directly on the bridge thread without going through the Handler; the same
            // applies to makeMsm.
            Util.sendEmail(mContext, email, null, null);
        }

        @JavascriptInterface
        public void makeMsm(final String tel) {
            Util.sendMsg(mContext, tel, null);
        }

        @JavascriptInterface
        public void goUcenter() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Without a token, registers a one-shot login callback and opens the login
                    // screen; with one, it opens the user centre. An empty sign is replaced by the
                    // literal "sign".
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        Intent intent = new Intent();
                        // The callback is kept in a single static slot, so a later registration
                        // replaces it. After login it reloads the page through onRefresh, and if
                        // the user backs out it goes back; both paths clear the slot.
                        Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                            @Override
                            public void loginCallBack(Context c) {
                                Activity a = (Activity) c;
                                a.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                onRefresh();
                                clearLoginCallBack();
                            }

                            @Override
                            public void loginGoBack(Context c) {
                                ((BaseActivity) c).goBack();
                                ILoginCallBack.clearLoginCallBack();
                            }
                        };
                        Go2Util.goLoginActivity(mContext, Util.isEmpty(sign) ? "sign" : sign);
                    } else {
                        Go2Util.goUserCenterActivity(mContext, Util.isEmpty(sign) ? "sign" : sign);
                    }
                }
            });
        }

        /**
         * Same login flow as goUcenter, but does nothing when a token exists.
         */
        @JavascriptInterface
        public void goLogin() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        Intent intent = new Intent();
                        Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                            @Override
                            public void loginCallBack(Context c) {
                                Activity a = (Activity) c;
                                a.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                onRefresh();
                                clearLoginCallBack();
                            }

                            @Override
                            public void loginGoBack(Context c) {
                                ((BaseActivity) c).goBack();
                                ILoginCallBack.clearLoginCallBack();
                            }
                        };
                        Go2Util.goLoginActivity(mContext, Util.isEmpty(sign) ? "sign" : sign);
                    }
                }
            });
        }

        @JavascriptInterface
        public void goHome() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Works only when the host activity implements HomeEvent; a failed cast is
                        // caught and printed.
                        HomeEvent event = (HomeEvent) getActivity();
                        event.toHome();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only steps back in web history and never closes the screen.
                    if (web_view.canGoBack()) {
                        web_view.goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onRefresh() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showData();
                }
            });
        }

        @JavascriptInterface
        public void hideTopView() {
            // The header is hidden only when it exists and is visible.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (header != null && header.getVisibility() == View.VISIBLE) {
                        header.setVisibility(View.GONE);
                        header.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showPhotoActionSheet() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens the system picker for images with startActivity rather than for a
                    // result, so the selection is not returned to this fragment or the page.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void showVideoActionSheet() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same as the photo picker but for video types, also started without a result.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void sharePlatsAction(final String content, final String content_url, final String pic) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is shared unless both text and picture are given; the text fills
                    // both title and content.
                    if (Util.isEmpty(content) || Util.isEmpty(pic)) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", content);
                    bundle.putString("content", content);
                    bundle.putString("content_url", content_url);
                    bundle.putString("pic_url", pic);
                    Go2Util.goShareActivity(mContext, pic, bundle, null);

                }
            });
        }

        @JavascriptInterface
        public void checkLoginAction() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        Intent intent = new Intent();
                        Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                            @Override
                            public void loginCallBack(Context c) {
                                BaseActivity a = (BaseActivity) c;
                                a.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                onRefresh();
                                clearLoginCallBack();
                            }

                            @Override
                            public void loginGoBack(Context c) {
                                ((BaseActivity) c).goBack();
                                ILoginCallBack.clearLoginCallBack();
                            }
                        };
                        Go2Util.goLoginActivity(mContext, Util.isEmpty(sign) ? "sign" : sign);
                    }
                }
            });
        }

        @JavascriptInterface
        public void callLocation() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // On success the page's getLocation receives {"latitude": …, "longitude": …};
                    // on failure both values are empty strings, so the page is called either way.
                    LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {
                        @Override
                        public void onReceiveLocationSuccess(String latitude, String longitude) {
                            Map<String, String> map = new HashMap<>();
                            map.put("latitude", latitude);
                            map.put("longitude", longitude);
                            web_view.loadUrl("javascript:getLocation(" + JsonUtil.map2json(map) + ")");
                        }

                        @Override
                        public void onReceiveLocationFail() {
                            Map<String, String> map = new HashMap<>();
                            map.put("latitude", "");
                            map.put("longitude", "");
                            web_view.loadUrl("javascript:getLocation(" + JsonUtil.map2json(map) + ")");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void installApp(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Refuses, with a toast, when no APK name can be read from the URL or the
                    // current page is on another host; otherwise downloads into the image loader's
                    // storage path.
                    String packageName = HandlerWebAppUtil.getApkName(url);
                    // 只安装本站点的页面要求的程序
                    if (TextUtils.isEmpty(packageName) || !isSameHost(web_view.getUrl())) {
                        showToast("安装失败");
                    } else {
                        HandlerWebAppUtil.downloadAndInstall(mContext, url, StorageUtils.getPath(mContext));
                    }

                }
            });
        }

        @JavascriptInterface
        public void openApp(final String packageName, final String mainActivity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty package name only shows a toast and nothing is opened.
                    if (TextUtils.isEmpty(packageName)) {
                        showToast("打开失败");
                    } else {
                        HandlerWebAppUtil.openApp(mContext, packageName, mainActivity);
                    }

                }
            });
        }

        /**
         * Holds the most recent answer from getAppState; each call overwrites it.
         */
        boolean isInstalled = false;

        @JavascriptInterface
        public boolean getAppState(final String packageName) {
            // Only the empty-name toast is posted; the lookup below still runs synchronously, even
            // for an empty name.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(packageName)) {
                        showToast("获取状态失败");
                    }
                }
            });
            // 页面等待返回值，所以在这里直接查询
            isInstalled = HandlerWebAppUtil.getAppState(packageName, mContext);
            return isInstalled;

        }

        @JavascriptInterface
        public void makeTel(final String tel) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the number as a one-item chooser. The bounds check ignores any
                    // returned index at or beyond the list length, so only index 0 places the
                    // call.
                    final String[] tels = {tel};
                    MMAlert.showAlert(mContext, "选择电话", tels, null, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            if (whichButton < tels.length) {
                                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tels[whichButton]));
                                startActivity(intent);
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void goToMap(final String address, final String lat, final String lng, final String name) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Passes the place details to the DiscountDetailMap module under this sign.
                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("address", address);
                    bundle.putString("lat", lat);
                    bundle.putString("lng", lng);
                    Go2Util.goTo(mContext, Go2Util.join(sign, "DiscountDetailMap", null), "", "", bundle);
                }
            });
        }

        @Override
        public void hgPay(String param, String type) {
            // Acts only when type is "weixin", adding it to the parameters; for example "a=1"
            // becomes "a=1&type=weixin". Other types are ignored.
            if (TextUtils.equals("weixin", type)) {
                WXPayUtil wxHandler = new WXPayUtil(mContext);
                wxHandler.goWXPay(param + "&type=" + type);
            }
        }

        @Override
        public void appALiPay(String order_id) {
            // Starts the Alipay flow for the order id.
            aliPayInvoke(order_id);
        }

        @Override
        public void appWXPay(String param) {
            // Passes the parameters to the WeChat pay helper unchanged.
            WXPayUtil wxHandler = new WXPayUtil(mContext);
            wxHandler.goWXPay(param);
        }

        public void appUnionPay(String param) {
            // Starts union pay; its result comes back through onActivityResult for any request
            // code other than the file chooser's.
            unionPayInvoke(param);
        }
    }

    /**
     * Fetches the order through AliPayUtil, and each outcome reads its own stored address:
     * successUrl, errorUrl or cancelUrl. These default to "", in which case goPayCallBack does
     * nothing.
     */
    private void aliPayInvoke(String order_id) {
        AliPayUtil aliPayUtil = AliPayUtil.getInstance(getActivity());
        AliPayUtil.AlipayCallBack alipayCallBack = new AliPayUtil.AlipayCallBack() {
            @Override
            public void paySuccessListener() {
                String url = mSharedPreferenceService.get("successUrl", "");
                goPayCallBack(url);
            }

            @Override
            public void payFailListener() {
                String url = mSharedPreferenceService.get("errorUrl", "");
                goPayCallBack(url);
            }

            @Override
            public void payCancleListener() {
                String url = mSharedPreferenceService.get("cancelUrl", "");
                goPayCallBack(url);
            }
        };
        aliPayUtil.getAlipayOrderFromNet(order_id, sign, mDataRequestUtil, alipayCallBack);
    }

    private void unionPayInvoke(String param) {
        UnionpayUtil.getInstance(mContext).goUnionpay(param);
    }

    private void handlerPayInvoke(Intent data) {
        // Hands any non-file-chooser activity result to the union pay helper.
        UnionpayUtil.getInstance(mContext).handleUnionpayBack(data, null);
    }

    private void goPayCallBack(String url) {
        // Opens the result page in a new Web screen under this module's sign, and does nothing
        // when no address is stored.
        if (Util.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Go2Util.goTo(mContext, Go2Util.join(sign, "Web", null), null, null, bundle);
    }

}
