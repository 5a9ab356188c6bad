/*
 * Lists the user's locally stored favorites in three swipeable tabs: articles, picture sets and
 * videos. Each tab is a ListViewLayout whose adapter is refilled from the favorites database
 * through FavoriteUtil for that tab's module. onCreate builds the action bar, a MyDataList pager
 * and the tab lists. onLoadMore maps a tab tag to the module "news", "vod" or "tuji" and replaces
 * that list's data. currentPosition is updated by the pager's onPageSelected and read by onResume
 * and the delete dialog to pick which list to reload. DataItem renders one FavorBean in a
 * picture-set or news/video layout, opens it on tap and offers deletion on long press.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.FavorBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.zenbefen.android.factory.views.viewstyle.item.ItemView;
import com.zenbefen.android.factory.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FavoriteActivity extends BaseSimpleActivity implements DataLoadListener {
    /**
     * Holds the adapter most recently filled by onLoadMore.
     */
    DataListAdapter adapter;
    private MyDataList pagerView;
    private List<View> views;
    private DisplayImageOptions options;
    /**
     * Index of the visible tab; it starts at 0, the first tab, and is changed only by
     * MyDataList.onPageSelected.
     */
    private int currentPosition;


    @Override
    protected void onResume() {
        super.onResume();
        if (views != null && views.size() > 0) {
            onLoadMore((ListViewLayout) views.get(currentPosition), true);
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Display options shared by every DataItem image load.
        options = ImageOption.def_50;
        initActionBar();
        // Built after initActionBar because the pager takes the action bar, and before initView,
        // which configures the pager's tab strip.
        pagerView = new MyDataList(mContext, R.layout.default_tag_pager_layout, module_data, actionBar);
        pagerView.getTagLayout().setShowType(1);
        pagerView.enableTabBar(true);
        initView();
        setContentView(pagerView, false);
    }

    private void initView() {
        // The numbers 1, 2 and 3 are the tab tags that onLoadMore maps to a module.
        List<TabData> tags = new ArrayList<TabData>();
        tags.add(new TabData("文章收藏", 1));
        tags.add(new TabData("图片收藏", 2));
        tags.add(new TabData("视频收藏", 3));
        LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) pagerView.getTagLayout().getLayoutParams();
        // Pushes the tab strip 45 dp down from the top of the pager.
        lpTab.topMargin = Util.toDip(45);
        pagerView.getTagLayout().setTabStateList(getColumnTextColor());
        //替换颜色
        ImageView cursor_underline = (ImageView) pagerView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
        // Colors the cursor underline with the theme's main color, falling back to #3d9ac6, and
        // clears its image so only the color shows.
        cursor_underline.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#3d9ac6"));
        cursor_underline.setImageDrawable(null);
        views = new ArrayList<View>();
        for (int i = 0; i < tags.size(); i++) {
            ListViewLayout listView = new ListViewLayout(FavoriteActivity.this, null, Util.toDip(80), 8);
            // Every tab reports loads to this activity, so a single onLoadMore serves all three
            // lists.
            listView.setListLoadCall(this);
            listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {

                @Override
                public ItemView getItemView() {
                    DataItem itemView = new DataItem(mContext);
                    return itemView;
                }
            }));
            listView.setTabData(tags.get(i));
            listView.setEmptyImage(R.drawable.favor_nodata_2x);
            // Pull-up paging is off because each load reads a module's whole favorite list from
            // the local database at once.
            listView.getListView().setPullLoadEnable(false);
            views.add(listView);
        }
        pagerView.setViews(views);
        pagerView.getTagLayout().setTags(tags);
    }


    /**
     * ColorStateList takes the first matching state set: unselected tabs (-state_selected) get
     * gray #757575, and the selected tab gets the theme's main color.
     */
    public static ColorStateList getColumnTextColor() {
        int selectColor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#3d9ac6");
        int defaultColor = Color.parseColor("#757575");
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected},
        };
        int[] color = new int[]{
                defaultColor,
                selectColor
        };
        return new ColorStateList(states, color);
    }


    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("我的收藏");
    }

    @Override
    protected void left2Right() {
        if (pagerView != null && pagerView.isNonLeftView()) {
            super.left2Right();
        }
    }


    @Override
    public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
        try {
            if (isRefresh) {
                xListLayout.updateRefreshTime();
            }
            adapter = xListLayout.getAdapter();
            ArrayList<FavorBean> list = null;
            String module = "";
            if ("1".equals("" + xListLayout.getTab().getTag())) {
                module = "news";
                list = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, module));
            } else if ("3".equals("" + xListLayout.getTab().getTag())) {
                module = "vod";
                list = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, module));
            } else {
                module = "tuji";
                list = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, module));
            }
            // Clearing before appending replaces the list, so repeated loads never duplicate
            // items.
            adapter.clearData();
            if (isRefresh) {
                xListLayout.updateRefreshTime();
            }
            adapter.appendData(list);
            xListLayout.setPullLoadEnable(false);


        } catch (Exception e) {
            // Any failure is only logged, and the finally block still calls showData(true) on the
            // list.
            e.printStackTrace();
        } finally {
            xListLayout.showData(true);
        }

    }

    /**
     * One inflated layout serves every module; setData toggles between its picture-set section and
     * its news/video section.
     */
    private class DataItem extends ItemView {
        ImageView mIndexPic, mIndexPic1, mIndexPic2, mIndexPic3;
        TextView mTitleNewsTv;
        TextView mTagTv;
        TextView mTimeTv;

        TextView mTimePicTv;
        TextView mCountPicTv;

        LinearLayout mNewsLayout;
        TextView mTitlePicTv;
        LinearLayout mPicLayout;

        public DataItem(Context context) {
            super(context);

            holder = LayoutInflater.from(mContext).inflate(R.layout.favor_list_item, null);
            mIndexPic = (ImageView) holder.findViewById(R.id.favor_news_pic_img);

            mIndexPic1 = (ImageView) holder.findViewById(R.id.favor_pic_img1);
            mIndexPic2 = (ImageView) holder.findViewById(R.id.favor_pic_img2);
            mIndexPic3 = (ImageView) holder.findViewById(R.id.favor_pic_img3);

            mTitleNewsTv = (TextView) holder.findViewById(R.id.favor_news_title_tv);
            mTagTv = (TextView) holder.findViewById(R.id.favor_tag_tv);
            mTimeTv = (TextView) holder.findViewById(R.id.favor_time_tv);

            mTimePicTv = (TextView) holder.findViewById(R.id.favor_time_tv_pic);
            mCountPicTv = (TextView) holder.findViewById(R.id.favor_count_tv_pic);
            mNewsLayout = (LinearLayout) holder.findViewById(R.id.favor_news_layout);

            mTitlePicTv =  (TextView) holder.findViewById(R.id.favor_pic_title_tv);
            mPicLayout =  (LinearLayout) holder.findViewById(R.id.favor_pic_layout);
        }

        @Override
        public void setData(int position, Object data) {
            FavorBean bean = (FavorBean) data;
            if (!TextUtils.isEmpty(bean.getModule_id())) {
                if ("tuji".equals(bean.getModule_id())) { //图片
                    mPicLayout.setVisibility(View.VISIBLE);
                    mNewsLayout.setVisibility(View.GONE);
                    mTagTv.setText("图览");

                    if (!TextUtils.isEmpty(bean.getPic1())) {
                        // Thumbnails are requested at 88 by 66 dp scaled by Variable.DESITY; e.g.
                        // a factor of 2.0 asks for 176 by 132 pixels.
                        ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(
                                bean.getPic1(), (int) (88 * Variable.DESITY),
                                (int) (66 * Variable.DESITY)), mIndexPic1, FavoriteActivity.this.options);
                    }
                    if (!TextUtils.isEmpty(bean.getPic2())) {
                        ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(
                                bean.getPic2(), (int) (88 * Variable.DESITY),
                                (int) (66 * Variable.DESITY)), mIndexPic2, FavoriteActivity.this.options);
                    }
                    if (!TextUtils.isEmpty(bean.getPic3())) {
                        ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(
                                bean.getPic3(), (int) (88 * Variable.DESITY),
                                (int) (66 * Variable.DESITY)), mIndexPic3, FavoriteActivity.this.options);
                    }

                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        mTitlePicTv.setText(bean.getTitle());
                    }

                    if (!TextUtils.isEmpty(bean.getSave_time())) {
                        // save_time is parsed as epoch milliseconds and shown as "yyyy-MM-dd
                        // HH:mm"; a non-numeric value throws NumberFormatException.
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(bean.getSave_time())));
                        mTimePicTv.setText("收藏时间:" + time);
                    }

                    // An empty count shows as "0图".
                    mCountPicTv.setText((TextUtils.isEmpty(bean.getCount()) ? "0" : bean.getCount()) + "图");
                } else if ("news".equals(bean.getModule_id())) { //新闻
                    mPicLayout.setVisibility(View.GONE);
                    mNewsLayout.setVisibility(View.VISIBLE);

                    // The play icon is hidden for news and shown for video, since both share the
                    // news section.
                    holder.findViewById(R.id.favor_vod_play_img).setVisibility(View.GONE);
                    mTagTv.setText("新闻");
                    if (!TextUtils.isEmpty(bean.getPic1())) {
                        ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean
                                .getPic1(), (int) (88 * Variable.DESITY),
                                (int) (66 * Variable.DESITY)), mIndexPic, FavoriteActivity.this.options);
                    }

                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        mTitleNewsTv.setText(bean.getTitle());
                    }
                } else if ("vod".equals(bean.getModule_id())) { // 视频
                    mPicLayout.setVisibility(View.GONE);
                    mNewsLayout.setVisibility(View.VISIBLE);

                    mTagTv.setText("视频");
                    holder.findViewById(R.id.favor_vod_play_img).setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(bean.getPic1())) {
                        ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(
                                bean.getPic1(), (int) (88 * Variable.DESITY),
                                (int) (66 * Variable.DESITY)), mIndexPic, FavoriteActivity.this.options);
                    }

                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        mTitleNewsTv.setText(bean.getTitle());
                    }
                }
            }

            // Runs for every module, filling the news section's time line even when the picture
            // section is the one shown.
            if (!TextUtils.isEmpty(bean.getSave_time())) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(bean.getSave_time())));
                mTimeTv.setText("收藏时间:" + time);
            }

            // A tap joins the module id with an {"id": data_id} map into a link and navigates with
            // Go2Util.
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", bean.getData_id());
                    Go2Util.goTo(mContext, Go2Util.join(bean.getModule_id(), "", map), "", "", null);
                }
            });

            // Returning true consumes the long press, so the tap listener does not also fire.
            holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    MyDialog dialog = new MyDialog(mContext);
                    dialog.setTitle("删除");
                    dialog.setMessage("确定删除该收藏?").addButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a removal the visible tab's adapter is reloaded with the
                            // removed item's module, which matches that tab because each tab
                            // only lists its own module.
                            FavoriteUtil.removeFavor(fdb, bean.getData_id(), bean.getModule_id());
                            // Reloads the visible tab's list from the database so the removed item
                            // disappears at once.
                            DataListAdapter tabAdapter = ((ListViewLayout) views.get(currentPosition)).getAdapter();
                            if (tabAdapter != null) {
                                ArrayList<FavorBean> list = new ArrayList<FavorBean>(FavoriteUtil.getFavorListByModule(fdb, bean.getModule_id()));
                                tabAdapter.clearData();
                                tabAdapter.appendData(list);
                            }

                        }
                    }).addButton("取消", null).show();

                    return true;
                }
            });
        }
    }


    /**
     * Pager subclass that keeps currentPosition in step with the selected page.
     */
    protected class MyDataList extends SimplePagerView {


        public MyDataList(Context context, int resId, Map<String, String> map,
                          HogeActionBar mActionBar) {
            super(context, resId, map, mActionBar);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // currentPosition is set before firstLoad, so onResume and the delete dialog then
            // target the newly shown tab.
            currentPosition = position;
            ((ListViewLayout) views.get(position)).firstLoad();
        }

        /**
         * True when the tab strip reports position 0, the first tab.
         */
        public boolean isNonLeftView() {
            return getTagLayout().getPostion() == 0;
        }

    }

}
