/*
 * Shows a list of Fragments as the pages of the pager inherited from TabPagerView. Each setViews
 * call stores the new list and installs a fresh adapter. Item ids mix in a counter raised on every
 * call, so FragmentPagerAdapter, which finds existing fragments by item id, does not hand back a
 * fragment from an earlier list at the same position.
 */
package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;

import com.zenbefen.android.factory.actionbar.HogeActionBar;

import java.util.List;
import java.util.Map;

/**
 * tag标签栏+Fragment
 *
 */
public class FragmentPagerView extends TabPagerView {

    private List<Fragment> views;

    private int generation;

    public FragmentPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentPagerView(Context context, int tagPagerLayoutId, Map<String,String> module_data, HogeActionBar actionBar) {
        super(context, tagPagerLayoutId, module_data, actionBar);
    }

    public void setViews(List<Fragment> views, FragmentManager fm){
        this.views=views;
        // Raised before the adapter is built so every id from this call differs from ids of
        // earlier calls.
        generation++;
        divider.setVisibility(VISIBLE);
        ViewPagerAdapter adapter = new ViewPagerAdapter(fm);
        viewPager.setAdapter(adapter);
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            // High 32 bits hold the generation and low bits the position; generation 2, position 3
            // gives (2 << 32) + 3 = 8589934595.
            return ((long) generation << 32) + position;
        }

        @Override
        public int getCount() {
            // Before setViews has run, the list is null and the pager shows no pages.
            return views == null ? 0 : views.size();
        }
    }


}
