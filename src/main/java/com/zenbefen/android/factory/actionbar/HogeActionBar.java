/*
 * Builds a title bar as a RelativeLayout holding three LinearLayout slots plus a thin bottom
 * divider: a full-width center slot for the title, a left slot for one action view, and a right
 * slot for menu buttons. The constructor reads colors, sizes and title alignment from the theme's
 * actionbarStyle resource and lays out these children. Later calls swap the title, the left view
 * or the id-tagged menus on the right. Clicks on the title, left view and menus go to one
 * OnMenuClickListener along with an id. Title and menu changes call update(), which recomputes the
 * center slot's side padding so the title clears the side slots.
 */
package com.zenbefen.android.factory.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.variable.Variable;

/**
 * 顶部通用自定义actionbar
 */
public class HogeActionBar extends RelativeLayout {
    /**
     * Single receiver for all click callbacks; it is checked for null at click time, so it may be
     * set before or after views are added.
     */
    private OnMenuClickListener menuClickListener;
    /**
     * Height in pixels later passed to setActionBarHeight; the 45 here only serves as the default
     * for the style lookup.
     */
    private int barHeight = 45;
    // params
    private int background = -1;
    private int titleColor = Color.BLACK;
    /**
     * Used for new title views and to pick the padding mode in update(); the constructor maps the
     * style's integer value into it.
     */
    private int titleGravity = Gravity.CENTER;
    private int dividerColor = Color.DKGRAY;
    /**
     * Interpreted in sp wherever it is applied to a title TextView.
     */
    private float titleTextSize = 19;
    /**
     * Field initializers run before the constructor body, so density is still 0 here and this
     * evaluates to 0; the constructor sets 50dp once density is known.
     */
    private int actionWidth = toDip(50);// actionbar单个view宽

    /**
     * Zero until the constructor assigns it, so any toDip call made before that returns 0.
     */
    private float density;

    private View divider;// 分割线
    private LinearLayout layout_left;// 左边payout
    private LinearLayout layout_right;// 右边layout
    private LinearLayout layout_center;//中间view要放的
    /**
     * Current child of the center slot; kept so setTitleListener can attach the scroll-to-top
     * action whichever of the title or list view is set last.
     */
    private View titleView;

    /**
     * Only a ListView instance reacts to the title tap; any other view is stored but ignored on
     * click.
     */
    private View listView;//点击actionbar定位
    private TextView dropTitle;

    private Context mContext;
    /**
     * These ids share one space with menu ids, which are used as view tags. -1 tags the progress
     * bar in the right slot, so a menu added with mid -1 would be found by showLoading,
     * isLoadingShowing and hideLoading. -2 and -3 are reported to the listener for left-view and
     * title clicks.
     */
    private static final int ACTIONBAR_PROGRESS = -1;
    public static final int ACTIONBAR_ICON = -2;
    public static final int ACTIONBAR_TITLE = -3;

