/*
 * Static helpers read and write rows of the "_wave" table through the app's content resolver and
 * batch executors, always selecting rows by "_wave_id" text built into the selection. Protobuf
 * waves and wave abstracts are turned into DBWave content values. Counter edits first read the
 * stored row with queryWave, then write only the changed columns. The two fetch-result methods
 * insert unknown waves and collect ids that still lack full content. They then call
 * synchroniseWavesAndNotify, which removes stored waves inside the fetched id range that the fetch
 * no longer lists.
 */
package com.solmeno.circle.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.circle.bean.db.DBWave;
import com.solmeno.circle.db.executor.CircleDatabaseBatchDeletor;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdateOrInsert;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdator;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.frame.constant.CircleCookie;
import com.solmeno.frame.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import pb.circle.Circle;

public class CircleWaveTable extends CircleTable {

	/**
	 * Returns the first row whose _wave_id matches, or null when the cursor converts to an empty
	 * or null list.
	 */
	public static DBWave queryWave(long waveId) {
		DBWave result = null;
		Cursor cursor = ApplicationUtil.getApplicationContext().getContentResolver().query(CircleUris.URI_WAVE, null, "_wave_id=" + String.valueOf(waveId), null, null);
		List<DBWave> list = DBWave.makeDBWaveListFromCursor(cursor);
		if (list != null && list.size() > 0) {
			result = list.get(0);
		}
		// The cursor is closed only after makeDBWaveListFromCursor has read it, so the returned
		// DBWave no longer depends on it.
		cursor.close();
		return result;
	}

	/**
	 * Each PBWave becomes one update-or-insert sentence keyed on its own id, with no abstract
	 * attached. The executor applies the whole list to "_wave" and passes the notify URIs on.
	 */
	public static void insertOrUpdateWavesAndNotify(List<Circle.PBWave> pbList, List<Uri> notifyUris) {
		List<CircleDatabaseBatchUpdateOrInsert.UpdateOrInsertSQLSentence> sentences = new ArrayList<CircleDatabaseBatchUpdateOrInsert.UpdateOrInsertSQLSentence>();
		for (Circle.PBWave pbWave : pbList) {
			DBWave dbWave = new DBWave(pbWave, null);
			CircleDatabaseBatchUpdateOrInsert.UpdateOrInsertSQLSentence sentence = new CircleDatabaseBatchUpdateOrInsert.UpdateOrInsertSQLSentence("_wave_id=" + pbWave.getId(), null, dbWave.getContentValues());
			sentences.add(sentence);
		}
		CircleDatabaseBatchUpdateOrInsert.execute("_wave", sentences, notifyUris);
	}

	/**
	 * Nothing is written when the row is missing or has no basic info. Otherwise like and comment
	 * counts are set by two separate update calls on the same row, each given notifyUris.
	 */
	public static void updateWaveCommentCounts(long waveId, int likeCounts, int commentCounts, List<Uri> notifyUris) {
		DBWave dbWave = queryWave(waveId);
		if (dbWave != null) {
			if (dbWave.getBasicInfo() != null) {
				ContentValues cv = new ContentValues();
				cv.put("_like_count", likeCounts);
				update("_wave", "_wave_id=" + dbWave.getBasicInfo().getWaveId(), null, cv, notifyUris);
			}
			if (dbWave.getBasicInfo() != null) {
				ContentValues cv = new ContentValues();
				cv.put("_comment_count", commentCounts);
				update("_wave", "_wave_id=" + dbWave.getBasicInfo().getWaveId(), null, cv, notifyUris);
			}
		}
	}

