/*
 * Builds the main screen as a drawer layout with three parts: a left drawer menu of module
 * entries, a right drawer that hosts a user-center fragment, and a centre frame that shows the
 * chosen module. onCreate reads template settings, fills the views marked InjectByName, and sizes
 * both drawers. It then builds the menu from the module JSON cached in the local database, and
 * again from a network request whose valid response replaces that cache. Parsing splits the JSON
 * into middle, list and bottom groups and merges each entry with the shared
 * ConfigureUtils.module_datas maps. It records them in ConfigureUtils.module_list and opens the
 * first entry, or the configured main module, through gotoChild. Template flags control whether
 * the user-info and weather header sections appear, and user info is reloaded on every resume.
 */
package com.zenbefen.android.factory.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.app.yinchuan.R;
import com.zenbefen.android.factory.MineForGZFragment;
import com.zenbefen.android.factory.application.MainApplication;
import com.zenbefen.android.factory.bean.DBAppBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.main.menu.LeftMenuView2;
import com.zenbefen.android.factory.main.menu.UpInfoUtil;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.ThemeUtil;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧滑布局
 */
public class MainDrawerActivity extends MainActivity implements HomeEvent {

    /**
     * Injection.init(this) in onCreate fills this field, and every other field marked
     * InjectByName, by matching the field name. All of them are null until that call, so nothing
     * may touch them before it.
     */
    @InjectByName
    private DrawerLayout drawer_layout;
    /**
     * Left drawer. initFrameMenu sets its width to the computed width field, and
     * setRightBackground sets its background.
     */
    @InjectByName
    private RelativeLayout start_drawer;
    @InjectByName
    private FrameLayout frameLayout;

    /**
     * Right drawer. initFrameMenu sets it to the full screen width and replaces its content with a
     * MineForGZFragment.
     */
    @InjectByName
    private FrameLayout end_drawer;

    // drawer-top
    @InjectByName
    private RelativeLayout drawer_header_layout;
    /**
     * Shows the fixed logo image set in initFrameMenu.
     */
    @InjectByName
    private ImageView drawer_header_center;

    // drawer-middle
    @InjectByName
    private ScrollView drawer_center_layout;

    /**
     * Its height is derived from the drawer width in initCustomView, and onResume shows or hides
     * it according to showUserInfo.
     */
    @InjectByName
    private RelativeLayout drawer_user_info;
    @InjectByName
    private CircleImageView drawer_top_useravatar;
    @InjectByName
    private TextView drawer_top_username;
    @InjectByName
    private TextView drawer_top_userlevel;// 等级
    @InjectByName
    private TextView drawer_top_jifeng;// 积分
    @InjectByName
    private View drawer_top_favor_line;
    @InjectByName
    private TextView drawer_top_favor;// 我的收藏
    @InjectByName
    private View drawer_top_meitu_line;
    @InjectByName
    private TextView drawer_top_meitu;// 我的美图
    @InjectByName
    private RelativeLayout drawer_weather_info;
    @InjectByName
    private ImageView drawer_top_weather_icon;// 天气图标
    @InjectByName
    private TextView drawer_top_weather_info;// 天气信息
    /**
     * Visible while a weather request is running, and hidden as soon as the weather handler gets
     * any message.
     */
    @InjectByName
    private ProgressBar pb_loading;
    /**
     * Shown only when a user token exists, and hidden in the logged-out branch of initUserInfo.
     */
    @InjectByName
    private LinearLayout drawer_top_extra_layout;
    /**
     * Grid of the middle module group, filled by MyAdapter three entries per row.
     */
    @InjectByName
    private ListView drawer_top_list;
    /**
     * Plain LinearLayout that setListData fills by hand with one inflated row per entry of the
     * list group.
     */
    @InjectByName
    private LinearLayout drawer_bottom_list;
    /**
     * Opens the right drawer through rightClick.
     */
    @InjectByName
    private ImageView drawer_top_weather_settings;
    
    /**
     * Left drawer background loaded from assets, kept here so onDestroy can release it.
     */
    private Bitmap bitmap;
    /**
     * Left drawer width in pixels, equal to Variable.WIDTH times leftMenuWeight. For example, 1080
     * * 0.2 gives 216. It also sizes the user-info block, the grid cells and the image sizes
     * requested for menu icons.
     */
    private int width;
    /**
     * Holds the bottom module group. It is hidden together with drawer_footer_divider when that
     * group is empty.
     */
    @InjectByName
    private LinearLayout drawer_footer_layout;
    @InjectByName
    private View drawer_footer_divider;
    @InjectByName
    private View drawer_weather_divider;

    // drawer-bottom
    @InjectByName
    private LeftMenuView2 drawer_footer_left;
    @InjectByName
    private LeftMenuView2 drawer_footer_right;
    /**
     * The left and right footer images receive the icons of the first and second bottom entries in
     * setBottomData.
     */
    @InjectByName
    private ImageView drawer_footer_left_img;
    @InjectByName
    private ImageView drawer_footer_right_img;

    /**
     * Sign of the module to show inside this activity's frame. When it is empty, the first module
     * in module_list is opened instead, and gotoChild starts every other sign as a separate
     * screen.
     */
    private String mainModule = ConfigureUtils.getMultiValue(
            ConfigureUtils.template_map, "mainModule", "");
    /**
     * Parsed by parseData from the response keys "middle", "list" and "bottom". Each may be null
     * or empty.
     */
    private List<ModuleBean> middles, list, bottoms;
    /**
     * Display maps for each group built by the addXToModuleList methods. For modules known
     * locally, these are the same map objects held in ConfigureUtils.module_datas.
     */
    private List<Map<String, String>> middleDatas, listDatas, bottomDatas;
    /**
     * All three groups joined in the order middle, list, bottom.
     */
    private List<ModuleBean> modulebean_list;
    private MyAdapter adapter;
    private DisplayImageOptions mWeatherDefaultPic;