    public HogeActionBar(Context context, AttributeSet set) {
        super(context, set, R.style.HogeActionBar);
        mContext = context;
        // Must be read first: toDip depends on it, both for actionWidth just below and for the
        // icon, menu and divider sizes later.
        density = mContext.getResources().getDisplayMetrics().density;
        actionWidth = toDip(50);
        setGravity(Gravity.CENTER_VERTICAL);

        // 加载基本样式
        TypedArray styleAttrs = mContext.getTheme().obtainStyledAttributes(new int[]{R.attr.actionbarStyle});
        // The theme's actionbarStyle attribute names the style to read; if the theme does not
        // define it, R.style.HogeActionBar is used.
        int styleRes = styleAttrs.getResourceId(0, R.style.HogeActionBar);
        styleAttrs.recycle();
        TypedArray taaction =
                mContext.getTheme().obtainStyledAttributes(styleRes, R.styleable.HogeActionBar);
        barHeight = taaction.getDimensionPixelSize(R.styleable.HogeActionBar_height, barHeight);
        if (set != null) {
            // When an AttributeSet is given and it holds an integer layout_height under the
            // namespace string "android", that value replaces the style height; otherwise
            // barHeight is kept.
            barHeight = set.getAttributeIntValue("android", "layout_height", barHeight);
        }
        // A non-positive height falls back to 45dp, e.g. 135 px at density 3.
        if (barHeight <= 0) {
            barHeight = (int) (45 * density);
        }
        background = taaction.getColor(R.styleable.HogeActionBar_background, Color.WHITE);
        titleColor = taaction.getColor(R.styleable.HogeActionBar_titleColor, Color.BLACK);
        dividerColor = taaction.getColor(R.styleable.HogeActionBar_dividerColor, Color.CYAN);
        // The style stores alignment as an integer: 1 becomes left, 2 right, and anything else,
        // including the default 0, center; left and right also carry CLIP_VERTICAL.
        titleGravity = taaction.getInteger(R.styleable.HogeActionBar_titleGravity, 0);
        if (titleGravity == 1) {
            titleGravity = Gravity.CLIP_VERTICAL | Gravity.LEFT;
        } else if (titleGravity == 2) {
            titleGravity = Gravity.CLIP_VERTICAL | Gravity.RIGHT;
        } else {
            titleGravity = Gravity.CENTER;
        }
        // Read as a plain float; setTitle and setDropTitle then apply it in sp.
        titleTextSize = taaction.getFloat(R.styleable.HogeActionBar_titleTextSize, 19);
        boolean dividerShow = taaction.getBoolean(R.styleable.HogeActionBar_dividerVisible, false);
        int leftPadding = taaction.getDimensionPixelSize(R.styleable.HogeActionBar_leftPadding, 0);
        int rightPadding = taaction.getDimensionPixelSize(R.styleable.HogeActionBar_rightPadding, 0);

        // Recycled once all values are read; nothing may be read from taaction after this.
        taaction.recycle();

        layout_left = new LinearLayout(mContext);
        layout_right = new LinearLayout(mContext);
        layout_center = new LinearLayout(mContext);

        LayoutParams lpLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout_left.setLayoutParams(lpLeft);
        layout_left.setPadding(leftPadding, 0, 0, 0);
        layout_left.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        LayoutParams lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout_right.setLayoutParams(lpRight);
        layout_right.setPadding(0, 0, rightPadding, 0);
        layout_right.setOrientation(LinearLayout.HORIZONTAL);
        layout_right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // The center slot spans the whole bar, so a centered title is centered on the full width;
        // update() pads it to keep the text clear of the side slots.
        LayoutParams lpCenter = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_center.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
        layout_center.setLayoutParams(lpCenter);

        // The center slot is added first, so the left and right slots draw above it and get
        // touches first where they overlap.
        removeAllViews();
        addView(layout_center);
        addView(layout_left);
        addView(layout_right);

        // 0.5dp high with truncation: 1 px at density 2, but 0 px at density 1.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.5 * density));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        divider = new View(mContext);
        divider.setBackgroundColor(dividerColor);
        divider.setLayoutParams(lp);
        addView(divider);
        setDividerVisible(dividerShow);
        setBackgroundColor(background);
        // Replaces any layout params with full width and barHeight as the height.
        setActionBarHeight(barHeight);
    }

    /**
     * Multiplies by density and truncates, e.g. 45dp at density 2.75 gives 123 px.
     */
    private int toDip(int value) {
        return (int) (value * density);
    }

    public int getBarHeight() {
        return barHeight;
    }

    /**
     * Applies the gravity to the center slot exactly as given, with no CENTER_VERTICAL added;
     * padding is not recomputed until the next update().
     */
    public void setTitleGravity(int gravity) {
        titleGravity = gravity;
        layout_center.setGravity(titleGravity);
    }

    /**
     * 添加item点击事件
     *
     * @param menuClickListener
     */
    public void setMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public interface OnMenuClickListener {
        void onMenuClick(int mid, View v);
    }

    /**
     * 设置actionbar高度
     *
     * @param height
     */
    public void setActionBarHeight(int height) {
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Creates a wrap-width, single-line title with the current size, color and gravity, and
     * installs it through setTitleView; unlike setTitle, it sets no ACTIONBAR_TITLE click
     * listener.
     */
    public TextView setDropTitle(String title) {
        dropTitle = new TextView(mContext);
        dropTitle.setText(title);
        dropTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        dropTitle.setTextColor(titleColor);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        dropTitle.setLayoutParams(params);
        dropTitle.setSingleLine();
        dropTitle.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
        setTitleView(dropTitle);
        return dropTitle;
    }

    public TextView getDropTitle() {
        return dropTitle;
    }

    /**
     * 设置分割线颜色
     *
     * @param color
     */
    public void setDividerColor(int color) {
        // Setting a color also makes the divider visible, overriding an earlier hide.
        divider.setVisibility(View.VISIBLE);
        divider.setBackgroundColor(color);
    }

    /**
     * 设置标题title颜色
     *
     * @param color
     */
    public void setTitleColor(int color) {
        // Stored for titles created later; the current title changes only when the center slot's
        // first child is a TextView.
        titleColor = color;
        if (layout_center.getChildCount() == 0) return;
        View v = layout_center.getChildAt(0);
        if (v != null && v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }
    }

    /**
     * 设置标题title字体大小
     *
     * @param size
     */
    public void setTitleTextSize(float size) {
        // Stored for later setTitle or setDropTitle calls; the current title is resized only if it
        // is a TextView.
        titleTextSize = size;
        if (layout_center.getChildCount() == 0) return;
        View v = layout_center.getChildAt(0);
        if (v != null && v instanceof TextView) {
            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * 设置标题
     *
     * @param imgId
     */
    public void setTitleImg(int imgId) {
        // The image is the background of an empty TextView, so setTitleColor and setTitleTextSize
        // reach it but have no text to change.
        TextView tv_title = new TextView(mContext);
        tv_title.setBackgroundResource(imgId);
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick(ACTIONBAR_TITLE, v);
                }
            }
        });

