/*
 * Shows search result titles, with the match markup colored by a color supplied at construction. A
 * row with an empty title is drawn as a centered action for clearing all history. apendData swaps
 * in the whole result list and redraws.
 */
package com.zenbefen.android.factory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.NewsResultBean;
import com.zenbefen.android.factory.search.R;
import com.zenbefen.android.factory.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsSearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<NewsResultBean> list;
    /**
     * Hex color string placed into the title markup; the constructor replaces this default.
     */
    private String matchWordColor = "#000";

    public NewsSearchAdapter(Context context, int matchWordColor) {
        this.mContext = context;
        // Converts an ARGB int to #RRGGBB by dropping the first two hex digits: 0xFFFF0000 gives
        // ffff0000, then #ff0000. This expects an eight-digit hex form, as an opaque color has.
        this.matchWordColor = "#" + Integer.toHexString(matchWordColor).substring(2);
        list = new ArrayList<NewsResultBean>();
    }

    /**
     * Replaces rather than appends: the given list becomes the adapter's list.
     */
    public void apendData(List<NewsResultBean> list) {

        this.list = list;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {

            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.news_search_match_item, null);
            holder.textView = (TextView) view.findViewById(R.id.tv_search_match);
            holder.imgsearch = (ImageView) view.findViewById(R.id.img_search);
            holder.linear = (LinearLayout) view.findViewById(R.id.linear_back);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // an empty title marks the "clear history" row
        if (!"".equals(list.get(position).getTitle())) {
            // Each branch resets gravity, text color and icon visibility, because a recycled view
            // may come from the other kind of row.
            holder.linear.setGravity(Gravity.CENTER_VERTICAL);
            holder.textView.setTextColor(Color.BLACK);
            holder.imgsearch.setVisibility(View.VISIBLE);
            String str = list.get(position).getTitle();
            // SearchUtil receives the title, the color and the tag name em, and its result is
            // rendered as HTML.
            holder.textView.setText(Html.fromHtml(SearchUtil.setWordColorByLabel(str, matchWordColor, "em")));
        } else {
            holder.linear.setGravity(Gravity.CENTER);
            holder.textView.setTextColor(Color.parseColor("#1e90ff"));
            holder.textView.setText("清空所有历史");
            holder.imgsearch.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder {
        TextView textView;
        ImageView imgsearch;
        LinearLayout linear;
    }
}
