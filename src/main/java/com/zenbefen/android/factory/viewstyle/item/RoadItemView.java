/*
 * Binds one road post to a list row. The constructor inflates the row, finds its widgets and
 * applies card spacing and colour from the module data. setData fills the widgets from a RoadBean
 * and sets a click that opens the post's detail screen. The row object is reused, so each bind
 * sets every widget again.
 */
package com.zenbefen.android.factory.viewstyle.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.RoadBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.viewstyle.item.ItemView;

import java.util.Map;

public class RoadItemView extends ItemView {
    private String sign;
    private RoadBean bean;
    private int card_Horizontal_Space = 0;
    private int card_Vertical_Space = 0;


    protected RelativeLayout road_list_item_layout;
    protected TextView content;
    protected ImageView pic;
    protected TextView address;
    protected TextView sortName;
    protected TextView time;

    @SuppressLint("InflateParams")
    public RoadItemView(Context context,Map<String, String> module_data) {
        super(context);
        holder = LayoutInflater.from(mContext).inflate(R.layout.road_list_item, null);
        content = (TextView) holder.findViewById(R.id.road_list_item_content_tv);
        address = (TextView) holder.findViewById(R.id.road_list_item_address_tv);
        sortName = (TextView) holder.findViewById(R.id.road_list_item_sortname_tv);
        time = (TextView) holder.findViewById(R.id.road_list_item_createtime_tv);
        pic = (ImageView) holder.findViewById(R.id.road_list_item_pic_img);
        road_list_item_layout = (RelativeLayout) holder.findViewById(R.id.road_list_item_layout);
        // Module sign, passed on when the detail screen is opened.
        sign = ConfigureUtils.getMultiValue(module_data,"sign","");

        // Spacing defaults to 7 and is converted to pixels; if reading fails, whatever was
        // assigned stays, so an early failure leaves both at 0 and skips card styling.
        try {
            card_Horizontal_Space = Util.toDip(ConfigureUtils.getMultiNum(module_data,"attrs/card_horizontal_space",7));
            card_Vertical_Space = Util.toDip(ConfigureUtils.getMultiNum(module_data,"attrs/card_vertical_space",7));
        } catch (Exception e) {
        }
        // Card mode: side and top margins, a card colour defaulting to white, and a 1-pixel
        // divider inset by the same side margin.
        if (card_Horizontal_Space > 0 || card_Vertical_Space > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(card_Horizontal_Space, card_Vertical_Space, card_Horizontal_Space, 0);
            road_list_item_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#ffffff"));
            road_list_item_layout.setLayoutParams(lp);

            LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            View view = holder.findViewById(R.id.road_item_line);
            linelp.setMargins(card_Horizontal_Space, 0, card_Horizontal_Space, 0);
            view.setLayoutParams(linelp);
        }

    }


    public RoadItemView(View view) {
        super(view);
    }

    public void init() {


    }


    @Override
    public void setData(final int position, Object data) {
        bean = (RoadBean) data;
        sortName.setText(bean.getSort_name());
        try {
            // A missing or unparsable colour is ignored, leaving the previous background.
            sortName.setBackgroundColor(Color.parseColor(bean.getColor()));
        } catch (Exception e) {
        }
        // updateTime is in seconds, so it is scaled to milliseconds before formatting.
        time.setText(Util.convertTime(Long.parseLong(bean.getUpdateTime()) * 1000));
        content.setText(bean.getContent());

        // Because the row object is reused, an empty address clears the previous row's address
        // text.
        if (!TextUtils.isEmpty(bean.getAddress())) { // 设置地址 如果为空则不需要
            address.setText(bean.getAddress());
        } else {
            address.setText("");
        }
        String picUrl = bean.getImgURI();
        if (TextUtils.isEmpty(picUrl)) {
            pic.setVisibility(View.GONE);
        } else {
            pic.setVisibility(View.VISIBLE);
            // The image box is half the screen width wide and 0.42 of it high; at WIDTH 1080 that
            // is 540 by 453 pixels, and the same size goes into the image URL.
            android.widget.LinearLayout.LayoutParams ll = new android.widget.LinearLayout.LayoutParams((int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42));
            pic.setLayoutParams(ll);
            pic.setTag(picUrl);
            ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(picUrl, (int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42)), pic, ImageOption.def_50);

        }


        try {
            // The post expires effectTime minutes after updateTime: effectTime 30 gives 1,800,000
            // ms, and a post updated 40 minutes ago has 2,400,000 ms elapsed, so its text turns
            // grey.
            long i = Long.parseLong(bean.getEffectTime()) * 60 * 1000L;
            long n = System.currentTimeMillis();//现在时间
            long j = n - Long.parseLong(bean.getUpdateTime())*1000;
            if (i < j) {
                content.setTextColor(mContext.getResources().getColor(R.color.road_grey_color));
            } else {
                content.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {

        }

        // The click reads the bean field when tapped, so it opens the post bound last, passed
        // under the key data.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",bean);
                Go2Util.startDetailActivity(mContext,sign, "RoadDetails",null,bundle);
            }
        });
    }

}
