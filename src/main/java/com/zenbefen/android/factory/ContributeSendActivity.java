/*
 * Drives a contribution screen: it reads display flags from the configuration maps, binds the
 * views, fetches category tags from the server, and then fetches quick-input phrases for the first
 * tag. Each tag becomes a tab. Selecting a tab changes `sortId` and the input hint, and tapping a
 * phrase appends it to the text box. Photo, video and audio attachments go through inherited
 * upload actions, with at most three photos and only one of video or audio. The submit menu builds
 * `sendUrl` from configuration and hands off to the inherited `onSubmitAction`. In public-opinion
 * mode, submitting first requires a department picked through a detail screen opened with request
 * code 111.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.bean.SubmitTagBean;
import com.zenbefen.android.factory.bean.DBAppBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.ui.views.MyGridView;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ShareCallBack;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.RecordButton;
import com.zenbefen.android.factory.views.tab.TabLayout;
import com.zenbefen.android.util.SubmitJsonUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fills the views and fields it inherits (`mContentEt`, `sortId`, `sendUrl`, `recordUrl`,
 * `imageIds`, `dir` and others) in `initView` and the listeners, and reads the inherited `picList`
 * and `videoUrl`.
 */
public class ContributeSendActivity extends ContributeSendBaseActivity {
    private TabLayout tabLayout;// 分类及描述
    private GridView mGridView; //快捷手输
    private ImageView mCameraBtn, mVideoBtn;//上传视频，照片功能
    private TextView changeText, departText;// 转送部门,选择部门
    private LinearLayout change_layout;//是否显示转送部门

    private ImageView picImg1, picImg2, picImg3;

    private ArrayList<SubmitTagBean> tagList;
    private ArrayList<String> sortCuts; // 快捷手输

