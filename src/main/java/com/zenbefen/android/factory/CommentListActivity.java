/*
 * Shows the comments for one piece of content in a pull-to-refresh list and fetches them from the
 * configured comment endpoint. onCreate reads the template's comment style, builds the views, then
 * takes the request parameters from the bundle and picks one of two adapters. onResume, pull-down
 * refresh, pull-up load more and a tap on the failure layout all call loadCommentList. Both
 * adapters render the shared commentList, which the success callback replaces or extends before
 * notifying whichever adapter the style picked, while the list's empty view is swapped among the
 * request, empty and failure layouts to match the request state.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends BaseSimpleActivity implements IXListViewListener {
    private XListView commentListView;
    private View emptyView;
    private Handler mHandler = new Handler();
    private CommentListAdapter commentAdapter;
    private TextView commentImageView;
    private String contentid;
    private String cid;
    private String app_id;
    private String mod_id;
    /**
     * Read by both adapters and written by the request callback; its size is also the offset sent
     * for the next page, so appending keeps offsets and row positions in step.
     */
    private List<CommentBean> commentList = Collections.synchronizedList(new LinkedList<CommentBean>());
    private String content_title;
    private String column_id;
    /**
     * "gd" selects GDCommentListAdapter and any other value the default adapter; it is read once
     * in onCreate before initData, so the choice holds for the activity's lifetime.
     */
    private String commentStyle;
    private String cmid;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.comment_list_layout);
        actionBar.setTitle("查看评论");
        commentStyle = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "commentStyle", "default");
        // init must come first because initData attaches the adapter to the list view that init
        // looks up.
        init();
        initData();
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // Only the id -2 is handled, by closing the activity; every other menu id is ignored.
            case -2:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads from offset 0 as a non-append load, replacing any
        // pages already loaded.
        loadCommentList(5l, 0, false, 0);
    }

    private void init() {

        commentImageView = (TextView) findViewById(R.id.comment_img);
        commentListView = (XListView) findViewById(R.id.comment_list);
        commentListView.init(0, 0);
        commentListView.setXListViewListener(this);
        View view = new View(this);
        // A blank footer 50 dp tall, scaled by Variable.DESITY, so with a density of 2.0 it is 100
        // px of space below the last row.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * Variable.DESITY));
        view.setLayoutParams(params);
        commentListView.addFooterView(view);

        // The empty layout is added to the list's parent at full screen size so it can later be
        // set as the list's empty view and shown in place of an empty list.
        emptyView = View.inflate(mContext, R.layout.empty, null);
        ViewGroup.LayoutParams emptyParams = new ViewGroup.LayoutParams(Variable.WIDTH, Variable.HEIGHT);
        ((ViewGroup) commentListView.getParent()).addView(emptyView, emptyParams);
        // Until the first request starts, a list with no rows shows the failure layout.
        commentListView.setEmptyView(mLoadingFailureLayout);
        initBaseViews();
        setListener();

    }

    public void setListener() {

        commentImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Go2Util.goToComment(mContext, sign, true, bundle);
            }
        });

        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the failure layout retries from the first page.
                loadCommentList(100l, 0, false, 0);
            }
        });

    }

    private void initData() {
        // Without a bundle no adapter is set and every request parameter stays null.
        if (null != bundle) {
            contentid = bundle.getString("content_id");
            cmid = bundle.getString("cmid");
            mod_id = bundle.getString("mod_uniqueid");
            app_id = bundle.getString("app_uniqueid");
            content_title = bundle.getString("content_title");
            column_id = bundle.getString("column_id");
            cid = bundle.getString("cid");

            if (TextUtils.equals("gd", commentStyle)) {
                gdCommentAdapter = new GDCommentListAdapter();
                commentListView.setAdapter(gdCommentAdapter);
            } else {
                commentAdapter = new CommentListAdapter();
                commentListView.setAdapter(commentAdapter);
            }
            // Load more starts off; the success callback turns it on only after a full page
            // arrives.
            commentListView.setPullLoadEnable(false);
        }
    }

    /**
     * offset is the number of comments already held; isLoadMore chooses between appending the page
     * and replacing the list.
     */
    private void loadCommentList(long mills, final int offset, final boolean isLoadMore, int tag) {
        Map<String, String> maps = new HashMap<String, String>();
        // cid first takes the content id and is overwritten below only when the bundle supplied a
        // non-empty cid; cmid is sent only when non-empty.
        maps.put("cid", contentid);
        maps.put("contentid", contentid);
        maps.put("content_id", contentid);
        maps.put("mod_uniqueid", mod_id);
        maps.put("app_uniqueid", app_id);

        if (!TextUtils.isEmpty(cmid)) {
            maps.put("cmid", cmid);
        }
        if (!TextUtils.isEmpty(cid)) {
            maps.put("cid", cid);
        }
        maps.put("column_id", column_id);
        maps.put("content_title", content_title);
        maps.put("offset", String.valueOf(offset));
        // While the request runs, the request layout becomes the empty view so a list with no rows
        // shows the loading state.
        mLoadingFailureLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        commentListView.setEmptyView(mRequestLayout);
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", maps);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String t) {
                try {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                    // From here on, a list with no rows shows the empty layout rather than the
                    // loading one.
                    commentListView.setEmptyView(emptyView);
                    String hoge_msg = ValidateHelper.getHogeValidData(mActivity, t);
                    // Any validation result other than "success" stops handling with the list
                    // unchanged, showing the message as a toast only when it is non-empty.
                    if (!TextUtils.equals("success", hoge_msg)) {
                        if (!TextUtils.isEmpty(hoge_msg)) {
                            showToast(hoge_msg);
                        }
                        return;
                    }

                    List<CommentBean> comments = JsonUtil.getCommentBeanList(t);

                    if (!TextUtils.isEmpty(t) && comments.size() > 0) {
                        // A load-more page is appended; a first-page load clears the list first so
                        // it replaces everything.
                        if (isLoadMore) {

                            commentList.addAll(comments);
                        } else {
                            commentList.clear();
                            commentList.addAll(comments);
                        }

                        if (!isLoadMore) {
                            // The refresh time is updated only for first-page loads.
                            commentListView.setRefreshTime("" + System.currentTimeMillis());
                        }
                        if (TextUtils.equals("gd", commentStyle)) {
                            gdCommentAdapter.notifyDataSetChanged();
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }
                        // A page shorter than Variable.DEFAULT_COUNT is taken as the last one: if
                        // that count were 20, a page of 12 turns pull-up off and a page of 20
                        // leaves it on.
                        if (comments.size() < Variable.DEFAULT_COUNT) {
                            commentListView.setPullLoadEnable(false);
                        } else {
                            commentListView.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty body or "[]" shows the no-more-comments toast only for later
                        // pages (offset not 0); on the first page the empty layout already tells
                        // the user.
                        if (TextUtils.isEmpty(t) || TextUtils.equals("[]", t)) {
                            if (offset != 0) {
                                CustomToast.showToast(mActivity, "没有更多评论");
                            }
                        }

                    }
                } catch (Exception e) {
                } finally {
                    // Running in finally stops both the header and footer animations on every
                    // path, including the early return and a caught exception.
                    commentListView.stopLoadMore();
                    commentListView.stopRefresh();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // On failure the loading animations stop and the failure layout becomes the empty
                // view, so an empty list offers the tap-to-retry layout.
                commentListView.stopLoadMore();
                commentListView.stopRefresh();
                mRequestLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                commentListView.setEmptyView(mLoadingFailureLayout);
                ValidateHelper.showFailureError(mActivity, error);

            }
        });
    }

    @Override
    public void onRefresh() {
        loadCommentList(100l, 0, false, 1);
    }

    @Override
    public void onLoadMore() {
        // The offset is the count already loaded, e.g. with 20 comments held the request asks for
        // offset 20 and the result is appended.
        loadCommentList(100l, commentList.size(), true, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared list that both adapters read.
        if (null != commentList)
            commentList.clear();
    }

    /**
     * Renders default-style rows with author, time and text from commentList.
     */
    class CommentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            ViewHolder holder = null;
            // A new row inflates the layout and caches its views in a holder tag; a recycled row
            // reuses that holder.
            if (null == arg1) {
                holder = new ViewHolder();
                arg1 = View.inflate(CommentListActivity.this, R.layout.comment_item, null);
                holder.author = (TextView) arg1.findViewById(R.id.comment_author);
                holder.time = (TextView) arg1.findViewById(R.id.comment_time);
                holder.content = (TextView) arg1.findViewById(R.id.comment_content);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            CommentBean comment = commentList.get(position);
            // Falls back to the user name when the nickname is empty.
            if (!Util.isEmpty(comment.getNickName())) {
                holder.author.setText(comment.getNickName());
            } else {
                holder.author.setText(comment.getUserName());
            }
            // The publish time is formatted by Util.converTime and trimmed; a result starting with
            // "0" is shown as the "just now" text instead.
            String time = (String) Util.converTime(comment.getPubTime(), "yyyy-MM-dd HH:mm");
            time = time.trim();
            if (time.startsWith("0")) {
                time = "刚刚";
            }
            holder.time.setText(time);
            holder.content.setText(comment.getContent());

            return arg1;
        }

        class ViewHolder {
            TextView author;
            TextView time;
            TextView content;
        }
    }

    /**
     * Set only when the style is "gd"; the success callback repeats the same style check, so it
     * notifies the adapter that was created.
     */
    GDCommentListAdapter gdCommentAdapter;

    /**
     * gd样式评论列表Adapter
     */
    class GDCommentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            ViewHolder holder = null;
            // Same recycling scheme as the default adapter, with the avatar and extra text view
            // also cached.
            if (null == arg1) {
                holder = new ViewHolder();
                arg1 = View.inflate(CommentListActivity.this, R.layout.comment_list_item, null);
                holder.item_header = (CircleImageView) arg1.findViewById(R.id.item_header);
                holder.item_name = (TextView) arg1.findViewById(R.id.item_name);
                holder.item_content = (TextView) arg1.findViewById(R.id.item_content);
                holder.item_time = (TextView) arg1.findViewById(R.id.item_time);
                holder.item_zan = (TextView) arg1.findViewById(R.id.item_zan);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            CommentBean comment = commentList.get(position);
            if (!Util.isEmpty(comment.getNickName())) {
                holder.item_name.setText(comment.getNickName());
            } else {
                holder.item_name.setText(comment.getUserName());
            }
            String time = (String) Util.converTime(comment.getPubTime(), "yyyy-MM-dd HH:mm");
            time = time.trim();
            if (time.startsWith("0")) {
                time = "刚刚";
            }
            holder.item_time.setText(time);
            holder.item_content.setText(comment.getContent());
            holder.item_zan.setText(comment.getContent());
            // Avatars load at 39 dp square through a sized image URL; rows without one get the
            // default icon, which also replaces an avatar left on a recycled row.
            if (!TextUtils.isEmpty(comment.getAvatar())) {
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(comment.getAvatar(), Util.toDip(39), Util.toDip(39)), holder.item_header);
            } else {
                holder.item_header.setImageResource(R.drawable.comment_user_default_icon);
            }
            return arg1;
        }

        class ViewHolder {
            CircleImageView item_header;
            TextView item_name;
            TextView item_content;
            TextView item_time;
            TextView item_zan;
        }
    }

}
