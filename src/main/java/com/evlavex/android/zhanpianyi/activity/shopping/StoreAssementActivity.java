/*
 * Shows one store's user comments as a paged list, with the store number taken from the "storeNo"
 * intent extra. onCreate wires the views, then init attaches an adapter over workData and requests
 * page 1. A pull-down resets index and noMore and reloads page 1. A pull-up advances index and
 * requests the next page, unless an earlier page came back short. getCheckedHomework sends the
 * GET, and its success callback appends rows to workData, refreshes the adapter and switches the
 * empty-state layout. The static storeAssementActivity field is set in onCreate and cleared in
 * onDestroy, and the success path does nothing once it is null.
 */
package com.evlavex.android.zhanpianyi.activity.shopping;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.StoreAssementAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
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

/**
 * List screen that acts as the pull-to-refresh header and footer listener and receives the
 * back-arrow click through BaseBackActivity.
 */
public class StoreAssementActivity extends BaseBackActivity implements
                PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    
    private PullToRefreshView mPullToRefreshView;
    private TextView titleText;
    private ListView mListView;
    private StoreAssementAdapter storeAssementAdapter;
    private List<Map<String, Object>> workData;
    /**
     * One-based page number most recently requested. A footer load increments it before sending,
     * and a failed footer load moves it back.
     */
    private int index = 1;
    /**
     * Rows asked for per page. The same value decides whether a short reply means the end of the
     * data.
     */
    private static int pageSize = 20;
    /**
     * Set when a page returns fewer than pageSize rows. Only a header refresh clears it, and
     * footer loads are refused while it is set.
     */
    private boolean noMore;
    private String storeNo;
    /**
     * Static handle to the live screen. Network callbacks test it for null to tell whether the
     * activity has been destroyed.
     */
    public static StoreAssementActivity storeAssementActivity;
    private ProgressDialog progress;
    private RelativeLayout rlyNothing;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeAssementActivity = this;
        setContentView(R.layout.activity_store_assement);
        Intent intent = getIntent();
        // A missing intent ends the screen at once, so findView and init run only when there is an
        // intent to read the store number from.
        if(intent== null)
            finish();
        else{
            storeNo = getIntent().getStringExtra("storeNo");
            findView();
            init();
            
        }
    }

    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("用户评价");
        // The back arrow reports to this activity, and onClick finishes the screen for it.
        findView(R.id.left_title_img).setOnClickListener(this);

        mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
        mListView = (ListView) findView(R.id.list);
        rlyNothing = (RelativeLayout)findView(R.id.rly_nothing);

    }

    private void init() {
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Starts empty, so the list has an adapter before the first reply arrives.
        workData = new ArrayList<Map<String, Object>>();
        storeAssementAdapter = new StoreAssementAdapter(this, workData,
                        false);
        mListView.setAdapter(storeAssementAdapter);

        // First load always asks for page 1, which matches the initial index of 1.
        getCheckedHomework(1, pageSize);

    }
    @Override
    public void onDestroy(){
        if (storeAssementAdapter != null) {
            // Drops the adapter's in-memory image cache so bitmaps loaded for the list are
            // released with the screen.
            storeAssementAdapter.bitmapUtils.clearMemoryCache();
        }
        // Clearing the handle before super.onDestroy makes any reply that arrives later skip its
        // UI work.
        storeAssementActivity = null;
        super.onDestroy();
    }
    
    /**
     * from is the page number and limit the page size. Results go into workData through the
     * callback, not through a return value.
     */
    private void getCheckedHomework(final int from, final int limit) {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning,
                getResources().getString(R.string.please_check_network));
            // The index is moved back only when this was a footer load of the current page, so the
            // next pull-up asks for the same page again. For example, with index 3 after a pull-up
            // and no network, index returns to 2.
            if (from > 1 && from == index) {
                index--;
            }
        } else {
            progress = ProgressDialog.show(this, null,
                            getString(R.string.waiting));
            progress.setCancelable(true);
           
            RequestParams params = new RequestParams();
            String url = "http://203.0.113.10:80/mobile/api/v1/mcomment/mstoreGoodsComment?storeNo=%s&pageNo=%s&pageSize=%s";
            // Fills the query with the store number, the page number and the page size, in that
            // order.
            url = String.format(url, storeNo,from,limit);
            MyLog.v(TAG, "url = "+url);
            XutilsHttpClient.getInstance(StoreAssementActivity.this).send(HttpRequest.HttpMethod.GET,
                            url, params,
                            new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    if(storeAssementActivity!=null){
                                        progress.dismiss();
                                        Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                        if(resultMap!=null){
                                            MyLog.v(TAG, "resultMap = "+resultMap);
                                            String error;
                                            // The result code is read from "error" when that is a
                                            // String. Otherwise it comes from the numeric
                                            // "status", which the JSON parser gives as a Double,
                                            // so 1.0 becomes the int 1 and then "1".
                                            if(resultMap.get("error") instanceof String){
                                                error=(String) resultMap.get("error");
                                            }
                                            else{
                                                error = String.valueOf((int)((double)((Double) resultMap.get("status"))));
                                            }
                                            if(error.equals("1")){
                                                List<Map<String,Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
                                                if(dataList!=null){
                                                    // A short page marks the end. For example, 12 rows
                                                    // against a limit of 20 sets noMore.
                                                    if(dataList.size()<limit){
                                                        noMore=true;
                                                    }
                                                    // When page 1 is being loaded, a fresh list replaces
                                                    // the old one, so a refresh discards the rows loaded
                                                    // earlier instead of appending to them.
                                                    if(index==1){
                                                        workData = new ArrayList<Map<String, Object>>();
                                                    }
                                                    JsonUtil.addList(workData, dataList);
                        
                                                    if (storeAssementAdapter == null)
                                                        storeAssementAdapter = new StoreAssementAdapter(storeAssementActivity, workData,false);
    
                                                    // Later pages only push the grown list into the
                                                    // adapter. Page 1 reattaches the adapter,
                                                    // invalidates the list and decides on the
                                                    // empty-state layout.
                                                    if(index>1){
                                                        storeAssementAdapter.refreshData(workData);
                                                    }else{
                                                        mListView.setAdapter(storeAssementAdapter);
                                                        storeAssementAdapter.refreshData(workData);
                                                        storeAssementAdapter.notifyDataSetInvalidated();
                                                        if (workData.size()==0){
                                                            rlyNothing.setVisibility(View.VISIBLE);
                                                        }else{
                                                            rlyNothing.setVisibility(View.GONE);
                                                        }
                                                    }                                                
                                                }
                                            }else {
                                                // Status -1 asks the user to confirm. Confirming
                                                // clears the stored personal data and finishes this
                                                // screen and any open store-detail, shopping-detail
                                                // and shopping-list screens.
                                                if((int)((double)((Double) resultMap.get("status")))==-1){
                                                    final AlertDialogUI builder = new AlertDialogUI(StoreAssementActivity.this);
                                                    builder.setMessage(getResources().getString(R.string.cleanPerson));
                                                    builder.setPositiveButton("确定", new View.OnClickListener() {
                                                        
                                                        @Override
                                                        public void onClick(View v) {
                                                            builder.dismiss();
                                                            ClearPersonalData.clearPersonalData(StoreAssementActivity.this);
                                                            storeAssementActivity.finish();
                                                            if(StoreDetailsActivity.storeDetailsActivity!=null){
                                                                StoreDetailsActivity.storeDetailsActivity.finish();
                                                            }
                                                            if(ShoppingDetailsActivity.shoppingDetailsActivity!=null){
                                                                ShoppingDetailsActivity.shoppingDetailsActivity.finish();
                                                            }
                                                            if(ShoppingListActivity.shoppingListActivity!=null){
                                                                ShoppingListActivity.shoppingListActivity.finish();
                                                            }
                                                        }
                                                    });
                                                }else{
                                                    // Any other non-success code shows the server's
                                                    // "message" text as a warning toast.
                                                    String errorInfo = (String) resultMap.get("message");
                                                    CustomToast.show(StoreAssementActivity.this, R.drawable.toast_worning, errorInfo);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onStart() {
                                    MyLog.v(TAG, "onStart()");
                                    // The progress dialog is shown only while the screen is still
                                    // alive.
                                    if(storeAssementActivity!=null)
                                        progress.show();
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    MyLog.v(TAG,
                                            "onFailure() : msg = "
                                                            + msg);
                                    if(storeAssementActivity!=null)
                                        progress.dismiss();
                                    // Uses the same rollback rule as the offline branch, so a
                                    // failed pull-up can be retried for the same page.
                                    if (from > 1 && from == index) {
                                        index--;
                                    }
                                }
                            });
        }
    }

   
    
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The work is posted with a 1 ms delay. The footer animation is ended first, and then
        // either the next page is requested or a "no more data" toast is shown.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                if (!noMore) {
                    index++;
                    getCheckedHomework(index, pageSize);
                } else {
                    CustomToast.show(StoreAssementActivity.this,
                                    R.drawable.toast_worning, getResources()
                                                    .getString(R.string.request_data_nomore));
                }
            }
        }, 1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Ends the header animation with a label built from the current time in seconds,
                // passed through Const.convert.
                mPullToRefreshView
                                .onHeaderRefreshComplete("更新于:"
                                                + Const.convert(System
                                                                .currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();
                // Resetting index and noMore before the request makes this a full reload from page
                // 1, which replaces workData in the callback.
                index = 1;
                noMore = false;
                getCheckedHomework(1, pageSize);
            }
        }, 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The back arrow simply finishes this screen.
            case R.id.left_title_img:
                finish();
                break;

            default:
                break;
        }
    }

}
