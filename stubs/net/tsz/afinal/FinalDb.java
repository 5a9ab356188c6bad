// Stand-in for afinal's net.tsz.afinal.FinalDb (no registry serves afinal): keeps beans in SQLite
// through android.database.sqlite, one table per bean class, created on first use, with a column for
// each simple field and the field named id as primary key.
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.reflect.ClassUtils;

public class FinalDb {

    /** Told when the database is opened with a version other than the one it has. */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static final String TAG = "FinalDb";

    /** Field types that get a column; other fields are not stored. */
    private static final Set<Class<?>> SIMPLE = new HashSet<Class<?>>(Arrays.<Class<?>>asList(String.class,
            int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class, float.class,
            Float.class, double.class, Double.class, Date.class));

    /** One open database per file, shared by every create() for it. */
    private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();

    private final SQLiteDatabase db;
    private final boolean debug;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private FinalDb(SQLiteDatabase db, boolean debug) {
        this.db = db;
        this.debug = debug;
    }

    public static FinalDb create(Context context, String dbName, boolean isDebug) {
        return create(context, dbName, isDebug, 1, null);
    }

    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
            final DbUpdateListener updateListener) {
        String path = context.getDatabasePath(dbName).getPath();
        FinalDb fdb = instances.get(path);
        if (fdb == null || !fdb.db.isOpen()) {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are made when a bean class is first used.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // When no listener is given, this stub leaves the existing tables and rows as
                    // they are. afinal's own helper drops every table in that case.
                    if (updateListener != null) {
                        updateListener.onUpgrade(db, oldVersion, newVersion);
                    }
                }
            };
            fdb = new FinalDb(helper.getWritableDatabase(), isDebug);
            instances.put(path, fdb);
        }
        return fdb;
    }

    /** Inserts the bean; a numeric id that is 0 or null is given by the database and set on the bean. */
    public void save(Object entity) {
        Table table = table(entity.getClass());
        ContentValues values = new ContentValues();
        boolean newId = false;
        for (Field f : table.columns) {
            Object value = get(f, entity);
            if (f == table.id && table.autoId && (value == null || ((Number) value).longValue() == 0)) {
                newId = true;
                continue;
            }
            put(values, f.getName(), value);
        }
        debug("insert into " + table.name + " " + values);
        long rowId = db.insert(quote(table.name), quote(table.columns.get(0).getName()), values);
        // This stub writes the database's row id back into the bean's id field whenever the id was
        // 0 or null. afinal's save only inserts the row and leaves the bean unchanged; afinal
        // offers saveBindId when the id should be set.
        if (newId && rowId != -1) {
            Class<?> type = table.id.getType();
            set(table.id, entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
    }

    /** Deletes the rows the where clause selects; a null or empty clause deletes all rows. */
    public void deleteByWhere(Class<?> clazz, String strWhere) {
        Table table = table(clazz);
        String where = isEmpty(strWhere) ? null : strWhere;
        debug("delete from " + table.name + (where == null ? "" : " where " + where));
        db.delete(quote(table.name), where, null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    /** A raw list: callers assign it to a typed list, or cast it, with a Class<?> in hand. */
    @SuppressWarnings("rawtypes")
    public List findAllByWhere(Class<?> clazz, String strWhere) {
        return findAllByWhere(clazz, strWhere, null);
    }

    /** The beans of the rows the where clause selects (all for null or empty), in the given order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List findAllByWhere(Class<?> clazz, String strWhere, String orderBy) {
        Table table = table(clazz);
        String where = isEmpty(strWhere) ? null : strWhere;
        String order = isEmpty(orderBy) ? null : orderBy;
        debug("select * from " + table.name + (where == null ? "" : " where " + where)
                + (order == null ? "" : " order by " + order));
        List list = new ArrayList();
        Cursor cursor = db.query(quote(table.name), null, where, null, null, null, order);
        try {
            while (cursor.moveToNext()) {
                list.add(read(table, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** A bean class's table, created in the database the first time the class is used. */
    private synchronized Table table(Class<?> clazz) {
        Table table = tables.get(clazz);
        if (table == null) {
            table = new Table(clazz);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
            for (int i = 0; i < table.columns.size(); i++) {
                Field f = table.columns.get(i);
                sql.append(i == 0 ? "" : ", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
                if (f == table.id) {
                    sql.append(table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            sql.append(')');
            debug(sql.toString());
            db.execSQL(sql.toString());
            tables.put(clazz, table);
        }
        return table;
    }

    private Object read(Table table, Cursor cursor) {
        Object entity;
        try {
            Constructor<?> constructor = table.clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot make a " + table.clazz.getName(), e);
        }
        for (Field f : table.columns) {
            int i = cursor.getColumnIndex(f.getName());
            if (i < 0 || (cursor.isNull(i) && f.getType().isPrimitive())) {
                continue;
            }
            Class<?> type = f.getType();
            Object value;
            if (cursor.isNull(i)) {
                value = null;
            } else if (type == String.class) {
                value = cursor.getString(i);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(i);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(i);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(i) != 0;
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(i);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(i);
            } else {
                value = new Date(cursor.getLong(i));
            }
            set(f, entity, value);
        }
        return entity;
    }

    private static void put(ContentValues values, String column, Object value) {
        String key = quote(column);
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, ((Number) value).longValue());
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private void debug(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    /** A bean class's table: its name, its columns (its and its superclasses' simple fields) and id. */
    private static final class Table {
        final Class<?> clazz;
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        boolean autoId;

        Table(Class<?> clazz) {
            this.clazz = clazz;
            this.name = ClassUtils.getTableName(clazz);
            Set<String> names = new HashSet<String>();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || !SIMPLE.contains(f.getType()) || !names.add(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    Class<?> type = f.getType();
                    // Only a field named exactly id, of String or an integer type, becomes the
                    // primary key here. afinal also picks a field marked with its Id annotation,
                    // or one named _id.
                    if ("id".equals(f.getName()) && (type == String.class || type == int.class
                            || type == Integer.class || type == long.class || type == Long.class)) {
                        id = f;
                        autoId = type != String.class;
                    }
                }
            }
            if (columns.isEmpty()) {
                throw new IllegalArgumentException(clazz.getName() + " has no field to store");
            }
        }
    }
}
