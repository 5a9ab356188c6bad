package com.zenbefen.android.factory.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.reflect.ClassUtils;

/**
 * Startup setup for global Variable state; init runs every step in a fixed order and most steps
 * write static fields read elsewhere.
 */
public class InitUtil {

    /**
     * AD_PATH must be set first because it only needs the context. initMobile_client reads
     * Variable.LAT/LNG, which initLocation fills asynchronously, so on a first run the coordinates
     * may still be unset when the request is built.
     */
    public static void init(Context c) {
        Variable.AD_PATH = c.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath() + "/";// 存放广告的文件夹
        SharedPreferenceService sf = SharedPreferenceService.getInstance(c);
        SystemPropertyUtil.initSystemProperties(
                c,
                sf);
        ScreenUtil.initScreenProperties(c);
        initAppUpdate(c, sf);
        initLocation(c, sf);
        PushUtil.initPush(c, sf);
        initUser(c);
        initUmeng(c);
        initMobile_client(c, sf);
        initUserAgent(c);
        initVariableParams(c, sf);
    }

    private static void initUserAgent(Context c) {
    }

    /**
     * Reports device info to device_info_url. Each field sits in its own try so one failing getter
     * only drops that key from the query.
     */
    public static void initMobile_client(Context c,SharedPreferenceService sf){
        // insta counts how many times this report has been sent; it starts at 0, so the first
        // request carries insta=1.
        int insta = sf.get("insta",0);
        Map<String,String> map = new HashMap<String, String>();
        try {
            map.put("system",Util.enCodeUtf8(Util.getSystem()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            map.put("program_name",Util.enCodeUtf8(Util.getProgramName(c)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            map.put("types",Util.enCodeUtf8(Util.getTypes()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            map.put("debug",Util.enCodeUtf8(Util.getDebug()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            map.put("program_version",Util.enCodeUtf8(Util.getVersionName(c)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            map.put("device_token",Util.enCodeUtf8(Util.getDeviceToken(c)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Only this block catches UnsupportedEncodingException; any other exception here escapes
        // the method.
        try {
            map.put("long",Util.enCodeUtf8(Variable.LNG));
        }catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        }
        try {
            map.put("lat",Util.enCodeUtf8(Variable.LAT));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            map.put("imei",Util.enCodeUtf8(Util.getIMEI(c)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            map.put("iccid",Util.enCodeUtf8(Util.getICCID(c)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // The increment happens before encoding, so the sent value is always one more than the
        // stored count.
        try {
            insta++;
            map.put("insta",Util.enCodeUtf8(String.valueOf(insta)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            map.put("phone_num",Util.enCodeUtf8(Util.getPhoneNum(c)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            // Appends appid and appkey with the right separator: a URL ending in "?" gets
            // "appid=", one with a query gets "&appid=", and one with no "?" gets "?appid=". An
            // empty configured URL becomes "?appid=...".
            String url = ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map,"device_info_url","");
            if(url.contains("?")){
                if(url.substring(url.length() - 1).equals("?")){
                    url = url + "appid=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map,"android_appid","") + "&appkey=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map,"android_appkey","");
                }else {
                    url = url + "&appid=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map,"android_appid","") + "&appkey=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map,"android_appkey","");
                }
            }else {
                url = url + "?appid=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map,"android_appid","") + "&appkey=" + ConfigureUtils.getMultiValue(ConfigureUtils.baseset_map,"android_appkey","");
            }
            StringBuilder urlsb = new StringBuilder(url);
            // HashMap order is unspecified, so the parameter order in the URL can vary between
            // runs.
            Set<Map.Entry<String,String>> set = map.entrySet();
            Iterator<Map.Entry<String,String>> it = set.iterator();
            while (it.hasNext()){
                Map.Entry<String,String> entry = it.next();
                urlsb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
            DataRequestUtil mDataRequestUtil = DataRequestUtil.getInstance(c);
            mDataRequestUtil.request(urlsb.toString(), new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    LogUtil.i("初始化mobili_client success : " + response);
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    LogUtil.e("初始化mobili_client error : " + error);
                }
            });
            // The count is saved once the request is queued, not when it succeeds, so failed sends
            // still advance insta.
            sf.put("insta",insta);
        }catch (Exception ex){
            LogUtil.e("初始化mobili_client error : " + ex);
        }
    }


    /*
* 判断Tag是否有效
*/
    public static boolean isValidTagAndAlias(String s) {
        // Allows CJK ideographs, digits, ASCII letters, underscore and hyphen. Because of {0,}, an
        // empty string also counts as valid.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }


    /**
     * On success, the coordinates are stored both in Variable and in preferences. On failure, the
     * previous values are left unchanged.
     */
    public static void initLocation(Context c, final SharedPreferenceService sf) {
        LocationUtil.getLocation(c, true, new CurrentLocationListener() {
            @Override
            public void onReceiveLocationSuccess(String latitude, String longitude) {
                super.onReceiveLocationSuccess(latitude, longitude);
                Variable.LAT = latitude;
                Variable.LNG = longitude;
                sf.put("latitude", latitude);
                sf.put("longitude", longitude);
            }

            @Override
            public void onReceiveLocationFail() {
                super.onReceiveLocationFail();
            }

            @Override
            public void onGetAccurateLocation(List<String> addresses, String cityName, String districtName) {
                Variable.LOCATION_CITY_NAME = cityName;
                Variable.LOCATION_DISTRICT_NAME = districtName;
            }
        });
    }

    /**
     * IS_FIRST_OPEN is true on a fresh install, where the default is "0.0.0", and after any
     * version change. The stored name is updated at once, so only the first launch of a version
     * sees true.
     */
    private static void initAppUpdate(Context c, SharedPreferenceService sf) {
        String versionName = sf.get("APP_VERSION_NAME", "0.0.0");
        if (!versionName.equals(Variable.APP_VERSION_NAME)) {
            Variable.IS_FIRST_OPEN = true;
            sf.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
        } else
            Variable.IS_FIRST_OPEN = false;
    }

    private static void initUmeng(Context c) {
        Variable.RECOMMENDAPPS_OPEN = UmengUtil.openUmeng(c);
    }

    /**
     * Restores the logged-in user from the local database, then checks the token with the server.
     */
    private static void initUser(Context c) {
        try {
            final FinalDb fdb = FinalDb.create(c, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, new FinalDb.DbUpdateListener() {

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "nick_name", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "isSign", "Varcher(10)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "digital", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "digitalname", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "graname", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "nextgraderate", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "nextgrade", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "credit1", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "credit2", "Varcher(20)");
                    Util.addTableColumn(db, ClassUtils.getTableName(UserBean.class), "copywriting_credit", "Varcher(20)");
                }
            });
            List<UserBean> users = fdb.findAll(UserBean.class);
            if (users != null && users.size() > 0) {
                // Only the first stored row is used as the current user.
                UserBean bean = users.get(0);
                Variable.SETTING_USER_NAME = bean.getNick_name();
                Variable.SETTING_USER_TOKEN = bean.getAccess_token();
                Variable.SETTING_USER_ID = bean.getMember_id();
                Variable.SETTING_USER_AVATAR = bean.getAvatar();
                Variable.SETTING_USER_TYPE = bean.getType();
                Variable.SETTING_USER_MOBILE = bean.getMobile();
                Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
            }

            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_member");
                DataRequestUtil mDataRequestUtil = DataRequestUtil.getInstance(c);
                mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        // An error marker anywhere in the response logs the user out, deleting all
                        // stored users and clearing the session fields. Network errors have no
                        // listener and keep the session.
                        if (!TextUtils.isEmpty(response) && (response.contains("ErrorCode") || response.contains("ErrorText"))) {
                            fdb.deleteByWhere(UserBean.class, null);
                            Variable.SETTING_USER_NAME = "";
                            Variable.SETTING_USER_TOKEN = "";
                            Variable.SETTING_USER_ID = "";
                            Variable.SETTING_USER_AVATAR = "";
                            Variable.SETTING_USER_TYPE = "";
                            Variable.SETTING_USER_MOBILE = "";
                            Variable.IS_EXIST_PASSWORD = "";
                        }
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initVariableParams(Context c, SharedPreferenceService sf) {
        Variable.NO_WIFI_NO_PIC = sf.get("No_Wifi_No_Pic", false);
    }


}
