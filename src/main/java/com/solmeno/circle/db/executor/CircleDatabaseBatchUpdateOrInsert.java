/*
 * Runs a batch of update-or-insert operations on one table as a DatabaseExecutor task, then
 * notifies content observers. Each UpdateOrInsertSQLSentence carries a where clause, its arguments
 * and the column values. runImp(db) first tries to update the rows matching the where clause with
 * those values. If no row was changed it inserts the same values as a new row. execute() builds
 * the task and passes it to the DatabaseExecutor singleton, and runImp() supplies the writable
 * database from DatabaseManager.
 */
package com.solmeno.circle.db.executor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.frame.db.DatabaseExecutor;
import com.solmeno.frame.db.DatabaseManager;

import java.util.List;

// 批量更新数据库或者插入数据库
public class CircleDatabaseBatchUpdateOrInsert extends DatabaseExecutor.ExecuteRobin {

    private String tableName;
    private List<UpdateOrInsertSQLSentence> updateOrInsertSentences;
    private List<Uri> notifyUris;

    /**
     * The only way to create the task, because the constructor is private; the list is kept by
     * reference, not copied.
     */
    public static void execute(final String tableName, List<UpdateOrInsertSQLSentence> updateOrInsertSentences,
                               List<Uri> notifyUris) {
        CircleDatabaseBatchUpdateOrInsert updator = new CircleDatabaseBatchUpdateOrInsert(tableName, updateOrInsertSentences, notifyUris);
        DatabaseExecutor.getInstance().execute(updator);
    }


    private CircleDatabaseBatchUpdateOrInsert(final String tableName, List<UpdateOrInsertSQLSentence> contentValues,
                                       List<Uri> notifyUris) {
        this.tableName = tableName;
        this.updateOrInsertSentences = contentValues;
        this.notifyUris = notifyUris;
    }

    @Override
    protected boolean runImp() throws Exception {
        // The return value of runImp(db) is dropped, and both variants always return false.
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        runImp(db);
        return false;
    }

    @Override
    public boolean runImp(SQLiteDatabase db) throws Exception {

        // Example: where "id = ?" with {"7"} and no row with id 7, so update returns 0 and the
        // values are inserted; the where clause is not applied to the inserted row, so the
        // ContentValues must carry the key columns themselves if later runs are to match that row.
        for (UpdateOrInsertSQLSentence sqlSentence: updateOrInsertSentences) {
            int count = db.update(tableName, sqlSentence.contentValues, sqlSentence.whereClause, sqlSentence.whereArgs);
            // An update that changes one or more rows means no insert, so a sentence never both
            // updates and inserts.
            if (count <= 0) {
                db.insert(tableName, null, sqlSentence.contentValues);
            }
        }

        notifyUris();
        return false;
    }

    private void notifyUris() {

        // Notification happens once after the whole loop, not once per sentence; a null list skips
        // it.
        if (notifyUris != null) {
            for (Uri uri : notifyUris) {
                ApplicationUtil.getContentResolver().notifyChange(uri, null);
            }
        }
    }


    /**
     * One update-or-insert step: the same ContentValues are used for both the update and the
     * fallback insert.
     */
    public static class UpdateOrInsertSQLSentence {
        String whereClause;
        String[] whereArgs;
        ContentValues contentValues;

        public UpdateOrInsertSQLSentence(String whereClause, String[] whereArgs, ContentValues contentValues) {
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
