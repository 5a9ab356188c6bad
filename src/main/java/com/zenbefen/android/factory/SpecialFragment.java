/*
 * Shows a list of special items with an auto-advancing image banner as the list header.
 * getContentView builds the list layout, its header and the adapter. onStart schedules the first
 * refresh unless data is already shown. onLoadMore first fills an empty list from the response
 * cached under the request URL, then fetches that URL and rebuilds both the banner and the list.
 * createHeaderViews fills mPicViews, which IndexPagerAdapter and scrollPoint both read, and
 * restarts the Timer through change. The timer thread only posts to timerHandler, which turns the
 * pager; onDestroy cancels the timer.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.SpecialBean;
import com.zenbefen.android.factory.bean.SpecialSlideBean;
import com.zenbefen.android.factory.bean.Summary;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.ui.views.viewpager.ChildViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.SpecialListJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpecialFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

    /**
     * Page size sent as count; a reply with at least this many items keeps pull-to-load-more
     * enabled.
     */
    public static final int DETAULT_COUNT = 10;
    private ListViewLayout listViewLayout;// 整个view
    private MyAdapter adapter;
    private List<View> mPicViews;
    private RelativeLayout header_layout; //banner容器
    private ChildViewPager mPicViewPager;// 大图片ViewPager
    private RelativeLayout mContentView; //整个内容view
    private View mHeaderView;//表头View
    private TextView mCursorTextView;//可滑动的点
    private TextView mHeaderTitle;//表头标题
    private List<Summary> header_items; //表头数据
    private Timer timer;
    /**
     * Last banner page selected; it is kept across banner rebuilds.
     */
    private int index = 0;
    /**
     * Set in the finally block of the success callback, so it becomes true even when the reply is
     * invalid or fails to parse; once true, onStart stops triggering the automatic refresh.
     */
    private boolean dataIsInView = false;

    public SpecialFragment() {
        mPicViews = new ArrayList<View>();
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);

        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        int  menuHight = 0;
        // Integer.valueOf throws when the key is missing (null) or not numeric; the catch leaves
        // the height at 0.
        try {
            menuHight = Integer.valueOf(ConfigureUtils.template_map.get("menuHeight"));
        } catch (Exception e1) {
            // missing or malformed menu height keeps 0
        }
        // Both sizes go through Util.toDip: a fixed 45 and the configured menu height.
        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(menuHight));
        listViewLayout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
        // Registers this fragment as the load listener, so pull-to-refresh and load-more end up in
        // onLoadMore.
        listViewLayout.setListLoadCall(this);
        // initHeader uses listViewLayout's list view, so it must run after construction, and it
        // adds the header before setAdapter, as older ListView versions require.
        initHeader();
        adapter = new MyAdapter();
        listViewLayout.setAdapter(adapter);
        listViewLayout.setEmptyText("无相关数据");
        // Load-more stays off until a reply returns a full page.
        listViewLayout.getListView().setPullLoadEnable(false);
        // Inserted at index 0, so the list is drawn beneath the request and failure layouts that
        // are already in mContentView.
        mContentView.addView(listViewLayout, 0);
        return mContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!dataIsInView) {
            // The refresh runs 500 ms later on the thread that created this Handler, which is the
            // thread running onStart.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 500);
        }
        if (mContentView != null) {
            // Paired with removeIngoreView in onDestroy.
            ConfigureUtils.addIngoreView(mContentView);
        }
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        // Reads the adapter back from the layout passed in, so this local shadows the field.
        final MyAdapter adapter = (MyAdapter) xListLayout.getAdapter();
        // A refresh always asks from offset 0; load-more starts after the rows already held, e.g.
        // 20 rows give offset=20.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        // With 20 rows and load-more, the query gets "&count=10&offset=20" appended.
        final String url = ConfigureUtils.getUrl(api_data, "special") + "&count=" + DETAULT_COUNT + "&offset=" + offset;
        // The cache is only consulted for a refresh into an empty list, i.e. the first load; since
        // the offset is 0 there, the key matches what refresh responses are saved under.
        if (isRefresh && adapter.getCount() == 0) {
            DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                ArrayList<SpecialBean> specialItems = null;
                try {
                    SpecialSlideBean slideBean = SpecialListJsonUtil.getSpecialList(bean.getData());
                    if (slideBean!= null) {
                        specialItems = (ArrayList<SpecialBean>) slideBean.getList();
                        createHeaderViews(slideBean.getSlideImgs());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A parse failure leaves specialItems null. Nothing is appended in that case.
                adapter.clearData();
                if (specialItems != null)
                    adapter.appendData(specialItems);
                xListLayout.setRefreshTime(bean.getSave_time());
            }
        }
        // The network request runs even after cached data was shown, so fresh data replaces it
        // when it arrives.
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void successResponse(String response) {
                try {
                    // Returning here still runs the finally block below.
                    if (!ValidateHelper.isValidData(mActivity, response))
                        return;
                    // Only refresh responses are saved, under the offset-0 URL that the first-load
                    // cache lookup uses.
                    if (isRefresh)
                        Util.save(fdb, DBListBean.class, response, url);

                    SpecialSlideBean slideBean = SpecialListJsonUtil.getSpecialList(response);
                    if (slideBean== null) {
                        return;
                    }
                    ArrayList<SpecialBean> specialItems = (ArrayList<SpecialBean>) slideBean.getList();
                    // The banner is rebuilt from every reply, including load-more pages; a reply
                    // without slides hides it.
                    createHeaderViews(slideBean.getSlideImgs());
                    // An empty page leaves the current rows untouched, even on refresh, and turns
                    // load-more off.
                    if (specialItems.size() == 0) {
                        if (!isRefresh)
                            CustomToast.showToast(mContext, "没有更多数据");
                        listViewLayout.getListView().setPullLoadEnable(false);
                    } else {
                        if (isRefresh) {
                            // Rows are cleared only once a refresh has brought new items, so the
                            // old list stays visible until then.
                            adapter.clearData();
                            xListLayout.updateRefreshTime();
                        }
                        adapter.appendData(specialItems);
                        xListLayout.setRefreshTime(System.currentTimeMillis() + "");
                        // A full page of 10 keeps load-more on; 7 items mean the end was reached,
                        // so it is turned off.
                        listViewLayout.getListView().setPullLoadEnable(specialItems.size() >= DETAULT_COUNT ? true : false);
                    }
                } catch (Exception e) {
                } finally {
                    // Runs on success, on an invalid reply, on an early return or on a swallowed
                    // exception; the error listener does neither of these steps.
                    dataIsInView = true;
                    listViewLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The failure path leaves dataIsInView false, so the next onStart tries again.
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    @Override
    public void back() {
        super.back();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread from posting to timerHandler after the views are gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mContentView != null)
            ConfigureUtils.removeIngoreView(mContentView);
    }

    private void initHeader() {
        // The banner is full screen width (the DESITY term subtracts 0) and 0.487 of that high,
        // e.g. width 720 gives height 350.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (Variable.WIDTH - Variable.DESITY
                * 0.0F), (int) ((Variable.WIDTH - Variable.DESITY * 0.0F) * 0.487F));
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.vote_header_layout, null);
        mPicViewPager = (ChildViewPager) mHeaderView.findViewById(R.id.imgViewPager);
        mPicViewPager.setLayoutParams(lp);
        mCursorTextView = (TextView) mHeaderView.findViewById(R.id.cursor_point);
        mHeaderTitle = (TextView) mHeaderView.findViewById(R.id.title);
        header_layout = (RelativeLayout) mHeaderView.findViewById(R.id.pager_layout);
        // The banner becomes the list's header row, so it scrolls with the items.
        listViewLayout.getListView().addHeaderView(mHeaderView);
    }

    private void createHeaderViews(final List<Summary> imgUrls) {
        // With no slides the banner is hidden; the previous pager adapter and timer are left as
        // they are.
        if (imgUrls == null || imgUrls.size() == 0) {
            if (header_layout.getVisibility() == View.VISIBLE)
                header_layout.setVisibility(View.GONE);
            return;
        }

        if (header_layout.getVisibility() == View.GONE)
            header_layout.setVisibility(View.VISIBLE);

        View view;
        // scrollPoint reads titles from this list, and it has the same size as mPicViews.
        header_items = imgUrls;
        DisplayImageOptions header_options = ImageOption.def_trans;
        // Page views are inflated fresh on every rebuild; the old ones are dropped here.
        mPicViews.clear();
        int size = imgUrls.size();
        for (int i = 0; i < size; i++) {
            view = LayoutInflater.from(mContext).inflate(R.layout.news_header_item_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.header_img);
            // Each image is requested at screen width by 0.486 of it.
            ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(imgUrls.get(i).getContent(),
                    Variable.WIDTH, (int) (Variable.WIDTH * 0.486)), imageView, header_options);
            mPicViews.add(view);
            // The tag carries the slide's Summary to the click handler.
            imageView.setTag(imgUrls.get(i));
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Summary summary = (Summary) v.getTag();
                    if (summary == null) {
                        return;
                    }
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("id", summary.getId());
                    args.put("title", summary.getTitle());

                    // Opens the detail screen, passing the slide's id and title as arguments.
                    Go2Util.goTo(mContext, Go2Util.join(sign, "SpecialDetail", args), "", "", null);
                }

            });
        }

        // A new adapter makes the pager re-read the rebuilt mPicViews.
        mPicViewPager.setAdapter(new IndexPagerAdapter());
        // index survives reloads, so the pager tries to return to the last page shown. If the new
        // list is shorter, the pager starts again from the first page.
        if (index >= imgUrls.size())
            index = 0;
        mPicViewPager.setCurrentItem(index);
        scrollPoint(index);
        // Restarts the auto-advance timer for the new page count.
        change(imgUrls.size());
        mPicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                index = position;
                scrollPoint(position);
                // Every selection, including the ones the timer makes, restarts the timer, so the
                // next automatic move comes 3 s after each page change; the 5 s period is never
                // reached.
                change(imgUrls.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    // advances the banner by one page; msg.what carries the page count
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The page count arrives in msg.what, as sent by change.
            int count = msg.what;
            int currentItem = mPicViewPager.getCurrentItem();
            try {
                // The modulo wraps from the last page to the first, e.g. count 4 and current page
                // 3 go to page 0.
                mPicViewPager.setCurrentItem((currentItem + 1) % count, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void change(final int listSize) {
        // Cancels any earlier timer so only one is ever posting.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's thread; it only sends a message, and the pager is moved in
                // timerHandler.
                timerHandler.sendEmptyMessage(listSize);
            }
        };
        // First tick after 3000 ms, then one every 5000 ms.
        timer.schedule(task, 3000, 5000);
    }

    private void scrollPoint(int new_position) {// 下面的圆点
        // Color of the selected dot from module config, with a fallback default.
        String but_color = ConfigureUtils.getMultiValue(
                module_data, "attrs/button_backgroundcolor", "#2f8dd4");
        StringBuilder builder = new StringBuilder();
        // One dot per page; e.g. 3 pages at position 1 give white, highlighted, white.
        for (int i = 0; i < mPicViews.size(); i++) {
            builder.append("<font color='"
                    + (new_position == i ? but_color : "#ffffff")
                    + "'>● </font>");
        }

        mCursorTextView.setText(Html.fromHtml(builder.toString()));
        if (header_items != null && header_items.size() > 0) {
            // Shows the title of the selected slide below the pager.
            mHeaderTitle.setText(header_items.get(new_position).getTitle());
        }
    }

    private class IndexPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPicViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions still inside the current list remove the stored view; any other position
            // removes the object the pager holds.
            if (position < mPicViews.size()) {
                ((ViewPager) container).removeView(mPicViews.get(position));
            } else {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View objects serve as pages and as pager keys, so isViewFromObject compares
            // them by identity.
            View v = mPicViews.get(position);
            // A view that already has a parent is only logged, not added a second time.
            if (v.getParent() != null) {
                Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
            } else {
                ((ViewPager) container).addView(v, 0);
            }
            return v;
        }
    }

    private class MyAdapter extends DataListAdapter {
        private LayoutInflater mInflater;
        private int width = 0;
        private int height = 0;
        private LinearLayout.LayoutParams params;
        private int card_Horizontal_Space;
        private int car_Vertical_Space;

        class ViewHolder {
            ImageView img1;
            TextView title1;
            TextView time;
            LinearLayout item_title_layout;
            LinearLayout special_item_layout;
        }

        public MyAdapter() {
            mInflater = LayoutInflater.from(mContext);
            width = Variable.WIDTH;
            // Rows are full width with a 320:113 ratio, e.g. width 720 gives height 254.
            height = width * 113 / 320;
            params = new LinearLayout.LayoutParams(width, height);
            // Integer.valueOf throws NumberFormatException in this constructor if the configured
            // spacing is not numeric.
            card_Horizontal_Space = Util.parseSize320(Integer.valueOf(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0")));
            car_Vertical_Space = Util.parseSize320(Integer.valueOf(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0")));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void appendData(ArrayList data) {
            // items comes from DataListAdapter; appending always notifies the list.
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            // Does not notify; every caller appends new data right after, which refreshes the
            // view.
            items.clear();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row and caches its children in a ViewHolder only when there is no
            // recycled view; recycled rows reuse the holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.special_list_item, null);
                holder.img1 = (ImageView) convertView.findViewById(R.id.item_img);
                holder.title1 = (TextView) convertView.findViewById(R.id.item_text);
                holder.time = (TextView) convertView.findViewById(R.id.item_time);
                holder.item_title_layout = (LinearLayout) convertView.findViewById(R.id.item_title_layout);
                holder.special_item_layout = (LinearLayout) convertView.findViewById(R.id.special_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // All rows share one LayoutParams object with the fixed image size.
            holder.img1.setLayoutParams(params);
            SpecialBean bean = (SpecialBean) items.get(position);
            holder.title1.setText(bean.getTitle());
            // create_time is in seconds and is scaled to milliseconds; Long.parseLong throws from
            // getView if it is not numeric.
            String time = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date(Long.parseLong(bean.getCreate_time()) * 1000));
            holder.time.setText(time + "");
            ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getImgUrl(), width, height),
                    holder.img1, ImageOption.def_50);

            // Margins and card color are applied only when a spacing is positive; with both at 0
            // the layout's own params stay in place.
            if (card_Horizontal_Space > 0 || car_Vertical_Space > 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(card_Horizontal_Space, car_Vertical_Space, card_Horizontal_Space, 0);
                holder.special_item_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#00000000"));
                holder.special_item_layout.setLayoutParams(layoutParams);
            }

            // Title and time are hidden unless the config sets a value other than "0", and "0" is
            // the default.
            if ("0".equals(ConfigureUtils.getMultiValue(module_data, "attrs/showTitle", "0"))) {
                holder.item_title_layout.setVisibility(View.GONE);
            } else {
                holder.item_title_layout.setVisibility(View.VISIBLE);
            }
            if ("0".equals(ConfigureUtils.getMultiValue(module_data, "attrs/showTime", "0"))) {
                holder.time.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
            }

            // The listener is rebound each time with the row's current position, so recycled rows
            // open the right item.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Reads through the fragment's adapter field, the same instance set on the
                    // list in getContentView.
                    SpecialBean bean = (SpecialBean) adapter.getItem(position);
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("id", bean.getId());
                    args.put("title", bean.getTitle());
                    Go2Util.goTo(mContext, Go2Util.join(sign, "SpecialDetail", args), "", "", null);
                }

            });
            return convertView;
        }
    }
}
