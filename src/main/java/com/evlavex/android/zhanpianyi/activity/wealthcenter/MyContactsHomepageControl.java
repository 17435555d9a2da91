/*
 * Drives a fragment that lists one author's waves, always reading them from the local database
 * through a cursor loader and never straight from network responses. When the activity is created
 * it fetches the author's friend info over HTTP into the user table and starts the loader.
 * updateWave and loadWave fetch wave abstracts from the server. Their handler prunes local rows
 * outside the returned range, upserts the abstracts, and then requests wave and comment bodies
 * that are missing locally. Table writes notify observingUris, and each id fetch ends by
 * restarting the loader with a row limit of curPageIndex times PAGE_SIZE.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solmeno.circle.bean.db.DBWave;
import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.bean.db.UserNickInfo;
import com.solmeno.circle.bean.ui.CommentInfo;
import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.db.CircleUserTable;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.frame.control.BaseLoaderControl;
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
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import pb.circle.Circle;

import pb_global.Global;

public class MyContactsHomepageControl extends BaseLoaderControl<MyContactsDetailsFragment> {
	private static final String TAG = MyContactsHomepageControl.class
			.getSimpleName();
	/**
	 * Rows added per page: page 3 gives the loader a LIMIT of 60.
	 */
	private static int PAGE_SIZE = 20;
	/**
	 * Wave id of the last abstract in the latest non-empty id response; loadWave sends it as the
	 * paging cursor, and it stays 0 until such a response arrives.
	 */
	private long curMinId = 0;
	/**
	 * One-based page count that sets the loader's row limit; refresh resets it to 1 and each
	 * finished load adds one.
	 */
	private int curPageIndex = 1;
	/**
	 * URIs that the table helpers notify after writing, so the wave loader reloads when users,
	 * waves or comments change.
	 */
	private List<Uri> observingUris = new ArrayList<>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The author id becomes the path segment of the friend-info request.
        getUpFrendsNickInfos(getFragment().getAuthorId() + "");
        initLoader(R.id.id_loader_circle_personal_homepage, null, new WaveLoaderCallbacks());
		observingUris.add(CircleUris.URI_WAVE_USERINFO);
	}

	/**
	 * A null cursor asks for the newest abstracts, and REFRESH mode makes the handler prune and
	 * reset paging.
	 */
	public void updateWave() {
		CircleHttpClinet.fetchWaveIds(null,getFragment().getAuthorId(),
				new FetchWaveIdsResponseHandler(FetchWaveIdsResponseHandler.MODE_REFRESH));
	}

	/**
	 * Continues from curMinId, so it needs a prior non-empty response; before that it sends 0.
	 */
	public void loadWave(){
		CircleHttpClinet.fetchWaveIds(curMinId,getFragment().getAuthorId(),
				new FetchWaveIdsResponseHandler(FetchWaveIdsResponseHandler.MODE_LOAD));
	}

	public void like(){

	}



    /**
     * 获取好友昵称头像
     */
    private void getUpFrendsNickInfos(String ids) {
        MyLog.v(TAG, "getStoreInfo()");
        // Without a network connection it shows a warning toast and sends no request.
        if (!XutilsHttpClient.isNetWorkAvaiable((Activity)getContext())) {
            CustomToast.show((Activity) getContext(), R.drawable.toast_worning,
                    getContext().getResources().getString(R.string.please_check_network));
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/json");
            // The session token from saved settings goes in a header on every call.
            requestParams.addHeader("token", CommonSettingProvider.MainSet.getToken(getContext()));
            String url = "http://203.0.113.10:80/mobile/api/v1/friends/%s/info";
            url = String.format(url, ids);
            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(getContext()).send(HttpRequest.HttpMethod.GET, url, requestParams, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (getContext() == null) {
                        return;
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);

                    // A null context means the fragment has detached, so the response is dropped.
                    if (getContext() == null) {
                        return;
                    }

                    Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                    if (map != null) {
                        String error;
                        // The status can arrive as a string or a number. The cast expects numbers
                        // as Double, so 1.0 becomes "1".
                        if(map.get("status") instanceof String){
                            error = (String) map.get("status");
                        }else{
                            error = String.valueOf((int)((double) map.get("status")));
                        }
                        MyLog.v(TAG, "error = " + error);

                        // "1" marks success. Any other status shows the server's message in a
                        // toast.
                        if (error.equals("1")) {
                            List<Map<String, Object>> listuserNicks = (List<Map<String, Object>>) map.get("friends");
                            List<UserNickInfo> userNickInfos = new ArrayList<>();
                            List<UserInfo> userInfoList = new ArrayList<>();
                            for (Map<String, Object> userNick : listuserNicks) {
                                UserInfo userInfo = new UserInfo();
                                UserNickInfo userNickInfo = new UserNickInfo();
                                // Numeric JSON values are parsed through their string form as
                                // doubles, so "12.0" becomes 12L.
                                userNickInfo.setUserId(new Double(userNick.get("id").toString()).longValue());
                                userNickInfo.setAvatar((String) userNick.get("avatar"));
                                userNickInfo.setUpdatetime(new Double(userNick.get("updateTime").toString()).longValue());
                                userNickInfo.setUserName(userNick.get("nickname").toString());
                                userNickInfo.setTag(userNick.get("tag").toString());
                                userInfo.setAvatar(userNickInfo.getAvatar());
                                userInfo.setUserId(userNickInfo.getUserId());
                                userInfo.setUserName(userNickInfo.getUserName());
                                userInfoList.add(userInfo);
                            }
                            // Writes the author rows and notifies the observed URIs, so wave rows
                            // joined with user info refresh.
                            CircleUserTable.insertOrUpdateUserInfos(userInfoList, observingUris);
                        } else {
                            String errorInfo = (String) map.get("message");
                            CustomToast.show((Activity) getContext(), R.drawable.toast_worning, errorInfo);
                        }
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
	 * Handles a wave-id fetch. Its mode decides whether the newer end is pruned, and how paging
	 * and the spinner change when the request finishes.
	 */
	public class FetchWaveIdsResponseHandler extends AsyncHttpResponseHandler {
		public static final int MODE_REFRESH = 1;
		public static final int MODE_LOAD = 2;

		private int mode;

		public FetchWaveIdsResponseHandler(int mode) {
			this.mode = mode;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Shows the fragment's refresh indicator for both modes.
			getFragment().startRefreshing();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
			if (payload != null){
				LogUtil.i("TW", "success " + payload.toString());
			}

			// A missing payload or extension skips all database work, but onFinish still restarts
			// the loader.
			if (payload != null && payload.getExtentionData() != null) {
				Circle.PBRespFetchWaveIDs fetchWaveIdsResp = ProtobufUtils
						.parseResponseToSubObj(payload.getExtentionData(),
								Circle.PBRespFetchWaveIDs.class);
				if (fetchWaveIdsResp == null) {
					return;
				}
				List<Circle.PBRespFetchWaveIDs.PBAbstract> waveBasicInfos = fetchWaveIdsResp
						.getAbstractsList();
				if (!ListUtils.isEmpty(waveBasicInfos)) {
					LogUtil.i("TW", "waveBasicInfos "
							+ waveBasicInfos.size()
							+ "  :"
							+ waveBasicInfos.get(0).getTextCommentCount());

					// Updated in both modes from the last abstract, so a refresh also moves the
					// load cursor back to the end of its first page.
					curMinId = waveBasicInfos.get(waveBasicInfos.size() - 1)
							.getWaveId();
				}
                /** 超过第一条数据的内容需要直接删除 */
				if (mode == MODE_REFRESH) {
					// Passes the newest returned id as the bound for this author's system-unsent
					// waves, or "0" when the server returned nothing.
					if (ListUtils.isEmpty(waveBasicInfos)){
						CircleWaveTable.deleteOverMaxIdWavesForPerson("0", String.valueOf(getFragment().getAuthorId()),DBWave.NOT_SENDED_BY_SYSTEM);
					}else{
						CircleWaveTable.deleteOverMaxIdWavesForPerson(String.valueOf(waveBasicInfos.get(0).getWaveId()),String.valueOf(getFragment().getAuthorId()),DBWave.NOT_SENDED_BY_SYSTEM);
					}
				}

                /** 判断是否有更多，如果没有更多的话，则删除其他不需要的 */
				if (!fetchWaveIdsResp.getHasMore() && (waveBasicInfos != null && waveBasicInfos.size() > 0)) {
					// With no further pages, the last returned id becomes the lower bound for
					// pruning older local waves.
					String minId = String.valueOf(waveBasicInfos.get(waveBasicInfos.size() - 1).getWaveId());
					CircleWaveTable.deleteLessMinIdWavesForPerson(minId, String.valueOf(getFragment().getAuthorId()), DBWave.NOT_SENDED_BY_SYSTEM);
				}

                /** 通用更新数据库的代码 */
                /** 把从服务器里取到的数据保存到本地数据库 */
                List<Long> noWaveBodyIds = CircleWaveTable.updatePsersonWaveBasicInfosAndNotify(fetchWaveIdsResp, getFragment().getAuthorId(), null, observingUris);

				// The update returns ids of waves stored without a body, and their bodies are
				// fetched in one request.
				if (!ListUtils.isEmpty(noWaveBodyIds)) {
					/** 从服务器取没有body波文对应的数据。 */
					CircleHttpClinet.fetchWavesAndComments(noWaveBodyIds, null,
							new FetchWavesAndCommentResponseHandler());
				}

				/** 从服务器上取得,但是body为空的评论,进行更新 */
				List<Long> noCommentBodyIds = new ArrayList<Long>();
				// A comment is queued if it has no local row or its row has no body; all queued
				// ids go in one request.
				for (Circle.PBRespFetchWaveIDs.PBAbstract basicInfo : fetchWaveIdsResp
						.getAbstractsList()) {
					for (long commentId : basicInfo.getCommentIdsList()) {
						CommentInfo commentInfo = CircleCommentTable
								.queryComment(commentId);
						if (commentInfo == null) {
							noCommentBodyIds.add(commentId);
						} else if (commentInfo.getPbComment() == null) {
							/** 说明本地已经存有该评论信息，但是没有body */
							noCommentBodyIds.add(commentId);
						}
					}
				}
				if (!ListUtils.isEmpty(noCommentBodyIds)) {
					CircleHttpClinet.fetchWavesAndComments(null,
							noCommentBodyIds,
							new FetchWavesAndCommentResponseHandler());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Only load mode re-enables loading here. Refresh mode clears its spinner in onFinish.
			if (mode == MODE_LOAD) {
				getFragment().enableLoad(true);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish follows success and failure alike, so a failed load still raises the limit,
			// from 20 to 40 for example.
			if (mode == MODE_LOAD) {
				curPageIndex++;
				restartLoader(R.id.id_loader_circle_personal_homepage, null,
						new WaveLoaderCallbacks());
			} else {
				// Refresh shrinks the list back to the first PAGE_SIZE rows before hiding the
				// spinner.
				curPageIndex = 1;
				restartLoader(R.id.id_loader_circle_personal_homepage, null,
						new WaveLoaderCallbacks());
				getFragment().stopRefreshing();
			}
		}
	}

	/**
	 * Stores fetched wave and comment bodies. The loader then picks them up through the notified
	 * URIs.
	 */
	public class FetchWavesAndCommentResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (responseBody != null) {
				/** payload */
				Global.Payload payload = ProtobufUtils
						.parseResponseToPayload(responseBody);
				if (payload != null) {
					LogUtil.v("TW", "FetchWavesRes-onSuccess:"
							+ payload.toString());
					/** 反序列化 */
					Circle.PBRespFetchWavesAndComments res = ProtobufUtils
							.parseResponseToSubObj(
									payload.getExtentionData(),
									Circle.PBRespFetchWavesAndComments.class);
					if (res != null) {
						if (!ListUtils.isEmpty(res.getWavesList())) {
							/** 更新wave表及其观察uri */
							List<Circle.PBWave> waves = res.getWavesList();
							// Upserts the waves and notifies the observed URIs, so the list
							// reloads with their bodies.
							CircleWaveTable.insertOrUpdateWavesAndNotify(waves,observingUris);
						}
		
						if (!ListUtils.isEmpty(res.getCommentsList())) {
							/** 更新comment相关表及其观察uri */
							List<Circle.PBWaveComment> comments = res
									.getCommentsList();
							CircleCommentTable.updateCommentsAndNotify(comments,
									observingUris);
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
	 * Builds the author's wave query. Each restart uses the current page count as its row limit.
	 */
	private class WaveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Selects this author's rows with _deleted_at at or below 0, newest wave id first.
			// Paging re-reads the whole prefix up to the limit instead of using an offset.
			return new CursorLoader(getContext(), CircleUris.URI_WAVE_USERINFO, null,"_author_id=" + getFragment().getAuthorId()+ " AND _deleted_at<=0", null, "_wave_id DESC Limit " + (curPageIndex * PAGE_SIZE));
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// The full cursor result replaces the fragment's data each time, not just the new
			// page.
			List<WaveInfo> waveInfos = WaveInfo.makeWaveInfosFromCursor(cursor);
			getFragment().setData(waveInfos);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	}
}
