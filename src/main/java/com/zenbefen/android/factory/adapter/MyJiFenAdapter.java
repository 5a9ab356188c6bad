/*
 * Shows points history grouped by entry: each list item carries a date line and a list of point
 * records, and each record is inflated into its own card inside the row's container. Items come
 * from the inherited items list, which appendData grows. Cards are rebuilt from scratch on every
 * getView, so the container is emptied before the records are added.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.MyJiFenBean;
import com.zenbefen.android.factory.bean.MyJiFenItemBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MyJiFenAdapter extends DataListAdapter {

    private Context mContext;

    private DisplayImageOptions options_56;

    public MyJiFenAdapter(Context context) {
        this.mContext = context;
        // jifen_icon_sure stands in while loading, for an empty URI and on failure; RGB_565 uses
        // two bytes per pixel.
        this.options_56 = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.jifen_icon_sure)
                .showImageForEmptyUri(R.drawable.jifen_icon_sure)
                .showImageOnFail(R.drawable.jifen_icon_sure).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void appendData(ArrayList data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.myjifen_checkout_listitem, null);
            holder.mJiFenLayout = (LinearLayout) view
                    .findViewById(R.id.myjifen_list_content);
            holder.mJiFenDate = (TextView) view.findViewById(R.id.jifen_date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // items holds MyJiFenBean objects; the cast fails for any other type.
        MyJiFenBean jBean = (MyJiFenBean) items.get(position);
        if (jBean != null) {
            // Concatenation with an empty string turns the dateline into text whatever its type.
            holder.mJiFenDate.setText(""+jBean.getDateline());
            // Removes cards left by a recycled view before this entry's cards are added.
            holder.mJiFenLayout.removeAllViews();
            if (jBean.getLists() != null) {
                for (MyJiFenItemBean itembean : jBean.getLists()) {
                    bindView(holder, itembean);
                }
            }
        }
        return view;
    }

    /**
     * Inflates one card, appends it to the row's container, then fills it; the CardHolder is local
     * and is not kept on the view.
     */
    private void bindView(ViewHolder holder, MyJiFenItemBean jBean) {
        CardHolder vh = new CardHolder();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.myjifeng_list_carditem, null);
        vh.mJiFenName = (TextView) view.findViewById(R.id.jifen_name);

        vh.mJiFenDetailLL = (LinearLayout) view
                .findViewById(R.id.jifen_detail_layout);
        vh.mJiFenDetailIv = (ImageView) view.findViewById(R.id.jifen_detail_iv);
        vh.mJiFenDetail = (TextView) view.findViewById(R.id.jifen_detail_tv);

        vh.mJiFenNo = (TextView) view.findViewById(R.id.jifen_num_tv);

        holder.mJiFenLayout.addView(view);

        vh.mJiFenName.setText(jBean.getTitle());
        // The detail line is shown only when a remark exists, and its icon loads only if an icon
        // object is present.
        if (!TextUtils.isEmpty(jBean.getRemark())) {
            vh.mJiFenDetail.setText(jBean.getRemark());
            if (jBean.getIcon() != null) {
                ConfigureUtils.loadingImg(
                        jBean.getIcon()
                                .getUrl(),
                        vh.mJiFenDetailIv, options_56);
            }

            vh.mJiFenDetailLL.setVisibility(View.VISIBLE);
        } else {
            vh.mJiFenDetailLL.setVisibility(View.GONE);
        }

        String num = jBean.getCredit1();
        if (!TextUtils.isEmpty(num)) {
            // Strips the literal 积分 text; any minus sign marks a deduction in red #dd5858, and
            // anything else is green #3bc697. For example, -20积分 shows -20 in red and +5积分 shows
            // +5 in green.
            num = num.replace("积分", "");
            if (num.contains("-")) {
                vh.mJiFenNo.setTextColor(Color.parseColor("#dd5858"));
            } else {

                vh.mJiFenNo.setTextColor(Color.parseColor("#3bc697"));

            }
            vh.mJiFenNo.setText(num);
        } else {
            // A missing value shows +0 in the same green used for gains.
            vh.mJiFenNo.setText("+0");
            vh.mJiFenNo.setTextColor(Color.parseColor("#3bc697"));

        }
    }

    static class ViewHolder {
        LinearLayout mJiFenLayout;
        TextView mJiFenDate;
    }

    static class CardHolder {
        TextView mJiFenName;
        LinearLayout mJiFenDetailLL;
        ImageView mJiFenDetailIv;
        TextView mJiFenDetail;
        TextView mJiFenNo;
    }
}
