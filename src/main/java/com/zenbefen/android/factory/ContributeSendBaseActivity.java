/*
 * Provides the shared behavior for screens that submit a contribution, which is a text post with
 * optional photos, one video, one audio clip and a location, uploaded as one multipart HTTP POST.
 * Camera and picker results come back through onActivityResult. That method fills videoUrl and
 * recordUrl directly and fills picList and pathMap through the MySavePic task, updating the
 * preview views as it goes. onSubmitAction checks state and asks for a phone number, after which
 * CThread builds and sends the request from those fields on its own thread. Progress and outcome
 * return to the UI thread as Message codes on handler. The handler finishes the activity after a
 * server answer but not after a thrown error.
 */
package com.zenbefen.android.factory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.util.CheckUtil;
import com.zenbefen.android.factory.util.HandlerImage;
import com.zenbefen.android.factory.util.ImagePathUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.RecordButton;
import com.zenbefen.android.factory.widget.MMAlert;
import com.zenbefen.android.util.CEntity;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * None of the view fields is assigned in this class, and initView is empty. A subclass must bind
 * them, and set imageIds and the other ids, before setListener, onSubmitAction or onActivityResult
 * use them.
 */
public class ContributeSendBaseActivity extends BaseSimpleActivity {

    /**
     * Path of the most recent image. onActivityResult sets it to the source file, then MySavePic
     * replaces it with the saved copy, and that copy is the path recorded in pathMap.
     */
    protected String filepath;
    /**
     * Camera output path, chosen just before the capture intent starts and read back for
     * IMAGE_CAPTURE_CODE. Because it is static, all instances of this class and its subclasses
     * share it.
     */
    protected static String imgPath;
    /**
     * Shared by the gallery image case and both audio cases of onActivityResult. Only the image
     * branch closes it, in its finally block.
     */
    Cursor cursor;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Each must
     * stay distinct, or one result would be handled as another.
     */
    protected static final int IMAGE_CAPTURE_CODE = 11;
    protected static final int VIDEO_CAPTURE_CODE = 12;
    protected static final int IMAGE_CODE = 21;
    protected static final int VIDEO_CODE = 22;
    protected static final int RECORD_CODE = 23;
    protected static final int RECORD_CAPTURE_CODE = 13;

    protected EditText mContentEt;
    protected LinearLayout mSendBtn;
    protected ImageView mLocationImg;
    protected ImageView mMicorBtn;
    protected RecordButton mRecordBtn;
    protected TextView mLocationText;
    protected RelativeLayout mVideoLayout;
    protected ImageView mVideoPlayImg;


    protected ProgressBar progressBar;
    protected TextView progressText;
    protected LinearLayout progress_layout;
    /**
     * Last percentage shown in the progress bar. Handler code 2 sets it, and codes 0, 1 and 3
     * reset it to 0.
     */
    protected int progressNum = 0;
    /**
     * Byte length of the whole multipart body. CThread sets it before execute, so the progress
     * callback, which runs while the body is written, can divide by it.
     */
    protected Long totalSize;


    protected int[] imageIds;//具体提交页面传入
    protected int RECORD_ID;//具体提交页面传入
    protected int VIDEO_ID;//具体提交页面传入
    protected int VIDEO_LAYOUT_ID;//具体提交页面传入
    /**
     * Directory that receives the JPEG copies written by MySavePic. changeFile sets it.
     */
    protected String fileDir;
    protected File dir;

    /**
     * True only while an address is shown. It decides whether a tap on the location button removes
     * the location or fetches a new one.
     */
    protected boolean location_is_add = false;


    /**
     * Set when an upload thread starts and cleared by handler codes 0, 1 and 3. While true,
     * onSubmitAction refuses a second submit.
     */
    protected boolean isUploading = false;
    /**
     * Bound to the thread that constructs the activity, which is the main thread. The location
     * callback posts view changes through it.
     */
    protected Handler mHandler = new Handler();

    protected ImageView mBackBtn;
    protected TextView mTitleTv;

    protected ImageView recordImg;
    protected ImageView videoImg;
    /**
     * These start as empty strings, not null, so the StringBody parts for tel and the coordinates
     * always have a value when no phone or location was given.
     */
    protected String tel = "";
    protected String latitude = "";
    protected String longitude = "";