    /**
     * Set to true once a weather result arrives, so later initWeather calls do not request again.
     * Reset to false on failure so a later call retries.
     */
    private boolean weatherIsLoad = false;
    private boolean showUserInfo = false;// 是否展示个人信息
    private boolean showWeatherInfo = false;// 是否展示天气信息
    
    private int menuTextNormalColor;
    /**
     * Divisor for the user-info block height: width / userInfoHeight.
     */
    private float userInfoHeight;
    private UserSettingUtil settingUtil;
    private int menuDividerColor;
    /**
     * Already converted by Util.toDip in onCreate, so it is used directly as a pixel height.
     */
    private int drawerLeftListItemHight;
    /**
     * Fraction of the screen width given to the left drawer.
     */
    private float leftMenuWeight;
    /**
     * Stays true unless getAppDataFromDB finds non-empty cached data. While true, the loading and
     * failure layouts may cover the screen during the network request.
     */
    private boolean mDBIsNull = true;// 本地数据是否为空，默认空

    /**
     * Fragments cached by module sign, so that gotoChild can reuse the main module's fragment
     * instead of creating a new one each time.
     */
    private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();

    /**
     * The order of steps matters. Template values must be read first because width feeds initView.
     * Injection must come before initView. Loading from the database before the network sets
     * mDBIsNull, which getAppDataFromNet uses to decide whether to show the loading layout.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.main_drawer);

        // Image options for the weather icon: the same default icon is used as the placeholder,
        // for an empty address and on failure, and the result is cached in memory and on disc as
        // RGB_565.
        mWeatherDefaultPic = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.icon_weather).showImageForEmptyUri(R.drawable.icon_weather) // resource or drawable
        .showImageOnFail(R.drawable.icon_weather) // resource or drawable
        .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        showWeatherInfo = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(
                ConfigureUtils.template_map, "showWeatherInfo", "0"));
        showUserInfo = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(
                ConfigureUtils.template_map, "showUserInfo", "0"));
        menuTextNormalColor = ConfigureUtils.getMultiColor(
                ConfigureUtils.template_map, "menuTextNormalColor", "#707070");
        // Float.valueOf throws NumberFormatException if the template value is not numeric, which
        // would stop onCreate here. The same applies to leftMenuWeight.
        userInfoHeight = Float.valueOf(ConfigureUtils.getMultiValue(
                ConfigureUtils.template_map, "userInfoHeight", "2.6"));
        menuDividerColor = ConfigureUtils.getMultiColor(
                ConfigureUtils.template_map, "menuDividerColor", "#FFFFFF");
        drawerLeftListItemHight = Util.toDip(ConfigureUtils
                .getMultiNum(ConfigureUtils.template_map,
                        "drawerLeftListItemHight", 46));
        leftMenuWeight = Float.valueOf(ConfigureUtils.getMultiValue(
                ConfigureUtils.template_map, "leftMenuWeight", "0.2"));
        // The cast truncates. For example, 720 * 0.2 gives 144, and 1080 * 0.25 gives 270.
        width = (int) (Variable.WIDTH * leftMenuWeight);
        Injection.init(this);
        initView();
        // Shows the cached menu at once if there is one, before the network reply arrives.
        getAppDataFromDB();
        getAppDataFromNet();

        // Both drawers are passed to the status bar setup along with sign.
        ArrayList<View> views = new ArrayList<View>();
        views.add(start_drawer);
        views.add(end_drawer);
        Util.initBarForLollipop(this, 0, views, sign);
    }
    
    /**
     * A back key press-down is consumed and handed to exitApp, which receives a confirm-exit
     * message and the app name. Returning true stops the default finish. Every other key returns
     * false without going through the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyReturn = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            MainApplication.getInstance().exitApp(this,
                    getString(com.zenbefen.android.factory.R.string.confirm_exit_system),
                    getString(com.example.imageloader.R.string.app_name));
            keyReturn = true;
        } else {
            keyReturn = false;
        }
        return keyReturn;
    }

    /**
     * settingUtil must exist before setListener, because the favourite and gallery listeners call
     * it. Listeners are attached last, after the views are configured.
     */
    private void initView() {
        settingUtil=new UserSettingUtil(mContext, fdb, mSharedPreferenceService, sign);
        initBaseViews();
        initCustomView();
        initFrameMenu();
        setListener();
    }

    /**
     * Configures the fixed parts of both drawers, then mounts the user-center fragment in the
     * right drawer.
     */
    private void initFrameMenu() {
        // 背景
        drawer_layout.setDrawerShadow(com.zenbefen.android.factory.R.drawable.drawer_shadow,
                Gravity.START);// android.v4包中的阴影

        // The cast holds because the drawer is a direct child of the DrawerLayout.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) start_drawer.getLayoutParams();
        params.width = width;
        start_drawer.setLayoutParams(params);
        setRightBackground();

        DrawerLayout.LayoutParams params2 = (DrawerLayout.LayoutParams) end_drawer.getLayoutParams();
        params2.width = Variable.WIDTH;
        end_drawer.setLayoutParams(params2);

        // 标题栏
        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) drawer_header_layout
                .getLayoutParams();
        // The header height comes from menuTopHeight, default 45, converted through Util.toDip.
        headParams.height = Util.toDip(ConfigureUtils.getMultiNum(
                ConfigureUtils.template_map, "menuTopHeight", 45));
        drawer_header_layout.setLayoutParams(headParams);
        drawer_header_layout.setBackgroundColor(ConfigureUtils.getMultiColor(
                ConfigureUtils.template_map, "menuTopBgColor", "#FFFFFF"));
        // getBackground only returns the colour drawable because setBackgroundColor ran on the
        // line before. The template alpha runs from 0 to 1 and is scaled to 0 to 255. For example,
        // 0.5 gives 127.5, which is truncated to 127.
        drawer_header_layout.getBackground().setAlpha(
                (int) (Float.valueOf(ConfigureUtils.getMultiValue(
                        ConfigureUtils.template_map, "menuTopBgColorAlpha", "1")) * 255));

