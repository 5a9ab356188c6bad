/*
 * Shows a live chat room's messages in a pull-to-refresh list and sends replies that can carry
 * text, one image from the gallery or camera, one voice recording and a location. While the
 * fragment is resumed, run posts message 0 to handler about every 10 seconds, and handler calls
 * getData, which fetches the newest count messages and replaces the list. Pulling down calls
 * getMoreData, which pages in older messages with offset equal to the adapter's size and grows
 * count so later polls keep them. sendMsg posts the draft as a multipart form; on success handler
 * gets 0 to refresh and then 1 to clear the draft. Playback requests from the list rows arrive on
 * record_handler, which drives the single MediaPlayer.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenbefen.android.factory.adapter.LiveInteractiveChatAdapter;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.LiveInteractiveMessageBean;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.live.views.XListView;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.parse.LiveJsonParse;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImagePathUtil;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.RecordButton;
import com.zenbefen.android.factory.widget.MMAlert;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Draft state is spread over fields: filepath, audio_url, duration, cur_lat, cur_lng and address
 * hold the attachments, where an empty string means nothing attached. isShow, isRecord and isMove
 * track the media panel, the input mode and the list position.
 */
public class LiveInteractiveChatFragment extends BaseFragment {

    /**
     * Static, so one value is shared by every instance. Each request URL built here appends it as
     * chatroom_id, and this class never assigns it beyond the empty default.
     */
    public static String chatroom_id = "";
    /**
     * What codes for record_handler: STATE_PLAY always builds a new player, STATE_PLAYING resumes
     * the current player or builds one if none exists, and STATE_PAUSE pauses it; onDestroyView
     * also sends STATE_PAUSE.
     */
    public static final int STATE_PLAY = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    /**
     * Written just before the camera is launched and copied into filepath when the
     * IMAGE_CAPTURE_CODE result comes back, since the capture intent returns no path of its own.
     */
    protected static String imgPath = "";
    /**
     * Request codes that onActivityResult matches to decide how to read the returned data.
     */
    public static final int IMAGE_CAPTURE_CODE = 11;
    public static final int IMAGE_CODE = 21;
    public static final int RECORD_CODE = 23;

    /**
     * Delay in milliseconds between polls once run is going; the first poll after onResume waits
     * only 300 ms.
     */
    private static int REFRESH_TIME = 10 * 1000;
    @InjectByName
    private LinearLayout main_layout;
    @InjectByName
    private XListView list_view;

    private LiveInteractiveChatAdapter adapter;
    @InjectByName
    private LinearLayout loading_failure_layout;// 加载失败
    @InjectByName
    private LinearLayout request_layout;

    @InjectByName
    private EditText input;
    @InjectByName
    private ImageView show_btn, send_btn;
    @InjectByName
    private RecordButton record_btn;
    @InjectByName
    private LinearLayout media_layout;
    @InjectByName
    private FrameLayout photo_btn, camera_btn, audio_btn, location_btn,
            record_img_layout;
    @InjectByName
    private ImageView photo_selected, audio_selected, location_selected,
            record_img;

    /**
     * Last full message list parsed by setData; getMoreData appends to the adapter and does not
     * touch this list.
     */
    private List<LiveInteractiveMessageBean> items;
    /**
     * Path of the attached recording; empty means no audio, which audio_btn uses to choose between
     * entering record mode and offering deletion.
     */
    private String audio_url = "";// 语音路径

    private File dir;
    /**
     * Path of the attached image; empty means none, so camera_btn and photo_btn launch a picker
     * only in that case and otherwise ask first.
     */
    protected String filepath = "";// 图片路径
    /**
     * Coordinates and address for the draft; sendMsg adds all three as form fields when any of
     * them is set.
     */
    private String cur_lat = "";
    private String cur_lng = "";
    private String address = "";

    private LayoutInflater mInflater;

    private String send_url = "";

