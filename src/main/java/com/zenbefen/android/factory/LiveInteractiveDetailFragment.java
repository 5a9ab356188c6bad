/*
 * Shows the current topic of a live channel: a theme title and brief, a list of guests and a list
 * of related interactive items. getData requests JSON for the channel and caches the response
 * under its URL. On a request error it replays the cached copy, or shows a retry layout if there
 * is none. setData runs parseData to fill the title, brief and list fields, then toggles each
 * section and inflates one row per entry. Two tab labels move the view pager passed in to its
 * pages 0 and 2.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.DataBean;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.ui.views.viewpager.SingleViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveInteractiveDetailFragment extends BaseFragment {
    @InjectByName
    private ScrollView detail_layout;
    @InjectByName
    private RelativeLayout empty_layout;
    @InjectByName
    private LinearLayout request_layout;
    @InjectByName
    private LinearLayout loading_failure_layout;
    @InjectByName
    private LinearLayout guest_layout;
    @InjectByName
    private LinearLayout interactive_layout;
    @InjectByName
    private LinearLayout theme_layout;

    @InjectByName
    private LinearLayout guest_container;
    @InjectByName
    private LinearLayout interactive_container;

    @InjectByName
    private TextView theme_title;
    @InjectByName
    private TextView theme_brief;

    @InjectByName
    private TextView show_list;
    @InjectByName
    private TextView chat_room;

    /**
     * Appended as the channel_id query parameter of the topic request; the no-argument constructor
     * leaves it empty.
     */
    private String channel_id = "";

    /**
     * Pager supplied by whoever creates the fragment; the show_list and chat_room labels only call
     * setCurrentItem on it.
     */
    private SingleViewPager view_pager;

    /**
     * Filled by parseData from the "info" object; setData hides the theme section only when both
     * title and brief are empty.
     */
    private String title = "";
    private String brief = "";
    private String chatroom_id = "";

    /**
     * Rebuilt as new lists on every parse; if parsing stops before a list is recreated, the list
     * from any earlier parse stays in place.
     */
    private List<DataBean> guests;
    private List<DataBean> interactives;

    public LiveInteractiveDetailFragment() {
    }

    /**
     * module_data is not declared in this class, so it is a field of BaseFragment or one of its
     * ancestors.
     */
    public LiveInteractiveDetailFragment(Map<String, String> module_data, String channel_id, SingleViewPager view_pager) {
        this.module_data = module_data;
        this.view_pager = view_pager;
        this.channel_id = channel_id;
    }

    /**
     * Kept from onCreateView because setData runs later, from a request callback or cached data,
     * and needs it to inflate guest and interactive rows.
     */
    private LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContentView = (RelativeLayout) inflater.inflate(R.layout.live_interactive_detail, null);
        // getData and setListener both use the annotated view fields, so they run only after this
        // call.
        Injection.init(this, mContentView);
        getData();
        setListener();
        return mContentView;
    }

    private void setListener() {
        show_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(0);
            }
        });

        chat_room.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(2);
            }
        });

    }

    /**
     * Saved in onAttach so row click handlers have an Activity to pass to Go2Util.goTo.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    /**
     * The request URL is also the key for the cached copy, so a response saved here can be found
     * again by the error branch. Retrying calls this method again with the same URL.
     */
    private void getData() {
        final String url = ConfigureUtils.getUrl(api_data, "channel_curr_topic") + "&channel_id=" + channel_id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String data) {
                request_layout.setVisibility(View.GONE);
                if (!Util.isEmpty(data)) {
                    // The response is saved before rendering, so a later failed request for this
                    // channel can still show this data.
                    Util.save(fdb, DBListBean.class, data, url);
                    setData(data);
                } else {
                    empty_layout.setVisibility(View.VISIBLE);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                request_layout.setVisibility(View.GONE);
                // The toast appears only while a connection exists; when offline the cached data
                // or the failure layout appears with no message.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                DBListBean db_load_data = (DBListBean) Util.find(fdb, DBListBean.class, url);
                if (db_load_data != null) {
                    setData(db_load_data.getData());
                } else {
                    loading_failure_layout.setVisibility(View.VISIBLE);
                    // Tapping the failure layout hides every result layout, shows the loading
                    // layout again and repeats the whole request.
                    loading_failure_layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loading_failure_layout.setVisibility(View.GONE);
                            empty_layout.setVisibility(View.GONE);
                            detail_layout.setVisibility(View.GONE);
                            request_layout.setVisibility(View.VISIBLE);
                            getData();
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs an "info" object at the top level. If it is missing or the data is not valid JSON, the
     * outer catch shows the empty layout and leaves the detail layout hidden. A missing list or
     * picture is swallowed by its own inner catch, so the other fields still load.
     */
    private void parseData(String data) {
        try {
            JSONObject obj = new JSONObject(data).getJSONObject("info");

            title = JsonUtil.parseJsonBykey(obj, "title");
            brief = JsonUtil.parseJsonBykey(obj, "brief");
            chatroom_id = JsonUtil.parseJsonBykey(obj, "chatroom_id");
            try {
                // The list is created before the array lookup, so a missing "guests_info" key
                // leaves an empty list and setData hides the guest section.
                guests = new ArrayList<DataBean>();
                JSONArray arr = obj.getJSONArray("guests_info");
                for (int i = 0, len = arr.length(); i < len; i++) {
                    JSONObject json = arr.getJSONObject(i);
                    DataBean bean = new DataBean();
                    bean.setTitle(JsonUtil.parseJsonBykey(json, "title"));
                    bean.setBrief(JsonUtil.parseJsonBykey(json, "brief"));
                    bean.setOutlink(JsonUtil.parseJsonBykey(json, "link"));
                    // A missing or bad "indexpic" object skips only the picture; the bean is still
                    // added without one.
                    try {
                        JSONObject imgObj = json.getJSONObject("indexpic");
                        StringBuilder sb = new StringBuilder();
                        // The four parts are joined with no separator, so host "H", dir "D/",
                        // filepath "P/" and filename "f.jpg" give "HD/P/f.jpg".
                        sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                        bean.setIndexpic(sb.toString());
                    } catch (Exception e) {
                    }
                    guests.add(bean);
                }
            } catch (Exception e) {
            }

            try {
                interactives = new ArrayList<DataBean>();
                // Interactive entries come from "refer" and read only a title, link and picture,
                // with no brief.
                JSONArray arr = obj.getJSONArray("refer");
                for (int i = 0, len = arr.length(); i < len; i++) {
                    JSONObject json = arr.getJSONObject(i);
                    DataBean bean = new DataBean();
                    bean.setTitle(JsonUtil.parseJsonBykey(json, "title"));
                    bean.setOutlink(JsonUtil.parseJsonBykey(json, "link"));
                    try {
                        JSONObject imgObj = json.getJSONObject("indexpic");
                        StringBuilder sb = new StringBuilder();
                        sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                        bean.setIndexpic(sb.toString());
                    } catch (Exception e) {
                    }
                    interactives.add(bean);
                }
            } catch (Exception e) {
            }

            // Reached even if either list failed to parse, so the detail view shows with whatever
            // sections have data.
            detail_layout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.d("cz", "e = " + e);
            empty_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs parseData first, then updates the UI sections. A parse failure does not stop it, so it
     * still renders fields from any earlier parse.
     */
    private void setData(String data) {
        parseData(data);
        //话题
        if (Util.isEmpty(title) && Util.isEmpty(brief)) {
            theme_layout.setVisibility(View.GONE);
        } else {
            theme_layout.setVisibility(View.VISIBLE);
            theme_title.setText(title);
            theme_brief.setText(brief);
        }
        //来宾
        if (guests != null && guests.size() > 0) {
            guest_layout.setVisibility(View.VISIBLE);
            // Clears rows from an earlier call, so repeated loads do not duplicate guests.
            guest_container.removeAllViews();
            for (DataBean bean : guests) {
                View view = mInflater.inflate(R.layout.live_interactive_detail_guest_layout, null);
                RelativeLayout item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
                TextView item_name = (TextView) view.findViewById(R.id.item_name);
                TextView item_brief = (TextView) view.findViewById(R.id.item_brief);
                CircleImageView item_header = (CircleImageView) view.findViewById(R.id.item_header);
                guest_container.addView(view);
                // The bean is stored on the row view, and the shared click handler reads it back
                // from the clicked view's tag.
                item_layout.setTag(bean);
                // Empty title or brief leaves the text from the inflated layout unchanged.
                if (!Util.isEmpty(bean.getTitle())) {
                    item_name.setText(bean.getTitle());
                }
                if (!Util.isEmpty(bean.getBrief())) {
                    item_brief.setText(bean.getBrief());
                }
                // The picture URL is passed through the width/height helper with 96 by 96 before
                // loading into the round header view.
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexpic(), 96, 96), item_header);
                item_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataBean bean = (DataBean) v.getTag();
                        // Rows without a link do nothing when tapped.
                        if (!Util.isEmpty(bean.getOutlink())) {
                            Go2Util.goTo(mActivity, null, bean.getOutlink(), null, null);
                        }
                    }
                });
            }
        } else {
            guest_layout.setVisibility(View.GONE);
        }

        if (interactives != null && interactives.size() > 0) {
            interactive_layout.setVisibility(View.VISIBLE);
            // Same clearing as the guest container, so the interactive rows are rebuilt each time
            // and not appended.
            interactive_container.removeAllViews();
            for (DataBean bean : interactives) {
                View view = mInflater.inflate(R.layout.live_interactive_detail_interactive_layout, null);
                LinearLayout item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
                TextView item_title = (TextView) view.findViewById(R.id.item_title);
                CircleImageView item_header = (CircleImageView) view.findViewById(R.id.item_header);
                interactive_container.addView(view);
                item_layout.setTag(bean);
                if (!Util.isEmpty(bean.getTitle())) {
                    item_title.setText(bean.getTitle());
                }
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexpic(), 96, 96), item_header);
                item_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataBean bean = (DataBean) v.getTag();
                        Go2Util.goTo(mActivity, null, bean.getOutlink(), null, null);
                    }
                });
            }
        } else {
            interactive_layout.setVisibility(View.GONE);
        }
    }

}
