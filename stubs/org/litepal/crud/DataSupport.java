/*
 * Stand-in for the LitePal library (not served by any registry): the members this app calls,
 * storing rows in SQLite for real. Written from the app's calls.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Base of a stored model. A model class is a table named after the class (lower case); each
 * non-static field of a plain type is a column named after the field (lower case), beside the
 * row id.
 */
public class DataSupport {

    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    protected void assignBaseObjId(long id) {
        baseObjId = id;
    }

    /**
     * Inserts this model as a new row, or updates its row when it has one. False when the
     * database refuses it (a unique or not-null column, say).
     */
    public synchronized boolean save() {
        SQLiteDatabase db = table(getClass());
        try {
            if (baseObjId > 0 && isStored(db)) {
                return db.update(tableName(getClass()), values(), "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insertOrThrow(tableName(getClass()), null, values());
            baseObjId = id;
            return id > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Updates the rows that match the conditions ("column = ?" and its arguments) with this
     * model's fields that are set, or inserts this model when none does.
     */
    public synchronized boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        SQLiteDatabase db = table(getClass());
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        Cursor cursor = db.query(tableName(getClass()), new String[]{"id"}, conditions[0], args, null, null, null);
        List<Long> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        } finally {
            cursor.close();
        }
        if (ids.isEmpty()) {
            baseObjId = 0;
            return save();
        }
        try {
            ContentValues values = values();
            for (String key : new ArrayList<>(values.keySet())) {
                if (values.get(key) == null) values.remove(key);
            }
            db.update(tableName(getClass()), values, conditions[0], args);
            baseObjId = ids.get(0);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Deletes this model's row; the number of rows deleted.
     */
    public synchronized int delete() {
        if (baseObjId <= 0) return 0;
        int count = table(getClass()).delete(tableName(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return count;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = where == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        return table(modelClass).delete(tableName(modelClass), where, args);
    }

    /**
     * The stored fields as JSON, keyed by field name.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Field field : columns(getClass())) {
            try {
                json.put(field.getName(), field.get(this));
            } catch (IllegalAccessException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    /**
     * Sets the stored fields whose names are keys of the JSON.
     */
    public DataSupport fromJson(JSONObject json) {
        for (Field field : columns(getClass())) {
            if (!json.has(field.getName())) continue;
            try {
                Class<?> type = field.getType();
                if (type == String.class) field.set(this, json.optString(field.getName()));
                else if (type == int.class) field.setInt(this, json.optInt(field.getName()));
                else if (type == long.class) field.setLong(this, json.optLong(field.getName()));
                else if (type == boolean.class) field.setBoolean(this, json.optBoolean(field.getName()));
                else if (type == double.class) field.setDouble(this, json.optDouble(field.getName()));
                else if (type == float.class) field.setFloat(this, (float) json.optDouble(field.getName()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    private boolean isStored(SQLiteDatabase db) {
        Cursor cursor = db.query(tableName(getClass()), new String[]{"id"}, "id = ?", new String[]{String.valueOf(baseObjId)}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        for (Field field : columns(getClass())) {
            String name = columnName(field);
            try {
                Object value = field.get(this);
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Number) values.put(name, value.toString());
                else values.put(name, value.toString());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    private static String columnName(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> cls = modelClass; cls != null && cls != DataSupport.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.ignore()) continue;
                if (sqlType(field.getType()) == null) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Only String and primitive fields map to a column here. LitePal also stores boxed numbers,
     * char and java.util.Date, which this stub leaves out of every table without notice.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == long.class || type == boolean.class || type == short.class || type == byte.class)
            return "INTEGER";
        if (type == double.class || type == float.class) return "REAL";
        return null;
    }

    /**
     * The open database, with the model's table made on first use.
     */
    static SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = tableName(modelClass);
        // A table made earlier keeps its columns even when the model gains fields, because no
        // schema upgrade runs here. LitePal alters its tables when the version in litepal.xml
        // rises.
        if (LitePal.firstUse(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.unique()) sql.append(" UNIQUE");
                if (column != null && !column.nullable()) sql.append(" NOT NULL");
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /**
     * Fills a new model from the cursor's current row.
     */
    static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0) continue;
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (type == String.class) field.set(model, null);
                } else if (type == String.class) field.set(model, cursor.getString(index));
                else if (type == int.class) field.setInt(model, cursor.getInt(index));
                else if (type == long.class) field.setLong(model, cursor.getLong(index));
                else if (type == boolean.class) field.setBoolean(model, cursor.getInt(index) != 0);
                else if (type == short.class) field.setShort(model, cursor.getShort(index));
                else if (type == byte.class) field.setByte(model, (byte) cursor.getInt(index));
                else if (type == double.class) field.setDouble(model, cursor.getDouble(index));
                else if (type == float.class) field.setFloat(model, cursor.getFloat(index));
            }
            ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
