/*
 * Runs one database command on one table as a DatabaseExecutor task and then notifies content
 * observers. The cmd field chooses among insert, update, replace, delete and insert-if-absent.
 * execute() wraps the arguments in an instance and passes it to the DatabaseExecutor singleton.
 * runImp() supplies the writable database from DatabaseManager, and runImp(db) passes it on to
 * doDataBaseAction. The where clause and its arguments are read from fields, while the command,
 * table and values are passed in as parameters.
 */
package com.solmeno.circle.db.executor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.frame.db.DatabaseExecutor;
import com.solmeno.frame.db.DatabaseManager;

import java.util.List;

public class CircleDatabaseExecutor extends DatabaseExecutor.ExecuteRobin {

    /**
     * whereClause and whereArgs are used only by update, delete and insert-or-ignore; insert and
     * replace do not read them.
     */
    private String whereClause;
    private String[] whereArgs;
    private String tableName;
    private ContentValues contentValues;
    private int cmd;
    private List<Uri> notifyUris;

    /**
     * Values for cmd; any other number matches no case, so no command runs, but the URIs are still
     * notified.
     */
    public static final int CMD_INSERT = 0;
    public static final int CMD_UPDATE = 1;
    public static final int CMD_REPLACE = 2;
    public static final int CMD_DELETE = 3;
    public static final int CMD_INSERT_OR_IGNORE = 4;
    public static void execute(final String whereClause, final String[] whereArgs,
                               final String tableName, final ContentValues contentValues, int cmd,
                               List<Uri> notifyUris) {
        // The constructor is private, so this is the only way to create and run a command.
        CircleDatabaseExecutor executor = new CircleDatabaseExecutor(whereClause, whereArgs, tableName,
                contentValues, cmd, notifyUris);
        DatabaseExecutor.getInstance().execute(executor);
    }


    private CircleDatabaseExecutor(final String whereClause, final String[] whereArgs,
                                   final String tableName, final ContentValues contentValues, int cmd,
                                   List<Uri> notifyUris) {
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
        this.tableName = tableName;
        this.contentValues = contentValues;
        this.cmd = cmd;
        this.notifyUris = notifyUris;
    }

    @Override
    protected boolean runImp() throws Exception {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        // The return value of runImp(db) is dropped, and both variants always return false.
        runImp(db);
        return false;
    }

    @Override
    public boolean runImp(SQLiteDatabase db) throws Exception {
        doDataBaseAction(db, cmd, tableName, contentValues);
        return false;
    }

    /**
     * 执行数据库操作
     *
     * @param cmd           cmd
     * @param tableName     表名
     * @param contentValues 数据集合
     */
    private void doDataBaseAction(SQLiteDatabase db, int cmd, String tableName, ContentValues contentValues) throws Exception {
        // Null contentValues skips every command except delete, and it also skips the notification
        // below.
        if (contentValues == null && cmd != CircleDatabaseExecutor.CMD_DELETE) {
            return;
        }
        switch (cmd) {
            case CMD_INSERT:
                db.insert(tableName, null, contentValues);
                break;
            case CMD_UPDATE:
                // A null whereClause updates every row in the table.
                db.update(tableName, contentValues, whereClause, whereArgs);
                break;
            case CMD_DELETE:
                db.delete(tableName, whereClause, whereArgs);
                break;
            case CMD_REPLACE:
                // SQLite INSERT OR REPLACE: a row that clashes on a unique or primary key is
                // deleted and the new row is inserted.
                db.replace(tableName, null, contentValues);
                break;
            case CMD_INSERT_OR_IGNORE:
                // Presence is decided by the where clause, not by the table's unique constraints:
                // e.g. "id = ?" with {"5"} and a row 5 present makes moveToFirst true, so nothing
                // is inserted.
                Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    db.insert(tableName, null, contentValues);
                }
                // The cursor is closed after the insert decision; if insert throws, it is left
                // open.
                if (cursor != null) {
                    cursor.close();
                }
                break;
        }
        // Observers are notified after every command that got past the null-values guard, whether
        // or not any row changed.
        if (notifyUris != null) {
            for (Uri uri : notifyUris) {
                ApplicationUtil.getContentResolver().notifyChange(uri, null);
            }
        }
    }
}