    /**
     * Number of messages getData asks for. It starts at 5 and grows by every page getMoreData
     * appends, so polls keep covering what is loaded: with 5 shown, a pull-down returning 5 older
     * messages makes count 10 and the next poll asks for 10.
     */
    private int count = 5;
    /**
     * Last playback state written by record_handler; nothing in this class reads it.
     */
    private String play = "";// 播放状态
    /**
     * Recording length taken from record_btn when recording finishes; sent as audio_duration only
     * together with audiofile.
     */
    private String duration = "";
    /**
     * Chooses how a gallery content URI is turned into a file path in onActivityResult.
     */
    private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    /**
     * True while record_btn replaces the text input and send button; several listeners reset it to
     * return to text mode.
     */
    private boolean isRecord = false;
    /**
     * True while media_layout is visible; touches outside the panel hide it and reset this flag.
     */
    private boolean isShow = false;
    /**
     * Set by the scroll listener when the last row is not fully in view. run skips polling while
     * it is true, because setData scrolls to the last item and would pull the reader away from
     * older messages.
     */
    private boolean isMove = false;// 是否不在最底端
    public LiveInteractiveChatFragment() {

    }

    public LiveInteractiveChatFragment(String id) {
    }

    public LiveInteractiveChatFragment(Map<String, String> module_data,
                                       String id) {
        this.module_data = module_data;
    }

    public String getChatroom_id() {
        return chatroom_id;
    }

    /**
     * Builds the view only once and reuses mContentView on later calls. A reused view may still be
     * attached to its old container, and Android refuses to add a view that already has a parent,
     * so it is detached before being returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mContentView == null) {
            mInflater = inflater;
            mContentView = mInflater.inflate(R.layout.live_interactive_chat,
                    null);
            // init and setListeners use the annotated view fields, so they must run after
            // Injection.init.
            Injection.init(this, mContentView);
            init();
            setListeners();
        }
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * Makes sure the storage directory exists, then gives the recorder a file path named by the
     * current millisecond with a .aac suffix. The path is set once per view creation.
     */
    private void init() {
        dir = new File(StorageUtils.getPath(mContext.getApplicationContext()));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        record_btn.setSavePath(dir.getAbsolutePath() + "/"
                + System.currentTimeMillis() + ".aac");

        record_btn.setRecordType(3);
    }

    @Override
    public void onResume() {
        // 每隔 10 秒获取一次数据
        timer.postDelayed(run, 300);
        super.onResume();

    }

    @Override
    public void onPause() {
        // Stops the self-rescheduling poll so no requests run while the fragment is not visible.
        timer.removeCallbacks(run);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        timer.removeCallbacks(run);
        // Also pauses any clip that is playing, through the same path the list rows use, so audio
        // does not outlive the view.
        record_handler.sendEmptyMessage(STATE_PAUSE);
        super.onDestroyView();
    }

