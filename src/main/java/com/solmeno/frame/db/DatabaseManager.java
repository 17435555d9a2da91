/*
 * Keeps one shared SQLite helper whose database file is named after the user id that CircleCookie
 * reports, and creates the circle tables when that file is first opened. getInstance builds the
 * helper lazily and releaseInstance closes and drops it, so the next getInstance opens the file
 * for whichever user is current then. Writes are bracketed by onBeginTransaction,
 * onCommitTransaction and onEndTransaction, called in that order. Reads go through doQueryAction,
 * which logs a failure and returns null instead of throwing. Both database getters delete the file
 * and retry once when opening fails.
 */
package com.solmeno.frame.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.circle.db.CircleDatabase;
import com.solmeno.circle.db.DatabaseConstantsChat;
import com.solmeno.frame.constant.CircleCookie;
import com.solmeno.frame.util.LogUtil;

import java.util.Arrays;

public class DatabaseManager extends SQLiteOpenHelper {
    private static final String LOG_TAG = "DataBase";
    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed helper or null.
     */
    private static volatile DatabaseManager instance = null;
    private String databaseName;

    private DatabaseManager(Context ctx, String databaseName) {
        // onUpgrade is empty, so raising DATABASE_VERSION runs no migration on an existing file.
        super(ctx, databaseName, null, DatabaseConstantsChat.DATABASE_VERSION);
        this.databaseName = databaseName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet, which includes right after a getter has
        // deleted a file it could not open.
        CircleDatabase.createUserTable(db);
        CircleDatabase.createWaveTable(db);
        CircleDatabase.createWaveCommentTable(db);
        CircleDatabase.createNotificationTable(db);
        CircleDatabase.createUserNickTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static DatabaseManager getInstance() {
        DatabaseManager result = instance;
        if (result == null) {
            // The LOG_TAG constant serves as the lock object, and releaseInstance takes the same
            // lock.
            synchronized (LOG_TAG) {
                if (instance == null) {
                    // A user id of 42, for example, gives the file name "db_circle_42.db".
                    initDataBase(CircleCookie.getInstance().getUserId());
                }
                // Read again inside the lock so that a thread which waited gets the instance
                // another thread just built.
                result = instance;
            }
        }
        return result;
    }

    private static void initDataBase(long userId) {
        instance = getDatabaseManager(ApplicationUtil.getApplicationContext(), String.format("db_circle_%s.db", String.valueOf(userId)));
    }

    private static DatabaseManager getDatabaseManager(Context applicationContext, String databaseName) {
        return new DatabaseManager(applicationContext, databaseName);
    }

    public static void releaseInstance() {
        synchronized (LOG_TAG) {
            if (instance != null) {
                instance.close();
                instance = null;
            }
        }
    }

    @Override
    public String getDatabaseName() {
        return this.databaseName;
    }

    public SQLiteDatabase onBeginTransaction() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned handle and must pass it to onEndTransaction, usually from a
        // finally block.
        db.beginTransaction();
        return db;
    }

    public void onCommitTransaction(SQLiteDatabase db) {
        if (db != null) {
            // Only marks the transaction successful; nothing is written until onEndTransaction
            // runs.
            db.setTransactionSuccessful();
        }
    }

    public void onEndTransaction(SQLiteDatabase db) {
        if (db != null) {
            // If onCommitTransaction was not called first, SQLite rolls the transaction back here.
            db.endTransaction();
        }
    }

    public Cursor doQueryAction(String sql) {
        return doQueryAction(sql, null);
    }

    /**
     * Returns null when the query throws, so callers must check for null and close any cursor they
     * get back.
     */
    public Cursor doQueryAction(String sql, String[] selectionArgs) {
        Cursor cursor = null;

        try {
            cursor = this.getReadableDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                if (selectionArgs != null) {
                    LogUtil.e("DataBase", "query_excetion:" + sql + "," + Arrays.asList(selectionArgs).toString() + " " + e.getMessage());
                } else {
                    LogUtil.e("DataBase", "query_excetion:" + sql + ", " + e.getMessage());
                }
            } catch (Exception logException) {
                logException.printStackTrace();
            }
        }

        return cursor;
    }

    public static void doDatabaseUpdateExecute(Runnable dbRunWrite) {
        DatabaseExecutor.getInstance().execute(dbRunWrite);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("db", "getWritableDatabase exception. ReCreate DB...");
            // Delete the broken database file and let the helper recreate it
            ApplicationUtil.getApplicationContext().deleteDatabase(this.getDatabaseName());
            // This second attempt is not caught, so if it fails the exception reaches the caller.
            db = super.getWritableDatabase();
        }

        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("db", "getReadableDatabase exception. ReCreate DB...");
            ApplicationUtil.getApplicationContext().deleteDatabase(this.getDatabaseName());
            db = super.getReadableDatabase();
        }
        return db;
    }

    @Override
    public void finalize() throws Throwable {
        close();
        // Clears the shared reference only when it still points at this object, so a newer
        // instance is left alone.
        if (instance == this) {
            instance = null;
        }
        super.finalize();
    }

    public void clearDB() {
        // Deletes only the file; it neither closes this helper nor clears the shared instance.
        ApplicationUtil.getApplicationContext().deleteDatabase(this.getDatabaseName());
    }
}
