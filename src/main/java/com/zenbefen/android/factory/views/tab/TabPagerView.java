/*
 * Combines a TabLayout strip with a MyViewPager. They come either from an inflated layout (a
 * default one when the id is 0) or from XML children picked up by the hierarchy listener. This
 * view registers as the pager's page change listener and as the strip's pager, so scroll offsets
 * drive TabLayout.move and page selection drives updatePosition. The config's columnStyle decides
 * the display: "default" shows the strip and divider, while "around" hides them, shows a row of
 * dots in cursor_tv, and sets the action bar title or image for each page. The protected viewPager
 * and divider fields are used by FragmentPagerView.
 */
package com.zenbefen.android.factory.views.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.ui.views.viewpager.MyViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * tag标签栏+viewPager
 *
 */
@SuppressWarnings("deprecation")
public class TabPagerView extends FrameLayout implements ViewPager.OnPageChangeListener, ViewGroup.OnHierarchyChangeListener {

    public static final String DEFAULE = "default";
    public static final String AROUND = "around";
    public static final String DROP = "drop";
    public static final String DROP_NOPOP = "drop_nopop";
    protected boolean isShowColumn = true;// 默认显示
    /**
     * Among the style constants, only DEFAULE and AROUND change behavior in this class.
     */
    protected String columnStyle = DEFAULE;//默认字段
    /**
     * Set to 45 dp plus SMALLTABHIGHT in around style; otherwise it stays 0.
     */
    protected int listTopMargin = 0;
    /**
     * Caches one title ImageView per image URL, so returning to a page reuses the view and its
     * loaded image.
     */
    private Map<String, ImageView> titleViewMap;

    protected HogeActionBar actionBar;
    protected TabLayout tabLayout;
    protected MyViewPager viewPager;
    protected View tabPagerView;
    protected Context mContext;
    protected Map<String, String> module_data;


    public final static int SMALLTABHIGHT = Util.toDip(8);
    protected TextView cursor_tv;
    protected View divider;

    /**
     * tabLayout, viewPager, cursor_tv and divider must be looked up before setModuleDataToView,
     * which uses all of them except the pager.
     */
    public TabPagerView(Context context, int tagPagerLayoutId, Map<String, String> module_data, HogeActionBar actionBar) {
        super(context, null);
        this.mContext = context;
        this.module_data = module_data;
        this.actionBar = actionBar;
        if (tagPagerLayoutId == 0) {
            tagPagerLayoutId = R.layout.default_tag_pager_layout;
        }
        tabPagerView = LayoutInflater.from(getContext()).inflate(tagPagerLayoutId, null);
        tabLayout = (TabLayout) tabPagerView.findViewById(R.id.tab_layout);
        viewPager = (MyViewPager) tabPagerView.findViewById(R.id.viewpager);
        cursor_tv = (TextView) tabPagerView.findViewById(R.id.cursor_tv);
        divider = tabPagerView.findViewById(R.id.divider);
        titleViewMap=new HashMap<>();
        tabLayout.setTagPagerView(this);
        viewPager.setOnPageChangeListener(this);

        setModuleDataToView();
        addView(tabPagerView);
    }

