/*
 * Shows the member's upper inviters in a pull-to-refresh list, loaded by one GET request that
 * carries the stored token as a header. The response's inviters array is copied into workData and
 * pushed to a ContactsUpperAdapter, and the rows are replaced rather than appended when index is
 * 1. A static reference to the running instance is set in onCreate and cleared in onDestroy, and
 * every request callback checks it before touching the dialog or list. Pulling the header resets
 * paging and reloads; a response with status -1 shows a dialog that clears personal data and
 * closes related screens.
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
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyButton;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上级邀请人
 */
public class MyContactsInviteActivity extends BaseBackActivity implements  PullToRefreshView.OnHeaderRefreshListener,  PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Created afresh by each getDataList call; the request callbacks show and dismiss it.
	 */
	private ProgressDialog progress;
	
	private TextView titleText;
	private TextView my_invite1;//tishi
	/**
	 * Set in onCreate and cleared in onDestroy; callbacks test it for null so they skip UI work
	 * once the activity is gone, and the session-expired dialog finishes this screen through it.
	 */
	public  static MyContactsInviteActivity myContactsInviteActivity;
	
	private ListView contactsLV;
	private ContactsUpperAdapter contactsUpperAdapter;
	/**
	 * Rows shown by the adapter; a first-page response swaps in a new list before appending its
	 * rows.
	 */
	private List<Map<String,Object>> workData;
	private MyButton rightBt;
	private PullToRefreshView mPullToRefreshView;
	private static int pageSize = 20;
	/**
	 * Page counter starting at 1; at 1 a response replaces the rows, above 1 it appends them.
	 */
	private int index = 1;
	/**
	 * Guards the increment in onFooterRefresh; onHeaderRefresh sets it back to false.
	 */
	private boolean noMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContactsInviteActivity = this;
		setContentView(R.layout.activity_my_contacts_invite);
		findView();
	}

	private void findView() {
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView)findView(R.id.title_text);
		titleText.setText("上级邀请人");
		my_invite1=(TextView)findView(R.id.my_invite1);
		contactsLV = (ListView)findView(R.id.my_contacts_invite_lv);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		workData = new ArrayList<Map<String, Object>>();
		// The adapter starts on the empty list so the ListView is attached before the first
		// response arrives.
		contactsUpperAdapter = new ContactsUpperAdapter(myContactsInviteActivity, workData, true);
		contactsLV.setAdapter(contactsUpperAdapter);
		
		getDataList();
	}

	// 服务器请求
	private void getDataList() {
		MyLog.v(TAG, "getPackageList()");
		// Without a network no request is sent and no dialog is shown.
		if (!XutilsHttpClient.isNetWorkAvaiable(myContactsInviteActivity)) {
			CustomToast.show(myContactsInviteActivity, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			// 设置公共参数
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(myContactsInviteActivity));

			String url = "http://203.0.113.10:80/mobile/api/v1/member/inviter/list";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					// If onDestroy already cleared the static reference, all handling is skipped,
					// including dismissing the dialog.
					if (myContactsInviteActivity != null) {
						progress.dismiss();
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error = "";
							// The status may arrive as a string or as a number; a JSON number
							// parsed as Double 1.0 is truncated to the string "1", so both forms
							// compare the same way below.
							if (resultMap.get("status") instanceof String) {
								error = (String) resultMap.get("status");
							} else {
								error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
										.get("inviters");
								
								if (dataList != null) {
									// A first-page load starts a new list so rows from earlier
									// loads are dropped; later pages append to the current list.
									if (index == 1) {
										workData = new ArrayList<Map<String, Object>>();
							        }
									JsonUtil.addList(workData, dataList);

									if (contactsUpperAdapter == null) {
										contactsUpperAdapter = new ContactsUpperAdapter(myContactsInviteActivity, workData, true);
									}

									// For later pages the adapter just gets the grown list; for
									// the first page it is re-attached and invalidated so the
									// ListView redraws from scratch.
									if (index > 1) {
										contactsUpperAdapter.refreshData(workData);
									} else {
										contactsLV.setAdapter(contactsUpperAdapter);
										contactsUpperAdapter.refreshData(workData);
										contactsUpperAdapter.notifyDataSetInvalidated();
									}
								}
							} else if(error.equals("-1")){
								final AlertDialogUI builder = new AlertDialogUI(myContactsInviteActivity);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										builder.dismiss();
										ClearPersonalData.clearPersonalData(myContactsInviteActivity);
										// 关闭登录界面之后的所有页面
										myContactsInviteActivity.finish();
										if (MyContactsActivity.myContactsActivity != null) {
											MyContactsActivity.myContactsActivity.finish();
										}
										if (WealthCenterActivity.wealthCenterActivity != null) {
											WealthCenterActivity.wealthCenterActivity.finish();
										}
									}
								});
							} else {
								// Any other status shows the server's message text in a toast.
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(myContactsInviteActivity, R.drawable.toast_right, errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if (myContactsInviteActivity != null) {
						// ProgressDialog.show already displayed the dialog, so this call only
						// re-shows it.
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (myContactsInviteActivity != null) {
						progress.dismiss();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so late callbacks see null and leave the finished UI
		// alone.
		myContactsInviteActivity = null;
		if (contactsUpperAdapter != null) {
			// Drops the bitmaps the adapter's image loader holds in memory for the rows.
			contactsUpperAdapter.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:  //返回
			finish();
			break;
		
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// postDelayed runs the work on the UI thread after the pull gesture handling returns.
		mPullToRefreshView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                mPullToRefreshView.onFooterRefreshComplete();
	                // index moves to the next page only while noMore is false.
	                if (!noMore) {
						index ++;
					} 
	            }
	        }, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
        		// Const.convert receives epoch seconds, hence dividing the millisecond clock by
        		// 1000.
        		String date = Const.convert(System.currentTimeMillis()/1000);
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + date);
        		mPullToRefreshView.onHeaderRefreshComplete();
				// Resetting index to 1 before fetching makes onSuccess replace the list instead of
				// appending.
				index = 1;
				noMore = false;
				getDataList();
            }
        }, 1);
		
	}
	
}
