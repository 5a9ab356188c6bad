/*
 * Shows one photo gallery, fetched by the id passed to the activity. Its images page through a
 * ViewPager and can be downloaded, shared, commented on and added to favorites. The configured
 * contentDetailStyle decides where those actions live: action-bar menu items for style 1, a
 * four-button footer for style 2, or a three-button footer for style 3. Every favor-icon update
 * switches on that same value. onCreate builds the chrome and runs loadData 200 ms later; its
 * success callback sets photosBean, which the adapter, setData and the share, comment and favorite
 * paths all read. setData keeps picUrl, brief and content_url matched to the visible page, and
 * tapping a photo hides or shows the bars.
 */
package com.zenbefen.android.factory;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.bean.PhotosBean;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.comment.CommentCountProcessor;
import com.zenbefen.android.factory.ui.views.viewpager.PhotoViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.util.DetailJsonUtil;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewHideListener;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewShowListener;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class PhotosDetailActivity extends BaseSimpleActivity {
    /**
     * Stays null until loadData parses a response; share, comment and favorite check it, while
     * setData and the adapter are only reached after it is set.
     */
    private PhotosBean photosBean;
    /**
     * picUrl is the image URL of the page now shown, and both download and share use it.
     * content_url first holds the request URL, then setData replaces it with the gallery's own
     * content URL; brief is the current image's caption.
     */
    private String picUrl = "", content_url = "", brief;
    private List<String> share_plat;
    /**
     * Mirrors the stored favorite state of this gallery; onResume and the favorite callbacks set
     * it, and faver passes it to FavoriteUtil.handlerFavor to choose between add and remove.
     */
    private boolean isFavor = false;
    private PhotoViewPager mPager;
    private LinearLayout mContentLayout, footerLayout;
    private FrameLayout footerLayout01, footerLayout02, footerLayout03,
            footerLayout04;
    /**
     * commentCount is only inflated when contentDetailStyle is neither 0 nor 1, so it stays null
     * in those styles and getCommentCount checks for that.
     */
    private TextView mTitle, mBrief, mIndex, commentCount;
    /**
     * mFavorBtn is only assigned in style 1 when favorites are allowed, which is why every write
     * to it is null-checked.
     */
    private ImageView mNoDataBg, mFavorBtn, footerShareBtn, footerCommentBtn,
            footerFavorBtn, footerDownloadBtn;
    /**
     * Loaded once in getViews and shared by the show/hide listeners of every pager page.
     */
    private Animation anim_top_in, anim_top_out, anim_bottom_in,
            anim_bottom_out;
    private LinearLayout footer3Layout;
    private ImageView footer3ShareBtn, footer3CommentBtn, footer3FavorBtn;
    /** 1 原来样式 2 底部有四个按钮的样式 3 底部有分享、评论、收藏的样式 **/
    private int contentDetailStyle, commentCountStyle;
    /**
     * Display options with the loading placeholder, used by the adapter for every page image.
     */
    private DisplayImageOptions options;

    /**
     * Ids given to actionBar.addMenu and addCustomerMenu and matched again in onMenuClick.
     */
    private final int MENU_DOWNLOAD = 1;
    private final int MENU_FAVER = 2;
    private final int MENU_SHARE = 3;
    private final int MENU_COMMENTS = 4;

    /**
     * Gallery id from the launching extras; it builds the request URL, the comment parameters and
     * the favorite key. A missing id turns the request suffix into "&id=null" and makes
     * goCommentActivity do nothing.
     */
    private String id_2;
    /**
     * Index of the page now shown, updated by setData; left2Right reads it.
     */
    private int postion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_detail, false);
        id_2 = bundle.getString("id");
        // Must run before the style switch and setListeners, because both dereference the views
        // looked up here.
        getViews();

        // Read once; a null or empty list hides the share button or leaves out the share menu item
        // in every style.
        share_plat = ConfigureUtils.readSharePlat();

        layout_2.setBackgroundColor(Color.BLACK);

        actionBar.setBackgroundResource(R.drawable.photo_bg_header_2x);
        actionBar.setActionView(R.drawable.nav_white_back_selector);
        actionBar.setDividerColor(0);
        // With 1 the footer is hidden and the actions go to action-bar menu items. Values other
        // than 1, 2 and 3 add no actions and leave the footer's visibility as the layout sets it.
        contentDetailStyle = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "contentDetailStyle", 1);
        commentCountStyle = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "comment_count_style", 0);
        switch (contentDetailStyle) {
            case 2:
                footerLayout.setVisibility(View.VISIBLE);
                // Favorites switched off in configuration hide the favor slot of the four-button
                // footer.
                if (ConfigureUtils.isCanFaver()) {
                    footerLayout03.setVisibility(View.VISIBLE);
                } else {
                    footerLayout03.setVisibility(View.GONE);
                }
                if ((share_plat != null && share_plat.size() > 0)) {
                    footerLayout01.setVisibility(View.VISIBLE);
                } else {
                    footerLayout01.setVisibility(View.GONE);
                }
                break;
            case 3:
                // Style 3 shows both the outer footer and its three-button bar; the four-button
                // slots keep their layout visibility.
                footer3Layout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
                if (ConfigureUtils.isCanFaver()) {
                    footer3FavorBtn.setVisibility(View.VISIBLE);
                } else {
                    footer3FavorBtn.setVisibility(View.GONE);
                }
                if ((share_plat != null && share_plat.size() > 0)) {
                    footer3ShareBtn.setVisibility(View.VISIBLE);
                } else {
                    footer3ShareBtn.setVisibility(View.GONE);
                }
                break;
            case 1:
                footerLayout.setVisibility(View.GONE);
                // Download and comment items are always added in style 1, and favor and share only
                // when enabled. Only the favor item's view is kept, so its icon can be swapped
                // later.
                actionBar.addMenu(MENU_DOWNLOAD,
                        R.drawable.photo_download_selector);
                if (ConfigureUtils.isCanFaver()) {
                    mFavorBtn = (ImageView) actionBar.addMenu(MENU_FAVER, R.drawable.nav_favor_2x);
                }
                if (share_plat != null && share_plat.size() > 0) {
                    actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
                }
                actionBar.addMenu(MENU_COMMENTS,
                        R.drawable.photo_comment_selector);
                break;
            default:
                break;
        }

        // For every style except 0 and 1, a comment counter view is placed in the action bar under
        // MENU_COMMENTS, so tapping it goes through onMenuClick to goCommentActivity(false).
        if (contentDetailStyle != 0 && contentDetailStyle != 1) {
            View view;
            switch (commentCountStyle) {
                case 1:
                    // Counter style 1 uses a layout that later shows the bare number; any other
                    // value uses the labelled counter with a selector background.
                    view = getLayoutInflater().inflate(
                            R.layout.header3_comment_layout_photo, null);
                    commentCount = (TextView) view
                            .findViewById(R.id.comment_list_count);
                    commentCount.setTextColor(Color.WHITE);
                    actionBar.addCustomerMenu(MENU_COMMENTS, view);
                    break;
                default:
                    view = getLayoutInflater().inflate(
                            R.layout.header_comment_layout, null);
                    commentCount = (TextView) view
                            .findViewById(R.id.comment_list_count);
                    commentCount.setTextColor(Color.WHITE);
                    commentCount.setBackgroundResource(R.drawable.photo_comment_2_selector);
                    actionBar.addCustomerMenu(MENU_COMMENTS, view);
                    break;
            }
        }

        // Needs mPager and the footer buttons that getViews has already found.
        setListeners();
        options = ImageOption.create(R.drawable.default_logo_loading_400);

        // The Handler is created on the main thread, so loadData and its UI work run there 200 ms
        // after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 200);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Menu comments open the comment screen with toCreate false, while the footer comment
        // buttons pass true; id -2 closes the activity.
        switch (mid) {
            case MENU_DOWNLOAD:
                download();
                break;
            case MENU_SHARE:
                goShareActivity();
                break;
            case MENU_FAVER:
                faver();
                break;
            case MENU_COMMENTS:
                goCommentActivity(false);
                break;
            case -2:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before the gallery has loaded. It shares the caption and content_url set by
     * setData, plus the current image URL sized through Util for 640 by 480 dip.
     */
    private void goShareActivity() {
        if (photosBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content", brief);
            bundle.putString("content_url", content_url);
            bundle.putString("title", photosBean.getTitle());
            bundle.putString("pic_url", Util.getImageUrlByWidthHeight(picUrl, Util.toDip(640), Util.toDip(480)));
            Go2Util.goShareActivity(mContext, sign, bundle, photosBean.getShareMap());
        }
    }

    private void goCommentActivity(boolean toCreate) {
        // Needs both a non-empty id and a loaded gallery; the comment parameters come from the
        // gallery's bundle, content, column and module ids.
        if(!TextUtils.isEmpty(id_2) && photosBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("cmid", id_2);
            bundle.putString("app_uniqueid", photosBean.getBundle_id());
            bundle.putString("content_id", photosBean.getContent_fromid());
            bundle.putString("column_id", photosBean.getColumn_id());
            bundle.putString("mod_uniqueid", photosBean.getModule_id());
            Go2Util.goToComment(mContext, sign, toCreate, bundle);
        }
    }

    /**
     * Builds the favorite record under the fixed module key "tuji". It does nothing before data
     * loads and shows a failure toast when the image list is null or the title is empty.
     */
    private void faver() {
        Map<String, String> map = new HashMap<>();
        map.put("id", id_2);
        map.put("module_id", "tuji");
        if (photosBean != null) {
            if (photosBean.getImgs() != null
                    && !TextUtils.isEmpty(photosBean.getTitle())) {
                map.put("title", photosBean.getTitle());

                // An empty image list still passes the outer check, so the record then carries
                // only id, module_id and title, with no count or pictures.
                if (photosBean.getImgs() != null && photosBean.getImgs().size() > 0 && !TextUtils.isEmpty(photosBean.getTitle())) {
                    map.put("count", photosBean.getImgs().size() + "");                        //图集的图片数量
                    ImageData imageData;
                    int l = photosBean.getImgs().size();
                    // The keys follow list indexes, not how many URLs were found. With index 1
                    // null or blank, pic1 and pic3 are set, pic2 is left out, and the loop stops
                    // once index 2 has a URL.
                    for (int i = 0; i < l; i++) {
                        imageData = photosBean.getImgs().get(i);
                        if (imageData != null && !TextUtils.isEmpty(imageData.url)) {
                            if (i == 0) {
                                map.put("pic1", imageData.url);                    //图集取前三张图片
                            } else if (i == 1) {
                                map.put("pic2", imageData.url);
                            } else if (i == 2) {
                                map.put("pic3", imageData.url);
                                break;
                            }
                        }
                    }
                }

                // isFavor picks between removal and addition; each callback swaps the icon that
                // the current style shows and flips isFavor to match.
                FavoriteUtil.handlerFavor(isFavor, fdb, map,
                        new FavoriteUtil.HandleFavor() {
                            @Override
                            public void removeFavorite() {
                                // Style 1 and any other value fall to the default branch, where
                                // mFavorBtn may be null.
                                switch (contentDetailStyle) {
                                    case 2:
                                        footerFavorBtn
                                                .setImageResource(R.drawable.tabbar_icon_favor_white_2x);
                                        break;
                                    case 3:
                                        footer3FavorBtn
                                                .setImageResource(R.drawable.tabbar_icon_favorite_2_white);
                                        break;
                                    default:
                                        if (mFavorBtn != null) {
                                            mFavorBtn
                                                    .setImageResource(R.drawable.nav_favor_2x);
                                        }
                                        break;
                                }
                                isFavor = false;
                                CustomToast.showToast(mActivity,
                                        R.string.remove_favor_success);
                            }

                            @Override
                            public void addFavorite() {
                                switch (contentDetailStyle) {
                                    case 2:
                                        footerFavorBtn
                                                .setImageResource(R.drawable.tabbar_icon_favor_selected_2x);
                                        break;
                                    case 3:
                                        footer3FavorBtn
                                                .setImageResource(R.drawable.tabbar_icon_favorite_selected_2_white);
                                        break;
                                    default:
                                        if (mFavorBtn != null) {
                                            mFavorBtn
                                                    .setImageResource(R.drawable.nav_favor_selected_2x);
                                        }
                                        break;
                                }
                                isFavor = true;
                                CustomToast.showToast(mActivity,
                                        R.string.add_favor_success);
                            }
                        });
            } else {
                CustomToast.showToast(mActivity, R.string.add_favor_fail);
            }
        }
    }

    /**
     * Saves the image of the current page. The file name is the md5 of picUrl plus ".png",
     * appended directly to Variable.FILE_PATH, so that path must end with a separator for the file
     * to land inside the directory.
     */
    private void download() {
        try {
            if (!TextUtils.isEmpty(picUrl)) {

                final String path = Variable.FILE_PATH;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File filePic = new File(path + Util.md5(picUrl) + ".png");
                // The same URL always maps to the same name, so an existing file only triggers a
                // toast with its path and no new download.
                if (filePic.exists()) {
                    CustomToast.showToast(mActivity, "图片已保存到"
                            + filePic.getAbsolutePath());
                } else {
                    CustomToast.showToast(mActivity, "正在下载...");
                    FinalHttp fh = new FinalHttp();
                    // The download runs through FinalHttp's callback. On success the saved path is
                    // passed to Util.updateGallery; on failure only a toast is shown.
                    fh.download(picUrl, path + Util.md5(picUrl) + ".png",
                            new AjaxCallBack<File>() {

                                @Override
                                public void onSuccess(File t) {
                                    CustomToast.showToast(mActivity, "图片已保存到"
                                            + t.getAbsolutePath());

                                    Util.updateGallery(mContext, path
                                            + Util.md5(picUrl) + ".png");

                                }

                                @Override
                                public void onFailure(Throwable t, String strMsg) {
                                    CustomToast.showToast(mActivity,
                                            R.string.download_fail);
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view used in the activity and loads the four slide animations. It also wires
     * the style 3 footer, whose buttons are wired no matter which style is active.
     */
    private void getViews() {
        mPager = (PhotoViewPager) findViewById(R.id.photo_pager);
        mContentLayout = (LinearLayout) findViewById(R.id.text_layout);
        mTitle = (TextView) findViewById(R.id.photo_pager_title);
        mIndex = (TextView) findViewById(R.id.photo_pager_index);
        mBrief = (TextView) findViewById(R.id.photo_pager_description);
        mNoDataBg = (ImageView) findViewById(R.id.photo_detail_no_data_bg);

        footerLayout = (LinearLayout) findViewById(R.id.detail_footer);
        footerLayout01 = (FrameLayout) findViewById(R.id.detail_footer_layout_01);
        footerLayout02 = (FrameLayout) findViewById(R.id.detail_footer_layout_02);
        footerLayout03 = (FrameLayout) findViewById(R.id.detail_footer_layout_03);
        footerLayout04 = (FrameLayout) findViewById(R.id.detail_footer_layout_04);
        footerShareBtn = (ImageView) findViewById(R.id.detail_footer_btn_01);
        footerCommentBtn = (ImageView) findViewById(R.id.detail_footer_btn_02);
        footerFavorBtn = (ImageView) findViewById(R.id.detail_footer_btn_03);
        footerDownloadBtn = (ImageView) findViewById(R.id.detail_footer_btn_04);
        anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
        anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
        anim_bottom_in = AnimationUtils
                .loadAnimation(this, R.anim.anim_bottom_in);
        anim_bottom_out = AnimationUtils.loadAnimation(this,
                R.anim.anim_bottom_out);

        // 样式3的底部栏
        footer3Layout = (LinearLayout) findViewById(R.id.detail_footer2_layout);
        footer3ShareBtn = (ImageView) findViewById(R.id.detail_footer_share_btn);
        footer3CommentBtn = (ImageView) findViewById(R.id.detail_footer_comment_layout);
        footer3FavorBtn = (ImageView) findViewById(R.id.detail_footer_favor_btn);

        footer3ShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goShareActivity();
            }
        });

        // The footer comment button passes true, unlike the action-bar comment entry.
        footer3CommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goCommentActivity(true);
            }
        });

        footer3FavorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                faver();
            }
        });
    }

    /**
     * Connects page selection to setData and the four-button footer to the same actions as the
     * menu items.
     */
    private void setListeners() {

        // Each newly selected page refreshes the title, caption, counter, picUrl and postion
        // through setData.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                setData(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        footerShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goShareActivity();
            }
        });

        footerCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCommentActivity(true);
            }
        });

        footerFavorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faver();
            }
        });

        footerDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });

    }

    /**
     * Requests the gallery from the configured detail URL with "&id=" plus id_2 appended, so an id
     * of "42" gives the base URL followed by "&id=42". content_url holds that request URL until
     * setData replaces it.
     */
    private void loadData() {
        final String requestUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/detail_url", null) + "&id=" + id_2;
        content_url = requestUrl;
        mDataRequestUtil.request(requestUrl, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String Result) {
                // Only data accepted by ValidateHelper is parsed; a parsed non-null gallery fills
                // the pager and then asks for the comment count.
                if (ValidateHelper.isValidData(PhotosDetailActivity.this, Result)) {
                    try {
                        photosBean = DetailJsonUtil.getPhotosBean(Result);
                        if (photosBean != null) {
                            setDataToView();
                            getCommentCount();
                        }
                        // The raw response is cached under the request URL whenever nothing above
                        // threw, even when the parser returned null.
                        Util.save(fdb, DBDetailBean.class, Result, requestUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Network errors are only reported; the pager and the empty-state background stay
                // as they were.
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }

    /**
     * setData(0) is called directly because selecting the page that is already current does not
     * fire onPageSelected. An empty or null image list makes setData throw; loadData's catch
     * handles that, so the count request and the cache save are skipped.
     */
    private void setDataToView() {
        mNoDataBg.setVisibility(View.GONE);
        mPager.setAdapter(new PhotoPagerAdapter());
        setData(0);
        mPager.setCurrentItem(0);
    }

    /**
     * Runs after loading and again on every onResume; before the gallery arrives photosBean is
     * null and no request is sent.
     */
    private void getCommentCount() {
        if (photosBean != null) {
            Map<String, String> map = new HashMap<>();
            map.put("cmid", id_2);
            map.put("app_uniqueid", photosBean.getBundle_id());
            map.put("content_id", photosBean.getContent_fromid());
            map.put("column_id", photosBean.getColumn_id());
            map.put("mod_uniqueid", photosBean.getModule_id());
            new CommentCountProcessor().getCommentCount(mContext, map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only message 2000 is handled, with the count in arg1; a count of zero leaves
                    // the counter's visibility unchanged.
                    if (msg.what == 2000) {
                        if (msg.arg1 > 0 && commentCount != null) {
                            commentCount.setVisibility(View.VISIBLE);
                            if (contentDetailStyle != 0
                                    && contentDetailStyle != 1) {
                                switch (commentCountStyle) {
                                    case 1:
                                        // A count of 5 shows "5" in counter style 1 and "5 评论" in
                                        // any other counter style.
                                        commentCount.setText(String.valueOf(msg.arg1));
                                        break;
                                    default:
                                        commentCount.setText(msg.arg1 + " 评论");
                                        break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * position must be a valid index into the image list. Position 2 of a ten-image gallery shows
     * "3/10" in the counter.
     */
    private void setData(int position) {
        postion = position;
        ImageData imageData = photosBean.getImgs().get(position);
        picUrl = imageData.url;
        mTitle.setText(ConvertUtils.outFirstNotEmpty(photosBean.getTitle()));
        mBrief.setText(ConvertUtils.outFirstNotEmpty(imageData.content));
        brief = ConvertUtils.outFirstNotEmpty(imageData.content);
        // Replaces the request URL that loadData stored, so sharing uses the gallery's own content
        // URL.
        content_url = photosBean.getContent_url();

        mIndex.setText((position + 1) + "/" + photosBean.getImgs().size());

    }

    /**
     * Inflates one page per gallery image and attaches to every image the tap listeners that hide
     * or show the bars.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photosBean.getImgs().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // Every page inflates its own view; the progress bar inside shows while its image
            // loads and hides on completion or failure.
            View view = getLayoutInflater().inflate(R.layout.photo_pager, null);
            final PhotoView img = (PhotoView) view
                    .findViewById(R.id.photo_pager_img);
            final ProgressBar loading = (ProgressBar) view.findViewById(R.id.progressBar);
            ImageData bean = photosBean.getImgs().get(position);

            // The image is requested through Util at Variable.WIDTH, not at the raw URL.
            ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.url,
                    Variable.WIDTH), img, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loading.setVisibility(View.GONE);
                        }
                    });

            // Enables the action bar, shows the footer of the current style and the caption block,
            // then slides the top bar and the bottom area in.
            img.setOnImageViewShowListener(new OnImageViewShowListener() {
                @Override
                public void show() {
                    enabledActionBar(true);
                    switch (contentDetailStyle) {
                        case 2:
                            footerLayout.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            footer3Layout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    mContentLayout.setVisibility(View.VISIBLE);

                    actionBar.startAnimation(anim_top_in);
                    switch (contentDetailStyle) {
                        case 2:
                            footerLayout.startAnimation(anim_bottom_in);
                            break;
                        case 3:
                            footer3Layout.startAnimation(anim_bottom_in);
                            break;
                        default:
                            // Styles without a footer animate the caption block as the bottom
                            // element.
                            mContentLayout.startAnimation(anim_bottom_in);
                            break;
                    }
                }
            });
            // Hides both footers and the caption block whatever the style, then slides the action
            // bar and the current style's bottom area out.
            img.setOnImageViewHideListener(new OnImageViewHideListener() {
                @Override
                public void hide() {
                    enabledActionBar(false);
                    footerLayout.setVisibility(View.GONE);

                    footer3Layout.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.GONE);
                    actionBar.startAnimation(anim_top_out);

                    switch (contentDetailStyle) {
                        case 2:
                            footerLayout.startAnimation(anim_bottom_out);
                            break;
                        case 3:
                            footer3Layout.startAnimation(anim_bottom_out);
                            break;
                        default:
                            mContentLayout.startAnimation(anim_bottom_out);
                            break;
                    }
                }

            });
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Removes the page view that instantiateItem added and returned as the page key.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * No pager state is saved.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Calls the base implementation only when the first photo is showing; on any other page this
     * gesture does nothing here.
     */
    @Override
    protected void left2Right() {
        if (postion == 0) {
            super.left2Right();
        }
    }

    /**
     * When favorites are allowed, each resume re-reads the stored favorite state for this gallery
     * under "tuji", then sets both the style's favor icon and isFavor. The comment count is
     * refreshed afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ConfigureUtils.isCanFaver()) {
            FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {
                @Override
                public void isFavorite() {
                    // The same icon pairs as in faver's callbacks, so the icon shown here and the
                    // add/remove choice stay consistent.
                    if (FavoriteUtil.isFavor(fdb, id_2, "tuji")) {
                        switch (contentDetailStyle) {
                            case 2:
                                footerFavorBtn
                                        .setImageResource(R.drawable.tabbar_icon_favor_selected_2x);
                                break;
                            case 3:
                                footer3FavorBtn
                                        .setImageResource(R.drawable.tabbar_icon_favorite_selected_2_white);
                                break;
                            default:
                                if (mFavorBtn != null) {
                                    mFavorBtn
                                            .setImageResource(R.drawable.nav_favor_selected_2x);
                                }
                                break;
                        }
                        isFavor = true;
                    } else {
                        switch (contentDetailStyle) {
                            case 2:
                                footerFavorBtn
                                        .setImageResource(R.drawable.tabbar_icon_favor_white_2x);
                                break;
                            case 3:
                                footer3FavorBtn
                                        .setImageResource(R.drawable.tabbar_icon_favorite_2_white);
                                break;
                            default:
                                if (mFavorBtn != null) {
                                    mFavorBtn
                                            .setImageResource(R.drawable.nav_favor_2x);
                                }
                                break;
                        }
                        isFavor = false;
                    }
                }
            });
        }
        getCommentCount();
    }
}
