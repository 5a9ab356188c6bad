/*
 * Starts and toggles push notifications through one of two helper classes, JPushInitUtil or
 * AvosInitUtil, which are reached only by reflection on their class names. Each private helper
 * looks up a static method by its exact name and parameter types and calls it with a null
 * receiver. Any failure, such as a missing class or method, is printed and otherwise ignored. The
 * service is chosen either by an explicit push_type string or by the "push_type" entry in
 * ConfigureUtils.template_map, which defaults to "jpush".
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.file.SharedPreferenceService;

import java.lang.reflect.Method;

public class PushUtil {
    /**
     * Only the exact string "jpush" selects JPush; anything else, including null, "avos" or an
     * unknown name, falls through to AVOS.
     */
    public static void initPush(String push_type) {
        if (TextUtils.equals("jpush", push_type)) {
            initJPush();
        } else {
            initAVOS();
        }
    }

    private static void initJPush() {
        try {
            Class<?> className = Class.forName("com.zenbefen.android.factory.JPushInitUtil");
            Method method = className.getMethod("initJPush", Context.class);
            // The receiver is null, so initJPush must be static on the target class; the
            // application instance is passed as the Context.
            method.invoke(null, BaseApplication.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void initAVOS() {
        try {
            Class<?> className = Class.forName("com.zenbefen.android.factory.AvosInitUtil");
            Method method = className.getMethod("initAVOS", Context.class, String.class, String.class);
            // The AVOS app id and key are read from string resources and passed along with the
            // application Context.
            method.invoke(null, BaseApplication.getInstance(), BaseApplication.getInstance().getResources().getString(R.string.avos_appid), BaseApplication.getInstance().getResources().getString(R.string.avos_appkey));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selection here is the reverse of initPush(String): only "avos" picks AVOS, and every other
     * value picks JPush, including the "jpush" default used when the key is missing.
     */
    public static void initPush(Context c, SharedPreferenceService sf) {
        String base_theme_push_type = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "push_type", "jpush");
        if (!TextUtils.equals("avos", base_theme_push_type)) {
            initJpush(c, sf);
        } else {
            initAvPush(c, sf);
        }
    }

    private static void initJpush(Context c, SharedPreferenceService sf) {
        try {
            Class<?> className = Class.forName("com.zenbefen.android.factory.JPushInitUtil");
            // Method lookup is case-sensitive, so this finds initJpush(Context,
            // SharedPreferenceService), a different method from the initJPush(Context) called
            // above.
            Method method = className.getMethod("initJpush", Context.class, SharedPreferenceService.class);
            method.invoke(null, c,sf);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initAvPush(Context c, SharedPreferenceService sf) {
        try {
            Class<?> className = Class.forName("com.zenbefen.android.factory.AvosInitUtil");
            Method method = className.getMethod("initAvPush", Context.class, SharedPreferenceService.class);
            method.invoke(null, c, sf);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isReceive picks the method name, "openPush" or "closePush", and the configured service picks
     * the helper; for example, isReceive false with push_type "avos" calls
     * AvosInitUtil.closePush(Context).
     */
    public static void setPushType(Context mContext, boolean isReceive) {
        if (isReceive){
            String push_type = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "push_type", "jpush");
            if (TextUtils.equals("avos", push_type)) {
                setAvPush(mContext, "openPush");
            } else {
                setJPushType("openPush");
            }
        }else{
            String push_type = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "push_type", "jpush");
            if (TextUtils.equals("avos", push_type)) {
                setAvPush(mContext, "closePush");
            } else {
                setJPushType("closePush");
            }
        }
    }

    private static void setJPushType(String handleType) {
        try {
            Class<?> className = Class.forName("com.zenbefen.android.factory.JPushInitUtil");
            // The JPush toggles take no arguments, while the AVOS toggles below take a Context.
            Method method = className.getMethod(handleType);
            method.invoke(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAvPush(Context c, String handleType) {
        try {
            Class<?> className = Class.forName("com.zenbefen.android.factory.AvosInitUtil");
            Method method = className.getMethod(handleType, Context.class);
            method.invoke(null, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
