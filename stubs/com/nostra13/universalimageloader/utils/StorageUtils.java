// Stands in for universal-image-loader 1.8.6's com.nostra13.universalimageloader.utils.StorageUtils
// (the library is served and on the class path) to add getPath(Context), which the app calls and
// 1.8.6 lacks. No smaller way keeps both working: a static member can't be added to the jar's class
// from outside, and pointing the app's many callers elsewhere would edit its own files. This class,
// of the same name, comes before the jar on the class path and so replaces the jar's copy for the
// library too; it therefore also carries the two members that the library itself calls
// (core.DefaultConfigurationFactory: getCacheDirectory and getIndividualCacheDirectory). The jar's
// other public member, getOwnCacheDirectory, is called by neither and is left out.
package com.nostra13.universalimageloader.utils;

import java.io.File;

import android.content.Context;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** The app's own storage folder, ending in '/': on external storage where there is one. */
    public static String getPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /** The app's cache folder (the library's disc cache goes here). */
    public static File getCacheDirectory(Context context) {
        // Unlike the jar's version, no storage-state or write-permission check comes first;
        // getExternalCacheDir gives null when external storage is missing, and the internal cache
        // is used then.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /** A folder of the library's own inside the cache folder, or the cache folder if it can't be made. */
    public static File getIndividualCacheDirectory(Context context) {
        File cacheDir = getCacheDirectory(context);
        File dir = new File(cacheDir, "images");
        if (!dir.exists() && !dir.mkdir()) {
            return cacheDir;
        }
        return dir;
    }
}