    /**
     * The XML path leaves module_data and actionBar null; tabLayout and viewPager are filled in
     * later by onChildViewAdded.
     */
    public TabPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(this);
    }

    protected void setModuleDataToView() {
        // Strip styling is applied first, then the visibility and action bar settings that depend
        // on columnStyle.
        tabLayout.setModule_data(module_data);
        columnStyle = ConfigureUtils.getMultiValue(module_data, "attrs/columnStyle", DEFAULE);
        isShowColumn = "1".equals(ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", "1"));//默认显示
        // A visible column in any non-default style hides the action bar's divider.
        if (actionBar != null && isShowColumn && !DEFAULE.equals(columnStyle)) {
            actionBar.hideDivider();
        }
        setTabVisibility();
        setActionBarDate();
    }

    protected void setTabVisibility() {
        // Strip and divider show only when the column is open and the style is default; every
        // other combination hides both.
        if (isShowColumn && DEFAULE.equals(columnStyle)) {
            tabLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setEnablePager(final boolean isEnable) {
        // Returning true consumes every touch, so swipes are blocked when disabled. setCurrentItem
        // calls from tab clicks are not touches and still change pages.
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isEnable;
            }
        });
    }

    public MyViewPager getViewPager() {
        return viewPager;
    }

    public View getTabPagerView() {
        return tabPagerView;
    }

    public TabLayout getTagLayout() {
        return tabLayout;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int cPos, float weight,
                               int positionOffsetPixels) {
        // weight is the pager's position offset, in [0, 1), between page cPos and the next page.
        tabLayout.move(cPos, weight);
    }

    @Override
    public void onPageSelected(int position) {
        // false leaves the underline where the scroll callbacks moved it.
        tabLayout.updatePosition(position, false);

        if (AROUND.equals(columnStyle)) {
            TagBean tagBean = null;
            TabData tabData = tabLayout.getTags()!=null ?  tabLayout.getTags().get(position) : null;
            if (tabData != null && tabData.getTag() != null) {
                // The tag object must be a TagBean, or this cast throws.
                tagBean = (TagBean) tabData.getTag();
            }
            if (tagBean != null && !TextUtils.isEmpty(tagBean.getIndexpic())) {
                String imageUrl = tagBean.getIndexpic();
                // The image is loaded only the first time a URL is seen; later selections reuse
                // the cached view.
                if(titleViewMap.containsKey(imageUrl)){
                    actionBar.setTitleView(titleViewMap.get(imageUrl));
                }else {
                    ImageView titleview = new ImageView(mContext);
                    titleview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ConfigureUtils.loadingImgWithOutAnim(imageUrl, titleview);
                    titleViewMap.put(imageUrl, titleview);
                    actionBar.setTitleView(titleview);
                }
            } else {
                // Without an index picture, the tag's title text is shown instead.
                String s = tabLayout.getTags()!=null ?  tabLayout.getTags().get(position).getTitle() : "";
                actionBar.setTitle(s);
            }
            int size = tabLayout.getTags() != null ? tabLayout.getTags().size() : 0 ;

            // Redraws the dots to mark the new position.
            scrollPoint(position, size);
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        Log.d("app_factory", "child = " + child);
        if (child instanceof ViewPager) {
            // A ViewPager child is cast to MyViewPager, so it must be that subclass.
            viewPager = (MyViewPager) child;
            viewPager.setOnPageChangeListener(this);
        }
        if (child instanceof TabLayout) {
            tabLayout = (TabLayout) child;
            tabLayout.setTagPagerView(this);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    /**
     * 设置顶部文字和背景颜色
     */
    public void setActionBarDate() {
        // Only acts in around style with the column open. The background comes from the module's
        // navBarBackground, or from template_map when that is empty. The alpha comes from
        // template_map's navBgAlpha, with 1 as the fallback.
        if (isShowColumn && AROUND.equals(columnStyle)) {
            listTopMargin = Util.toDip(45) + SMALLTABHIGHT;
            cursor_tv.setVisibility(View.VISIBLE);


            if (module_data != null) {
                if (TextUtils.isEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/navBarBackground", ""))) {
                    cursor_tv.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "navBarBackground", ""));
                } else {
                    cursor_tv.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground", ""));
                }
                cursor_tv.getBackground().setAlpha((int) (255 * ConvertUtils.toFloat(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "navBgAlpha", "1"), 1)));
            }

        }
    }

    /**
     * 更新圆点
     *
     * @param new_position
     */
    private void scrollPoint(int new_position, int picSize) {
        // One dot per page, with the selected one in checkcolor; a single page leaves the text
        // unchanged. Example: 3 pages at position 1 give dots in default, check and default
        // colors.
        if (picSize > 1) {
            String checkcolor = ConfigureUtils.getMultiValue(module_data, "attrs/columnCheckedBackgroundColor", "#2f8dd4");
            String defaultcolor = ConfigureUtils.getMultiValue(module_data, "attrs/columnBackgroundColor", "#f5f5f5");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < picSize; i++) {
                builder.append("<font color=\'" + ((new_position == i) ? checkcolor : defaultcolor) + "\'>&thinsp;&#8201;\u25CF&thinsp;&#8201;</font>");
            }
            cursor_tv.setText(Html.fromHtml(builder.toString()));
        }
    }

}
