/*
 * Reads and writes the wave-comment table, where each row is a like (type 1) or a text comment
 * (type 2) tied to a wave id. Queries go through the app's content resolver against the
 * comment-with-sender view URI and turn cursors into CommentInfo lists. Writes go through the
 * inherited CircleTable helpers or the batch executors. The three update methods take an id list
 * for one wave, write a bare id-only row for each id that has no stored body, and return those
 * ids. They then delete local rows of that wave that the list no longer holds.
 */
package com.solmeno.circle.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.circle.bean.db.DBComment;
import com.solmeno.circle.bean.db.UserNickInfo;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.db.CircleDatabase.CircleTables;
import com.solmeno.circle.db.CircleDatabase.WaveCommentColumns;
import com.solmeno.circle.db.executor.CircleDatabaseBatchDeletor;
import com.solmeno.circle.db.executor.CircleDatabaseBatchDeletor.DeleteSQLSentence;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdateOrInsert;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdateOrInsert.UpdateOrInsertSQLSentence;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.frame.db.DatabaseManager;
import com.solmeno.frame.util.ListUtils;
import com.solmeno.frame.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import pb.circle.Circle;

public class CircleCommentTable extends CircleTable {

	/**
	 * Looks up one comment joined with its sender's user row and returns the first CommentInfo
	 * built from the cursor. It returns null when the cursor is null or yields no rows; the update
	 * methods below treat null as having no local row.
	 */
	public static CommentInfo queryComment(long comment_id) {
		CommentInfo comment = null;
		// The id is concatenated as a numeric literal, so comment_id 42 gives the selection
		// "_comment_id=42".
		String selection = WaveCommentColumns._COMMENT_ID + "=" + String.valueOf(comment_id);
		Cursor cursor = ApplicationUtil.getContentResolver().query(CircleUris.URI_COMMENT_USERINFO, null, selection, null, null);
		if (cursor != null) {
			List<CommentInfo> commentsList = CommentInfo.makeCommentsInfos(cursor);
			// The cursor is closed as soon as the list is built, before any element is read.
			cursor.close();
			if (!ListUtils.isEmpty(commentsList)) {
				comment = commentsList.get(0);
			}
		} else {
			LogUtil.i("Alan", "cursor is null");
		}
		return comment;
	}

	/**
	 * 数据库commentList的查询方法
	 */
	public static List<CommentInfo> queryCommentList(long wave_id) {
		List<CommentInfo> commentsList = null;

		// Skips the query when there is no DatabaseManager instance or its readable database is
		// closed, so the result stays null.
		if (DatabaseManager.getInstance() != null && DatabaseManager.getInstance().getReadableDatabase().isOpen()) {
			// Type 2 selects text comments, per the column doc (1 like, 2 comment).
			String selection = WaveCommentColumns._WAVE_ID + "=" + String.valueOf(wave_id) + " AND " + WaveCommentColumns._COMMENT_TYPE  + "=2";
			// Sorted by comment id descending, so the largest id comes first; synchroniseComments
			// treats the first element of its list as the biggest id in the same way.
			Cursor cursor = ApplicationUtil.getContentResolver().query(CircleUris.URI_COMMENT_USERINFO, null, selection, null, WaveCommentColumns._COMMENT_ID + " DESC");
			if (cursor != null) {
				commentsList = CommentInfo.makeCommentsInfos(cursor);
				cursor.close();
				// An empty result is turned into null, so callers see null for a closed database,
				// a null cursor and no rows alike.
				if (ListUtils.isEmpty(commentsList)) {
					commentsList = null;
				}
			} else {
				LogUtil.i("TW", "cursor is null");
			}
		}

		return commentsList;
	}

	/**
	 * 数据库praiseList的查询方法
	 */
	public static List<CommentInfo> queryPraiseList(long wave_id) {
		List<CommentInfo> commentsList = null;

		if (DatabaseManager.getInstance() != null && DatabaseManager.getInstance().getReadableDatabase().isOpen()) {
			// Type 1 selects likes, with no sort order given to the provider.
			String selection = WaveCommentColumns._WAVE_ID + "=" + String.valueOf(wave_id) + " AND " + WaveCommentColumns._COMMENT_TYPE  + "=1";
			Cursor cursor = ApplicationUtil.getContentResolver().query(CircleUris.URI_COMMENT_USERINFO, null, selection, null, null);
			if (cursor != null) {
				commentsList = CommentInfo.makeCommentsInfos(cursor);
				cursor.close();
				if (ListUtils.isEmpty(commentsList)) {
					commentsList = null;
				}
			} else {
				LogUtil.i("TW", "cursor is null");
			}
		}

		return commentsList;
	}

