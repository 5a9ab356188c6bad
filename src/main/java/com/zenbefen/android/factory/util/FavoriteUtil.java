/*
 * Stores and queries favourite items in a FinalDb table of FavorBean rows, keyed by the pair
 * data_id and module_id. handlerFavor toggles an item based on its current state. It either
 * deletes the pair's rows, or builds a bean from the item's data map and saves it, and then
 * notifies a HandleFavor callback. Every WHERE clause is built by string concatenation, with
 * single quotes doubled by escapeSql.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.bean.FavorBean;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class FavoriteUtil {

    /**
     * Keys looked up in the item data map by handlerFavor; _ID supplies the bean's data_id.
     */
    public static final String _ID = "id";
    public static final String _PIC1 = "pic1";
    public static final String _PIC2 = "pic2";
    public static final String _PIC3 = "pic3";
    public static final String _TITLE = "title";
    public static final String _MODULE_ID = "module_id";
    public static final String _COUNT = "count";

    // Doubles single quotes so values can be placed inside quoted SQL literals
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static void addFavor(FinalDb fdb, FavorBean bean) {
        // Deleting the pair's existing rows before saving means repeated adds through this method
        // leave one row per data_id and module_id.
        fdb.deleteByWhere(FavorBean.class, "data_id='" + escapeSql(bean.getData_id()) + "' and module_id='"
                + escapeSql(bean.getModule_id()) + "'");
        fdb.save(bean);
    }

    public static void removeFavor(FinalDb fdb, String data_id, String module_id) {
        fdb.deleteByWhere(FavorBean.class, "data_id='" + escapeSql(data_id) + "' and module_id='"
                + escapeSql(module_id) + "'");
    }

    public static boolean isFavor(FinalDb fdb, String data_id, String module_id) {
        try {
            @SuppressWarnings("unchecked")
            List<FavorBean> mList = fdb.findAllByWhere(FavorBean.class,
                    "data_id='" + escapeSql(data_id) + "' and module_id='" + escapeSql(module_id) + "'");
            if (mList != null && mList.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<FavorBean> getFavorList(FinalDb fdb) {
        @SuppressWarnings("unchecked")
        List<FavorBean> mList = fdb.findAllByWhere(FavorBean.class, null, " save_time ");
        return mList;
    }

    // 根据module_id获取当前模块下收藏内容
    public static List<FavorBean> getFavorListByModule(FinalDb fdb, String module_id) {
        @SuppressWarnings("unchecked")
        List<FavorBean> mList = fdb.findAllByWhere(FavorBean.class,
                "module_id=" + "'" + escapeSql(module_id) + "'", " save_time ");
        return mList;
    }

    public static void handlerFavor(boolean isFavorite, FinalDb fdb, Map<String, String> data,
            HandleFavor handleFavor) {
        // isFavorite is the item's current state: true removes it, false adds it; the callback
        // fires only after the database call returns.
        if (isFavorite) {
            removeFavor(fdb, data.get(FavoriteUtil._ID), data.get(FavoriteUtil._MODULE_ID));
            handleFavor.removeFavorite();
        } else {
            FavorBean bean = new FavorBean();
            // The save time is the current epoch milliseconds stored as a string.
            bean.setSave_time(System.currentTimeMillis() + "");
            bean.setTitle(data.get(FavoriteUtil._TITLE));
            // Picture fields are set only when non-empty, so absent or blank pictures leave the
            // bean's own values.
            if (!TextUtils.isEmpty(data.get(FavoriteUtil._PIC1))) {
                bean.setPic1(data.get(FavoriteUtil._PIC1));
            }
            if (!TextUtils.isEmpty(data.get(FavoriteUtil._PIC2))) {
                bean.setPic2(data.get(FavoriteUtil._PIC2));
            }
            if (!TextUtils.isEmpty(data.get(FavoriteUtil._PIC3))) {
                bean.setPic3(data.get(FavoriteUtil._PIC3));
            }
            bean.setModule_id(data.get(FavoriteUtil._MODULE_ID));
            bean.setData_id(data.get(FavoriteUtil._ID));
            bean.setCount(data.get(FavoriteUtil._COUNT));
            addFavor(fdb, bean);
            handleFavor.addFavorite();
        }
    }
    
    public static void isFavor(IsFavor isFavor){
    	// Only forwards to the callback; nothing is read from the database.
    	isFavor.isFavorite();
    }

    public interface HandleFavor {
        public void addFavorite();

        public void removeFavorite();
    }
    
    public interface IsFavor{
    	public void isFavorite();
    }
}
