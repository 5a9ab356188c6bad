/*
 * Fills Variable with the package name, SDK level, version name and code, a default database name,
 * and two folders that are created on the spot. The body never reads sf.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.variable.Variable;

import java.io.File;

/**
 * The app's own properties in Variable: package, version, SDK level, database name and the
 * folders for saved pictures (FILE_PATH) and crash logs (LOG_PATH). sf may be null.
 */
public class SystemPropertyUtil {

    public static void initSystemProperties(Context c, SharedPreferenceService sf) {
        Variable.PACKAGE_NAME = c.getPackageName();
        Variable.SDK_VERSION = Build.VERSION.SDK_INT;
        Variable.APP_VERSION_NAME = Util.getVersionName(c);
        Variable.APP_VERSION_CODE = String.valueOf(Util.getVersionCode(c));
        // A DATABASE_NAME set before this call is kept. Only a null or empty one becomes the
        // package name plus ".db", e.g. "com.example.app.db".
        if (Variable.DATABASE_NAME == null || Variable.DATABASE_NAME.length() == 0) {
            Variable.DATABASE_NAME = c.getPackageName() + ".db";
        }
        Variable.FILE_PATH = folder(c, Environment.DIRECTORY_PICTURES);
        Variable.LOG_PATH = folder(c, "log");
    }

    /**
     * Prefers the app's external files folder of that name and falls back to the same name under
     * internal storage when the external one is null. An existing folder is left as it is, and the
     * returned path always ends in "/".
     */
    private static String folder(Context c, String name) {
        File dir = c.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(c.getFilesDir(), name);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