        // 底部
        RelativeLayout.LayoutParams footParams = (RelativeLayout.LayoutParams) drawer_footer_layout
                .getLayoutParams();
        footParams.height = Util.toDip(ConfigureUtils.getMultiNum(
                ConfigureUtils.template_map, "menuBottomHeight", 40));
        drawer_footer_layout.setLayoutParams(footParams);
        drawer_footer_layout.setBackgroundColor(ConfigureUtils.getMultiColor(
                ConfigureUtils.template_map, "menuBottomBgColor", "#FFFFFF"));
        // Same alpha scaling as the header, using menuBottomBgColorAlpha.
        drawer_footer_layout.getBackground().setAlpha(
                (int) (Float.valueOf(ConfigureUtils.getMultiValue(
                        ConfigureUtils.template_map, "menuBottomBgColorAlpha",
                        "1")) * 255));
        drawer_footer_divider.setBackgroundColor(ConfigureUtils.getMultiColor(
                ConfigureUtils.template_map, "menuDividerColor", "#FFFFFF"));
        drawer_header_center.setImageResource(R.drawable.daohanglogo);
        // The fragment gets the sign "MineForGZ" as an argument, and its back button closes only
        // the right drawer.
        MineForGZFragment frag = new MineForGZFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("sign", "MineForGZ");
        frag.setArguments(mBundle);
        frag.setOnBackBtnListener(new MineForGZFragment.OnBackBtnListener() {
            @Override
            public void onClick() {
                drawer_layout.closeDrawer(end_drawer);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.end_drawer, frag);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        transaction.commitAllowingStateLoss();
    }

	/**
	 * Applies the normal text colour to the header texts and lines, and hides the favourite and
	 * gallery entries when the configuration lacks them.
	 */
	private void initCustomView() {
		drawer_top_weather_info.setTextColor(menuTextNormalColor);
        drawer_top_username.setTextColor(menuTextNormalColor);
        drawer_top_jifeng.setTextColor(menuTextNormalColor);
        drawer_top_favor_line.setBackgroundColor(menuTextNormalColor);
        drawer_top_favor.setTextColor(menuTextNormalColor);
        drawer_top_meitu_line.setBackgroundColor(menuTextNormalColor);
        drawer_top_meitu.setTextColor(menuTextNormalColor);
        
        drawer_top_favor_line.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE
                : View.GONE);
        drawer_top_favor.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE
                : View.GONE);
        
        drawer_top_meitu_line.setVisibility(ConfigureUtils.isHasMeiTu() ? View.VISIBLE
                : View.GONE);
        drawer_top_meitu.setVisibility(ConfigureUtils.isHasMeiTu() ? View.VISIBLE
                : View.GONE);

        // 设置用户信息高度
        LinearLayout.LayoutParams userInfoPar = (LinearLayout.LayoutParams) drawer_user_info
                .getLayoutParams();
        // For example, with width 216 and the default 2.6, 216 / 2.6 = 83.07, so the block is 83
        // pixels tall.
        userInfoPar.height = (int) (width / userInfoHeight);
        drawer_user_info.setLayoutParams(userInfoPar);
        drawer_weather_divider.setBackgroundColor(menuDividerColor);

