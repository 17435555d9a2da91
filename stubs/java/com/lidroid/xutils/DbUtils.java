// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.EntityTable;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps annotated entities (see {@link EntityTable}) in an SQLite database of the app's
 * databases directory, creating each table on the first save; values are bound as parameters.
 * Reading a table that does not exist yet gives an empty list.
 */
public class DbUtils {
    private final SQLiteDatabase db;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (or creates) the database file {@code dbName}, i.e. context.getDatabasePath(dbName). */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** Whether saveAll writes its list in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Whether each statement is logged. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{EntityTable.get(entityType).name})) {
            return c.moveToFirst();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<>();
        if (!tableIsExist(selector.getEntityType())) return result;
        String sql = selector.getSql();
        log(sql);
        EntityTable table = EntityTable.get(selector.getEntityType());
        try (Cursor c = db.rawQuery(sql, selector.getArgs())) {
            while (c.moveToNext()) result.add(table.<T>read(c, this));
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    /** Inserts the entity; an auto id left at 0 gets the new row's number. */
    public void save(Object entity) throws DbException {
        write(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (allowTransaction) db.beginTransaction();
        try {
            for (Object entity : entities) write(entity, false);
            if (allowTransaction) db.setTransactionSuccessful();
        } finally {
            if (allowTransaction) db.endTransaction();
        }
    }

    /** Inserts the entity, or replaces the row that has its id. */
    public void saveOrUpdate(Object entity) throws DbException {
        write(entity, true);
    }

    /** Drops every table of the database. */
    public void dropDb() throws DbException {
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
            for (String t : tables) exec("DROP TABLE \"" + t.replace("\"", "\"\"") + '"');
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void write(Object entity, boolean replace) throws DbException {
        EntityTable table = EntityTable.get(entity.getClass());
        try {
            exec(table.createSql());
            boolean numbered = table.idUnset(entity);
            log((replace && !numbered ? "REPLACE INTO " : "INSERT INTO ") + table.name);
            long rowId = replace && !numbered
                    ? db.replaceOrThrow(table.name, null, table.values(entity))
                    : db.insertOrThrow(table.name, null, table.values(entity));
            if (numbered) table.setId(entity, rowId);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql) {
        log(sql);
        db.execSQL(sql);
    }

    private void log(String sql) {
        if (debug) Log.d("DbUtils", sql);
    }
}
