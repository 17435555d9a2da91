/*
 * Keeps a timeline screen's list of waves in step with the server and hands rows from a content
 * provider to the fragment. onActivityCreated starts a loader that counts unread notifications,
 * and four seconds later asks the fragment to refresh. updateWave reads the newest local nick-info
 * update time, asks the server which friends changed since then, records their IDs in upIdsMap,
 * and then fetches wave IDs in refresh mode. Each wave-ID response trims local wave rows and
 * starts a background task that stores the IDs and requests any wave or comment bodies not yet
 * stored; onFinish restarts the wave cursor loader with a page-sized limit. When that loader
 * delivers rows, the authors of the shown waves who are still in upIdsMap have their nick info
 * fetched and written to both user tables.
 */
package com.solmeno.circle.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.bean.db.UserNickInfo;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.db.CircleNotificationTable;
import com.solmeno.circle.db.CircleUserNickInfosTable;
import com.solmeno.circle.db.CircleUserTable;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.ui.fragment.CircleTimeLineFragment;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.frame.control.BaseLoaderControl;
import com.solmeno.frame.http.HttpResponseHandlerFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.util.ListUtils;
import com.solmeno.frame.util.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import pb.circle.Circle;

import pb_global.Global;

/**
 * Bound to a CircleTimeLineFragment through BaseLoaderControl, whose getFragment, getContext,
 * initLoader and restartLoader are used throughout; every request and loader callback here reports
 * back through getFragment().
 */
public class TimeLineControl extends BaseLoaderControl<CircleTimeLineFragment> {
    private static final String TAG = TimeLineControl.class.getSimpleName();
    /**
     * Wave ID of the last abstract in the most recent non-empty wave-ID response. loadWave passes
     * it to fetchWaveIds, while refresh calls pass null; it starts at 0.
     */
    private long curMinId = 0;
    /**
     * Multiplied by curPageIndex to give the SQL row limit of the wave loader, so page 3 reads at
     * most 60 rows.
     */
    private static int PAGE_SIZE = 20;
    /**
     * One-based page count. onFinish resets it to 1 after a refresh request and adds one after
     * each load request, and the loader always reads from the newest row, so pages accumulate
     * rather than replace each other.
     */
    private int curPageIndex = 1;

    /**
     * URIs handed to the table helpers on writes so those writes notify them; onActivityCreated
     * adds the wave-with-user view that WaveLoaderCallbacks queries.
     */
    private List<Uri> observingUris;
    /**
     * Comma-joined user IDs of the last nick-info batch that nickInfosUpdate requested.
     */
    private String ids;
    // user ids whose nick info changed on the server and still has to be fetched
    private Map<String, Integer> upIdsMap;

