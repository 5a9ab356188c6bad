/*
 * Fetches an image captcha, shows it in a dialog and hands the typed code back with a session id.
 * getVerifyCode requests the API URL, keeps the base64 image and session id in static fields, then
 * either opens the dialog or, when given a refresh listener, tells it the new image is ready. The
 * dialog's refresh button calls getVerifyCode again with the saved URL, overwriting the static
 * fields, so showVerifyDialog depends on an earlier successful fetch.
 */
package com.zenbefen.android.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.security.Base64;
import com.zenbefen.android.factory.variable.Variable;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片验证码
 */
public class VerifyUtil {
    /**
     * Base64 payload of the captcha image, the text after "base64," in the server's img value; set
     * only by getVerifyCode.
     */
    private static String imgUrl;
    /**
     * Session id that came with the current image, passed to VerifyListener when the code is
     * confirmed.
     */
    private static String sessionId;
    /**
     * Last API URL requested, reused by the refresh button.
     */
    private static String verifyUrl;

    public static String getImgUrl() {
        return imgUrl;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String _sessionId) {
        sessionId = _sessionId;
    }

    /**
     * A null refreshListener opens a new dialog on success; a non-null one only reports the
     * refresh. No callback fires when the response is empty or img lacks "base64,".
     */
    public static void getVerifyCode(final Context mContext, String api_url, final String id, final VerifyListener listener, final RefreshListener refreshListener) {
        verifyUrl = api_url;
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(api_url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                if (!Util.isEmpty(t)) {
                    try {
                        // The response must be a JSON array whose first element is an object;
                        // anything else throws JSONException and reports onVerifyFail.
                        JSONObject obj = new JSONArray(t).getJSONObject(0);
                        if (obj != null) {
                            if (JsonUtil.parseJsonBykey(obj, "img").contains("base64,")) {
                                // split keeps the text between the first and any second "base64,":
                                // "data:image/png;base64,xyz" yields "xyz".
                                imgUrl = JsonUtil.parseJsonBykey(obj, "img").split("base64,")[1];
                                setSessionId(JsonUtil.parseJsonBykey(obj, "session_id"));
                                if (refreshListener == null) {
                                    showVerifyDialog(mContext, id, listener);
                                } else {
                                    refreshListener.onRefreshListener();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onVerifyFail();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                // Network or HTTP failure is reported the same way as a malformed response.
                listener.onVerifyFail();
            }
        });

    }

    /**
     * Decodes the stored imgUrl, so getVerifyCode must have set it first; the dialog is 0.8 times
     * Variable.WIDTH wide with wrapped height.
     */
    public static void showVerifyDialog(final Context mContext, final String id, final VerifyListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.verify_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (Variable.WIDTH * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView okBtn = (TextView) view.findViewById(R.id.verify_ok);
        TextView cancleBtn = (TextView) view.findViewById(R.id.verify_cancle);
        ImageView updateImg = (ImageView) view.findViewById(R.id.verify_btn);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.verify_progress);
        final EditText et = (EditText) view.findViewById(R.id.verify_et);
        final ImageView img = (ImageView) view.findViewById(R.id.verify_img);

        byte[] bytes = Base64.decode(imgUrl);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        img.setImageBitmap(bitmap);
        SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
        // Pre-fills the input with the saved "mobile" preference when one exists.
        if (!TextUtils.isEmpty(mSharedPreferenceService.get("mobile", ""))) {
            et.setText(mSharedPreferenceService.get("mobile", ""));
        }
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String ver = et.getText().toString();
                if (TextUtils.isEmpty(ver)) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // sessionId is read at click time, so a refresh before OK sends the newer id.
                    listener.onVerifyListener(ver, sessionId);
                    dialog.dismiss();
                }
            }
        });

        updateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                img.setVisibility(View.INVISIBLE);
                // onRefreshListener runs only when the new fetch succeeds; a failed fetch goes to
                // onVerifyFail instead.
                getVerifyCode(mContext, verifyUrl, id, listener, new RefreshListener() {
                    @Override
                    public void onRefreshListener() {
                        progressBar.setVisibility(View.GONE);
                        img.setVisibility(View.VISIBLE);

                        byte[] bytes = Base64.decode(imgUrl);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        img.setImageBitmap(bitmap);
                    }
                });
            }
        });
        dialog.addContentView(view, params);
        dialog.show();
        // Runs after show, once the dialog is on screen.
        listener.onVerifyDlgCallBack();
    }

    public interface VerifyListener {
        void onVerifyListener(String verify, String sessionId);

        void onVerifyFail();

        void onVerifyDlgCallBack();
    }

    public interface RefreshListener {
        void onRefreshListener();
    }
}
