/*
 * Lists the stores the user has favorited, paging through a GET request with pull-to-refresh.
 * onResume and header pulls reset index to 1 and reload; footer pulls advance index and append,
 * unless noMore is set. getCollectList sends the stored token in a header and appends the stores
 * array of a status-1 response to dataList. It hands that list to the shared adapter and shows an
 * empty-state panel when there are no rows. Status "-1" opens a dialog that clears personal data
 * and closes this screen and PersonalCenterActivity.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.adapter.MyCollectNewAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCollectNewActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener
{
	/**
	 * Set when a page adds no rows, so footer pulls show a toast instead of loading; cleared on
	 * every reset to index 1.
	 */
	private boolean noMore;

	/**
	 * Size of dataList before the latest page was appended, compared after appending to detect the
	 * end.
	 */
	private int totalCount;

	/**
	 * 1-based pageIndex and pageSize sent to the server; index is stepped back after a failed load
	 * so the next footer pull retries the same page.
	 */
	private int index = 1;
	private int size = 10;
	/**
	 * 标题控件
	 */
	private TextView titleText;
	private TextView storeNothingView;
	private ProgressDialog progress;

	private Context mContext;

	private List<Map<String, Object>> workData;

	/**
	 * Static adapter, nulled in onDestroy. It starts bound to the empty workData list and receives
	 * dataList through refreshData once a page arrives.
	 */
	public static MyCollectNewAdapter mAdapter;
	/**
	 * 拖拽刷新控件
	 */
	private PullToRefreshView mPullToRefreshView;

	private ListView mListView;

	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> dataListTemp = new ArrayList<Map<String, Object>>();
	private RelativeLayout rlyNothing;

	/**
	 * Static handle set in onCreate and cleared in onDestroy; the success callback skips all work
	 * when it is null.
	 */
	public static MyCollectNewActivity myCollectNewActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_mycollect);

		myCollectNewActivity = this;
		findView();

		init();

	}

	private void findView()
	{
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("我的收藏");
		storeNothingView = ((TextView) findView(R.id.tv_Store));
		findView(R.id.left_title_img).setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		mListView = (ListView) findView(R.id.list);
		rlyNothing = (RelativeLayout) findView(R.id.rly_nothing);

		// The empty-state link opens GoingActivity and closes this screen.
		storeNothingView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadNext(GoingActivity.class);
				finish();
			}
		});
	}

	private void init()
	{
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		workData = new ArrayList<Map<String, Object>>();

		mAdapter = new MyCollectNewAdapter(this, workData);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Every resume reloads from the first page, and noMore is cleared so paging can start
		// over.
		index = 1;
		noMore = false;
		getCollectList();
	}

	/**
	 * 获取收藏的商家列表
	 */
	private void getCollectList()
	{
		MyLog.v(TAG, "getResversionList()");
		String token = CommonSettingProvider.MainSet.getToken(mContext);
		// Without a network nothing is sent, and a page advanced by a footer pull is rolled back,
		// so index 2 returns to 1.
		if (!XutilsHttpClient.isNetWorkAvaiable(MyCollectNewActivity.this))
		{
			CustomToast.show(MyCollectNewActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			if (index > 1)
			{
				index--;
			}
		}
		else
		{
			progress = ProgressDialog.show(MyCollectNewActivity.this, null, getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			
			String url = "http://203.0.113.10:80/mobile/api/v1/member/favorite/stores?pageIndex=%s&pageSize=%s";
			url = String.format(url, index, size);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(MyCollectNewActivity.this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
			{

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					MyLog.v(TAG, responseInfo.result);
					if (myCollectNewActivity != null)
					{
						progress.dismiss();
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						if (resultMap != null)
						{
							String status;
							if (resultMap.get("status") instanceof String)
							{
								status = ((String) resultMap.get("status"));
							}
							else
							{
								// A numeric status is read as a double and truncated, so 1.0
								// becomes "1" and matches the same tests as a text status.
								status = String.valueOf((int) (((double) resultMap.get("status"))));
							}
							MyLog.v(TAG, "status = " + status);
							if (status.equals("1"))
							{
								// Page 1 replaces the old rows, and totalCount is read after
								// clearing, so for page 1 it is 0.
								if (1 == index)
								{
									dataList.clear();
								}
								totalCount = dataList.size();

								dataListTemp = ((List<Map<String, Object>>) resultMap.get("stores"));
								dataList.addAll(dataListTemp);
								if (mAdapter == null)
								{
									mAdapter = new MyCollectNewAdapter(myCollectNewActivity, dataList);
									mListView.setAdapter(mAdapter);
								}
								else
								{
									mAdapter.refreshData(dataList);
								}
								// Only a page that adds nothing stops paging. With 10 rows loaded,
								// a page of 0 leaves the size at 10 and sets noMore, while a page
								// of 4 does not.
								if (totalCount >= dataList.size())
								{
									noMore = true;
								}

								if (dataList.size() == 0)
								{
									rlyNothing.setVisibility(View.VISIBLE);
								}
								else
								{
									rlyNothing.setVisibility(View.GONE);

								}
							}
							else if (status.equals("-1"))
							{
								// Status "-1" shows a dialog whose confirm button clears stored
								// personal data, finishes this screen and finishes
								// PersonalCenterActivity if its static handle is set.
								final AlertDialogUI builder = new AlertDialogUI(
										myCollectNewActivity);

								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton("确定",
										new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												builder.dismiss();
												ClearPersonalData
														.clearPersonalData(myCollectNewActivity);
												myCollectNewActivity.finish();
												if (PersonalCenterActivity.personalCenterActivity != null)
												{
													PersonalCenterActivity.personalCenterActivity
															.finish();
												}
											}
										});
							}
							else
							{
								// Any other status rolls the page back and shows the server's
								// message field.
								if (index > 1)
								{
									index--;
								}
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(MyCollectNewActivity.this, R.drawable.toast_right,
										errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart()
				{
					MyLog.v(TAG, "onStart()");
					if (mContext != null)
					{
						progress.show();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					// A failed request rolls index back so the next footer pull asks for the same
					// page again.
					if (index > 1)
					{
						index--;
					}
					if (mContext != null)
					{
						progress.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_title_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		myCollectNewActivity = null;
		if (mAdapter != null)
		{
			mAdapter.bitmapUtils.clearMemoryCache();
			mAdapter = null;
		}
		
		super.onDestroy();
	}

	/**
	 * 拖到下面更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// Posted to run on the UI thread after the pull callback returns. The footer indicator
		// closes first, so it stops even when noMore prevents a request.
		mPullToRefreshView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore)
				{
					index = index + 1;		
					getCollectList();
				}
				else
				{
					CustomToast.show(MyCollectNewActivity.this,
							R.drawable.toast_worning, "亲~没有更多收藏了");
				}
			}
		}, 1);
	}

	/**
	 * 拖到上面刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		mPullToRefreshView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Clearing noMore with the index reset lets footer paging resume after a full
				// refresh.
				index = 1;
				noMore = false;
				getCollectList();
			}
		}, 1);
	}
}
