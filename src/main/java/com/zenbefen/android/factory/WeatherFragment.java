/*
 * Shows weather as a horizontal pager with one WeatherCityView per saved city, a dot indicator for
 * the current page, and a background image whose opacity follows vertical scrolling. Each onResume
 * rebuilds the city list and all page views, then reselects the last shown city by name. Selecting
 * a page runs switchCity, which displays that city's view, updates the title and remembers the
 * page's background. It also runs scrollPoint, which redraws the dots and decides whether back may
 * reach the base fragment. Each page's scroll view reports to onScrollChanged, which fades the
 * remembered background.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.listeners.WeatherScrollListener;
import com.zenbefen.android.factory.ui.views.viewpager.SlideViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.WeatherCityView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseSimpleFragment implements
        ModuleBackEvent, WeatherScrollListener {

    protected final int MENU_Add = 2;// 标题右边的菜单点击id
    private SlideViewPager viewPager;
    private TextView mCursorTextView;
    /**
     * Name of the city on the selected page; it is kept across onResume so initView can return to
     * the same city after rebuilding the pages.
     */
    private String currentCityName = "";

    private List<WeatherCityView> views;
    private List<String> cities;
    /**
     * True only while the first page is selected; back() checks it.
     */
    private boolean isCanScrollToRight = true;
    private ImageView alpha_bg;
    private WeatherProcessor weatherProcessor;
    /**
     * Background image of the selected city's view, faded by onScrollChanged; it stays null until
     * a city has been switched to.
     */
    private ImageView mWeatherBg;

    /**
     * Static, so the value read from api_data in getContentView can be read without a fragment
     * instance.
     */
    public static String show_information = "";

    @Override
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
                R.layout.weather, null);
        mContentView.setBackgroundColor(Color.TRANSPARENT);
        show_information = ConfigureUtils.getMultiValue(api_data, "show_information", "");
        viewPager = (SlideViewPager) mContentView.findViewById(R.id.weather_pager);
        alpha_bg = (ImageView) mContentView.findViewById(R.id.weather_bg2);
        // The overlay is shown only from API 11 on, which is also the level onScrollChanged needs
        // for setAlpha.
        if (Build.VERSION.SDK_INT < 11) {
            alpha_bg.setVisibility(View.GONE);
        } else {
            alpha_bg.setVisibility(View.VISIBLE);
        }
        // A weather.png saved under Variable.AD_PATH takes priority; otherwise the bundled
        // weather_bg drawable is used.
        Bitmap bitmap = getWeatherBg();
        if (null != bitmap) {
            alpha_bg.setImageBitmap(bitmap);
        } else {
            alpha_bg.setBackgroundResource(R.drawable.weather_bg);
        }

        mCursorTextView = (TextView) mContentView.findViewById(R.id.cursor_point);
        weatherProcessor = new WeatherProcessor();

        return mContentView;
    }

    /**
     * 获取天气的背景图片
     *
     * @return 本地是否保存，有保存读取本地保存的 没有直接返回null
     */
    private Bitmap getWeatherBg() {
        // Returns null both when the file is missing and when opening it fails with
        // FileNotFoundException.
        File file = new File(Variable.AD_PATH, "weather.png");
        Bitmap bitmap = null;
        if (file.exists()) {
            InputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
                bitmap = Util.getBitMapFromInputStream(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up cities that were added or removed on the city
        // management page.
        initView();
    }

    protected boolean isBelowActionBar() {
        return false;
    }

    protected void initActionBar() {
        super.initActionBar();
        actionBar.setActionView(R.drawable.navbar_icon_modules_reversed_selector);
        actionBar.addMenu(MENU_Add, R.drawable.navbar_icon_add_selector);
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setDividerColor(Color.TRANSPARENT);
        // Drops menu id 1 from the base action bar, leaving the add menu.
        actionBar.removeMenu(1);
        // Inside WeatherActivity the left icon becomes a back arrow and the system bar tint is
        // enabled.
        if (getActivity() instanceof WeatherActivity) {
            actionBar.setActionView(R.drawable.nav_back_reversed_selector);
            Util.enabledSystemBarTintManager(tintManager, getActivity(), layout_2, true);
        }
    }

    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case MENU_Add:
                // Opens the WeatherCity page with an empty city_list bundle; any changes made
                // there are seen on the next onResume.
                Bundle bundle = new Bundle();
                List<String> city_list = new ArrayList<String>();
                bundle.putStringArrayList("city_list", (ArrayList<String>) city_list);
                Go2Util.goTo(mContext, Go2Util.join(sign, "WeatherCity", null),
                        "", "", bundle);
                break;
        }
    }

    private void initView() {
        // Cities come from the first non-empty source: stored cities, then customer cities, then
        // Variable.CITY_NAME or a fixed default name. This guarantees the pager has at least one
        // page.
        cities = weatherProcessor.getAllCities();
        if (cities.size() == 0) {
            cities = weatherProcessor.getCustomerCities();
        }
        if (cities.size() == 0) {
            if (!TextUtils.isEmpty(Variable.CITY_NAME))
                cities.add(Variable.CITY_NAME);
            else
                cities.add("南京");
        }
        views = new ArrayList<>();
        WeatherCityView view;
        // Each view gets this fragment as its scroll listener, so scrolling a page drives the
        // background fade.
        for (int i = 0; i < cities.size(); i++) {
            view = new WeatherCityView(mActivity, null, cities.get(i));
            view.mWeatherScrollerView.setWeatherScrollListener(this);
            view.setCityName(cities.get(i));
            views.add(view);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switchCity(position);
                scrollPoint(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // A new adapter replaces the pages built on the previous resume.
        viewPager.setAdapter(new ViewPagerAdapter());

        // Stays at page 0 when no city was shown before or when the old city is no longer in the
        // list.
        int switch_pos = 0;
        if (views.size() > 0) {
            if (!TextUtils.isEmpty(currentCityName)) {
                for (int i = 0; i < cities.size(); i++) {
                    if (currentCityName.equals(cities.get(i))) {
                        switch_pos = i;
                        break;
                    }
                }
            }
            switchCity(switch_pos);
        }
        // Runs even when no page change is reported, so the dots and the back check match the page
        // the pager ends on.
        scrollPoint(viewPager.getCurrentItem());
    }

    private void switchCity(int show_position) {
        // Displays the selected view with fdb, then takes its city name for the title and its
        // background image for the fade.
        views.get(show_position).show(fdb);
        currentCityName = views.get(show_position).getCityName();
        mWeatherBg = views.get(show_position).getWeatherBgImg();
        actionBar.setTitle(currentCityName);
        // Moves the pager as well, so this method also works when called directly, as initView
        // does, rather than from a swipe.
        viewPager.setCurrentItem(show_position);
    }

    @Override
    public void back() {
        //只有最靠近左侧的一屏才能滑出左侧栏
    	if(isCanScrollToRight){
    		super.back();
    	}
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager treat every page as changed whenever the data set
            // changes, so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The position can exceed the list size after the views were rebuilt with fewer
            // cities; in that case the object the pager holds is removed instead.
            if (position < views.size()) {
                ((ViewPager) container).removeView(views.get(position));
            } else {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View mContentView = views.get(position);
            // A view that already has a parent is not added again, since addView throws for a view
            // that has a parent.
            if (mContentView.getParent() == null) {
                ((ViewPager) container).addView(mContentView, 0);
            }
            return mContentView;
        }
    }

    private void scrollPoint(int new_position) {
        //只有开始一屏才能滑出左侧菜单
    	if (new_position == 0) {
    		isCanScrollToRight = true;
		}else{
			isCanScrollToRight = false;
		}
        // Dots appear only with two or more cities. For three cities on page 1, the HTML has three
        // "● " entries: the second has color #ffffff and the others an empty color attribute.
        if (cities != null && cities.size() > 1) {
            mCursorTextView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < cities.size(); i++) {
                builder.append("<font color='" + (new_position == i ? "#ffffff" : "") + "'>● </font>");
            }
            mCursorTextView.setText(Html.fromHtml(builder.toString()));
        } else {
            mCursorTextView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldl,
                                int oldt) {
        // setAlpha on a view needs API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (null != mWeatherBg) {
                if (View.INVISIBLE == mWeatherBg.getVisibility()) {
                    mWeatherBg.setVisibility(View.VISIBLE);
                }
                // Opacity grows with the scroll offset, and the float cast avoids integer
                // division. With y = 300 and Variable.HEIGHT = 1200, the alpha is 0.25.
                mWeatherBg.setAlpha((float) y / Variable.HEIGHT);
            }
        }

    }
}
