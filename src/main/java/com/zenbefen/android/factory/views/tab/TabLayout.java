/*
 * A horizontally scrolling tab strip whose children are built from a list of TabData. A
 * RelativeLayout child, added from XML or inflated by setTags with a layout id, is caught in
 * onChildViewAdded; it supplies the cursor view, and a LinearLayout of tag views is inserted into
 * it. setModule_data reads the height, font size, spacing, colors and layout mode from the config
 * map, and setTags then builds one view per tag and wires its clicks to the pager and listener.
 * TabPagerView calls move while pages scroll and updatePosition when a page is selected. The
 * container must be attached before setModule_data or setTags, because both use mCursorView and
 * mTagsContainer.
 */
package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 标签控件：均分或滚动显示
 *
 */
public class TabLayout extends HorizontalScrollView implements ViewGroup.OnHierarchyChangeListener {

    protected Context mContext;
    /**
     * Data for each tag; its size is mirrored in tagSize.
     */
    private List<TabData> tags;  //标注显示的数据
    /**
     * Views built by initTags, in the same order as tags and the children of mTagsContainer.
     */
    private List<View> tagViews; //标签view
    private LinearLayout mTagsContainer;
    private RelativeLayout mContainer;
    /**
     * Highlight view whose width and left margin are moved under the selected tag.
     */
    private View mCursorView; //选中的view
    private Map<String, String> module_data;

    private ImageView mCursorLine;
    public static final int DEFAULT_COUNT = 5;
    /**
     * Weight mode gives every tag the same fixed width; scroll mode lets each tag wrap its content
     * so the strip can scroll.
     */
    public static final int SHOW_BY_WEIGHT = 1;
    public static final int SHOW_BY_SCOLL = 2;
    private int tabShowType = SHOW_BY_SCOLL;
    private int maxCount = DEFAULT_COUNT;

    private RelativeLayout.LayoutParams lpCursor;
    private ColorStateList tabStateList;
    private TabPagerView tagPagerView; //viewPager
    private InitTagCallback initTagCallback; //自定tag

    private int tagSize = 0;
    /**
     * Index of the currently selected tag; updatePosition reads it to clear the previous selection
     * and then overwrites it.
     */
    private int postion = 0;
    /**
     * WRAP_CONTENT is negative, so in scroll mode the width > 0 check in initTags leaves each
     * tag's width as inflated.
     */
    private int itemWidth = 0;
    private int tagPading = Util.toDip(12);
    /**
     * Kept in dp; it is converted with Util.toDip when applied to the layout params.
     */
    private int tagHeight = 35;
    private float textSize = 15;
    private DisplayMetrics dm;
    private boolean isOutLink;

