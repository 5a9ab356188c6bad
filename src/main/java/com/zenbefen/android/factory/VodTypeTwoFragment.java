/*
 * Shows a video column screen: a pull-to-refresh list of columns, each row with an icon, a name
 * and a grid of sub-columns, plus a sliding header of featured items with previous and next
 * buttons. The list and the header are each filled first from a database cache keyed by request
 * URL and then from the network, and fresh responses are saved back under the same URL. Each list
 * response that holds items starts one sub-column request per row; the JSON strings that come back
 * are kept in a map keyed by row id and parsed again each time a row is drawn. Tapping a header
 * image, a row icon or a sub-column opens an audio or a video detail page, chosen by whether
 * is_audio equals "1".
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.ui.views.MyGridView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.slide.SlideImageView;
import com.zenbefen.android.factory.views.slide.SlideImageViewItem;
import com.zenbefen.android.factory.widget.CustomToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简述：视频界面
 */
public class VodTypeTwoFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

    private ListViewLayout listViewLayout;
    private RelativeLayout mContentView;
    /**
     * Becomes true once a list response has reached the success callback; until then every onStart
     * schedules a fresh list load.
     */
    private boolean dataIsInView = false;
    private SlideImageView slideImageView;
    /**
     * Featured items for the slide header; stays null until a header cache read or response
     * parses, which drives the failure-layout choice in loadHeader.
     */
    private ArrayList<VodBean> header_items;
    private ImageView leftBtn, rightBtn;

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // This local shadows the mContentView field, so the field is not assigned by this method.
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
                R.layout.main_layout, null);

        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(
                module_data, "attrs/listBackground", ""));

        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        // mRequestLayout and mLoadingFailureLayout are inherited fields; later loads toggle them
        // as the loading spinner and the tap-to-retry overlay.
        mRequestLayout = (LinearLayout) mContentView
                .findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView
                .findViewById(R.id.loading_failure_layout);

        listViewLayout = new ListViewLayout(mContext, null,
                Util.toDip(45), Util.toDip(64));

        slideImageView = new SlideImageView(mContext, null, module_data);
        // Width by half the width, a 2:1 banner; for example a width of 1080 gives 1080 x 540.
        slideImageView.setSize(Variable.WIDTH, Variable.WIDTH / 2);
        slideImageView.setLayoutId(R.layout.vod_header);

        // The arrow buttons live inside the header layout, so they are looked up through the slide
        // view after setLayoutId has been applied.
        leftBtn = (ImageView) slideImageView.findView(R.id.vod_header_left_btn);
        rightBtn = (ImageView) slideImageView.findView(R.id.vod_header_right_btn);

        // The fragment itself is the load callback, so a pull-to-refresh calls back into
        // onLoadMore.
        listViewLayout.setListLoadCall(this);
        // onLoadMore later casts the list adapter to MyAdapter, so this adapter type must stay in
        // place.
        listViewLayout.setAdapter(new MyAdapter());
        listViewLayout.setEmptyText("无相关数据");
        // Pull-up paging is off; the whole column list comes from one request.
        listViewLayout.getListView().setPullLoadEnable(false);
        // Scales 60 by screen density; at a density of 3 the progress offset is 180 px.
        listViewLayout.showRefreshProgress((int) (60 * Variable.DESITY));
        // Index 0 draws the list first, behind the request and failure overlays from the layout.
        mContentView.addView(listViewLayout, 0);
        setListener();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Delays the first list load by 500 ms while the request overlay is shown; the load always
        // runs as a refresh, so the cache is rewritten and the list replaced.
        if (!dataIsInView) {

            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 500);

        }
        // Only acts when the mContentView field has been set, which getContentView does not do.
        if (mContentView != null) {
            ConfigureUtils.addIngoreView(mContentView);
        }
    }


    protected void setListener() {
        // A tap on the failure overlay retries the header load, not the list, and shows the
        // spinner again.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                loadHeader();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });
        // The arrows post messages 0 and 1 to the handler below rather than moving the pager
        // directly.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(0);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Fetches the sub-columns of one column and stores the raw JSON under its id, then redraws the
     * list so getView can build that row's grid.
     */
    private void loadSubColumn(final String fid, final MyAdapter adapter) {
        String url = ConfigureUtils.getUrl(api_data, "sub_column") + "&fid=" + fid;
        // Each call replaces the whole cache with a new empty map, so sub-column JSON stored by
        // earlier calls is dropped; a response is put into whichever map is current when it
        // arrives.
        map = new HashMap<>();
        mDataRequestUtil.request(url,
                new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String json) {
                        // Empty responses and errors store nothing, so that row's grid stays
                        // hidden.
                        if (!TextUtils.isEmpty(json)) {
                            map.put(fid, json);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                    }
                });

    }

    /**
     * Message 0 steps the header pager back one page unless it is at page 0; message 1 steps it
     * forward while the current page is below the header item count.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (slideImageView.getCurrentPos() > 0) {
                    slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() - 1);
                }
            } else if (msg.what == 1) {
                if (slideImageView.getCurrentPos() < header_items.size()) {
                    slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() + 1);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Loads the column list, first from the cache stored under the URL and then from the network;
     * isRefresh decides whether the response replaces the list and is cached, or is appended.
     */
    @Override
    public void onLoadMore(DataListView xListLayout, final boolean isRefresh) {

        final String url = ConfigureUtils.getUrl(api_data, "ccolumn");
        final DataListAdapter adapter = xListLayout.getAdapter();
        DBListBean bean = Util.find(fdb, DBListBean.class, url);
        // Cached rows are shown at once, replacing the adapter contents, with the cache's save
        // time as the refresh time; sub-columns are not requested for them, so their grids wait
        // for the network response.
        if (bean != null) {
            try {
                ArrayList<VodBean> newItems = VodJsonParse
                        .getVodList(bean.getData());
                adapter.clearData();
                adapter.appendData(newItems);
                listViewLayout.setRefreshTime(bean.getSave_time());
            } catch (Exception e) {
            } finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }


        mDataRequestUtil.request(url,
                new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String json) {
                        try {

                            // Responses that fail validation leave the list as it is, but the
                            // finally block still marks data as shown and hides the spinner.
                            if (ValidateHelper.isValidData(mActivity, json)) {
                                // 更新下拉刷新时间
                                if (isRefresh) {
                                    // Only refreshes are written to the cache, so the stored copy
                                    // always holds a full first page.
                                    Util.save(fdb, DBListBean.class,
                                            json, url);
                                    listViewLayout.setRefreshTime(System
                                            .currentTimeMillis()
                                            + "");
                                }
                                ArrayList<VodBean> newItems = VodJsonParse
                                        .getVodList(json);
                                // An empty result changes nothing; the "no more data" toast
                                // appears only for a load-more, not for a refresh.
                                if (newItems.size() == 0) {
                                    if (!isRefresh) {
                                        CustomToast.showToast(mContext, "没有更多数据");
                                    }
                                } else {
                                    // Sub-columns are requested before the rows are added; each
                                    // response redraws the list, and getView finds the JSON by row
                                    // id.
                                    for (VodBean b : newItems) {
                                        loadSubColumn(b.getId(), (MyAdapter) adapter);
                                    }
                                    // clearData does not notify, so the notify from appendData
                                    // right after it refreshes the view once.
                                    if (isRefresh) {
                                        adapter.clearData();
                                    }
                                    adapter.appendData(newItems);
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            // Set even when parsing throws, so onStart will not schedule another
                            // automatic load after any successful response.
                            dataIsInView = true;
                            mRequestLayout.setVisibility(View.GONE);
                            listViewLayout.showData(true);
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    // A network error leaves dataIsInView false, so the next onStart tries again.
                    @Override
                    public void errorResponse(String error) {
                        ValidateHelper.showFailureError(mActivity, error);
                    }
                });
    }

    @Override
    public void back() {
    }

    /**
     * Sub-column JSON per column id, read by MyAdapter.getView; loadSubColumn swaps in a new
     * instance on every call.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * Loads the featured header items from cache, then network, and ends either way by calling
     * firstLoad on the list.
     */
    public void loadHeader() {
        final String url = ConfigureUtils.getUrl(api_data, "column");

        DBListBean bean = Util.find(fdb, DBListBean.class, url);
        // A cached copy fills the header at once and hides both overlays; the network response
        // below replaces it.
        if (bean != null) {
            try {
                header_items = VodJsonParse
                        .getVodList(bean.getData());
                setHeader();
            } catch (Exception e) {} finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }

        mDataRequestUtil.request(url,
                new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String json) {
                        try {
                            // An invalid response returns early, yet the finally block still runs:
                            // the failure overlay shows only if no header items were ever parsed.
                            if (!ValidateHelper.isValidData(
                                    mActivity, json)) {
                                return;
                            }
                            Util.save(fdb, DBListBean.class, json, url);
                            header_items = VodJsonParse
                                    .getVodList(json);
                            setHeader();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            mRequestLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(header_items == null ? View.VISIBLE : View.GONE);
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        ValidateHelper.showFailureError(mActivity, error);
                        mRequestLayout.setVisibility(View.GONE);
                        // With cached items already shown, the error still starts the list's first
                        // load; with none, the retry overlay is shown instead.
                        if (header_items == null
                                || header_items.size() == 0) {
                            mLoadingFailureLayout.setVisibility(View.VISIBLE);
                        } else {
                            listViewLayout.firstLoad();
                        }
                    }
                });
    }

    /**
     * Installs the header title callback and the image loader only when there are items, but calls
     * firstLoad on the list in every case.
     */
    private void setHeader() {
        if (header_items != null && header_items.size() > 0) {
            slideImageView.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {
                @Override
                public void imageSelected(int posCur, int posNext, View holder) {
                    String time = "";
                    try {
                        // content_update_time is in seconds, so it is multiplied by 1000 for Date;
                        // a missing or non-numeric value throws, leaving time empty so the title
                        // shows the name alone.
                        time = " 更新至" + new SimpleDateFormat("MM月dd日").format(new Date(Long.parseLong(header_items.get(posNext).getContent_update_time()) * 1000));
                    } catch (Exception e) {
                    }
                    ((TextView) holder.findViewById(R.id.vod_header_name)).setText("《" + header_items.get(posNext).getName() + "》" + time);
                }
            });

            slideImageView.setImages(header_items.size(), new SlideImageView.LoadImageCallback() {

                @Override
                public void loadImage(int pos, SlideImageViewItem slideItem) {
                    ImageView imageView = slideItem.getImageView();
                    ConfigureUtils.loadingImg(header_items.get(pos)
                            .getIcon(), imageView);
                    imageView.setTag(header_items.get(pos));
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            VodBean bean = (VodBean) v.getTag();
                            Map<String, String> args = new HashMap<String, String>();
                            args.put("id", bean.getId());
                            args.put("name", bean.getName());
                            // is_audio equal to "1" opens the audio detail page; any other value
                            // opens the video detail page. Both get the id and name as arguments
                            // plus the outlink and the module's go/VodTypeTwo setting.
                            if (bean.getIs_audio().equals("1")) {
                                Go2Util.goTo(
                                        mContext,
                                        Go2Util.join(
                                                module_data.get("sign"), "VodAudioDetails", args),
                                        bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeTwo", ""), null);
                            } else {
                                Go2Util.goTo(
                                        mContext,
                                        Go2Util.join(
                                                module_data.get("sign"), "VodDetails", args),
                                        bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeTwo", ""), null);
                            }
                        }
                    });
                }

            });
        }
        listViewLayout.firstLoad();
    }

    /**
     * Holds the column rows; each row shows an icon, a name and a grid of sub-columns parsed from
     * the fragment's map.
     */
    private class MyAdapter extends DataListAdapter {
        private ArrayList<VodBean> items = new ArrayList<VodBean>();

        @Override
        public void appendData(ArrayList h) {
            // Appends and redraws; the caller clears first when replacing.
            items.addAll(h);
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            // Does not notify, so a cleared list is not redrawn until the next appendData or
            // notify.
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are reached through the items list, not getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row is inflated and its views cached in a ViewHolder
            // tag, while a recycled row reuses its holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.vod_2_list_item, null);
                holder.mLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_layout01);
                holder.mImage = (ImageView) convertView
                        .findViewById(R.id.item_img01);
                holder.mName = (TextView) convertView
                        .findViewById(R.id.item_name01);
                holder.mGridView = (MyGridView) convertView
                        .findViewById(R.id.vod_item_gridview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VodBean bean = items.get(position);
            holder.mName.setText(bean.getName());
            // Asks for an image sized 75 x 60 dp scaled by density; at a density of 2 that is 150
            // x 120 px.
            ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(
                            bean.getIcon(),
                            (int) (75 * Variable.DESITY),
                            (int) (60 * Variable.DESITY)), holder.mImage);

            // Sub-column JSON for this row is parsed again on every bind; with none stored yet the
            // grid is hidden.
            String t = map.get(bean.getId());
            if (!TextUtils.isEmpty(t)) {
                try {
                    // Expects a JSON array of objects; each becomes a map with id, name, is_audio
                    // and outlink, and only name is shown in the grid cells.
                    JSONArray array = new JSONArray(t);
                    int l = array.length();
                    final List<Map<String, String>> data = new ArrayList<>();
                    for (int i = 0; i < l; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        holder.mGridView.setVisibility(View.VISIBLE);
                        // This local map shadows the field of the same name and holds one
                        // sub-column entry.
                        Map<String, String> map = new HashMap<>();
                        map.put("id", JsonUtil.parseJsonBykey(obj, "id"));
                        map.put("name", JsonUtil.parseJsonBykey(obj, "name"));
                        map.put("is_audio", JsonUtil.parseJsonBykey(obj, "is_audio"));
                        map.put("outlink", JsonUtil.parseJsonBykey(obj, "outlink"));
                        data.add(map);
                    }
                    holder.mGridView.setAdapter(new SimpleAdapter(mContext, data, R.layout.vod_channel_gridview_item, new String[]{"name"}, new int[]{R.id.vod_2_item_gridview_item_name}));
                    // The click handler reads from the data list built for this bind, so each grid
                    // opens its own row's sub-columns, using the same audio-or-video choice as the
                    // header.
                    holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Map<String, String> args = new HashMap<String, String>();
                            args.put("id", data.get(i).get("id"));
                            args.put("name", data.get(i).get("name"));
                            if (data.get(i).get("is_audio").equals("1")) {
                                Go2Util.goTo(
                                        mContext,
                                        Go2Util.join(module_data.get("sign"), "VodAudioDetails", args),
                                        data.get(i).get("outlink"), ConfigureUtils.getMultiValue(module_data, "go/VodTypeTwo", ""), null);
                            } else {
                                Go2Util.goTo(
                                        mContext,
                                        Go2Util.join(module_data.get("sign"), "VodDetails", args),
                                        data.get(i).get("outlink"), ConfigureUtils.getMultiValue(module_data, "go/VodTypeTwo", ""), null);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON hides the grid for this row.
                    holder.mGridView.setVisibility(View.GONE);
                }
            } else {
                holder.mGridView.setVisibility(View.GONE);
            }

            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the row by the captured position when tapped, so it follows the
                    // items list at click time.
                    VodBean bean = items.get(position);
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("id", bean.getId());
                    args.put("name", bean.getName());
                    if (bean.getIs_audio().equals("1")) {
                        Go2Util.goTo(
                                mContext,
                                Go2Util.join(module_data.get("sign"), "VodAudioDetails", args),
                                bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeTwo", ""), null);
                    } else {
                        Go2Util.goTo(
                                mContext,
                                Go2Util.join(module_data.get("sign"), "VodDetails", args),
                                bean.getOutlink(), ConfigureUtils.getMultiValue(module_data, "go/VodTypeTwo", ""), null);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the looked-up child views of one row so a recycled row skips findViewById.
     */
    static class ViewHolder {
        LinearLayout mLayout;
        ImageView mImage;
        TextView mName;
        MyGridView mGridView;
    }

}
