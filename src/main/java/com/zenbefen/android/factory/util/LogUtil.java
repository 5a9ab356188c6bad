package com.zenbefen.android.factory.util;

import android.util.Log;

import com.zenbefen.android.factory.variable.Variable;

/**
 * Logging is a no-op unless Variable.IS_DEBUG is true.
 */
public class LogUtil {

    private static final String TAG = Variable.DEFAULT_LOG_TAG;

    public static void log(String tag, String msg, int level) {
        if (!Variable.IS_DEBUG) {
            return;
        }
        String msgs = msg;
        String tags = tag;
        Exception e = new Exception();
        StackTraceElement[] els = e.getStackTrace();
        String s = Variable.GENERAL_PACKAGE_NAME;

        // Finds the first stack frame inside the app package that is not LogUtil itself, and
        // prefixes its file, method and line to the message.
        for (int i = 0, l = els.length; i < l; i++) {
            if (!els[i].getClassName().startsWith(Variable.GENERAL_PACKAGE_NAME)
                    || els[i].getClassName().equals(LogUtil.class.getName())) {
                continue;
            }

            String logDetails = els[i].getFileName() + "->" + els[i].getMethodName()
                    + ":" + els[i].getLineNumber() + " ";

            msgs = logDetails + msgs;

            // An empty tag is replaced by the caller's file name before the first dot, e.g.
            // "InitUtil.java" becomes "InitUtil".
            if ("".equals(tags)) {
                tags = els[i].getFileName().substring(0, els[i].getFileName().indexOf("."));
            }
            break;
        }

        switch (level) {
            case Log.WARN:
                Log.w(tags, "" + msgs);
                return;

            case Log.INFO:
                Log.i(tags, "" + msgs);
                return;

            case Log.ERROR:
                Log.e(tags, "" + msgs);
                return;

            case Log.DEBUG:
                Log.d(tags, "" + msgs);
                return;

            default:
                // The default case uses the original tag, not the derived one.
                Log.d(tag, "" + msgs);
                break;
        }
    }

    /**
     * The two-argument form logs at WARN level, not DEBUG.
     */
    public static void log(String tag, String msg) {
        log(tag, "" + msg, Log.WARN);
    }

    public static void log(String msg) {
        log(TAG, "" + msg);
    }

    public static void i(String msg) {
        log(TAG, "" + msg, Log.INFO);
    }

    public static void e(String msg) {
        log(TAG, "" + msg, Log.ERROR);
    }

    public static void d(String msg) {
        log(TAG, "" + msg, Log.DEBUG);
    }

}
