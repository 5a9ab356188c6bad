/*
 * Shows a looping image carousel: a RelativeLayout holding a SlideViewPager, a TextSwitcher title
 * and a TextView that draws an HTML row of cursor marks. Callers must call setSize first, then
 * setLayoutId or setLayoutView, then setImages, because the pager and every page take their layout
 * params from width and height. setImages builds the pages, installs the adapter and starts a
 * Handler timer that advances the pager every scollTime ms. Each page change lands in
 * onPageSelected, which updates the title and cursor (or hands off to an ImageSelectedCallback)
 * and re-arms the timer, while attach and detach restart and stop it.
 */
package com.zenbefen.android.factory.views.slide;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.viewpager.SlideViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SlideImageView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private SlideViewPager viewPager;
    /**
     * Cursor styles picked in changPinctureText; sliderStyle "2" forces UNDERLINEPOINT.
     */
    public static final int CIRCLEPOINT = 0;
    public static final int DASHPOINT = 1;
    public static final int UNDERLINEPOINT = 2;
    /**
     * HTML fragment for one cursor mark, built once when empty, so changing cursorStyle after the
     * first draw has no effect.
     */
    private String cursor;
    private String cursor_color;
    /**
     * Color of the marks for images that are not current.
     */
    private String cursor_color_def = "#f5f5f5";
    /**
     * Raw pager index, which runs far past the image count; take it modulo mCount to get the image
     * index.
     */
    private int currentPos = 0;
    private TextView cursorPoint;
    /**
     * Delay in milliseconds between automatic advances.
     */
    private int scollTime = 5000;
    private String sliderStyle = "";
    private List<View> views;
    private List<String> titles;
    private int cursorStyle = CIRCLEPOINT;
    private LinearLayout titlelayout;
    private TextSwitcher titleView;
    /**
     * Number of real images; views may hold more pages than this.
     */
    private int mCount;
    /**
     * Width and height stay 0 until setSize, and are applied to the pager and to every page.
     */
    private int width;
    private int height;
    private View root;
    private Map<String, String> module_data;
    private String showTitle;
    private int textColor =Color.WHITE;


    /**
     * Reads shouldShowSlideTitle and sliderStyle from the module data; with sliderStyle "1" the
     * title color comes from the main color scheme instead of white.
     */
    public SlideImageView(Context context, AttributeSet attrs, Map<String, String> module_data) {
        super(context, attrs);
        this.module_data = module_data;
        showTitle = ConfigureUtils.getMultiValue(module_data, "attrs/shouldShowSlideTitle", "");
        if (module_data != null) {
            sliderStyle = ConfigureUtils.getMultiValue(module_data, "attrs/sliderStyle", "");
            if(TextUtils.equals("1",sliderStyle)) {
                textColor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "");
            }
        }

    }

    /**
     * 初始化
     */
    private void initView() {
        // The factory makes both TextView children the switcher alternates between, so setText in
        // changPinctureText finds a view to fill.
        if (titleView != null) {
            titleView.setFactory(new ViewSwitcher.ViewFactory() {

                public View makeView() {
                    TextView tv = new TextView(getContext());
                    tv.setSingleLine(true);
                    tv.setTextColor(textColor);
                    tv.setTextSize(15);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    return tv;
                }
            });


            // Titles fade out and in when the page changes.
            Animation in = AnimationUtils.loadAnimation(getContext(),
                    android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(getContext(),
                    android.R.anim.fade_out);

            titleView.setInAnimation(in);
            titleView.setOutAnimation(out);
        }
    }

    public ViewPager getPager() {
        return viewPager;
    }

    public interface ImageSelectedCallback {
        public abstract void imageSelected(int pos, int realPos, View view);
    }

    private ImageSelectedCallback imageSelectedCallback;

    public String getShowTitle() {
        return showTitle;
    }

    /**
     * Returns 0 until setImages has filled views.
     */
    public int getCurrentPos() {
        if (viewPager != null && views != null && views.size() > 0) {
            // The pager index grows without bound, so modulo mCount gives the image index, also
            // when two images are doubled to four slots.
            return viewPager.getCurrentItem() % mCount;
        }

        return 0;
    }

    /**
     * Inflates layoutId, which must contain a SlideViewPager with id viewpager, sizes the pager
     * from width and height, and registers this view as its page listener.
     */
    public void setLayoutId(int layoutId) {
        root = LayoutInflater.from(getContext()).inflate(layoutId, null);
        addView(root);
        viewPager = (SlideViewPager) root.findViewById(R.id.viewpager);
        viewPager.setParentLayout(this);
        android.widget.RelativeLayout.LayoutParams pagerParams = new LayoutParams(
                width, height);
        viewPager.setLayoutParams(pagerParams);
        viewPager.setOnPageChangeListener(this);
        findOtherView(root);
    }

    /**
     * Same wiring as setLayoutId, but for a view the caller has already built.
     */
    public void setLayoutView(View view) {
        addView(view);
        viewPager = (SlideViewPager) view.findViewById(R.id.viewpager);
        viewPager.setParentLayout(this);
        android.widget.RelativeLayout.LayoutParams pagerParams = new LayoutParams(
                width, height);
        viewPager.setLayoutParams(pagerParams);
        viewPager.setOnPageChangeListener(this);
        findOtherView(view);
    }

    /**
     * 获取layout里面的View
     */
    private void findOtherView(View v) {
        // Any of these three may be missing from the layout, in which case it stays null and later
        // code skips it.
        titleView = (TextSwitcher) v.findViewById(R.id.title);
        cursorPoint = (TextView) v.findViewById(R.id.cursor_point);
        titlelayout = (LinearLayout) v.findViewById(R.id.news_header_text_layout);
        initView();
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public void setSliderStyle(String sliderStyle) {
        this.sliderStyle = sliderStyle;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void setScollTime(int scollTime) {
        this.scollTime = scollTime;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setCursorStyle(int cursorStyle) {
        this.cursorStyle = cursorStyle;
    }

    public interface LoadImageCallback {
        public abstract void loadImage(int pos, SlideImageViewItem view);
    }

    /**
     * Builds the pages and asks the callback to fill each with image i % mCount. With count 2 it
     * builds 4 pages loaded as images 0,1,0,1: with only two Views, the pages on both sides of the
     * current one would map to the same View, and instantiateItem would pull it from one slot into
     * the other.
     */
    public void setImages(int count, LoadImageCallback callback) {
        mCount = count;
        views = new ArrayList<View>();
        int c = mCount;
        if (mCount == 2) {
            c = mCount + 2;
        }

        for (int i = 0; i < c; i++) {
            SlideImageViewItem slidItem = new SlideImageViewItem(getContext(), this.module_data);
            slidItem.setLayoutParams(new LayoutParams(width, height));
            views.add(slidItem);
            callback.loadImage(i % mCount, slidItem);
        }

        // Installed only after views is filled, because the adapter reads it.
        viewPager.setAdapter(new ViewPagerAdapter());
        // A single image gets no page change event, so its title and cursor are set here directly.
        if (mCount == 1) {
            if (imageSelectedCallback != null) {
                imageSelectedCallback.imageSelected(currentPos, 0, this);
            } else {
                changPinctureText();
            }
        } else {
            // Starts deep in the endless range so the user can also swipe backward; mCount*200 is
            // a multiple of mCount, so it shows image 0 (count 5 gives 1000, and 1000 % 5 = 0).
            // Moving away from item 0 fires onPageSelected.
            viewPager.setCurrentItem(mCount * 200);
        }
        // Gives the pager an id so the BELOW rule set on titlelayout just below can refer to it.
        viewPager.setId(1);

        if(titlelayout != null){

            // The title bar is hidden unless shouldShowSlideTitle is "1".
            if(!TextUtils.equals("1",showTitle)) {

                if(titlelayout.getVisibility() == VISIBLE){
                    titlelayout.setVisibility(GONE);
                }

            }

            // With style "1" the title sits under the pager on a white band instead of over the
            // image.
            if(TextUtils.equals("1",showTitle)&&TextUtils.equals("1",sliderStyle)) {
                LayoutParams par = (LayoutParams) titlelayout.getLayoutParams();
                par.addRule(BELOW, viewPager.getId());
                titlelayout.setLayoutParams(par);
                titlelayout.setBackgroundColor(Color.WHITE);
            }

            // Style "2" keeps only the cursor marks, centered and filling the row, on a
            // transparent bar; the title text is shown inside each page instead.
            if(TextUtils.equals("2",sliderStyle)) {
                titlelayout.setBackgroundColor(Color.TRANSPARENT);
                if(titleView != null) {
                    titleView.setVisibility(GONE);
                }

                if(cursorPoint != null){
                    cursorPoint.setPadding(0,0,0,Util.toDip(5));
                    LinearLayout.LayoutParams cursorPointPar = (LinearLayout.LayoutParams) cursorPoint.getLayoutParams();
                    cursorPointPar.weight=1;
                    cursorPoint.setLayoutParams(cursorPointPar);
                    cursorPoint.setGravity(Gravity.CENTER);
                }

            }
        }

        // Pending messages are removed first so calling setImages again does not stack two timers.
        if (mCount > 1) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, scollTime);
        }
    }

    /**
     * Also hides or shows the inflated root, not only this container.
     */
    @Override
    public void setVisibility(int visibility) {
        if (root != null) {
            root.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    /**
     * Restarts the timer that onDetachedFromWindow cancelled, once the pages exist.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCount > 1 && views != null && viewPager != null) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, scollTime);
        }
    }

    /**
     * Stops the timer so the Handler does not keep advancing a detached pager.
     */
    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * viewpager适配器
     *
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages make swiping seem endless; a single image gets one page and
            // cannot be swiped.
            return mCount > 1 ? Integer.MAX_VALUE : 1;
        }

        /**
         * Pages are never removed here; the same View objects are reused, and instantiateItem
         * detaches a View from its old parent before adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // Maps the raw position onto the page list: with 3 views, position 601 gives page
                // 1. The View may still sit in the container under another position, so it is
                // removed before being added.
                View v = views.get(position % views.size());
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                container.addView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The View itself is the page key, matched by identity in isViewFromObject.
            return views.get(position % views.size());
        }
    }

    public void setImageSelectedCallback(ImageSelectedCallback imageSelectedCallback) {
        this.imageSelectedCallback = imageSelectedCallback;
    }

    @Override
    public void onPageScrollStateChanged(int positon) {
    }

    /**
     * 切换滚动
     */
    public void onPageScrolled(int position, float arg1, int arg2) {
    }

    /**
     * Stores the raw index and passes both it and the image index to the callback; re-arming the
     * timer means a manual swipe also waits a full interval before the next automatic advance.
     */
    @Override
    public void onPageSelected(int position) {
        currentPos = position;

        if (imageSelectedCallback != null) {
            imageSelectedCallback.imageSelected(currentPos, position % mCount, this);
        } else {
            changPinctureText();
        }

        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, scollTime);
    }

    /**
     * Created while this view is being constructed, so it posts to that thread's looper; each
     * message moves one page forward with animation, which calls onPageSelected, which posts the
     * next message.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (views.size() > 0) {
                viewPager.setCurrentItem(currentPos + 1, true);
            }

        }
    };

    /**
     * 改变文字和指示点
     */
    private void changPinctureText() {
        // Image index for the title and cursor, with negative results turned into 0; a missing
        // title for that index shows as an empty string.
        int pos = currentPos % mCount < 0 ? 0 : currentPos % mCount;
        if (titles != null && titleView != null) {
            titleView.setText(pos >= titles.size() ? "" : titles.get(pos));
        }
        if (mCount > 1 && cursorPoint != null) {
            // The highlight color is read from the theme once, with #2f8dd4 as the fallback.
            if (TextUtils.isEmpty(cursor_color)) {
                cursor_color = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "colorScheme/main", "#2f8dd4");
            }
            if(TextUtils.equals("2",sliderStyle)) {
                cursorStyle = SlideImageView.UNDERLINEPOINT;
                cursor_color = "#ffffff";
                cursor_color_def = "#c0c0c0";
            }
            if (TextUtils.isEmpty(cursor)) {
                switch (cursorStyle) {
                    case UNDERLINEPOINT:
                        cursor = "<b>▂▂&thinsp;&#8201;</b>";
                        break;
                    case DASHPOINT:
                        cursor = "<b>—  </b>";
                        break;
                    default:
                        cursor = "●&thinsp;&#8201;";
                        break;
                }
            }

            // One mark per image, with the current one in cursor_color: for 3 images and pos 1
            // that gives default, highlight, default.
            StringBuilder builder = new StringBuilder();
            int i = 0;
            while (i < mCount) {
                builder.append("<font color='" + (pos == i ? cursor_color : cursor_color_def) + "'>" + cursor + "</font>");
                i++;
            }
            cursorPoint.setText(Html.fromHtml(builder.toString()));
        }
    }
}
