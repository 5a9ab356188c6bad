/*
 * Builds the app's bottom tab menu from a server module list, first from the last response saved
 * in the local database and then from a fresh network request. Each response goes through
 * adapterModuleData, which parses ads, an upgrade link and modules into the shared ConfigureUtils
 * maps, then rebuilds the tabs. When there are more than five modules, it shows four tabs plus a
 * "more" tab. A tab tap calls switchModual, which passes the module's sign to changeChild;
 * changeChild swaps the child fragment in the frame and caches it in fmap. cname keeps the shown
 * module across rebuilds, so a refresh selects its tab again when the tab's "id" still matches.
 */
package com.zenbefen.android.factory.main.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app.yinchuan.R;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBAppBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.ThemeUtil;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.views.tab.TabLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabMenuFragment extends BaseSimpleFragment {
    /**
     * Tab data in display order, whose tags are module maps; a list index is the tab position used
     * by switchModual and containsModual.
     */
    final List<TabData> titles = new ArrayList<>();
    private View mContentView;
    private TabLayout tabLayout;
    LayoutInflater mInflater;
    /**
     * Stays true until a cached response with non-empty data is applied; while true, the network
     * request shows the loading layout and, on error, the failure layout, so a cached menu is
     * never covered by them.
     */
    private boolean mDBIsNull = true;
    /**
     * Last position asked for; switchModual(String) can set it to -1 when the module has no tab.
     */
    private int mPos = 0;
    /**
     * Pixel height from the template's "menuHeight" dip value (default 1); it sizes both the tab
     * bar and the style-2 tab icons.
     */
    private int menuHeight;
    /**
     * Child fragments keyed by module "id", or by sign when the module has no "id". A fragment is
     * reused when its tab is selected again, unless isLoginChange asks for a new one.
     */
    private HashMap<String, Fragment> fmap = new HashMap<>();
    /**
     * The "id" of the module whose fragment is attached now, or its sign when the module has no
     * "id". changeChild uses it to skip a reselect and to remove the old fragment.
     */
    private String cname;

    /**
     * Looks up views inside mContentView only, so it fails with a NullPointerException if called
     * before onCreateView inflates that view.
     */
    @Override
    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        menuHeight = Util.toDip(ConvertUtils.toInt(ConfigureUtils
                .getSingleValue(ConfigureUtils.template_map, "menuHeight", "1"), 1));
        // The view is inflated and loaded once; later calls reuse it without reloading any data.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.main_tab, null);
            initBaseViews(mContentView);
            initTabLayout();
            // Tapping the failure layout retries only the network request.
            mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getAppDataFromNet();
                }
            });
            // The cache is read before the request so a saved menu shows at once, and so mDBIsNull
            // is settled before getAppDataFromNet reads it.
            getAppDataFromDB();
            getAppDataFromNet();
        }

        // A reused view may still belong to its old container, and Android rejects adding a child
        // that already has a parent.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }

        tintManager = Util.initBarForLollipop((Activity) mContext, 0, mContentView, sign);

        return mContentView;
    }

    private void initTabLayout() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        lpt.height = menuHeight;
        tabLayout.setLayoutParams(lpt);

        // A nine-patch asset, when present, replaces the configured colour and alpha entirely.
        Drawable image = ThemeUtil.getNinePatchBitmapFromAssets(mContext, "menu_picture.9");
        if (image != null) {
            tabLayout.setBackgroundDrawable(image);
        } else {
            tabLayout.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils
                    .getSingleValue(ConfigureUtils.template_map, "menuBackgroundColor", "#ffffff")));
            // The alpha is 255 times the configured fraction, truncated: the default 0.2 gives 51,
            // and 0.5 gives 127.
            tabLayout.getBackground().setAlpha(
                    (int) (255 * ConvertUtils.toFloat(
                            ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuBackgroundAlpha", "0.2"),
                            0.2f)));
        }

        View divider = findViewById(R.id.divider);
        RelativeLayout.LayoutParams dividerpar = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        // The divider height comes from "menuDividerHeight" in dip, and its default colour
        // "#00ffffff" has zero alpha.
        dividerpar.height = Util.toDip(ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "menuDividerHeight", 1));
        divider.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.getSingleValue(
                ConfigureUtils.template_map, "menuDividerColor", "#00ffffff")));
    }

    /**
     * 读取本地缓存数据
     */
    private void getAppDataFromDB() {
        // Only the first row is read; a successful request deletes every row before saving one, so
        // normally there is only one.
        List<DBAppBean> appDatas = fdb.findAll(DBAppBean.class);
        if (appDatas != null && appDatas.size() > 0) {
            DBAppBean bean = appDatas.get(0);
            if (bean != null) {
                String data = bean.getData();
                if (!TextUtils.isEmpty(data)) {
                    // Only non-empty cached data counts as a cache hit for the loading and failure
                    // layouts.
                    mDBIsNull = false;
                    adapterModuleData(data);
                }
            }
        }
    }

    private void getAppDataFromNet() {
        // With no connection only a toast is shown; the request is still sent, and the error
        // listener handles its failure.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }
        // The query adds the version code, version name, debug flag and the stored "AD_IMG"
        // preference, which is empty when unset.
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "baseset/advertisement") + "&version_code="
                + String.valueOf(Util.getVersionCode(mContext)) + "&version=" + Util.getVersionName(mContext)
                + "&debug=" + Util.getDebug() + "&adimg=" + mSharedPreferenceService.get("AD_IMG", "");
        if (mDBIsNull) {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // A response that fails validation is neither cached nor applied, so the current
                // menu stays as it is.
                if (ValidateHelper.isValidData(mActivity, response)) {
                    DBAppBean dbAppBean = new DBAppBean();
                    dbAppBean.setData(response);
                    dbAppBean.setUrl(url);
                    // Deleting every row before saving keeps a single cached response, which
                    // matches getAppDataFromDB reading row 0.
                    fdb.deleteByWhere(DBAppBean.class, null);
                    fdb.save(dbAppBean);
                    adapterModuleData(response);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The message is chosen by connectivity at the time of failure, not when the
                // request was sent.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
                // With a cached menu, a failure only shows a toast and the menu stays.
                if (mDBIsNull) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 对获取到的数据进行解析：广告，升级url，模块数据。
     * 模块数据存入 ConfigureUtils.module_list 中，并据此生成底部菜单。
     * */
    protected void adapterModuleData(String response) {
        // Both layouts are hidden before parsing and stay hidden even when the method returns
        // early on an empty module list.
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);

        // 1、解析广告
        JsonUtil.parseAd(response);

        // 2、解析数据
        List<ModuleBean> lists = ConfigureUtils.parseModule(response);

        // 3、解析可升级url
        String up_url = JsonUtil.parseUpInfo(response);
        if (!TextUtils.isEmpty(up_url)) {
            UpInfoUtil.showUpgradeDialog(mContext, up_url);
        }

        // An empty or null list returns before module_list and titles are touched, so the previous
        // tabs stay.
        if (lists == null || lists.size() == 0) {
            return;
        }

        // module_list is rebuilt from scratch on each response and follows the server's order.
        ConfigureUtils.module_list = new ArrayList<>();

        for (ModuleBean bean : lists) {
            // A module with no local configuration is kept only as a link-only map whose sign is
            // the module id; any other type is dropped.
            if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {
                // 本地未配置的模块只保留外链，判定条件为type=2
                if (bean.getType().equals("2")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("sign", bean.getModule_id());
                    map.put("webview", bean.getOutlink());
                    map.put("name", bean.getTitle());
                    map.put("icon", bean.getIcon());
                    ConfigureUtils.module_list.add(map);
                    ConfigureUtils.app_datas.put(bean.getModule_id(), map);
                }
                continue;
            }
            // Known modules are updated in place, so the same map object sits in module_datas,
            // module_list and app_datas.
            if (bean.getType().equals("2")) {
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("webview", bean.getOutlink());
            }
            ConfigureUtils.module_datas.get(bean.getModule_id()).put("icon", bean.getIcon());
            ConfigureUtils.module_datas.get(bean.getModule_id()).put("name", bean.getTitle());
            ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean.getModule_id()));
            ConfigureUtils.app_datas.put(bean.getModule_id(), ConfigureUtils.module_datas.get(bean.getModule_id()));
        }

        List<Map<String, String>> list = ConfigureUtils.module_list;
        titles.clear();
        if (list != null && list.size() > 0) {
            int count = list.size();
            // Example: 7 modules give count 4, so tabs 0 to 3 plus "more" make 5 tabs; exactly 5
            // modules give all 5 tabs and no "more".
            if (list.size() > 5) {
                count = 4;

                for (int i = 0; i < count; i++) {
                    titles.add(new TabData(list.get(i).get("name"), list.get(i)));
                }
                // The "more" map is put into app_datas under "more" so that changeChild can
                // resolve its sign like any module.
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", "0");
                map.put("name", "更多");
                map.put("english_name", "More");
                map.put("module_type", "more");
                map.put("navBarTitle", "更多");
                map.put("sign", "more");
                titles.add(new TabData("更多", map));

                ConfigureUtils.app_datas.put("more", map);
            } else {
                for (int i = 0; i < count; i++) {
                    titles.add(new TabData(list.get(i).get("name"), list.get(i)));
                }
            }
            tabLayout.setMaxCount(5);
            tabLayout.setShowType(1);
            // 设置文字颜色选择器
            int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected},};
            final int[] color = new int[]{ConfigureUtils.parseAttrColor("menuTextPressColor"),
                    ConfigureUtils.parseAttrColor("menuTextNormalColor")};
            final ColorStateList colorStateList = new ColorStateList(states, color);
            // The size comes from "menuTextSize" (default 1), and TextView.setTextSize with one
            // argument reads it as sp.
            final int textSize = ConvertUtils.toInt(
                    ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuTextSize", "1"), 1);
            tabLayout.setInitTagCallback(new TabLayout.InitTagCallback() {
                @Override
                public View getView(int position, TabData bean) {
                    // The tag is the module map that was stored in titles for this position.
                    Map<String, String> map = (Map<String, String>) bean.getTag();

                    View tabView = mInflater.inflate(R.layout.main_tab_item, null);
                    ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
                    TextView textBig = (TextView) tabView.findViewById(R.id.tv_tab_text_big);
                    TextView text = (TextView) tabView.findViewById(R.id.tv_tab_text);

                    text.setTextColor(colorStateList);
                    textBig.setTextColor(colorStateList);
                    text.setTextSize(textSize);
                    textBig.setTextSize(textSize);


                    String id = ConfigureUtils.getMultiValue(map, "id", "");
                    String name = ConfigureUtils.getMultiValue(map, "name", "");
                    String english_name = ConfigureUtils.getMultiValue(map, "english_name", "");

                    // 1：中英文文字，2：只显示图片，3：图标加文字
                    switch (ConfigureUtils.getMenuStyle()) {
                        // Any style other than 1, 2 or 3 leaves the three views as inflated.
                        case 1:
                            textBig.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            textBig.setText(name);
                            text.setText(english_name);
                            break;
                        case 2:
                            icon.setVisibility(View.VISIBLE);
                            // The style-2 icon is a square as high as the tab bar.
                            int menuHW = menuHeight;
                            icon.setLayoutParams(new LinearLayout.LayoutParams(menuHW, menuHW));
                            icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(id));
                            break;
                        case 3:

                            icon.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            text.setText(name);
                            // The style-3 icon has a fixed 30 dip side, leaving room for the text.
                            icon.setLayoutParams(new LinearLayout.LayoutParams(Util.toDip(30), Util.toDip(30)));
                            icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(id));
                            break;
                        default:
                            break;
                    }

                    return tabView;
                }
            });
            // 设置页面变化监听器
            tabLayout.setPageSelectListener(new OnPageSelectListener() {
                @Override
                public void onPageSelect(int position) {
                    // 点击后切换视图
                    switchModual(position);
                }
            });
            // 添加tag数据
            tabLayout.setTags(titles);
            // The selection cursor's colour comes from "tabmoduleselectcolor", which by default
            // has zero alpha.
            ImageView cursor_underline = (ImageView) tabLayout.getCursorView().findViewById(R.id.cursor);

            cursor_underline.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.getSingleValue(
                    ConfigureUtils.template_map, "tabmoduleselectcolor", "#00ffffff")));

            // 延迟加载首页, only when no module is shown yet (a link may have opened one); else the
            // shown module's tab is selected again on the rebuilt tabs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: if cname is "12" and the tab with id "12" is now at position 3, tab
                    // 3 is chosen; if no tab has that id, -1 becomes 0.
                    switchModual(cname == null ? 0 : Math.max(containsModual(cname), 0));
                }
            }, 100);


        }
    }

    /**
     * 切换模块
     *
     * @param position 位置
     */
    public void switchModual(int position) {
        // 切换其具体的功能模块
        mPos = position;
        // The position must be within titles, or get throws IndexOutOfBoundsException.
        TabData bean = titles.get(position);
        tabLayout.updatePosition(position, true);
        // The tab's sign, "more" for the more tab, goes to changeChild, which does nothing if that
        // module is already shown even though the tab highlight is still updated.
        changeChild((String) (((Map<String, Object>) bean.getTag()).get("sign")));

    }

    /**
     * 按模块sign切换模块
     */
    public void switchModual(String sign) {
        // An unknown sign returns without any message.
        Map<String, String> moduleData = ConfigureUtils.getModuleData(sign);
        if (moduleData == null) {
            return;
        }
        // Modules are matched by "id", so a module behind the "more" tab, such as the sixth of
        // seven, gives -1 and opens on its own while the selected tab stays the same.
        mPos = containsModual(moduleData.get("id"));
        if (titles.size() > mPos && mPos >= 0) {
            TabData bean = titles.get(mPos);
            tabLayout.updatePosition(mPos, true);
            changeChild((String) (((Map<String, Object>) bean.getTag()).get("sign")));
        } else {
            //点击的模块不在当前菜单内时只打开该模块不改变选中的菜单
            Bundle bundle = new Bundle();
            bundle.putString("sign", sign);
            Go2Util.startExtraModule(mContext, bundle);
        }

    }
    /**
     * 返回当前模块所在菜单的position
     */
    public int containsModual(String id) {
        int i;
        for (i = 0; i < titles.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null id matches the first tab whose
            // map has no "id", such as a link-only module.
            if (TextUtils.equals((String) (((Map<String, Object>) titles.get(i).getTag()).get("id")), id)) {
                return i;
            }
        }
        // -1 means no tab holds the module; callers check for it or clamp it to 0.
        return -1;
    }

    /**
     * 改变分页器的模块
     *
     * @param sign 模块sign
     */
    public void changeChild(String sign) {
        // The event is logged before the lookup, so it is logged even when the module is already
        // shown.
        UmengUtil.onEvent(mContext, sign);
        // If sign has no entry here, map.get throws, the catch logs the exception and the method
        // goes on with a null key.
        Map<String, String> map = ConfigureUtils.app_datas.get(sign);
        Fragment fragment = null;
        String key = null;
        try {
            key = map.get("id");
            if (key == null) {
                key = sign;
            }
            fragment = fmap.get(key);
            // Selecting the module that is already shown returns before any transaction is made.
            if (TextUtils.equals(cname, key)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isLoginChange returns false for every fragment, so a new fragment is built only when
        // fmap has none for this key.
        if (fragment == null || isLoginChange(fragment)) {
            fragment = ConfigureUtils.getFragment(sign);

            // When no fragment is configured for the sign, a toast says so and the current
            // fragment stays.
            if (fragment == null) {
                CustomToast.showToast(mContext, "该模块未配置");
                return;
            } else fmap.put(key, fragment);
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The old fragment is removed but stays in fmap, so selecting it again reuses the same
        // instance.
        Fragment f = fmap.get(cname);
        if (f != null) {
            ft.remove(f);
        }
        cname = key;
        ft.replace(R.id.frameLayout, fragment);
        // commitAllowingStateLoss does not throw if the host has already saved its state; the
        // change is just not kept in that saved state.
        ft.commitAllowingStateLoss();
    }


    /**
     * Decides whether a cached fragment must be rebuilt; as shown, the answer is false for every
     * fragment.
     */
    private boolean isLoginChange(Fragment fragment) {
        return false;
    }
}
