/*
 * Runs a batch of row deletions on one table as a task for the shared DatabaseExecutor, then tells
 * content observers about the change. The static execute method wraps the table name, the delete
 * sentences and the notification URIs in an instance and passes it to
 * DatabaseExecutor.getInstance(). When runImp() runs, it opens the writable database from
 * DatabaseManager and hands it to runImp(db). runImp(db) issues one delete per sentence in list
 * order and then notifies each URI.
 */
package com.solmeno.circle.db.executor;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.frame.db.DatabaseExecutor;
import com.solmeno.frame.db.DatabaseManager;

import java.util.List;

// 批量删除
public class CircleDatabaseBatchDeletor extends DatabaseExecutor.ExecuteRobin {

    private String tableName;
    private List<DeleteSQLSentence> sentences;
    private List<Uri> notifyUris;

    /**
     * The constructor is private, so this is the only way to create the task; the lists are stored
     * as passed, so changing them before the task runs changes what it does.
     */
    public static void execute(final String tableName, List<DeleteSQLSentence> sentences,
                               List<Uri> notifyUris) {
        CircleDatabaseBatchDeletor updator = new CircleDatabaseBatchDeletor(tableName, sentences, notifyUris);
        DatabaseExecutor.getInstance().execute(updator);
    }


    private CircleDatabaseBatchDeletor(final String tableName, List<DeleteSQLSentence> sentences,
                                      List<Uri> notifyUris) {
        this.tableName = tableName;
        this.sentences = sentences;
        this.notifyUris = notifyUris;
    }

    @Override
    protected boolean runImp() throws Exception {
        // Both runImp variants return false whatever happens; the result of runImp(db) is not
        // looked at.
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        runImp(db);
        return false;
    }

    @Override
    public boolean runImp(SQLiteDatabase db) throws Exception {

        // A null sentences list throws NullPointerException here, and any exception from a delete
        // stops the loop before notifyUris runs.
        for (DeleteSQLSentence s : sentences) {
            db.delete(tableName, s.whereClause, s.whereArgs);
        }
        notifyUris();
        return false;
    }

    private void notifyUris() {

        // A null notifyUris list means no notification; a null observer argument skips no
        // observer.
        if (notifyUris != null) {
            for (Uri uri : notifyUris) {
                ApplicationUtil.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * One delete condition: whereArgs fill the '?' placeholders in order, e.g. "id = ?" with
     * {"42"}; a null whereClause deletes every row of the table.
     */
    public static class DeleteSQLSentence {
        String whereClause;
        String[] whereArgs;
        public DeleteSQLSentence(String whereClause, String[] whereArgs) {
            this.whereClause = whereClause;
            this.whereArgs = whereArgs;
        }

        public String getWhereClause() {
            return whereClause;
        }


        public void setWhereClause(String whereClause) {
            this.whereClause = whereClause;
        }

        public String[] getWhereArgs() {
            return whereArgs;
        }

        public void setWhereArgs(String[] whereArgs) {
            this.whereArgs = whereArgs;
        }
    }
}
