/*
 * Drives a person's homepage list of waves by pairing a cursor loader over the local wave provider
 * with HTTP requests that keep that store current. updateWave (refresh) and loadWave (next page)
 * request wave IDs for the author. FetchWaveIdsResponseHandler prunes local rows, writes basic
 * wave info and requests any wave or comment bodies still missing.
 * FetchWavesAndCommentResponseHandler stores those bodies. Both handlers pass observingUris to the
 * table writes. When an ID request finishes, the loader is restarted with a row limit of
 * curPageIndex * PAGE_SIZE, so the fragment's list grows with each page.
 */
package com.solmeno.circle.control;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solmeno.circle.bean.db.DBWave;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.ui.fragment.PersonalHomepageFragment;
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

public class PersonalHomepageControl extends BaseLoaderControl<PersonalHomepageFragment> {

    /**
     * Paging cursor that loadWave sends. It holds the wave id of the last abstract in the most
     * recent non-empty ID response, and stays 0 until one arrives.
     */
    private long curMinId = 0;
    /**
     * Number of pages the loader shows. onFinish sets it back to 1 after a refresh and adds 1
     * after a load, so the third page gives a limit of 3 * 20 = 60 rows.
     */
    private int curPageIndex = 1;
    private static int PAGE_SIZE = 20;

