/*
 * Shows one contributed item and its comment thread. onCreate reads the item id from the launch
 * bundle and builds a list whose header holds the item. After a short delay it shows any cached
 * detail JSON and then asks the network. showData2View fills the header from whichever JSON
 * arrives and stores the title, share map, picture list and media URLs that the share, comment,
 * image and video handlers read later. Comments load on every onResume, cache first and then
 * network, and the list's pull gestures either refresh both requests or fetch the next comment
 * page, offset by the adapter's count.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.bean.SubmitBean;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.imageview.RoundImageView;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.factory.util.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.AudioViewLayout;
import com.zenbefen.android.util.SubmitJsonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContributeDetailActivity extends BaseSimpleActivity implements IXListViewListener {
    private XListView mListView;
    private View mListHeadView, mContentLayout, footer_space;
    private LinearLayout mRequestLayout, mLoadingFailureLayout, mReplyLayout;
    private ImageView mHeadImg, mImg, mVideoImg;
    private TextView mNameTv, mTimeTv, mReplyContentTv, mContentTv, mImgNum;
    private RelativeLayout mVideoLayout;
    private FrameLayout mImgLayout;
    /**
     * options is used for the wide video and picture images; options1 is used for the round
     * avatar, built with the contributor avatar drawable.
     */
    private DisplayImageOptions options, options1;
    private String headerName = "";
    /**
     * id_2 comes from the launch bundle and is part of every request URL. videoUrl, title and
     * indexPic start empty and are set only by showData2View, so the handlers that check them for
     * emptiness do nothing until data is shown. dataFromDB holds the cached detail JSON for
     * showCacheOrRetry.
     */
    private String id_2 = "", videoUrl = "", audioUrl = "", title = "", indexPic = "", dataFromDB = "";
    /**
     * Replaced as a whole on each comment load; the adapter is given this same list instance, so
     * CommentAdapter.addList appends to it.
     */
    private List<CommentBean> commentList = new ArrayList<CommentBean>();
    private CommentAdapter commentAdapter;
    private ArrayList<String> picList;
    private AudioViewLayout audio_layout;
    /**
     * Share map taken from the detail bean and passed to the share screen; it stays null until
     * showData2View runs. The comment-loading methods declare their own local map, which hides
     * this field.
     */
    private Map<String, String> map;
    /**
     * Menu ids handled in onMenuClick; they must differ from -2, which that method uses to finish
     * the activity.
     */
    private final int MENU_SHARE = 3;
    private final int MENU_COMMENTS = 4;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        options = ImageOption.def_400;
        options1 = ImageOption.create(R.drawable.contribute_icon_avatar_2x);
        View convertView = getLayoutInflater().inflate(R.layout.submit_detail_list, null);
        setContentView(convertView);
        mListHeadView = LayoutInflater.from(mContext).inflate(R.layout.submit_detail_header, null);
        convertView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
        mListHeadView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));

        // bundle is the launch extras held by the base class; the "title" entry only sets the
        // action bar text, and the resource title is used when it is missing or empty.
        id_2 = bundle.getString("id");
        headerName = bundle.getString("title");
        if (Util.isEmpty(headerName)) {
            headerName = getString(R.string.detail_submit);
        }
        actionBar.setTitle(headerName);
        // Each menu button is added only when its config value is exactly "1"; the empty default
        // leaves it off.
        if (TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/isOpenComment", ""))) {
            actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);
        }
        if (TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", ""))) {
            actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
        }
        // Any running AudioService is stopped before the header's audio view is set up.
        stopService(new Intent(ContributeDetailActivity.this, AudioService.class));
        // initListView must run before setListener, because the views setListener attaches click
        // handlers to are looked up in initHeadView.
        initListView();
        setListener();
        // The no-argument Handler is bound to the UI thread's looper, so getDataFromDB runs on the
        // UI thread about 200 ms after onCreate. By then onResume has already started the comment
        // request.
        new Handler() {
            public void handleMessage(Message msg) {
                getDataFromDB();
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    protected void left2Right() {
    }

    private boolean audioReceiverRegistered;

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in the first onStart and released only in onDestroy, so the receiver stays
        // attached while the activity is stopped in the background.
        if (!audioReceiverRegistered) {
            audioReceiverRegistered = true;
            audio_layout.registerReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the one-time registration in onStart; it runs before super.onDestroy while
        // the header views still exist.
        audio_layout.unregisterReceiver(false);
        super.onDestroy();
    }

    /**
     * The screen starts in the loading state: the request layout is shown, and the failure layout
     * and list are hidden until showData2View or showCacheOrRetry switch them.
     */
    private void initListView() {
        mListView = (XListView) findViewById(R.id.listView);
        mListView.init(0, 0);
        mListView.setXListViewListener(this);
        mListView.setDividerHeight(0);
        // The header is added here, before any adapter is set; the comment loaders call setAdapter
        // later.
        mListView.addHeaderView(mListHeadView);
        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) findViewById(R.id.load_fail_layout);
        mRequestLayout.setVisibility(View.VISIBLE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        initHeadView();
    }

    private void initHeadView() {
        mContentLayout = mListHeadView.findViewById(R.id.submit_head_content_layout);
        mHeadImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_head_img);
        mNameTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_name_tv);
        mTimeTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_time_tv);
        mReplyLayout = (LinearLayout) mListHeadView.findViewById(R.id.submit_detail_reply_layout);
        mReplyContentTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_reply_content_tv);
        mVideoLayout = (RelativeLayout) mListHeadView.findViewById(R.id.submit_detail_video_layout);
        mVideoImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_video_img);
        mImgLayout = (FrameLayout) mListHeadView.findViewById(R.id.submit_detail_img_layout);
        mImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_img);
        mImgNum = (TextView) mListHeadView.findViewById(R.id.submit_detail_num_tv);
        audio_layout = (AudioViewLayout) mListHeadView.findViewById(R.id.audio_layout);
        mContentTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_content_tv);
        footer_space = findViewById(R.id.submit_detail_foot_line);

        // Height is WIDTH*33/58 in integer arithmetic. For example, WIDTH 1080 gives 35640/58 =
        // 614 px. The same ratio sizes the image URLs requested in showData2View, so the
        // downloaded picture matches the view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 33 / 58);
        mVideoImg.setLayoutParams(params);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 33 / 58);
        mImg.setLayoutParams(params1);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the device's time zone and returns epoch
     * milliseconds. On a ParseException it prints the trace and returns null, so callers receive a
     * boxed Long that may be null.
     */
    private Long converTime(String time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date date = sf.parse(time);
            long l = date.getTime();
            return l;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Id -2 closes the screen, the two menu ids open share or comments, and any other id is
        // ignored.
        switch (mid) {
            case -2:
                finish();
                break;
            case MENU_SHARE:
                clickOnShare();
                break;
            case MENU_COMMENTS:
                clickonComment();
                break;
            default:
                break;
        }
    }

    private void clickOnShare() {
        // Nothing happens until showData2View has stored a non-empty title. That method assigns
        // map before title, so the share map from the same response is normally in place here. The
        // shared text is the title followed by the configured client name.
        if (!TextUtils.isEmpty(title)) {
            String content = "";
            content = title + ConfigureUtils.getShareClientName();
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            bundle.putString("module", sign);
            bundle.putString("pic_url", indexPic);
            Go2Util.goShareActivity(mContext, content, bundle, map);
        }
    }

    private void clickonComment() {
        // The "contribute" identifiers match the ones the comment URLs in this class use, so the
        // comment screen works on the same thread. The title may still be empty if the detail has
        // not loaded.
        if (!Util.isEmpty(id_2)) {
            Bundle bundle = new Bundle();
            bundle.putString("content_id", id_2);
            bundle.putString("content_title", title);
            bundle.putString("app_uniqueid", "contribute");
            bundle.putString("mod_uniqueid", "contribute");
            Go2Util.goToComment(mContext, sign, true, bundle);
        }
    }

    private void setListener() {
        // Opens the ImageViewer route with every picture URL as a String[] under "urls". The click
        // does nothing until showData2View has filled picList.
        mImgLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (picList != null && picList.size() > 0) {
                    String[] pics = new String[picList.size()];
                    picList.toArray(pics);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("urls", pics);
                    Go2Util.goTo(mContext, Go2Util.join(sign, "ImageViewer", null), "", "", bundle);
                }
            }
        });
        // Stops audio playback before opening the VideoPlayer route with the stored source URL.
        // The title falls back to the detail resource string when headerName is empty.
        mVideoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(videoUrl)) {
                    stopService(new Intent(mContext, AudioService.class));
                    Bundle bundle = new Bundle();
                    bundle.putString("url", videoUrl);
                    bundle.putString("title", (TextUtils.isEmpty(headerName)) ? getString(R.string.detail_submit) : headerName);
                    Go2Util.goTo(mContext, Go2Util.join(sign, "VideoPlayer", null), "", "", bundle);
                }
            }
        });

    }

    private void getDataFromDB() {
        // The cache key is the full request URL, built the same way as in getDataFromNet, so
        // Util.save there and Util.find here refer to the same entry.
        final String url = ConfigureUtils.getUrl(api_data, "contribute_detail") + "&id=" + id_2;
        DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
        if (bean != null) {
            // A cached entry with empty data ends the method here, so no network request is made.
            // With no entry at all, dataFromDB stays empty and the network is asked.
            if (TextUtils.isEmpty(bean.getData())) {
                return;
            } else {
                dataFromDB = bean.getData();
            }
        }
        getDataFromNet();
    }

    private void getDataFromNet() {
        final String url = ConfigureUtils.getUrl(api_data, "contribute_detail") + "&id=" + id_2;
        mDataRequestUtil.request(url, new SuccessResponseListener() {

            @Override
            public void successResponse(String t) {
                // A non-empty body carrying both "ErrorCode" and "ErrorText" is treated as a
                // server error: it is not cached, and the cached detail or the retry layout is
                // shown instead.
                if (!TextUtils.isEmpty(t) && !(t.contains("ErrorCode") && t.contains("ErrorText"))) {
                    // The raw body is cached under the request URL before it is parsed. A later
                    // launch then finds it in getDataFromDB.
                    Util.save(fdb, DBDetailBean.class, t, url);
                    showData2View(t);
                } else {
                    showCacheOrRetry();
                }
            }
        }, new ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // The toast tells having no connection apart from other request errors. In both
                // cases the screen falls back to the cache or the retry layout.
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
                showCacheOrRetry();
            }
        });
    }

    private void showCacheOrRetry() {
        // The cached JSON read in getDataFromDB is the only fallback. Without it the failure
        // layout is shown, and tapping it returns to the loading state and retries only the
        // network request. The click listener is replaced on each failure.
        if (!TextUtils.isEmpty(dataFromDB)) {
            showData2View(dataFromDB);
        } else {
            mListView.setVisibility(View.GONE);
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mRequestLayout.setVisibility(View.VISIBLE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    getDataFromNet();
                }
            });
        }
    }

    /**
     * Keeps the first three and last four characters and masks the middle. For example,
     * "12345678901" becomes "123****8901". Any input shorter than four characters makes substring
     * throw; the exception is caught and the result is empty.
     */
    private String getTelText(String tel) {
        String telText = "";
        if (Util.isEmpty(tel)) {
            telText = "";
        } else {
            try {
                telText = tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4, tel.length());
            } catch (Exception e) {
                e.printStackTrace();
                telText = "";
            }
        }
        return telText;
    }

    private String getNameText(String client) {
        String name = "";
        // Only these two exact client strings map to their own labels; any other value, null
        // included, gets the generic user label.
        if ("Android客户端".equals(client)) {
            name = getString(R.string.user_android);
        } else if ("ios客户端".equals(client)) {
            name = getString(R.string.user_ios);
        } else {
            name = getString(R.string.user_other);
        }
        return name;
    }

    private void showData2View(String data) {
        // The list is made visible before parsing, so the layouts switch even if the parse below
        // throws. Only the first bean of the parsed list is used.
        mListView.setVisibility(View.VISIBLE);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        try {
            SubmitBean bean = SubmitJsonUtil.getSubmitList(data).get(0);
            // The avatar view is fixed at 30 dp square, and the image is requested at the same
            // size.
            mHeadImg.setLayoutParams(new LinearLayout.LayoutParams(Util.toDip(30), Util.toDip(30)));
            ImageData imageData = bean.getAvatarUrl();
            if (imageData != null) {
                String url = Util.getImageUrlByWidthHeight(imageData.url, Util.toDip(30), Util.toDip(30));
                ConfigureUtils.loadingImg(url, mHeadImg, options1);
            } else {
                mHeadImg.setImageResource(R.drawable.contribute_user_default_icon);
            }

            map = bean.getShareMap();

            // 用户名为空或为客户端名称时，显示隐藏中间位的手机号或客户端类型名称
            if (!Util.isEmpty(bean.getUserName()) && !"Android客户端".equals(bean.getUserName()) && !"ios客户端".equals(bean.getUserName())) {
                mNameTv.setText(bean.getUserName());
            } else {
                if (!Util.isEmpty(bean.getTel())) {
                    mNameTv.setText(getTelText(bean.getTel()));
                } else {
                    mNameTv.setText(getNameText(bean.getClient()));
                }
            }
            // An empty title in this response keeps any title stored earlier, so share and comment
            // still use it.
            if (!TextUtils.isEmpty(bean.getTitle())) {
                title = bean.getTitle();
            }
            if (!TextUtils.isEmpty(bean.getCreate_time())) {
                // Both the creation time and now are formatted as "MM月dd日 HH:mm", and the parts
                // before the space are compared. When they are equal, "今天" followed by the HH:mm
                // part is shown; otherwise the full formatted time is shown. The pattern has no
                // year, so only month and day are compared.
                SimpleDateFormat sf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
                String createime = sf.format(new Date(converTime(bean.getCreate_time())));
                SimpleDateFormat sfnow = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
                String nowTime = sfnow.format(new Date(System.currentTimeMillis()));

                if (!TextUtils.isEmpty(createime) && !TextUtils.isEmpty(nowTime)) {
                    String ctime = createime.split(" ")[0];
                    String btime = nowTime.split(" ")[0];
                    if (!TextUtils.isEmpty(ctime) && !TextUtils.isEmpty(btime) && ctime.equals(btime)) {
                        mTimeTv.setText("今天" + createime.split(" ")[1]);
                    } else if (!TextUtils.isEmpty(createime)) {
                        mTimeTv.setText(createime);
                    }
                }
            } else {
                // INVISIBLE rather than GONE, so the time row keeps its space in the header.
                mTimeTv.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(bean.getOpinion())) {
                mReplyLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.submit_detail_reply_line).setVisibility(View.VISIBLE);
                mReplyContentTv.setText(bean.getOpinion());
            } else {
                mReplyLayout.setVisibility(View.GONE);
                findViewById(R.id.submit_detail_reply_line).setVisibility(View.GONE);

            }
            if (!TextUtils.isEmpty(bean.getText())) {
                mContentTv.setText(bean.getText());
            } else {
                mContentTv.setVisibility(View.INVISIBLE);
            }
            // Media type comes from is_audio: "0" shows the video block and "1" shows the audio
            // view, and any other value changes neither. For video, the thumbnail comes from
            // getVideoUrl if present, else from the index picture, else from a placeholder. The
            // playable link stored in videoUrl is getVideoSource.
            if (!TextUtils.isEmpty(bean.getIs_audio()) && "0".equals(bean.getIs_audio())) {
                if (!TextUtils.isEmpty(bean.getVideoSource())) {
                    mVideoLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(bean.getVideoUrl())) {
                        if (!TextUtils.isEmpty(bean.getIndexPic())) {
                            ConfigureUtils
                                    .loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexPic(), Variable.WIDTH, Variable.WIDTH * 33 / 58), mVideoImg, options);
                        } else {
                            mVideoImg.setImageResource(R.drawable.default_logo_loading_400);
                        }
                    } else {
                        ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getVideoUrl(), Variable.WIDTH, Variable.WIDTH * 33 / 58), mVideoImg, options);

                    }
                    videoUrl = bean.getVideoSource();
                } else {
                    mVideoLayout.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(bean.getIs_audio()) && "1".equals(bean.getIs_audio())) {
                // Audio reads its URL from the same getVideoSource field that the video branch
                // uses for playback.
                if (!TextUtils.isEmpty(bean.getVideoSource())) {
                    audio_layout.setVisibility(View.VISIBLE);
                    audioUrl = bean.getVideoSource();
                    audio_layout.setAudioUrl(audioUrl);

                } else {
                    audio_layout.setVisibility(View.GONE);
                }
            }
            // The picture block needs both an index picture and a non-empty picture list; the
            // index picture is shared as the share image. The count label appears only for more
            // than one picture; for example, three pictures show "3张".
            if (!TextUtils.isEmpty(bean.getIndexPic()) && bean.getPicList() != null && bean.getPicList().size() > 0) {
                indexPic = bean.getIndexPic();
                mImgLayout.setVisibility(View.VISIBLE);
                picList = bean.getPicList();
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexPic(), Variable.WIDTH, Variable.WIDTH * 33 / 58), mImg, options);
                if (bean.getPicList().size() <= 1) {
                    mImgNum.setVisibility(View.GONE);
                } else {
                    mImgNum.setText(bean.getPicList().size() + "张");
                }
            } else {
                mImgLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onResume() {
        // Comments are reloaded on every resume, including the first one right after onCreate.
        super.onResume();
        getCommentDataFromDB();
    }

    private void getCommentDataFromDB() {
        // The query map and URL match getCommentDataFromNet, so the cache entry read here is the
        // one saved there.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", id_2);
        map.put("mod_uniqueid", "contribute");
        map.put("app_uniqueid", "contribute");
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", map);
        // A cache hit only replaces commentList and the refresh time. The list is shown later by
        // whichever network callback runs, so the error path displays this cached list.
        DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
        if (bean != null) {
            commentList = JsonUtil.getCommentBeanList(bean.getData());
            mListView.setRefreshTime(bean.getSave_time());
        }
        getCommentDataFromNet();
    }

    private void getCommentDataFromNet() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", id_2);
        map.put("mod_uniqueid", "contribute");
        map.put("app_uniqueid", "contribute");
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", map);
        mDataRequestUtil.request(url, new SuccessResponseListener() {

            @Override
            public void successResponse(String t) {
                // The refresh and load-more indicators are stopped 200 ms later, whatever the
                // outcome.
                delayStopRefreshAndLoadMore();
                mListView.setRefreshTime(System.currentTimeMillis() + "");
                // An empty body keeps the current list, which may have come from the cache; a
                // non-empty body is cached and replaces it.
                if (!TextUtils.isEmpty(t)) {
                    Util.save(fdb, DBDetailBean.class, t, url);
                    commentList = JsonUtil.getCommentBeanList(t);
                }
                if (commentList != null && commentList.size() > 0) {
                    footer_space.setVisibility(View.VISIBLE);
                } else {
                    // commentList is never left null here, so the size check below and the adapter
                    // always have a list.
                    commentList = new ArrayList<CommentBean>();
                    footer_space.setVisibility(View.GONE);
                }
                // A new adapter is built on every successful load, which drops any pages added
                // through load-more.
                commentAdapter = new CommentAdapter(commentList);
                mListView.setAdapter(commentAdapter);
                // A page of fewer than 20 comments is taken as the end: 20 or more enables
                // pull-to-load, and fewer disables it.
                if (commentList.size() < 20) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }

            }
        }, new ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                delayStopRefreshAndLoadMore();
                // On failure, whatever list is current (cached or empty) is shown, and load-more
                // is turned off.
                if (commentList != null && commentList.size() > 0) {
                    footer_space.setVisibility(View.VISIBLE);
                } else {
                    commentList = new ArrayList<CommentBean>();
                    footer_space.setVisibility(View.GONE);
                }
                commentAdapter = new CommentAdapter(commentList);
                mListView.setAdapter(commentAdapter);
                mListView.setPullLoadEnable(false);
            }
        });
    }

    // 评论加载更多
    private void getMoreCommentData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", id_2);
        // Load-more sends "contribute" as the module and app identifiers, like the first page;
        // both must name the same thread for paging to line up.
        map.put("mod_uniqueid", "contribute");
        map.put("app_uniqueid", "contribute");
        // The offset is the number of rows already shown. For example, after a first page of 20 it
        // sends offset=20. Load-more is enabled only in the success paths, after commentAdapter
        // has been assigned.
        map.put("offset", commentAdapter.getCount() + "");
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", map);
        mDataRequestUtil.request(url, new SuccessResponseListener() {

            @Override
            public void successResponse(String t) {
                delayStopRefreshAndLoadMore();
                List<CommentBean> moreList = JsonUtil.getCommentBeanList(t);
                if (moreList != null && moreList.size() > 0) {
                    // Appends to the adapter's list, which is the same object as commentList.
                    commentAdapter.addList(moreList);
                }
                // The same 20-item page rule as the first load decides whether more pages can be
                // pulled.
                if (moreList.size() < 20) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }

            }
        }, new ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                delayStopRefreshAndLoadMore();
                // On a load-more error the list is left unchanged, and only a toast is shown.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * Row adapter for the comment list. It keeps the list passed to it rather than a copy and
     * shows one row per comment below the header.
     */
    class CommentAdapter extends BaseAdapter {

        private List<CommentBean> list;

        public CommentAdapter(List<CommentBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so no rows are requested.
            return list == null ? 0 : list.size();
        }

        private void addList(List<CommentBean> moreList) {
            this.list.addAll(moreList);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int arg0) {
            return list == null ? null : list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position serves as the id; comments carry no stable id here.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder stored as the view tag, so the child views
            // are looked up only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.submit_comment_list_item, null);
                holder.mNameTv = (TextView) convertView.findViewById(R.id.submit_comment_name_tv);
                holder.mTimeTv = (TextView) convertView.findViewById(R.id.submit_comment_time_tv);
                holder.mContentTv = (TextView) convertView.findViewById(R.id.submit_comment_content_tv);
                holder.mAvatar = (RoundImageView) convertView.findViewById(R.id.submit_comment_avatar);
                holder.submit_comment_list_layout = (LinearLayout) convertView.findViewById(R.id.submit_comment_list_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CommentBean bean = list.get(position);
            // Name order: the nickname if present; then the two exact client strings, shown as the
            // app name plus a platform suffix; otherwise the raw user name.
            if (!TextUtils.isEmpty(bean.getNickName())) {
                holder.mNameTv.setText(bean.getNickName());
            } else if ("Android客户端".equals(bean.getUserName())) {
                holder.mNameTv.setText(getString(R.string.app_name) + "Android用户");
            } else if ("ios客户端".equals(bean.getUserName())) {
                holder.mNameTv.setText(getString(R.string.app_name) + "iOS用户");
            } else {
                holder.mNameTv.setText(bean.getUserName());
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Card spacing is read from module config for each row. Margins and the card color are
            // applied only when either spacing is positive; the default "0" leaves the layout
            // untouched.
            int card_horizontal_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_horizontal_space", "0"));
            int card_vertical_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/card_vertical_space", "0"));
            if (card_horizontal_space > 0 || card_vertical_space > 0) {
                lp.leftMargin = Util.parseSize320(card_horizontal_space);
                lp.rightMargin = Util.parseSize320(card_horizontal_space);
                lp.topMargin = Util.parseSize320(card_vertical_space);
                holder.submit_comment_list_layout.setLayoutParams(lp);
                holder.submit_comment_list_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/card_color", "#ffffff"));
            }
            // The divider is hidden only on the last row. The else branch is needed because a
            // recycled row may carry a hidden divider from an earlier position.
            if (position == getCount() - 1) {
                convertView.findViewById(R.id.submit_comment_line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.submit_comment_line).setVisibility(View.VISIBLE);
            }
            String time = "";
            time = (String) Util.converTime(bean.getPubTime(), "yyyy-MM-dd HH:mm");
            time = time.trim();
            // A formatted time that starts with "0" is shown as "刚刚" instead.
            if (time.startsWith("0")) {
                time = "刚刚";
            }
            holder.mTimeTv.setText(time);
            holder.mContentTv.setText(bean.getContent());
            // The avatar is loaded at 35 dp square, and only when the comment has an avatar URL.
            if (!Util.isEmpty(bean.getAvatar())) {
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getAvatar(), Util.toDip(35), Util.toDip(35)), holder.mAvatar);
            }
            return convertView;
        }

        /**
         * Caches one row's child views so getView skips repeated findViewById calls.
         */
        class ViewHolder {
            TextView mNameTv, mTimeTv, mContentTv;
            RoundImageView mAvatar;
            LinearLayout submit_comment_list_layout;

        }
    }

    @Override
    public void onRefresh() {
        getDataFromNet();
        getCommentDataFromNet();

    }

    @Override
    public void onLoadMore() {
        getMoreCommentData();
    }

    private void delayStopRefreshAndLoadMore() {
        // Created on the UI thread, so the stop runs there 200 ms later; every comment callback
        // calls this method.
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                stopRefreshAndLoadMore();
            };
        }.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Both indicators are stopped together, whichever gesture started the request.
     */
    private void stopRefreshAndLoadMore() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

}
