/*
 * Lists the invitees of the inviter passed in the intent, one page of pageSize rows at a time,
 * through a GET request whose query holds the inviter id, type, page and page size. Each
 * successful page is appended to dataList, which is cleared first on page 1, and passed to the
 * shared ContactsUpperAdapter. onFooterRefresh raises page before requesting, and the no-network,
 * error-status and HTTP-failure paths lower it again so the same page is retried. noMore, set by a
 * short page, blocks footer loads until onHeaderRefresh resets page to 1 and reloads.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.ContactsUpperAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySecondInviteActivity extends BaseBackActivity  implements PullToRefreshView.OnHeaderRefreshListener,  PullToRefreshView.OnFooterRefreshListener{
	private TextView titleText;
	private ListView secondListView;
	private ProgressDialog progress;
	private List<Map<String,Object>> inviteData;
	
	private ContactsUpperAdapter secondInviteAdapter;
	/**
	 * Instance reference cleared in onDestroy; the request callbacks check it before touching the
	 * dialog or list.
	 */
	private MySecondInviteActivity mySecondInviteActivity;
	private int inviterId;
	private int type;
	private Map<String,Object> inviteInfo;
	/**
	 * 1-based page sent as pageIndex; raised before a footer load and lowered back when that load
	 * fails.
	 */
	private int page = 1;
	private int pageSize = 10;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Set when a page returns fewer rows than pageSize; stops footer loads until a header refresh
	 * clears it.
	 */
	private boolean noMore = false;
	private List<Map<String,Object>> dataListTemp;

	/**
	 * Every row loaded so far across pages, handed to the adapter after each success.
	 */
	private List<Map<String,Object>> dataList = new ArrayList<>();//总数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contacts_invite);
		mySecondInviteActivity =  this;
		// The extra must hold a map with id, type and name; id and type go through Double because
		// JSON numbers arrive as doubles, so 12.0 becomes 12, and a string such as "12" also
		// parses.
		inviteInfo = (Map<String, Object>) getIntent().getExtras().get("inviterInfo");
		inviterId = (int) Double.parseDouble(inviteInfo.get("id")+"");
		type = (int) Double.parseDouble(inviteInfo.get("type")+"");
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		mySecondInviteActivity = null;
		// A dialog still showing is dismissed before the window goes away.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}
	
	private void initUI(){
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText=(TextView)findView(R.id.title_text);
		titleText.setText(inviteInfo.get("name")+"");
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		secondListView=(ListView)findView(R.id.my_contacts_invite_lv);
		inviteData = new ArrayList<Map<String,Object>>();
		// Starts on an empty list so the ListView has an adapter before the first page arrives;
		// later loads pass dataList through refreshData.
		secondInviteAdapter=new ContactsUpperAdapter(mySecondInviteActivity, inviteData, false);
		secondListView.setAdapter(secondInviteAdapter);
		getDataList();
	}
	
	
	/**
	 * 服务器请求
	 */
	private void getDataList(){
		MyLog.v(TAG, "getPackageList()");
		if(!XutilsHttpClient.isNetWorkAvaiable(mySecondInviteActivity)){
			CustomToast.show(mySecondInviteActivity,R.drawable.toast_worning,	getResources().getString(R.string.please_check_network));
			// With no network the page raised by onFooterRefresh is rolled back, so the next pull
			// asks for the same page again; page 1 is never lowered.
			if (page > 1) {
				page--;
			}
		}else{
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			// 设置公共参数
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(mySecondInviteActivity));
			String url = "http://203.0.113.10:80/mobile/api/v1/member/invitee/list?inviterId=%s&type=%s&pageIndex=%s&pageSize=%s";
			// For example, inviterId 12 and type 3 on the second footer load give
			// inviterId=12&type=3&pageIndex=2&pageSize=10.
			url = String.format(url, inviterId,type,page,pageSize);
			MyLog.v(TAG, "url = "+url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo){
					MyLog.v(TAG, responseInfo.result);
					if(mySecondInviteActivity != null){
						progress.dismiss();
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if(resultMap != null){
							String error = "";
							if (resultMap.get("status") instanceof String) {
							error = (String) resultMap.get("status");
							} else if (resultMap.get("status") instanceof Double) {
							error = String.valueOf((int) ((Double)resultMap.get("status")).doubleValue());
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								dataListTemp = (List<Map<String, Object>>)resultMap.get("invitees");
								if(dataListTemp != null){								
									// A short page means no more rows remain: with pageSize 10, a
									// page of 7 sets noMore.
									if(dataListTemp.size() < pageSize){//当前页的数据不足pageSize，则不再添加
										noMore = true;
									}
									// Page 1 comes from onCreate or a header refresh, so earlier
									// rows are cleared before adding.
									if (page == 1) {
										dataList.clear();
									}
									dataList.addAll(dataListTemp);
									
									
								// initUI always creates the adapter, so after it runs only the
								// refreshData branch is reached.
								if(secondInviteAdapter==null){
									secondInviteAdapter=new ContactsUpperAdapter(mySecondInviteActivity, dataList, false);
									secondListView.setAdapter(secondInviteAdapter);
								}else{
									secondInviteAdapter.refreshData(dataList);
								}
								}
							} else {
								// A non-success status undoes the page advance, as in the
								// no-network case.
								if (page > 1) {
									page--;
								}
								String errorInfo = (String)resultMap.get("message");
								CustomToast.show(mySecondInviteActivity,R.drawable.toast_right, errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if(mySecondInviteActivity != null){
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					// The rollback runs before the null check because page is a plain field that
					// needs no live UI.
					if (page > 1) {
						page--;
					}
					if(mySecondInviteActivity != null){
						progress.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                // The page advances and a request goes out only while more rows may exist;
                // otherwise a toast says there is no more data.
                if (!noMore) {
					page ++;
					getDataList();
				} else {
					CustomToast.show(mySecondInviteActivity,R.drawable.toast_worning,	getResources().getString(R.string.request_data_nomore));
				}
            }
        }, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
        		String date = Const.convert(System.currentTimeMillis()/1000);
                // The timestamp label is built from epoch seconds taken from the millisecond
                // clock.
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + date);
        		mPullToRefreshView.onHeaderRefreshComplete();
        		// Resetting page and noMore makes the next success clear dataList and allows
        		// footer loads again.
        		page =1;
        		noMore = false;
				getDataList();
            }
        }, 1);
		
	}
	
	@Override
	public void onClick(View v) {
		// Base-class click handling runs first; the back icon then finishes this screen.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.left_title_img:  //返回
				finish();
				break;
		
		}
	}
}