	/**
	 * Reads every row behind the user-nick URI, with the same null-for-empty result as the queries
	 * above.
	 */
	public static List<UserNickInfo> queryUserNickInfoList() {
		List<UserNickInfo> userInfoList = null;

		if (DatabaseManager.getInstance() != null && DatabaseManager.getInstance().getReadableDatabase().isOpen()) {
			Cursor cursor = ApplicationUtil.getContentResolver().query(CircleUris.URI_USER_NICK_INFO, null, null, null, null);
			if (cursor != null) {
				userInfoList = UserNickInfo.makeUserNickInfos(cursor);
				cursor.close();
				if (ListUtils.isEmpty(userInfoList)) {
					userInfoList = null;
				}
			} else {
				LogUtil.i("TW", "cursor is null");
			}
		}
		return userInfoList;
	}

	/**
	 * 用来插入/更新评论
	 */
	public static void updateCommentsAndNotify(List<Circle.PBWaveComment> comments, List<Uri> notifyUris) {
		// When ListUtils reports the list empty, nothing is written and no URI is notified.
		if (!ListUtils.isEmpty(comments)) {
			List<UpdateOrInsertSQLSentence> sentenceList = new ArrayList<UpdateOrInsertSQLSentence>();
			for (Circle.PBWaveComment comment : comments) {
				DBComment dbComment = new DBComment(comment);
				// Each sentence is keyed by the protobuf comment id and carries the values
				// DBComment builds from that comment. All sentences go to the comment table in one
				// batch, with notifyUris passed to the batch executor.
				UpdateOrInsertSQLSentence sql = new UpdateOrInsertSQLSentence(WaveCommentColumns._COMMENT_ID + "=" + comment.getId(), null, dbComment.getContentValues());
				sentenceList.add(sql);
			}
			CircleDatabaseBatchUpdateOrInsert.execute(CircleTables._WAVE_COMMENT, sentenceList, notifyUris);
		}
	}

	/**
	 * 若无body则创建空body
	 */
	public static List<Long> updateCommentInfors(List<Long> comment_ids, long wave_id) {
		// Collects the ids whose local row is absent or has no comment body, in input order.
		List<Long> noLikeBodyIds = new ArrayList<Long>();
		for (long comment_id : comment_ids) {
			CommentInfo commnetInfo = queryComment(comment_id);
			if (commnetInfo != null) {
				// A row exists but getPbComment() is null, meaning it holds no parsed comment
				// body.
				if (commnetInfo.getPbComment() == null) {

					noLikeBodyIds.add(comment_id);

					// Writes a row holding only the comment id and passes no notify URIs.
					ContentValues values = new ContentValues();
					values.put(WaveCommentColumns._COMMENT_ID, comment_id);
					insert(CircleTables._WAVE_COMMENT, values, null);
				}
			} else {

				noLikeBodyIds.add(comment_id);

				ContentValues values = new ContentValues();
				values.put(WaveCommentColumns._COMMENT_ID, comment_id);
				insert(CircleTables._WAVE_COMMENT, values, null);
			}
		}

		// Placeholder rows carry no wave id, so the prune below, which filters on wave id, does
		// not select them.
		synchroniseCommentsInfors(comment_ids, wave_id);
		return noLikeBodyIds;
	}

