/*
 * Shows the signed-in user's activity orders as a paged list with pull-to-refresh. onResume and a
 * header pull reset to page 1 and reload, while a footer pull advances PAGE and appends the next
 * page. All loads go through getCheckedHomework, which sends a GET carrying the stored token and
 * merges the parsed JSON into dataList, the list that ActiveOrderAdapter also holds. PAGE and
 * noMore are the shared paging state: failed loads step PAGE back, and an empty page sets noMore.
 * A status of "-1" opens a dialog that clears personal data and closes this screen and its parent
 * screens.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.ActiveOrderAdapter;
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

public class MyActiveOrderActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{
    private static final String TAG = MyActiveOrderActivity.class.getSimpleName();
	/* 标题控件 */
	private TextView titleText;

	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy; the request
	 * callback tests it for null so a response arriving after the screen is gone skips all list
	 * and dialog work.
	 */
	public static MyActiveOrderActivity myActiveOrderActivity;

	/**
	 * 1-based page number sent to the server; a footer pull raises it by one, and onResume and
	 * header pulls reset it to 1.
	 */
	private int PAGE = 1;
    private int PAGESIZE = 20;
    /**
     * Set when a loaded page adds no rows; it blocks further footer loads until a reset to page 1
     * clears it.
     */
    private boolean noMore;
    private List<Map<String, Object>> workData;
    /**
     * Rows of every loaded page; the adapter is built on this same list, so it is updated in place
     * and never replaced.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> dataListTemp = new ArrayList<Map<String, Object>>();
    private ListView mListView;
    private PullToRefreshView mPullToRefreshView;
    private ActiveOrderAdapter activeOrderAdapter;
    private ProgressDialog progress;
    private ImageView nothingImg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myActiveOrderActivity = this;
        setContentView(R.layout.activity_life_order);
        findView();
        init();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from another screen;
        // old rows are cleared only when the page 1 response arrives.
        PAGE = 1;
        noMore = false;
        getCheckedHomework(PAGE);
    }

    private void findView()
    {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("活动订单");
        findView(R.id.left_title_img).setOnClickListener(this);
        mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
        mListView = (ListView) findView(R.id.list);
        nothingImg = (ImageView) findView(R.id.nothingImg);
        nothingImg.setImageResource(R.drawable.activity_order_no_bg);
    }

    private void init()
    {
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        workData = new ArrayList<Map<String,Object>>();
        
        activeOrderAdapter = new ActiveOrderAdapter(this, dataList);
        mListView.setAdapter(activeOrderAdapter);
    }
    
	/**
	 * 拖到下面更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// The work is posted back to the view so it runs on the UI thread after the pull callback
		// returns; the footer indicator is closed first so it stops spinning even when noMore
		// prevents a request.
		mPullToRefreshView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore)
				{
					PAGE = PAGE + 1;
					getCheckedHomework(PAGE);
				}
				else
				{
					CustomToast.show(myActiveOrderActivity,
							R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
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
				// Resetting noMore together with PAGE lets footer loading work again after a full
				// refresh.
				PAGE = 1;
				noMore = false;
				getCheckedHomework(PAGE);
			}
		}, 1);
	}

    @Override
    public void onDestroy()
    {
        myActiveOrderActivity = null;
        if (activeOrderAdapter != null)
        {
            activeOrderAdapter.bitmapUtils.clearMemoryCache();
        }
        super.onDestroy();
    }

    /**
     * Loads one page and merges it into dataList. The URL takes its page number from the PAGE
     * field, so callers set PAGE before calling.
     */
    private void getCheckedHomework(int page)
    {
		if (!XutilsHttpClient.isNetWorkAvaiable(this))
		{
			CustomToast.show(myActiveOrderActivity, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			// With no network nothing is sent, so a page advanced by the footer pull is stepped
			// back: PAGE 3 becomes 2, and the next pull asks for 3 again. Page 1 is never lowered.
			if (PAGE > 1)
			{
				PAGE = PAGE - 1;
			}
		}
		else
		{
	        // The dialog is shown before sending and dismissed in onSuccess or onFailure; being
	        // cancelable lets the user hide it, while the request keeps running.
	        progress = ProgressDialog.show(this, null, getString(R.string.waiting));
	        progress.setCancelable(true);
	        String token = CommonSettingProvider.MainSet.getToken(myActiveOrderActivity);
	
	        RequestParams params = new RequestParams();
	        // The stored login token travels in a request header rather than in the URL.
	        params.addHeader("token", token);
	
	        String url = "http://203.0.113.10:80/mobile/api/v1/me/activityConsumptions/pager?page=%s&pageSize=%s";
	        url = String.format(url, PAGE, PAGESIZE);
	
	        MyLog.v(TAG, "url = " + url);
	        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
	        {
	            @Override
	            public void onSuccess(ResponseInfo<String> responseInfo)
	            {
					MyLog.v(TAG, responseInfo.result);
					if (myActiveOrderActivity != null)
					{
						progress.dismiss();
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						if (resultMap != null)
						{
							String status;
							// The status may arrive as text or as a number; a number is read as a
							// double and truncated, so 1.0 becomes "1" and -1.0 becomes "-1",
							// letting both forms share the string tests below.
							if (resultMap.get("status") instanceof String)
							{
								status = ((String) resultMap.get("status"));
							}
							else
							{
								status = String.valueOf((int) (((double) resultMap
										.get("status"))));
							}

							MyLog.v(TAG, "error = " + status);
							if (status.equals("1"))
							{
                                Map<String, Object> data = (Map<String, Object>) resultMap.get("consumptions");
                                int serverTotalCount = (int) (((double) resultMap.get("totalCount")));
                                
                                // This page's rows sit under consumptions.list in the response.
                                dataListTemp = ((List<Map<String, Object>>) data.get("list"));
                                if (dataList != null)
                                {
                                    if (PAGE == 1)
                                    {
                                        dataList.clear();
                                    }
                                    
                                    // Row count before appending, used below to detect a page that
                                    // added nothing.
                                    int totalCount = dataList.size();
                                    dataList.addAll(dataListTemp);
                                    if (activeOrderAdapter == null)
                                    {
                                        activeOrderAdapter = new ActiveOrderAdapter(myActiveOrderActivity, dataList);
                                        mListView.setAdapter(activeOrderAdapter);
                                    }
                                    else
                                    {
                                        activeOrderAdapter.refreshData(dataList);
                                    }
                                    if (dataList.size() == 0)
                                    {
                                        nothingImg.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        nothingImg.setVisibility(View.GONE);
                                    }
                                    // Only an empty page sets noMore. With 20 rows loaded, a page
                                    // of 0 rows leaves the size at 20 and stops paging. A short
                                    // page of 5 rows does not, so one more request is made before
                                    // the end is known.
                                    if (totalCount == dataList.size())
                                    {//本页没有新数据，活动订单已全部加载完毕
            
                                        noMore = true;
                                    }

                                }
							}
							else if (status.equals("-1"))
							{
								// Status "-1" shows a dialog. Its confirm button clears stored
								// personal data and finishes this screen, plus
								// MyOrdersRootActivity2 and PersonalCenterActivity when their
								// static handles are still set.
								final AlertDialogUI builder = new AlertDialogUI(
										myActiveOrderActivity);

								builder.setMessage(getResources()
										.getString(R.string.cleanPerson));
								builder.setPositiveButton("确定",
										new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												builder.dismiss();
												ClearPersonalData
														.clearPersonalData(myActiveOrderActivity);

												myActiveOrderActivity.finish();

												if (MyOrdersRootActivity2.myOrdersRootActivity2 != null)
												{
													MyOrdersRootActivity2.myOrdersRootActivity2
															.finish();
												}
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
								// Any other status steps the page back, as a network failure does,
								// and shows the server's message field in a toast.
								if (PAGE > 1)
								{
									PAGE = PAGE - 1;
								}
								String errorInfo = (String) resultMap
										.get("message");
								CustomToast.show(MyActiveOrderActivity.this,
										R.drawable.toast_worning, errorInfo);
							}
						}
					}
		        }

		        @Override
		        public void onStart()
		        {
					if (activeOrderAdapter != null)
					{
						progress.show();
					}
		        }

		        @Override
		        public void onFailure(HttpException error, String msg)
		        {
					// A failed request steps PAGE back so the next footer pull retries the same
					// page.
					if (PAGE > 1)
					{
						PAGE = PAGE - 1;
					}
					if (myActiveOrderActivity != null)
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
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.left_title_img:
                finish();
                break;
            default:
                break;
        }
    }
}