	/**
	 * Adds one to the stored like count or text-comment count, chosen by the comment type; any
	 * other type changes nothing. A like from the signed-in user (matched against CircleCookie's
	 * user id) also stores its id in _your_like_id.
	 */
	public static void updateBasicInfoForPostComment(Circle.PBWaveComment pbComment, List<Uri> notifyUris) {
		if (pbComment != null) {
			long waveId = pbComment.getWaveId();
			Circle.PBWaveCommentType type = pbComment.getType();
			DBWave dbWave = queryWave(waveId);
			if (dbWave != null) {
				if (type == Circle.PBWaveCommentType.WCT_Like) {
					if (dbWave.getBasicInfo() != null) {
						int nowLikeCount = dbWave.getBasicInfo().getLikeCommentCount();
						nowLikeCount++;

						ContentValues cv = new ContentValues();
						cv.put("_like_count", nowLikeCount);
						if (pbComment.getFromPassportId() == CircleCookie.getInstance().getUserId()) {
							cv.put("_your_like_id", pbComment.getId());
						}
						update("_wave", "_wave_id=" + dbWave.getBasicInfo().getWaveId(), null, cv, notifyUris);
					}
				} else if (type == Circle.PBWaveCommentType.WCT_Comment) {
					if (dbWave.getBasicInfo() != null) {
						int nowCommentCount = dbWave.getBasicInfo().getTextCommentCount();
						nowCommentCount++;

						// the new comment id goes first, followed by the stored ones
						String commentIdString = String.valueOf(pbComment.getId());
						// Example: new comment 9 with stored ids [7, 5] gives "9,7,5". The list is
						// not trimmed here.
						List<Long> ids = dbWave.getBasicInfo().getCommentIdsList();
						if (ids != null) {
							for (Long id : ids) {
								commentIdString += ("," + id);
							}
						}

						ContentValues cv = new ContentValues();
						cv.put("_comment_count", nowCommentCount);
						cv.put("_comment_ids", commentIdString);
						update("_wave", "_wave_id=" + dbWave.getBasicInfo().getWaveId(), null, cv, notifyUris);
					}
				}
			}
		}
	}

	/**
	 * Ids are returned for waves missing locally, which are inserted from the abstract and skip
	 * the batch, and for stored rows without a full PBWave. Every found row is rewritten from the
	 * new abstract in one batch, then stale rows in the range are pruned.
	 */
	public static List<Long> updateWaveBasicInfosAndNotify(Circle.PBRespFetchWaveIDs fetchWaveIdsResp, Long authorId, Long systemSenderId, List<Uri> notifyUris) {
		List<Circle.PBRespFetchWaveIDs.PBAbstract> waveBasicInfos = fetchWaveIdsResp.getAbstractsList();
		List<Long> noWaveIds = new ArrayList<Long>();
		List<CircleDatabaseBatchUpdator.UpdateSQLSentence> updateSQLSentences = new ArrayList<CircleDatabaseBatchUpdator.UpdateSQLSentence>();
		if (waveBasicInfos != null) {
			for (Circle.PBRespFetchWaveIDs.PBAbstract basicInfo : waveBasicInfos) {
				DBWave newDBWave = new DBWave(null, basicInfo);
				DBWave oldDBWave = queryWave(basicInfo.getWaveId());
				if (oldDBWave == null) {
					noWaveIds.add(basicInfo.getWaveId());
					// This insert passes null notify URIs, so only the later batch update and
					// prune receive notifyUris.
					insert("_wave", newDBWave.getContentValues(), null);
					continue;
				} else if (oldDBWave.getPBWave() == null) {
					noWaveIds.add(oldDBWave.getBasicInfo().getWaveId());
				}

				CircleDatabaseBatchUpdator.UpdateSQLSentence updateSQLSentence = new CircleDatabaseBatchUpdator.UpdateSQLSentence("_wave_id=" + basicInfo.getWaveId(), null, newDBWave.getContentValues());
				updateSQLSentences.add(updateSQLSentence);
			}
		}
		// The batch runs only when at least one fetched wave already had a stored row.
		if (!ListUtils.isEmpty(updateSQLSentences)) {
			CircleDatabaseBatchUpdator.execute("_wave", updateSQLSentences, notifyUris);
		}
		synchroniseWavesAndNotify(waveBasicInfos, authorId, systemSenderId, notifyUris);
		return noWaveIds;
	}

