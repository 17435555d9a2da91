// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.db.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How DbUtils maps an entity class to a table (a helper of this stand-in): table = @Table name
 * or the simple class name; columns = every non-static, non-@Transient field of the class and its
 * superclasses whose type is a String, number or boolean, named by @Id/@Column or the field name;
 * the id = the @Id field, else a field named "id" or "_id".
 */
public final class EntityTable {
    private static final Map<Class<?>, EntityTable> TABLES = new ConcurrentHashMap<>();

    public final String name;
    final Class<?> type;
    final Map<Field, String> columns = new LinkedHashMap<>();
    final List<Field> finders = new ArrayList<>();
    Field id;

    public static EntityTable get(Class<?> type) {
        EntityTable t = TABLES.get(type);
        if (t == null) TABLES.put(type, t = new EntityTable(type));
        return t;
    }

    private EntityTable(Class<?> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null && !table.name().isEmpty() ? table.name() : type.getSimpleName();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class)) continue;
                f.setAccessible(true);
                if (f.isAnnotationPresent(Finder.class)) {
                    finders.add(f);
                } else if (sqlType(f.getType()) != null) {
                    Id idMark = f.getAnnotation(Id.class);
                    Column col = f.getAnnotation(Column.class);
                    String column = idMark != null && !idMark.column().isEmpty() ? idMark.column()
                            : col != null ? col.column() : f.getName();
                    columns.put(f, column);
                    if (idMark != null) id = f;
                }
            }
        }
        if (id == null) {
            for (Field f : columns.keySet()) if (f.getName().equals("id") || f.getName().equals("_id")) id = f;
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return null;
    }

    /** An int/long id: the database numbers rows saved with it left at 0 (or null). */
    public boolean isAutoId() {
        return id != null && sqlType(id.getType()).equals("INTEGER") && id.getType() != boolean.class
                && id.getType() != Boolean.class;
    }

    public String idColumn() {
        return id == null ? null : columns.get(id);
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        String sep = "";
        for (Map.Entry<Field, String> e : columns.entrySet()) {
            sql.append(sep).append('"').append(e.getValue()).append("\" ").append(sqlType(e.getKey().getType()));
            // The id column is declared without AUTOINCREMENT, so SQLite may reuse the number of a
            // deleted last row. xUtils declares an int/long id as INTEGER PRIMARY KEY
            // AUTOINCREMENT.
            if (e.getKey() == id) sql.append(" PRIMARY KEY");
            sep = ", ";
        }
        return sql.append(')').toString();
    }

    /** True when the entity's auto id is unset (so the database is to number it). */
    public boolean idUnset(Object entity) {
        if (!isAutoId()) return false;
        Object v = get(id, entity);
        return v == null || ((Number) v).longValue() == 0;
    }

    public void setId(Object entity, long rowId) {
        Class<?> t = id.getType();
        Object value;
        if (t == int.class || t == Integer.class) value = (int) rowId;
        else if (t == short.class || t == Short.class) value = (short) rowId;
        else value = rowId;
        set(id, entity, value);
    }

    /** The entity's column values; the id is left out when the database is to number it. */
    public ContentValues values(Object entity) {
        boolean skipId = idUnset(entity);
        ContentValues cv = new ContentValues();
        for (Map.Entry<Field, String> e : columns.entrySet()) {
            if (skipId && e.getKey() == id) continue;
            Object v = get(e.getKey(), entity);
            String col = e.getValue();
            if (v == null) cv.putNull(col);
            else if (v instanceof String) cv.put(col, (String) v);
            else if (v instanceof Boolean) cv.put(col, (Boolean) v ? 1 : 0);
            else if (v instanceof Double || v instanceof Float) cv.put(col, ((Number) v).doubleValue());
            else cv.put(col, ((Number) v).longValue());
        }
        return cv;
    }

    /** A new entity from the cursor's current row, its @Finder fields set to loaders over db. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T read(Cursor c, DbUtils db) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object entity = ctor.newInstance();
        for (Map.Entry<Field, String> e : columns.entrySet()) {
            int i = c.getColumnIndex(e.getValue());
            if (i < 0) continue;
            Field f = e.getKey();
            Class<?> t = f.getType();
            if (c.isNull(i)) {
                if (!t.isPrimitive()) f.set(entity, null);
            } else if (t == String.class) f.set(entity, c.getString(i));
            else if (t == int.class || t == Integer.class) f.set(entity, c.getInt(i));
            else if (t == long.class || t == Long.class) f.set(entity, c.getLong(i));
            else if (t == short.class || t == Short.class) f.set(entity, c.getShort(i));
            else if (t == boolean.class || t == Boolean.class) f.set(entity, c.getInt(i) != 0);
            else if (t == double.class || t == Double.class) f.set(entity, c.getDouble(i));
            else f.set(entity, c.getFloat(i));
        }
        for (Field f : finders) {
            Finder finder = f.getAnnotation(Finder.class);
            Class target = (Class) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            Object value = null;
            for (Map.Entry<Field, String> e : columns.entrySet()) {
                if (e.getValue().equals(finder.valueColumn())) value = get(e.getKey(), entity);
            }
            f.set(entity, new FinderLazyLoader(db, target, finder.targetColumn(), value));
        }
        return (T) entity;
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
