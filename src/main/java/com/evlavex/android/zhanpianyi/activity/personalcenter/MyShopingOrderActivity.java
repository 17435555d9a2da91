/*
 * Shows the signed-in member's shopping orders in a pull-to-refresh list, loaded page by page from
 * a server endpoint. onResume and a header pull reset paging to page 1, and a footer pull asks for
 * page index + 1 unless noMore is set. getCheckedHomework checks the network, shows a progress
 * dialog that is reused across calls, and sends a GET carrying the token header and
 * memberId/pageNo/pageSize. On success it merges the page into workData and the adapter. The
 * fields index and noMore are the paging state shared by all these paths, and the static
 * myShopingOrderActivity field tells the async callbacks whether the screen is still alive.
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
import com.evlavex.android.zhanpianyi.adapter.ShopingOrderAdapter;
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

public class MyShopingOrderActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = MyShopingOrderActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy; the response callbacks and the footer toast use it
	 * to tell whether the screen still exists before touching views.
	 */
	public static MyShopingOrderActivity myShopingOrderActivity = null;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private ImageView nothingImg;
	private ProgressDialog progress;
	/**
	 * Sent as pageSize and also used as the end-of-data threshold: a page with fewer than 20 rows
	 * sets noMore.
	 */
	private static int pageSize = 20;
	private TextView titleText;
	private ShopingOrderAdapter shopingOrderAdapter;
    private List<Map<String, Object>> workData;
    /**
     * Becomes true once a page returns fewer rows than pageSize; it blocks footer loads until a
     * header refresh or onResume clears it.
     */
    private boolean noMore;
    /**
     * 1-based number of the last page that came back with a data list; after page 2 has loaded,
     * the next footer pull requests page 3.
     */
    private int index = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myShopingOrderActivity = this;
		setContentView(R.layout.activity_life_order);
		findView();
		init();
	}

	private void findView(){
    	titleText = (TextView) findView(R.id.title_text);
    	titleText.setText("购物订单");
    	findView(R.id.left_title_img).setOnClickListener(this);
    	mPullToRefreshView =(PullToRefreshView) findView(R.id.pull_refresh_view);
    	mListView = (ListView) findView(R.id.list);
    	nothingImg= (ImageView) findView(R.id.nothingImg);
    	
    }
    private void init() {
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        workData = new ArrayList<Map<String, Object>>();
        
        // The adapter starts on an empty list, so nothing shows until the first response arrives.
        shopingOrderAdapter = new ShopingOrderAdapter(MyShopingOrderActivity.this, workData);
        mListView.setAdapter(shopingOrderAdapter);
        	
    }
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    	// The work runs in a Runnable posted to the view, so the refresh indicator is closed first
    	// and the request follows on the UI thread.
    	mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mPullToRefreshView.onFooterRefreshComplete();
            	// While noMore is set, no request is sent and the user only gets the "no more
            	// data" toast.
            	if(!noMore) {
                    getCheckedHomework(index + 1,pageSize);
                } else {
    				CustomToast.show(MyShopingOrderActivity.myShopingOrderActivity, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
    			}
            }
        }, 1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    	mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Sets the header label to the update time, converted from the current seconds,
            	// and then closes the indicator.
            	mPullToRefreshView.onHeaderRefreshComplete("更新于:" +  Const.convert(System.currentTimeMillis()/1000));
                mPullToRefreshView.onHeaderRefreshComplete();
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                index = 1;
                noMore = false;
                getCheckedHomework(index,pageSize);
            }
        }, 1);
    }
  
	
	@Override
    protected void onResume() {
    	super.onResume();
    	 // Every return to this screen reloads from page 1; the old rows stay visible until the
    	 // response arrives.
    	 index = 1;
         noMore = false;
        getCheckedHomework(index,pageSize);
    }
	
	
	@Override
	public void onDestroy() {
		myShopingOrderActivity = null;
		if(shopingOrderAdapter != null)
			shopingOrderAdapter.bitmapUtils.clearMemoryCache();
		super.onDestroy();
    }
	
	/**
	 * from is the 1-based page number and limit is the page size.
	 */
	private void getCheckedHomework(final int from,final int limit) {
		
    	if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		else
		{
			// The dialog is created only once. Later calls show it again through onStart, which
			// does so once the adapter exists (it is set in init).
			if(progress == null){
				progress = ProgressDialog.show(this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}
	 		RequestParams params = new RequestParams();
	 		params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			params.addHeader("Content-Type", "application/json");
			
	 		String Url = "http://203.0.113.10:80/mobile/api/v1/morder/buyerOrder?memberId=%s&pageNo=%s&pageSize=%s";
			String memberId = CommonSettingProvider.MainSet.getMemberId(this);
			// For example, memberId "m1", from 2 and limit 20 give
			// ...?memberId=m1&pageNo=2&pageSize=20.
			Url = String.format(Url, memberId,from,limit);
			
			MyLog.v(TAG, "url = " + Url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, Url, params,
	    	        new RequestCallBack<String>() {
	                @Override
	                public void onSuccess(ResponseInfo<String> responseInfo) {
	                	MyLog.v(TAG, responseInfo.result);
	                	// The response can arrive after onDestroy; in that case it is ignored.
	                	if(myShopingOrderActivity != null) {
		        			progress.dismiss();
		        			Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
		        	    	if(resultMap != null) {
		        	    		
		        	    		// isSuccess is read as a JSON boolean; its value decides between
		        	    		// merging the data and showing resultMsg.
		        	    		boolean isSuccess = (Boolean) resultMap.get("isSuccess");
		        	    		if(isSuccess) {
		        	    			
		        	    			List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
		        	    			if(dataList != null) {
		        	    				// index changes only here, so a failed response or one
		        	    				// without data leaves the page pointer unchanged.
		        	    				index = from;
		        	    				// With limit 20, a page of 7 rows sets noMore; a page of
		        	    				// exactly 20 rows does not.
		        	    				if(dataList.size() < limit)
		        	    					noMore = true;
		        	    				// Page 1 swaps in a fresh list, so rows from an earlier
		        	    				// load are dropped; later pages append to the current
		        	    				// list.
		        	    				if(index == 1){
			        	    				workData = new ArrayList<Map<String, Object>>();
			        	    			}
			        	    			JsonUtil.addList(workData, dataList);
			        	    			if(shopingOrderAdapter == null)
			        	    				shopingOrderAdapter = new ShopingOrderAdapter(myShopingOrderActivity, workData);
			        	    			
			        	    			// Appended pages only refresh the adapter. Page 1
			        	    			// reattaches the adapter, invalidates it, and shows the
			        	    			// empty image when the list has no rows.
			        	    			if(index > 1) {
			        	    				shopingOrderAdapter.refreshData(workData);
			        	    			} else {
			        	    				mListView.setAdapter(shopingOrderAdapter);
			        		 				shopingOrderAdapter.refreshData(workData);
			        		 				shopingOrderAdapter.notifyDataSetInvalidated();
					        	    		if(workData.size() == 0) { 
					        	    			nothingImg.setVisibility(View.VISIBLE);
					        	    		} else {
					        	    			nothingImg.setVisibility(View.GONE);
					        	    		}
			        	    			}
		        	    			}
		        	    		} else {
		        	    			// When isSuccess is false, the server's resultMsg is shown as
		        	    			// a warning toast.
		        	    			String errorInfo = (String) resultMap.get("resultMsg");
				        	    	CustomToast.show(myShopingOrderActivity, R.drawable.toast_worning,errorInfo);
			                    }
		        	    	}
	                	}
	                }
	                @Override
	                public void onStart() {
	                	MyLog.v(TAG, "onStart()");
	                	if(shopingOrderAdapter != null)
	                		progress.show();
	                }

	                @Override
	                public void onFailure(HttpException error, String msg) {
	                	MyLog.v(TAG, "onFailure() : msg = " + msg);
	                	// A failure only dismisses the dialog; index and noMore stay as they were,
	                	// so the same page can be requested again.
	                	if(myShopingOrderActivity != null) 
		        			progress.dismiss();
	                }
	    	    });
		}
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
        // The back arrow in the title bar closes the screen.
        case R.id.left_title_img://返回
        	finish();
            break;
		default:
			break;
		}
	}
	
}
