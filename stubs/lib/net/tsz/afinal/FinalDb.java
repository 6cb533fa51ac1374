// Stand-in for afinal's FinalDb (net.tsz.afinal): stores entity objects in SQLite, one table per class (full class
// name, dots as underscores), one column per stored field (static and @Transient fields skipped). The key is the
// @Id field, else the field "id" or "_id"; an int/long key autoincrements and is set back on save.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
    private static final String TAG = "FinalDb";
    private static final Map<String, FinalDb> instances = new LinkedHashMap<>();
    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<String> checkedTables = new HashSet<>();

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private FinalDb(Context context, String dbName, boolean debug, int version, final DbUpdateListener listener) {
        this.debug = debug;
        db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                    return;
                }
                // Without a listener an upgrade starts over: every table is dropped.
                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
                List<String> tables = new ArrayList<>();
                while (c.moveToNext()) tables.add(c.getString(0));
                c.close();
                for (String t : tables) db.execSQL("DROP TABLE IF EXISTS " + t);
            }
        }.getWritableDatabase();
    }

    public static synchronized FinalDb create(Context context, String dbName, boolean debug, int dbVersion, DbUpdateListener listener) {
        FinalDb finalDb = instances.get(dbName);
        if (finalDb == null) {
            finalDb = new FinalDb(context, dbName, debug, dbVersion, listener);
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        Field key = keyField(clazz);
        ContentValues values = values(entity, !isAutoKey(key));
        debugSql("INSERT INTO " + table(clazz) + " " + values);
        long rowId = db.insert(table(clazz), null, values);
        // The new row id is written back into an int or long key; afinal's save leaves the key
        // alone, and only its saveBindId sets it.
        if (rowId != -1 && isAutoKey(key)) {
            try {
                if (key.getType() == int.class || key.getType() == Integer.class) key.set(entity, (int) rowId);
                else key.set(entity, rowId);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void update(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        Field key = keyField(clazz);
        Object id = get(key, entity);
        // For a null key this stub throws IllegalArgumentException, where afinal throws its own
        // DbException.
        if (id == null) throw new IllegalArgumentException("update: " + clazz.getName() + " has no key value");
        debugSql("UPDATE " + table(clazz) + " WHERE " + column(key) + "=" + id);
        db.update(table(clazz), values(entity, false), column(key) + "=?", new String[]{String.valueOf(id)});
    }

    public void delete(Object entity) {
        deleteById(entity.getClass(), get(keyField(entity.getClass()), entity));
    }

    public void deleteById(Class<?> clazz, Object id) {
        checkTable(clazz);
        debugSql("DELETE FROM " + table(clazz) + " WHERE " + column(keyField(clazz)) + "=" + id);
        // A null id is not rejected in this stub but bound as the text "null", while afinal throws
        // a DbException for a null id.
        db.delete(table(clazz), column(keyField(clazz)) + "=?", new String[]{String.valueOf(id)});
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        checkTable(clazz);
        String sql = "SELECT * FROM " + table(clazz) + (strWhere == null || strWhere.isEmpty() ? "" : " WHERE " + strWhere);
        debugSql(sql);
        List<T> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                T entity = clazz.newInstance();
                for (Field f : fields(clazz)) {
                    int i = c.getColumnIndex(column(f));
                    if (i >= 0 && !c.isNull(i)) f.set(entity, read(c, i, f.getType()));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private void checkTable(Class<?> clazz) {
        String table = table(clazz);
        if (checkedTables.contains(table)) return;
        Field key = keyField(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (\"").append(column(key))
                .append(isAutoKey(key) ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\" TEXT PRIMARY KEY");
        for (Field f : fields(clazz)) {
            if (!f.equals(key)) sql.append(", \"").append(column(f)).append("\"");
        }
        sql.append(")");
        debugSql(sql.toString());
        db.execSQL(sql.toString());
        checkedTables.add(table);
    }

    private static String table(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }

    private static String column(Field f) {
        Id id = f.getAnnotation(Id.class);
        return id != null && !id.column().isEmpty() ? id.column() : f.getName();
    }

    /** Stored fields: non-static, non-@Transient fields of a simple type, the class's own and its superclasses'. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Transient.class) || !simple(f.getType())) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static boolean simple(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Float.class
                || t == Double.class || t == Short.class || t == Byte.class || t == Boolean.class || t == Character.class
                || t == java.util.Date.class;
    }

    private static Field keyField(Class<?> clazz) {
        Field byName = null;
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(Id.class)) return f;
            if (byName == null && (f.getName().equals("id") || f.getName().equals("_id"))) byName = f;
        }
        if (byName == null) throw new IllegalArgumentException(clazz.getName() + " has no @Id, id or _id field");
        return byName;
    }

    private static boolean isAutoKey(Field key) {
        Class<?> t = key.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private ContentValues values(Object entity, boolean withKey) {
        Field key = keyField(entity.getClass());
        ContentValues v = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            if (f.equals(key) && !withKey) continue;
            Object o = get(f, entity);
            if (o == null) v.putNull(column(f));
            else if (o instanceof Boolean) v.put(column(f), (Boolean) o ? 1 : 0);
            else if (o instanceof java.util.Date) v.put(column(f), ((java.util.Date) o).getTime());
            else if (o instanceof Double || o instanceof Float) v.put(column(f), ((Number) o).doubleValue());
            else if (o instanceof Number) v.put(column(f), ((Number) o).longValue());
            else v.put(column(f), o.toString());
        }
        return v;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == char.class || t == Character.class) return c.getString(i).charAt(0);
        return new java.util.Date(c.getLong(i));
    }

    private void debugSql(String sql) {
        if (debug) Log.d(TAG, sql);
    }
}