    /**
     * 横向padding
     */
    private int extraWidthPixels = 0;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initData();
    }

    private void initData() {
        setHorizontalScrollBarEnabled(false);
        setOnHierarchyChangeListener(this);
        dm = getResources().getDisplayMetrics();
        tagViews = new ArrayList<View>();
    }

    private OnPageSelectListener pageSelectListener;

    /**
     * Needs this view's layout params and mCursorView to exist already. A columnAverage of "0"
     * selects scroll mode and any other value selects weight mode. The alpha strings are
     * fractions, so "0.5" becomes (int) 127.5 = 127. A value that is not a number makes
     * Float.valueOf throw.
     */
    private void setModuleDataToView() {
        tagHeight = ConfigureUtils.getMultiNum(module_data, "attrs/columnHeight", 35);
        TabLayout.this.getLayoutParams().height = Util.toDip(tagHeight);
        textSize = ConfigureUtils.getMultiNum(module_data, "attrs/columnFontSize", 15);
        tagPading = Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/columnSpace", 12));
        tabStateList = ConfigureUtils.getTabTextColor(module_data);
        tabShowType = ("0".equals(ConfigureUtils.getMultiValue(module_data, "attrs/columnAverage", "0"))) ? SHOW_BY_SCOLL : SHOW_BY_WEIGHT;
        TabLayout.this.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/columnBackgroundColor", "#ffffff"));
        TabLayout.this.getBackground().setAlpha((int) (255 * Float.valueOf(ConfigureUtils.getMultiValue(module_data, "attrs/columnBackgroundColorAlpha", "1"))));
        mCursorView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/columnCheckedBackgroundColor", "#00000000"));
        mCursorView.getBackground().setAlpha((int) (255 * Float.valueOf(ConfigureUtils.getMultiValue(module_data, "attrs/columnCheckedBackgroundColorAlpha", "1"))));
        // The underline is optional in the container layout; when present, it gets its color and a
        // height converted from columnUnderLineHeight.
        mCursorLine = (ImageView) mContainer.findViewById(R.id.cursor_underline);
        if (mCursorLine != null) {
            mCursorLine.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#3d9ac6"));
            mCursorLine.setImageDrawable(null);
            RelativeLayout.LayoutParams cursor_paramgs = (RelativeLayout.LayoutParams) mCursorLine.getLayoutParams();
            cursor_paramgs.height = Util.dip2px(ConfigureUtils.getMultiNum(module_data, "attrs/columnUnderLineHeight", 1));
            mCursorLine.setLayoutParams(cursor_paramgs);
        }
    }

    /**
     * Index 1 puts the tag row right after the container's first child in drawing order. The row
     * takes its width and height from the container's own layout params.
     */
    private void initTagView(RelativeLayout container) {
        this.mContainer = container;
        mCursorView = mContainer.findViewById(R.id.cursor);
        //Tags Container
        mTagsContainer = new LinearLayout(TabLayout.this.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mContainer.getLayoutParams().width, mContainer.getLayoutParams().height);
        lp.gravity = Gravity.CENTER;
        mTagsContainer.setLayoutParams(lp);
        mContainer.addView(mTagsContainer, 1);
    }

    /**
     * 自定义tag布局
     *
     * @param testViewId
     */
    public void setTagItemLayout(final int testViewId) {
        // The inflated layout's root must be a TextView. textSize, tagPading and tabStateList are
        // read when each view is built, so values set by setModule_data only apply to tags created
        // afterwards.
        initTagCallback = new InitTagCallback() {
            @Override
            public View getView(int position, TabData bean) {
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(testViewId, null);
                textView.setText(bean.getTitle());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textView.setPadding(tagPading, Util.toDip(2), tagPading, Util.toDip(2));
                if (tabStateList != null) {
                    textView.setTextColor(tabStateList);
                }
                return textView;
            }
        };

    }

    /**
     * Fewer than 4 tags forces weight mode, overriding the configured type. Example: with a 1080
     * px screen, no extra width and maxCount 5, seven tags get 1080 / 5 = 216 px each, and three
     * tags get 1080 / 3 = 360 px.
     */
    private void initTags() {
        if (tags.size() < 4) {
            tabShowType = SHOW_BY_WEIGHT; //小于4个平分
        }
        if (tabShowType == SHOW_BY_SCOLL) {
            itemWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else if (tabShowType == SHOW_BY_WEIGHT) {
            if(tags.size() > maxCount){
                itemWidth = (dm.widthPixels - extraWidthPixels) / maxCount;
            }else {
                itemWidth = (dm.widthPixels - extraWidthPixels) / tags.size();
            }
        }
        // Rebuilding drops every previous tag view, so setTags can be called again with a new
        // list.
        mTagsContainer.removeAllViews();
        tagViews.clear();
        if (initTagCallback == null) {
            setTagItemLayout(R.layout.default_tag_item_layout);
        }
        for (int i = 0; i < tags.size(); i++) {
            View tagView = initTagCallback.getView(i, tags.get(i));
            mTagsContainer.addView(tagView, i);
            // Each tag matches the strip's height; this works only because addView has already
            // given the tag layout params.
            tagView.getLayoutParams().height = TabLayout.this.getLayoutParams().height;
            if (itemWidth > 0) {
                tagView.getLayoutParams().width = itemWidth;
            }
            tagViews.add(tagView);
            // The position is stored on the view and parsed back in the click handler; if parsing
            // fails, the handler falls back to 0.
            tagView.setTag(i);
            tagView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int tPostion = 0;
                    try {
                        tPostion = Integer.parseInt(v.getTag() + "");
                    } catch (Exception e) {
                    }

                    if (tagPagerView != null)
                        tagPagerView.getViewPager().setCurrentItem(tPostion, true);
                    //给外用
                    if (pageSelectListener != null) {
                        pageSelectListener.onPageSelect(tPostion);
                    }
                }
            });
        }
        // Cached here for move, which updates these params on every scroll callback.
        lpCursor = (RelativeLayout.LayoutParams) mCursorView.getLayoutParams();
        if (null != tags && tags.size() > 0) {
            // Deferred by 100 ms: updatePosition reads getWidth and getLeft, which stay zero until
            // the tags have been laid out. The call also tells the pager that page 0 is selected.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePosition(0, true);
                    if (tagPagerView != null)
                        tagPagerView.onPageSelected(0);
                }
            }, 100);
        }

    }

    /**
     * 根据ViewPager滑动的偏移量来移动下划线
     *
     * @param currentPosition        当前的位置
     * @param currentPositionOffset  要向右移动的偏移量 [0,1)
     */
    public void move(int currentPosition, float currentPositionOffset) {

        // Linear interpolation between the current tab and the next one. Example: current bounds
        // 0–200, next bounds 200–320, offset 0.25 give left 50, right 230, width 180.
        View currentTab = mTagsContainer.getChildAt(currentPosition);
        if (currentTab != null) { // 可能currentTab为空
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // On the last tag, or with no offset, the cursor matches the current tab alone; the
            // tagSize - 1 guard makes sure a next child exists.
            if (currentPositionOffset > 0f && currentPosition < tagSize - 1) {
                View nextTab = mTagsContainer.getChildAt(currentPosition + 1);
                float nextTabLeft = nextTab.getLeft();
                float nextTabRight = nextTab.getRight();
                // 更新下划线位置
                lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
                lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
            }
            // 更新下划线位置
            lpCursor.width = (int) (lineRight - lineLeft);
            lpCursor.leftMargin = (int) lineLeft;
            mCursorView.setLayoutParams(lpCursor);
            mCursorView.invalidate();
        }
    }

    /**
     * A pos or postion past the view list falls back to the first view for the selected state.
     * When widthUnderline is false, the cursor is left where move last put it.
     */
    public void updatePosition(int pos, boolean widthUnderline) {
        View vNext;
        if (pos < tagViews.size()) {
            vNext = tagViews.get(pos);
        } else {
            vNext = tagViews.get(0);
        }
        View vPrev;
        if (postion < tagViews.size()) {
            vPrev = tagViews.get(postion);
        } else {
            vPrev = tagViews.get(0);
        }
        vPrev.setSelected(false);
        vNext.setSelected(true);

        if (widthUnderline) {
            int width = vNext.getWidth();
            int posNext = vNext.getLeft();
            lpCursor = (RelativeLayout.LayoutParams) mCursorView.getLayoutParams();
            lpCursor.width = width;
            lpCursor.leftMargin = posNext;
            mCursorView.setLayoutParams(lpCursor);
            mCursorView.invalidate();
        }
        postion = pos;
        int location[] = new int[2];
        vNext.getLocationOnScreen(location);
        // Scrolls so the chosen tab's center lands at the screen center. Example: screen 1080, tab
        // at x 900 with width 200 gives 900 - 540 + 100 = 460 px to the right.
        if (location[0] + vNext.getWidth() / 2 != dm.widthPixels / 2) {
            smoothScrollBy(location[0] - (dm.widthPixels / 2) + (vNext.getWidth() / 2), 0);
        }
        // The flag is cleared on every selection. A TagBean with a link URL opens that link
        // through Go2Util, sets the flag, and 300 ms later switches back to index 0.
        setOutLink(false);
        if(tags.get(pos).getTag() instanceof TagBean){
            TagBean bean = (TagBean) tags.get(pos).getTag();
            if(!TextUtils.isEmpty(bean.getLinkUrl())){
                setOutLink(true);
                Go2Util.goTo(mContext,"", bean.getLinkUrl(), "", null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentIndex(0);
                    }
                }, 300);

            }
        }

    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Any RelativeLayout child, including the one setTags(tags, titleLayout) adds, becomes the
        // container for the cursor and the tag row.
        if (child instanceof RelativeLayout) {
            initTagView((RelativeLayout) child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    public void setExtraWidthPixels(int extraWidthPixels) {
        this.extraWidthPixels = extraWidthPixels;
    }

    public void setTags(List<TabData> tags) {
        // An empty or null list is rejected before any state changes.
        if (tags == null || tags.size() == 0) {
            throw new RuntimeException("标签数不能为0");
        }
        this.tags = tags;
        tagSize = tags.size();
        initTags();
    }



    public void setTags(List<TabData> tags, int titleLayout) {
        if (tags == null || tags.size() == 0) {
            throw new RuntimeException("标签数不能为0");
        }
        this.tags = tags;
        tagSize = tags.size();
        // Adding the inflated container runs onChildViewAdded, which sets up mTagsContainer before
        // initTags uses it.
        RelativeLayout container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(titleLayout, null);
        this.addView(container);
        initTags();
    }

    public void setTagPagerView(TabPagerView tagPagerView) {
        this.tagPagerView = tagPagerView;
    }

    public void setInitTagCallback(InitTagCallback initTagCallback) {
        this.initTagCallback = initTagCallback;
    }

    public interface InitTagCallback {
        View getView(int position, TabData bean);
    }

    public void setModule_data(Map<String, String> module_data) {
        this.module_data = module_data;
        setModuleDataToView();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public boolean isOutLink() {
        return isOutLink;
    }

    public void setOutLink(boolean isOutLink) {
        this.isOutLink = isOutLink;
    }

    public void setShowType(int showType) {
        this.tabShowType = showType;
    }

    public void setTabStateList(ColorStateList tabStateList) {
        this.tabStateList = tabStateList;
    }

    /**
     * Same path as a tag click: moves the pager with animation if one is attached, then notifies
     * the listener.
     */
    public void setCurrentIndex(int index) {
        if (tagPagerView != null)
            tagPagerView.getViewPager().setCurrentItem(index, true);
        //给外用
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelect(index);
        }
    }

    public void setPageSelectListener(OnPageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    public int getTagHeight() {
        return tagHeight;
    }

    public float getTextSize() {
        return textSize;
    }

    public View getCursorView() {
        return mCursorView;
    }

    public int getPostion() {
        return this.postion;
    }

    public int getSize() {
        return tagSize;
    }

    public List<TabData> getTags() {
        return tags;
    }
}
