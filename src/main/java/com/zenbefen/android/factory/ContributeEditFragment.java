/*
 * Builds a contribution form where the user writes text, attaches up to three photos and either
 * one video or one audio clip, can add a location and, when enabled, a department, then posts it
 * all as one multipart HTTP request. getContentView inflates the layout, reads feature switches
 * from api_data, starts the location lookup and loads the category list; choosing a category tab
 * reloads the quick-input phrase grid. Camera, recorder and picker results come back through
 * onActivityResult, which fills picList and pathMap for photos or videoUrl and recordUrl for
 * media. Submitting runs onMenuClick, then onSubmitAction, then showDialog to collect a phone
 * number, then CThread, which sends the request off the main thread and reports progress and the
 * outcome to handler. isUploading blocks a second submit until handler clears it.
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
import android.graphics.Matrix;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.bean.SubmitTagBean;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBAppBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.ui.views.MyGridView;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.CheckUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.HandlerImage;
import com.zenbefen.android.factory.util.ImagePathUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.ShareCallBack;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.RecordButton;
import com.zenbefen.android.factory.views.tab.TabLayout;
import com.zenbefen.android.factory.widget.MMAlert;
import com.zenbefen.android.util.CEntity;
import com.zenbefen.android.util.SubmitJsonUtil;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the contribution editor. It implements ModuleBackEvent only with empty bodies,
 * and relies on fields such as api_data, module_data, sign, mContext and mDataRequestUtil
 * inherited from BaseSimpleFragment.
 */
public class ContributeEditFragment extends BaseSimpleFragment implements ModuleBackEvent {
    protected ImageView mBackBtn;
    protected TextView mTitleTv;
    protected EditText mContentEt;
    private GridView mGridView;
    private ImageView mCameraBtn, mVideoBtn, mMicorBtn;
    protected LinearLayout mSendBtn;
    protected ImageView mLocationImg;
    /**
     * The three photo slots. A slot counts as filled when it is visible and has an entry in
     * pathMap under its view id.
     */
    private ImageView picImg1, picImg2, picImg3;
    /**
     * Photo slot view ids. Their order is the order in which MySavePic fills empty slots.
     */
    protected int[] imageIds;
    protected RelativeLayout mVideoLayout;//视频附件区域
    private TabLayout tabLayout;
    /**
     * Feature switches read from api_data with a default of "1". They can only make a button
     * visible; they never hide one.
     */
    private boolean showPicButton;
    private boolean showAudioButton;
    private boolean showVideoButton;

    protected File dir;
    protected TextView mLocationText;
    protected RecordButton mRecordBtn;

    /**
     * Copies of layout ids, set at the end of getContentView. confirmDelete compares the deleted
     * view's id against them to choose what to clear.
     */
    protected int VIDEO_LAYOUT_ID, RECORD_ID;

    protected ImageView videoImg, recordImg;
    protected int VIDEO_ID;
    protected ImageView mVideoPlayImg;
    protected ProgressBar progressBar;
    protected TextView progressText;
    protected LinearLayout progress_layout;
    /**
     * Last upload percentage received through a SEND_PROGRESS message. It is reset to 0 on every
     * final outcome.
     */
    protected int progressNum = 0;
    /**
     * True once an address has been shown. It decides whether the location button asks to remove
     * the location or starts a new lookup.
     */
    protected boolean location_is_add = false;
    /**
     * Set when CThread starts. handler clears it on success, failure and an abnormal reply, so
     * onSubmitAction refuses a second upload in between.
     */
    protected boolean isUploading = false;

    protected Handler mHandler = new Handler();
    protected String tel = "";
    /**
     * Coordinates are empty strings until a lookup succeeds. They are sent unchanged as form
     * fields, so no location means two empty fields.
     */
    protected String latitude = "";
    protected String longitude = "";
    /**
     * Paths of attached photo files in the order they were attached. CThread sends each non-empty
     * one as a "photos[]" part.
     */
    protected ArrayList<String> picList = new ArrayList<>();
    /**
     * Maps a photo slot's view id to its file path, so delete and preview can find the file behind
     * a thumbnail.
     */
    protected Map<Integer, String> pathMap = new HashMap<>();
    /**
     * Cursor field shared by the IMAGE_CODE, RECORD_CAPTURE_CODE and RECORD_CODE branches. Only
     * the IMAGE_CODE branch closes it, in its finally block.
     */
    Cursor cursor;
    protected String fileDir;

    protected String videoUrl;
    protected String recordUrl;

    /**
     * Request codes for picking existing media. The department picker uses the literal 111 instead
     * of one of these constants.
     */
    protected static final int IMAGE_CODE = 21;//相册取照片
    protected static final int VIDEO_CODE = 22;//相册取视频
    protected static final int RECORD_CODE = 23;//相册取录音

    /**
     * Request codes for capturing new media with the camera or recorder.
     */
    protected static final int IMAGE_CAPTURE_CODE = 11;//拍照
    protected static final int VIDEO_CAPTURE_CODE = 12;//录像
    protected static final int RECORD_CAPTURE_CODE = 13;//录制音频

    // 上传结果消息类型
    private static final int SEND_SUCCESS = 0;
    /**
     * Message "what" values that CThread sends and handler dispatches on.
     */
    private static final int SEND_FAIL = 1;
    private static final int SEND_PROGRESS = 2;
    private static final int IS_NO_NORMAL = 3;

    protected String filepath;
    /**
     * Target file for a camera photo. It is set just before the camera starts and read back in
     * onActivityResult. Because it is static, it lives as long as the process, not just this
     * fragment instance.
     */
    protected static String imgPath;

    /**
     * Submit endpoint. onMenuClick rebuilds it just before each submit, and CThread reads it.
     */
    protected String sendUrl;
    /**
     * Body length, filled just before the request runs. Progress percentages are computed against
     * it.
     */
    protected Long totalSize;