    /**
     * Only RESULT_OK results are handled. Each case stores the returned path into the matching
     * draft field and shows that attachment's selected marker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        String[] filePath;
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case IMAGE_CODE:
                    if (data != null && data.getData() != null) {
                        try {
                            Uri uri = data.getData();
                            filePath = new String[]{Images.Media.DATA};
                            if (data.getData() != null
                                    && data.getData().toString()
                                    .startsWith("file:///")) {
                                this.filepath = data.getData().getPath();
                            } else if (mIsKitKat) {
                                filepath = ImagePathUtil.getPath(mContext, uri);
                            } else {// 非4.4
                                cursor = cr.query(uri, filePath, null, null, null);
                                cursor.moveToFirst();
                                this.filepath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                            }
                            // Reached only if resolving the path threw nothing, so a failed lookup
                            // leaves the marker hidden.
                            photo_selected.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closing in finally releases the cursor whether or not the query or
                            // column read failed.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    break;
                case IMAGE_CAPTURE_CODE:
                    // The camera wrote to the file named before launch, so its path is taken from
                    // imgPath rather than from data.
                    filepath = imgPath;
                    photo_selected.setVisibility(View.VISIBLE);
                    break;
                case RECORD_CODE:
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            filePath = new String[]{MediaStore.Audio.Media.DATA};
                            if (uri != null
                                    && data.getData().toString()
                                    .startsWith("file:///")) {
                                this.audio_url = data.getData().getPath();
                            } else {
                                cursor = cr.query(uri, filePath, null, null, null);
                                cursor.moveToFirst();
                                this.audio_url = cursor.getString(cursor.getColumnIndex(filePath[0]));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        audio_selected.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setListeners() {
        input.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returns false so the editor still performs its default handling after the
                // message is sent.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMsg();
                }
                return false;
            }
        });
        // Any touch on the main layout hides the keyboard and the media panel; returning false
        // leaves the touch unconsumed for child views.
        main_layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftInput(v);
                if (isShow) {
                    media_layout.setVisibility(View.GONE);
                    isShow = false;
                }
                return false;
            }
        });
        // Toggles between text mode and record mode. Going to text mode shows the input and send
        // button and toggles the keyboard; going to record mode hides the keyboard and closes the
        // media panel.
        record_img_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecord) {
                    record_img.setImageResource(R.drawable.live_interaction_icon_recording);
                    input.setVisibility(View.VISIBLE);
                    record_btn.setVisibility(View.GONE);
                    send_btn.setVisibility(View.VISIBLE);
                    isRecord = false;
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    record_img.setImageResource(R.drawable.live_interaction_icon_keyboard);
                    input.setVisibility(View.GONE);
                    record_btn.setVisibility(View.VISIBLE);
                    send_btn.setVisibility(View.GONE);
                    isRecord = true;
                    Util.hideSoftInput(v);
                    if (isShow) {
                        media_layout.setVisibility(View.GONE);
                        isShow = false;
                    }
                }
            }
        });
        // With the panel open, the button only focuses the input and toggles the keyboard, while
        // isShow stays true. With it closed, it opens the panel and leaves record mode first if
        // needed.
        show_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    if (!input.hasFocus()) {
                        input.requestFocus();
                    }
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    media_layout.setVisibility(View.VISIBLE);
                    if (isRecord) {
                        record_img.setImageResource(R.drawable.live_interaction_icon_recording);
                        input.setVisibility(View.VISIBLE);
                        record_btn.setVisibility(View.GONE);
                        send_btn.setVisibility(View.VISIBLE);
                        isRecord = false;
                    }
                    isShow = true;
                }
            }
        });
        // 发送
        send_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });
        // 录音完成
        record_btn
                .setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
                    @Override
                    public void onFinishedRecord(String audioPath) {
                        // Keeps the recording path and its length for sendMsg, then opens the
                        // panel with the audio marker shown and returns to text mode.
                        audio_url = audioPath;
                        duration = record_btn.getRecordTime() + "";
                        audio_selected.setVisibility(View.VISIBLE);
                        media_layout.setVisibility(View.VISIBLE);
                        if (isRecord) {
                            record_img.setImageResource(R.drawable.live_interaction_icon_recording);
                            input.setVisibility(View.VISIBLE);
                            record_btn.setVisibility(View.GONE);
                            send_btn.setVisibility(View.VISIBLE);
                            isRecord = false;
                        }
                        isShow = true;
                    }
                });
        // 照相
        camera_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One image per message: with none attached, the camera is launched straight away.
                // Otherwise a dialog asks whether to replace it, and on confirm the same launch
                // runs.
                if (Util.isEmpty(filepath)) {
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyyMMdd_HHmmss", Locale.CHINA);
                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    String str = formatter.format(curDate);
                    // The output file is named from the time as yyyyMMdd_HHmmss plus .jpg in the
                    // storage directory, and imgPath keeps it for onActivityResult.
                    imgPath = StorageUtils
                            .getPath(BaseApplication.getInstance()) + str + ".jpg";
                    Uri uri = Uri.fromFile(new File(imgPath));
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(openCameraIntent, IMAGE_CAPTURE_CODE);
                } else {
                    MMAlert.showAlert(mContext, "您一次只能发送一张图片，是否替换图片?",
                            "Warning", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent openCameraIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    SimpleDateFormat formatter = new SimpleDateFormat(
                                            "yyyyMMdd_HHmmss", Locale.CHINA);
                                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                                    String str = formatter.format(curDate);
                                    imgPath = StorageUtils.getPath(BaseApplication.getInstance()) + str
                                            + ".jpg";
                                    Uri uri = Uri.fromFile(new File(imgPath));
                                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(openCameraIntent, IMAGE_CAPTURE_CODE);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
        // 选择图片
        photo_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker only when no image is attached. Otherwise the dialog
                // offers to delete the current image, which clears filepath and hides its marker.
                if (Util.isEmpty(filepath)) {
                    Intent getImage = new Intent();
                    getImage.setAction("android.intent.action.PICK");
                    getImage.setType("image/*");
                    getImage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(getImage, IMAGE_CODE);
                } else {
                    MMAlert.showAlert(mContext, "是否删除图片?", "Warning", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            filepath = "";
                            photo_selected.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        audio_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no recording attached, this switches to record mode like record_img_layout
                // does; otherwise it offers to delete the clip.
                if (Util.isEmpty(audio_url)) {
                    record_img.setImageResource(R.drawable.live_interaction_icon_keyboard);
                    input.setVisibility(View.GONE);
                    record_btn.setVisibility(View.VISIBLE);
                    send_btn.setVisibility(View.GONE);
                    isRecord = true;
                    Util.hideSoftInput(v);
                    if (isShow) {
                        media_layout.setVisibility(View.GONE);
                        isShow = false;
                    }
                } else {
                    MMAlert.showAlert(mContext, "是否删除音频文件?", "Warning", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            audio_url = "";
                            audio_selected.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        location_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches a location when either coordinate is missing. Otherwise it offers to
                // clear both coordinates and hide the marker.
                if (Util.isEmpty(cur_lat) || Util.isEmpty(cur_lng)) {
                    getLocation();
                } else {
                    MMAlert.showAlert(mContext, "是否删除位置?", "Warning", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cur_lat = "";
                            cur_lng = "";
                            location_selected.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The list counts as at the bottom when the last row is in view: with 20 rows,
                // first visible 15 and 5 visible, 15 + 5 equals 20, so isMove becomes false and
                // polling resumes.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    isMove = false;
                } else {
                    isMove = true;
                }
            }
        });
        list_view.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down loads older messages instead of reloading the newest page.
                getMoreData();
            }

            @Override
            public void onSingleTap() {
                Util.hideSoftInput(list_view);
                if (isShow) {
                    media_layout.setVisibility(View.GONE);
                    isShow = false;
                }
            }
        });
        // Tapping the failure layout retries the first load.
        loading_failure_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    /**
     * Success stores the coordinates and shows the marker, and failure clears them. The address
     * comes from a separate callback that keeps the first entry of a non-empty list, so it can be
     * set independently of the coordinates.
     */
    private void getLocation() {
        LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {
            @Override
            public void onReceiveLocationSuccess(String lat, String lng) {
                super.onReceiveLocationSuccess(lat, lng);
                cur_lat = lat;
                cur_lng = lng;
                location_selected.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceiveLocationFail() {
                super.onReceiveLocationFail();
                showToast("定位失败");
                cur_lat = "";
                cur_lng = "";
                location_selected.setVisibility(View.GONE);
            }

            @Override
            public void onGetAccurateLocation(List<String> list, String cityName, String district) {
                super.onGetAccurateLocation(list, cityName, district);
                if (null != list && list.size() > 0) {
                    address = list.get(0);
                }
            }
        });
    }

