/*
 * Applies a batch of updates to one table as a DatabaseExecutor task, then notifies content
 * observers. execute() wraps the table name, the UpdateSQLSentence list and the URIs in an
 * instance and passes it to the DatabaseExecutor singleton. runImp() opens the writable database
 * through DatabaseManager and calls runImp(db). runImp(db) runs one update per sentence, in list
 * order, and then calls notifyUris.
 */
package com.solmeno.circle.db.executor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.frame.db.DatabaseExecutor;
import com.solmeno.frame.db.DatabaseManager;

import java.util.List;

// 批量更新数据库
public class CircleDatabaseBatchUpdator extends DatabaseExecutor.ExecuteRobin {

    private String tableName;
    private List<UpdateSQLSentence> sentences;
    private List<Uri> notifyUris;

    public static void execute(final String tableName, List<UpdateSQLSentence> sentences,
                               List<Uri> notifyUris) {
        // The constructor is private, so tasks are only made here; the lists are stored as passed.
        CircleDatabaseBatchUpdator updator = new CircleDatabaseBatchUpdator(tableName, sentences, notifyUris);
        DatabaseExecutor.getInstance().execute(updator);
    }


    private CircleDatabaseBatchUpdator(final String tableName, List<UpdateSQLSentence> sentences,
                                       List<Uri> notifyUris) {
        this.tableName = tableName;
        this.sentences = sentences;
        this.notifyUris = notifyUris;
    }

    @Override
    protected boolean runImp() throws Exception {
        // The result of runImp(db) is discarded, and both variants return false in every case.
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        runImp(db);
        return false;
    }

    @Override
    public boolean runImp(SQLiteDatabase db) throws Exception {

        // A null list throws NullPointerException, and an exception from one update stops the loop
        // and skips notification.
        for (UpdateSQLSentence s : sentences) {
            // The changed-row count is not used, so a sentence that matches no row changes nothing
            // and nothing is inserted, unlike CircleDatabaseBatchUpdateOrInsert.
            db.update(tableName, s.contentValues, s.whereClause, s.whereArgs);
        }
        notifyUris();
        return false;
    }

    private void notifyUris() {

        // Each URI is notified once after all updates; a null list skips notification.
        if (notifyUris != null) {
            for (Uri uri : notifyUris) {
                ApplicationUtil.getContentResolver().notifyChange(uri, null);
            }
        }
    }


    /**
     * One update: the contentValues go to the rows selected by whereClause, whose '?' placeholders
     * are filled by whereArgs in order; a null whereClause updates every row.
     */
    public static class UpdateSQLSentence {
        String whereClause;
        String[] whereArgs;
        ContentValues contentValues;

        public UpdateSQLSentence(String whereClause, String[] whereArgs, ContentValues contentValues) {
            this.whereClause = whereClause;
            this.whereArgs = whereArgs;
            this.contentValues = contentValues;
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

        public ContentValues getContentValues() {
            return contentValues;
        }

        public void setContentValues(ContentValues contentValues) {
            this.contentValues = contentValues;
        }
    }
}