    /**
     * On KitKat and later, content URIs are resolved through ImagePathUtil. Earlier releases query
     * the MediaStore DATA column directly.
     */
    private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * Department chosen in the picker (request 111). When publicOpinion is "1", an empty name
     * blocks submit, and did is sent as the "did" URL parameter.
     */
    private String departName = "";
    private String did = "";
    private final int MENU_SUBMIT = 1;
    /**
     * Categories from the contribute_sort request. The list index matches the tab position in
     * tabLayout.
     */
    private ArrayList<SubmitTagBean> tagList;
    private LinearLayout change_layout;
    private TextView changeText, departText;
    /**
     * Quick-input phrases for the current category. The list index matches the grid position
     * clicked in mGridView.
     */
    private ArrayList<String> sortCuts;
    /**
     * When this is "1", the department row appears, a department becomes mandatory and extra query
     * parameters are added to the submit URL.
     */
    private String publicOpinion;
    protected String sortId;
    /**
     * No-op: this fragment does nothing for the back and swipe events of ModuleBackEvent.
     */
    @Override
    public void back() {

    }

    @Override
    public void right2Left() {

    }

    @Override
    public void left2Right() {

    }

    @Override
    protected boolean isBelowActionBar() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        LinearLayout mContentView = (LinearLayout) inflater.inflate(R.layout.submit_send_edit, null);
        // The configuration values are read first because the visibility choices further down
        // depend on them.
        publicOpinion = ConfigureUtils.getMultiValue(api_data,"publicOpinion","");
        showPicButton = ConvertUtils.toBoolean(ConfigureUtils.getSingleValue(api_data,"showPicButton","1"));
        showAudioButton = ConvertUtils.toBoolean(ConfigureUtils.getSingleValue(api_data,"showAudioButton","1"));
        showVideoButton = ConvertUtils.toBoolean(ConfigureUtils.getSingleValue(api_data,"showVideoButton","1"));
        tabLayout = (TabLayout) mContentView.findViewById(R.id.tab_layout);
        tabLayout.setModule_data(module_data);
        // Selecting a tab switches sortId to that category and reloads its phrases. The size check
        // skips both steps if the position is beyond the loaded list, but the tab is still
        // highlighted.
        tabLayout.setPageSelectListener(new OnPageSelectListener() {
            @Override
            public void onPageSelect(int position) {
                if (tagList != null && tagList.size() > position) {
                    sortId = tagList.get(position).getDataId();
                    getSortCut(sortId);
                }
                tabLayout.updatePosition(position,true);
            }
        });
        ImageView cursor_underline = (ImageView) mContentView.findViewById(R.id.cursor_underline);
        cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(module_data));
        cursor_underline.setImageDrawable(null);
        // The order here fixes the fill order of photo slots in MySavePic.
        imageIds = new int[]{R.id.submit_send_photo1, R.id.submit_send_photo2, R.id.submit_send_photo3};
        // Creates the storage directory if needed, so the recorder's save path below points into
        // an existing folder.
        dir = new File(StorageUtils.getPath(mContext));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mGridView = (MyGridView) mContentView.findViewById(R.id.submit_pager_gridview);
        mContentEt = (EditText) mContentView.findViewById(R.id.submit_content_edit);
        mCameraBtn = (ImageView) mContentView.findViewById(R.id.submit_send_photo_btn);
        mVideoBtn = (ImageView) mContentView.findViewById(R.id.submit_send_video_btn);
        mMicorBtn = (ImageView) mContentView.findViewById(R.id.submit_send_record_btn);
        mRecordBtn = (RecordButton) mContentView.findViewById(R.id.submit_send_recordbtn_btn);
        mLocationImg = (ImageView) mContentView.findViewById(R.id.submit_send_location_img);
        mLocationText = (TextView) mContentView.findViewById(R.id.submit_send_location_text);
        picImg1 = (ImageView) mContentView.findViewById(R.id.submit_send_photo1);
        picImg2 = (ImageView) mContentView.findViewById(R.id.submit_send_photo2);
        picImg3 = (ImageView) mContentView.findViewById(R.id.submit_send_photo3);
        videoImg = (ImageView) mContentView.findViewById(R.id.submit_send_video);
        recordImg = (ImageView) mContentView.findViewById(R.id.submit_send_record);
        mVideoLayout = (RelativeLayout) mContentView.findViewById(R.id.submit_send_video_layout);
        mVideoPlayImg = (ImageView) mContentView.findViewById(R.id.submit_send_video_play_btn);
        progressText = (TextView) mContentView.findViewById(R.id.submit_pager_loading_text);
        progressBar = (ProgressBar) mContentView.findViewById(R.id.submit_pager_loading_progress);
        progress_layout = (LinearLayout) mContentView.findViewById(R.id.submit_pager_loading_progress_layout);
        if (dir != null) {
            // The recording file name comes from the current milliseconds, for example
            // "<dir>/1700000000000.amr". It is set once, when the view is built.
            mRecordBtn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr");
        }
        changeText = (TextView) mContentView.findViewById(R.id.change_text);
        departText = (TextView) mContentView.findViewById(R.id.depart_text);
        change_layout = (LinearLayout) mContentView.findViewById(R.id.change_layout);
        // The department row is shown only when publicOpinion is exactly "1".
        if (TextUtils.equals("1", publicOpinion)) {
            change_layout.setVisibility(View.VISIBLE);
        }
        if (showPicButton) {
            mCameraBtn.setVisibility(View.VISIBLE);
        }
        if (showAudioButton) {
            mMicorBtn.setVisibility(View.VISIBLE);
        }
        if (showVideoButton) {
            mVideoBtn.setVisibility(View.VISIBLE);
        }
        // changeFile sets fileDir. MySavePic needs it before any photo can be saved.
        changeFile();
        // A location lookup starts as soon as the form opens. location_is_add is still false here,
        // so this takes the lookup branch, not the removal dialog.
        onGetLocation();
        // The category request is asynchronous. Tabs, the default sortId and the text hint are
        // only filled when it answers.
        getTagFromNet();
        setListener();
        if (!Util.isWifi(mContext)) {
            showToast("当前非Wifi环境，请注意流量消耗");
        }
        // These ids are set before the view is returned, so they are in place before any click can
        // reach confirmDelete.
        RECORD_ID = R.id.submit_send_record;
        VIDEO_LAYOUT_ID = R.id.submit_send_video_layout;
        VIDEO_ID = R.id.submit_send_video;
        // Colours the department button text from the module's button background colour, with
        // "#ffffff" as the default.
        changeText.setTextColor(ConfigureUtils.getMultiColor(module_data,"attrs/button_backgroundcolor","#ffffff"));
        return mContentView;
    }

    @Override
    protected void initActionBar(){
        // The submit menu item is registered before the base action bar setup runs.
        actionBar.addMenu(MENU_SUBMIT, R.drawable.navbar_icon_sure_selector);
        super.initActionBar();

        // The back icon and title are changed only when the host is ContributeEditActivity. The
        // navBarTitle attribute and the module name are both passed to outFirstNotEmpty.
        if (getActivity() instanceof ContributeEditActivity) {
            actionBar.setActionView(R.drawable.nav_back_selector);
            actionBar.setTitle(ConvertUtils.outFirstNotEmpty(ConfigureUtils.getMultiValue(module_data,"attrs/navBarTitle",""),module_data != null ? module_data.get("name"):""));
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Id -2 hides the keyboard and finishes the host activity. MENU_SUBMIT starts the submit
        // flow.
        switch (mid){
            case -2:
                Util.hideSoftInput(mContentEt);
                getActivity().finish();
                break;
            case MENU_SUBMIT:
                // When a department is required but none is chosen, the user gets a toast and the
                // department picker opens instead of submitting. Its result arrives in
                // onActivityResult under request 111.
                if (TextUtils.equals("1", publicOpinion) && TextUtils.isEmpty(departName)) {
                    showToast("请先选择部门");
                    Intent intent = new Intent(mContext, PublicOpinionSortActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("sign", sign);
                    intent.putExtra("extra", bundle);
                    startActivityForResult(intent, 111);
                } else {
                    // The URL is rebuilt on every submit from the contribute endpoint and the
                    // current token. With publicOpinion "1", did "7" and sortId "3", the suffix
                    // becomes "&title=&ispublic=0&did=7&typeid=3".
                    sendUrl = ConfigureUtils.getUrl(api_data, "contribute") + "&access_token=" + Variable.SETTING_USER_TOKEN;
                    if (TextUtils.equals("1", publicOpinion)) {
                        sendUrl += "&title=" + "" + "&ispublic=0" + "&did=" + did + "&typeid=" + sortId;
                    }
                    onSubmitAction();
                }
                break;
        }
    }

    /**
     * Points fileDir at the storage path and creates the folder, so photos re-encoded by MySavePic
     * have somewhere to go.
     */
    protected void changeFile() {
        fileDir = StorageUtils.getPath(mContext);
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    protected void setListener() {
        // Opens the department picker with the module sign. The result is handled under request
        // 111.
        changeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, PublicOpinionSortActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("sign", sign);
                intent.putExtra("extra", bundle);
                startActivityForResult(intent, 111);

            }
        });
        // 获取地理位置
        mLocationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetLocation();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Appends the tapped phrase plus a space to the current text and moves the cursor
                // to the end. For example, "abc" and the phrase "x" give "abcx ".
                mContentEt.setText(mContentEt.getText().toString() + sortCuts.get(arg2) + " ");
                mContentEt.setSelection(mContentEt.getText().length());
            }
        });
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Three is the number of photo slots, so a fourth photo would have nowhere to go.
                if (picList != null && picList.size() >= 3) {
                    showToast("为保证上传效率，每次提交仅限3张图片");
                } else {
                    onUploadImageAction();
                }
            }
        });
        // 上传视频
        mVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video and audio are exclusive: a non-empty videoUrl or recordUrl blocks adding
                // either kind again until the attachment is deleted.
                if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(recordUrl)) {
                    onUploadVideoAction();
                } else {
                    showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
                }

            }
        });

        mMicorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exclusion as the video button: audio can be added only while both media
                // paths are empty.
                if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(recordUrl)) {
                    onUploadRecordAction();
                } else {
                    showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
                }
            }
        });

        // Returning true marks the long press as handled.
        mRecordBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        // 录音
        mRecordBtn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audiopath) {
                recordUrl = audiopath;
                mMicorBtn.setVisibility(View.VISIBLE);
                mRecordBtn.setVisibility(View.GONE);

                mVideoLayout.setVisibility(View.VISIBLE);
                 // handlerBitmap scales and rotates the icon and recycles the original bitmap.
                 Bitmap b = Util.getBitMapFromResource(mContext, R.drawable.contribute_audio_2x);
                recordImg.setImageBitmap(handlerBitmap(b));
                recordImg.setVisibility(View.VISIBLE);
                mVideoPlayImg.setVisibility(View.GONE);
            }
        });

        // 删除视频或音频附件
        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Attachment dialogs offer only index 0, which is delete.
                updateDailog(R.id.submit_send_video_layout, new String[]{"删除"});
            }
        });

        picImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo dialogs offer index 0 (delete) and index 1 (preview). These match the
                // switch in updateDailog.
                updateDailog(R.id.submit_send_photo1, new String[]{"删除", "预览"});
            }
        });

        picImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDailog(R.id.submit_send_photo2, new String[]{"删除", "预览"});
            }
        });

        picImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDailog(R.id.submit_send_photo3, new String[]{"删除", "预览"});
            }
        });

        recordImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDailog(R.id.submit_send_record, new String[]{"删除"});
            }
        });

    }

    // 获取地理位置
    protected void onGetLocation() {
        // The button toggles. With a location set, it asks for confirmation and then clears the
        // coordinates, the text and the icon. Without one, it starts a lookup.
        if (location_is_add) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(getString(R.string.delete_location));
            builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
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
            if (!Util.isConnected()) {
                showToast(getResources().getString(R.string.no_connection));
            } else {
                // The progress dialog is closed by either the success or the failure callback.
                // Touching outside also cancels it.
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
                        if (!TextUtils.isEmpty(lng)) {
                            Variable.LNG = lng;
                            Variable.LAT = lat;
                            latitude = lat;
                            longitude = lng;
                        }
                    }

                    @Override
                    public void onGetAccurateLocation(final List<String> addresses, String cityName, String coordType) {
                        // Posting through mHandler runs the view updates on the thread that
                        // created it when the fragment was constructed. Only the first address is
                        // shown.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (addresses != null && addresses.size() > 0) {
                                    mLocationText.setText(addresses.get(0));
                                    mLocationImg.setImageResource(R.drawable.share_icon_location_on_2x);
                                    location_is_add = true;
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Shows a list of options. The clicked index is mapped to an action: 0 deletes the attachment
     * behind viewId, 1 previews it. Only photo slots are offered index 1.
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
     * Hides the view and then clears state by kind. For audio, recordUrl is emptied; for video,
     * videoUrl is emptied and the thumbnail dropped. For a photo slot, its path is removed from
     * both picList and pathMap, which frees the slot for MySavePic.
     */
    protected void confirmDelete(int viewId) {
        findViewById(viewId).setVisibility(View.GONE);
        if (viewId == RECORD_ID) {
            recordUrl = "";
            ((ImageView) findViewById(RECORD_ID)).setImageBitmap(null);
        } else if (viewId == VIDEO_LAYOUT_ID) {
            videoUrl = "";
            ((ImageView) findViewById(VIDEO_ID)).setImageBitmap(null);
        } else {
            ((ImageView) findViewById(viewId)).setImageBitmap(null);
            // remove(Object) drops the first equal path string from picList.
            picList.remove(pathMap.get(viewId));
            pathMap.remove(viewId);
        }
    }

    /**
     * Opens ImageViewerActivity with the slot's local file path under "url".
     */
    private void previewPic(int viewId) {
        Intent intent = new Intent(mContext, ImageViewerActivity.class);
        String pic = pathMap.get(viewId);
        Bundle bundle = new Bundle();
        bundle.putString("url", pic);
        intent.putExtra("extra", bundle);
        startActivity(intent);
    }

    /**
     * 上传图片
     */
    protected void onUploadImageAction() {
        // Option 0 takes a new photo into imgPath. Option 1 opens a content picker for any image.
        MMAlert.showAlert(mContext, getString(R.string.choose_pic),
                getResources().getStringArray(R.array.select_img_item), null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The file name uses a yyyyMMdd_HHmmss timestamp, so two captures
                                // in the same second would share a name.
                                imgPath = StorageUtils.getPath(mContext)
                                        + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
                                // With EXTRA_OUTPUT set, the camera writes the full image to this
                                // file. The IMAGE_CAPTURE_CODE branch therefore reads imgPath
                                // rather than the returned intent.
                                intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
                                startActivityForResult(intent1, IMAGE_CAPTURE_CODE);
                                break;
                            case 1:
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, IMAGE_CODE);
                                break;
                        }
                    }
                });
    }

    /**
     * 上传语音
     */
    protected void onUploadRecordAction() {
        MMAlert.showAlert(mContext, getString(R.string.choose_record),
                getResources().getStringArray(R.array.select_micor_item), null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                // Option 0 swaps the mic button for the hold-to-record button.
                                // onFinishedRecord swaps them back.
                                mRecordBtn.setVisibility(View.VISIBLE);
                                mMicorBtn.setVisibility(View.GONE);
                                mRecordBtn.setLongClickable(true);
                                break;
                            case 1:
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.setType("audio/*");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // If no audio picker can be started, the exception is only
                                    // printed.
                                    startActivityForResult(intent, RECORD_CODE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * 上传视频
     */
    protected void onUploadVideoAction() {
        MMAlert.showAlert(mContext, getString(R.string.choose_video),
                getResources().getStringArray(R.array.select_img_item), null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                try {
                                    // EXTRA_VIDEO_QUALITY 1 is passed to the capture app. A
                                    // failure to launch, for example with no camera app, shows the
                                    // no_camera toast.
                                    Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
                                    startActivityForResult(intent1, VIDEO_CAPTURE_CODE);
                                } catch (Exception e) {
                                    Toast.makeText(mContext,getString(R.string.no_camera),Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.setType("video/*");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, VIDEO_CODE);
                                break;
                        }
                    }
                });

    }

    /**
     * 点击提交上传
     */
    protected void onSubmitAction() {
        // Checks run in order: upload already running, no network, empty text (after trimming),
        // then whether login is required. The phone dialog appears only if all of them pass.
        if (isUploading) {
            showToast(R.string.uploading);
            return;
        }
        String content = mContentEt.getText().toString().trim();
        if (!Util.isConnected()) {
            showToast(getResources().getString(R.string.no_connection));
        } else {
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.input_submit);
            } else {
                // Login is forced only when a user center exists, the module attribute
                // need_contribute_login is "1" (default "0") and no token is stored.
                if (ConfigureUtils.isHasUserCenter()
                        && TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/need_contribute_login","0"))
                        && TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    // The login callback only clears itself. It does not call onSubmitAction
                    // again, so the user taps submit again after logging in.
                    Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                        @Override
                        public void loginCallBack(Context c) {
                            ILoginCallBack.clearLoginCallBack();
                        }
                    };
                    Go2Util.goLoginActivity(mContext, sign);
                } else {
                    showDialog();
                }
            }
        }
    }

    /**
     * 是否是手机
     */
    protected boolean isMobileNO(String mobiles) {
        // An empty string returns false without calling CheckUtil.
        return TextUtils.isEmpty(mobiles) ? false : CheckUtil.checkPHONE(mobiles);
    }

    protected void showDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.input_tel, null);
        final EditText et = (EditText) view.findViewById(R.id.input_tel_et);
        // The field is pre-filled with the stored mobile number, and the cursor is placed at its
        // end.
        if (!TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)) {
            et.setText(Variable.SETTING_USER_MOBILE);
            et.setSelection(Variable.SETTING_USER_MOBILE.length());
        }
        builder.setView(view).setTitle(getString(R.string.input_mobile))
                .setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tel = et.getText().toString();
                        // The thread starts before isUploading is set, but both run on the main
                        // thread. handler also handles its messages there, so the flag is set
                        // before any message can clear it.
                        if (isMobileNO(tel)) {
                            Util.hideSoftInput(mContentEt);
                            new CThread().start();
                            isUploading = true;
                            dialog.dismiss();
                        } else {
                            // An invalid number only shows a toast; no upload starts.
                            showToast(R.string.input_right_mobile);
                        }
                    }
                }).setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
        // After 100 ms, a Timer thread toggles the soft keyboard so it opens for the phone field.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 2);
            }
        }, 100);
    }

    protected void upLoadSuccessCallBack(String score, String wbName) {
        // The score animation runs only for a non-empty score that is neither "false" nor "0".
        if (!Util.isEmpty(score) && !TextUtils.equals("false", score) && !TextUtils.equals("0", score)) {
            ShareCallBack.showScoreAnimofCenterText(mContext, score, "", 0, true);
        }
    }

    /**
     * Resets the text, media paths, photo list and every attachment view after a successful
     * upload.
     */
    private void clearView() {
        mContentEt.setText("");
        videoUrl = "";
        recordUrl = "";
        picList = new ArrayList<>();
        picImg1.setImageBitmap(null);
        picImg1.setVisibility(View.GONE);
        picImg2.setImageBitmap(null);
        picImg2.setVisibility(View.GONE);
        picImg3.setImageBitmap(null);
        picImg3.setVisibility(View.GONE);
        recordImg.setImageBitmap(null);
        recordImg.setVisibility(View.GONE);
        videoImg.setImageBitmap(null);
        mVideoLayout.setVisibility(View.GONE);
        Util.hideSoftInput(mContentEt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Any other result code leaves the form unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = mContext.getContentResolver();
        Bitmap bitmap = null;
        // The department picker returns a SubmitTagBean under "bean". Its name is shown and its id
        // is stored in did.
        if (-1 == resultCode && requestCode == 111) {
            if (data != null) {
                SubmitTagBean bean = (SubmitTagBean) data.getSerializableExtra("bean");
                departName = bean.getName();
                did = bean.getDataId();
                departText.setText("您当前已选择的部门：" + bean.getName());
            }
        } else if (-1 == resultCode) {
            Bitmap b = null;
            switch (requestCode) {
                case IMAGE_CAPTURE_CODE:
                    filepath = imgPath;
                    // The captured file is first downscaled by getSmallBitmap. MySavePic then
                    // writes it again as a new JPEG in fileDir, and that new path is the one
                    // attached.
                    bitmap = HandlerImage.getSmallBitmap(filepath);
                    new MySavePic().execute(bitmap);
                    break;
                case IMAGE_CODE:
                    if (data != null) {
                        if (data.getData() != null) {
                            try {
                                Uri uri = data.getData();
                                String[] filePath = {MediaStore.Images.Media.DATA};
                                if (data.getData() != null && data.getData().toString().startsWith("file:///")) {
                                    filepath = data.getData().getPath();
                                } else {
                                    if (mIsKitKat) {
                                        filepath = ImagePathUtil.getPath(mContext, uri);
                                    } else {
                                        cursor = cr.query(uri, filePath, null, null, null);
                                        cursor.moveToFirst();
                                        filepath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                                    }
                                }

                                bitmap = HandlerImage.getSmallBitmap(filepath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } else {
                            // With no URI, the image is taken from the bitmap in the "data" extra.
                            bitmap = (Bitmap) data.getExtras().get("data");
                        }
                    }
                    new MySavePic().execute(bitmap);
                    break;
                case VIDEO_CODE:
                    if (data != null) {
                        try {
                            String[] filePath = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                            if (data.getData() != null && data.getData().toString().startsWith("file:///")) {
                                videoUrl = data.getData().getPath();
                                b = ThumbnailUtils.createVideoThumbnail(videoUrl, 2);
                            } else {
                                // The cursor is queried before the version check. On KitKat and
                                // later, both the path and the id come from ImagePathUtil instead.
                                Cursor cursor = cr.query(data.getData(), filePath, null, null, null);
                                String id;
                                if (mIsKitKat) {
                                    videoUrl = ImagePathUtil.getPath(mContext, data.getData());
                                    id = ImagePathUtil.getSelectionId();
                                } else {
                                    // Before KitKat, a null cursor shows a toast, and break leaves
                                    // the whole switch before any thumbnail is built.
                                    if (cursor == null) {
                                        showToast("视频选择不正确");
                                        break;
                                    }
                                    cursor.moveToFirst();
                                    id = cursor.getString(cursor.getColumnIndex(filePath[0]));
                                    videoUrl = cursor.getString(cursor.getColumnIndex(filePath[1]));
                                    cursor.close();
                                }
                                // The MediaStore id is parsed to a long to fetch the MINI_KIND
                                // thumbnail. An empty id leaves b null.
                                if (!TextUtils.isEmpty(id)) {
                                    long videoId = Long.parseLong(id);
                                    b = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                                }
                            }
                            // With a thumbnail, it is drawn into videoImg. Without one, the
                            // attachment area and play overlay still appear as long as a path was
                            // found.
                            if (b != null) {
                                mVideoLayout.setVisibility(View.VISIBLE);
                                mVideoPlayImg.setVisibility(View.VISIBLE);
                                videoImg.setImageBitmap(handlerBitmap(b));
                            } else if (!TextUtils.isEmpty(videoUrl)) {
                                mVideoLayout.setVisibility(View.VISIBLE);
                                mVideoPlayImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Even when thumbnail work throws, a path already in videoUrl keeps
                            // the attachment visible.
                            if (!TextUtils.isEmpty(videoUrl)) {
                                mVideoLayout.setVisibility(View.VISIBLE);
                                mVideoPlayImg.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

                case VIDEO_CAPTURE_CODE:
                    if (data != null) {
                        try {
                        String[] filePath = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                        // The capture result is assumed to carry a content URI with _ID and DATA
                        // columns. A null cursor or null id throws here and is caught below.
                        Cursor cursor = cr.query(data.getData(), filePath, null, null, null);
                        cursor.moveToFirst();
                        String id = cursor.getString(cursor.getColumnIndex(filePath[0]));
                        videoUrl = cursor.getString(cursor.getColumnIndex(filePath[1]));
                        cursor.close();
                        long videoId = Long.parseLong(id);
                        b = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                        mVideoLayout.setVisibility(View.VISIBLE);
                        mVideoPlayImg.setVisibility(View.VISIBLE);
                        videoImg.setImageBitmap(handlerBitmap(b));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure videoUrl is emptied, so no video is sent and the video
                            // and audio buttons become usable again.
                            videoUrl = "";
                        }
                    }
                    break;

                case RECORD_CAPTURE_CODE://录音
                    if (data != null) {
                        Uri uri = data.getData();
                        // The DATA column of the returned URI becomes the audio path. The audio
                        // icon stands in for a preview.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        cursor = cr.query(uri, filePath, null, null, null);
                        cursor.moveToFirst();
                        recordUrl = cursor.getString(cursor.getColumnIndex(filePath[0]));

                        b = Util.getBitMapFromResource(mContext, R.drawable.contribute_audio_2x);
                        recordImg.setImageBitmap(handlerBitmap(b));
                        recordImg.setVisibility(View.VISIBLE);
                    }
                    break;

                case RECORD_CODE:// 录音
                    if (data != null) {
                        Uri uri = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        // Same lookup as the capture branch: the DATA column of the picked URI
                        // becomes recordUrl.
                        cursor = cr.query(uri, filePath, null, null, null);
                        cursor.moveToFirst();
                        recordUrl = cursor.getString(cursor.getColumnIndex(filePath[0]));
                        b = Util.getBitMapFromResource(mContext, R.drawable.contribute_audio_2x);
                        recordImg.setImageBitmap(handlerBitmap(b));
                        recordImg.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The successful response is cached through Util.save under its URL. The first category
     * becomes the default sortId, and its brief becomes the text hint.
     */
    private void getTagFromNet() {
        final String url = ConfigureUtils.getUrl(api_data, "contribute_sort");
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                if (!TextUtils.isEmpty(t)) {
                    Util.save(fdb, DBAppBean.class, t, url);
                    try {
                        tagList = SubmitJsonUtil.getSubmitTag(t);
                        if (tagList != null && tagList.size() > 0) {
                            sortId = tagList.get(0).getDataId();
                            mContentEt.setHint(tagList.get(0).getBrief());
                            initRadioGroup();
                            getSortCut(sortId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The toast differs depending on whether the device is offline or the request
                // failed while online.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                } else {
                    showToast(R.string.no_connection);
                }
                // On error, a category list loaded earlier in this fragment is reused to rebuild
                // the tabs and phrases.
                if (tagList != null && tagList.size() > 0) {
                    sortId = tagList.get(0).getDataId();
                    initRadioGroup();
                    getSortCut(sortId);
                }
            }
        });
    }


    /**
     * Turns each category into a TabData of name and id, in list order, so tab positions match
     * tagList indexes.
     */
    private void initRadioGroup() {
        List<TabData> tags = new ArrayList<>();
        for (SubmitTagBean tagBean:tagList) {
            tags.add(new TabData(tagBean.getName(), tagBean.getDataId()));
        }
        tabLayout.setTags(tags);
    }


    private void getSortCut(String id) {
        // The category id is appended as a query parameter. For example, id "5" gives
        // "<contribute_fastinput url>&id=5".
        String url = ConfigureUtils.getUrl(api_data, "contribute_fastinput") + "&id=" + id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String t) {
                        // A new list each time, so phrases from the previous category never
                        // remain.
                        sortCuts = new ArrayList<>();
                        try {
                            // Only a response containing "[" is parsed as a JSON array of strings.
                            // Anything else leaves the list empty.
                            if (!TextUtils.isEmpty(t) && t.contains("[")) {
                                JSONArray array = new JSONArray(t);
                                int l = array.length();
                                for (int i = 0; i < l; i++) {
                                    sortCuts.add(array.getString(i));
                                }
                            }

                            // With no phrases, the label becomes INVISIBLE, which keeps its space
                            // in the layout. The grid is still rebuilt, empty.
                            if (sortCuts == null || sortCuts.size() == 0) {
                                sortCuts = new ArrayList<>();
                                findViewById(R.id.submit_pager_sort_text).setVisibility(View.INVISIBLE);
                            } else {
                                findViewById(R.id.submit_pager_sort_text).setVisibility(View.VISIBLE);
                            }
                            getSortCutHandler();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        if (Util.isConnected()) {
                            showToast(R.string.error_connection);
                        } else {
                            showToast(R.string.no_connection);
                        }
                    }
                });
    }

    /**
     * Wraps each phrase in a map under "sort_cut" for SimpleAdapter. The column count is the
     * phrase count up to 3: two phrases give 2 columns, five give 3, and an empty list also gives
     * 3.
     */
    public void getSortCutHandler() {// 加载快捷输入
        ArrayList<Map<String, String>> data = new ArrayList<>();
        for (String s : sortCuts) {
            Map<String, String> map = new HashMap<>();
            map.put("sort_cut", s);
            data.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.submit_tag_item, new String[]{"sort_cut"},
                new int[]{R.id.submit_tag_item_text});
        if (sortCuts.size() == 1) {
            mGridView.setNumColumns(1);
        } else if (sortCuts.size() == 2) {
            mGridView.setNumColumns(2);
        } else {
            mGridView.setNumColumns(3);
        }

        mGridView.setAdapter(adapter);

    }

    /**
     * Scales the source to 80×50 pixels and rotates it by -30 degrees. For an 800×500 source, both
     * factors are 0.1. The input is recycled afterwards, so callers must not reuse it. A null or
     * failing input shows a toast and returns null.
     */
    private Bitmap handlerBitmap(Bitmap bitmap){
        Bitmap bitmap1;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float scaleWidth = (float) 80 / w;
            float scaleHeight = (float) 50 / h;
            Matrix matrix = new Matrix();
            // 缩放
            matrix.postScale(scaleWidth, scaleHeight);
            // 旋转
            matrix.postRotate(-30);
            // With filter true, the scaled and rotated result is sized to the rotated bounds, so
            // it is larger than 80×50.
            bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }//将原始图片的内存回收
        } catch (Exception e) {
            showToast("你选择的照片不存在！");
            bitmap1 = null;
            return bitmap1;
        }
        return bitmap1;
    }
    /**
     * Re-encodes a picked or captured bitmap as a JPEG in fileDir on a background thread. On the
     * main thread, it then places the result into the first free photo slot.
     */
    protected class MySavePic extends AsyncTask<Bitmap, String, String> {

        Bitmap bitmap = null;

        public MySavePic() {
            super();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            this.bitmap = params[0];
            // The name comes from a yyyyMMddHHmmss timestamp. Writing filepath here also replaces
            // the path set in onActivityResult, so the slot records the re-encoded copy.
            filepath = fileDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
            File file = new File(filepath);
            try {

                FileOutputStream fout = new FileOutputStream(file.getPath());

                // JPEG quality 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                fout.flush();
                fout.close();
                return "Handler Success";
            } catch (Exception e) {
                e.printStackTrace();
                return "Handler Fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A slot is free when it is GONE and has no pathMap entry. For example, with slot 1
            // filled and slot 2 free, the photo goes to slot 2. With all three filled, nothing is
            // attached.
            for (int imgid : imageIds) {
                ImageView imageview = (ImageView) findViewById(imgid);
                if (imageview.getVisibility() == View.GONE) {
                    if (pathMap.get(imgid) != null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(filepath)) {
                        imageview.setImageBitmap(handlerBitmap(bitmap));
                        imageview.setVisibility(View.VISIBLE);
                        pathMap.put(imgid, filepath);
                        picList.add(filepath);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Passes writes through to the wrapped stream and reports the running byte total after each
     * write. Writes of 4096 and then 1000 bytes report 4096 and then 5096.
     */
    public static class CountingOutputStream extends FilterOutputStream {
        private final CEntity.ProgressListener listener;
        private Long transferred;

        public CountingOutputStream(final OutputStream out, final CEntity.ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0L;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            this.transferred += length;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int oneByte) throws IOException {
            // Single-byte writes add one to the total before reporting it.
            out.write(oneByte);
            this.listener.transferred(++this.transferred);
        }
    }

    /**
     * Multipart body that reports upload progress by wrapping the target stream in
     * CountingOutputStream while the body is written.
     */
    class CustomMultipartEntity extends MultipartEntity {
        private final CEntity.ProgressListener listener;

        public CustomMultipartEntity(final CEntity.ProgressListener listener) {
            super();
            this.listener = listener;
        }

        public CustomMultipartEntity(final CEntity.ProgressListener listener, final HttpMultipartMode mode) {
            super(mode);
            this.listener = listener;
        }

        public CustomMultipartEntity(final CEntity.ProgressListener listener, HttpMultipartMode mode,
                                     final String boundary, final Charset charset) {
            super(mode, boundary, charset);
            this.listener = listener;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            super.writeTo(new CountingOutputStream(outstream, this.listener));
        }
    }

    /**
     * Builds and sends the multipart request off the main thread. Every result reaches the UI only
     * through handler messages.
     */
    public class CThread extends Thread {
        public HttpClient httpClient;

        @Override
        public void run() {
            HttpEntity resEntity;
            HttpPost httpPost;
            try {
                httpClient = new DefaultHttpClient();

                HttpContext httpContext = new BasicHttpContext();

                httpPost = new HttpPost(sendUrl);

                // Connection timeout of 300000 ms, which is five minutes.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 300000);

                CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(new CEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        Message msg1 = new Message();
                        msg1.what = SEND_PROGRESS;
                        // Percentage of totalSize sent so far, truncated to an int. For example,
                        // 5096 of 20000 bytes gives 25. One message is sent per write.
                        msg1.arg1 = (int) (((float) num / (float) totalSize) * 100);
                        handler.sendMessage(msg1);
                    }

                });
                // Video and audio share the part name "videofile". The button checks allow only
                // one of them per submit.
                if (!TextUtils.isEmpty(videoUrl)) {
                    FileBody video = new FileBody(new File(videoUrl));
                    customMultipartEntity.addPart("videofile",video);
                }
                List<File> files = new ArrayList<File>();
                for (String photoPath : picList) {
                    if (!TextUtils.isEmpty(photoPath)) {
                        FileBody photo = new FileBody(new File(photoPath));
                        customMultipartEntity.addPart("photos[]",photo);
                    }
                }
                if (!TextUtils.isEmpty(recordUrl)) {
                    FileBody record = new FileBody(new File(recordUrl));
                    customMultipartEntity.addPart("videofile",record);
                }
                String content = mContentEt.getText().toString().trim();
                // Only the content body is explicitly UTF-8. The other text parts use StringBody's
                // default charset.
                StringBody contentStr = new StringBody(content, Charset.forName("UTF-8"));

                // An empty category id is sent as "0", and an empty phone number as "".
                StringBody sortid = new StringBody(TextUtils.isEmpty(sortId) ? "0" : sortId);
                StringBody telStr = new StringBody(TextUtils.isEmpty(tel) ? "" : tel);
                StringBody latitudeStr = new StringBody(latitude);
                StringBody longitudeStr = new StringBody(longitude);
                customMultipartEntity.addPart("content",contentStr);
                customMultipartEntity.addPart("sort_id",sortid);
                customMultipartEntity.addPart("tel",telStr);
                customMultipartEntity.addPart("baidu_latitude",latitudeStr);
                customMultipartEntity.addPart("baidu_longitude",longitudeStr);
                // The length is read after every part is added and before sending, so progress
                // messages always have a denominator.
                totalSize = customMultipartEntity.getContentLength();
                httpPost.setEntity(customMultipartEntity);

                HttpResponse response = httpClient.execute(httpPost, httpContext);

                resEntity = response.getEntity();

                String serverResponse1 = EntityUtils.toString(resEntity);
                httpClient.getConnectionManager().shutdown();
                final String finalServerResponse = serverResponse1;
                // The anonymous listener is created and completed right away on this thread. It
                // reads the response and picks the message to send.
                new CEntity.CompleteListener() {
                    @Override
                    public void complete() {
                        try {
                            // An array reply like "[{...}]" counts as success when its msg equals
                            // the success text or it has a non-empty id. The copywriting_credit
                            // value rides along as the score.
                            if (!TextUtils.isEmpty(finalServerResponse) && finalServerResponse.contains("[{")) {
                                JSONArray array = new JSONArray(finalServerResponse);
                                JSONObject obj = array.getJSONObject(0);
                                String id = JsonUtil.parseJsonBykey(obj, "id");
                                String ms = JsonUtil.parseJsonBykey(obj, "msg");
                                String score = JsonUtil.parseJsonBykey(obj, "copywriting_credit");
                                if (ms.equals("提交成功")) {// 提交成功
                                    Message msg = new Message();
                                    msg.obj = score;
                                    msg.what = SEND_SUCCESS;
                                    handler.sendMessage(msg);
                                } else if (!TextUtils.isEmpty(id)) {// 返回了id也视为提交成功
                                    Message msg = new Message();
                                    msg.obj = score;
                                    msg.what = SEND_SUCCESS;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.obj = getString(R.string.upload_fail);
                                    msg.what = IS_NO_NORMAL;
                                    handler.sendMessage(msg);
                                }
                            } else if (!TextUtils.isEmpty(finalServerResponse) &&
                                    finalServerResponse.contains("ErrorCode") && finalServerResponse.contains("ErrorText")) {
                                JSONObject obj = new JSONObject(finalServerResponse);
                                String errorCode = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                                String errorText = JsonUtil.parseJsonBykey(obj, "ErrorText");
                                Message msg = new Message();
                                if (!TextUtils.isEmpty(errorText) && !errorText.equalsIgnoreCase("null") && !errorText.equals("\"\"")) {
                                    msg.obj = errorText;
                                } else if (!TextUtils.isEmpty(errorCode)) {
                                    msg.obj = errorCode;
                                } else {
                                    msg.obj = getString(R.string.upload_fail);
                                }
                                msg.what = IS_NO_NORMAL;
                                handler.sendMessage(msg);

                            }   else if (!TextUtils.isEmpty(finalServerResponse) && finalServerResponse.contains("msg")) {
                                JSONObject obj = new JSONObject(finalServerResponse);
                                String ms = JsonUtil.parseJsonBykey(obj, "msg");
                                if (ms.equals("提交成功")) {// 提交成功
                                    // This success path sends an empty message, so obj is null and
                                    // no score animation is shown.
                                    handler.sendEmptyMessage(SEND_SUCCESS);
                                } else {
                                    Message msg = new Message();
                                    msg.obj = getString(R.string.upload_fail);
                                    msg.what = IS_NO_NORMAL;
                                    handler.sendMessage(msg);
                                }
                            }  else {
                                // Empty or unrecognised replies are reported as a generic upload
                                // failure.
                                Message msg = new Message();
                                msg.obj = getString(R.string.upload_fail);
                                msg.what = IS_NO_NORMAL;
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.obj = getString(R.string.upload_fail);
                            msg.what = IS_NO_NORMAL;
                            handler.sendMessage(msg);
                        }
                    }
                }.complete();

                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                handler.sendEmptyMessage(SEND_FAIL);
            }
        }
    }

    /**
     * Created with the fragment, so it runs on the main thread. It is the only place that applies
     * progress and final outcomes to the views and clears isUploading.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_PROGRESS:
                    // Shows the progress row and sets the bar and the text, for example "25%".
                    progressNum = msg.arg1;
                    progress_layout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progressNum);
                    progressText.setText(progressNum + "%");
                    break;
                case SEND_SUCCESS:
                    progressNum = 0;
                    progress_layout.setVisibility(View.GONE);
                    showToast(R.string.upload_success);
                    // Success messages from the array branch carry the score. The msg-only branch
                    // sends none.
                    if (msg.obj != null) {
                        upLoadSuccessCallBack((String) msg.obj, "");
                    }
                    // After a success, the form is cleared and the host activity is closed.
                    clearView();
                    isUploading = false;
                    getActivity().finish();
                    break;
                case SEND_FAIL:
                    progressNum = 0;
                    progress_layout.setVisibility(View.GONE);
                    showToast(R.string.upload_fail);
                    isUploading = false;
                    break;
                case IS_NO_NORMAL:
                    progressNum = 0;
                    progress_layout.setVisibility(View.GONE);
                    // Shows the server's error text, error code or the generic failure text that
                    // CThread chose.
                    if (msg.obj != null) {
                        showToast((String) msg.obj);
                    }
                    isUploading = false;
                    break;
            }
        }
    };
}
