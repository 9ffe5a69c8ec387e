// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: stores plain objects
// in SQLite, one table per class (named after the class), one column per field. The field "id"
// (int/long) is the auto-increment key. A field whose type has an "id" field is stored as that
// object's id and read back by it; an unsaved one is saved first. Dates are kept as milliseconds.
// All values are SQL parameters; a table is created on its first write.
package com.cdnoah.jeson;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cdnoah.jeson.db.sqlite.DbModelSelector;
import com.cdnoah.jeson.db.sqlite.Selector;
import com.cdnoah.jeson.db.table.DbModel;
import com.cdnoah.jeson.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbUtils {
    private static final String TAG = "DbUtils";
    private static final String DB_NAME = "jeson.db";
    private static DbUtils instance;

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(Context context) {
        database = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized DbUtils create(Context context) {
        if (instance == null) {
            instance = new DbUtils(context);
        }
        return instance;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    /**
     * Saves and sets the entity's id to the new row's id.
     */
    public void saveBindingId(Object entity) throws DbException {
        insert(entity, true);
    }

    public void update(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableExists(type)) return;
        beginTransaction();
        try {
            ContentValues values = toValues(entity);
            values.remove("id");
            log("UPDATE " + tableName(type) + " " + values);
            database.update(tableName(type), values, "id=?", new String[]{String.valueOf(getId(entity))});
            setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableExists(type)) return;
        beginTransaction();
        try {
            log("DELETE FROM " + tableName(type) + " WHERE id=" + getId(entity));
            database.delete(tableName(type), "id=?", new String[]{String.valueOf(getId(entity))});
            setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        if (!tableExists(entityType)) return null;
        List<T> list = query(entityType, "SELECT * FROM " + tableName(entityType) + " WHERE id=? LIMIT 1",
                new String[]{String.valueOf(idValue)});
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Null when nothing of this type was ever saved (no table).
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        if (!tableExists(type)) return null;
        return query(type, selector.toSql(tableName(type)), selector.getArgs());
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableExists(type)) return null;
        String sql = selector.toSql(tableName(type));
        log(sql);
        List<DbModel> result = new ArrayList<DbModel>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selector.getArgs());
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.add(cursor.getColumnName(i), cursor.getString(i));
                }
                result.add(model);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    private void insert(Object entity, boolean bindId) throws DbException {
        Class<?> type = entity.getClass();
        beginTransaction();
        try {
            createTableIfNotExists(type);
            ContentValues values = toValues(entity);
            if (getId(entity) == 0) {
                values.remove("id");
            }
            log("INSERT INTO " + tableName(type) + " " + values);
            long rowId = database.insertOrThrow(tableName(type), null, values);
            if (bindId) {
                setId(entity, rowId);
            }
            setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    private <T> List<T> query(Class<T> type, String sql, String[] args) throws DbException {
        log(sql);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                result.add(readEntity(type, cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    private <T> T readEntity(Class<T> type, Cursor cursor) throws DbException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field field : columnFields(type)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) continue;
                Class<?> ft = field.getType();
                Object value;
                if (ft == int.class || ft == Integer.class) value = cursor.getInt(index);
                else if (ft == long.class || ft == Long.class) value = cursor.getLong(index);
                else if (ft == short.class || ft == Short.class) value = cursor.getShort(index);
                else if (ft == byte.class || ft == Byte.class) value = (byte) cursor.getInt(index);
                else if (ft == boolean.class || ft == Boolean.class) value = cursor.getInt(index) != 0;
                else if (ft == double.class || ft == Double.class) value = cursor.getDouble(index);
                else if (ft == float.class || ft == Float.class) value = cursor.getFloat(index);
                else if (ft == String.class) value = cursor.getString(index);
                else if (ft == char.class || ft == Character.class) value = cursor.getString(index).charAt(0);
                else if (ft == byte[].class) value = cursor.getBlob(index);
                else if (ft == java.sql.Date.class) value = new java.sql.Date(cursor.getLong(index));
                else if (ft == Date.class) value = new Date(cursor.getLong(index));
                else value = findById(ft, cursor.getLong(index));
                field.set(entity, value);
            }
            return entity;
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private ContentValues toValues(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(entity.getClass())) {
                String name = field.getName();
                Object value = field.get(entity);
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Date) values.put(name, ((Date) value).getTime());
                else if (value instanceof Double || value instanceof Float) values.put(name, ((Number) value).doubleValue());
                else if (value instanceof Number) values.put(name, ((Number) value).longValue());
                else if (value instanceof byte[]) values.put(name, (byte[]) value);
                else if (value instanceof String || value instanceof Character) values.put(name, value.toString());
                else {
                    if (getId(value) == 0) {
                        saveBindingId(value);
                    }
                    values.put(name, getId(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    private void createTableIfNotExists(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type)).append(" (");
        boolean first = true;
        for (Field field : columnFields(type)) {
            if (!first) sql.append(", ");
            first = false;
            sql.append(field.getName()).append(' ');
            if (field.getName().equals("id")) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(columnType(field.getType()));
            }
        }
        sql.append(')');
        log(sql.toString());
        database.execSQL(sql.toString());
    }

    private static String columnType(Class<?> ft) {
        if (ft == double.class || ft == Double.class || ft == float.class || ft == Float.class) return "REAL";
        if (ft == String.class || ft == char.class || ft == Character.class) return "TEXT";
        if (ft == byte[].class) return "BLOB";
        return "INTEGER";
    }

    private boolean tableExists(Class<?> type) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName(type)});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    /**
     * The instance fields of the class and its superclasses that can be stored.
     */
    private static List<Field> columnFields(Class<?> type) {
        // No annotations are read: each stored field uses its own name as its column and only a
        // field named id is the key, whereas xUtils' DbUtils also honours @Table, @Column, @Id and
        // @Transient.
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
            for (Field field : t.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                if (!isStorable(field.getType())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isStorable(Class<?> ft) {
        if (ft.isPrimitive() || ft == String.class || ft == byte[].class || Date.class.isAssignableFrom(ft)
                || Number.class.isAssignableFrom(ft) || ft == Boolean.class || ft == Character.class) {
            return true;
        }
        return idField(ft) != null;
    }

    private static Field idField(Class<?> type) {
        for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
            try {
                Field field = t.getDeclaredField("id");
                if (field.getType() == int.class || field.getType() == long.class) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
            }
        }
        return null;
    }

    private static long getId(Object entity) throws DbException {
        Field field = idField(entity.getClass());
        if (field == null) throw new DbException("no int/long id field in " + entity.getClass().getName());
        try {
            return ((Number) field.get(entity)).longValue();
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void setId(Object entity, long id) throws DbException {
        Field field = idField(entity.getClass());
        try {
            if (field.getType() == int.class) field.setInt(entity, (int) id);
            else field.setLong(entity, id);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private void beginTransaction() {
        if (allowTransaction) database.beginTransaction();
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) database.setTransactionSuccessful();
    }

    private void endTransaction() {
        if (allowTransaction) database.endTransaction();
    }

    private void log(String sql) {
        if (debug) Log.d(TAG, sql);
    }
}