    /**
     * These three flags come from `api_data` with a default string of "1" and are converted with
     * `ConvertUtils.toBoolean`; `initView` makes each matching button visible when its flag is
     * true.
     */
    private boolean showPicButton;
    private boolean showAudioButton;
    private boolean showVideoButton;
    /**
     * Only the exact value "1" turns on department mode, which shows `change_layout` and makes
     * submit require a chosen department.
     */
    private String publicOpinion;
    /**
     * Menu id registered in `initActionBar` and matched in `onMenuClick`.
     */
    private final int MENU_SUBMIT = 1;
    /**
     * Both stay empty strings until the picker returns with request 111; an empty `departName` is
     * what blocks submit in department mode, and `did` is appended to the submit URL.
     */
    private String departName = "";
    private String did = "";
    public ContributeSendActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent so this view is the content root, and the background colour
        // can then be set on it directly.
        View convertView = getLayoutInflater().inflate(R.layout.submit_send, null);
        setContentView(convertView);
        convertView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
        // The configuration is read before `initView`, because `initView` uses `publicOpinion` and
        // the three flags to decide visibility.
        publicOpinion = ConfigureUtils.getMultiValue(api_data, "publicOpinion", "");
        showPicButton = ConvertUtils.toBoolean(ConfigureUtils.getSingleValue(api_data, "showPicButton", "1"));
        showAudioButton = ConvertUtils.toBoolean(ConfigureUtils.getSingleValue(api_data, "showAudioButton", "1"));
        showVideoButton = ConvertUtils.toBoolean(ConfigureUtils.getSingleValue(api_data, "showVideoButton", "1"));
        tabLayout = convertView.findViewById(R.id.tab_layout);
        tabLayout.setModule_data(module_data);
        ImageView cursor_underline = findViewById(R.id.cursor_underline);
        cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(module_data));
        cursor_underline.setImageDrawable(null);
        Intent it = getIntent();

        // With no intent the screen closes before any views are bound or requests sent, so nothing
        // after this point runs.
        if (it == null) {
            finish();
            return;
        }

        // The three photo preview slots in order; the same ids are passed to `updateDailog` when a
        // slot is tapped.
        imageIds = new int[]{R.id.submit_send_photo1, R.id.submit_send_photo2, R.id.submit_send_photo3};
        // The storage directory must exist before `initView`, which builds the audio save path
        // inside it.
        dir = new File(StorageUtils.getPath(this));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // `initView` has to come before `setListener`, because the listeners attach to views found
        // there; the tag request is asynchronous and fills the tabs later.
        initView();
        onGetLocation();
        getTagFromNet();
        setListener();

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The bar title is the module's configured "name".
        actionBar.setTitle(module_data.get("name"));
        actionBar.addMenu(MENU_SUBMIT, R.drawable.navbar_icon_sure_selector);
    }

    @Override
    protected void initView() {
        mGridView = (MyGridView) findViewById(R.id.submit_pager_gridview);
        mContentEt = (EditText) findViewById(R.id.submit_content_edit);
        mCameraBtn = findViewById(R.id.submit_send_photo_btn);
        mVideoBtn = findViewById(R.id.submit_send_video_btn);
        mMicorBtn = (ImageView) findViewById(R.id.submit_send_record_btn);
        mRecordBtn = (RecordButton) findViewById(R.id.submit_send_recordbtn_btn);
        mLocationImg = (ImageView) findViewById(R.id.submit_send_location_img);
        mLocationText = (TextView) findViewById(R.id.submit_send_location_text);
        picImg1 = (ImageView) findViewById(R.id.submit_send_photo1);
        picImg2 = (ImageView) findViewById(R.id.submit_send_photo2);
        picImg3 = (ImageView) findViewById(R.id.submit_send_photo3);
        videoImg = (ImageView) findViewById(R.id.submit_send_video);
        recordImg = (ImageView) findViewById(R.id.submit_send_record);
        mVideoLayout = (RelativeLayout) findViewById(R.id.submit_send_video_layout);
        mVideoPlayImg = (ImageView) findViewById(R.id.submit_send_video_play_btn);
        progressText = (TextView) findViewById(R.id.submit_pager_loading_text);
        progressBar = (ProgressBar) findViewById(R.id.submit_pager_loading_progress);
        progress_layout = (LinearLayout) findViewById(R.id.submit_pager_loading_progress_layout);
        // The recording path is fixed once, when the views are bound, as the directory plus the
        // current millis with an ".amr" extension.
        if (dir != null) {
            mRecordBtn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr");
        }
        changeText = (TextView) findViewById(R.id.change_text);
        departText = (TextView) findViewById(R.id.depart_text);
        change_layout = (LinearLayout) findViewById(R.id.change_layout);
        if (TextUtils.equals("1", publicOpinion)) {
            change_layout.setVisibility(View.VISIBLE);
        }
        if (showPicButton)
            mCameraBtn.setVisibility(View.VISIBLE);
        if (showAudioButton)
            mMicorBtn.setVisibility(View.VISIBLE);
        if (showVideoButton)
            mVideoBtn.setVisibility(View.VISIBLE);
        changeFile();
        // Warns on every open when the device is not on Wi-Fi.
        if (!Util.isWifi(mContext)) {
            showToast("当前非Wifi环境，请注意流量消耗");
        }
        // Hands the layout ids of the audio and video slots to the inherited fields.
        RECORD_ID = R.id.submit_send_record;
        VIDEO_LAYOUT_ID = R.id.submit_send_video_layout;
        VIDEO_ID = R.id.submit_send_video;
        changeText.setTextColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#ffffff"));
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // The id -2 is handled as close: the keyboard is hidden first so it does not stay up
            // after the activity finishes.
            case -2:
                Util.hideSoftInput(mContentEt);
                finish();
                break;
            case MENU_SUBMIT:
                // In department mode with no department yet, submitting shows a toast and opens
                // the picker instead; the choice arrives in `onActivityResult`.
                if (TextUtils.equals("1", publicOpinion) && TextUtils.isEmpty(departName)) {
                    showToast("请先选择部门");
                    Go2Util.startDetailActivityForResult(mContext, sign, "PublicOpinionSort", null, null, 111);
                } else {
                    // The URL is rebuilt from configuration on every submit, so the appended
                    // parameters do not pile up over repeated taps. For example, a base ending
                    // "?a=1" with did "5" and sortId "3" becomes
                    // "?a=1&title=&ispublic=0&did=5&typeid=3".
                    sendUrl = ConfigureUtils.getUrl(api_data, "contribute");
                    if (TextUtils.equals("1", publicOpinion)) {
                        sendUrl += "&title=&ispublic=0&did=" + did + "&typeid=" + sortId;
                    }
                    onSubmitAction();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 111 is used; a null intent leaves the current
        // department unchanged.
        if (requestCode == 111 && RESULT_OK == resultCode) {
            if (data != null) {
                SubmitTagBean bean = (SubmitTagBean) data.getSerializableExtra("bean");
                departName = bean.getName();
                did = bean.getDataId();
                departText.setText("您当前已选择的部门：" + bean.getName());
            }
        }
    }

    /**
     * Overridden with an empty body, so this screen does nothing in this hook.
     */
    @Override
    protected void left2Right() {
    }


    @Override
    protected void setListener() {
        super.setListener();

        // Lets the user reopen the department picker at any time with the same request code, so a
        // new choice replaces the old one.
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Go2Util.startDetailActivityForResult(mContext, sign, "PublicOpinionSort", null, null, 111);
            }
        });

        tabLayout.setPageSelectListener(new OnPageSelectListener() {
            @Override
            public void onPageSelect(int position) {
                // The bounds check covers a tab position beyond the loaded tags. Only `sortId` and
                // the hint follow the tab; the quick-input grid keeps the phrases loaded for the
                // first tag.
                if (tagList != null && tagList.size() > position) {
                    sortId = tagList.get(position).getDataId();
                    mContentEt.setHint(tagList.get(position).getBrief());
                }
                tabLayout.updatePosition(position, true);
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Appends the phrase and a space, then moves the cursor to the end. For example,
                // "abc" plus "xy" becomes "abc xy " with the cursor after the space.
                mContentEt.setText(mContentEt.getText().toString() + sortCuts.get(position) + " ");
                mContentEt.setSelection(mContentEt.getText().length());
            }
        });
        mCameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The limit of three matches the three preview slots; a null `picList` counts as
                // empty.
                if (picList != null && picList.size() >= 3) {
                    showToast("为保证上传效率，每次提交仅限3张图片");
                } else {
                    onUploadImageAction();
                }
            }
        });
        mVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A video can be added only when neither a video nor an audio attachment exists,
                // so the two stay mutually exclusive.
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
                // The same exclusivity check applies from the audio side.
                if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(recordUrl)) {
                    onUploadRecordAction();
                } else {
                    showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
                }
            }
        });

        // Returning true consumes the long press, so no further long-click handling runs for the
        // record button.
        mRecordBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // After recording, the path is stored in `recordUrl`, the mic button comes back in place
        // of the record button, and the media slot shows the scaled, rotated audio icon with the
        // video play overlay hidden.
        mRecordBtn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath) {
                recordUrl = audioPath;
                mMicorBtn.setVisibility(View.VISIBLE);
                mRecordBtn.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.VISIBLE);
                Bitmap b = Util.getBitMapFromResource(mContext, R.drawable.contribute_audio_2x);
                recordImg.setImageBitmap(handlerBitmap(b));
                recordImg.setVisibility(View.VISIBLE);
                mVideoPlayImg.setVisibility(View.GONE);
            }
        });

        // Media attachments offer only delete; photo slots below offer delete and preview.
        mVideoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDailog(R.id.submit_send_video_layout, new String[]{"删除"});
            }
        });

        picImg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

    /**
     * Caches the raw response under its URL in `fdb` before parsing. If parsing yields at least
     * one tag, the first tag becomes the default `sortId` and hint, the tabs are built, and the
     * quick-input phrases for that tag are requested. Exceptions during parsing are printed and
     * leave the tabs empty.
     */
    private void getTagFromNet() {
        final String url = ConfigureUtils.getUrl(api_data, "contribute_sort");
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    Util.save(fdb, DBAppBean.class, response, url);
                    try {
                        tagList = SubmitJsonUtil.getSubmitTag(response);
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
                // The toast tells a server error apart from having no connection.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                } else {
                    showToast(R.string.no_connection);
                }
                // If tags were already loaded earlier in this activity, the first tag is applied
                // again.
                if (tagList != null && tagList.size() > 0) {
                    sortId = tagList.get(0).getDataId();
                    mContentEt.setHint(tagList.get(0).getBrief());
                    initRadioGroup();
                    getSortCut(sortId);
                }
            }
        });
    }

    /**
     * Tabs are built in `tagList` order, so a tab position equals the list index that
     * `onPageSelect` relies on.
     */
    private void initRadioGroup() {
        List<TabData> tags = new ArrayList<>();
        for (SubmitTagBean tagBean : tagList) {
            tags.add(new TabData(tagBean.getName(), tagBean.getDataId()));
        }
        tabLayout.setTags(tags);
    }

    private void getSortCut(String id) {
        // The category id is appended as an "id" query parameter to the configured quick-input
        // URL.
        final String url = ConfigureUtils.getUrl(api_data, "contribute_fastinput") + "&id=" + id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Each response replaces the previous phrase list with a fresh one.
                sortCuts = new ArrayList<>();
                try {
                    // The response is parsed only when it contains "["; otherwise the list stays
                    // empty. For example, `["a","b"]` yields two phrases and shows the label.
                    if (!TextUtils.isEmpty(response) && response.contains("[")) {
                        JSONArray array = new JSONArray(response);
                        int l = array.length();
                        for (int i = 0; i < l; i++) {
                            sortCuts.add(array.getString(i));
                        }
                    }
                    // `sortCuts` is never null at this point. An empty list hides the label with
                    // INVISIBLE, which keeps its layout space, and the grid still gets an empty
                    // adapter.
                    if (sortCuts == null || sortCuts.size() == 0) {
                        sortCuts = new ArrayList<String>();
                        findViewById(R.id.submit_pager_sort_text).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.submit_pager_sort_text).setVisibility(View.VISIBLE);
                    }
                    getSortCutHandler();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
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
     * Wraps each phrase in a one-key map under "sort_cut", which `SimpleAdapter` binds to the
     * item's text view; the grid order follows `sortCuts`, as the click handler expects.
     */
    public void getSortCutHandler() {
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (String s : sortCuts) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sort_cut", s);
            data.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(mContext, data,
                R.layout.submit_tag_item, new String[]{"sort_cut"},
                new int[]{R.id.submit_tag_item_text});
        mGridView.setAdapter(adapter);
    }

    /**
     * Scales the bitmap to 80x50 and then rotates it by -30 degrees with filtering. The rotation
     * enlarges the bounds, so the result is about 94x83: 80·cos30+50·sin30 wide and
     * 80·sin30+50·cos30 high. Any exception shows a toast and returns null.
     */
    @Override
    protected Bitmap handlerBitmap(Bitmap bitmap) {
        Bitmap right_rotate_bitmap;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int newW = 80;
            int newH = 50;
            float scaleWidth = ((float) newW) / w;
            float scaleHeight = ((float) newH) / h;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            matrix.postRotate(-30);
            right_rotate_bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            if (bitmap != null || !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            showToast("你选择的照片不存在！");
            right_rotate_bitmap = null;
        }
        return right_rotate_bitmap;
    }

    @Override
    protected void upLoadSuccessCallBack(String mark1, String mark2) {
        // `mark1` is shown as a centred score animation unless it is empty, "false" or "0";
        // `mark2` is not used here.
        if (!Util.isEmpty(mark1) && !TextUtils.equals("false", mark1) && !TextUtils.equals("0", mark1)) {
            ShareCallBack.showScoreAnimofCenterText(mContext, mark1, "", 0, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses focus, not only on close.
        Util.hideSoftInput(mContentEt);
    }
}
