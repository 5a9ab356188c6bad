/*
 * One shared instance. init installs it once as the default handler for all threads and keeps the
 * previous handler. On a crash it logs the throwable and may write a timestamped report. It then
 * passes the crash to the previous handler whenever there is one. A failed write is printed and
 * does not stop that hand-off.
 */
package com.zenbefen.android.factory.exception;

import android.content.Context;
import android.os.Build;

import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches what no code caught: writes it, with app version and device, to a file under
 * Variable.LOG_PATH when Variable.CRASH_2_FILE is on, then hands it to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The guard stops a second init from storing this object as its own previous handler,
        // which would make uncaughtException call itself without end.
        if (mDefaultHandler == null) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e("crash: " + ex);
        // A report is written only when the flag is on and a non-empty path is set.
        if (Variable.CRASH_2_FILE && Variable.LOG_PATH != null && Variable.LOG_PATH.length() > 0) {
            // Names have one-second resolution: the file is crash-yyyyMMdd-HHmmss.log. FileWriter
            // truncates, so two crashes in the same second leave only the second report.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
            try {
                // The result of mkdirs is not checked; an existing directory is fine, and any
                // failure shows up when the FileWriter is opened.
                new File(Variable.LOG_PATH).mkdirs();
                PrintWriter pw = new PrintWriter(new FileWriter(new File(Variable.LOG_PATH, "crash-" + time + ".log")));
                pw.println("version: " + Variable.APP_VERSION_NAME + " (" + Variable.APP_VERSION_CODE + ")");
                pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT);
                ex.printStackTrace(pw);
                // Closing flushes the writer; the report reaches the file only at this point.
                pw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The previous handler gets the same thread and throwable; with none, handling ends here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