        layout_center.removeAllViews();
        layout_center.addView(tv_title);
        titleView = tv_title;

        // If a list view was set, setTitleListener replaces the ACTIONBAR_TITLE listener just
        // attached, because a View keeps only one click listener; this TextView has no right
        // compound drawable.
        setTitleListener();
        update();
    }

    /**
     * 自定义标题
     *
     * @param view
     */
    public void setTitleView(View view) {
        // Replaces any current title; the caller's own click listener on the view survives only if
        // setTitleListener does not overwrite it.
        layout_center.removeAllViews();
        layout_center.addView(view);
        titleView = view;

        setTitleListener();
        update();
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public TextView setTitle(String title) {
        TextView tv_title = new TextView(mContext);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setText(title);
        // The width is fixed at Variable.WIDTH minus 80dp, and longer text is ellipsized at the
        // end.
        LayoutParams params = new LayoutParams((Variable.WIDTH - toDip(80)), LayoutParams.MATCH_PARENT);
        tv_title.setLayoutParams(params);
        tv_title.setSingleLine();
        tv_title.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
        tv_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick(ACTIONBAR_TITLE, v);
                }
            }
        });
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        tv_title.setTextColor(titleColor);

        layout_center.removeAllViews();
        layout_center.addView(tv_title);
        titleView = tv_title;

        // The same listener replacement as in setTitleImg applies when a list view is set.
        setTitleListener();
        update();
        return tv_title;
    }

    /**
     * 更新布局
     */
    public void update() {
        // The left reserve is always actionWidth, not the left slot's real width. The right
        // reserve is layout_right.getWidth(), which reflects the last layout pass and is 0 before
        // the bar is first laid out.
        int leftWidth = actionWidth;
        int rightWidth = layout_right.getWidth();
        // Padding changes only when titleGravity equals exactly CENTER, LEFT or RIGHT; combined
        // values such as the constructor's CLIP_VERTICAL|LEFT leave the padding as it was.
        switch (titleGravity) {
            case Gravity.CENTER:
                // Both sides get the larger reserve so the text stays centered. Example at density
                // 2: actionWidth is 100 and a laid-out right slot of 180 px gives padding 180 on
                // each side; before layout it is 100 each.
                if (leftWidth <= rightWidth)
                    leftWidth = rightWidth;
                if (leftWidth == 0) {
                    leftWidth = actionWidth;
                }
                layout_center.setPadding(leftWidth, 0, leftWidth, 0);
                break;
            case Gravity.LEFT:
            case Gravity.RIGHT:
                if (leftWidth == 0) {
                    leftWidth = actionWidth;
                }
                // Asymmetric padding: actionWidth on the left and the right slot's measured width
                // on the right.
                layout_center.setPadding(leftWidth, 0, rightWidth, 0);
                break;
        }
    }

    /**
     * 设置左边actionView
     *
     * @param imgId
     */
    public void setActionView(int imgId) {
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundResource(imgId);
        // The default icon is a 40dp square.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(toDip(40), toDip(40)));
        setActionView(imageView);
    }

    /**
     * 设置左边actionview
     *
     * @param v
     */
    public void setActionView(View v) {
        // The left slot holds at most one view: any previous one is removed, and clicks report
        // ACTIONBAR_ICON.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick(ACTIONBAR_ICON, v);
                }
            }
        });
        layout_left.removeAllViews();
        layout_left.addView(v);
        update();
    }

    /**
     * 移除左边view
     */
    public void removeActionView() {
        // Does not call update(), which would give the same result anyway, since update() always
        // reserves actionWidth on the left.
        layout_left.removeAllViews();
    }

    /**
     * 添加右边图片菜单按钮
     *
     * @param mid
     * @param resId
     */
    public View addMenu(final int mid, int resId) {
        // If a view with this mid is already present, it is returned and resId is ignored;
        // otherwise a 45dp square image button is created through the three-argument overload.
        View v = layout_right.findViewWithTag(mid);
        if (v == null) {
            ImageView menuView = new ImageView(mContext);
            menuView.setImageResource(resId);
            v = addMenu(mid, menuView, false);
        }
        return v;
    }

    /**
     * 添加右边菜单按钮view
     *
     * @param mid
     * @param menuView
     */
    public View addMenu(final int mid, View menuView) {
        // A duplicate mid returns the existing view, and the passed menuView is not added. New
        // menus are appended after existing ones and tagged with the boxed mid so later lookups
        // find them.
        View v = layout_right.findViewWithTag(mid);
        if (v == null) {
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenuClick(mid, v);
                    }
                }
            });
            menuView.setTag(mid);
            menuView.setLayoutParams(new RelativeLayout.LayoutParams(toDip(45), toDip(45)));
            layout_right.addView(menuView);
            update();
            v = menuView;
        }
        return v;
    }

    /**
     * 添加菜单
     *
     * @param mid
     * @param menuView 自定义view
     * @param isView   是否自定义view following item
     */
    public View addMenu(final int mid, View menuView, boolean isView) {
        View v = layout_right.findViewWithTag(mid);
        if (v == null) {
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenuClick(mid, v);
                    }
                }
            });
            menuView.setTag(mid);
            // A custom view keeps a content-sized width; the height is 45dp in both cases.
            if (isView) {
                menuView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, toDip(45)));
            } else {
                menuView.setLayoutParams(new RelativeLayout.LayoutParams(toDip(45), toDip(45)));
            }
            layout_right.addView(menuView);
            update();
            v = menuView;
        }
        return v;
    }

    /**
     * 自定义menu
     *
     * @param mid
     * @param menuView
     * @return
     */
    public View addCustomerMenu(final int mid, View menuView) {
        View v = layout_right.findViewWithTag(mid);
        // Same duplicate and tagging rules as addMenu, but the caller's own layout params are
        // kept.
        if (v == null) {
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenuClick(mid, v);
                    }
                }
            });
            menuView.setTag(mid);
            layout_right.addView(menuView);
            update();
            v = menuView;
        }
        return v;
    }

    /**
     * 移除右侧按钮
     *
     * @param mid
     */
    public void removeMenu(int mid) {
        View v = layout_right.findViewWithTag(mid);
        // An unknown mid is a no-op.
        if (v != null) {
            layout_right.removeView(v);
            update();
        }
    }

    /**
     * 设置右侧按钮是否可用
     *
     * @param mid
     * @param isEnabled
     */
    public void enableMenu(int mid, boolean isEnabled) {
        View v = layout_right.findViewWithTag(mid);
        if (v != null) {
            // Only toggles the enabled state; a disabled view delivers no clicks, so its listener
            // callback stops.
            v.setEnabled(isEnabled);
        }
    }

    /**
     * 显示右侧进度条
     */
    public void showLoading() {
        // At most one progress bar is added. At index 0 it sits left of all menus, and it is 30dp
        // square.
        View v = layout_right.findViewWithTag(ACTIONBAR_PROGRESS);
        if (v == null) {
            ProgressBar bar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            bar.setLayoutParams(new LayoutParams((int) (30 * density), (int) (30 * density)));
            bar.setTag(ACTIONBAR_PROGRESS);
            layout_right.addView(bar, 0);
            update();
        }
    }

    /**
     * 右侧加载是否显示
     *
     * @return
     */
    public boolean isLoadingShowing() {
        View v = layout_right.findViewWithTag(ACTIONBAR_PROGRESS);
        return v != null;
    }

    /**
     * 隐藏右侧进度条
     */
    public void hideLoading() {
        View v = layout_right.findViewWithTag(ACTIONBAR_PROGRESS);
        if (v != null) {
            layout_right.removeView(v);
            update();
        }
    }

    /**
     * 隐藏底部分割线
     */
    public void hideDivider() {
        // Same effect as setDividerVisible(false).
        divider.setVisibility(View.GONE);
    }

    /**
     * 底部分割线是否显示
     *
     * @param isShow
     */
    public void setDividerVisible(boolean isShow) {
        divider.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置actionbar定位
     *
     * @param listview
     */
    public void setListView(View listview) {
        // May be called before or after the title is set; whichever comes last wires the tap.
        this.listView = listview;
        setTitleListener();
    }

    /**
     * Acts only once both a list view and a title exist. Tapping the center slot, or the title,
     * calls setSelection(0) on a ListView to jump to its first item.
     */
    private void setTitleListener() {
        if (listView == null || titleView == null) return;
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null && listView instanceof ListView) {
                    ((ListView) listView).setSelection(0);
                }
            }
        };
        layout_center.setOnClickListener(onClickListener);
        if (titleView instanceof TextView) {
            // Index 2 of getCompoundDrawables is the right drawable. A TextView title with a right
            // drawable keeps its own click listener, and only the surrounding slot gets the scroll
            // action.
            Drawable drawable = ((TextView) titleView).getCompoundDrawables()[2];
            if (drawable == null) {
                //title为文字，且无图片
                titleView.setOnClickListener(onClickListener);
            }
        } else {
            titleView.setOnClickListener(onClickListener);
        }
    }

}
