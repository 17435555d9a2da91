/*
 * Shows the stores the signed-in user has invited, with a summary of their count and total rebate.
 * onCreate reads the stored token and then starts two independent GET requests, each carrying the
 * token as a header: one for the summary and one for the first page of the invited-store list.
 * List pages are appended to InvitedataList, which backs the adapter and which onItemClick reads
 * to open a detail screen for the tapped store. Paging uses index, size and noMore, driven by
 * pull-down (restart at page 1) and pull-up (next page). A status of -1 in either reply offers to
 * clear personal data and close this screen and WealthCenterActivity. The invite button opens an
 * in-app browser page built from the user's invite code.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.InviteWebsiteBrowser;
import com.evlavex.android.zhanpianyi.adapter.AngelShareAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 天使分享
 * 
 */
public class AngelShareActivity extends BaseBackActivity implements
                PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
                AdapterView.OnItemClickListener {
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy. Callbacks check
     * it before touching the UI.
     */
    public static AngelShareActivity angelShareActivity;
    private Button inviteBT;
    
    private TextView titleText;
    private LinearLayout shareangle_nothing_ll;
    private TextView shareStoreTotalView;
    private TextView angleshareRebateView;
    
    private ListView mListView;
    private List<Object> mData = new ArrayList<Object>();
    /**
     * One-based page number sent as pageIndex. Footer loads increment it first, and the failure
     * paths move it back.
     */
    private int index = 1;
    /**
     * Page size sent with each list request. A reply with fewer stores than this marks the end of
     * the data.
     */
    private int size = 10;
    private AngelShareAdapter adapter = null;
    private PullToRefreshView mPullToRefreshView;
    private int totalCount;
    /**
     * Set by a short page and cleared by a header refresh. While it is set, a pull-up shows a
     * toast instead of loading.
     */
    private boolean noMore;
    
    
    /**
     * Accumulates every page loaded so far. It is cleared only when page 1 succeeds, and both the
     * adapter and onItemClick index into it.
     */
    private List<Map<String, Object>> InvitedataList = new ArrayList<Map<String, Object>>();
    /**
     * Login token read once in onCreate and sent as the "token" header on both requests.
     */
    private String token;
    private ProgressDialog progress;
    /**
     * Formatted invited-store count and total rebate from the summary reply, shown in the two
     * header text views.
     */
    private String storeNum;
    private String storeRebate;
    /**
     * Holds only the most recent page, so the short-page test looks at that page rather than the
     * whole list.
     */
    private List<Map<String, Object>> InvitedataListTemp = new ArrayList<Map<String, Object>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_share);
        angelShareActivity = this;
        findView();
        // The token must be read before either request below is built, because both copy it into
        // their headers.
        token = CommonSettingProvider.MainSet.getToken(angelShareActivity);
        getInviteStoreNum();
        getInviteList();
        mListView.setOnItemClickListener(this);
    }
    
    @Override
    protected void onDestroy(){
        angelShareActivity = null;
        // Dismisses a dialog that is still showing, so it is not left attached to the destroyed
        // activity.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }
    
    private void findView() {
        findView(R.id.left_title_img).setOnClickListener(this);
        titleText=(TextView)findView(R.id.title_text);
        titleText.setText("分享天使");
        shareangle_nothing_ll=(LinearLayout)findView(R.id.shareangle_nothing_ll);
        shareStoreTotalView=(TextView)findView(R.id.shareangle_store_total);
        angleshareRebateView=(TextView)findView(R.id.angleshare_rebate);
        mListView = (ListView) findView(R.id.activity_angel_share_lv);
        inviteBT=(Button)findView(R.id.angel_share_invite_bt);
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        inviteBT.setOnClickListener(this);
    }
    
    /**
     * Loads the page named by the index field rather than by a parameter, so callers set index
     * before calling.
     */
    private void getInviteList(){
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
            // Offline, any index above 1 is moved back by one. For example, a pull-up that raised
            // index to 3 leaves it at 2.
            if (index > 1) {
                index--;
            }
        } else {
            progress = ProgressDialog.show(this, null, getString(R.string.waiting));
            progress.setCancelable(true);
            RequestParams params = new RequestParams();
            params.addHeader("token", token);
            String url = "http://203.0.113.10:80/mobile/api/v1/angel/invited/stores?pageIndex=%s&pageSize=%s";
            // Substitutes the current index and size into the pageIndex and pageSize query
            // parameters.
            url=String.format(url, index,size);
            MyLog.v(TAG, "url = "+url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (AngelShareActivity.angelShareActivity != null) {
                        progress.dismiss();
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result); // json转 Map
                        if(resultMap!=null){
                            String error;
                            // Status arrives either as a String or as a JSON number parsed to a
                            // Double. For example, 1.0 is truncated to 1 and compared as "1".
                            if (resultMap.get("status") instanceof String){
                                error = (String)resultMap.get("status");
                            }else{
                                error = String.valueOf((int) ((double) ((Double) resultMap.get("status"))));
                            }
                            MyLog.v(TAG, "error = " + error);
    
                            if (error.equals("1")) {
                                    // A successful page 1 empties the accumulated list first, so a
                                    // header refresh replaces the rows instead of duplicating
                                    // them.
                                    if (index == 1) {
                                        InvitedataList.clear();
                                    }
                                    Object inviteData = resultMap.get("stores");
                                    // When the "stores" key is missing, only a toast is shown and
                                    // the list and noMore stay unchanged.
                                    if(inviteData==null){
                                        CustomToast.show(AngelShareActivity.this, R.drawable.toast_worning, "获取数据失败！");
                                    }else{
                                        InvitedataListTemp=(List<Map<String, Object>>) inviteData;
                                        InvitedataList.addAll(InvitedataListTemp);
                                        // With nothing accumulated, the empty-state layout
                                        // replaces the refresh view.
                                        if(InvitedataList.size()==0){
                                            shareangle_nothing_ll.setVisibility(View.VISIBLE);
                                            mPullToRefreshView.setVisibility(View.GONE);
                                        }else{
                                            shareangle_nothing_ll.setVisibility(View.GONE);
                                        }
                                        // The adapter is created on the first successful reply,
                                        // over the same list object. Later replies only pass that
                                        // list to refreshData.
                                        if(adapter==null){
                                            adapter=new AngelShareAdapter(AngelShareActivity.angelShareActivity,InvitedataList);
                                            mListView.setAdapter(adapter);
                                        }else{
                                            adapter.refreshData(InvitedataList);
                                        }
                                        // For example, 4 stores against a size of 10 sets noMore,
                                        // so the next pull-up just shows a toast.
                                        if(InvitedataListTemp.size()<size){
                                            noMore=true;
                                        }
                                    }
                            } else {
                                // Status -1 shows a confirm dialog. Confirming clears personal
                                // data and finishes this screen and, if it is open, the wealth
                                // center screen.
                                if(error.equals("-1")){
                                    final AlertDialogUI builder = new AlertDialogUI(AngelShareActivity.angelShareActivity); //构造AlertDialog对象
                                    builder.setMessage(getResources().getString(R.string.cleanPerson)); //设置提示信息
                                    builder.setPositiveButton("确定", new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            builder.dismiss(); //销毁该对话框
                                            ClearPersonalData.clearPersonalData(AngelShareActivity.angelShareActivity);
                                            AngelShareActivity.angelShareActivity.finish();
                                            if(WealthCenterActivity.wealthCenterActivity!=null){
                                                WealthCenterActivity.wealthCenterActivity.finish();
                                            }
                                        }});
                                }else{
                                    // Other error codes move a footer page back so it can be
                                    // requested again, then show the server's "message".
                                    if (index > 1) {
                                        index--;
                                    }
                                    String errorInfo = (String) resultMap.get("message");
                                    CustomToast.show(AngelShareActivity.this, R.drawable.toast_right, errorInfo);
                                }
                            }
                        }
                    }
                }
                
                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    // Also skips showing the dialog when the activity is already finishing.
                    if(AngelShareActivity.angelShareActivity!=null&& !isFinishing())
                        progress.show();
                }
                
                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = "+msg);
                    // A transport failure rolls index back before the liveness check, so the page
                    // number is restored even after the screen is gone.
                    if (index > 1) {
                        index--;
                    }
                    if(AngelShareActivity.angelShareActivity!=null)
                        progress.dismiss();
                }
            });
        }
    
    }
    
    
    
    /**
     * Fetches the summary figures once. It uses no progress dialog and no paging, and it does not
     * touch index.
     */
    private void getInviteStoreNum(){
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("token", token);
            String url = "http://203.0.113.10:80/mobile/api/v1/angel/invited/stores/summary";
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (AngelShareActivity.angelShareActivity != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result); // json转 Map
                        if(resultMap!=null){
                            String error;
                            if (resultMap.get("status") instanceof String){
                                error = (String)resultMap.get("status");
                            }else{
                                error = String.valueOf((int) ((double) ((Double) resultMap.get("status"))));
                            }
                            MyLog.v(TAG, "error = " + error);
    
                            if (error.equals("1")) {
                                Map<String,Object> summary = (Map<String, Object>) resultMap.get("summary");
                                // totalCount is parsed as a Double and truncated to a whole
                                // number. For example, 7.0 is shown as "7".
                                storeNum = new StringBuilder(String.valueOf((int)((double)((Double)summary.get("totalCount")))) ).toString();
                                // totalRebate comes as text that may contain grouping commas.
                                // These are removed before parsing, and the value is formatted to
                                // three decimals. For example, "1,234.5" becomes 1234.5 and is
                                // shown as "1234.500".
                                Double trueRebate = Double.valueOf(((String) summary.get("totalRebate")).replace(",", ""));
                                DecimalFormat decimalFormat = new DecimalFormat("0.000");
                                storeRebate = new StringBuilder(String.valueOf(decimalFormat.format(trueRebate))).toString();
                                shareStoreTotalView.setText(storeNum);
                                angleshareRebateView.setText(storeRebate);
                            } else {
                                // Uses the same -1 handling as the list request: confirm, clear
                                // personal data, then finish this screen and the wealth center
                                // screen.
                                if(error.equals("-1")){
                                    final AlertDialogUI builder = new AlertDialogUI(AngelShareActivity.angelShareActivity); //构造AlertDialog对象
                                    builder.setMessage(getResources().getString(R.string.cleanPerson)); //设置提示信息
                                    builder.setPositiveButton("确定", new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            builder.dismiss(); //销毁该对话框
                                            ClearPersonalData.clearPersonalData(AngelShareActivity.angelShareActivity);
                                            AngelShareActivity.angelShareActivity.finish();
                                            if(WealthCenterActivity.wealthCenterActivity!=null){
                                                WealthCenterActivity.wealthCenterActivity.finish();
                                            }
                                        }});
                                }else{
                                    String errorInfo = (String) resultMap.get("message");
                                    CustomToast.show(AngelShareActivity.this, R.drawable.toast_right, errorInfo);
                                }
                            }
                        }
                    }
                }
                
                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if(AngelShareActivity.angelShareActivity!=null){
                        
                    }
                }
                
                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = "+msg);
                    if(AngelShareActivity.angelShareActivity!=null){
                        
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.angel_share_invite_bt://跳转到邀请商户注册页面
                Intent intent = new Intent(this,InviteWebsiteBrowser.class);
                intent.putExtra("title", "邀请商户");
                String url = "http://203.0.113.10:80/admin/html/menroll.htm#/mstoreapp?invitecode=%s";
                // The user's stored invite code fills the single placeholder in the registration
                // page address passed to the browser screen.
                url = String.format(url, CommonSettingProvider.PersonalInfo.getInviteCode(angelShareActivity));
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.left_title_img:
                finish();
                break;
            default:
                break;
        }
        
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Ends the footer animation after a 1 ms post, then loads the next page or shows a "no
        // more data" toast when noMore is set.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                if (!noMore) {
                    index++;
                    getInviteList();
                } else {
                    CustomToast.show(AngelShareActivity.this, R.drawable.warning, "没有更多数据了!");
                }
            }
        }, 1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Ends the header animation with an update-time label from Const.convert of the
                // current time in seconds, then restarts paging at page 1.
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();
                index = 1;
                getInviteList();
                noMore = false;
            }
        }, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pisition, long id) {
        // The tapped position indexes InvitedataList. Each value is concatenated with an empty
        // string, so a missing key is passed on as the text "null".
        Intent intent=new Intent(angelShareActivity,AngelShareDetailActivity.class);
        intent.putExtra("storeid",   InvitedataList.get(pisition).get("storeId")+"");
        intent.putExtra("storename", InvitedataList.get(pisition).get("storeName")+"");
        intent.putExtra("storelogo", InvitedataList.get(pisition).get("logo")+"");
        intent.putExtra("storeType", InvitedataList.get(pisition).get("storeType")+"");
         startActivity(intent);
    }
    

    


}
