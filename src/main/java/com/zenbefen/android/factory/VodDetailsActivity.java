/*
 * Shows one video column as a grid of three tiles per row, loaded page by page from the "vod" API
 * and optionally seeded from a local cache. onStart starts the first load after a short delay, and
 * the list layout calls back into onLoadMore, which fills MyAdapter from the cache and then from
 * the network. MyAdapter keeps a flat list of items and maps each list row to three of them. A tap
 * on a tile calls goDetail, which builds the player arguments and picks one of two detail pages
 * from configuration. The dataIsInView flag, set once a network response is handled, keeps onStart
 * from loading again when the activity comes back into view.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.VodDetailBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodDetailsActivity extends BaseSimpleActivity implements DataLoadListener {


    private ListViewLayout listViewLayout;
    /**
     * Becomes true in the finally block of the network success callback, so it is set even when
     * parsing fails; it is never reset.
     */
    private boolean dataIsInView = false;
    private String column_id = "";
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root comes from the shared main layout; its request and failure layouts are reused
        // as the loading and error overlays.
        RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", ""));
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        mRequestLayout.setVisibility(View.GONE);

        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(15));
        listViewLayout.setListLoadCall(this);

        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        listViewLayout.setAdapter(new MyAdapter());
        listViewLayout.setEmptyText("无相关数据");
        // Paging by pull-up starts off and is turned on only after a full page arrives.
        listViewLayout.getListView().setPullLoadEnable(false);

        // Index 0 places the list as the first child, so later children such as the loading and
        // failure layouts are drawn above it.
        mContentView.addView(listViewLayout, 0);
        setContentView(mContentView, false);
        // bundle, actionBar and the other unqualified fields come from the base activity; the
        // column id is used in every request URL built here.
        column_id = bundle.getString("id");
        name = bundle.getString("name");
        actionBar.setTitle(name);

        // With no name passed in, the title is set now as empty and filled in later by the column
        // request.
        if(TextUtils.isEmpty(name)){
            getTitleName();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The load runs only until the first network response has been handled; after that,
        // returning to this screen keeps the rows already shown.
        if (!dataIsInView) {
            mLoadingFailureLayout.setVisibility(View.GONE);

            // The first load waits 500 ms, and both overlays are hidden again after it starts.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    listViewLayout.firstLoad();

                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                }
            }, 500);

        }
    }

    private void getTitleName(){
        // The column lookup takes the same id as the video list, so the title and the list
        // describe one column.
        String url = ConfigureUtils.getUrl(api_data, "column") + "&id=" + column_id;

        // No error listener is given, so a failed title request leaves the title as it was.
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                try{
                    // The response must be a JSON array, and only its first object is read; any
                    // parse error is swallowed and the title is kept.
                    JSONArray array = new JSONArray(response);
                    JSONObject obj = array.getJSONObject(0);
                    name = JsonUtil.parseJsonBykey(obj, "name");
                    actionBar.setTitle(name);
                }catch(Exception e){}
            }
        }, null);
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        if (adapter != null) {
            int offset = 0;
            // Paging offsets count single items, not rows: getSize returns the item count, while
            // getCount returns rows of three. With 15 items shown, the next request asks for
            // offset=15.
            if (!isRefresh) {
                offset = adapter.getSize();
            }
            // A refresh always builds offset=0, so every refresh of a column produces the same
            // URL, which also serves as the cache key.
            final String url = ConfigureUtils.getUrl(api_data, "vod") + "&count=15&column_id=" + column_id + "&offset=" + offset;

            // Cached data is shown only on a refresh into an empty list, so the user sees the last
            // saved page at once while the network request runs.
            if (isRefresh && xListLayout.getAdapter().isEmpty()) {
                DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
                if (bean != null) {
                    ArrayList<VodDetailBean> newItems = VodJsonParse.getVodDetailList(bean.getData());
                    // clearData does not notify the list; the appendData call after it does, so
                    // the view updates once.
                    adapter.clearData();
                    xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
                    xListLayout.setRefreshTime(bean.getSave_time());
                    adapter.appendData(newItems);
                    xListLayout.showData(false);
                }
            }

            // In local mode the cached page is all that is shown and no request is made.
            if (!xListLayout.isLocal()) {
                mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                    @Override
                    public void successResponse(String response) {
                        try {
                            // Responses that fail validation end here, and the finally block still
                            // marks the data as shown.
                            if (!ValidateHelper.isValidData(mActivity, response)) {
                                return;
                            }
                            if (isRefresh) {
                                // Only first-page responses are cached, under the offset=0 URL
                                // that the cache lookup above uses.
                                Util.save(fdb, DBListBean.class, response, url);
                            }
                            ArrayList<VodDetailBean> newItems = VodJsonParse.getVodDetailList(response);
                            Log.d("app_factory","size = " + newItems.size());
                            // An empty page on refresh leaves the current rows in place, and the
                            // "no more data" toast appears only when paging.
                            if (newItems.size() == 0) {
                                if (!isRefresh) {
                                    CustomToast.showToast(mContext, "没有更多数据");
                                }
                            } else {
                                if (isRefresh) {
                                    adapter.clearData();
                                    xListLayout.updateRefreshTime();
                                }
                                adapter.appendData(newItems);
                            }
                            // A page shorter than the requested 15 means the column has no more
                            // items, so pull-up paging is turned off; exactly 15 keeps it on.
                            xListLayout.setPullLoadEnable(newItems.size() >= 15);
                        } catch (Exception e) {
                        } finally {
                            dataIsInView = true;
                            xListLayout.showData(true);
                        }

                    }
                }, new DataRequestUtil.ErrorResponseListener() {

                    @Override
                    public void errorResponse(String error) {
                        // On failure the list shows its failure state and the error text is
                        // reported through the validation helper.
                        xListLayout.showFailure();
                        ValidateHelper.showFailureError(mActivity, error);
                    }
                });
            }
        }

    }

    private void goDetail(VodDetailBean bean){
        if(bean == null) return;

        // Util.stopService runs before navigation on each tap of a tile.
        Util.stopService(mContext);
        Map<String,String> Args = new HashMap<String,String>();
        Args.put("id", bean.getId());
        Args.put("title", bean.getTitle());
        Args.put("url", bean.getVideo());
        Args.put("pic_url", bean.getIndexpic());
        Args.put("content_url", bean.getContent_url());
        Args.put("is_audio", bean.getIs_audio());
        // Numbers and possibly null values are joined with an empty string, so each map value is a
        // String; a null logo becomes the text "null".
        Args.put("ratio_width", bean.getRatioWidth() + "");
        Args.put("ratio_height", bean.getRatioHeight() + "");
        Args.put("column_id", column_id + "");
        Args.put("publish_time", bean.getPublish_time() + "");
        Args.put("logo_url", bean.getLogo() + "");

        Bundle extras = new Bundle();
        extras.putSerializable("share_map", (Serializable) bean.getShareMap());

        // The "vod_detail_style" setting picks the target: "detailAndList" opens
        // VodPlayDetailInfo, and any other value, including a missing one, opens VideoPlayer. Both
        // get the same arguments, outlink and share extras.
        if(ConfigureUtils.getMultiValue(api_data, "vod_detail_style", "").equals("detailAndList")){
            Go2Util.goTo(mContext, Go2Util.join(sign, "VodPlayDetailInfo", Args), bean.getOutlink(),
                    ConfigureUtils.getMultiValue(module_data, "go/VodDetails",""), extras);
        }else{
            Go2Util.goTo(mContext, Go2Util.join(sign, "VideoPlayer", Args), bean.getOutlink(),
                    ConfigureUtils.getMultiValue(module_data, "go/VodDetails",""), extras);
        }
    }

    /**
     * Holds a flat item list and shows it as rows of three; row p covers items 3p, 3p+1 and 3p+2.
     */
    private class MyAdapter extends DataListAdapter {

        private List<VodDetailBean> items = new ArrayList<>();

        public MyAdapter() {

        }

        @Override
        public void appendData(ArrayList data) {
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Each row shows up to three items, so the count is the item count divided by three,
            // rounded up: 7 items give (7-1)/3+1 = 3 rows. With no items this returns 0, so the
            // adapter reports itself empty.
            return items.size() == 0 ? 0 : (items.size()-1)/3+1;
        }

        @Override
        public void clearData() {
            items.clear();
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // For position 2 these are items 6, 7 and 8.
            final int index01 = position * 3;
            final int index02 = position * 3 + 1;
            final int index03 = position * 3 + 2;

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.vod_detail_list_item, null);
                holder.mLayout01 = (LinearLayout) convertView.findViewById(R.id.item_layout01);
                holder.mLayout02 = (LinearLayout) convertView.findViewById(R.id.item_layout02);
                holder.mLayout03 = (LinearLayout) convertView.findViewById(R.id.item_layout03);
                holder.mImage01 = (ImageView) convertView.findViewById(R.id.item_img01);
                holder.mImage02 = (ImageView) convertView.findViewById(R.id.item_img02);
                holder.mImage03 = (ImageView) convertView.findViewById(R.id.item_img03);
                holder.mName01 = (TextView) convertView.findViewById(R.id.item_name01);
                holder.mName02 = (TextView) convertView.findViewById(R.id.item_name02);
                holder.mName03 = (TextView) convertView.findViewById(R.id.item_name03);
                holder.mTime01 = (TextView) convertView.findViewById(R.id.item_time01);
                holder.mTime02 = (TextView) convertView.findViewById(R.id.item_time02);
                holder.mTime03 = (TextView) convertView.findViewById(R.id.item_time03);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Three tiles share the screen width minus 50 dip of margins; shifting by 0 leaves the
            // int unchanged. If toDip(50) gives 150 on a 1080-pixel screen, each image is
            // (1080-150)/3 = 310 wide and 232 tall at the 0.75 ratio.
            int param1 = (Variable.WIDTH-Util.toDip(50))/3>>0;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(param1, (int)(param1*0.75));
            holder.mImage01.setLayoutParams(params);
            holder.mImage02.setLayoutParams(params);
            holder.mImage03.setLayoutParams(params);

            if(items == null || items.size() == 0) return convertView;

            // Picks out the partial last row: with 7 items, 7/3 = 2, so row 2 holds item 6 alone;
            // with 1 or 2 items the second test catches row 0. When the count is a multiple of
            // three, no row has position size/3, so every row takes the full branch.
            if(position == items.size()/3 || items.size()/3 == 0){
                // Every branch sets all three tile visibilities, so a recycled view from a full
                // row does not keep a stale third tile. Empty slots are INVISIBLE, not GONE, so
                // they keep their space in the row.
                if(items.size()%3 == 2){
                    VodDetailBean bean01 = items.get(index01);
                    VodDetailBean bean02 = items.get(index02);
                    holder.mName01.setText(bean01.getTitle());
                    holder.mName02.setText(bean02.getTitle());
                    holder.mTime01.setText(bean01.getPublish_time());
                    holder.mTime02.setText(bean02.getPublish_time());

                    // Images are requested at 215 by 160, while the view size comes from the
                    // screen width above.
                    ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean01.getIndexpic(), 215, 160), holder.mImage01);
                    ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean02.getIndexpic(), 215, 160), holder.mImage02);

                    holder.mLayout01.setVisibility(View.VISIBLE);
                    holder.mLayout02.setVisibility(View.VISIBLE);
                    holder.mLayout03.setVisibility(View.INVISIBLE);
                }else if(items.size()%3 == 1){
                    VodDetailBean bean01 = items.get(index01);
                    holder.mName01.setText(bean01.getTitle());
                    holder.mTime01.setText(bean01.getPublish_time());

                    ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean01.getIndexpic(), 215, 160), holder.mImage01);
                    holder.mLayout01.setVisibility(View.VISIBLE);
                    holder.mLayout02.setVisibility(View.INVISIBLE);
                    holder.mLayout03.setVisibility(View.INVISIBLE);
                }
            }else{
                VodDetailBean bean01 = items.get(index01);
                VodDetailBean bean02 = items.get(index02);
                VodDetailBean bean03 = items.get(index03);
                holder.mName01.setText(bean01.getTitle());
                holder.mName02.setText(bean02.getTitle());
                holder.mName03.setText(bean03.getTitle());
                holder.mTime01.setText(bean01.getPublish_time());
                holder.mTime02.setText(bean02.getPublish_time());
                holder.mTime03.setText(bean03.getPublish_time());

                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean01.getIndexpic(), 215, 160), holder.mImage01);
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean02.getIndexpic(), 215, 160), holder.mImage02);
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean03.getIndexpic(), 215, 160), holder.mImage03);

                holder.mLayout01.setVisibility(View.VISIBLE);
                holder.mLayout02.setVisibility(View.VISIBLE);
                holder.mLayout03.setVisibility(View.VISIBLE);
            }

            // The listeners are reset on each bind and capture this row's indexes. The bounds
            // check covers a list that shrank after the row was bound, for example after a refresh
            // cleared it.
            holder.mLayout01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(items == null || items.size() <= index01) return;

                    VodDetailBean bean01 = items.get(index01);
                    goDetail(bean01);
                }
            });
            holder.mLayout02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(items == null || items.size() <= index02) return;

                    VodDetailBean bean02 = items.get(index02);
                    goDetail(bean02);
                }
            });
            holder.mLayout03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(items == null || items.size() <= index03) return;

                    VodDetailBean bean03 = items.get(index03);
                    goDetail(bean03);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the twelve views of a row so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout mLayout01,mLayout02,mLayout03;
        ImageView mImage01,mImage02,mImage03;
        TextView mName01,mName02,mName03;
        TextView mTime01,mTime02,mTime03;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only asks the VM to collect garbage after teardown; the VM may ignore it.
        System.gc();
    }
}
