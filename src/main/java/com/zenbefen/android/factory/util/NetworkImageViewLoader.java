package com.zenbefen.android.factory.util;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zenbefen.android.factory.R;

/**
 * A process-wide singleton. Only the context passed on the first call is kept, so an application
 * context avoids holding an activity.
 */
public class NetworkImageViewLoader {

    private static NetworkImageViewLoader mInstance;
    /**
     * This field is static but set in the constructor. It is assigned once, together with
     * mInstance.
     */
    private static ImageLoader mImageLoader;
    private Context mContext;

    private NetworkImageViewLoader(Context context) {
        mContext = context;
        mImageLoader = VolleyRequestUtil.getInstance(context).getImageLoader();
    }

    public static synchronized NetworkImageViewLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkImageViewLoader(context);
        }
        return mInstance;
    }

    public void load(NetworkImageView mImageView, String url) {
        // The same placeholder image is used while loading and on error.
        mImageView.setDefaultImageResId(R.drawable.default_logo_50);
        mImageView.setErrorImageResId(R.drawable.default_logo_50);
        mImageView.setImageUrl(url, mImageLoader);
    }

    public void load(NetworkImageView mImageView, String url, int defaultResId, int errorResId) {
        mImageView.setDefaultImageResId(defaultResId);
        mImageView.setErrorImageResId(errorResId);
        mImageView.setImageUrl(url, mImageLoader);
    }

}