        // Weather is requested only when the template enables it. initWeather also checks
        // ConfigureUtils.isHasWeather.
        if (showWeatherInfo) {
            drawer_weather_info.setVisibility(View.VISIBLE);
            initWeather();
        } else {
            drawer_weather_info.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左侧边栏背景
     */
    private void setRightBackground() {
        // Uses the "menu_picture" asset if it loads. Otherwise it uses the template colour
        // menuBackgroundColor, default white.
        bitmap = ThemeUtil.getBitmapFromAssets(mContext, "menu_picture");
        if (bitmap != null) {
            start_drawer.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            start_drawer.setBackgroundColor(ConfigureUtils.getMultiColor(
                    ConfigureUtils.template_map, "menuBackgroundColor",
                    "#ffffff"));
        }
    }

    /**
     * Releases the background bitmap loaded in setRightBackground once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeUtil.recycleBitmap(bitmap);
    }

    /**
     * User info is rebuilt on every resume, so a login or logout made on another screen appears
     * when the user returns here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (showUserInfo) {
            drawer_user_info.setVisibility(View.VISIBLE);
            initUserInfo();
        } else {
            drawer_user_info.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        // Whether the user counts as logged in depends only on Variable.SETTING_USER_TOKEN being
        // non-empty. The name label is pinned to the top when extra rows follow it, and centred
        // when it stands alone.
        RelativeLayout.LayoutParams namepar = (RelativeLayout.LayoutParams) drawer_top_username
                .getLayoutParams();
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {// 已经登录
            getUserFromDB();
            drawer_top_extra_layout.setVisibility(View.VISIBLE);
            namepar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {// 未登录
            drawer_top_useravatar
                    .setImageResource(R.drawable.user_icon_info_avatar_default);
            drawer_top_username.setText(R.string.info_login_account);
            drawer_top_extra_layout.setVisibility(View.GONE);
            drawer_top_userlevel.setVisibility(View.GONE);
            namepar.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        drawer_top_username.setLayoutParams(namepar);

    }

    /**
     * The avatar and the name both open the user center with the source "drawer". Tapping the
     * failure layout retries the network load.
     */
    private void setListener() {
        drawer_top_useravatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Go2Util.goUserCenterActivity(mContext, "drawer");
            }
        });
        drawer_top_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Go2Util.goUserCenterActivity(mContext, "drawer");

            }
        });
        drawer_top_weather_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClick();
            }
        });
        drawer_top_meitu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingUtil.goLaunchimage();
            }
        });
        drawer_top_favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingUtil.goFavoriteActivity();
            }
        });
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppDataFromNet();
            }
        });
    }

    /**
     * 从本地取用户信息
     */
    private void getUserFromDB() {
        // 转义单引号，防止拼接的查询条件被篡改
        List<UserBean> list = fdb.findAllByWhere(UserBean.class,
                "access_token='" + Variable.SETTING_USER_TOKEN.replace("'", "''") + "'");
        // Only the first matching row is used. Cached data is shown at once, and getUserInfo is
        // called afterwards whether or not a row was found.
        if (list != null && list.size() > 0) {
            UserBean bean = list.get(0);
            if (bean != null) {
                this.bean = bean;
                showData2View(bean);
            }
        }
        getUserInfo();
    }

    /**
     * User currently shown. It is set from the database in getUserFromDB and replaced by the
     * server copy in getUserInfo.
     */
    private UserBean bean;

    /**
     * Requests the userInfo/m_member address and parses the first user from the reply. The server
     * copy replaces bean and the view only when a local bean was already set. Any parse error,
     * including an empty list, is caught and printed. On a request error, the toast distinguishes
     * no connection from a failed connection.
     */
    private void getUserInfo() {
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,
                "userInfo/m_member", null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    UserBean ub = UserJsonUtil.getSettingList(response).get(0);
                    if (MainDrawerActivity.this.bean != null) {
                        MainDrawerActivity.this.bean = ub;
                        showData2View(bean);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * 用户数据显示到页面
     * 
     * @param bean
     */
    private void showData2View(UserBean bean) {
        // Each field overwrites the view only when non-empty, so an empty nickname or avatar
        // leaves the previous or default content.
        if (!TextUtils.isEmpty(bean.getNick_name())) {
            drawer_top_username.setText(bean.getNick_name());
        }
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            // The avatar is requested at 200 by 200 through Util.getImageUrlByWidthHeight.
            ConfigureUtils.loadingImgWithOutAnim(Util.getImageUrlByWidthHeight(
                    bean.getAvatar(), 200, 200), drawer_top_useravatar);
        }

        // Credits appear only when the value is non-empty and the gold feature is on. Otherwise,
        // at most one divider line is hidden: the favourite line when favourites are off, or else
        // the gallery line when the gallery is off.
        if (!TextUtils.isEmpty(bean.getCredit1()) && ConfigureUtils.isHasGlod()) {
            drawer_top_jifeng.setVisibility(View.VISIBLE);
            drawer_top_jifeng.setText("积分  " + bean.getCredit1());
        } else {
            drawer_top_jifeng.setVisibility(View.GONE);
            if (!ConfigureUtils.isCanFaver()) {
                drawer_top_favor_line.setVisibility(View.GONE);
            }else if (!ConfigureUtils.isHasMeiTu()) {
                drawer_top_meitu_line.setVisibility(View.GONE);
            }
        }
        // The level row is only ever made visible here. The logged-out branch of initUserInfo is
        // what hides it.
        if (!TextUtils.isEmpty(bean.getDigitalname())) {
            drawer_top_userlevel.setVisibility(View.VISIBLE);
            drawer_top_userlevel.setText(bean.getDigitalname());
        }


    }

    /**
     * Requests weather only when the configuration supports it and no earlier result has been
     * stored.
     */
    private void initWeather() {
        if (ConfigureUtils.isHasWeather() && !weatherIsLoad) {
            pb_loading.setVisibility(View.VISIBLE);
            drawer_top_weather_info.setText("天气");

            // The Handler is created on the main thread, so handleMessage runs there and may touch
            // views. Messages 1 and 3 carry a list of WeatherBean in obj, and message 2 means
            // failure.
            new WeatherProcessor().getWeather(fdb, new Handler() {
                @Override
                @SuppressWarnings("unchecked")
                public void handleMessage(Message msg) {
                    pb_loading.setVisibility(View.GONE);
                    switch (msg.what) {
                    case 1:
                    case 3:
                        List<WeatherBean> data_list = (List<WeatherBean>) msg.obj;
                        // The first entry supplies the city name, the temperature range and the
                        // first icon address. Other entries are ignored.
                        if (data_list != null && data_list.size() > 0) {
                            WeatherBean bean = data_list.get(0);
                            drawer_top_weather_info.setText(bean.getCity_name()
                                    + "  " + bean.getTemp_range());
                            if (bean.getImage_url_list() != null
                                    && bean.getImage_url_list().size() > 0) {
                                ConfigureUtils.loadingImg(bean
                                        .getImage_url_list().get(0),
                                        drawer_top_weather_icon, mWeatherDefaultPic);
                            }
                        }
                        // Marked as loaded even when the list is empty, so no further request is
                        // made.
                        weatherIsLoad = true;
                        break;
                    case 2:
                        weatherIsLoad = false;
                        drawer_top_weather_info.setText("获取天气失败");
                        break;
                    }
                }
            });
        }
    }

    /**
     * Reads the first cached row. getAppDataFromNet deletes all rows before saving, so at most one
     * row is expected. Empty data leaves mDBIsNull true.
     */
    private void getAppDataFromDB() {
        List<DBAppBean> appDatas = fdb.findAll(DBAppBean.class);
        if (appDatas != null && appDatas.size() > 0) {
            DBAppBean bean = appDatas.get(0);
            if (bean != null) {
                String data = bean.getData();
                if (!TextUtils.isEmpty(data)) {
                    mDBIsNull = false;
                    adapterModuleData(data);
                }
            }
        }
    }

    /**
     * The advertisement address carries the version code, the version name, the debug flag and the
     * stored AD_IMG value. AD_IMG defaults to an empty string.
     */
    private void getAppDataFromNet() {
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,
                "baseset/advertisement")
                + "&version_code="
                + String.valueOf(Util.getVersionCode(this))
                + "&version="
                + Util.getVersionName(this)
                + "&debug="
                + Util.getDebug()
                + "&adimg=" + mSharedPreferenceService.get("AD_IMG", "");

        // The loading layout is shown only when there is no cache, so a menu already built from
        // the database is not covered.
        if (mDBIsNull) {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
        }

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Only responses accepted by ValidateHelper are cached and applied. An invalid
                // reply leaves the current menu and the loading state unchanged.
                if (ValidateHelper.isValidData(MainDrawerActivity.this, response)) {
                    DBAppBean dbAppBean = new DBAppBean();
                    dbAppBean.setData(response);
                    dbAppBean.setUrl(url);
                    // All DBAppBean rows are deleted before the new one is saved, which keeps the
                    // cache at a single row.
                    fdb.deleteByWhere(DBAppBean.class, null);
                    fdb.save(dbAppBean);
                    
                    adapterModuleData(response);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!Util.isConnected()) {
                	showToast(R.string.no_connection);
                } else {
                	showToast(R.string.error_connection);
                }
                // The failure layout is shown only without a cache. Tapping it calls this method
                // again through the listener set in setListener.
                if (mDBIsNull) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 解析数据
     * 
     * @param data
     *            请求返回的数据
     */
    private void adapterModuleData(String data) {
        // Hides both state layouts on every call, including the call made from cached data.
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        parseAd(data);
        
        // A non-empty upgrade address from the response opens the upgrade dialog before the menu
        // is built.
        String up_url=JsonUtil.parseUpInfo(data);
        if (!TextUtils.isEmpty(up_url)) {
        	UpInfoUtil.showUpgradeDialog(mContext, up_url);
		}
        
        // Nothing below runs unless at least one group parsed with entries, so the previous menu
        // stays in place.
        if (parseData(data)) {
            // module_list is replaced with a new list on each call, so rebuilding from cache and
            // then from the network does not duplicate entries.
            ConfigureUtils.module_list = new ArrayList<Map<String, String>>();
            modulebean_list = new ArrayList<ModuleBean>();
            if (middles != null && middles.size() > 0) {
                modulebean_list.addAll(middles);
                addMiddleToModuleList(middles);
                setMiddleData();// 添加中间模块布局
            } else {
                drawer_top_list.setVisibility(View.GONE);
            }
            
            if (list != null && list.size() > 0) {
                modulebean_list.addAll(list);
                addListToModuleList(list);
                setListData();
            } else {
                drawer_bottom_list.setVisibility(View.GONE);
            }
            
            if (bottoms != null && bottoms.size() > 0) {
                modulebean_list.addAll(bottoms);
                addBottomToModuleList(bottoms);
                setBottomData();
            } else {
                drawer_footer_layout.setVisibility(View.GONE);
                drawer_footer_divider.setVisibility(View.GONE);
            }

            // The order of additions decides the default screen. With an empty mainModule, the
            // first entry opened comes from the middle group if it has entries, otherwise from
            // list, otherwise from bottom.
            if (ConfigureUtils.module_list.size() > 0) {
                if (Util.isEmpty(mainModule)) {
                    gotoChild(ConfigureUtils.module_list.get(0).get("sign"));
                } else {
                    // 如果设置主模块的module_data 里有会进入这里
                    if (ConfigureUtils.getModuleData(mainModule) != null) {
                        gotoChild(mainModule);
                    } else {// 如果主模块 无 module_data
                        // The module_datas entry for mainModule is appended to module_list before
                        // the module is opened.
                        ConfigureUtils.module_list
                                .add(ConfigureUtils.module_datas
                                        .get(mainModule));
                        gotoChild(mainModule);
                    }
                }

            }
        }

    }

    /**
     * Only the "middle" value is handed to JsonUtil.parseAd, and only when it is non-empty. A
     * JSONException is printed and ignored, so module parsing still runs afterwards.
     */
    private void parseAd(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // 中部广告
            if (!TextUtils
                    .isEmpty(JsonUtil.parseJsonBykey(object, "middle"))) {
                JsonUtil.parseAd(JsonUtil.parseJsonBykey(object, "middle"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加中间模块到模块列表
     * 
     * @param middles
     *            全部中间模块
     */
    private void addMiddleToModuleList(List<ModuleBean> middles) {
        // Rebuilt on each call. Each entry is added to module_list and middleDatas in the same
        // order.
        middleDatas = new ArrayList<Map<String, String>>();
        for (ModuleBean bean : middles) {
            // 本地没有此模块
            if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {
                // Type "2" entries with no local module get a new map holding sign, webview, name
                // and icon. Entries of any other type with no local module are skipped entirely.
                if (bean.getType().equals("2")) {// 如果是外链类型的话
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sign", bean.getModule_id());
                    map.put("webview", bean.getOutlink());
                    map.put("name", bean.getTitle());
                    map.put("icon", bean.getIcon());
                    ConfigureUtils.module_list.add(map);
                    middleDatas.add(map);
                }
            } else {
                // For a module known locally, the shared map in module_datas is changed in place.
                // The server's icon and title, plus the outlink for type "2", override the local
                // values for every other holder of that map.
                if (bean.getType().equals("2")) {// 如果是外链类型的话
                    ConfigureUtils.module_datas.get(bean.getModule_id()).put(
                            "webview", bean.getOutlink());
                }
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("icon",
                        bean.getIcon());
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("name",
                        bean.getTitle());
                ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean
                        .getModule_id()));
                middleDatas
                        .add(ConfigureUtils.module_datas.get(bean.getModule_id()));
            }
        }
    }

    /**
     * 添加左侧上模块列表到模块列表
     * 
     * @param list
     *            全部模块
     */
    private void addListToModuleList(List<ModuleBean> list) {
        // Follows the same rules as addMiddleToModuleList and fills listDatas for setListData.
        listDatas = new ArrayList<Map<String, String>>();
        for (ModuleBean bean : list) {
            // 本地没有此模块
            if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {
                if (bean.getType().equals("2")) {// 如果是外链类型的话
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sign", bean.getModule_id());
                    map.put("webview", bean.getOutlink());
                    map.put("name", bean.getTitle());
                    map.put("icon", bean.getIcon());
                    ConfigureUtils.module_list.add(map);
                    listDatas.add(map);
                }
            } else {
                if (bean.getType().equals("2")) {// 如果是外链类型的话
                    ConfigureUtils.module_datas.get(bean.getModule_id()).put(
                            "webview", bean.getOutlink());
                }
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("icon",
                        bean.getIcon());
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("name",
                        bean.getTitle());
                ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean
                        .getModule_id()));
                listDatas
                        .add(ConfigureUtils.module_datas.get(bean.getModule_id()));
            }
        }
    }

    /**
     * 添加左侧下模块到模块列表
     * 
     * @param bottoms
     *            全部模块
     */
    private void addBottomToModuleList(List<ModuleBean> bottoms) {
        // Follows the same rules as addMiddleToModuleList and fills bottomDatas for setBottomData.
        bottomDatas = new ArrayList<Map<String, String>>();
        for (ModuleBean bean : bottoms) {
            // 本地没有此模块
            if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {
                if (bean.getType().equals("2")) {// 如果是外链类型的话
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sign", bean.getModule_id());
                    map.put("webview", bean.getOutlink());
                    map.put("name", bean.getTitle());
                    map.put("icon", bean.getIcon());
                    ConfigureUtils.module_list.add(map);
                    bottomDatas.add(map);
                }
            } else {
                if (bean.getType().equals("2")) {// 如果是外链类型的话
                    ConfigureUtils.module_datas.get(bean.getModule_id()).put(
                            "webview", bean.getOutlink());
                }
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("icon",
                        bean.getIcon());
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("name",
                        bean.getTitle());
                ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean
                        .getModule_id()));
                bottomDatas
                        .add(ConfigureUtils.module_datas.get(bean.getModule_id()));
            }
        }
    }

    /**
     * 解析数据
     */
    private boolean parseData(String data) {
        boolean result = false;
        try {
            // If a later key fails to parse, the fields assigned before the exception keep their
            // new values while the method returns false.
            JSONObject object = new JSONObject(data);
            middles = ConfigureUtils.parseModule(JsonUtil.parseJsonBykey(
                    object, "middle"));// 中部模块
            list = ConfigureUtils.parseModule(JsonUtil
                    .parseJsonBykey(object, "list"));
            bottoms = ConfigureUtils.parseModule(JsonUtil.parseJsonBykey(
                    object, "bottom"));// 下部模块
        } catch (Exception e) {
            return result;
        }
        // 如果中、上、下三个部分有一个有数据就返回true
        if ((middles != null && middles.size() >= 1)
                || (list != null && list.size() >= 1)
                || (bottoms != null && bottoms.size() >= 1)) {
            result = true;
        }
        return result;
    }

    /**
     * 填充中间模块apapter,并且设置适配器
     */
    private void setMiddleData() {
        // The adapter is recreated on each call with the current middleDatas.
        if (middleDatas != null && middleDatas.size() > 0) {
            adapter = new MyAdapter(middleDatas);
            drawer_top_list.setAdapter(adapter);
            Util.setListViewHeightBasedOnChildren(drawer_top_list);
            drawer_top_list.setVisibility(View.VISIBLE);
        } else {
            drawer_top_list.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the rows by hand into a LinearLayout. removeAllViews comes first, so a second call,
     * such as the network reply after the cache, replaces the rows instead of adding to them.
     */
    @SuppressLint("InflateParams")
	private void setListData() {
    	// The top spacing is a dp value, default 10, converted by Util.toDip. Only the first row
    	// shows it.
    	final int moduleListTopDistance = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "moduleListTopDistance", 10);
        drawer_bottom_list.removeAllViews();
        if (listDatas != null && listDatas.size() > 0) {
            for (int i = 0, size = listDatas.size(); i < size; i++) {
                View item = getLayoutInflater().inflate(R.layout.main_drawer_bottom_list_item, null);
                View item_space = item.findViewById(R.id.item_space);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item_space.getLayoutParams();
                layoutParams.height = Util.toDip(moduleListTopDistance);
				item_space.setLayoutParams(layoutParams);
                if(i==0){
                	item_space.setVisibility(View.VISIBLE);
                }else {
                	item_space.setVisibility(View.GONE);
				}
				LinearLayout item_layout = (LinearLayout) item.findViewById(R.id.item_layout);
				item_layout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item_layout.getLayoutParams();
				params.height = drawerLeftListItemHight;
				item_layout.setLayoutParams(params);
				
				ImageView item_img = (ImageView) item.findViewById(R.id.item_img);
                View item_divider = item.findViewById(R.id.item_divider);
                item_divider.setBackgroundColor(menuDividerColor);
                
                // The icon is requested at the drawer width by the row height, for example 216 by
                // the converted 46.
                String imgurl = Util.getImageUrlByWidthHeight(listDatas.get(i).get("icon"), width, drawerLeftListItemHight);
                ConfigureUtils.loadingImgWithOutAnim(imgurl, item_img, ImageOption.def_50);
                // The row's map is stored as its tag. The listener reads it back from the clicked
                // view, so one listener shape serves every row.
                item_layout.setTag(listDatas.get(i));
                item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moduleOnClick(mContext, (Map<String, String>) v.getTag());
                    }
                });
                drawer_bottom_list.addView(item);
            }
            drawer_bottom_list.setVisibility(View.VISIBLE);
        } else {
            drawer_bottom_list.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the two footer cells from the first two bottom entries. Any further entries are
     * ignored.
     */
    private void setBottomData() {
        // 设置底部模块样式
        int menuBottomHeight = ConfigureUtils.getMultiNum(
                ConfigureUtils.template_map, "menuBottomHeight", 40);

        if (bottomDatas != null && bottomDatas.size() > 0) {
            if(bottomDatas.size() > 1){
            	String imgurl = Util.getImageUrlByWidthHeight(bottomDatas.get(0).get("icon"), width/2, menuBottomHeight);
            	ConfigureUtils.loadingImgWithOutAnim(imgurl, drawer_footer_left_img, ImageOption.def_50);
            	imgurl = Util.getImageUrlByWidthHeight(bottomDatas.get(1).get("icon"), width/2, menuBottomHeight);
                ConfigureUtils.loadingImgWithOutAnim(imgurl, drawer_footer_right_img, ImageOption.def_50);
                drawer_footer_left.setTag(bottomDatas.get(0));
                drawer_footer_right.setTag(bottomDatas.get(1));
            }else {
            	String imgurl = Util.getImageUrlByWidthHeight(bottomDatas.get(0).get("icon"), width/2, menuBottomHeight);
				ConfigureUtils.loadingImgWithOutAnim(imgurl, drawer_footer_left_img, ImageOption.def_50);
				drawer_footer_left.setTag(bottomDatas.get(0));
				drawer_footer_right.setVisibility(View.INVISIBLE);
			}
            
            drawer_footer_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moduleOnClick(mContext, (Map<String, String>) v.getTag());
                }
            });
            drawer_footer_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moduleOnClick(mContext, (Map<String, String>) v.getTag());
                }
            });
            drawer_footer_layout.setVisibility(View.VISIBLE);
            drawer_footer_divider.setVisibility(View.VISIBLE);
        } else {
            drawer_footer_layout.setVisibility(View.GONE);
            drawer_footer_divider.setVisibility(View.GONE);
        }
    }

    /**
     * Home action from HomeEvent. It opens the left drawer menu.
     */
    @Override
    public void toHome() {
        drawer_layout.openDrawer(Gravity.START);
    }

    /**
     * Builds a route from the module sign alone, then passes the map's webview link as well, so
     * both local modules and outlinks go through Go2Util.goTo.
     */
    private void moduleOnClick(Context c, Map<String, String> map) {
        String data = Go2Util.join(map.get("sign"), "", null);
        Go2Util.goTo(c, data, map.get("webview"), "", null);
    }

    /**
     * Opens the right drawer, which holds the user-center fragment.
     */
    @Override
    public void rightClick() {
        drawer_layout.openDrawer(end_drawer);
    }

    @Override
    public void left2Right() {

    }

    /**
     * Lays out the middle module group as a grid with three entries per row. Row i uses entries
     * 3i, 3i+1 and 3i+2 of list.
     */
    private class MyAdapter extends BaseAdapter {
        private List<Map<String, String>> list;
        /**
         * This adapter reads its own copies of the divider colour and the cell height ratio from
         * the template when it is constructed.
         */
        private int menuDividerColor;
        /**
         * Ratio of cell height to cell width, default 1.23.
         */
        private float menuItemHeight;

        public MyAdapter(List<Map<String, String>> list) {
            this.list = list;
            menuItemHeight = Float.valueOf(ConfigureUtils.getMultiValue(
                    ConfigureUtils.template_map, "menuItemHeight", "1.23"));
            menuDividerColor = ConfigureUtils.getMultiColor(
                    ConfigureUtils.template_map, "menuDividerColor", "#FFFFFF");

        }

        @Override
        public int getCount() {
            // Rounds up so a partial last row still appears. For example, 7 entries give 7 / 3 + 1
            // = 3 rows, and 6 entries give exactly 2.
            return list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Index position * 3. Together with getMiddle and getRight, this maps row 2 to indexes 6,
         * 7 and 8.
         */
        public Map<String, String> getLeft(int position) {
            return list.get(position * 3);
        }

        /**
         * For 7 entries, row 2 asks for index 7, which throws IndexOutOfBoundsException. getView
         * catches it, leaving that cell as it was.
         */
        public Map<String, String> getMiddle(int position) {
            return list.get(position * 3 + 1);
        }

        public Map<String, String> getRight(int position) {
            return list.get(position * 3 + 2);
        }

        /**
         * Inflates and styles a row only when no recycled view is given. The ViewHolder is kept in
         * the view's tag for reuse. Each of the three cells is filled in its own try block, so a
         * missing index stops only that cell.
         */
        @SuppressLint({"InlinedApi", "InflateParams"})
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.main_drawer_top_list_item, null);
                holder.itemLayout1 = convertView.findViewById(R.id.item_layout1);
                holder.itemLayout2 = convertView
                        .findViewById(R.id.item_layout2);
                holder.itemLayout3 = convertView
                        .findViewById(R.id.item_layout3);
                holder.img1 = (ImageView) convertView
                        .findViewById(R.id.appcenter_listitem_img1);
                holder.img2 = (ImageView) convertView
                        .findViewById(R.id.appcenter_listitem_img2);
                holder.img3 = (ImageView) convertView
                        .findViewById(R.id.appcenter_listitem_img3);
                holder.space = convertView.findViewById(R.id.frame_line);
                holder.topLine = convertView.findViewById(R.id.item_top_line);
                holder.bottomLine = convertView
                        .findViewById(R.id.item_bottom_line);
                holder.leftLine = convertView.findViewById(R.id.item_left_line);
                holder.rightLine = convertView
                        .findViewById(R.id.item_right_line);
                // The top spacing and top line are decided only at inflation time, from the
                // position of the row being inflated.
                if (position == 0) {
                    holder.space.setVisibility(View.VISIBLE);
                    holder.topLine.setVisibility(View.VISIBLE);
                } else {
                    holder.space.setVisibility(View.GONE);
                    holder.topLine.setVisibility(View.GONE);
                }
                holder.topLine.setBackgroundColor(menuDividerColor);
                holder.bottomLine.setBackgroundColor(menuDividerColor);
                holder.leftLine.setBackgroundColor(menuDividerColor);
                holder.rightLine.setBackgroundColor(menuDividerColor);

                // Integer division runs first. For example, 216 / 3 = 72, and 72 * 1.23 = 88.56,
                // which is truncated to 88 pixels, with each cell sharing the row by weight 1.
                int height = (int) (width / 3 * menuItemHeight);
                LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height, 1);
                holder.itemLayout1.setLayoutParams(line_lp);
                holder.itemLayout2.setLayoutParams(line_lp);
                holder.itemLayout3.setLayoutParams(line_lp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                Map<String, String> bean1 = getLeft(position);
                if (bean1 != null) {
                    holder.itemLayout1.setVisibility(View.VISIBLE);
                    // The icon is requested at the cell size, one third of the drawer width by
                    // that width times menuItemHeight.
                    String imgurl = Util.getImageUrlByWidthHeight(
                            bean1.get("icon"), width / 3,
                            (int) ((width / 3) * menuItemHeight));
                    ConfigureUtils.loadingImgWithOutAnim(imgurl, holder.img1,
                            ImageOption.def_trans);
                    // The map travels in the tag, and the click listener reads it back from the
                    // clicked view.
                    holder.itemLayout1.setTag(bean1);
                }

                try {
                    holder.itemLayout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moduleOnClick(mContext,
                                    (Map<String, String>) v.getTag());
                        }
                    });
                } catch (Exception e) {
                    // A listener failure is shown as a toast that includes the exception text.
                    showToast("goWhich Error1 : " + e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Map<String, String> bean2 = getMiddle(position);
                if (bean2 != null) {
                    holder.itemLayout2.setVisibility(View.VISIBLE);
                    String imgurl = Util.getImageUrlByWidthHeight(
                            bean2.get("icon"), width / 3,
                            (int) ((width / 3) * menuItemHeight));
                    ConfigureUtils.loadingImgWithOutAnim(imgurl, holder.img2,
                            ImageOption.def_trans);
                    holder.itemLayout2.setTag(bean2);
                }

                try {
                    holder.itemLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moduleOnClick(mContext,
                                    (Map<String, String>) v.getTag());
                        }
                    });
                } catch (Exception e) {
                    showToast("goWhich Error1 : " + e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Map<String, String> bean3 = getRight(position);
                if (bean3 != null) {
                    holder.itemLayout3.setVisibility(View.VISIBLE);
                    String imgurl = Util.getImageUrlByWidthHeight(
                            bean3.get("icon"), width / 3,
                            (int) ((width / 3) * menuItemHeight));
                    ConfigureUtils.loadingImgWithOutAnim(imgurl, holder.img3,
                            ImageOption.def_trans);
                    holder.itemLayout3.setTag(bean3);
                }

                try {
                    holder.itemLayout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moduleOnClick(mContext,
                                    (Map<String, String>) v.getTag());
                        }
                    });
                } catch (Exception e) {
                    showToast("goWhich Error1 : " + e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the row's views so that findViewById runs only once per inflated row.
         */
        class ViewHolder {
            View itemLayout1;
            View itemLayout2;
            View itemLayout3;
            ImageView img1;
            ImageView img2;
            ImageView img3;
            View space;
            View topLine;
            View leftLine;
            View rightLine;
            View bottomLine;
        }
    }

    /**
     * Shows the main module inside this activity's frame, and starts every other module as a
     * separate screen.
     */
    @Override
    public void gotoChild(String sign) {
        // An empty or null sign is ignored.
        if (TextUtils.isEmpty(sign)) {
            return;
        }
        // The looked-up data is stored in the inherited module_data field before use.
        module_data = ConfigureUtils.getModuleData(sign);
        
        // Only the main module, and only when its attrs/moduleIsLevel2 is not "1", is placed in
        // the frame. Every other case passes the sign to Go2Util.startExtraModule in a bundle.
        if (mainModule.equals(sign) && !ConfigureUtils.getMultiValue(
                module_data, "attrs/moduleIsLevel2", "0").equals("1")) {
            // A cached fragment is reused only if its "sign" argument matches. tempSign stays "0"
            // when the fragment or its arguments are missing, because that exception is swallowed.
            Fragment mFragment = fmap.get(sign);
            String tempSign = "0";
            try{
                tempSign = mFragment.getArguments().getString("sign"); 
            }catch(Exception e){ }
            
            if (mFragment == null || !TextUtils.equals(tempSign,sign)) {
                mFragment = ConfigureUtils.getFragment(sign);
                // When ConfigureUtils.getFragment returns nothing, a toast says the module is not
                // configured, and the frame is left unchanged.
                if(mFragment==null){
                    CustomToast.showToast(mContext, "该模块未配置");
                    return ;
                }
                fmap.put(sign, mFragment);
            }
            
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_fade_in,
                    R.anim.anim_fade_out);
            // Replaces the frame content with fade animations, then closes the left drawer so the
            // new module is visible.
            transaction.replace(R.id.frameLayout, mFragment);
            transaction.commitAllowingStateLoss();
            drawer_layout.closeDrawer(Gravity.START);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("sign", sign);
            Go2Util.startExtraModule(mContext, bundle);
        }
    }
    
}
