// Stand-in for Sugar ORM (com.github.satyan:sugar): SugarRecord over the app's SQLite database
// (SugarContext). One table per record class (ProfileTable -> PROFILE_TABLE), one column per
// instance field (camelCase -> UPPER_SNAKE, e.g. appId -> APP_ID), plus ID. Values are always
// bound as parameters.
package com.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orm.dsl.NotNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class SugarRecord {
    protected Long id = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Inserts the row, or replaces the row with the same id; returns the id.
     */
    public long save() {
        SQLiteDatabase db = database(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                put(values, toSqlName(field.getName()), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id != null) {
            values.put("ID", id);
        }
        id = db.insertWithOnConflict(tableName(getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    public boolean delete() {
        if (id == null) {
            return false;
        }
        return database(getClass()).delete(tableName(getClass()), "ID = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public static <T> T findById(Class<T> type, Long id) {
        if (id == null) {
            return null;
        }
        List<T> list = find(type, "ID = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findById(Class<T> type, Integer id) {
        return findById(type, id == null ? null : Long.valueOf(id));
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        Cursor cursor = database(type).query(tableName(type), null, whereClause, whereArgs, null, null, null);
        List<T> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                result.add(read(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static <T> List<T> listAll(Class<T> type) {
        return find(type, null);
    }

    public static <T> int deleteAll(Class<T> type) {
        return database(type).delete(tableName(type), null, null);
    }

    // --- mapping ---

    static String tableName(Class<?> type) {
        return toSqlName(type.getSimpleName());
    }

    static String toSqlName(String name) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && Character.isLowerCase(name.charAt(i - 1))) {
                builder.append('_');
            }
            builder.append(Character.toUpperCase(c));
        }
        return builder.toString();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != SugarRecord.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    // The table is created (IF NOT EXISTS) before each use.
    private static synchronized SQLiteDatabase database(Class<?> type) {
        SQLiteDatabase db = SugarContext.getSugarContext().getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                .append(" (ID INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            sql.append(", ").append(toSqlName(field.getName())).append(' ').append(sqlType(field.getType()));
            if (field.isAnnotationPresent(NotNull.class)) {
                sql.append(" NOT NULL");
            }
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Short) {
            values.put(column, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static <T> T read(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T record = constructor.newInstance();
            ((SugarRecord) record).id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
            for (Field field : columns(type)) {
                int i = cursor.getColumnIndex(toSqlName(field.getName()));
                if (i < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        field.set(record, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    field.set(record, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    field.set(record, cursor.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    field.set(record, cursor.getShort(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(record, cursor.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(record, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    field.set(record, cursor.getFloat(i));
                } else if (t == String.class) {
                    field.set(record, cursor.getString(i));
                }
            }
            return record;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + type.getName(), e);
        }
    }
}
