/*
 * Collects static helpers that an Android app calls from many places. They cover debug logging
 * with positional placeholders, package and device identity lookups, size and colour conversion,
 * network checks, bitmap decoding, a URL-keyed cache over FinalDb, relative time text, keyboard
 * and view helpers, ZIP unpacking and status bar tinting. Most methods keep no state and read
 * global settings from Variable, ConfigureUtils and the BaseApplication instance, so those must be
 * set up before the helpers that use them run. The only shared field is a FinalHttp client created
 * on first use. getDeviceInfo gathers the identity helpers into one URL-encoded JSON string, and
 * upZipFile reloads configuration through ConfigureUtils after it writes files.
 */
package com.zenbefen.android.factory.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBarActivity;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.ModuleActivity;
import com.zenbefen.android.factory.ui.views.SystemBarTintManager;
import com.zenbefen.android.factory.variable.Variable;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Works only in debug builds. It replaces each %0, %1, ... marker in text with String.valueOf
     * of the matching argument, then logs at debug level under the given tag; for example logt(t,
     * "got %0 of %1", 3, 5) logs "got 3 of 5". Markers are replaced in index order with plain
     * String.replace, so with ten or more arguments the %1 pass also rewrites the start of %10
     * before index 10 is reached.
     */
    public static void logt(String tag, String text, Object... args) {
        if (Variable.IS_DEBUG) {

            if (args != null) {
                // Concatenation turns a null text into the string "null", so the replace calls
                // below never run on null.
                text += "";
                for (int i = 0, c = args.length; i < c; i++) {

                    text = text.replace("%" + i,
                            String.valueOf(args[i]));

                }
            }
            Log.d(tag, text);
        }
    }

    /**
     * Same as logt, using Variable.DEFAULT_LOG_TAG as the tag.
     */
    public static void log(String text, Object... args) {
        logt(Variable.DEFAULT_LOG_TAG, text, args);
    }

    /**
     * Closes the stream and logs an IOException message through LogUtil instead of throwing; a
     * null stream is ignored. If the first close throws, the local reference is still set, so the
     * finally block tries close once more. Setting the parameter to null only changes this local
     * copy, not the caller's variable.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
                stream = null;
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                    } catch (IOException e) {
                        LogUtil.e(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 判断获取缓存路径
     */

    public static String getPath() {
        // When external storage is mounted, returns an app cache folder under it, built from
        // Variable.PACKAGE_NAME and ending in a slash. Otherwise returns the application's
        // internal cache directory, which has no trailing slash, so callers that append file names
        // must allow for both forms.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory() + "/Android/data/" + Variable.PACKAGE_NAME + "/cache/";
        } else {
            return BaseApplication.getInstance().getCacheDir() + "";
        }
    }

    /**
     * Reads the app's visible label from the package manager and returns null if the package
     * lookup fails. The cast assumes the label is a plain String.
     */
    public static String getProgramName(Context c) {
        String program_name = null;

        try {
            PackageManager packageManager = c.getApplicationContext()
                    .getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(c.getPackageName(), 0);
            program_name = (String) packageManager
                    .getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            program_name = null;
        }

        return program_name;
    }

    /**
     * Opens the general settings screen on API levels above 10, and the wireless settings screen
     * on older ones.
     */
    public static void openNet(Context mContext) {
        if (Build.VERSION.SDK_INT > 10) {
            mContext.startActivity(new Intent(
                    Settings.ACTION_SETTINGS));
        } else {
            mContext.startActivity(new Intent(
                    Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Inserts a size segment after each "/img/" in the URL; for example "a/img/b.jpg" with 200 and
     * 100 gives "a/img/200x100/b.jpg". Null or empty URLs and URLs without "/img/" come back
     * unchanged.
     */
    public static String getImageUrlByWidthHeight(String url, int width,
                                                  int height) {
        return (TextUtils.isEmpty(url) ? url : url.replace("/img/", "/img/" + width + "x" + height + "/"));
    }

    /**
     * Width-only form of the same rewrite: "a/img/b.jpg" with 200 gives "a/img/200x/b.jpg".
     */
    public static String getImageUrlByWidthHeight(String url, int width) {
        return (TextUtils.isEmpty(url) ? url : url.replace("/img/", "/img/" + width + "x/"));
    }

    /**
     * Reads the SIM serial through TelephonyManager. The platform requires the phone state
     * permission for this call, and the value can be null when no SIM is present.
     */
    public static String getICCID(Context c) {
        TelephonyManager tm = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getSimSerialNumber(); // 获取SIM卡序列号
    }

    /**
     * Reads the device id through TelephonyManager, which needs the same phone state permission as
     * getICCID.
     */
    public static String getIMEI(Context c) {
        TelephonyManager tm = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getDeviceId(); // 获取设备IMEI
    }

    /**
     * Reads the line number stored on the SIM; the value can be null or empty when the carrier
     * does not store one.
     */
    public static String getPhoneNum(Context c) {
        TelephonyManager tm = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getLine1Number(); // 获取本机号码
    }

    /**
     * Returns the OS release string and adds an "Android " prefix unless the string already
     * contains "android" in any case; for example "9" becomes "Android 9".
     */
    public static String getSystem() {
        String system = android.os.Build.VERSION.RELEASE;
        if (!system.toLowerCase().contains("android")) {
            system = "Android " + system;
        }

        return system;
    }

    /**
     * Returns the device model string as reported by Build.
     */
    public static String getTypes() {
        return android.os.Build.MODEL;
    }

    /**
     * Reads the UMENG_CHANNEL string from the application's manifest meta-data. The result is null
     * when the key is absent, and stays "" when the package lookup fails.
     */
    public static String getUmengChannel(Context context) {
        String msg = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            msg = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Returns versionName from the package info, "test_version" when the manifest leaves it unset,
     * or "Unknown" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "Unknown";
        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = manager.versionName;

            if (null == version) {
                version = "test_version";
            }

        } catch (PackageManager.NameNotFoundException e) {
            version = "Unknown";
        }

        return version;
    }

    /**
     * Returns versionCode, with 0 mapped to 1 and a failed lookup mapped to -1, so callers can
     * tell a lookup failure apart from any real version.
     */
    public static int getVersionCode(Context context) {
        int version = -1;
        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = manager.versionCode;

            if (0 == version) {
                version = 1;
            }

        } catch (PackageManager.NameNotFoundException e) {
            version = -1;
        }

        return version;
    }

    /**
     * Treats null, "", the text "null" in any case, and "[]" as empty. Other empty-looking text
     * such as "[ ]" or "{}" counts as non-empty.
     */
    public static boolean isEmpty(String data) {
        return (TextUtils.isEmpty(data)
                || data.equalsIgnoreCase("null") || data
                .equals("[]"));
    }

    /**
     * Multiplies by Variable.DESITY and adds 0.5 before truncating, which rounds positive results
     * half up; for example 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dip2px(float dipValue) {
        return (int) (dipValue * Variable.DESITY + 0.5f);
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or null for null or empty
     * input. Each byte is masked with 0xff so negative bytes print as two hex digits. Values below
     * 0x10 get a leading zero, so byte 0x0a becomes "0a" rather than "a". Any digest or encoding
     * failure is rethrown as an unchecked exception.
     */
    public static String md5(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final byte[] resultByte = messageDigest.digest(uri.getBytes("UTF-8"));
            final StringBuilder result = new StringBuilder(2 * resultByte.length);
            for (final byte b : resultByte) {
                if ((b & 0xff) < 0x10) {
                    result.append("0");
                }
                result.append(Integer.toHexString(b & 0xff));
            }

            return result.toString();
        } catch (final Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Builds a device id scoped to this app as the md5 of ANDROID_ID plus the package name, so two
     * apps on the same device get different tokens. When ANDROID_ID equals the fixed value tested
     * below, the IMEI is used instead. A null id still hashes, because concatenation turns it into
     * "null" followed by the package name.
     */
    public static String getDeviceToken(Context c) {
        String token = null;

        if (token == null) {
            String android_id = Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (!"9774d56d682e549c".equals(android_id)) {
                token = md5(android_id + c.getPackageName());
            } else {
                String imei = ((TelephonyManager) c
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();

                token = md5(imei + c.getPackageName());
            }

        }

        return token;
    }

    /**
     * Unlike dip2px, this truncates without rounding: 3 at density 1.5 gives 4, not 5.
     */
    public static int toDip(int value) {
        return (int) (value * Variable.DESITY);
    }

    /**
     * Scales a size from a 640-wide design to Variable.WIDTH, then applies density through toDip,
     * truncating at each step. For example, with WIDTH 320 and DESITY 2, a size of 100 becomes 50
     * and then 100.
     */
    public static int parseSize(int size) {
        return toDip((int) (1.0 * size / 640 * Variable.WIDTH));

    }

    /**
     * 此函数不乘以分辨率
     *
     * @param size ui给的标准稿像素
     */
    public static int parseSize320(int size) {
        // Scales from a 320-wide design to Variable.WIDTH with no density factor; for example 100
        // at WIDTH 720 gives 225.
        return (int) (1.0 * size / 320 * Variable.WIDTH);

    }

    /**
     * Float form of the same scaling; for example 1.5 at WIDTH 640 gives 3.
     */
    public static int parseSize320(float size) {
        return (int) (1.0 * size / 320 * Variable.WIDTH);

    }

    /**
     * Adds a missing leading "#" and parses with Color.parseColor, so "ff0000" and "#ff0000" both
     * give red. Text that isEmpty treats as empty, and any text Color.parseColor rejects, yields
     * white.
     */
    public static int parseColor(String color) {
        int result = Color.WHITE;
        if (!Util.isEmpty(color)) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            try {
                result = Color.parseColor(color);
            } catch (Exception e) {
                result = Color.WHITE;
            }
        }
        return result;
    }

    /**
     * Uses the BaseApplication instance as context, so no caller context is needed. Returns true
     * only when an active network exists and reports itself available, which does not show that a
     * remote host can be reached.
     */
    public static boolean isConnected() {
        boolean hasConnectd = false;
        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication
                .getInstance().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                hasConnectd = true;
            }
        }

        return hasConnectd;
    }

    public static String getDebug() {
        return Variable.IS_DEBUG ? "1" : "0";
    }

    /**
     * 判断WIFI网络是否可用
     */
    public static boolean isWifiActive(Context icontext) {
        // Scans every network the connectivity service lists and returns true as soon as one whose
        // type name is exactly "WIFI" is connected. Unlike isWifi, it does not look only at the
        // active network.
        Context context = icontext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI")
                            && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Decodes with fresh options from getBitMapOptions. BitmapFactory returns null when the data
     * cannot be decoded, and an OutOfMemoryError passes on to the caller.
     */
    public static Bitmap getBitMapFromInputStream(InputStream is) throws OutOfMemoryError {
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, getBitMapOptions());
        return bitmap;
    }

    public static Bitmap getBitMapFromResource(Context mContext, int rid) throws OutOfMemoryError {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), rid, getBitMapOptions());
        return bitmap;
    }

    public static Bitmap getBitMapFromFile(String filePath) throws OutOfMemoryError {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, getBitMapOptions());
        return bitmap;
    }

    /**
     * Builds a new options object for each decode, with the purgeable and input-shareable flags
     * set. These flags have no effect on newer platform levels.
     */
    public static BitmapFactory.Options getBitMapOptions() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return opt;
    }

    /**
     * 数据库操作
     */
    @SuppressWarnings("unchecked")
    public static <T> T find(FinalDb fdb, Class<?> clazz, final String url) {
        // Looks up rows of clazz whose url column equals url, with single quotes doubled by
        // escapeSqlValue so the value stays inside the quoted literal, and returns the first one.
        // Returns null when nothing matches or the query throws. Because the cast to T is
        // unchecked, a wrong T only fails where the caller uses the result.
        T data = null;
        try {
            List<T> list = fdb.findAllByWhere(clazz, "url='" + escapeSqlValue(url) + "'");
            if (list != null && list.size() > 0) {
                data = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Stores data under url on a new thread and returns at once, so a find made right after may
     * not see the row yet. Empty data and any text containing "ErrorText" are skipped. clazz needs
     * a no-arg constructor, fields named data, url and save_time, and setters setData, setUrl and
     * setSave_time whose parameter types accept Strings. Every reflection or database failure is
     * swallowed without logging.
     */
    public static void save(final FinalDb fdb, final Class<?> clazz,
                            final String data, final String url) {
        if (TextUtils.isEmpty(data) || data.contains("ErrorText")) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    Object t = clazz.newInstance();
                    Field data_field = clazz.getDeclaredField("data");
                    Field url_field = clazz.getDeclaredField("url");
                    Field save_time_field = clazz.getDeclaredField("save_time");

                    Method data_method = clazz.getDeclaredMethod("setData",
                            data_field.getType());
                    Method url_method = clazz.getDeclaredMethod("setUrl",
                            url_field.getType());
                    Method save_time_method = clazz.getDeclaredMethod(
                            "setSave_time", save_time_field.getType());
                    data_method.invoke(t, data);
                    url_method.invoke(t, url);
                    save_time_method.invoke(t,
                            String.valueOf(System.currentTimeMillis()));

                    // Deletes earlier rows for the same url before saving, so this thread leaves a
                    // single row for that url unless another writer runs between the two calls.
                    fdb.deleteByWhere(clazz, "url='" + escapeSqlValue(url) + "'");
                    fdb.save(t);
                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Removes every row of clazz for the given url, quoting the value the same way as find and
     * save.
     */
    public static void delete(FinalDb fdb, Class<?> clazz, String url) {
        fdb.deleteByWhere(clazz, "url='" + escapeSqlValue(url) + "'");
    }

    // 转义SQL字符串中的单引号
    private static String escapeSqlValue(String value) {
        // Doubles each single quote, so a'b becomes a''b inside the '...' literal. Null stays
        // null, and concatenation in the callers then turns it into the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /*
     * 数据库操作
     */
    public static void addTableColumn(SQLiteDatabase db, String tableName, String addedColumnName, String columnType) {
        // Runs ALTER TABLE ... ADD. Any SQLException is logged as the column already being present
        // and is not rethrown, so calling this again for an existing column only writes a log
        // line.
        try {
            db.execSQL("alter table " + tableName + " add " + addedColumnName + " "
                    + columnType);
        } catch (SQLException e) {
            Log.e("DbUpdate", "DB update:" + tableName + "-" + addedColumnName + " already updated.");
        }
    }

    /**
     * Returns true only for the MEDIA_MOUNTED state, which means external storage is mounted with
     * read and write access.
     */
    public static boolean hasStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Asks the media scanner to index one file so gallery apps can list it. The scan runs
     * asynchronously and the completion callback is empty, so the caller is not told when it
     * finishes. The MIME type is left null, so the scanner infers it from the file.
     */
    @SuppressLint("NewApi")
    public static void updateGallery(Context mContext, String filename) {
        MediaScannerConnection.scanFile(mContext, new String[]{filename},
                null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Shared HTTP client, created on first use by getFinalHttp.
     */
    private static FinalHttp http = null;

    /**
     * Creates the client lazily with a double check. The outer check skips the lock once the
     * client exists, and the inner check under the class lock keeps two racing threads from both
     * creating one.
     */
    public static FinalHttp getFinalHttp() {
        if (http == null) {
            synchronized (Util.class) {
                if (http == null) {
                    http = new FinalHttp();
                }
            }
        }

        return http;
    }

    /**
     * Checks only the currently active network, and returns false when there is none or when it is
     * mobile or any other type.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * @param time 需要转换的时间串
     * @Description: 把时间转换成刚刚，1分钟前，或者2小时前等
     */
    public static CharSequence converTime(String time, String dataFormat) {
        // Parses time with the given SimpleDateFormat pattern in the default locale and time zone,
        // then returns convertTime's relative text. Returns null if parsing fails. An invalid
        // pattern makes the SimpleDateFormat constructor throw IllegalArgumentException, which is
        // not caught here.
        DateFormat dateFormat = new SimpleDateFormat(dataFormat);
        long nowDate;
        CharSequence timestampDisplayValue = null;
        try {
            Date date = dateFormat.parse(time);
            nowDate = date.getTime();
        } catch (ParseException p) {
            return timestampDisplayValue;
        }
        timestampDisplayValue = convertTime(nowDate);
        return timestampDisplayValue;
    }

    /**
     * @param time 需要转换的时间串
     * @Description: 把时间转换成刚刚，1分钟前，或者2小时前等
     */
    public static CharSequence converTime(String time) {
        // Same as the two-argument form, with the fixed pattern year-month-day hour:minute:second.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long nowDate;
        CharSequence timestampDisplayValue = null;
        try {
            Date date = dateFormat.parse(time);
            nowDate = date.getTime();
        } catch (ParseException p) {
            return timestampDisplayValue;
        }
        timestampDisplayValue = convertTime(nowDate);
        return timestampDisplayValue;
    }

    /**
     * @param nowDate 时间型转换成想要的时间串
     * @Description: 把时间转换成刚刚，1分钟前，或者2小时前等
     */
    public static CharSequence convertTime(long nowDate) {
        // Formats the time relative to now, with minute resolution and abbreviated units, through
        // DateUtils. A time 30 seconds ago is still reported in minutes rather than seconds, older
        // times show hours or days, and future times read as "in ...".
        CharSequence timestampDisplayValue = DateUtils.getRelativeTimeSpanString(
                nowDate, System.currentTimeMillis(), 60 * 1000,
                DateUtils.FORMAT_ABBREV_RELATIVE);
        return timestampDisplayValue;
    }

    /***
     * 转码字符串
     *
     * @throws UnsupportedEncodingException
     */
    public static String enCodeUtf8(String string)
            throws UnsupportedEncodingException {

        // Null or empty input gives "" instead of throwing, so getDeviceInfo stores "" for missing
        // values. Other input is form-encoded as UTF-8: a space becomes "+" and "é" becomes
        // "%C3%A9".
        if (TextUtils.isEmpty(string)) {

            return "";
        }

        return URLEncoder.encode(string, "UTF-8");
    }

    /**
     * Hides the keyboard for the window that holds v, but only when the input method manager
     * reports itself active. A null view is ignored.
     */
    public static void hideSoftInput(final View v) {
        if (v != null) {
            InputMethodManager controller = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (controller.isActive()) {
                controller.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); // 强制隐藏键盘
            }
        }
    }

    /**
     * Acts only when the input method manager reports itself not active. It requests the keyboard
     * for v with SHOW_FORCED and then also toggles it with SHOW_FORCED.
     */
    public static void showSoftInput(final View v) {
        if (v != null) {
            InputMethodManager controller = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!controller.isActive()) {
                controller.showSoftInput(v, InputMethodManager.SHOW_FORCED);// 强制显示键盘
                controller.toggleSoftInput(0, InputMethodManager.SHOW_FORCED); // 强制调用键盘
            }
        }
    }

    /**
     * Builds the path without creating the directory or checking that storage is mounted. Unlike
     * getPath, it uses the context's package name and has no fallback to internal storage.
     */
    public static File getExternalCacheDir(Context context) {
        // 对sd重路径的引用（例：/storage/sdcard0/，/storage/sdcard0/）
        File rootFile = android.os.Environment.getExternalStorageDirectory();

        // 对于该应用缓存重路径的引用
        // （例：/storage/sdcard0/Android/data/your.packagename/cache/）
        String outCacheString = "/Android/data/" + context.getPackageName()
                + "/cache/";

        File outCacheFile = new File(rootFile.getPath() + outCacheString);

        return outCacheFile;
    }

    /**
     * 判断是否是有效数据，例如：空，null，[]字符串为无效；如果数据中含有错误信息，弹出toast
     */
    public static boolean isValidData(final Context c, String data, String defError) {

        // A null context fails before any check, because every toast below needs one.
        if (c == null) {
            return false;
        }

        // Empty text, "[]", a quoted empty JSON string and "null" in any case are invalid.
        // defError is shown as a toast only when it is not empty.
        if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"") || data.equalsIgnoreCase("null")) {
            if (!TextUtils.isEmpty(defError)) {
                Toast.makeText(c, defError, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        // Text that contains the error-text or error-code key is parsed as a JSON object. The
        // error text takes priority over the code, and either one replaces defError only when it
        // is non-empty and not "null". NO_ACCESS_TOKEN in any case is swapped for the localized
        // message, which is toasted unless isEmpty rejects it. If the text is not a JSON object,
        // the JSONException is printed and the data counts as valid.
        if (data.contains(Variable.ERRORTEXT) || data.contains(Variable.ERRORCODE)) {
            try {
                JSONObject JSON = new JSONObject(data);
                if (JSON != null) {
                    String sErrorText = JsonUtil.parseJsonBykey(JSON, Variable.ERRORTEXT);
                    String sErrorCode = JsonUtil.parseJsonBykey(JSON, Variable.ERRORCODE);
                    if (!TextUtils.isEmpty(sErrorText) && !TextUtils.equals(sErrorText, "null")) {
                        defError = sErrorText;
                    } else if (!TextUtils.isEmpty(sErrorCode) && !TextUtils.equals(sErrorCode, "null")) {
                        defError = sErrorCode;
                    }
                }
                if (defError.equalsIgnoreCase("NO_ACCESS_TOKEN")) {
                    defError = c.getString(R.string.no_access_token);
                }
                if (!isEmpty(defError)) {
                    Toast.makeText(c, defError, Toast.LENGTH_SHORT).show();
                }
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }


    /**
     * 判断是否是有效数据，例如：空，null，[]字符串为无效；如果数据中含有错误信息，弹出toast
     */
    public static boolean isValidData(Context c, String data) {
        // Only debug builds fill defError with the generic error string. In release builds plain
        // empty data fails without a toast, while error texts from the server are still shown.
        if (c == null) {
            return false;
        }

        String defError = "";
        if (Variable.IS_DEBUG) {
            defError = c.getString(R.string.default_error);
        }

        return isValidData(c, data, defError);
    }

    /**
     * Sets the view to GONE for any text that isEmpty rejects, including "null" and "[]";
     * otherwise shows the view and sets the text. A null view is ignored.
     */
    public static void setText(TextView view, String text) {

        if (view != null) {
            if (Util.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(text);
            }
        }

    }

    /**
     * Applies the same rule but shows or hides a separate container, leaving the old text in view
     * when hiding. view and layout must not be null.
     */
    public static void setText(String text, TextView view, final View layout) {
        if (!isEmpty(text)) {
            layout.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the call when the view already has the requested visibility.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }


    /**
     * Prepends a fixed stylesheet to the HTML fragment and loads it with a null base URL, so
     * relative links and images in data have no host to resolve against. Body classes pick the
     * font size: 16 px for the plain body and small, 26 px for middle, 38 px for big.
     */
    public static void setWepViewData(WebView web, String data) {
        web.loadDataWithBaseURL(null, "<style>*{background: none;} body, body.small" +
                "{margin:0;padding-top:23px; padding-left:18px; padding-right:18px; font-size:16px; line-height:1.5;" +
                "word-wrap:break-word;word-break:break-all;}" +
                "body.middle{font-size:26px;}body.big{font-size:38px;}p{padding:0;margin:0px; line-height:1.8;color:#5a5a5a}</style>" + data, "text/html", "utf-8", null);
    }


    /**
     * Gathers system, app and device identity values into a map, URL-encodes each through
     * enCodeUtf8, and returns the map as JSON through JsonUtil.map2json. Each value has its own
     * try block, so one failure, such as a missing phone permission, only drops that key. The log
     * argument goes under the key "long" and lat under "lat". errorCode is added unencoded, and
     * only when it is non-empty.
     */
    public static String getDeviceInfo(Context c, String lat, String log, String error_code) {
        Map<String, String> map = new HashMap<String, String>();

        try {
            map.put("system", enCodeUtf8(getSystem()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            map.put("program_name", enCodeUtf8(getProgramName(c)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            map.put("types", enCodeUtf8(getTypes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            map.put("debug", enCodeUtf8(getDebug()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            map.put("program_version", enCodeUtf8(getVersionName(c)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            map.put("device_token", enCodeUtf8(getDeviceToken(c)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            map.put("long", enCodeUtf8(log));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            map.put("lat", enCodeUtf8(lat));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            map.put("imei", enCodeUtf8(getIMEI(c)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            map.put("iccid", enCodeUtf8(getICCID(c)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // appkey and appid are copied from ConfigureUtils.baseset_map without encoding, and they
        // are null if the map lacks those keys.
        map.put("appkey", ConfigureUtils.baseset_map.get("android_appkey"));
        map.put("appid", ConfigureUtils.baseset_map.get("android_appid"));

        try {
            map.put("phone_num", enCodeUtf8(getPhoneNum(c)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(error_code)) {
            map.put("errorCode", error_code);
        }

        return JsonUtil.map2json(map);
    }

    /**
     * Leaves both location keys as "" and adds no errorCode.
     */
    public static String getDeviceInfo(Context c) {
        return getDeviceInfo(c, "", "", "");
    }

    /**
     * Includes location but no errorCode.
     */
    public static String getDeviceInfo(Context c, String lat, String log) {
        return getDeviceInfo(c, lat, log, "");
    }

    /**
     * Leaves location empty and adds the given error code.
     */
    public static String getDeviceInfo(Context c, String error_code) {
        return getDeviceInfo(c, "", "", error_code);
    }

    /**
     * 发短消息
     */
    public static void sendMsg(Context c, String sendTo, String msgContent) {
        // Opens an SMS composer addressed to sendTo, with the body filled in through the sms_body
        // extra. CLEAR_WHEN_TASK_RESET lets the composer be dropped when the task is reset from
        // the launcher. Any failure, such as no app handling smsto:, is printed and ignored.
        try {
            Intent mIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + sendTo
            ));

            mIntent.putExtra("sms_body", msgContent);
            mIntent.putExtra("compose_mode", true);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            c.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发邮件
     *
     * @param subject 主题
     * @param text    正文
     */
    public static void sendEmail(Context c, String sendto, String subject, String text) {
        // Opens a mail composer for a mailto: address with subject and body extras. Unlike
        // sendMsg, an ActivityNotFoundException when no app handles mailto: reaches the caller.
        Uri uri = Uri.parse("mailto:" + sendto);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        c.startActivity(intent);
    }

    /**
     * 计算ListView完全显示需要的高度
     *
     * @return int : ListView的总高度
     */
    public static int setListViewHeightBasedOnChildren(ListView listView, boolean isXListView) {
        // Returns the height needed to show all rows without applying it. Each row is built fresh
        // from the adapter, measured with unspecified specs and summed, then the dividers are
        // added. The divider count is rows minus 1, or rows minus 2 when isXListView is true; for
        // example 5 rows of 40 px with 2 px dividers give 208, or 206 with isXListView. Returns 0
        // when there is no adapter.
        ListAdapter listAdapter = listView.getAdapter();
        int subcount = 1;
        if (isXListView) {
            subcount = 2;
        }
        if (listAdapter != null) {
            int totalHeight = 0;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - subcount);
            return totalHeight;
        }

        return 0;
    }

    /**
     * Performs the same measurement with one divider fewer than rows, then writes the sum into the
     * list's layout params so every row shows at full height. The list must already have layout
     * params, which means it must sit in a parent.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符的高度
            // params.height设置ListView完全显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * @Description: 检测GPS是否打开
     */
    public static void openGPSSettings(Context mContext) {
        // Only checks the setting: if the GPS provider is enabled it returns, otherwise it shows a
        // long toast. It never opens a settings screen.
        LocationManager alm = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        Toast.makeText(mContext, "定位服务未打开", Toast.LENGTH_LONG)
                .show();

    }

    // 125140 ---> 02:05
    public static String generateTime(long position) {
        // Truncates milliseconds to whole seconds, then splits them. For example 3725000 ms gives
        // 3725 s, which is 1 h 2 min 5 s and shows as "01:02:05". Under an hour the hours field is
        // dropped, and minutes wrap at 60 because hours are shown separately.
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes,
                seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Compares fully qualified class names against every running service that ActivityManager
     * lists, using the application instance as context. On newer platform levels
     * getRunningServices only reports the caller's own services.
     */
    public static boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) BaseApplication
                .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName
                    .equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops each service in Variable.SERVICE_NAMES that is running, loading its class by name. The
     * first exception, such as an unknown class name, is logged and ends the loop, so the services
     * after it are left running.
     */
    public static void stopService(Context context) {
        try {
            for (String serviceName : Variable.SERVICE_NAMES) {
                if (isServiceRunning(serviceName)) {
                    context.stopService(new Intent(context, Class.forName(serviceName)));

                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 加载远程html
     *
     * @throws Exception
     */
    public static String loadUrl(String urlString) throws Exception {
        // Fetches the URL with 30 s connect and read timeouts and returns the body with its line
        // breaks removed, because readLine drops them and the lines are appended directly. The
        // reader uses the platform default charset, and any failure is thrown to the caller.
        StringBuilder sb = new StringBuilder();
        URL url = new URL(urlString);
        HttpURLConnection htc = (HttpURLConnection) url.openConnection();
        htc.setUseCaches(true);
        htc.setConnectTimeout(30 * 1000);
        htc.setReadTimeout(30 * 1000);
        BufferedReader in = new BufferedReader(new InputStreamReader(htc.getInputStream()));
        String temp;
        while ((temp = in.readLine()) != null) {
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * Copy buffer used by upZipFile; a new one is allocated for each file entry.
     */
    private final static int BUFF_SIZE = 1048576; // 1M Byte

    /**
     * 解压Zip文件到指定目录
     * <p>注意：该函数内部将调用{@link ConfigureUtils#initConfigData()} 函数，更新内存</p>
     *
     * @param zipFile    将要被解压的文件
     * @param folderPath 解压到的文件夹目录
     * @throws ZipException
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public static void upZipFile(File zipFile, String folderPath)
            throws ZipException, IOException {
        // Extracts every entry under folderPath, creating directories as needed and overwriting
        // existing files. destPath is the canonical target with a trailing separator, so the
        // prefix check below cannot match a sibling folder such as target2 when the target is
        // target.
        LogUtil.i("正在解压ZIP包...");
        long start = System.currentTimeMillis();
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        String destPath = new File(folderPath + File.separator).getCanonicalPath();
        if (!destPath.endsWith(File.separator)) {
            destPath += File.separator;
        }
        ZipFile zf = new ZipFile(zipFile);
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            String filePath = folderPath + File.separator
                    + entry.getName();
            // Re-reads the path's ISO-8859-1 bytes as GB2312, so entry names stored in that
            // encoding come out as Chinese text. Plain ASCII names are unchanged.
            filePath = new String(filePath.getBytes("8859_1"), "GB2312");
            File desFile = new File(filePath);
            // An entry whose canonical path leaves the target, for example through ../, closes the
            // archive and stops the whole extraction with a ZipException. Files written before
            // that entry stay on disk.
            if (!desFile.getCanonicalPath().startsWith(destPath)) {
                zf.close();
                throw new ZipException("Entry is outside of the target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                desFile.mkdirs();
                continue;
            }
            InputStream in = zf.getInputStream(entry);
            // Creates the parent folders for file entries whose directory entry is missing from
            // the archive or comes later in it.
            if (!desFile.exists()) {
                File fileParentDir = desFile.getParentFile();
                if (!fileParentDir.exists()) {
                    fileParentDir.mkdirs();
                }
                desFile.createNewFile();
            }
            OutputStream out = new FileOutputStream(desFile);
            byte buffer[] = new byte[BUFF_SIZE];
            int realLength;
            while ((realLength = in.read(buffer)) > 0) {
                out.write(buffer, 0, realLength);
            }
            in.close();
            out.close();
        }
        // Marks that configuration files now exist before reloading them. A reload failure is only
        // printed, so the method still returns normally.
        WriteConfigures.hasConfiguresFiles = true;
        long end = System.currentTimeMillis();
        LogUtil.i("完成解压ZIP包，耗时:" + (end - start) + "ms");
        try {
            ConfigureUtils.initConfigData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据URL得到输入流
    public static InputStream getInputStream(String urlStr) throws IOException {
        // Opens a connection with default settings and returns its raw stream for the caller to
        // close. A malformed URL is printed and gives null, while other I/O errors are thrown.
        InputStream is = null;

        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            is = urlConn.getInputStream();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return is;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext,
                                           String className) {
        // Variant of isServiceRunning that takes a context; it matches the exact class name and
        // returns false when the list is empty.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    // 设置手机状态栏颜色
    @TargetApi(19)
    public static SystemBarTintManager initBarForLollipop(Activity mActivity, int color, View rootview, String UiId) {
        // Wraps the single root view, if there is one, in a list and delegates. A null rootview
        // means no padding is applied.
        ArrayList<View> views = new ArrayList<>();
        if (rootview != null) {
            views.add(rootview);
        }

        return initBarForLollipop(mActivity, color, views, UiId);
    }

    // 设置手机状态栏颜色 ＋ 沉浸式状态栏
    @TargetApi(19)
    public static SystemBarTintManager initBarForLollipop(Activity mActivity, int bgColor, ArrayList<View> padingView, String UiId) {
        // Returns null unless Variable.STATUSBAR_ALLOCHROMASIA is on and the API level is at least
        // 19. Otherwise it makes the status and navigation bars translucent and tints the status
        // bar with bgColor. A bgColor of 0 selects the template's colorScheme/main colour,
        // defaulting to #2f8dd2, so a fully transparent tint cannot be requested. The manager is
        // returned so callers can change it later.
        SystemBarTintManager tintManager = null;

        if (Variable.STATUSBAR_ALLOCHROMASIA && Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            Window window = mActivity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // create manager
            tintManager = new SystemBarTintManager(mActivity);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // set a custom tint color for all system bars
            tintManager.setTintColor(bgColor == 0 ? ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#2f8dd2") : bgColor);

            // Gives each listed view a top padding equal to the status bar height, so content
            // starts below the translucent bar. This replaces the view's padding on all four
            // sides.
            if (padingView != null && canSystemBarTintSetPadding(mActivity, UiId)) {
                // set paddingtop on derView
                for (View view : padingView) {
                    view.setPadding(0, ScreenUtil.getStatusBarHeight(mActivity), 0, 0);
                }
            }
        }

        return tintManager;
    }

    // 开启或关闭沉浸式状态栏
    @SuppressLint("InlinedApi")
    public static void enabledSystemBarTintManager(SystemBarTintManager tintManager, Activity mActivity, View rootview, boolean enable) {
        // Switches the translucent flags and the tint together. A null manager, which
        // initBarForLollipop returns when tinting is off, turns this into a no-op. Padding is set
        // to the bar height or cleared, and any other padding is discarded in both cases.
        if (tintManager != null && Build.VERSION.SDK_INT >= 19) {
            tintManager.setStatusBarTintEnabled(enable);
            Window window = mActivity.getWindow();
            if (enable) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                if (rootview != null) {
                    rootview.setPadding(0, ScreenUtil.getStatusBarHeight(mActivity), 0, 0);
                }
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                if (rootview != null) {
                    rootview.setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Changes the tint colour only when a manager exists.
     */
    public static void setSystemBarTintManagerColor(SystemBarTintManager tintManager, int color) {
        if (tintManager != null) {
            tintManager.setTintColor(color);
        }
    }

    // 是否支持沉浸式状态栏
    private static boolean canSystemBarTintSetPadding(Activity mActivity, String UiId) {
        // Decides whether views get the status bar padding. It is always given for
        // HogeActionBarActivity, only for ModuleActivity under drawer2 and drawerRight, and for
        // tabbed it follows ConfigureUtils.isMoreModule when a UI id is given. Every other layout
        // returns true.
        if (mActivity instanceof HogeActionBarActivity) {
            return true;
        }

        switch (ConfigureUtils.mainUI) {
            case drawer2:
            case drawerRight:
                return mActivity instanceof ModuleActivity ? true : false;
            case tabbed:
                if (!TextUtils.isEmpty(UiId)) {
                    return ConfigureUtils.isMoreModule(UiId);
                }
                return true;
        }

        return true;
    }

}
