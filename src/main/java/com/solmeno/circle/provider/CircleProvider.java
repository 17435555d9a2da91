/*
 * Content provider for the circle data that adds two things to its base provider: a raw SQL entry
 * point and a mapping from URI codes to table sources. query runs the SQL text passed through the
 * raw SQL URI directly and hands every other URI to the base query. initMatcher registers the
 * circle paths under their TokenConstants codes. getTableNameFromUri turns each matched code into
 * either a plain table name or a parenthesised left-join subquery, so joined views can be queried
 * like tables.
 */
package com.solmeno.circle.provider;

import android.database.Cursor;
import android.net.Uri;

import com.solmeno.frame.db.DatabaseManager;
import com.solmeno.frame.provider.HuhooProvider;

public class CircleProvider extends HuhooProvider
{



    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;

        // 如果是原始sql语句，直接执行
        if (CircleUris.URI_RAW_SQL.equals(uri))
        {
            try
            {
                cursor = DatabaseManager.getInstance().doQueryAction(selection, selectionArgs);
                // sortOrder 在此处作为通知uri使用
                if ((cursor != null) && (sortOrder != null))
                {
                    // Registers the cursor to watch the URI given in sortOrder, so a notifyChange
                    // on that URI tells the cursor's observers to reload. Passing null skips the
                    // registration.
                    cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse(sortOrder));
                }
            }
            catch (Exception e)
            {
                // A failing statement is only logged, and the caller gets a null cursor instead of
                // an exception.
                e.printStackTrace();
            }
        }
        else
        {
            cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        return cursor;
    }

    @Override
    protected String getTableNameFromUri(Uri uri)
    {
        String tableName = null;
        // A URI not registered in initMatcher matches no case, so the method returns null.
        int uriType = sUriMatcher.match(uri);
        switch (uriType)
        {
            case TokenConstants.TOKEN_USER_INFO:
                tableName = "_user";
                break;


            case TokenConstants.TOKEN_USER_NICK:
                tableName = "_user_nick";
                break;

            case TokenConstants.TOKEN_WAVE:
                tableName = "_wave";
                break;

            case TokenConstants.TOKEN_WAVE_USERINFO:
                String table_wave = "_wave";
                String table_user = "_user";
                // Aliases _user as _u_w_r and left-joins it on the wave's author id, so each wave
                // row carries its author's columns. A wave with no stored author still appears,
                // with null user columns.
                String WaveJoinUserSql = "(select * from " + table_wave + " left join " + table_user + " _u_w_r on "
                    + table_wave + ".[" + "_author_id" + "] = _u_w_r." + "_id" + ")";

                tableName = WaveJoinUserSql;
                break;

            case TokenConstants.TOKEN_COMMENT:
                tableName = "_wave_comment";
                break;

            case TokenConstants.TOKEN_COMMENT_USERINFO:
                String table_comment = "_wave_comment";
                String table_user_comment = "_user";

                // The same pattern as the wave join, but each comment is matched to the user whose
                // _id equals the comment's sender passport id.
                String CommentJoinUserSql =
                    "(select * from " + table_comment + " left join " + table_user_comment + " _u_w_r on " + table_comment
                        + ".[" + "_from_passport_id" + "] = _u_w_r." + "_id" + ")";

                tableName = CommentJoinUserSql;
                break;

            case TokenConstants.TOKEN_NOTIFICATION_INFO:
                String table_notification = "_notification";
                String table_comment_info = "_wave_comment";
                String table_user_notification = "_user";
                String table_wave_notification = "_wave";
                String CommentInfoJoinUserSql = "(select * from " + table_comment_info + " left join " + table_user_notification +
                    " _u_w_r on " + table_comment_info + ".[" + "_from_passport_id" + "] = _u_w_r." + "_id" + ")";
                // Nests the comment-with-user subquery as _cminfo and joins it where the
                // notification id equals the comment id. The left join keeps notifications that
                // have no matching comment.
                String NotificationJoinComment = "(select * from " + table_notification + " left join " + CommentInfoJoinUserSql +
                    " _cminfo on " + table_notification + ".[" + "_notification_id" + "] = _cminfo.[" + "_comment_id" +
                    "])";
                // The outermost level aliases the previous result as _notify and left-joins _wave
                // by wave id. A notification row therefore carries comment, sender and wave
                // columns.
                String NotificationCommentJoinWave = "(select * from " + NotificationJoinComment + " _notify left join " + table_wave_notification +
                        " on " + "_notify." + "[" + "_wave_id" + "] = " + table_wave_notification + ".[" + "_wave_id" +
                        "])";
                tableName = NotificationCommentJoinWave;
                break;
            case TokenConstants.TOKEN_NOTIFICATION:
                tableName = "_notification";
                break;

        }

        return tableName;
    }

    @Override
    protected void initMatcher()
    {
        // Base registrations are added first, and the circle paths are added after them.
        // PATH_RAW_SQL is not registered here because query handles it by equality.
        super.initMatcher();
        sUriMatcher.addURI(AUTHORITY, CircleUris.PATH_USER_INFO, TokenConstants.TOKEN_USER_INFO);
        sUriMatcher.addURI(AUTHORITY, CircleUris.PATH_WAVE, TokenConstants.TOKEN_WAVE);
        sUriMatcher.addURI(AUTHORITY, CircleUris.PATH_WAVE_USERINFO, TokenConstants.TOKEN_WAVE_USERINFO);
        sUriMatcher.addURI(AUTHORITY, CircleUris.PATH_COMMENT, TokenConstants.TOKEN_COMMENT);
        sUriMatcher.addURI(AUTHORITY, CircleUris.PATH_COMMENT_USERINFO, TokenConstants.TOKEN_COMMENT_USERINFO);
        sUriMatcher.addURI(AUTHORITY, CircleUris.PATH_NOTIFICATION_INFO, TokenConstants.TOKEN_NOTIFICATION_INFO);
        sUriMatcher.addURI(AUTHORITY, CircleUris.PATH_NOTIFICATION, TokenConstants.TOKEN_NOTIFICATION);
        sUriMatcher.addURI(AUTHORITY, CircleUris.PATH_USER_NICK_INFO, TokenConstants.TOKEN_USER_NICK);
    }
}
