/*
 * Shows a swipeable full-screen gallery of image URLs read from the bundle, starting at a given
 * index, with an "n/total" counter. onCreate builds the urls array, falling back to the single url
 * entry or finishing when neither is present, and installs MyPhotoAdapter. Each page strips any
 * query string and takes the text after the last dot as the file type, then goes to loadImgWithUrl
 * or loadImgWithGif. Remote images with a known extension are downloaded once into a cache
 * directory and shown by initFile, which picks the GIF or zoomable view and wires long-press
 * save/copy and tap-to-close. The noWifiShowPic flag, fixed in onCreate, decides whether such
 * downloads may start at all.
 */
package com.zenbefen.android.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.ui.views.ProgressView;
import com.zenbefen.android.factory.ui.views.viewpager.MyViewPager;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ImageOption;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.zenbefen.android.widget.fimg.zoom.PhotoViewAttacher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ImageViewerActivity extends BaseActivity {
    /**
     * HTTP client used only by loadImgWithGif to download remote images into the cache directory.
     */
    private FinalHttp fhp;
    /**
     * After onCreate returns without finishing, this holds at least one entry and is what both the
     * adapter and the page counter read.
     */
    private String[] urls;
    private String url;
    private MyViewPager viewpager;
    private TextView tv_index;
    private Animation animation;
    private View image_viewer_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "urls" array takes precedence; the single "url" value is used only when the array is
        // missing or empty.
        urls = (String[]) bundle.getSerializable("urls");
        int position = bundle.getInt("position", 0);
        url = bundle.getString("url");
        if (urls == null || urls.length == 0) {
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }
            urls = new String[]{url};
        }
        noWifiShowPic = bundle.getBoolean("noWifiShowPic", false);
        // Trace: on Wi-Fi the flag becomes true; off Wi-Fi with NO_WIFI_NO_PIC false it also
        // becomes true; only off Wi-Fi with NO_WIFI_NO_PIC true does the bundle value stay.
        noWifiShowPic = Util.isWifi(mContext) ? true : (!Variable.NO_WIFI_NO_PIC ? true : noWifiShowPic);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        image_viewer_layout = LayoutInflater.from(this).inflate(R.layout.image_viewer_layout, null);
        setContentView(image_viewer_layout);

        viewpager = (MyViewPager) findViewById(R.id.viewpager);
        tv_index = (TextView) findViewById(R.id.tv_index);

        // Scales from nothing to full size around the view's centre over 200 ms and keeps the
        // final frame.
        animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);

        fhp = Util.getFinalHttp();
        viewpager.setAdapter(new MyPhotoAdapter());
        viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third of five pages shows "3/5".
                tv_index.setText(String.valueOf(position + 1) + "/" + urls.length);
            }
        });

        // Set directly because the listener only reacts to page changes, and opening at the first
        // page is not one.
        tv_index.setText((position + 1) + "/" + urls.length);
        viewpager.setCurrentItem(position);
    }

    @Override
    public void finish() {
        if (!isLoadSuccess) {
            deleteFailureFile();
        }
        super.finish();
    }

    private void deleteFailureFile() {
    }

    private boolean isLoadSuccess;
    private boolean noWifiShowPic;
    /**
     * Shared tap handler that closes the viewer; attached to every page root and to the GIF view.
     */
    private View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /*******************************************
     * 普通图片加载
     ********************************************/
    public void loadImgWithUrl(String picUrl, final ProgressView progressView, final PhotoView image_viewer_img, final GifView image_viewer_gif) {
        // Used for pages whose extension is not a known image type; the full URL, query string
        // included, goes straight to the configured loader with no local cache file, so the
        // progress view is hidden at once.
        ConfigureUtils.loadingImg(picUrl, image_viewer_img, ImageOption.def_trans, null, noWifiShowPic);
        image_viewer_img.setVisibility(View.VISIBLE);
        image_viewer_gif.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        image_viewer_img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }

    /******************************************
     * 下载并加载图片文件（含gif）
     ******************************************/
    public void loadImgWithGif(final String picUrl, final String picType, final ProgressView progressView, final PhotoView image_viewer_img, final GifView image_viewer_gif) {
        if (!TextUtils.isEmpty(picUrl) && !picUrl.startsWith("http://") && !picUrl.startsWith("https://")) {
            progressView.setVisibility(View.GONE);
            initFile(picType, picUrl, picUrl, image_viewer_img, image_viewer_gif);
            return;
        }
        try {
            File dir = new File(Variable.FILE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final File file = new File(Variable.FILE_PATH, Util.md5(picUrl) + "." + picType);
            if (file.exists()) {
                progressView.setVisibility(View.GONE);
                initFile(picType, file.getPath(), picUrl, image_viewer_img, image_viewer_gif);
                return;
            }
            // When downloads are not allowed the page is left empty, with only the progress view
            // hidden.
            if (!noWifiShowPic) {
                progressView.setVisibility(View.GONE);
                return;
            }
            fhp.download(picUrl, file.getPath(), new AjaxCallBack<File>() {

                @Override
                public void onLoading(long count, long current) {
                    // Multiplies as long before the int cast, e.g. 512 of 2048 bytes gives 25.
                    progressView.setProgress((int) ((current * 100) / count));
                }

                @Override
                public void onSuccess(File t, String url) {
                    progressView.setVisibility(View.GONE);
                    initFile(picType, t.getPath(), picUrl, image_viewer_img, image_viewer_gif);
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    Toast.makeText(getApplicationContext(), "图片下载失败", 1000).show();
                    progressView.setVisibility(View.GONE);
                }

            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "图片下载失败", 1000).show();
            progressView.setVisibility(View.GONE);
        }
    }


    private void initFile(String picType, final String filePath, String picUrl, PhotoView image_viewer_img, GifView image_viewer_gif) {
        // Comparison is case-sensitive, so a type of "GIF" takes the still-image branch even
        // though isPicture accepts it.
        if ("gif".equals(picType)) {
            image_viewer_gif.setVisibility(View.VISIBLE);
            try {

                // If the file cannot be opened as a stream, the fallback decodes it as a still
                // bitmap instead.
                image_viewer_gif.setGifImage(new FileInputStream(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                image_viewer_gif.setImageBitmap(Util.getBitMapFromFile(filePath));
            }
        } else {
            image_viewer_img.setVisibility(View.VISIBLE);
            ConfigureUtils.loadingImg("" + Uri.fromFile(new File(filePath)), image_viewer_img, ImageOption.def_trans, null, noWifiShowPic);
        }
        // Keeps the original URL rather than the local path for the copy-address option; for
        // remote pages its query string has already been stripped.
        final String url = picUrl;
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);
                // Index 0 announces the save, index 1 copies the address; the switch below relies
                // on this order.
                String[] arr = new String[]{"下载图片", "复制图片地址"};
                builder.setItems(arr, new DialogInterface.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Nothing is copied here: the image already sits at filePath, so
                                // the step only reports that path and asks the gallery to index
                                // it.
                                CustomToast.showToast(ImageViewerActivity.this, "图片已保存到 " + filePath);
                                Util.updateGallery(ImageViewerActivity.this, filePath);
                                break;

                            case 1:
                                try {

                                    // Uses the older android.text clipboard API, hence the
                                    // deprecation suppression on this method.
                                    ClipboardManager cmb = (ClipboardManager) ImageViewerActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(("" + url).trim());
                                    CustomToast.showToast(ImageViewerActivity.this, "图片地址已复制");
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the click handler does not also fire
                // on release.
                return true;
            }
        };

        // Both views share the long-press menu; the GIF view closes on a plain click, while the
        // PhotoView closes through its attacher's tap listener.
        image_viewer_gif.setOnLongClickListener(longClickListener);
        image_viewer_img.setOnLongClickListener(longClickListener);
        image_viewer_gif.setOnClickListener(onclickListener);
        image_viewer_img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }

    /**
     * Builds each page fresh from urls on demand; pages hold no state beyond their views.
     */
    public class MyPhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            LogUtil.d("url:" + urls[position]);
            // Concatenating with "" turns a null entry into the text "null" instead of failing.
            String tUrl = "" + urls[position];
            String tUrlOr = "" + tUrl;
            if (tUrl.contains("?")) {
                tUrl = tUrl.substring(0, tUrl.lastIndexOf("?"));
            }
            final String picUrl = tUrl;
            // With no dot, lastIndexOf gives -1 and the whole URL becomes the type, which
            // isPicture rejects, so the page uses loadImgWithUrl.
            final String picType = picUrl.substring(picUrl.lastIndexOf(".") + 1);
            View view = getLayoutInflater().inflate(R.layout.image_viewer_item, null);
            view.setOnClickListener(onclickListener);

            ProgressView progressView = (ProgressView) view.findViewById(R.id.progressView);
            PhotoView image_viewer_img = (PhotoView) view.findViewById(R.id.image_viewer_img);
            GifView image_viewer_gif = (GifView) view.findViewById(R.id.image_viewer_gif);
            if (!isPicture(picType)) {
                loadImgWithUrl(tUrlOr, progressView, image_viewer_img, image_viewer_gif);
            } else {
                loadImgWithGif(picUrl, picType, progressView, image_viewer_img, image_viewer_gif);
            }
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes a data-set change rebuild all pages.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // Returns no saved state, so pages are rebuilt from urls after recreation.
            return null;
        }
    }

    /**
     * Checks the type case-insensitively against a fixed list of image extensions; null or empty
     * gives false.
     */
    public static boolean isPicture(String picType) {
        boolean result = true;
        String[] imgeArray = {"bmp", "dib", "gif", "jfif", "jpe", "jpeg", "jpg", "png", "tif", "tiff", "ico"};
        for (int i = 0; i < imgeArray.length; i++) {
            if (!TextUtils.isEmpty(picType) && imgeArray[i].equals(picType.toLowerCase())) {
                return result;
            }
        }
        result = false;
        return result;
    }

}
