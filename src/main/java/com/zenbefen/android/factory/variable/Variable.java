/*
 * Holds app-wide settings and session data as public static fields, so any class can read or
 * overwrite them without an instance. The fields cover database and version info, logging
 * switches, screen metrics, the signed-in user's details, location, feature flags and values for
 * several external services. Nothing here synchronizes access, so a reader sees whatever the last
 * writer stored. Many fields start as empty strings, zero, false or null until some caller assigns
 * them.
 */
package com.zenbefen.android.factory.variable;

import android.app.Activity;

import com.zenbefen.android.factory.callback.ILoginCallBack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Variable {
    public static String DATABASE_NAME = "";// 数据库名称
    public static int DATABASE_VERSION = 1;
    public static int SDK_VERSION = 0;

    public static boolean IS_DEBUG = true;// 是否打开日志信息
    public static boolean CRASH_2_FILE = true;// 是否打开本地捕获
    public static String DEFAULT_LOG_TAG = "appplant";
    public static String APP_VERSION_NAME = "0.0.0";
    public static String APP_VERSION_CODE = "0";

    public static String FILE_PATH = "";
    public static String LOG_PATH = "";

    /**
     * 255 * 0.9 is 229.5, and the int cast truncates it to 229; ListHeadViewForGZ passes this
     * value to setAlpha.
     */
    public static int ACTIONBAR_ALPHA = (int) (255 * .9);

    public static String PACKAGE_NAME = "";
    public static int MAIN_TYPE = 1;//标准模版
    public static int OPEN_TIME = 0;

    public static float DESITY = 1.0f;
    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    public static String SETTING_USER_NAME = "";
    public static String SETTING_USER_TOKEN = "";
    public static String SETTING_USER_TYPE = "";
    public static String SETTING_USER_ID = "";
    public static String SETTING_USER_AVATAR = "";
    public static String SETTING_USER_MOBILE = "";

    public static int CONTENT_TEXT_SIZE_LEVEL = 1;//0 大字体 1 中字体 2 小字体
    public static int DEFAULT_COUNT = 20;

    public static String CITY_NAME = "";
    public static String LOCATION_CITY_NAME = "";
    public static String LOCATION_DISTRICT_NAME = "";
    public static String LAT = "";
    public static String LNG = "";

    //设置界面使用
    public static boolean IS_FIRST_OPEN = true;
    /**
     * Starts as null, not as a string, so any reader must check for null before using it.
     */
    public static String AD_PATH = null;
    public static boolean IS_RECEIVE_NOTIFY = false;
    //已读栏目使用
    public static Set<String> READED_ITEM_IDS = new HashSet<String>();

    public static boolean RECOMMENDAPPS_OPEN = false;

    public static boolean COMMENT_RESULT = false;//评论结果

    public static boolean IS_HAS_USERCENTER = false;//是否强制使用用户中心

    public static boolean IS_HAS_SHARE = false;//是否从服务器取得分享配置，如有返回true;无则为false，采用本地配置

    public static boolean IS_HAS_PUSH = true;

    /**
     * Only this field and INDEX are final; every other field here can be reassigned at runtime by
     * any class.
     */
    public static final String MARKET_ID = "4";
    public static final String INDEX = "index";

    /**
     * Null until a caller assigns a callback, so callers must check before invoking it.
     */
    public static ILoginCallBack LOGIIN_CALLBACK = null;

    /**
     * Starts as null, so a check on it has to handle null as well as any string value.
     */
    public static String IS_EXIST_PASSWORD = null;//判断是否设置过密码

    public static String SHARE_URL_DEFAULT = "";//分享逻辑，此逻辑用于，获取当前栏目分享的链接，如没有则获取“关于我们”中的默认链接

    public static String RECOMMEND_USER_URL = "";//推荐给好友

    public static String ERRORCODE = "ErrorCode";//返回出错码

    public static String ERRORTEXT = "ErrorText";//返回出错信息

    public static int LEFT_RIGHT_DISTANCE = 200;//两栏滑动使用

    /**
     * bookstack 使用
     */
    public static String MODULE_DATE = "moduledata";
    public static String BOOKSTACK_BOOKCARDID = "";
    public static boolean HAS_BOOKSTACK_BOOKCARDID = false;
    /**
     * key
     */
    public static String SINA_SUNSUMER_KEY = "";
    public static String SINA_REDIRECT_URL = "";
    public static String SINA_APP_SECRET = "";

    public static String TENCENT_SUNSUMER_KEY = "";
    public static String TENCENT_REDIRECT_URL = "";
    public static String TENCENT_APP_SECRET = "";

    public static String WEIXIN_APP_ID = "";
    public static String WEIXIN_SECRET = "";

    public static String TENCENT_ZONE_APP_ID = "";
    public static String TENCENT_ZONE_APP_KEY = "";
    /**
     * general
     */
    public static String GENERAL_PACKAGE_NAME = "com.zenbefen.android.factory.";

    /**
     * A plain ArrayList shared through a static field; adding to it from several threads at once
     * is not guarded.
     */
    public static List<String> SERVICE_NAMES = new ArrayList<String>();
    /**
     * Unlike the other collections this one is never initialized here and stays null until
     * assigned, so iterating it first would throw.
     */
    public static List<String> solidify;

    public static boolean NO_WIFI_NO_PIC = false;
    public static boolean VIDEO_CAN_GESTURE = false;
    public static boolean STATUSBAR_ALLOCHROMASIA = false;
    public static boolean NEWS_CAN_CHECKREFRESH = false;
    /**
     * 30 * 60 * 1000 = 1,800,000 milliseconds.
     */
    public static int NEWS_CHECKREFRESH_TIME = 30 * 60 * 1000;//默认距离更新时间是半个小时

    /**
     * The list holds strong references, so each Activity added stays reachable for as long as it
     * remains in the list.
     */
    public static List<Activity> ACTIVITY_LIST = new ArrayList<Activity>();
}