    /**
     * URIs passed to the table write methods. Only the wave-userinfo URI is ever added, and that
     * happens in onActivityCreated.
     */
    private List<Uri> observingUris = new ArrayList<Uri>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts at page 1 and shows what is already stored locally before any network
        // reply.
        initLoader(R.id.id_loader_circle_personal_homepage, null, new WaveLoaderCallbacks());
        observingUris.add(CircleUris.URI_WAVE_USERINFO);
    }

    public void updateWave() {
        // A null min id requests from the newest wave. Refresh mode also makes onStart show the
        // refreshing indicator.
        CircleHttpClinet.fetchWaveIds(null, getFragment().getAuthorId(), new FetchWaveIdsResponseHandler(FetchWaveIdsResponseHandler.MODE_REFRESH));
    }

    public void loadWave() {
        // Sends the lowest id seen so far, so the server continues below it. If no response has
        // set curMinId yet, 0 is sent.
        CircleHttpClinet.fetchWaveIds(curMinId, getFragment().getAuthorId(), new FetchWaveIdsResponseHandler(FetchWaveIdsResponseHandler.MODE_LOAD));
    }

    public void like() {

    }

    public class FetchWavesAndCommentResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // 暂不处理
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A null body, a payload that fails to parse or empty lists leave the database
            // untouched. Failures are ignored in onFailure.
            if (responseBody != null) {
                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
                if (payload != null) {
                    LogUtil.v("TW", "FetchWavesRes-onSuccess:" + payload.toString());
                    Circle.PBRespFetchWavesAndComments res = ProtobufUtils
                            .parseResponseToSubObj(payload.getExtentionData(), Circle.PBRespFetchWavesAndComments.class);
                    if (res != null) {
                        // 增加或更新
                        if (!ListUtils.isEmpty(res.getWavesList())) {
                            List<Circle.PBWave> waves = res.getWavesList();
                            CircleWaveTable.insertOrUpdateWavesAndNotify(waves, observingUris);
                        }

                        if (!ListUtils.isEmpty(res.getCommentsList())) {
                            List<Circle.PBWaveComment> comments = res.getCommentsList();
                            CircleCommentTable.updateCommentsAndNotify(comments, observingUris);
                        }
                    }
                }
            }
        }

    }

    public class FetchWaveIdsResponseHandler extends AsyncHttpResponseHandler {

        public final static int MODE_REFRESH = 1;
        public final static int MODE_LOAD = 2;

        private int mode;

        public FetchWaveIdsResponseHandler(int mode) {
            this.mode = mode;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Only refresh shows the indicator; onFinish stops it on both success and failure.
            if (mode == MODE_REFRESH) {
                getFragment().startRefreshing();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
            if (payload != null) {
                LogUtil.i("TW", "success " + payload.toString());
            }

            if (payload != null && payload.getExtentionData() != null) {
                Circle.PBRespFetchWaveIDs fetchWaveIdsResp = ProtobufUtils.parseResponseToSubObj(payload.getExtentionData(),
                        Circle.PBRespFetchWaveIDs.class);
                if (fetchWaveIdsResp == null) {
                    return;
                }

                // The server's hasMore flag decides whether the fragment allows loading another
                // page.
                getFragment().enableLoad(fetchWaveIdsResp.getHasMore());
                List<Circle.PBRespFetchWaveIDs.PBAbstract> waveBasicInfos = fetchWaveIdsResp.getAbstractsList();
                if (!ListUtils.isEmpty(waveBasicInfos)) {
                    LogUtil.i("TW", "waveBasicInfos " + waveBasicInfos.size() + "  :" + waveBasicInfos.get(0).getTextCommentCount());
                    // The code treats the first abstract as the highest id and the last as the
                    // lowest, so the last one becomes the next paging cursor.
                    curMinId = waveBasicInfos.get(waveBasicInfos.size() - 1).getWaveId();
                }

                // On refresh, local waves above the newest returned id are deleted for this author
                // with the NOT_SENDED_BY_SYSTEM flag. An empty reply passes "0" as the maximum id.
                if (mode == MODE_REFRESH) {
                    if (ListUtils.isEmpty(waveBasicInfos)) {// 刷新模式下，确实没有waves，则删除所有waves数据
                        CircleWaveTable.deleteOverMaxIdWavesForPerson("0", String.valueOf(getFragment().getAuthorId()),
                                DBWave.NOT_SENDED_BY_SYSTEM);// 置为0
                    }
                    else {// 刷新模式下，有waves，则删除大于最大id的waves，减少数据量
                        CircleWaveTable.deleteOverMaxIdWavesForPerson(String.valueOf(waveBasicInfos.get(0).getWaveId()), String.valueOf(getFragment()
                                .getAuthorId()), DBWave.NOT_SENDED_BY_SYSTEM);
                    }
                }

                // When the server reports no more waves, local waves below the lowest returned id
                // are also deleted, so the cache matches the server's full range.
                if (!fetchWaveIdsResp.getHasMore() && waveBasicInfos != null && waveBasicInfos.size() > 0) {
                    // 没有更多的波了，则删除小于最小id的所有waves
                    String minId = String.valueOf(waveBasicInfos.get(waveBasicInfos.size() - 1).getWaveId());
                    CircleWaveTable.deleteLessMinIdWavesForPerson(minId, String.valueOf(getFragment().getAuthorId()), DBWave.NOT_SENDED_BY_SYSTEM);
                }

                // 更新wave basic数据
                List<Long> noWaveBodyIds = CircleWaveTable.updatePsersonWaveBasicInfosAndNotify(fetchWaveIdsResp, getFragment().getAuthorId(), null,
                        observingUris);
                // The update returns the ids whose wave body is not stored yet. All of them are
                // fetched in one request.
                if (!ListUtils.isEmpty(noWaveBodyIds)) {
                    CircleHttpClinet.fetchWavesAndComments(noWaveBodyIds, null, new FetchWavesAndCommentResponseHandler());
                }

                // A comment is fetched when it has no local row, or when its row has no protobuf
                // body. This covers every comment id of every returned abstract, and they are sent
                // together in one request.
                List<Long> noCommentBodyIds = new ArrayList<Long>();
                for (Circle.PBRespFetchWaveIDs.PBAbstract basicInfo : fetchWaveIdsResp.getAbstractsList()) {
                    for (long commentId : basicInfo.getCommentIdsList()) {
                        CommentInfo commentInfo = CircleCommentTable.queryComment(commentId);
                        if (commentInfo == null) {
                            noCommentBodyIds.add(commentId);
                        }
                        else if (commentInfo.getPbComment() == null) {
                            noCommentBodyIds.add(commentId);
                        }
                    }
                }

                if (!ListUtils.isEmpty(noCommentBodyIds)) {
                    CircleHttpClinet.fetchWavesAndComments(null, noCommentBodyIds, new FetchWavesAndCommentResponseHandler());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Re-enables loading so the user can retry the page. curPageIndex is still increased
            // in onFinish.
            if (mode == MODE_LOAD) {
                getFragment().enableLoad(true);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and failure. A load therefore always enlarges the
            // limit by PAGE_SIZE, and a refresh always shrinks it back to 20 and stops the
            // indicator.
            if (mode == MODE_LOAD) {
                curPageIndex++;
                restartLoader(R.id.id_loader_circle_personal_homepage, null, new WaveLoaderCallbacks());
            }
            else {
                curPageIndex = 1;
                restartLoader(R.id.id_loader_circle_personal_homepage, null, new WaveLoaderCallbacks());
                getFragment().stopRefreshing();
            }

        }
    }

    /**
     * Each restart builds a new instance. onCreateLoader reads curPageIndex at that moment, so the
     * value must be changed before restartLoader.
     */
    private class WaveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects this author's rows that are not marked deleted (_deleted_at <= 0), newest
            // wave id first, limited to curPageIndex * PAGE_SIZE rows. For example, page 2 gives
            // "LIMIT 40".
            return new CursorLoader(getContext(), CircleUris.URI_WAVE_USERINFO, null, "_author_id="
                    + getFragment().getAuthorId() + " AND _deleted_at<=0", null, "_wave_id DESC Limit "
                    + curPageIndex * PAGE_SIZE);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Converts the whole cursor into WaveInfo objects and replaces the adapter data with
            // that list.
            List<WaveInfo> waveInfos = WaveInfo.makeWaveInfosFromCursor(cursor);
            getFragment().setAdapterData(waveInfos);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    }
}