	/**
	 * Same id collection and pruning as updateWaveBasicInfosAndNotify, but stored rows are left
	 * untouched. Only missing waves are inserted from their abstracts.
	 */
	public static List<Long> updatePsersonWaveBasicInfosAndNotify(Circle.PBRespFetchWaveIDs fetchWaveIdsResp, Long authorId, Long systemSenderId, List<Uri> notifyUris) {
		List<Circle.PBRespFetchWaveIDs.PBAbstract> waveBasicInfos = fetchWaveIdsResp.getAbstractsList();
		List<Long> noWaveIds = new ArrayList<Long>();
		if (waveBasicInfos != null) {
			for (Circle.PBRespFetchWaveIDs.PBAbstract basicInfo : waveBasicInfos) {
				DBWave newDBWave = new DBWave(null, basicInfo);
				DBWave oldDBWave = queryWave(basicInfo.getWaveId());
				if (oldDBWave == null) {
					noWaveIds.add(basicInfo.getWaveId());
					insert("_wave", newDBWave.getContentValues(), null);
					continue;
				} else if (oldDBWave.getPBWave() == null) {
					noWaveIds.add(oldDBWave.getBasicInfo().getWaveId());
				}

			}
		}

		synchroniseWavesAndNotify(waveBasicInfos, authorId, systemSenderId, notifyUris);
		return noWaveIds;
	}

	/**
	 * Deletes this author's waves above maxId that have the given system flag. The arguments are
	 * spliced in as text, so they must be numeric strings. No URIs are notified.
	 */
	public static void deleteOverMaxIdWavesForPerson(String maxId, String authorId, int isSendBySystem) {
		List<CircleDatabaseBatchDeletor.DeleteSQLSentence> deleteSentences = new ArrayList<CircleDatabaseBatchDeletor.DeleteSQLSentence>();
		CircleDatabaseBatchDeletor.DeleteSQLSentence deleteSQLSentence = new CircleDatabaseBatchDeletor.DeleteSQLSentence("_wave_id>" + maxId + " AND _author_id=" + authorId + " AND _is_sended_by_system=" + isSendBySystem, null);
		deleteSentences.add(deleteSQLSentence);
		CircleDatabaseBatchDeletor.execute("_wave", deleteSentences, null);
	}

	/**
	 * Mirror of the max-id delete, removing this author's waves below minId.
	 */
	public static void deleteLessMinIdWavesForPerson(String minId, String authorId, int isSendBySystem) {
		List<CircleDatabaseBatchDeletor.DeleteSQLSentence> deleteSentences = new ArrayList<CircleDatabaseBatchDeletor.DeleteSQLSentence>();
		CircleDatabaseBatchDeletor.DeleteSQLSentence deleteSQLSentence = new CircleDatabaseBatchDeletor.DeleteSQLSentence("_wave_id<" + minId + " AND _author_id=" + authorId + " AND _is_sended_by_system=" + isSendBySystem, null);
		deleteSentences.add(deleteSQLSentence);
		CircleDatabaseBatchDeletor.execute("_wave", deleteSentences, null);
	}

	/**
	 * Deletes every stored wave above maxId, whatever its author.
	 */
	public static void deleteOverMaxIdWaves(String maxId) {
		List<CircleDatabaseBatchDeletor.DeleteSQLSentence> deleteSentences = new ArrayList<CircleDatabaseBatchDeletor.DeleteSQLSentence>();
		CircleDatabaseBatchDeletor.DeleteSQLSentence deleteSQLSentence = new CircleDatabaseBatchDeletor.DeleteSQLSentence("_wave_id>" + maxId, null);
		deleteSentences.add(deleteSQLSentence);
		CircleDatabaseBatchDeletor.execute("_wave", deleteSentences, null);
	}

