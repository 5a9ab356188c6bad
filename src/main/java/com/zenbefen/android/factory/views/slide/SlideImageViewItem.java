/*
 * One carousel page: a RelativeLayout with a full-size HogeImageView, and for sliderStyle "2" a
 * dark overlay plus an inflated panel with date, line and title fixed to the bottom center.
 * Callers reach these children through the getters to fill them; the panel getters return null
 * when the panel was not built.
 */
package com.zenbefen.android.factory.views.slide;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.imageview.HogeImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

import java.util.Map;

public class SlideImageViewItem extends RelativeLayout {

    private Context mContext;
    private ImageView imageView;
    private TextView suspend_date;
    private View suspend_line;
    private TextView suspend_title;
    private View slider_suspend_view;

    private Map<String, String> module_data;
    private String sliderStyle;

    /**
     * sliderStyle is read before initView because initView uses it to decide whether to add the
     * panel.
     */
    public SlideImageViewItem(Context context, Map<String, String> module_data) {
        super(context);
        this.mContext = context;
        this.module_data = module_data;
        if (module_data != null) {
            sliderStyle = ConfigureUtils.getMultiValue(module_data, "attrs/sliderStyle", "");
        }
        initView();
    }

    /**
     * Leaves sliderStyle null, so pages made this way never get the overlay or panel.
     */
    public SlideImageViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        imageView = new HogeImageView(mContext, null);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (TextUtils.equals("2", sliderStyle)) {
            findSuspendView();
        }

    }

    private void findSuspendView() {
        View alphaView = new View(mContext);
        alphaView.setBackgroundColor(Color.parseColor("#000000"));
        // Alpha 76 of 255 is about 30 percent, darkening the image so the panel text stays
        // readable.
        alphaView.getBackground().setAlpha(76);
        RelativeLayout.LayoutParams viewpar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(alphaView, viewpar);

        // The layout must provide suspend_date, suspend_line and suspend_title.
        slider_suspend_view = LayoutInflater.from(mContext).inflate(R.layout.slider_suspend_view, null);

        suspend_date = (TextView) slider_suspend_view.findViewById(R.id.suspend_date);
        suspend_line = slider_suspend_view.findViewById(R.id.suspend_line);
        suspend_title = (TextView) slider_suspend_view.findViewById(R.id.suspend_title);


        suspend_date.getTextColors().withAlpha(178);
        // Alpha 178 of 255 is about 70 percent opacity for the line.
        suspend_line.getBackground().setAlpha(178);

        RelativeLayout.LayoutParams par = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        par.addRule(CENTER_HORIZONTAL);
        par.addRule(ALIGN_PARENT_BOTTOM);
        // Keeps the panel 50dp from each side and 30dp above the bottom edge.
        par.setMargins(Util.dip2px(50), 0, Util.dip2px(50), Util.dip2px(30));

        addView(slider_suspend_view, par);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getSlider_suspend_view() {
        return slider_suspend_view;
    }

    public TextView getSuspend_date() {
        return suspend_date;
    }

    public View getSuspend_line() {
        return suspend_line;
    }

    public TextView getSuspend_title() {
        return suspend_title;
    }
}
