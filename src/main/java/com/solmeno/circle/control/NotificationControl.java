/*
 * Loads wave notifications for CircleNotificationFragment through a CursorLoader on the
 * notification URI, newest id first, and decodes each row into a NotificationInfo. Rows whose
 * comment and wave both decode are displayed. Rows lacking the comment blob contribute their
 * notification id, and rows lacking the wave blob contribute the comment's wave id. Each non-empty
 * group triggers one fetchWavesAndComments request. FetchWavesAndCommentResponseHandler writes the
 * returned waves and comments into CircleWaveTable and CircleCommentTable and notifies
 * observingUris. Because observingUris includes the notification URI, the loader reloads and the
 * previously incomplete rows can then be shown. onActivityCreated must run first to start the
 * loader and register that URI.
 */
package com.solmeno.circle.control;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.bean.ui.NotificationInfo;
import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.ui.fragment.CircleNotificationFragment;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.frame.control.BaseLoaderControl;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.util.ListUtils;
import com.solmeno.frame.util.LogUtil;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pb.circle.Circle;

import pb_global.Global;

public class NotificationControl extends BaseLoaderControl<CircleNotificationFragment> {

    /**
     * The URIs passed to the table helpers after fetched data is stored. They are filled in
     * onActivityCreated.
     */
    private List<Uri> observingUris = new ArrayList<Uri>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoader(R.id.id_loader_wave_notification, null, new WaveNotificationCallback());
        // Registering the notification URI makes stored fetch results reload this loader.
        observingUris.add(CircleUris.URI_NOTIFICATION_INFO);
    }

    private class WaveNotificationCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Sorting by "_notification_id DESC" lists the newest notifications first.
            return new CursorLoader(getContext(), CircleUris.URI_NOTIFICATION_INFO, null, null, null, "_notification_id DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor leaves the fragment's current list untouched.
            if (data != null) {
                List<NotificationInfo> notificationInfos = new ArrayList<NotificationInfo>();
                List<Long> messageIds = new ArrayList<Long>();
                List<Long> commentIds = new ArrayList<Long>();

                while (data.moveToNext()) {
                    byte[] waveCmtPB;
                    byte[] waveInfoPB;
                    try {
                        waveCmtPB = data.getBlob(data.getColumnIndex("_comment"));
                        waveInfoPB = data.getBlob(data.getColumnIndex("_wave"));


                        NotificationInfo notificaionInfo = new NotificationInfo();
                        notificaionInfo.setNotificationId(data.getLong(data.getColumnIndex("_notification_id")));
                        // Only the value 1 counts as read. Any other value is treated as unread.
                        notificaionInfo.setReaded(data.getInt(data.getColumnIndex("_is_readed")) == 1 ? true : false);

                        CommentInfo commentInfo = buildCommentInfo(data, waveCmtPB);
                        Circle.PBWave pbWave = buildPBWave(waveInfoPB);

                        // A null commentInfo means the comment blob was absent, so the
                        // notification id is queued for fetching and the row is not shown.
                        if (commentInfo == null) {
                            messageIds.add(notificaionInfo.getNotificationId());
                            continue;
                        }
                        // The comment is present but the wave is missing, so the comment's wave id
                        // is queued instead.
                        if (pbWave == null) {
                            commentIds.add(commentInfo.getPbComment().getWaveId());
                            continue;
                        }

                        notificaionInfo.setCommentInfo(commentInfo);
                        notificaionInfo.setPbWave(pbWave);

                        notificationInfos.add(notificaionInfo);

                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
                // Complete rows are shown immediately. Incomplete ones appear only after fetched
                // data triggers a reload.
                getFragment().displayList(notificationInfos);
                if (!ListUtils.isEmpty(messageIds)) {
                    // messageIds go in the second argument and commentIds in the first. Each group
                    // gets its own handler instance.
                    CircleHttpClinet.fetchWavesAndComments(null, messageIds, new FetchWavesAndCommentResponseHandler());
                }
                if (!ListUtils.isEmpty(commentIds)) {
                    CircleHttpClinet.fetchWavesAndComments(commentIds, null, new FetchWavesAndCommentResponseHandler());
                }
            }
        }

        /**
         * Returns null for a missing blob and throws for a malformed one, so the caller can tell
         * these cases apart.
         */
        public Circle.PBWave buildPBWave(byte[] waveInfoPB) throws InvalidProtocolBufferException {
            Circle.PBWave pbWave = null;
            if (waveInfoPB != null) {
                pbWave = Circle.PBWave.parseFrom(waveInfoPB);
            }
            return pbWave;
        }

        /**
         * Unlike CommentInfo.readFromCursor, this returns null when the blob is missing. The
         * caller relies on that null to queue a fetch.
         */
        public CommentInfo buildCommentInfo(Cursor data, byte[] waveCmtPB) throws InvalidProtocolBufferException {
            CommentInfo commentInfo = null;
            if (waveCmtPB != null) {
                commentInfo = new CommentInfo();
                Circle.PBWaveComment pbComment = Circle.PBWaveComment.parseFrom(waveCmtPB);
                UserInfo userInfo = UserInfo.readFromCursor(data);
                commentInfo.setPbComment(pbComment);
                commentInfo.setUserInfo(userInfo);
            }
            return commentInfo;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

    }

    public class FetchWavesAndCommentResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                // Any null along the decode chain ends the handling silently.
                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
                if (payload != null) {
                    LogUtil.v("TW", "FetchWavesRes-onSuccess:" + payload.toString());
                    Circle.PBRespFetchWavesAndComments res = ProtobufUtils.parseResponseToSubObj(payload.getExtentionData(), Circle.PBRespFetchWavesAndComments.class);
                    if (res != null) {
                        if (!ListUtils.isEmpty(res.getWavesList())) {
                            List<Circle.PBWave> curResult = res.getWavesList();
                            // Storing and notifying observingUris prompts the notification loader
                            // to rebuild the list.
                            CircleWaveTable.insertOrUpdateWavesAndNotify(curResult, observingUris);
                        }
                        if (!ListUtils.isEmpty(res.getCommentsList())) {
                            List<Circle.PBWaveComment> curResult = res.getCommentsList();
                            CircleCommentTable.updateCommentsAndNotify(curResult, observingUris);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

    }

}