	/**
	 * The last abstract's id is taken as the minimum, which assumes the list runs from high to low
	 * id. Waves of any author below it are deleted; an empty or null list deletes nothing.
	 */
	public static void deleteLessMinIdWaves(List<Circle.PBRespFetchWaveIDs.PBAbstract> waveBasicInfos) {
		if (!ListUtils.isEmpty(waveBasicInfos)) {
			String minId = String.valueOf(waveBasicInfos.get(waveBasicInfos.size() - 1).getWaveId());
			List<CircleDatabaseBatchDeletor.DeleteSQLSentence> deleteSentences = new ArrayList<CircleDatabaseBatchDeletor.DeleteSQLSentence>();
			CircleDatabaseBatchDeletor.DeleteSQLSentence deleteSQLSentence = new CircleDatabaseBatchDeletor.DeleteSQLSentence("_wave_id<" + minId, null);
			deleteSentences.add(deleteSQLSentence);
			CircleDatabaseBatchDeletor.execute("_wave", deleteSentences, null);
		}
	}

	// deletes the locally stored waves inside the fetched id range that are no longer in the fetched list
	private static void synchroniseWavesAndNotify(List<Circle.PBRespFetchWaveIDs.PBAbstract> waveBasicInfos, Long authorId, Long systemSenderId, List<Uri> notifyUris) {
		if (!ListUtils.isEmpty(waveBasicInfos)) {
			// The first abstract is the maximum and the last the minimum, so the list must be in
			// descending id order. Both bounds are exclusive, so rows at the endpoints are never
			// selected.
			String maxId = String.valueOf(waveBasicInfos.get(0).getWaveId());
			String minId = String.valueOf(waveBasicInfos.get(waveBasicInfos.size() - 1).getWaveId());

			String nestedSelection;
			// Only whether systemSenderId is null matters; its value never enters the SQL. A
			// non-null value selects authorId's system-sent waves, authorId alone selects that
			// author's ordinary waves, and both null selects every wave in range.
			if (systemSenderId != null) {
				nestedSelection = "(SELECT _wave_id FROM _wave WHERE _wave_id>" + minId + " AND _wave_id<" + maxId + " AND _author_id"
						+ "=" + authorId + " AND _is_sended_by_system=" + DBWave.SENDED_BY_SYSTEM + ")";
			} else if (authorId != null) {
				nestedSelection = "(SELECT _wave_id FROM _wave WHERE _wave_id>" + minId + " AND _wave_id<" + maxId + " AND _author_id"
						+ "=" + authorId + " AND _is_sended_by_system=" + DBWave.NOT_SENDED_BY_SYSTEM + ")";
			} else {
				nestedSelection = "(SELECT _wave_id FROM _wave WHERE _wave_id>" + minId + " AND _wave_id<" + maxId + ")";
			}

			// Example: fetched ids 30, 20, 10 give inSet "30,20,10". If rows 25 and 20 lie
			// strictly between 10 and 30, only 25 is returned and later deleted.
			String inSet = "";
			for (Circle.PBRespFetchWaveIDs.PBAbstract basicInfo : waveBasicInfos) {
				if (TextUtils.isEmpty(inSet)) {
					inSet = String.valueOf(basicInfo.getWaveId());
				} else {
					inSet += ("," + String.valueOf(basicInfo.getWaveId()));
				}
			}
			String selection = "SELECT _wave_id FROM " + nestedSelection + " WHERE _wave_id NOT IN (" + inSet + ")";

			// The full SELECT is sent as the selection of the raw-SQL URI, and each returned id
			// becomes its own delete sentence.
			Cursor cursor = ApplicationUtil.getContentResolver().query(CircleUris.URI_RAW_SQL, null, selection, null, null);
			List<CircleDatabaseBatchDeletor.DeleteSQLSentence> deleteSentences = new ArrayList<CircleDatabaseBatchDeletor.DeleteSQLSentence>();
			while (cursor.moveToNext()) {
				long waveId = cursor.getLong(cursor.getColumnIndex("_wave_id"));
				CircleDatabaseBatchDeletor.DeleteSQLSentence deleteSQLSentence = new CircleDatabaseBatchDeletor.DeleteSQLSentence("_wave_id=" + String.valueOf(waveId), null);
				deleteSentences.add(deleteSQLSentence);
			}
			cursor.close();
			// The executor is called even when no stale rows were found.
			CircleDatabaseBatchDeletor.execute("_wave", deleteSentences, notifyUris);
		}
	}

