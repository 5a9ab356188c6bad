/*
 * Keeps a static reference to the single Application object and sets up the shared image loader
 * when the process starts.
 */
package com.zenbefen.android.factory.base;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application base: the process-wide instance, which every helper without a context of its
 * own uses, and the image loader that every list shows pictures with. getInstance returns null
 * until onCreate has run.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the loader is set up, so getInstance already works for anything that runs
        // during that init call.
        mInstance = this;
        // Uses the loader's default configuration; it runs once per process, as onCreate does.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static BaseApplication getInstance() {
        return mInstance;
    }

    /** The main screen's activity while it runs. */
    public abstract FragmentActivity getActivity();

    /** Asks every open screen to close: each one finishes when it next starts. */
    public abstract void exitApp();

    public abstract boolean isExitApp();
}