    /**
     * Both collections are created here, so callbacks that run before onActivityCreated still find
     * non-null lists.
     */
    public TimeLineControl() {
        observingUris = new ArrayList<Uri>();
        upIdsMap = new HashMap<String, Integer>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unread notification rows are counted by NotificationCountCallback and shown through
        // setNotification.
        initLoader(R.id.id_loader_wave_notification_count, null, new NotificationCountCallback());

        // Registered before any request can write, so user and wave updates made later notify the
        // view the wave list loader reads.
        observingUris.add(CircleUris.URI_WAVE_USERINFO);

        // The Handler posts to the looper of the calling thread; getFragment() is read when the
        // runnable fires, four seconds later, not now.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getFragment().onRefresh();
            }
        }, 4000);
    }

    /**
     * Takes the sender passport IDs of the waves just loaded, keeps those that are keys of
     * upIdsMap, removes them from the map and requests their nick info in one call. For example,
     * authors 7, 9, 7 with map keys {9, 12} request "9" and leave only 12 in the map, so each
     * changed user is fetched once, when one of their waves is first shown.
     */
    protected void nickInfosUpdate(List<WaveInfo> waveInfos) {
        List<String> authorIdList = new ArrayList<String>();
        for (WaveInfo waveInfo : waveInfos) {
            // Concatenating with an empty string turns the numeric ID into the same decimal text
            // used as map keys in getUpFrendsNickIDs.
            authorIdList.add(waveInfo.getDBWave().getPBWave().getSenderPassportId() + "");
        }

        // A user with several waves on the page must appear only once in the request.
        List<String> removeDuplicateList = ListUtils.removeDuplicate(authorIdList);

        List<String> currentPageUpIds = new ArrayList<String>();
        // With nothing recorded as changed, the page needs no nick-info request.
        if (upIdsMap.size() > 0) {
            for (String UserId : removeDuplicateList) {
                if (upIdsMap.containsKey(UserId)) {
                    currentPageUpIds.add(UserId);
                }
            }

            // Keys are removed before the request is sent, so a later reload of the same page does
            // not ask for them again.
            if (currentPageUpIds.size() > 0) {
                for (String UserId : currentPageUpIds) {
                    upIdsMap.remove(UserId);
                }

                StringBuilder sb = new StringBuilder();
                for (String UserId : currentPageUpIds) {
                    sb.append(UserId + ",");
                }
                // Drops the trailing separator: IDs 9 and 12 build "9,12," and become "9,12".
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                ids = sb.toString();

                getUpFrendsNickInfos(ids);
            }
        }
    }

    /**
     * Starts the refresh chain: UpMaxTimeCallbacks reads the newest nick-info update time and
     * passes it to getUpFrendsNickIDs, which then issues the refresh fetch.
     */
    public void updateWave() {
        initLoader(R.id.id_loader_circle_nick_info_up_max_time, null, new UpMaxTimeCallbacks());
    }

    /**
     * Requests the next page of wave IDs after curMinId; the response handler in load mode
     * increments curPageIndex when it finishes.
     */
    public void loadWave() {
        CircleHttpClinet.fetchWaveIds(curMinId, null, new FetchWaveIdsResponseHandler(getFragment(),
                FetchWaveIdsResponseHandler.MODE_LOAD));
    }

    /**
     * Asks the server for the IDs of friends whose info changed after the given time. A status of
     * "1" adds them to upIdsMap and then fetches wave IDs in refresh mode; an unparsable body also
     * triggers that refresh; any other status shows the server message and no refresh runs.
     * Without a network only a toast is shown.
     */
    private void getUpFrendsNickIDs(long time) {

        MyLog.v(TAG, "getStoreInfo()");
        if (!XutilsHttpClient.isNetWorkAvaiable((Activity) getContext())) {
            CustomToast.show((Activity) getContext(), R.drawable.toast_worning, getContext()
                    .getResources().getString(R.string.please_check_network));
        } else {

            final RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(getContext()));

            String url = "http://203.0.113.10:80/mobile/api/v1/after/%s/friends/info";
            // The time fills the path segment as plain decimal text, so an empty local table
            // yields 0 there.
            url = String.format(url, time);

            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(getContext()).send(HttpRequest.HttpMethod.GET, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);

                            // A null context means the control is no longer attached, so nothing
                            // touches the UI.
                            if (getContext() == null) {
                                return;
                            }

                            Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                            if (resultMap == null) {
                                if (getFragment() != null) {
                                    CircleHttpClinet.fetchWaveIds(null, null,
                                            new FetchWaveIdsResponseHandler(getFragment(),
                                                    FetchWaveIdsResponseHandler.MODE_REFRESH));
                                }

                                return;
                            }

                            String error;
                            // The status may arrive as text or as a number; the numeric branch
                            // casts to Double, so a JSON 1 parsed as 1.0 becomes "1".
                            if (resultMap.get("status") instanceof String) {

                                error = (String) resultMap.get("status");
                            } else {

                                error = String.valueOf(((Double) resultMap.get("status"))
                                        .intValue());
                            }
                            MyLog.v(TAG, "error = " + error);

                            if (error.equals("1")) {
                                // Each ID arrives as a Double and becomes its integer text, for
                                // example 42.0 becomes "42", matching the keys built in
                                // nickInfosUpdate. The stored value is its position in the list
                                // and is not read.
                                List<Object> upIds = (List<Object>) resultMap.get("ids");

                                if (upIds.size() > 0) {
                                    int i = 0;
                                    for (Object id : upIds) {
                                        upIdsMap.put((new Double((Double) id).intValue()) + "", i);
                                        i++;
                                    }
                                }

                                // The refresh is issued only after the map is filled, so the wave
                                // loader it restarts can match authors against the new IDs.
                                if (getFragment() != null) {
                                    CircleHttpClinet.fetchWaveIds(null, null,
                                            new FetchWaveIdsResponseHandler(getFragment(),
                                                    FetchWaveIdsResponseHandler.MODE_REFRESH));
                                }

                            } else {
                                // Non-success responses carry a message that is shown as a toast.
                                String errorInfo = (String) resultMap.get("message");

                                CustomToast.show((Activity) getContext(), R.drawable.toast_worning,
                                        errorInfo);
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");

                            if (getContext() == null) {
                                return;
                            }
                        }

                        // A failed request only logs: upIdsMap is unchanged and no refresh fetch
                        // is issued.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);

                            if (getContext() == null) {
                                return;
                            }
                        }
                    });
        }
    }

    /**
     * Reads the single aggregate value max(_updatetime) from the user nick-info table and starts
     * getUpFrendsNickIDs with it.
     */
    private class UpMaxTimeCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The alias keeps the column name _updatetime, so getColumnIndex below can find the
            // aggregate.
            String[] projection = {"max(_updatetime) as _updatetime"};
            return new CursorLoader(getContext(), CircleUris.URI_USER_NICK_INFO,
                    projection, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            int index = cursor.getColumnIndex("_updatetime");

            // An aggregate query returns one row even on an empty table, with a NULL maximum that
            // SQLite cursors read as 0; the else branch covers a provider that returns no row at
            // all.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // If the alias column is absent, no request is made and the refresh chain stops
                // here.
                if (index != -1) {
                    long time = cursor.getLong(index);
                    getUpFrendsNickIDs(time);
                }
            } else {
                getUpFrendsNickIDs(0);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Fetches nick info for the comma-joined user IDs. On status "1" each friend entry becomes a
     * UserNickInfo and a UserInfo; the nick table is written with no URIs to notify, and the user
     * table is written with observingUris so the wave list view is notified.
     */
    private void getUpFrendsNickInfos(String ids) {

        MyLog.v(TAG, "getStoreInfo()");
        if (!XutilsHttpClient.isNetWorkAvaiable((Activity) getContext())) {
            CustomToast.show((Activity) getContext(), R.drawable.toast_worning, getContext()
                    .getResources().getString(R.string.please_check_network));
        } else {

            final RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(getContext()));

            String url = "http://203.0.113.10:80/mobile/api/v1/friends/%s/info";
            url = String.format(url, ids);

            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(getContext()).send(HttpRequest.HttpMethod.GET, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);

                            if (getContext() == null) {
                                return;
                            }

                            Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                            // An unparsable body ends the request silently, with no toast and no
                            // retry.
                            if (resultMap == null) {
                                return;
                            }

                            String error;
                            if (resultMap.get("status") instanceof String) {

                                error = (String) resultMap.get("status");
                            } else {

                                error = String.valueOf(((Double) resultMap.get("status"))
                                        .intValue());
                            }
                            MyLog.v(TAG, "error = " + error);

                            if (error.equals("1")) {
                                List<Map<String, Object>> listuserNicks = (List<Map<String, Object>>) resultMap
                                        .get("friends");

                                List<UserNickInfo> userNickInfoList = new ArrayList<UserNickInfo>();
                                List<UserInfo> userInfoList = new ArrayList<UserInfo>();
                                for (Map<String, Object> map : listuserNicks) {
                                    UserInfo userInfo = new UserInfo();
                                    UserNickInfo userNickInfo = new UserNickInfo();
                                    // Numbers arrive as Doubles and are read back through their
                                    // text: an update time printed as "1.7E12" parses to
                                    // 1700000000000 once truncated to long.
                                    userNickInfo.setUserId(new Double(map.get("id").toString())
                                            .longValue());
                                    userNickInfo.setAvatar((String) map.get("avatar"));
                                    userNickInfo.setUpdatetime(new Double(map.get("updateTime")
                                            .toString()).longValue());
                                    // nickname and tag are read with toString, so both must be
                                    // present in every entry.
                                    userNickInfo.setUserName(map.get("nickname").toString());
                                    userNickInfo.setTag(map.get("tag").toString());

                                    // The plain user row carries only avatar, ID and name; tag and
                                    // update time stay in the nick-info table.
                                    userInfo.setAvatar(userNickInfo.getAvatar());
                                    userInfo.setUserId(userNickInfo.getUserId());
                                    userInfo.setUserName(userNickInfo.getUserName());

                                    userInfoList.add(userInfo);
                                    userNickInfoList.add(userNickInfo);
                                }

                                // The nick-info rows are written first and with no URIs to notify.
                                CircleUserNickInfosTable.insertOrUpdateUserInfos(userNickInfoList,
                                        null);
                                CircleUserTable.insertOrUpdateUserInfos(userInfoList,
                                        observingUris);

                            } else {
                                // Other statuses only show the server message; neither table
                                // changes.
                                String errorInfo = (String) resultMap.get("message");

                                CustomToast.show((Activity) getContext(), R.drawable.toast_worning,
                                        errorInfo);
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");

                            if (getContext() == null) {
                                return;
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);

                            if (getContext() == null) {
                                return;
                            }
                        }
                    });
        }
    }

    /**
     * Asks the server for the inviter summary and tells the fragment whether to show its initial
     * page, true when the invite code is empty. Statuses other than "1" and failures change
     * nothing on screen.
     */
    public void getInvitedBaseinfo() {

        MyLog.v(TAG, "getPackageList()");
        if (!XutilsHttpClient.isNetWorkAvaiable((Activity) getContext())) {
            CustomToast.show((Activity) getContext(), R.drawable.toast_worning, getContext()
                    .getResources().getString(R.string.please_check_network));
        } else {

            final RequestParams params = new RequestParams();
            // This request sends only the token header.
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(getContext()));

            String url = "http://203.0.113.10:80/mobile/api/v1/member/inviter/summary/info";

            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(getContext()).send(HttpRequest.HttpMethod.GET, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);

                            if (getContext() == null) {
                                return;
                            }

                            Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                            if (resultMap == null) {
                                return;
                            }

                            MyLog.v(TAG, "resultMap = " + resultMap);

                            String error;
                            if (resultMap.get("status") instanceof String) {

                                error = (String) resultMap.get("status");
                            } else {

                                error = String.valueOf(((Double) resultMap.get("status"))
                                        .intValue());
                            }
                            MyLog.v(TAG, "error = " + error);

                            if (error.equals("1")) {
                                Map<String, Object> dataMap = (Map<String, Object>) resultMap
                                        .get("inviterSummary");
                                // The invite code is read as text and compared with the empty
                                // string below, so it must be present.
                                String inviteCode = (String) dataMap.get("inviteCode");
                                String.valueOf(((Double) dataMap.get("inviteeCount")).intValue());
                                String.valueOf(((Double) dataMap.get("secondInviteeCount")).intValue());

                                // no invite code yet: show the initial page
                                if (inviteCode.equals("")) {
                                    getFragment().setInitPage(true);
                                } else {
                                    getFragment().setInitPage(false);
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");

                            if (getContext() == null) {
                                return;
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);

                            if (getContext() == null) {
                                return;
                            }
                        }
                    });
        }
    }

    /**
     * Handles a wave-ID response for either a refresh or a load: it adjusts the load-more switch,
     * stores the newest and oldest IDs, prunes local waves, starts the background save, and in
     * onFinish reloads the list for the matching page count.
     */
    protected class FetchWaveIdsResponseHandler extends HttpResponseHandlerFragment<CircleTimeLineFragment> {
        public static final int MODE_REFRESH = 1;
        public static final int MODE_LOAD = 2;
        /**
         * One of MODE_REFRESH or MODE_LOAD; it selects the pruning in onSuccess and the page-index
         * change in onFinish.
         */
        private int mode;

        public FetchWaveIdsResponseHandler(CircleTimeLineFragment context, int mode) {
            super(context);
            this.mode = mode;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Paired with stopRefreshing in onFinish and in
            // FetchWaveIdsDatabaseTask.onPostExecute.
            getFragment().startRefreshing();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // Early returns here skip pruning and the background save, but onFinish still reloads
            // the local list.
            if (responseBody == null) {
                LogUtil.i( "TW", "waveBasicInfos null");
                return;
            }
            // The body is an outer payload whose extension data holds the PBRespFetchWaveIDs
            // message, so both layers must parse before anything is stored.
            Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
            if (payload != null) {
                LogUtil.i( "TW", "FetchWaveIdsResponseHandler  success " + payload.toString());
            }
            if (payload == null || payload.getExtentionData() == null) {
                return;
            }
            Circle.PBRespFetchWaveIDs fetchWaveIdsResp = ProtobufUtils.parseResponseToSubObj(
                    payload.getExtentionData(), Circle.PBRespFetchWaveIDs.class);
            if (fetchWaveIdsResp == null) {
                return;
            }
            // The server's hasMore flag decides whether the fragment keeps offering load-more.
            getFragment().enableLoad(fetchWaveIdsResp.getHasMore());

            List<Circle.PBRespFetchWaveIDs.PBAbstract> waveBasicInfos = fetchWaveIdsResp.getAbstractsList();
            if (!ListUtils.isEmpty(waveBasicInfos)) {
                LogUtil.i( "TW", "waveBasicInfos " + waveBasicInfos.size());

                // The first abstract is saved as the latest wave ID and the last becomes curMinId:
                // abstracts 105, 104, 100 save 105 and set curMinId to 100. Both are kept only
                // while the fragment has an activity.
                if (getFragment() != null && getFragment().getActivity() != null) {
                    curMinId = waveBasicInfos.get(waveBasicInfos.size() - 1).getWaveId();
                    Circle.PBRespFetchWaveIDs.PBAbstract lastestItem = waveBasicInfos.get(0);
                    SharedPreferences sp = getFragment().getActivity()
                            .getSharedPreferences("boji_park_shared_preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // commit writes the preference synchronously before continuing.
                    editor.putLong("park_local_circlest_id", lastestItem.getWaveId());
                    editor.commit();
                }

            }
            // A refresh passes the newest returned wave ID as text to deleteOverMaxIdWaves, or "0"
            // when the response holds no abstracts.
            if (mode == MODE_REFRESH) {
                if (ListUtils.isEmpty(waveBasicInfos)) {
                    CircleWaveTable.deleteOverMaxIdWaves("0");
                } else {
                    CircleWaveTable.deleteOverMaxIdWaves(String.valueOf(waveBasicInfos.get(0)
                            .getWaveId()));
                }
            }

            // In either mode, once the server reports no more waves, deleteLessMinIdWaves receives
            // the returned abstracts.
            if (!fetchWaveIdsResp.getHasMore()) {
                CircleWaveTable.deleteLessMinIdWaves(waveBasicInfos);
            }

            // Database writes and per-comment lookups run on the AsyncTask's background thread,
            // not in this callback.
            new FetchWaveIdsDatabaseTask().execute(fetchWaveIdsResp);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed load turns load-more back on so the user can try again; a failed refresh
            // leaves it as it was.
            if (mode == MODE_LOAD) {
                getFragment().enableLoad(true);
            }
            LogUtil.i( "TW", "waveBasicInfos onFailure");
        }

        @Override
        public void onFinish() {
            // Both branches restart the same loader and differ only in the page count: after a
            // refresh and two loads, curPageIndex is 3 and the query limit is 60.
            super.onFinish();
            LogUtil.i( "TW", "waveBasicInfos onFinish");
            if (mode == MODE_LOAD) {
                curPageIndex++;

                restartLoader(R.id.id_loader_circle, null, new WaveLoaderCallbacks());
            } else {
                curPageIndex = 1;
                restartLoader(R.id.id_loader_circle, null, new WaveLoaderCallbacks());
            }

            // The spinner stops here even while the background task or body requests are still
            // running.
            getFragment().stopRefreshing();
        }
    }

    /**
     * Saves the response off the main thread and works out which wave and comment bodies still
     * have to be fetched; onPostExecute then issues those requests.
     */
    private class FetchWaveIdsDatabaseTask extends
            AsyncTask<Circle.PBRespFetchWaveIDs, Integer, FetchWaveIdsDatabaseTaskResult> {
        @Override
        protected FetchWaveIdsDatabaseTaskResult doInBackground(Circle.PBRespFetchWaveIDs... params) {
            Circle.PBRespFetchWaveIDs fetchWaveIdsResp = params[0];
            // Comment IDs that concern the user go into the notification table with
            // insert-or-ignore, notifying both notification URIs, one of which
            // NotificationCountCallback queries.
            saveMyRelevantCommentsIds(fetchWaveIdsResp.getMyCommentIdsList());
            // The table helper writes the basic infos, notifies observingUris and returns the wave
            // IDs that have no stored body.
            List<Long> noWaveBodyIds = CircleWaveTable.updateWaveBasicInfosAndNotify(
                    fetchWaveIdsResp, null, null, observingUris);
            List<Long> noCommentBodyIds = new ArrayList<Long>();

            // Every comment ID of every abstract is looked up one by one; a missing row or a row
            // without its protobuf body both count as missing.
            for (Circle.PBRespFetchWaveIDs.PBAbstract basicInfo : fetchWaveIdsResp.getAbstractsList()) {
                for (long commentId : basicInfo.getCommentIdsList()) {
                    CommentInfo commentInfo = CircleCommentTable.queryComment(commentId);
                    if (commentInfo == null) {
                        noCommentBodyIds.add(commentId);
                    } else if (commentInfo.getPbComment() == null) {
                        noCommentBodyIds.add(commentId);
                    }
                }
            }
            FetchWaveIdsDatabaseTaskResult result = new FetchWaveIdsDatabaseTaskResult();
            result.noWaveBodyIds = noWaveBodyIds;
            result.noCommentBodyIds = noCommentBodyIds;
            return result;
        }

        private void saveMyRelevantCommentsIds(List<Long> myCommentIdsList) {
            LogUtil.v("TW", "saveMyRelevantCommentsIds:: " + myCommentIdsList.size());
            List<Uri> uris = new ArrayList<Uri>();
            uris.add(CircleUris.URI_NOTIFICATION_INFO);
            uris.add(CircleUris.URI_NOTIFICATION);
            CircleNotificationTable.insertOrIgnoreNotification(myCommentIdsList, uris);
        }

        @Override
        protected void onPostExecute(FetchWaveIdsDatabaseTaskResult result) {
            super.onPostExecute(result);

            // With nothing missing there are no follow-up requests, so refreshing is stopped here.
            if (ListUtils.isEmpty(result.noWaveBodyIds)
                    && ListUtils.isEmpty(result.noCommentBodyIds)) {
                getFragment().stopRefreshing();
            }

            // Missing wave bodies and missing comment bodies go out as two separate requests, each
            // with its own handler; a list that is empty sends nothing.
            if (!ListUtils.isEmpty(result.noWaveBodyIds)) {
                CircleHttpClinet.fetchWavesAndComments(result.noWaveBodyIds, null,
                        (new FetchWavesAndCommentResponseHandler()));
            }

            if (!ListUtils.isEmpty(result.noCommentBodyIds)) {
                CircleHttpClinet.fetchWavesAndComments(null, result.noCommentBodyIds,
                        new FetchWavesAndCommentResponseHandler());
            }
        }
    }

    /**
     * Carries the two lists of IDs from doInBackground to onPostExecute.
     */
    private class FetchWaveIdsDatabaseTaskResult {
        List<Long> noWaveBodyIds;
        List<Long> noCommentBodyIds;
    }

    /**
     * Stores the wave and comment bodies returned by fetchWavesAndComments, notifying
     * observingUris so the list loader sees them. It does not touch the fragment, and failures are
     * ignored.
     */
    protected class FetchWavesAndCommentResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
                if (payload != null) {
                    LogUtil.v("TW", "FetchWavesRes-onSuccess:" + payload.toString());
                    // Bodies sit in the payload's extension data, parsed as
                    // PBRespFetchWavesAndComments; each list is written only when non-empty.
                    Circle.PBRespFetchWavesAndComments res = ProtobufUtils.parseResponseToSubObj(
                            payload.getExtentionData(), Circle.PBRespFetchWavesAndComments.class);
                    if (res != null) {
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

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    }

    /**
     * Reads the wave-with-user view, skipping rows whose _deleted_at is above 0, newest wave ID
     * first; the LIMIT is appended to the sort order, so page 2 orders by "_wave_id DESC Limit
     * 40".
     */
    private class WaveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(),
                    CircleUris.URI_WAVE_USERINFO, null,
                    "_deleted_at<=0", null, "_wave_id DESC Limit " + (curPageIndex * PAGE_SIZE));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // nickInfosUpdate runs on the rows before the fragment receives them, so authors just
            // shown have their changed nick info requested.
            List<WaveInfo> waveInfos = WaveInfo.makeWaveInfosFromCursor(cursor);

            nickInfosUpdate(waveInfos);

            getFragment().setAdapterData(waveInfos);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Counts notification rows with _is_readed equal to 0 or NULL and passes the count to the
     * fragment.
     */
    private class NotificationCountCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), CircleUris.URI_NOTIFICATION, null,
                    "_is_readed=0 OR _is_readed IS NULL", null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor leaves the fragment's count unchanged.
            if (cursor != null) {
                getFragment().setNotification(cursor.getCount());
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
