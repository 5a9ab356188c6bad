/*
 * A fixed-height header for a module list. getView inflates news_headview_layout into a child 120
 * dip tall. setDate looks up a ModuleBean by the map's "sign" entry, fills the icon, brief and
 * title from it, and then colors the text, divider and background from template and module
 * settings. A null or empty map hides the header instead. The static setDropRightImg separately
 * sets or clears the arrow drawable on an action bar drop-down title.
 */
package com.zenbefen.android.factory.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.Map;

public class ListHeadViewForGZ extends RelativeLayout {


    protected RelativeLayout main_layout;
    protected ImageView news_headview_iv;
    protected TextView news_headview_title;
    protected TextView news_headview_info;
    protected View news_headview_line;
    protected String jsondate;

    /**
     * Static, so the dip-to-pixel conversion runs once, when the class loads.
     */
    public static final int HEADVIEWHIGHT = Util.toDip(120);
    protected Context context;


    public ListHeadViewForGZ(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getView();
    }


    public ListHeadViewForGZ(Context context) {
        super(context);
        this.context = context;
        getView();
    }

    /**
     * Public and not guarded; both constructors already call it, so a further call adds a second
     * header layout and repoints the fields at it.
     */
    public void getView() {
        main_layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.news_headview_layout, null);
        LayoutParams par = new LayoutParams(LayoutParams.MATCH_PARENT, HEADVIEWHIGHT);
        this.addView(main_layout, par);
        news_headview_iv = (ImageView) main_layout.findViewById(R.id.news_headview_iv);
        news_headview_title = (TextView) main_layout.findViewById(R.id.news_headview_title);
        news_headview_line = main_layout.findViewById(R.id.news_headview_line);
        news_headview_info = (TextView) main_layout.findViewById(R.id.news_headview_info);
    }

    @SuppressLint("NewApi")
    public void setDate(Map<String, String> module_data, String title) {
        if (module_data == null || module_data.size() == 0) {
            main_layout.setVisibility(View.GONE);
        } else {
            // When no bean matches the sign, the image and text are left as they were, but the
            // colors below are still applied.
            ModuleBean bean = ConfigureUtils.getModuleBeanBySign(module_data.get("sign"));
            if (bean != null) {
                ConfigureUtils.loadingImg(bean.getIcon2(), news_headview_iv);
                // The string concatenation turns a null brief into the text "null" instead of
                // throwing.
                news_headview_info.setText("" + bean.getBrief());
                String s = title;
                // A null or empty title falls back to the bean's own title.
                if (TextUtils.isEmpty(title)) {
                    s = bean.getTitle();
                }
                news_headview_title.setText(s);
            }
            // One color serves the title, the info text and the divider, with "#ffffff" passed as
            // the fallback argument.
            int textcolor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff");
            news_headview_title.setTextColor(textcolor);
            news_headview_info.setTextColor(textcolor);
            news_headview_line.setBackgroundColor(textcolor);
            // The background color comes from this module's own data under
            // "attrs/navBarBackground", not from the template map.
            main_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground", "#ffffff"));
            // ACTIONBAR_ALPHA is 229 (255 * 0.9 truncated).
            main_layout.setAlpha(Variable.ACTIONBAR_ALPHA);
        }
    }

    /**
     * Nothing here makes the header visible again; even setDate with data does not reset
     * visibility.
     */
    public void removeNewsHeadView() {
        main_layout.setVisibility(View.GONE);
    }

    /**
     * Does nothing when tagsize is 1 or less. rid 0 clears the drawables, 1 sets
     * column_select_down, 2 sets column_select_up, and any other rid leaves the title as it was.
     * setBounds is needed because setCompoundDrawables uses the drawable's existing bounds.
     */
    public static void setDropRightImg(Context mContext, int rid, int tagsize, HogeActionBar actionBar) {
        if (tagsize > 1) {
            TextView titleView = actionBar.getDropTitle();
            switch (rid) {
                case 0:
                    titleView.setCompoundDrawables(null, null, null, null);
                    break;
                case 1:
                    Drawable nav_up = mContext.getResources().getDrawable(R.drawable.column_select_down);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    titleView.setCompoundDrawables(null, null, nav_up, null);
                    break;

                case 2:
                    Drawable nav_down = mContext.getResources().getDrawable(R.drawable.column_select_up);
                    nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
                    titleView.setCompoundDrawables(null, null, nav_down, null);
                    break;

                default:
                    break;
            }
        }
    }
}
