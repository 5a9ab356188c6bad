/*
 * Shows a chat-style feedback thread and sends new feedback to the server. onCreate seeds the list
 * with a greeting row through addDefault and starts the first load, which reaches onLoadMore
 * through the listener set on the list layout; onLoadMore fetches earlier messages with their
 * replies. The send button clears the input, swaps the label for a progress bar and calls submit
 * 300 ms later, which appends the sent text as a user row on success. Every row is a FeedBack
 * whose reply flag decides in DataAdapter which side it is drawn on. userInfo is read once in
 * onCreate and supplies the avatar for user rows.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.UserInfo;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.utils.AuthUtils;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseSimpleActivity implements DataLoadListener {
    /**
     * These annotated views are filled in by Injection.init in onCreate and are used right after
     * that call.
     */
    @InjectByName
    private ListViewLayout listView;
    @InjectByName
    private EditText et_msg;
    @InjectByName
    private TextView tv_send;
    @InjectByName
    private View btn_send;
    @InjectByName
    private ProgressBar p_progress;

    /**
     * The logged-in user, read once in onCreate; when it is null, user rows show the default
     * avatar.
     */
    private UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        // This must run after setContentView so that the layout's views exist, and before the
        // listener and list setup below use them.
        Injection.init(this);

        btn_send.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a separate String, so clearing the field
                // below leaves msg unchanged.
                final String msg = et_msg.getText() + "";
                // Empty input only shows a prompt toast; text made only of spaces is not empty and
                // is sent.
                if (TextUtils.isEmpty(msg)) {
                    showToast("请输入建议的内容");
                    return;
                }
                // The input is cleared and the progress bar shown before the request; both of
                // submit's listeners restore the label and hide the bar.
                et_msg.setText("");
                tv_send.setVisibility(View.GONE);
                p_progress.setVisibility(View.VISIBLE);
                // The Handler is created on the main thread, so submit runs there 300 ms later;
                // msg is final so the Runnable can capture it.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        submit(msg);
                    }
                }, 300);

            }
        });
        userInfo = new AuthUtils().getLoginUserInfo(this);
        listView.setListLoadCall(this);
        // The adapter gets a null callback because its getView builds every row itself.
        listView.setAdapter(new DataAdapter(null));
        // The greeting is added before the first load so it stays at the top of the thread.
        addDefault();
        // The action-bar spinner shown here is hidden by onLoadMore on both its success and error
        // paths.
        actionBar.showLoading();
        listView.firstLoad();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("意见反馈");
    }

    /**
     * Appends one row with flag "1" built from the configured app_name, so it is drawn on the left
     * with the app icon. It then shows the list and turns off pull-to-load.
     */
    private void addDefault() {
        ArrayList<FeedBack> list = new ArrayList<>();
        list.add(new FeedBack("我是 " + ConfigureUtils.config_map.get("app_name") + " 产品经理,有什么建议请发送给我." ,"1"));
        listView.getAdapter().appendData(list);
        listView.showData(true);
        listView.setPullLoadEnable(false);
    }

    /**
     * Encodes the text as UTF-8 and sends it, with the client, system and type values, as
     * parameters of the feedbeack_url request. A response whose error value is empty counts as
     * success and appends msg as a user row (flag "0"); any other response toasts the error text.
     */
    protected void submit(final String msg) {
        String msgstr = "";
        // If encoding throws, the trace is printed and content is sent as an empty string.
        try {
            msgstr = Util.enCodeUtf8(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("client_type", ConfigureUtils.config_map.get("client_type"));
        params.put("content", msgstr);
        params.put("system", Util.getSystem());
        params.put("types", Util.getTypes());
        // contact is always sent empty.
        params.put("contact", "");
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "feedback/feedbeack_url", params);

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @SuppressWarnings("static-access")
            @Override
            public void successResponse(String response) {
                // A reply can arrive after the activity has begun finishing; in that case the
                // views are left alone.
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    String error = JsonUtil.parseJsonBykey(obj, "error");
                    // Success depends only on the error value being absent or empty, not on any
                    // other field.
                    if (TextUtils.isEmpty(error)) {
                        ArrayList<FeedBack> list = new ArrayList<>();
                        list.add(new FeedBack(msg, "0"));
                        listView.getAdapter().appendData(list);
                        showToast("反馈成功,感谢你的参与!");
                        listView.showData(true);
                        XListView listV = listView.getListView();
                        listV.setSelection(listV.getBottom());
                    } else {
                        showToast("操作失败:" + error);
                    }
                } catch (Exception e) {
                } finally {
                    // Because this is in finally, the send label comes back even when the response
                    // is not valid JSON.
                    tv_send.setVisibility(View.VISIBLE);
                    p_progress.setVisibility(View.GONE);
                }
            }

        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                if (isFinishing()) {
                    return;
                }
                // An empty message makes showError fall back to the generic connection-error
                // toast.
                showError("");
                tv_send.setVisibility(View.VISIBLE);
                p_progress.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Requests feedbeack_url without parameters and expects a JSON array. Each element becomes a
     * user row followed by one row with flag "1" for each entry in its reply array, so replies sit
     * right under the message they answer. For example,
     * [{content:"a",reply:[{reply_content:"b"}]}] appends row a with flag "0" and then row b with
     * flag "1". On refresh the adapter is cleared and the greeting is added again first.
     */
    @Override
    public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
        if (isRefresh) {
            xListLayout.getAdapter().clearData();
            addDefault();
        }
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "feedback/feedbeack_url");
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (isFinishing()) {
                    return;
                }
                ArrayList<FeedBack> list = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject object = array.getJSONObject(i);
                        FeedBack feedBack = new FeedBack();
                        feedBack.setContent(JsonUtil.parseJsonBykey(object, "content"));
                        feedBack.setTime(JsonUtil.parseJsonBykey(object, "create_time"));
                        // Messages from the server are always user rows; reply rows come only from
                        // the nested array.
                        feedBack.setReply("0");
                        list.add(feedBack);
                        // A missing or malformed reply array is ignored, and the message row
                        // already added stays.
                        try {
                            JSONArray jsonArray = object.getJSONArray("reply");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject o = jsonArray.getJSONObject(j);
                                FeedBack rep = new FeedBack(JsonUtil.parseJsonBykey(o, "reply_content"), "1");
                                list.add(rep);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Rows are appended only after the whole array has been parsed, so an
                    // exception in the loop appends none of them.
                    listView.getAdapter().appendData(list);
                    xListLayout.setPullLoadEnable(false);
                } catch (Exception e) {
                    // A response that is not a JSON array shows the failure state instead of rows.
                    listView.showFailure();
                } finally {
                    // Whether parsing succeeded or not, loading is hidden, the list is shown and
                    // the view scrolls toward the end.
                    actionBar.hideLoading();
                    listView.showData(true);
                    XListView listV = listView.getListView();
                    listV.setSelection(listV.getBottom());
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Without a connection a fixed no-connection toast is shown instead of the
                // server's message.
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showError(error);
                }
                actionBar.hideLoading();
            }
        });
    }

    /**
     * Empty text gives the generic connection-error toast. Text that contains "error" is parsed as
     * JSON and its msg value is toasted, with the generic toast if parsing fails. Any other
     * non-empty text shows no toast.
     */
    public void showError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            showToast(getString(R.string.error_connection));
        } else if (msg.contains("error")) {
            JSONObject obj;
            try {
                obj = new JSONObject(msg);
                showToast(JsonUtil.parseJsonBykey(obj, "msg"));
            } catch (JSONException e) {
                showToast(getString(R.string.error_connection));
            }
        }
    }

    /**
     * Draws each FeedBack as a single bubble, on the left for replies and on the right for the
     * user.
     */
    private class DataAdapter extends DataListAdapter {

        public DataAdapter(ItemViewCallBack cb) {
            super(cb);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView;
            // New rows inflate the item layout and cache its views in an ItemView tag; recycled
            // rows reuse that tag. Because of recycling, both sides' visibility must be set on
            // every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.feedback_list_item, null);
                itemView = new ItemView();
                itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                itemView.left = convertView.findViewById(R.id.left);
                itemView.right = convertView.findViewById(R.id.right);
                itemView.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
                itemView.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
                itemView.left_icon = (RoundImageView) convertView.findViewById(R.id.left_icon);
                itemView.right_icon = (RoundImageView) convertView.findViewById(R.id.right_icon);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }
            FeedBack backBean = (FeedBack) getItem(position);

            // Flag "1" shows the left bubble with the launcher icon; any other value, including
            // null, shows the right bubble.
            if ("1".equals(backBean.getReply())) {
                itemView.left.setVisibility(View.VISIBLE);
                itemView.right.setVisibility(View.GONE);
                itemView.tv_left.setText(backBean.getContent());
                itemView.left_icon.setImageResource(R.drawable.ic_launcher);

            } else {
                itemView.left.setVisibility(View.GONE);
                itemView.right.setVisibility(View.VISIBLE);
                itemView.tv_right.setText(backBean.getContent());
                if (userInfo != null) {
                    ConfigureUtils.loadingImg(userInfo.getAvatarUrl(), itemView.right_icon);
                } else {
                    itemView.right_icon.setImageResource(R.drawable.user_default_icon);
                }
            }

            return convertView;
        }
    }

    /**
     * One row: its text, the side flag and the creation time.
     */
    private static class FeedBack {
        private String content;
        private String reply;// 1表示为回复信息 0表示为用户发送信息
        private String time;

        public FeedBack() {
            super();
        }

        public FeedBack(String content, String reply) {
            super();
            this.content = content;
            this.reply = reply;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getReply() {
            return reply;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

    }

    /**
     * View holder kept in each row's tag so that getView does not repeat the findViewById lookups.
     */
    private static class ItemView {
        public TextView tv_left;
        public TextView tv_right;
        public View left;
        public View right;
        public TextView tv_time;
        public RoundImageView left_icon;
        public RoundImageView right_icon;
    }
}
