/*
 * Shows a screen that slides in from the bottom, where the user types a comment and submits it to
 * the server. onCreate reads the launching intent's "extra" bundle into fields and wires the close
 * and submit buttons. The submit handler merges those fields with the typed text into the
 * configured addComment URL and sends it through DataRequestUtil. The success listener reads a
 * score list from the reply to toast the review state and maybe animate a score; a reply
 * containing USER_NOT_LOGIN instead sets a global login callback and opens the login screen.
 * Submit is disabled while a request is pending and re-enabled by the listeners.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbefen.android.bean.ScoreBean;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ShareCallBack;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.util.CommentJsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateCommentActivity extends Activity {
    public static final String TAG = "CreateCommentActivity";
    private EditText mContent;
    private Context mContext;
    private String title;
    private String content;
    /**
     * Content id from the "content_id" extra; it is sent under both the content_id and contentid
     * keys.
     */
    private String id_2;
    /**
     * Optional ids: cmid and column_id are added to the request only when non-empty, while sign is
     * only handed to the login screen.
     */
    private String cmid;
    private String sign;
    private String column_id;

    private ImageView mSubmitTv;
    /**
     * Both mod_id and app_id fall back to "news" when the extra is missing or empty.
     */
    private String mod_id;
    private String app_id;
    private ImageView mCloseView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mContext = this;
        // Called before the layout is set, so the bottom push animation is used as this screen
        // opens.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.create_comment_layout);
        setFullScreen();
        getIntentData();
        initViews();
    }

    /**
     * Stretches the window to the display's full width; height is left as the window attributes
     * already have it.
     */
    private void setFullScreen() {
        WindowManager manager = this.getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

    }

    private void getIntentData() {
        Bundle bundle = getIntent().getBundleExtra("extra");
        // sign is read before the empty-bundle substitution, so a missing bundle gives sign ""
        // while the other getString calls return null.
        sign = bundle != null ? bundle.getString("sign") : "";
        if (bundle == null) {
            bundle = new Bundle();
        }
        this.id_2 = bundle.getString("content_id");
        this.cmid = bundle.getString("cmid");
        this.title = bundle.getString("content_title");
        mod_id = bundle.getString("mod_uniqueid");
        if (TextUtils.isEmpty(mod_id)) {
            mod_id = "news";
        }
        app_id = bundle.getString("app_uniqueid");
        if (TextUtils.isEmpty(app_id)) {
            app_id = "news";
        }
        this.column_id = bundle.getString("column_id");
    }

    private void initViews() {
        mSubmitTv = (ImageView) this.findViewById(R.id.comment_submit);
        mCloseView = (ImageView) this.findViewById(R.id.share_close_btn);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSubmitTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a connection only a toast is shown and nothing is sent.
                if (!Util.isConnected()) {
                    CustomToast.showToast(CreateCommentActivity.this, R.string.no_connection);
                } else {
                    createComment();
                }
            }
        });
        mContent = (EditText) this.findViewById(R.id.comment_edit_input);
    }

    /**
     * Closes the screen with the bottom-out exit animation; the success paths leave through here.
     */
    public void goBack() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_null,
                R.anim.anim_bottom_out);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    private void createComment() {
        content = mContent.getText().toString();
        // Empty text shows a hint toast and sends nothing; the button stays clickable.
        if (TextUtils.isEmpty(content)) {
            CustomToast.showToast(this, R.string.create_comment_content);
        } else {
            // Disabled so repeated taps cannot send the same comment twice while the request is
            // pending.
            mSubmitTv.setClickable(false);
            try {
                // If encoding throws, the exception is only logged, and the raw text (and raw
                // title) stay in the fields and are sent as they are.
                content = Util.enCodeUtf8(content);
                if (!TextUtils.isEmpty(title))
                    title = Util.enCodeUtf8(title);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("content", content);
            params.put("content_id", id_2);
            params.put("contentid", id_2);
            // A null or empty title is sent as an empty value, never omitted.
            params.put("content_title", TextUtils.isEmpty(title) ? "" : title);
            params.put("mod_uniqueid", mod_id);
            params.put("app_uniqueid", app_id);
            params.put("content", content);
            if (!TextUtils.isEmpty(cmid))
                params.put("cmid", cmid);
            if (!TextUtils.isEmpty(column_id))
                params.put("column_id", column_id);

            // The API map entry plus params yields the request URL; the token is appended as an
            // extra "&access_token=" query pair only when a user token is set.
            String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/addComment_url",
                    params);
            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                url = url + "&access_token=" + Variable.SETTING_USER_TOKEN;
            }
            DataRequestUtil.getInstance(mContext).request(url,
                    new DataRequestUtil.SuccessResponseListener() {

                        @Override
                        public void successResponse(String t) {
                            String score = "";
                            if (ValidateHelper.isHogeValidData(mContext, t)) {
                                List<ScoreBean> list = CommentJsonUtil.getScore(t);
                                if (null != list && list.size() > 0) {
                                    // A null first entry is treated as failure: toast, close, and
                                    // return before the button is re-enabled, since the screen is
                                    // closing.
                                    if (null == list.get(0)) {
                                        CustomToast.showToast(mContext, R.string.create_comment_fail);
                                        goBack();
                                        return;
                                    }
                                    score = list.get(0).getCopywriting_credit();
                                    list.get(0).getCopywriting();
                                    // 状态（0未审核 1通过）
                                    String state = list.get(0).getState();
                                    // State "0" means awaiting review and "1" means approved; any
                                    // other state shows no toast.
                                    if (TextUtils.equals("0", state)) {
                                        CustomToast.showToast(mContext, "评论成功，等待审核");
                                    } else if (TextUtils.equals("1", state)) {
                                        CustomToast.showToast(mContext, "评论成功");
                                    }
                                    // The score animation runs only for a non-empty score other
                                    // than "false" or "0"; e.g. "5" animates, "0" does not.
                                    if (!Util.isEmpty(score) && !TextUtils.equals("false", score)
                                            && !TextUtils.equals("0", score)) {
                                        ShareCallBack.showScoreAnimofCenterText(mContext, score, "", 0, true);
                                    }
                                }
                                goBack();
                                mSubmitTv.setClickable(true);
                            } else if (t.contains("USER_NOT_LOGIN")) {
                                CustomToast.showToast(mContext, "需登录后才可评论");
                                // The callback is global; after login it casts the login screen's
                                // context to BaseActivity, closes this screen and re-enables
                                // submit, but does not resend the comment.
                                Variable.LOGIIN_CALLBACK = new ILoginCallBack() {

                                    @Override
                                    public void loginCallBack(Context context) {
                                        ((BaseActivity) context).overridePendingTransition(
                                                R.anim.slide_in_left, R.anim.slide_out_right);
                                        clearLoginCallBack();
                                        goBack();
                                        mSubmitTv.setClickable(true);
                                    }
                                };
                                Go2Util.goLoginActivity(mContext, sign);
                                // Returns so this screen stays open under the login screen until
                                // the callback closes it.
                                return;
                            }
                            // A reply that is neither valid data nor a login demand simply closes
                            // the screen.
                            goBack();
                            mSubmitTv.setClickable(true);
                        }
                    }, new DataRequestUtil.ErrorResponseListener() {

                        @Override
                        public void errorResponse(String error) {
                            // On a request error the screen stays open with the text intact, so
                            // the user can submit again.
                            mSubmitTv.setClickable(true);
                            ValidateHelper.showFailureError(CreateCommentActivity.this, error);
                        }
                    });

        }
    }

}
