package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleUtil {

    /**
     * 模块中是否有footer
     */
    public static boolean isFooter(String m) {
        // A new list is built on each call. Null input returns false.
        String[] ms = {"live", "vod", "news", "special", "tuji"};
        List<String> list = new ArrayList<String>(Arrays.asList(ms));
        return list.contains(m);
    }

    /**
     * Any other module returns "". "news" only gets a label when flag is true. Null m throws.
     */
    public static String getModuleLabModuleText(String m, boolean flag) {
        String id = "";
        if (m.equals("live")) {
            id = "直播";
        } else if (m.equals("vod")) {
            id = "视频";
        } else if (m.equals("special")) {
            id = "专题";
        } else if (m.equals("tuji")) {
            id = "图集";
        } else if (m.equals("newfeature")) {
            id = "新功能";
        } else if (m.equals("news") && flag) {
            id = "资讯";
        }
        return id;
    }

    public static String getModuleLabModuleText(String m) {
        return getModuleLabModuleText(m, false);
    }

    /**
     * Returns 0 for unknown modules, so callers must check for 0 before using the value as a
     * resource id. Live and vod share the video label.
     */
    public static int getModuleLabText(String m) {
        int id = 0;
        if (m.equals("live")) {
            id = R.string.module_lab_text_video;
        } else if (m.equals("vod")) {
            id = R.string.module_lab_text_video;
        } else if (m.equals("special")) {
            id = R.string.module_lab_text_alltext;
        } else if (m.equals("tuji")) {
            id = R.string.module_lab_text_photo;
        } else if (m.equals("news")) {
            id = R.string.module_lab_text_alltext;
        }
        return id;
    }

}
