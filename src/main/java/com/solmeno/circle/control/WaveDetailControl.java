/*
 * Drives a screen that shows one wave with its comments and likes. Three cursor loaders read the
 * wave row and two groups of comment rows, split by `_comment_type`, from the local content
 * provider and hand them to `WaveDetailFragment`. User actions and refreshes call
 * `CircleHttpClinet`, and each response handler parses a protobuf payload and writes the result
 * into `CircleWaveTable` or `CircleCommentTable`. The notify URIs passed with those writes include
 * the URIs the loaders query. Two fields are shared between callbacks: `waveInfo` is filled by the
 * wave loader and read by `onClickLike`, and `curPageIndex` is changed by the comment-id handler
 * before it restarts the comments loader, which reads it to size its query.
 */
package com.solmeno.circle.control;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.ui.fragment.WaveDetailFragment;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.frame.constant.CircleCookie;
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

/**
 * The loaders must be initialised in `onActivityCreated` before any handler calls `restartLoader`;
 * every query is built from `getFragment().getWaveId()`.
 */
public class WaveDetailControl extends BaseLoaderControl<WaveDetailFragment> {
    
    /** 每页加载的评论数 */
    public static final int MAX_COMMENT_PAGE_COUNT = 20;
    private long curMinCommentId = 0;
    /**
     * Latest wave row read by `WaveDetailCallback`; it stays null until that loader first delivers
     * a row, and until then `onClickLike` does nothing.
     */
    private WaveInfo waveInfo;
    /**
     * Number of comment pages to show. The comments query uses `curPageIndex *
     * MAX_COMMENT_PAGE_COUNT` as its LIMIT, so a value of 3 gives LIMIT 60. A refresh resets it to
     * 1 and each load-more adds one.
     */
    private int curPageIndex = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // No args Bundle is passed because every callback builds its selection from the fragment's
        // wave id.
        initLoader(R.id.id_loader_wave_detail,null,new WaveDetailCallback());
        initLoader(R.id.id_loader_wave_detail_comments,null,new WaveCommentsCallback());
        initLoader(R.id.id_loader_wave_detail_likes,null,new WaveLikesCallback());
    }
    
    /** 刷新 wave 详情的评论和点赞ID */
    public void refreshWaveCommentIds() {
        // Refresh mode also rewrites the wave's like and comment counts and, on finish, resets
        // paging to the first page.
        CircleHttpClinet.fetchWaveCommentIds(getFragment().getWaveId(), new FetchWaveCommentIdsResponseHandler(FetchWaveCommentIdsResponseHandler.MODE_REFRESH));
    }
    
    /** 加载更多 Wave 详情的评论和点赞ID */
    public void loadWaveCommentIds() {
        // Load mode skips the count update and, on finish, grows the page count by one before
        // re-querying comments.
        CircleHttpClinet.fetchWaveCommentIds(getFragment().getWaveId(), new FetchWaveCommentIdsResponseHandler(FetchWaveCommentIdsResponseHandler.MODE_LOAD));
    }
    
    /** 点赞当前 Wave */
    public void likeWave() {
        // Sends a like without checking whether the user already liked the wave, unlike
        // `onClickLike`. The reply is parsed as a sent comment, so the like is stored through the
        // same path as a posted comment.
        CircleHttpClinet.likeWave(getFragment().getWaveId(), new PostCommentResponseHandler());
    }
    
    
    /** 删除当前 Wave */
    public void deleteWave() {
        // The server call takes lists, so the single wave id is wrapped; passing null for comment
        // ids asks only for the wave to be deleted.
        List<Long> ids = new ArrayList<Long>();
        ids.add(getFragment().getWaveId());
        CircleHttpClinet.deleteWaveAndComments(ids, null, new DeleteWaveResponseHandler());
    }
    
    /** 点击点赞监听接口 */
    public void onClickLike() {
        if (waveInfo != null) {
            // The liked state is judged against the current user's id. If the user has not liked
            // the wave, a like is sent; otherwise the user's stored like-comment id is deleted.
            if (!waveInfo.isLiked(CircleCookie.getInstance().getUserId())) {
                // 点赞
                CircleHttpClinet.likeWave(waveInfo.getDBWave().getPBWave().getId(), new PostCommentResponseHandler());
            } else {
                // 取消赞
                if (waveInfo.getDBWave() != null && waveInfo.getDBWave().getBasicInfo() != null 
                        && waveInfo.getDBWave().getBasicInfo().getYouLikeCommentId() > 0) {
                    // Unliking needs the id of the user's own like comment. When that id is not
                    // positive, or the wave's basic info is missing, the click has no effect.
                    long likeCommentId = waveInfo.getDBWave().getBasicInfo().getYouLikeCommentId();
                    List<Long> ids = new ArrayList<Long>();
                    ids.add(likeCommentId);
                    // The wave id is captured now so the handler can clear the like state on the
                    // right wave after the server confirms.
                    CircleHttpClinet.deleteWaveAndComments(null, ids, new UnlikeWaveResponseHandler(waveInfo.getDBWave().getBasicInfo().getWaveId()));
                }
            }
        }
    }
    
    /**
     * Handles the reply with comment ids for this wave; its `mode` decides whether counts are
     * refreshed and how paging moves in `onFinish`.
     */
    private class FetchWaveCommentIdsResponseHandler extends AsyncHttpResponseHandler {
        
        public static final int MODE_REFRESH = 1;
        public static final int MODE_LOAD = 2;
        private int mode = MODE_REFRESH;
        
        public FetchWaveCommentIdsResponseHandler(int mode) {
            this.mode = mode;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBytes) {
            if (responseBytes != null) {
                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBytes);

                if (payload != null) {
                    LogUtil.v("TW", "CommentIdsRes-onSuccess:" + payload.toString());
                    // A failed sub-parse gives null, which becomes an empty list below, so the
                    // update branch is skipped rather than throwing.
                    Circle.PBRespFetchCommentIDsByWaveIDs res = ProtobufUtils
                            .parseResponseToSubObj(payload.getExtentionData(),
                                    Circle.PBRespFetchCommentIDsByWaveIDs.class);
                    // Load-more is disabled whenever a payload parses, before the list is checked,
                    // even if the list turns out to be empty.
                    getFragment().enableLoad(false);
                    List<Circle.PBRespFetchCommentIDsByWaveIDs.PBAbstract> abstracts = res != null ? res.getAbstractsList() : new ArrayList<Circle.PBRespFetchCommentIDsByWaveIDs.PBAbstract>();
                    // Only the first abstract is read; any further entries in the list are
                    // ignored.
                    if (!ListUtils.isEmpty(abstracts)) {
                        if (mode == MODE_REFRESH) {
                            List<Uri> notifyUris = new ArrayList<Uri>();
                            notifyUris.add(CircleUris.URI_WAVE);
                            notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                            
                            // 更新wave自身的点赞和评论数
                            int likeCounts = abstracts.get(0).getLikeCommentCount();
                            int commentCounts = abstracts.get(0).getTextCommentCount();
                            // Counts are rewritten only on refresh. The two URIs are notified so
                            // the wave loader, which queries `URI_WAVE_USERINFO`, can re-read the
                            // new counts.
                            CircleWaveTable.updateWaveCommentCounts(getFragment().getWaveId(), likeCounts, commentCounts, notifyUris);
                        }
                        // 更新评论基础信息
                        List<Long> noCommentBodyList = CircleCommentTable.updateCommentInfors(abstracts.get(0).getCommentIdsList(), getFragment().getWaveId());
                        // 获取评论详情
                        if (!ListUtils.isEmpty(noCommentBodyList)) {
                            // `updateCommentInfors` returns the ids whose rows lack a body, and
                            // only those are fetched. Their bodies arrive later through a separate
                            // handler, after `onFinish` has already restarted the comments loader.
                            CircleHttpClinet.fetchWavesAndComments(null, noCommentBodyList, new FetchWaveCommentResponseHandler());
                        }
                 
                    }
                }
            }
        }
        /**
         * Failure is only logged; `onFinish` still runs, so the refresh or load indicator stops
         * and paging changes anyway.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBytes, Throwable error) {
            if (error != null) {
                LogUtil.i("Alan", error.getMessage());
            }
        }
        /**
         * Runs after both success and failure. In load mode `curPageIndex` grows even when the
         * request failed, so the next query asks for one more page. Restarting the loader is what
         * makes the new LIMIT take effect.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            if (mode == MODE_LOAD) {
                getFragment().stopLoad();
                curPageIndex++;
                restartLoader(R.id.id_loader_wave_detail_comments, null, new WaveCommentsCallback());
            } else {
                getFragment().stopRefresh();
                // 加载评论
                curPageIndex = 1;
                restartLoader(R.id.id_loader_wave_detail_comments, null, new WaveCommentsCallback());
            }
        }
    }
    
    /**
     * Stores full comment bodies fetched for ids that had none; it notifies only
     * `URI_COMMENT_USERINFO`, the URI both comment loaders query.
     */
    private class FetchWaveCommentResponseHandler extends AsyncHttpResponseHandler{

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBytes) {
            if (responseBytes != null) {

                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBytes);

                if (payload != null) {

                    LogUtil.v("TW", "FetchWavesRes-onSuccess:" + payload.toString());

                    Circle.PBRespFetchWavesAndComments res = ProtobufUtils.parseResponseToSubObj(
                            payload.getExtentionData(), Circle.PBRespFetchWavesAndComments.class);

                    if (res != null && !ListUtils.isEmpty(res.getCommentsList())) {
                        List<Uri> notifyUris = new ArrayList<Uri>();
                        notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
                        // 保存评论数据
                        CircleCommentTable.updateCommentsAndNotify(res.getCommentsList(), notifyUris);
                    }
                }
            }
        }
        /**
         * Errors are ignored; the affected comments keep their rows without bodies until a later
         * refresh fetches them again.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBytes, Throwable error) {
        }
        
    }
    
    // @ 发送评论
    private class PostCommentResponseHandler extends AsyncHttpResponseHandler {

        /**
         * Handles the reply to a like sent from `likeWave` or `onClickLike`, which comes back as a
         * single new comment.
         */
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBytes) {
            if (responseBytes != null) {

                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBytes);

                if (payload != null) {
                    LogUtil.v("TW", "PostComment-onSuccess:" + payload.toString());
                    if (payload.getExtentionData() != null) {
                        Circle.PBRespSendWaveComment res = ProtobufUtils.parseResponseToSubObj(
                                payload.getExtentionData(), Circle.PBRespSendWaveComment.class);
                        // The one returned comment is wrapped in a list because the table update
                        // method takes a list.
                        if (res != null && res.getComment() != null) {
                            List<Circle.PBWaveComment> pbRespComments = new ArrayList<Circle.PBWaveComment>();
                            pbRespComments.add(res.getComment());
                            
                            // Comment and wave URIs are both notified because the new comment
                            // changes the comment rows and also the wave's like id and counts.
                            List<Uri> notifyUris = new ArrayList<Uri>();
                            notifyUris.add(CircleUris.URI_COMMENT);
                            notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
                            notifyUris.add(CircleUris.URI_WAVE);
                            notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                            
                            // 保存评论
                            CircleCommentTable.updateCommentsAndNotify(pbRespComments, notifyUris);
                            // 更新点赞评论ID和评论数
                            CircleWaveTable.updateBasicInfoForPostComment(res.getComment(), notifyUris);
                        }
                    } else {
                        // A toast appears when the extension data or the payload is missing. A
                        // null body shows nothing, and a network failure is reported by
                        // `onFailure`.
                        Toast.makeText(getContext(), "提交错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "提交错误", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBytes, Throwable error) {
            Toast.makeText(getContext(), "提交错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

    }
    
    // @取消喜欢
    private class UnlikeWaveResponseHandler extends AsyncHttpResponseHandler {
        
        /**
         * Id of the wave being unliked, fixed when the request was made rather than read from
         * `waveInfo` later.
         */
        private long waveId;

        public UnlikeWaveResponseHandler(long waveId) {
            this.waveId = waveId;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBytes) {
            if (responseBytes != null) {

                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBytes);
                if (payload != null) {
                    LogUtil.v("TW", "UnlikeWaveResponseHandler-onSuccess:" + payload.toString());
                    if (payload.getExtentionData() != null) {
                        Circle.PBRespDeleteWavesAndComments res = ProtobufUtils
                                .parseResponseToSubObj(payload.getExtentionData(),
                                        Circle.PBRespDeleteWavesAndComments.class);
                        // Local rows change only when the server lists deleted comment ids. Those
                        // comments are removed, and `unlikeAndNotify` then updates the wave's like
                        // state and counts.
                        if (res != null && !ListUtils.isEmpty(res.getDeletedCommentIdsList())) {
                            List<Long> deletedCommentIds = res.getDeletedCommentIdsList();
                            
                            List<Uri> notifyUris = new ArrayList<Uri>();
                            notifyUris.add(CircleUris.URI_COMMENT);
                            notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
                            notifyUris.add(CircleUris.URI_WAVE);
                            notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                            
                            // 删除评论
                            CircleCommentTable.deleteWaveCommentsAndNotify(deletedCommentIds, notifyUris);
                            // 更新点赞ID和评论数
                            CircleWaveTable.unlikeAndNotify(waveId, notifyUris);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBytes, Throwable error) {
            if (error != null) {
                LogUtil.i("Alan CircleTimeLineFragment", error.getMessage());
            }
            // The toast is shown on every failure, whether or not an error object is present.
            Toast.makeText(getContext(), "提交错误", Toast.LENGTH_SHORT).show();
        }
    }
    
 // @删除评论和wave
    private class DeleteWaveResponseHandler extends AsyncHttpResponseHandler {
        
        @Override
        public void onStart() {
            super.onStart();
            // The dialog opened here is closed in `onFinish`, which runs after success or failure.
            showInteractingProgressDialog("正在删除...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBytes) {
            if (responseBytes != null) {

                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBytes);
                if (payload != null) {
                    LogUtil.v("TW", "UnlikeWaveResponseHandler-onSuccess:" + payload.toString());
                    // Once extension data is present the activity finishes, even when the server
                    // reports no deleted wave ids and no local rows are removed.
                    if (payload.getExtentionData() != null) {
                        Circle.PBRespDeleteWavesAndComments res = ProtobufUtils
                                .parseResponseToSubObj(payload.getExtentionData(),
                                        Circle.PBRespDeleteWavesAndComments.class);
                        // Only the ids the server confirms as deleted are removed locally, and
                        // both wave URIs are notified.
                        if (res != null && !ListUtils.isEmpty(res.getDeletedWaveIdsList())) {
                            List<Long> deletedWaveIds = res.getDeletedWaveIdsList();
                            
                            List<Uri> notifyUris = new ArrayList<Uri>();
                            notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                            notifyUris.add(CircleUris.URI_WAVE);
                            
                            // 删除对应的 wave
                            CircleWaveTable.deleteWavesAndNotifyUri(deletedWaveIds, notifyUris);
                        }
                        // 结束页面
                        getFragment().getActivity().finish();
                    }
                }
            }
        }

        /**
         * On failure nothing is shown; `onFinish` still dismisses the dialog and the screen stays
         * open.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBytes, Throwable error) {

        }

        @Override
        public void onFinish() {
            super.onFinish();
            
            dismissInteractingProgressDialog();
        }
    }
    
    /** wave 填充 */
    private class WaveDetailCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The numeric wave id is joined straight into the selection. Ordering by newest with
            // `Limit 1` gives at most one row.
            String selection = "_wave_id=" + getFragment().getWaveId();
            return new CursorLoader(getContext(),
                    CircleUris.URI_WAVE_USERINFO, null, selection, null, "_created_at DESC Limit 1");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // An empty cursor leaves `waveInfo` unchanged, so a previously loaded wave stays
            // displayed.
            List<WaveInfo> list = WaveInfo.makeWaveInfosFromCursor(cursor);
            if (!ListUtils.isEmpty(list)) {
                WaveInfo detail = list.get(0);
                if (detail != null) {
                    // Stored before display so `onClickLike` works on the same row the user sees.
                    waveInfo = detail;
                    getFragment().displayWaveDetail(detail);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
    
    /** 评论填充 */
    private class WaveCommentsCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Rows of this type go to `updateWaveComments`; the other type, read by
            // `WaveLikesCallback`, goes to `updateLikes`.
            String selection = "_wave_id=" + getFragment().getWaveId() + " AND _comment_type=2";
            // The limit is recomputed each time the loader is created, which is why `onFinish`
            // restarts it after changing `curPageIndex`. For example, page 2 gives "_comment_id
            // DESC Limit 40", the newest 40 comments.
            return new CursorLoader(getContext(),
                    CircleUris.URI_COMMENT_USERINFO, null, selection, null, 
                    "_comment_id DESC" + " Limit " + curPageIndex * MAX_COMMENT_PAGE_COUNT);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Each load delivers the whole list up to the current limit, not just the newest page,
            // so the fragment receives the full set every time.
            List<CommentInfo> list = CommentInfo.makeCommentsInfos(cursor);
            ((WaveDetailFragment)getFragment()).updateWaveComments(list);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
    
    /** 喜欢填充 */
    private class WaveLikesCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Likes are not paged: no sort order or limit is given, so every matching row is
            // loaded.
            String selection = "_wave_id=" + getFragment().getWaveId() + " AND _comment_type=1";
            
            return new CursorLoader(getContext(),
                    CircleUris.URI_COMMENT_USERINFO, null, selection, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // As with comments, the full current list is handed over on every change to the
            // notified comment URI.
            List<CommentInfo> list = CommentInfo.makeCommentsInfos(cursor);
            ((WaveDetailFragment)getFragment()).updateLikes(list);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
    
}
