/*
 * Shows a list of views given by the caller as pages of the inherited viewPager, under the
 * inherited tab bar. The adapter reads the views field on every call, and the field is the
 * caller's own list, not a copy. Changes made to that list without calling setViews are not
 * reported to the pager.
 */
package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.actionbar.HogeActionBar;

import java.util.List;
import java.util.Map;

/**
 * tag标签栏+View: the tab bar over a pager of plain views.
 */
public class SimplePagerView extends TabPagerView {

    /**
     * The pages in pager order; null until setViews is called, which the adapter treats as no
     * pages.
     */
    protected List<View> views;
    /**
     * Created with the view, so it is bound to the looper of the thread that constructed it.
     */
    protected Handler handler = new Handler();

    public SimplePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePagerView(Context context, int tagPagerLayoutId, Map<String, String> module_data, HogeActionBar actionBar) {
        super(context, tagPagerLayoutId, module_data, actionBar);
    }

    /**
     * Replaces the whole page list and installs a new adapter, so setting views again rebuilds the
     * pager.
     */
    public void setViews(List<View> views) {
        this.views = views;
        // A fresh adapter is set even for the same list, and the pager then asks it for its pages
        // again.
        viewPager.setAdapter(new ViewPagerAdapter());
    }

    /** Shows or hides the tab bar and its divider whatever the module's column settings say. */
    public void enableTabBar(boolean enable) {
        tabLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        divider.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The list must still hold a view at this position; a list shortened without calling
            // setViews can throw here.
            View view = views.get(position);
            // A view may still sit in another parent (e.g. an earlier pager) when pages are reused.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in the list, so a later instantiateItem can add the same object
            // again.
            container.removeView((View) object);
        }
    }
}
