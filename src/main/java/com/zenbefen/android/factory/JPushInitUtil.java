/*
 * Registers the device with JPush: initJpush tags it with build type, channel, ICCID, phone number
 * and version, uses the device token as alias, starts the service and applies the stored
 * notification preference. The other methods resume, stop or start push directly.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.InitUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInitUtil {

    public static void initJpush(Context c, SharedPreferenceService sf) {
        String debugOrRelease;
        if (Variable.IS_DEBUG) {
            debugOrRelease = "debug";
        } else {
            debugOrRelease = "release";
        }
        Util.logt("init", "该版本是：" + debugOrRelease);
        String phoneNum = Util.getPhoneNum(c);
        String iccid = Util.getICCID(c);
        //为空
        if (TextUtils.isEmpty(phoneNum)) {
            // Blank values are replaced by fixed digit strings so each tag slot still gets a
            // value.
            phoneNum = "00000000000";
        }
        if (TextUtils.isEmpty(iccid)) {
            iccid = "00000000000000000000";
        }
        // Dots become underscores, e.g. "1.2.3" gives "1_2_3"; a null version becomes the text
        // "null".
        String version_name = String.valueOf(Util.getVersionName(c)).replaceAll("\\.", "_");
        String[] sArray = new String[]{debugOrRelease, Util.getUmengChannel(c), iccid, phoneNum, version_name};
        // Keeps the tag order and drops duplicate values.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // A single invalid value aborts the whole method, so no tags, init or preference are
            // applied.
            if (!InitUtil.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        JPushInterface.setAliasAndTags(c, Util.getDeviceToken(c), tagSet);
        JPushInterface.init(c);
        // Defaults to receiving notifications when the preference has never been stored.
        Variable.IS_RECEIVE_NOTIFY = sf.get("is_receive_notify", true);
        if (Variable.IS_RECEIVE_NOTIFY) {
            JPushInterface.resumePush(c);
        } else {
            JPushInterface.stopPush(c);
        }
    }

    public static void openPush() {
        JPushInterface.resumePush(BaseApplication.getInstance());
    }

    public static void closePush() {
        JPushInterface.stopPush(BaseApplication.getInstance());
    }

    public static void initJPush(Context context) {
        JPushInterface.init(context);
    }
}