    /**
     * Local paths of the chosen video and audio file. Null or empty means none, and CThread then
     * adds no part for it.
     */
    protected String videoUrl;
    protected String recordUrl;
    protected String sendUrl;
    protected String sortId;
    /**
     * pathMap maps an image view id to the saved file that view shows. picList holds the same
     * paths in the order they were added, and CThread uploads from it. confirmDelete removes from
     * both maps so they stay in step.
     */
    protected ArrayList<String> picList = new ArrayList<String>();
    protected Map<Integer, String> pathMap = new HashMap<Integer, String>();
    /**
     * On API 19 and above, content URIs are resolved through ImagePathUtil instead of a direct
     * query of the MediaStore DATA column.
     */
    private final boolean mIsKitKat = Build.VERSION.SDK_INT >= 19;


    /**
     * Empty hook. It binds nothing here.
     */
    protected void initView() {
    }

    /**
     * Resolves the cache path and creates it, including parents, when it does not exist. This must
     * run before any MySavePic task, because that task writes into fileDir.
     */
    protected void changeFile() {
        fileDir = StorageUtils.getPath(mContext);
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Only the location button is wired here. The attachment and submit buttons are left for
     * subclasses to wire.
     */
    protected void setListener() {
        mLocationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetLocation();
            }
        });
    }

    /*
     * 获取当前位置
     */

    protected void onGetLocation() {
        // A tap while a location is attached asks to remove it, rather than fetching again.
        if (location_is_add) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(getString(R.string.delete_location));
            builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After removal the upload sends empty baidu_latitude and baidu_longitude
                    // parts. Variable.LAT and Variable.LNG keep their old values.
                    latitude = "";
                    longitude = "";
                    mLocationImg.setImageResource(R.drawable.share_icon_location_off_2x);
                    mLocationText.setText("");
                    location_is_add = false;
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // With no network a toast is shown and no progress dialog opens.
            if (!Util.isConnected()) {
                showToast(getResources().getString(R.string.no_connection));
                return;
            }
            // Touching outside closes this dialog. Each location callback dismisses it again on
            // its own.
            final Dialog dialog = ProgressDialog.show(mContext, null, getString(R.string.locationing));
            dialog.setCanceledOnTouchOutside(true);

            LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {

                @Override
                public void onReceiveLocationFail() {
                    dialog.dismiss();
                }

                @Override
                public void onReceiveLocationSuccess(String lat, String lng) {
                    dialog.dismiss();
                    // Coordinates are kept only when a longitude arrived. They are stored both
                    // globally in Variable and in this screen's fields. This callback alone does
                    // not set location_is_add.
                    if (!TextUtils.isEmpty(lng)) {
                        Variable.LNG = lng;
                        Variable.LAT = lat;
                        latitude = lat;
                        longitude = lng;
                    }

                }

                @Override
                public void onGetAccurateLocation(final List<String> list, String cityName, String district) {
                    // Posting to mHandler runs the view changes on the main thread, whatever
                    // thread delivers the address.
                    mHandler.post(new Runnable() {
                        public void run() {
                            // An empty or null address list leaves the button off and the flag
                            // false. Coordinates may then be stored while the UI shows no
                            // location, and the next tap fetches again.
                            if (list != null && list.size() > 0) {
                                mLocationText.setText(list.get(0));
                                mLocationImg.setImageResource(R.drawable.share_icon_location_on_2x);
                                location_is_add = true;
                            }
                        }
                    });

                }
            });
        }

    }


    /**
     * The item index decides the action: 0 deletes and 1 previews. The labels in strs must follow
     * that order. Any further item only closes the dialog.
     */
    protected void updateDailog(final int viewId, String[] strs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(strs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                switch (arg1) {
                    case 0:
                        confirmDelete(viewId);
                        break;

                    case 1:
                        previewPic(viewId);
                        break;

                    default:
                        break;
                }
                arg0.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        }).create().show();
    }

    /**
     * 确认删除
     */
    protected void confirmDelete(int id) {
        // The view is hidden first. Which fields are then cleared depends on whether the id is the
        // audio view, the video layout or an image slot.
        findViewById(id).setVisibility(View.GONE);
        if (id == RECORD_ID) {
            recordUrl = "";
            ((ImageView) findViewById(RECORD_ID)).setImageBitmap(null);
        } else if (id == VIDEO_LAYOUT_ID) {
            videoUrl = "";
            ((ImageView) findViewById(VIDEO_ID)).setImageBitmap(null);
        } else {
            ((ImageView) findViewById(id)).setImageBitmap(null);

            // The path is removed from picList by value, and ArrayList.remove(Object) drops only
            // the first equal entry. If the id has no mapping, get returns null and picList is
            // left unchanged.
            picList.remove(pathMap.get(id));
            pathMap.remove(id);
        }

    }

    /**
     * 预览
     */
    private void previewPic(int id) {

        // The viewer receives the saved path under "url" inside a bundle stored as the "extra"
        // extra. The path is null when the id has no mapping.
        Intent intent = new Intent(mContext, ImageViewerActivity.class);
        String pic = pathMap.get(id);
        Bundle bundle = new Bundle();
        bundle.putString("url", pic);
        intent.putExtra("extra", bundle);
        startActivity(intent);
    }


    /*
     * 上传图片
     */

    protected void onUploadImageAction() {
        // Item 0 opens the camera and item 1 opens the gallery, matching the order of the
        // select_img_item labels.
        MMAlert.showAlert(mContext, getString(R.string.choose_pic), getResources().getStringArray(R.array.select_img_item), null, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        Intent native_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The file name is a timestamp to the second in a fixed locale, for
                        // example 20240101_120000.jpg, placed under the cache path.
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                        imgPath = StorageUtils.getPath(mContext) + format.format(new Date()) + ".jpg";
                        // With EXTRA_OUTPUT the camera writes the full image to this file, and the
                        // result intent may carry no data. This is why the capture result is read
                        // from imgPath.
                        native_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
                        startActivityForResult(native_intent, IMAGE_CAPTURE_CODE);
                        break;

                    case 1:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, IMAGE_CODE);
                        break;
                }
            }
        });

    }

    /*
     * 上传音频
     */

    protected void onUploadRecordAction() {
        MMAlert.showAlert(mContext, getString(R.string.choose_record), getResources().getStringArray(R.array.select_micor_item), null, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // Item 0 swaps the microphone button for the RecordButton and enables long press,
                // so no activity result follows. Item 1 picks an existing audio file.
                switch (whichButton) {
                    case 0:
                        mRecordBtn.setVisibility(View.VISIBLE);
                        mMicorBtn.setVisibility(View.GONE);
                        mRecordBtn.setLongClickable(true);
                        break;

                    case 1:
                        try {
                            Intent innerIntent = new Intent();
                            innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                            innerIntent.setType("audio/*");
                            innerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(innerIntent, RECORD_CODE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        });

    }

    /*
     * 上传视频
     */

    protected void onUploadVideoAction() {
        // This menu reuses the image menu's labels. Item 0 records with the camera and item 1
        // picks a file.
        MMAlert.showAlert(mContext, getString(R.string.choose_video), getResources().getStringArray(R.array.select_img_item), null, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // A quality value of 1 asks the camera for high quality video.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(intent, VIDEO_CAPTURE_CODE);
                        } catch (Exception e) {
                            // If the capture intent cannot start, the user sees a toast instead of
                            // a crash.
                            Toast.makeText(mContext, getString(R.string.no_camera), 1000).show();
                        }


                        break;

                    case 1:
                        Intent innerIntent = new Intent();
                        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                        innerIntent.setType("video/*");
                        innerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(innerIntent, VIDEO_CODE);

                        break;
                }
            }
        });

    }


    /*
     * 提交投稿
     */

    protected void onSubmitAction() {
        // The checks run in order: upload already running, no network, then empty trimmed text.
        // Only when all pass does the phone dialog open. Attachments are optional.
        if (isUploading) {
            showToast(R.string.uploading);
        } else {
            String content = mContentEt.getText().toString().trim();
            if (!Util.isConnected()) {
                showToast(getResources().getString(R.string.no_connection));
            } else if (TextUtils.isEmpty(content)) {
                showToast(R.string.input_submit);
            } else {
                showDialog();
            }

        }
    }

    /**
     * 手机号码是否合格
     */
    protected boolean isMobileNO(String mobiles) {
        // An empty or null number fails here without reaching CheckUtil.
        if (TextUtils.isEmpty(mobiles))
            return false;
        return CheckUtil.checkPHONE(mobiles);
    }

    protected void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.input_tel, null);
        final EditText et = (EditText) view.findViewById(R.id.input_tel_et);

        // The field is prefilled from the account mobile first, or else from the number saved by a
        // previous submit, with the cursor placed at the end.
        if (!TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)) {
            et.setText(Variable.SETTING_USER_MOBILE);
            et.setSelection(Variable.SETTING_USER_MOBILE.length());
        } else {
            String tel = mSharedPreferenceService.get("Contribute_mobile", "");
            if (!TextUtils.isEmpty(tel)) {
                et.setText(tel);
                et.setSelection(tel.length());
            }
        }

        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        builder.setView(view);
        builder.setTitle(getString(R.string.input_mobile));

        builder.setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A valid number is saved for the next prefill and the upload thread starts. An
                // AlertDialog button closes the dialog after the click either way, so an invalid
                // number only shows a toast and the user must submit again.
                tel = et.getText().toString();
                if (isMobileNO(tel)) {
                    mSharedPreferenceService.put("Contribute_mobile", tel);
                    new CThread().start();
                    // isUploading is set and cleared on the main thread, so the check in
                    // onSubmitAction sees its current value.
                    isUploading = true;
                    Util.hideSoftInput(et);
                    dialog.dismiss();
                } else {
                    showToast(R.string.input_right_mobile);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.hideSoftInput(et);
                dialog.dismiss();
            }
        });

        builder.create().show();
        // After 100 ms the soft keyboard is toggled so it opens for the focused field once the
        // dialog is on screen. This runs on the Timer's thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Hook called on success with the credit value from the server. The second argument is an
     * empty string on every call in this class.
     */
    protected void upLoadSuccessCallBack(String mark1, String mark2) {
    }

    /**
     * Message codes: 0 means success and obj holds the credit, 1 means an exception during upload,
     * 2 means progress with the percent in arg1, and 3 means the server answered without success,
     * with obj holding text to toast or null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressNum = 0;
                    progress_layout.setVisibility(View.GONE);
                    showToast(R.string.upload_success);

                    // The callback is skipped when no credit object was attached.
                    if (msg.obj != null) {
                        upLoadSuccessCallBack((String) msg.obj, "");
                    }

                    //关闭activity
                    finish();
                    // finish only requests the close, so the rest of this case still runs and
                    // clears the flag.
                    isUploading = false;
                    break;
                // After a thrown error the activity stays open with its text and attachments, so
                // the user can submit again.
                case 1:
                    progressNum = 0;
                    progress_layout.setVisibility(View.GONE);
                    showToast(R.string.upload_fail);
                    isUploading = false;
                    break;
                case 2:
                    // Example: arg1 of 40 sets the bar to 40 and the label to "40%". The layout is
                    // shown on the first progress message.
                    progressNum = msg.arg1;
                    progress_layout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progressNum);
                    progressText.setText(progressNum + "%");
                    break;
                case 3:
                    progressNum = 0;
                    progress_layout.setVisibility(View.GONE);
                    // A null obj closes the screen without a toast. This happens when the response
                    // matched neither known format.
                    if (msg.obj != null) {
                        showToast((String) msg.obj);
                    }
                    //关闭activity
                    finish();
                    isUploading = false;

                    break;
            }
        }
    };

    /**
     * 图片处理
     */
    protected Bitmap handlerBitmap(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Runs the whole upload off the main thread. The attachment fields are read when the body is
     * built, and results go back only through handler messages.
     */
    public class CThread extends Thread {

        public HttpClient httpClient;

        @Override
        public void run() {
            try {
                httpClient = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(sendUrl);
                // Called from inside the body write with the running byte count. The percent is
                // truncated, so 512 of 2048 bytes gives 0.25 * 100 = 25. One message is sent for
                // each write call.
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = (int) (((float) num / totalSize) * 100);
                        handler.sendMessage(msg);
                    }
                });

                // Parts are added in this order: video, then each photo under the repeated name
                // photos[], then audio, then the text fields.
                if (!TextUtils.isEmpty(videoUrl)) {
                    FileBody video = new FileBody(new File(videoUrl));
                    multipartContent.addPart("videofile", video);
                }

                List<File> files = new ArrayList<File>();
                for (String photoPath : picList) {
                    // Empty paths in picList are skipped rather than sent as missing files.
                    if (TextUtils.isEmpty(photoPath)) continue;
                    FileBody pic = new FileBody(new File(photoPath));
                    multipartContent.addPart("photos[]", pic);
                }
                if (!TextUtils.isEmpty(recordUrl)) {
                    FileBody voice = new FileBody(new File(recordUrl));
                    multipartContent.addPart("videofile", voice);
                }
                String content = mContentEt.getText().toString().trim();
                // The post text is encoded as UTF-8 so non-ASCII content survives. The sort_id,
                // tel and coordinate parts are built without a charset.
                StringBody contentBody = new StringBody(content, Charset.forName("UTF-8"));
                multipartContent.addPart("content", contentBody);
                // A missing sortId is sent as "0", and a missing tel as an empty value.
                StringBody stringBody2 = new StringBody(TextUtils.isEmpty(sortId) ? "0" : sortId);
                multipartContent.addPart("sort_id", stringBody2);
                StringBody telBody = new StringBody(TextUtils.isEmpty(tel) ? "" : tel);
                multipartContent.addPart("tel", telBody);
                StringBody multipartContentbody = new StringBody(latitude);
                multipartContent.addPart("baidu_latitude", multipartContentbody);
                StringBody multipartContentbody2 = new StringBody(longitude);
                multipartContent.addPart("baidu_longitude", multipartContentbody2);

                // The length is taken before execute, because writeTo, and with it every progress
                // callback, runs during execute.
                totalSize = multipartContent.getContentLength();
                httpPost.setEntity(multipartContent);

                HttpResponse response = httpClient.execute(httpPost, httpContext);
                // The response body is read in full before the connection manager shuts down, so
                // parsing needs no open connection.
                final String serverResponse = EntityUtils.toString(response.getEntity());
                httpClient.getConnectionManager().shutdown();

                // The listener is built and invoked at once on this thread. Parsing therefore
                // happens off the main thread, and each outcome becomes a handler message.
                new CEntity.CompleteListener() {

                    @Override
                    public void complete() {
                        try {
                            // Text containing "[{" is parsed as a JSON array. Success needs a
                            // non-empty id in the first element, and its copywriting_credit value
                            // goes along as obj.
                            if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("[{")) {
                                JSONArray jsonArray = new JSONArray(serverResponse);
                                JSONObject obj = jsonArray.getJSONObject(0);
                                String id = JsonUtil.parseJsonBykey(obj, "id");
                                String score = JsonUtil.parseJsonBykey(obj, "copywriting_credit");
                                if (!TextUtils.isEmpty(id)) {
                                    Message msg = new Message();
                                    msg.obj = score;
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.obj = getString(R.string.upload_fail);
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                }

                            } else if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("ErrorCode") && serverResponse.contains("ErrorText")) {
                                JSONObject obj = new JSONObject(serverResponse);
                                String ErrorCode = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                                String ErrorText = JsonUtil.parseJsonBykey(obj, "ErrorText");
                                Message msg = new Message();
                                // ErrorText is preferred unless it is empty, "null" in any case,
                                // or two literal quote characters. Otherwise ErrorCode is used,
                                // and otherwise the generic failure text. Example: ErrorCode "5"
                                // with ErrorText "null" shows "5".
                                if (!TextUtils.isEmpty(ErrorText) && !ErrorText.equalsIgnoreCase("null") && !ErrorText.equals("\"\"")) {
                                    msg.obj = ErrorText;
                                } else if (!TextUtils.isEmpty(ErrorCode)) {
                                    msg.obj = ErrorCode;
                                } else
                                    msg.obj = getString(R.string.upload_fail);
                                msg.what = 3;
                                handler.sendMessage(msg);
                            } else {
                                // Any other response, including an empty one, closes the screen
                                // with no message.
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.obj = getString(R.string.upload_fail);
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }

                }.complete();
                for (File file : files) {
                    if (file.exists()) file.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Passes bytes through unchanged and reports the running total after each write. Both the
     * array and the single-byte forms are counted.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final CEntity.ProgressListener listener;
        /**
         * Cumulative count starting at 0 and never reset, so one stream instance measures exactly
         * one body.
         */
        private Long transferred;

        public CountingOutputStream(final OutputStream out, final CEntity.ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0L;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            // The write goes to out directly, because FilterOutputStream's array write would route
            // each byte through write(int) and count every byte a second time.
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

    /**
     * Identical to MultipartEntity except that writeTo counts the bytes. The three constructors
     * mirror the parent's.
     */
    class CustomMultipartEntity extends MultipartEntity {

        private final CEntity.ProgressListener listener;

        public CustomMultipartEntity(final CEntity.ProgressListener listener) {
            super();
            this.listener = listener;
        }

        public CustomMultipartEntity(final CEntity.ProgressListener listener, final HttpMultipartMode mode, String boundary, Charset charset) {
            super(mode, boundary, charset);
            this.listener = listener;
        }

        public CustomMultipartEntity(final CEntity.ProgressListener listener, final HttpMultipartMode mode) {
            super(mode);
            this.listener = listener;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // The counted bytes include boundaries and part headers, just as getContentLength
            // does, so the percent can reach 100 when the last byte is written.
            super.writeTo(new CountingOutputStream(outstream, this.listener));
        }

    }


    /**
     * Only RESULT_OK (-1) results are handled. Cancelled or failed picks change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        ContentResolver cr = mContext.getContentResolver();

        if (-1 == resultCode) {
            switch (requestCode) {
                case IMAGE_CAPTURE_CODE:
                    // The camera image is decoded from the file it wrote, then copied again into
                    // fileDir by MySavePic, and that copy is what gets uploaded.
                    filepath = imgPath;
                    bitmap = HandlerImage.getSmallBitmap(filepath);

                    new MySavePic().execute(bitmap);
                    break;
                case IMAGE_CODE:
                    if (data != null) {
                        if (data.getData() != null) {

                            try {
                                Uri uri = data.getData();
                                String proj[] = {MediaStore.Images.Media.DATA};
                                if (data.getData() != null && data.getData().toString().startsWith("file:///")) {
                                    filepath = data.getData().getPath();
                                } else if (mIsKitKat) {

                                    String url = ImagePathUtil.getPath(mContext, uri);
                                    filepath = url;
                                } else {
                                    // A null cursor or a missing row throws here. The catch then
                                    // leaves bitmap null.
                                    cursor = cr.query(uri, proj, null, null, null);
                                    cursor.moveToFirst();
                                    int column_index = cursor.getColumnIndex(proj[0]);
                                    filepath = cursor.getString(column_index);
                                }


                                bitmap = HandlerImage.getSmallBitmap(filepath);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }

                        } else {
                            // When no URI is returned, the bitmap is read from the "data" extra
                            // instead.
                            Bundle bundle = data.getExtras();
                            Object obj = bundle.get("data");
                            bitmap = (Bitmap) obj;
                        }
                    }
                    // This runs even with a null bitmap. compress then throws inside the task, the
                    // result is "Handler Fail", and no slot is filled.
                    new MySavePic().execute(bitmap);
                    break;

                case VIDEO_CAPTURE_CODE:
                    if (data != null) {
                        try {
                        Uri uri = data.getData();
                        String proj[] = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                        // This local cursor hides the field and is closed right after the two
                        // columns are read.
                        Cursor cursor = cr.query(uri, proj, null, null, null);
                        cursor.moveToFirst();
                        String media_id = cursor.getString(cursor.getColumnIndex(proj[0]));
                        videoUrl = cursor.getString(cursor.getColumnIndex(proj[1]));
                        cursor.close();

                        long id = Long.parseLong(media_id);
                        // The mini thumbnail is looked up by the media id from the _ID column.
                        Bitmap bb = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);

                        mVideoLayout.setVisibility(View.VISIBLE);
                        mVideoPlayImg.setVisibility(View.VISIBLE);
                        videoImg.setImageBitmap(handlerBitmap(bb));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On any failure the path is cleared, so no half-resolved video is
                            // uploaded.
                            videoUrl = "";
                        }
                    }
                    break;
                case VIDEO_CODE:
                    if (data != null) {
                        Bitmap bb = null;
                        try {
                            String proj[] = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                            if (data.getData() != null && data.getData().toString().startsWith("file:///")) {
                                videoUrl = data.getData().getPath();
                                // For a file path the thumbnail is built straight from the file,
                                // because there is no media id to look up.
                                bb = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

                            } else {
                                Cursor cursor = cr.query(data.getData(), proj, null, null, null);
                                String media_id = "";
                                if (mIsKitKat) {
                                    videoUrl = ImagePathUtil.getPath(mContext, data.getData());
                                    media_id = ImagePathUtil.getSelectionId();
                                } else {
                                    // Only the pre-API-19 branch checks for a null cursor. It
                                    // shows a toast and returns before any view changes.
                                    if (cursor == null) {
                                        showToast("视频选择不正确");
                                        return;
                                    }
                                    cursor.moveToFirst();
                                    media_id = cursor.getString(cursor.getColumnIndex(proj[0]));
                                    videoUrl = cursor.getString(cursor.getColumnIndex(proj[1]));
                                    cursor.close();
                                }

                                // A thumbnail is fetched only when an id is known. Without a
                                // thumbnail the video layout is shown without a preview.
                                if (!TextUtils.isEmpty(media_id)) {
                                    long id = Long.parseLong(media_id);
                                    bb = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                                }
                            }

                            // The video preview shows the thumbnail when one exists.
                            if (bb != null) {
                                mVideoLayout.setVisibility(View.VISIBLE);
                                mVideoPlayImg.setVisibility(View.VISIBLE);
                                videoImg.setImageBitmap(handlerBitmap(bb));
                            } else if (!TextUtils.isEmpty(videoUrl)) {
                                mVideoLayout.setVisibility(View.VISIBLE);
                                mVideoPlayImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!TextUtils.isEmpty(videoUrl)) {
                                mVideoLayout.setVisibility(View.VISIBLE);
                                mVideoPlayImg.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case RECORD_CAPTURE_CODE:
                    if (data != null) {
                        // Both audio cases read the file path from the DATA column and show a
                        // fixed audio icon in place of a preview.
                        Uri uri = data.getData();
                        String proj[] = {MediaStore.Audio.Media.DATA};
                        cursor = cr.query(uri, proj, null, null, null);
                        cursor.moveToFirst();

                        int column_index = cursor.getColumnIndex(proj[0]);
                        recordUrl = cursor.getString(column_index);
                        Bitmap bb = Util.getBitMapFromResource(mContext, R.drawable.contribute_audio_2x);
                        recordImg.setImageBitmap(handlerBitmap(bb));
                        recordImg.setVisibility(View.VISIBLE);
                    }
                    break;
                case RECORD_CODE:
                    if (data != null) {
                        Uri uri = data.getData();
                        String proj[] = {MediaStore.Audio.Media.DATA};
                        cursor = cr.query(uri, proj, null, null, null);
                        cursor.moveToFirst();

                        int column_index = cursor.getColumnIndex(proj[0]);
                        recordUrl = cursor.getString(column_index);
                        Bitmap bb = Util.getBitMapFromResource(mContext, R.drawable.contribute_audio_2x);
                        recordImg.setImageBitmap(handlerBitmap(bb));
                        recordImg.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }

    /**
     * Writes the bitmap as a JPEG in the background, then on the main thread places it in the
     * first free image slot.
     */
    protected class MySavePic extends AsyncTask<Bitmap, String, String> {

        Bitmap bitmap = null;

        @Override
        protected String doInBackground(Bitmap... params) {

            String str = "";
            bitmap = params[0];

            // The name is a timestamp to the second under fileDir, for example
            // fileDir/20240101120000.jpg. This overwrites the filepath field, so pathMap and
            // picList get the saved copy's path.
            filepath = fileDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";

            File file = new File(filepath);

            try {
                FileOutputStream fout = new FileOutputStream(file.getPath());
                // JPEG quality 80. A null bitmap throws here and is caught, which gives "Handler
                // Fail".
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                fout.flush();
                fout.close();

                str = "Handler Success";

            } catch (Exception e) {
                e.printStackTrace();
                str = "Handler Fail";
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.equals("Handler Fail", result)) {
                for (int imgid : imageIds) {
                    ImageView imageview = (ImageView) findViewById(imgid);
                    // A slot is free only if its view is GONE and it has no path. Example: with
                    // imageIds {a, b, c}, where a is visible with a path and b is gone with none,
                    // the image goes to b.
                    if (imageview.getVisibility() != View.GONE || pathMap.get(imgid) != null || TextUtils.isEmpty(filepath)) {
                        continue;
                    }
                    imageview.setImageBitmap(handlerBitmap(bitmap));
                    imageview.setVisibility(View.VISIBLE);
                    pathMap.put(imgid, filepath);
                    picList.add(filepath);
                    // Returning after the first free slot means one image fills one slot. When
                    // every slot is taken, the saved file stays on disk but is neither shown nor
                    // uploaded.
                    return;
                }
            }
        }
    }

}