	/**
	 * 删除指定wave_id下不在给定id列表中的评论
	 */
	private static void synchroniseCommentsInfors(List<Long> comment_ids, long wave_id) {
		// A null or empty list skips pruning entirely, so the wave's rows are kept rather than all
		// deleted.
		if (!ListUtils.isEmpty(comment_ids)) {
			String commentsRangeSql = WaveCommentColumns._WAVE_ID + "=" + String.valueOf(wave_id);
			// Subquery over every comment id of this wave, likes and text comments alike.
			commentsRangeSql = "(SELECT " + WaveCommentColumns._COMMENT_ID + " FROM " + CircleTables._WAVE_COMMENT + " WHERE " + commentsRangeSql + ")";

			String delList = "";
			if (!ListUtils.isEmpty(comment_ids)) {

				for (Long comment_id : comment_ids) {
					if (TextUtils.isEmpty(delList)) {
						delList = String.valueOf(comment_id);
					} else {
						// Builds a comma list, for example [5, 9, 12] becomes "5,9,12".
						delList = new StringBuilder(delList).append(",").append(String.valueOf(comment_id)).toString();
					}
				}

			} else {
				delList = "-1";
			}

			// Selects the wave's ids missing from the list through the raw-SQL URI. With local
			// rows 3, 5 and 9 and a list of 5 and 9, only 3 comes back.
			String deleteSql = "SELECT " + WaveCommentColumns._COMMENT_ID + " FROM " + commentsRangeSql + " WHERE " + WaveCommentColumns._COMMENT_ID + " NOT IN" + " (" + delList + ")";
			Cursor cursor = ApplicationUtil.getContentResolver().query(CircleUris.URI_RAW_SQL, null, deleteSql, null, null);
			// Each stale id is deleted on its own, and each delete notifies the
			// comment-with-sender view URI.
			while (cursor != null && cursor.moveToNext()) {
				long delCommentId = cursor.getLong(cursor.getColumnIndex(WaveCommentColumns._COMMENT_ID));
				List<Uri> notifyUris = new ArrayList<Uri>();
				notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
				delete(CircleTables._WAVE_COMMENT, WaveCommentColumns._COMMENT_ID + "=" + String.valueOf(delCommentId), null, notifyUris);
			}
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	/**
	 * 若无body则创建空body
	 */
	public static List<Long> updateLikeComment(List<Long> comment_ids, long wave_id) {
		// Same placeholder step as updateCommentInfors, but the prune that follows only touches
		// likes.
		List<Long> noLikeBodyIds = new ArrayList<Long>();
		for (long comment_id : comment_ids) {
			CommentInfo commnetInfo = queryComment(comment_id);
			if (commnetInfo != null) {
				if (commnetInfo.getPbComment() == null) {
					

					noLikeBodyIds.add(comment_id);

					ContentValues values = new ContentValues();
					values.put(WaveCommentColumns._COMMENT_ID, comment_id);
					insert(CircleTables._WAVE_COMMENT, values, null);
				}
			} else {

				noLikeBodyIds.add(comment_id);

				ContentValues values = new ContentValues();
				values.put(WaveCommentColumns._COMMENT_ID, comment_id);
				insert(CircleTables._WAVE_COMMENT, values, null);
			}
		}

		// Runs after the placeholders are written; placeholders have no wave id or type, so
		// synchroniseLikes does not select them.
		synchroniseLikes(comment_ids, wave_id);
		return noLikeBodyIds;
	}

	/**
	 * 同步指定wave_id下的点赞信息，删除不在likeList中的点赞
	 */
	private static void synchroniseLikes(List<Long> likeList, long wave_id) {
		// Limits the candidate rows to likes (type 1) of this wave.
		String commentsRangeSql = WaveCommentColumns._WAVE_ID + "=" + String.valueOf(wave_id) + " AND " + WaveCommentColumns._COMMENT_TYPE + "=1";
		commentsRangeSql = "(SELECT " + WaveCommentColumns._COMMENT_ID + " FROM " + CircleTables._WAVE_COMMENT + " WHERE " + commentsRangeSql + ")";

		String delList = "";
		if (!ListUtils.isEmpty(likeList)) {
			for (Long like : likeList) {
				if (TextUtils.isEmpty(delList)) {
					delList = String.valueOf(like);
				} else {
					delList = new StringBuilder(delList).append(",").append(String.valueOf(like)).toString();
				}
			}
		} else {
			// An empty list becomes "NOT IN (-1)", so every like of the wave whose id is not -1 is
			// selected for deletion.
			delList = "-1";
		}

		// Example: local likes 7, 8 and 11 with likeList [8] select 7 and 11 for deletion.
		String deleteSql = "SELECT " + WaveCommentColumns._COMMENT_ID + " FROM " + commentsRangeSql + " WHERE " + WaveCommentColumns._COMMENT_ID + " NOT IN" + " (" + delList + ")";
		Cursor cursor = ApplicationUtil.getContentResolver().query(CircleUris.URI_RAW_SQL, null, deleteSql, null, null);
		while (cursor.moveToNext()) {
			long delCommentId = cursor.getLong(cursor.getColumnIndex(WaveCommentColumns._COMMENT_ID));
			List<Uri> notifyUris = new ArrayList<Uri>();
			notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
			// Each stale like is deleted on its own, and each delete notifies the
			// comment-with-sender view URI.
			delete(CircleTables._WAVE_COMMENT, WaveCommentColumns._COMMENT_ID + "=" + String.valueOf(delCommentId), null, notifyUris);
		}
		cursor.close();
	}

	/**
	 * 同步指定wave_id的评论信息
	 * 
	 * @return 数据库该对象为空的评论--CommentInfo中的对象为空
	 */
	public static List<Long> updateCommentIds(List<Long> commentList, long wave_id) {
		// A null list returns an empty list and skips pruning; otherwise it returns the ids
		// needing a body after writing their placeholders.
		List<Long> noCommentBodyIds = null;

		if (commentList != null) {
			noCommentBodyIds = new ArrayList<Long>();
			for (long comment_id : commentList) {
				CommentInfo commnetInfo = queryComment(comment_id);
				if (commnetInfo != null) {
					if (commnetInfo.getPbComment() == null) {

						noCommentBodyIds.add(comment_id);

						ContentValues values = new ContentValues();
						values.put(WaveCommentColumns._COMMENT_ID, comment_id);
						insert(CircleTables._WAVE_COMMENT, values, null);
					}
				} else {

					noCommentBodyIds.add(comment_id);

					ContentValues values = new ContentValues();
					values.put(WaveCommentColumns._COMMENT_ID, comment_id);
					insert(CircleTables._WAVE_COMMENT, values, null);
				}
			}

			// Runs after the placeholder inserts, with the list in the caller's order.
			synchroniseComments(commentList, wave_id);
		} else {
			noCommentBodyIds = new ArrayList<Long>();
		}

		return noCommentBodyIds;
	}

	/**
	 * 同步指定wave_id下的评论信息
	 */
	private static void synchroniseComments(List<Long> commentList, long wave_id) {

		// Expects the list ordered largest id first: the first element is taken as the upper bound
		// and the last as the lower bound.
		if (!ListUtils.isEmpty(commentList)) {
			String biggestComment = String.valueOf(commentList.get(0));
			String smallestComment = String.valueOf(commentList.get(commentList.size() - 1));
			// Bounds are strict and limited to text comments of this wave, so only ids between the
			// two ends are checked. Example: list [20, 15, 10] with local rows 10, 12, 15, 18 and
			// 20 gives range rows 12, 15 and 18; 12 and 18 are deleted. Rows below 10 or above 20
			// are kept.
			String commentsRangeSql = WaveCommentColumns._COMMENT_ID + ">" + smallestComment + " AND " + WaveCommentColumns._COMMENT_ID + "<" + biggestComment + " AND " + WaveCommentColumns._WAVE_ID + "="
					+ String.valueOf(wave_id) + " AND " + WaveCommentColumns._COMMENT_TYPE + "=2";
			commentsRangeSql = "(SELECT " + WaveCommentColumns._COMMENT_ID + " FROM " + CircleTables._WAVE_COMMENT + " WHERE " + commentsRangeSql + ")";

			String commentList_all = "";
			for (Long commentId : commentList) {
				if (TextUtils.isEmpty(commentList_all)) {
					commentList_all = String.valueOf(commentId);
				} else {
					commentList_all = new StringBuilder(commentList_all).append(",").append(String.valueOf(commentId)).toString();
				}
			}
			String deleteSql = "SELECT " + WaveCommentColumns._COMMENT_ID + " FROM " + commentsRangeSql + " WHERE " + WaveCommentColumns._COMMENT_ID + " NOT IN" + " (" + commentList_all + ")";

			Cursor cursor = ApplicationUtil.getContentResolver().query(CircleUris.URI_RAW_SQL, null, deleteSql, null, null);
			while (cursor.moveToNext()) {
				long delCommentId = cursor.getLong(cursor.getColumnIndex(WaveCommentColumns._COMMENT_ID));
				// Deletes pass no notify URIs, unlike the like and comment prunes above.
				delete(CircleTables._WAVE_COMMENT, WaveCommentColumns._COMMENT_ID + "=" + String.valueOf(delCommentId), null, null);
			}
			cursor.close();

		}
	}

	public static void deleteWaveCommentsAndNotify(List<Long> commentids, List<Uri> notifyUris) {
		List<DeleteSQLSentence> deleteSentences = new ArrayList<DeleteSQLSentence>();
		for (long commentId : commentids) {
			// One delete sentence per id, all run as a single batch on the comment table with
			// notifyUris passed to the executor.
			DeleteSQLSentence deleteSentence = new DeleteSQLSentence(WaveCommentColumns._COMMENT_ID + "=" + commentId, null);
			deleteSentences.add(deleteSentence);
		}
		CircleDatabaseBatchDeletor.execute(CircleTables._WAVE_COMMENT, deleteSentences, notifyUris);
	}
}
