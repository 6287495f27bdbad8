// Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils keeps entity objects in an SQLite database of the app.
// A class is a table (@Table name, else the class's simple name, created on first use); its non-static,
// non-transient fields of type String, int, long, boolean, double, float (or their wrappers) are the columns,
// named as the fields; the @Id field is the primary key (an int id of 0 is given by SQLite on save).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final Map<String, DbUtils> instances = new HashMap<>();

    private final Context context;
    private final String dbName;
    private SQLiteDatabase database;

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils dbUtils = instances.get(dbName);
        if (dbUtils == null) {
            dbUtils = new DbUtils(context.getApplicationContext(), dbName);
            instances.put(dbName, dbUtils);
        }
        return dbUtils;
    }

    public void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            String table = createTable(type);
            List<Field> fields = columns(type);
            Field id = idField(fields);
            ContentValues values = values(entity, fields);
            // save writes SQLite's new row id back into an int @Id that was 0 or null; xUtils 2
            // does that only in saveBindingId, and its save leaves the entity's id unset.
            boolean autoId = (id.getType() == int.class || id.getType() == Integer.class)
                    && (id.get(entity) == null || (Integer) id.get(entity) == 0);
            if (autoId) {
                values.remove(id.getName());
            }
            long rowId = db().insertOrThrow(table, null, values);
            if (autoId) {
                id.set(entity, (int) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return query(type, null, null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector.getEntityType(), selector.getWhereBuilder(), null);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<?> list = query(selector.getEntityType(), selector.getWhereBuilder(), "1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /** Updates the given columns (all when none are named) of the row with the entity's id. */
    public void update(Object entity, String... columns) throws DbException {
        try {
            Class<?> type = entity.getClass();
            String table = createTable(type);
            List<Field> fields = columns(type);
            Field id = idField(fields);
            ContentValues values = values(entity, fields);
            values.remove(id.getName());
            if (columns.length > 0) {
                for (String key : new HashSet<>(values.keySet())) {
                    if (!Arrays.asList(columns).contains(key)) {
                        values.remove(key);
                    }
                }
            }
            db().update(table, values, id.getName() + "=?", new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            String table = createTable(entity.getClass());
            Field id = idField(columns(entity.getClass()));
            db().delete(table, id.getName() + "=?", new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes the rows matching whereBuilder; all rows when it is null. */
    public void delete(Class<?> type, WhereBuilder whereBuilder) throws DbException {
        try {
            db().delete(createTable(type), whereBuilder == null ? null : whereBuilder.getWhereClause(),
                    whereBuilder == null ? null : whereBuilder.getWhereArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private SQLiteDatabase db() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    private <T> List<T> query(Class<T> type, WhereBuilder whereBuilder, String limit) throws DbException {
        try {
            String table = createTable(type);
            List<Field> fields = columns(type);
            Cursor cursor = db().query(table, null, whereBuilder == null ? null : whereBuilder.getWhereClause(),
                    whereBuilder == null ? null : whereBuilder.getWhereArgs(), null, null, null, limit);
            try {
                List<T> list = new ArrayList<>();
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T entity = constructor.newInstance();
                    for (Field field : fields) {
                        int i = cursor.getColumnIndex(field.getName());
                        if (i >= 0 && !cursor.isNull(i)) {
                            field.set(entity, read(cursor, i, field.getType()));
                        }
                    }
                    list.add(entity);
                }
                return list;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Creates the entity's table if it does not exist yet; returns its name. */
    private String createTable(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        // Without @Table the table is named by the class's simple name here, whereas xUtils 2 uses
        // the full class name with its dots turned into underscores.
        String name = table != null ? table.name() : type.getSimpleName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i > 0 ? ", " : "").append(field.getName()).append(' ').append(sqlType(field.getType()));
            if (field.isAnnotationPresent(Id.class)) {
                sql.append(field.getType() == int.class || field.getType() == Integer.class
                        ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        db().execSQL(sql.append(')').toString());
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only String and int, long, boolean, double, float (or their wrappers) become
                // columns here, each named exactly as its field. A field of any other type, such
                // as java.util.Date or byte[], is skipped without error, and @Column renaming is
                // not read. xUtils 2 stores those types through its column converters and honours
                // @Column.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(List<Field> fields) {
        for (Field field : fields) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        // With no @Id field this throws, and save, update and delete(entity) wrap it in
        // DbException; xUtils 2 instead falls back to a field named id or _id.
        throw new IllegalArgumentException("no @Id field");
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return null;
    }

    private static ContentValues values(Object entity, List<Field> fields) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value = field.get(entity);
            String key = field.getName();
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).longValue());
            } else {
                values.put(key, (String) value);
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) return cursor.getString(i);
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == double.class || t == Double.class) return cursor.getDouble(i);
        return cursor.getFloat(i);
    }
}
