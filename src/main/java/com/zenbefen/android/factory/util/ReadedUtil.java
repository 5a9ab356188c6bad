/*
 * Records and checks which content ids the user has read, keeping each id both in the in-memory
 * set Variable.READED_ITEM_IDS and as a DBReadedBean row in a FinalDb table. Writes happen only
 * when Util.isConnected() is true, while lookups always query the database.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.DBReadedBean;
import com.zenbefen.android.factory.variable.Variable;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class ReadedUtil {

    public static void saveReaded(FinalDb fdb, String module_id, String id) {
        if (Util.isConnected()) {
            Variable.READED_ITEM_IDS.add(id);
            // Deleting before saving keeps a single row per id when the same item is read again.
            fdb.deleteByWhere(DBReadedBean.class, "dataId='" + String.valueOf(id).replace("'", "''") + "'");
            DBReadedBean rb = new DBReadedBean();
            rb.setDataId(id);
            rb.setModule_id(module_id);
            fdb.save(rb);
        }
    }

    public static void saveReaded(FinalDb fdb, DBReadedBean b) {
        if (Util.isConnected()) {
            Variable.READED_ITEM_IDS.add(b.getDataId());
            fdb.deleteByWhere(DBReadedBean.class, "dataId='" + String.valueOf(b.getDataId()).replace("'", "''") + "'");
            fdb.save(b);
        }
    }

    /**
     * Returns true when at least one row matches, whatever the connectivity; the in-memory set is
     * not consulted.
     */
    public static boolean isReaded(FinalDb fdb, String id) {
        List<DBReadedBean> list = fdb.findAllByWhere(DBReadedBean.class, "dataId='" + String.valueOf(id).replace("'", "''") + "'");
        return list != null && list.size() >= 1;
    }
}