	/**
	 * The loop variable is a primitive long, so a null element in waveIds throws on unboxing.
	 */
	public static void deleteWavesAndNotifyUri(List<Long> waveIds, List<Uri> notifyUris) {
		List<CircleDatabaseBatchDeletor.DeleteSQLSentence> sentences = new ArrayList<CircleDatabaseBatchDeletor.DeleteSQLSentence>();
		for (long waveId : waveIds) {
			CircleDatabaseBatchDeletor.DeleteSQLSentence sentence = new CircleDatabaseBatchDeletor.DeleteSQLSentence("_wave_id=" + waveId, null);
			sentences.add(sentence);
		}
		CircleDatabaseBatchDeletor.execute("_wave", sentences, notifyUris);
	}

	/**
	 * Rebuilds the stored abstract with the user's like id reset to 0 and the like count lowered
	 * by one. The whole row's content values are then written back.
	 */
	public static void unlikeAndNotify(Long waveId, List<Uri> notifyUris) {
		DBWave dbWave = queryWave(waveId);
		if (dbWave != null) {
			if (dbWave.getBasicInfo() != null) {
				Circle.PBRespFetchWaveIDs.PBAbstract.Builder newBasicInfo = Circle.PBRespFetchWaveIDs.PBAbstract.newBuilder(dbWave.getBasicInfo());
				newBasicInfo.setYouLikeCommentId(0L);
				newBasicInfo.setLikeCommentCount(newBasicInfo.getLikeCommentCount() - 1);
				DBWave newDbWave = new DBWave(null, newBasicInfo.build());
				update("_wave", "_wave_id=" + dbWave.getBasicInfo().getWaveId(), null, newDbWave.getContentValues(), notifyUris);
			}
		}
	}

	/**
	 * The text comment count drops by the number of deleted ids. A non-null topIds replaces the
	 * stored comment ids with at most its first two entries, e.g. [8, 6, 4] stores [8, 6]; a null
	 * topIds keeps the stored ids.
	 */
	public static void deleteWaveComments(List<Long> commentIds, long waveId, List<Long> topIds, List<Uri> notifyUris) {
		DBWave dbWave = queryWave(waveId);
		if (dbWave != null) {
			if (dbWave.getBasicInfo() != null) {
				Circle.PBRespFetchWaveIDs.PBAbstract.Builder newBasicInfo = Circle.PBRespFetchWaveIDs.PBAbstract.newBuilder(dbWave.getBasicInfo());
				if (!ListUtils.isEmpty(commentIds))
					newBasicInfo.setTextCommentCount(newBasicInfo.getTextCommentCount() - commentIds.size());
				if (topIds != null) {
					// keep at most the first two top comment ids
					int i = 0;
					newBasicInfo.clearCommentIds();
					for (Long id : topIds) {
						if (i != 2) {
							newBasicInfo.addCommentIds(id);
							i++;
						} else
							break;
					}
				}
				DBWave newDbWave = new DBWave(null, newBasicInfo.build());
				update("_wave", "_wave_id=" + dbWave.getBasicInfo().getWaveId(), null, newDbWave.getContentValues(), notifyUris);
			}
		}
	}

}
