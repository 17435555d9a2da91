/*
 * Shows one category of a hotel's reviews as a paged list, loading pages over HTTP and appending
 * them to a list shared with the adapter. onCreateView restores the hotel id and category from the
 * arguments, resets to page 1 and requests it. Pulling the header reloads page 1, and pulling the
 * footer requests the next page. The page counter is advanced before each footer request and
 * stepped back when a later page fails, so the next footer pull retries that page.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.CommentListAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fragment_Viewpager_Comment_Item extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	String			hotelid;
	String			commentType;
	View			fragView;
	Context			mContext;
	ListView		mRealListView;
	private ListView	mPTRListView;
	CommentListAdapter	adapter;
	private PullToRefreshView mPullToRefreshView;

	View			loading;
	View			loadFailed;
	TextView		loadFailedText;
	View			loadEmptyData;
	TextView		loadEmptyText;


	/**
	 * One-based page number that goes into the request path next to the hotel id and category.
	 */
	int				index	= 1;

	private List<Map<String, Object>> commentDataList;
	private List<Map<String, Object>> commentDataListTemp;

	/**
	 * Also stores the values in the arguments bundle, because the fragment manager recreates the
	 * fragment through the empty constructor and onCreateView reads them from there.
	 */
	public Fragment_Viewpager_Comment_Item(String hotelid, String commentType){
		commentDataList = new ArrayList<Map<String, Object>>();
		commentDataListTemp = new ArrayList<Map<String, Object>>();
		this.hotelid = hotelid;
		this.commentType = commentType;
		Bundle args = new Bundle();
		args.putString("hotelid", hotelid);
		args.putString("commentType", commentType);
		setArguments(args);
	}
	/**
	 * For the fragment manager when it recreates the pages: hotelid and commentType come back from
	 * the arguments.
	 */
	public Fragment_Viewpager_Comment_Item(){
		commentDataList = new ArrayList<Map<String, Object>>();
		commentDataListTemp = new ArrayList<Map<String, Object>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		hotelid = getArguments().getString("hotelid");
		commentType = getArguments().getString("commentType");
		fragView = inflater.inflate(R.layout.hotel_comment_list_fragment, container, false);
		mPTRListView = (ListView) fragView.findViewById(R.id.comment_list);
		mPullToRefreshView = (PullToRefreshView) fragView.findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		adapter = new CommentListAdapter(getActivity(), commentDataList);
		mPTRListView.setAdapter(adapter);
		index = 1;
		getComment();
		return fragView;
	}

	public void getComment(){
		String url = "http://42.120.60.141:80/mobile/api/v1/hotel/comment/%s/%s/%s";
		// Path segments are hotel id, then page number, then category; page 2 of category "-1"
		// ends in "/2/-1".
		url = String.format(url, hotelid, index + "", commentType);
		XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart(){
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo){
				// Skips the result once the fragment is no longer attached to an activity.
				if (getActivity() != null) {
					Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
					if (resultMap != null) {
						String status = "0";
						// "status" may arrive either as a string or as a number
						if (resultMap.get("status") instanceof String) {
							status = (String) resultMap.get("status");
						} else {
							// A numeric status arrives as a Double; 1.0 becomes 1 and then the
							// string "1", so both forms compare against "1" the same way.
							status = (int) Math.round(Double.valueOf((String.valueOf(((Double) resultMap.get("status")).intValue())))) + "";
						}
						if (status.equals("1")) {
							// A successful page 1 replaces the list, so a header refresh does not
							// duplicate entries; later pages are appended.
							if (1 == index) {
								commentDataList.clear();
							}
							Map<String, Object> hotelCommentsMap = (Map<String, Object>) resultMap.get("hotelComments");
							commentDataListTemp = (List<Map<String, Object>>) hotelCommentsMap.get("comment");
							commentDataList.addAll(commentDataListTemp);
							if (adapter == null){
								adapter = new CommentListAdapter(mContext, commentDataList);
								mPTRListView.setAdapter(adapter);
							}
							else{
								adapter.refreshData(commentDataList);
							}
						}else{
							// Steps back on an error so the failed page number is requested again
							// on the next footer pull; page 1 is never decremented.
							if (index > 1) {
								index--;
							}
							String error = resultMap.get("errno") == null ? null : String.valueOf(resultMap.get("errno"));
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg){
				if (index > 1) {
					index--;
				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view){
		// Posted to the view's message queue so it runs after the pull gesture is handled; it
		// resets the counter before loading.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run(){
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				index = 1;
				getComment();
			}
		}, 1);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view){
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run(){
				mPullToRefreshView.onFooterRefreshComplete();

				// Advances before the request, and a failed request steps it back in the
				// callbacks.
				index++;
				getComment();
			}
		}, 1);
	}
}