    /**
     * Guards getData against overlapping requests from the poll and the retry. It is set before
     * the request and cleared in both callbacks.
     */
    private boolean isRun = false;
    private void getData() {
        if (!isRun) {
            // Asks for the newest count messages, so each poll reloads everything already shown
            // plus anything new.
            final String url = ConfigureUtils.getUrl(api_data, "get_chatroom_messages") + "&chatroom_id=" + chatroom_id + "&count="
                    + count;
            // The loading view is shown only while nothing is displayed, so background polls do
            // not cover an existing list.
            if (null == adapter || adapter.getCount() == 0) {
                request_layout.setVisibility(View.VISIBLE);
                loading_failure_layout.setVisibility(View.GONE);
                // 60 dp converted to pixels with the screen density, for where the refresh bar
                // appears.
                list_view.showRefreshProgress((int) (60 * Variable.DESITY)); // 刷新条显示在60dp处
            }
            isRun = true;
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String jsonStr) {
                    isRun = false;
                    list_view.stopRefresh();
                    if (!Util.isEmpty(jsonStr)) {
                        // 保存数据
                        Util.save(fdb, DBListBean.class, jsonStr, url);
                        setData(jsonStr);
                    }
                    // Both status layouts are hidden after any successful response, including an
                    // empty body.
                    request_layout.setVisibility(View.GONE);
                    loading_failure_layout.setVisibility(View.GONE);
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String errroInfo) {
                    isRun = false;
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                    // On error the failure layout appears only if no messages are shown, so a
                    // failed poll keeps the current list; the toast appears only when
                    // Util.isConnected() reports true.
                    if (null == adapter || adapter.getCount() == 0) {
                        request_layout.setVisibility(View.GONE);
                        loading_failure_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Pages older messages using the adapter's size as offset: with 10 shown and count 10, the URL
     * ends in count=10 and offset=10. With no adapter there is nothing to page from, so the pull
     * is simply ended.
     */
    private void getMoreData() {
        if (null == adapter) {
            list_view.stopRefresh();
            return;
        }
        final String url = ConfigureUtils.getUrl(api_data, "get_chatroom_messages") + "&chatroom_id=" + chatroom_id + "&count="
                + count + "&offset=" + adapter.getCount();
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String jsonStr) {
                list_view.stopRefresh();
                if (!Util.isEmpty(jsonStr)) {
                    List<LiveInteractiveMessageBean> list = LiveJsonParse.parseInteractiveMessageData(jsonStr);
                    if (null != list && list.size() > 0) {
                        // Growing count by the page size makes the next poll fetch the appended
                        // rows too, so replacing the list with setItems does not drop them.
                        count = count + list.size();
                        adapter.appendItem(list);
                    } else {
                        // An empty page or empty body turns off pull-to-refresh, so no further
                        // requests for older messages are made.
                        list_view.setPullRefreshEnable(false);
                    }
                }else{
                    list_view.setPullRefreshEnable(false);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String errroInfo) {
                list_view.stopRefresh();
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * A null or empty parse result leaves the adapter as it is. The first non-empty list creates
     * the adapter, passing record_handler so rows can send playback messages, and later lists
     * replace its items. Either way the list then scrolls to the last item.
     */
    private void setData(String jsonStr) {
        items = LiveJsonParse.parseInteractiveMessageData(jsonStr);
        if (null != items && items.size() > 0) {
            if (null == adapter) {
                adapter = new LiveInteractiveChatAdapter(mContext, items, record_handler, sign);
                list_view.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }
            list_view.setSelection(items.size() - 1);
        }
    }

    /**
     * Without a user token it only prompts for login. Otherwise it disables the send button until
     * the request finishes, so a second tap cannot post the same draft twice.
     */
    private void sendMsg() {
        if (Util.isEmpty(Variable.SETTING_USER_TOKEN)) {
            showToast("请先登录");
            Go2Util.goLoginActivity(mContext, sign);
        } else {
            send_btn.setEnabled(false);
            send_url = ConfigureUtils.getUrl(api_data, "replay_message") + "&chatroom_id=" + chatroom_id;
            try {
                AjaxParams params = new AjaxParams();
                // Each part is added only when its field is non-empty, so a message may be any mix
                // of image, audio, text and location.
                if (!TextUtils.isEmpty(filepath)) {
                    params.put("imgs[]", new File(filepath));
                }
                if (!TextUtils.isEmpty(audio_url)) {
                    params.put("audiofile", new File(audio_url));
                    params.put("audio_duration", duration);
                }
                String content = input.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    params.put("message", content);
                }
                if (!TextUtils.isEmpty(cur_lat) || !TextUtils.isEmpty(cur_lat) || !TextUtils.isEmpty(address)) {
                    params.put("latitude", cur_lat);
                    params.put("longitude", cur_lng);
                    params.put("location", address);
                }
                FinalHttp fh = Util.getFinalHttp();
                fh.post(send_url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t, String url) {
                        super.onSuccess(t, url);
                        send_btn.setEnabled(true);
                        // A reply counts as sent only when ValidateHelper accepts it and it
                        // contains "message". Both messages go to the same handler in order, so
                        // the refresh starts before the draft fields are cleared.
                        if (ValidateHelper.isValidData(getActivity(), t)) {
                            if (!TextUtils.isEmpty(t) && t.contains("message")) {
                                handler.sendEmptyMessage(0);
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg, String url) {
                        super.onFailure(t, strMsg, url);
                        send_btn.setEnabled(true);
                    }
                }
                );
            } catch (Exception e) {
                // Any exception while building the form, such as from the file parts, re-enables
                // the button so the user can try again.
                send_btn.setEnabled(true);
            }
        }
    }

    /**
     * An empty URL does nothing. Otherwise any earlier player is released first, so only one
     * MediaPlayer exists at a time, and the new one is prepared synchronously; setup errors are
     * printed rather than thrown.
     */
    private void playRecord(String record_url, final int position) throws Exception {
        if (!TextUtils.isEmpty(record_url)) {
            if (player != null) {
                player.release();
                player = null;
            }
            player = new MediaPlayer();
            player.reset();
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(record_url);
                player.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer arg0) {
                    if (arg0 == player) {
                        player.start();
                    }
                }
            });
            // When a clip ends, AudioService is started with state playing and mode live, and the
            // adapter is told which row finished through setPlayState(position).
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    Intent mIntent = new Intent(mContext, AudioService.class);
                    mIntent.putExtra("state", "playing");
                    mIntent.putExtra("mode", "live");
                    mContext.startService(mIntent);

                    if (null != adapter) {
                        adapter.setPlayState(position);
                    }
                }
            });
        }
    }

    /**
     * Shared by playRecord and every record_handler case; null means nothing has been played since
     * the view was created.
     */
    private MediaPlayer player = null;

    /**
     * what 0 triggers a refresh. Any other value clears every draft field and marker and resets
     * isMove, so the next poll runs and the list scrolls to the new message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                getData();
            } else {
                isMove = false;
                input.setText("");
                audio_url = "";
                filepath = "";
                cur_lat = "";
                cur_lng = "";
                address = "";
                duration = "";
                audio_selected.setVisibility(View.GONE);
                location_selected.setVisibility(View.GONE);
                photo_selected.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * run posts a refresh only while the list is at the bottom, but it always reschedules itself,
     * so polling continues until onPause or onDestroyView removes it.
     */
    private Handler timer = new Handler();
    private Runnable run = new Runnable() {
        @Override
        public void run() {

            if (!isMove) {
                handler.sendEmptyMessage(0);
            }
            timer.postDelayed(this, REFRESH_TIME);
        }
    };

    /**
     * Rows send the clip URL in obj and their position in arg1. Failures from playRecord are
     * ignored, which leaves play unchanged.
     */
    private Handler record_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_PLAY:
                    String url = "" + msg.obj;
                    int position = msg.arg1;
                    try {
                        playRecord(url, position);
                        play = "play";
                    } catch (Exception e) {
                    }
                    break;

                case STATE_PAUSE:
                    if (player != null) {
                        player.pause();
                        play = "pause";
                    }
                    break;

                case STATE_PLAYING:
                    // Resumes a paused player if one exists; otherwise it falls back to starting
                    // the clip fresh, like STATE_PLAY.
                    if (player != null) {
                        player.start();
                        play = "playing";
                    } else {
                        String url2 = "" + msg.obj;
                        int position2 = msg.arg1;
                        try {
                            playRecord(url2, position2);
                            play = "play";
                            break;
                        } catch (Exception e) {
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
