/*
 * Shows the paged comments for one item of a store, identified by storeId, type and itemId from
 * the launching Intent, in a pull-to-refresh list. onCreate reads those extras and requests page
 * 1; a footer pull requests the next page and a header pull reloads page 1. getData sends a GET
 * with the saved token in a header, and its callback appends each page's comments to
 * appraiseListData, which StoreAppraiseAdapter displays. A status of -1 builds a dialog that
 * clears the saved personal data and closes this screen, plus the shopping detail and list screens
 * if they are open. page and noMore are shared by the pull handlers and the callback.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingDetailsActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingListActivity;
import com.evlavex.android.zhanpianyi.adapter.StoreAppraiseAdapter;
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

/**
 * 商品评论 Activity
 */
public class StoreAppraiseActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Set in onCreate and cleared in onDestroy; the callbacks return early when it is null so a
     * late response leaves the destroyed screen alone.
     */
    private StoreAppraiseActivity storeAppraiseActivity;
    private TextView titleView;     // 标题
    private PullToRefreshView mPullToRefreshView;
    private ListView appraiseList;

    private int storeId;            // 店铺ID
    private String type;            // 分类Id
    private String itemId;          // 商品Id
    private String title;           // 标题
    private boolean noMore = false; // 是否没有更多数据
    /**
     * 1-based page requested next. A footer pull raises it, and any failure or non-1 status on a
     * later page lowers it again.
     */
    private int page = 1;           // 当前页数
    private int pageSize = 10;      // 单页加载数量
    private ProgressDialog progress;

    /**
     * Every comment loaded so far. The same list object is kept for the life of the screen: page 1
     * clears it instead of replacing it, so the adapter keeps a reference to the current data.
     */
    private List<Map<String, Object>> appraiseListData = new ArrayList<Map<String, Object>>();     // 数据集合
    /**
     * Comments of the latest successful page. Its size decides noMore after every parsed response,
     * including error responses; it starts empty, so an error on the very first load sets noMore.
     */
    private List<Map<String, Object>> appraiseListTemp = new ArrayList<Map<String, Object>>();     // 数据集合

    private StoreAppraiseAdapter adapter;       // 店铺评论适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_appriase);
        storeAppraiseActivity = this;
        initUI();
        getData();
    }

    @Override
    protected void onDestroy() {
        storeAppraiseActivity = null;

        super.onDestroy();
    }

    /**
     * UI组件初始化
     */
    private void initUI() {
        // 取得上个页面传入的参数
        Intent intent = getIntent();
        // storeId is read as an int from the extras; type, itemId and title are read as strings.
        // The first three fill the request path, and an empty or missing title falls back to the
        // default heading.
        storeId = intent.getExtras().getInt("storeId");
        type = intent.getStringExtra("type");
        itemId = intent.getStringExtra("itemId");
        title = intent.getStringExtra("title");


        titleView = (TextView) findView(R.id.title_text);
        if (title != null && !title.equals("")) {
            titleView.setText(title);
        } else {
            titleView.setText("商户评价");
        }
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.appraise_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        appraiseList = (ListView) findView(R.id.appraise_list);

        // 返回页面
        findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpBack();
            }
        });
    }

    /**
     * 取得数据
     */
    private void getData() {
        MyLog.v(TAG, "getResversionList()");
        // The token is read before the network check and sent as the "token" request header.
        String token = CommonSettingProvider.MainSet.getToken(this);
        if (!XutilsHttpClient.isNetWorkAvaiable(StoreAppraiseActivity.this)) {
            CustomToast.show(StoreAppraiseActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            if (page > 1) {
                page--;
            }
        } else {
            // 开启ProgressDialog
            progress = ProgressDialog.show(StoreAppraiseActivity.this, null, getString(R.string.waiting));
            progress.setCancelable(true);
            // 请求参数配置
            RequestParams params = new RequestParams();
            params.addHeader("token", token);

            String url = "http://203.0.113.10:80/mobile/api/v1/store/%s/type/%s/item/%s/comments?page=%s&pageSize=%s";

            // Example: storeId 5, type "2", itemId "9" and page 1 produce a path ending in
            // /store/5/type/2/item/9/comments?page=1&pageSize=10.
            url = String.format(url,
                    storeId,
                    type,
                    itemId,
                    page,
                    pageSize);

            // 发送GET请求
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(StoreAppraiseActivity.this).send(HttpRequest.HttpMethod.GET,
                    url,
                    params,
                    new RequestCallBack<String>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (storeAppraiseActivity == null) {
                                return;
                            }
                            progress.dismiss();

                            Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);

                            if (resultMap != null) {
                                String status = null;
                                // status 可能是字符串，也可能是浮点数
                                if (resultMap.get("status") instanceof String) {
                                    status = (String) resultMap.get("status");
                                } else {
                                    status = String.valueOf(((Double) resultMap.get("status")).intValue());
                                }

                                MyLog.v(TAG, "status = " + status);
                                if (status.equals("1")) {
                                    // Page 1 clears the list in place, so a header pull replaces
                                    // the comments rather than duplicating them.
                                    if (page == 1) {
                                        appraiseListData.clear();
                                    }
                                    appraiseListTemp = (List<Map<String, Object>>) resultMap.get("comments");
                                    appraiseListData.addAll(appraiseListTemp);
                                    // The first success creates the adapter and attaches it; later
                                    // pages pass the grown list through refreshData.
                                    if (adapter == null) {
                                        adapter = new StoreAppraiseAdapter(storeAppraiseActivity, appraiseListData);
                                        appraiseList.setAdapter(adapter);
                                    } else {
                                        adapter.refreshData(appraiseListData);
                                    }
                                } else if (status.equals("-1")) {
                                    // Status -1 steps a later page back, then builds a dialog
                                    // whose confirm button clears personal data and finishes this
                                    // screen and the two shopping screens through their static
                                    // references.
                                    if (page > 1) {
                                        page--;
                                    }
                                    // 登录失效：清除个人数据并关闭相关页面
                                    final AlertDialogUI builder = new AlertDialogUI(StoreAppraiseActivity.this);
                                    builder.setMessage(StoreAppraiseActivity.this.getResources().getString(R.string.cleanPerson));
                                    builder.setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            builder.dismiss();
                                            ClearPersonalData.clearPersonalData(StoreAppraiseActivity.this);
                                            storeAppraiseActivity.finish();
                                            if (ShoppingDetailsActivity.shoppingDetailsActivity != null) {
                                                ShoppingDetailsActivity.shoppingDetailsActivity.finish();
                                            }
                                            if (ShoppingListActivity.shoppingListActivity != null) {
                                                ShoppingListActivity.shoppingListActivity.finish();
                                            }
                                        }
                                    });
                                } else {
                                    // 错误失败处理
                                    if (page > 1) {
                                        page--;
                                    }
                                    String errorInfo = (String) resultMap.get("message");
                                    CustomToast.show(storeAppraiseActivity, R.drawable.toast_right, errorInfo);
                                }

                                // 是否有更多数据
                                if (appraiseListTemp.size() < pageSize) {
                                    noMore = true;
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (storeAppraiseActivity == null) {
                                return;
                            }
                            // Calls show on the dialog created before the request; it is skipped
                            // once the screen is gone.
                            progress.show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            // The page is restored before the destroyed check; unlike the search
                            // screen, a failure here shows no toast.
                            if (page > 1) {
                                page--;
                            }
                            if (storeAppraiseActivity == null) {
                                return;
                            }
                            progress.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The 1 ms post runs after the gesture returns. The footer spinner is closed at once, and
        // the page increment is undone by getData's failure paths.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                if (!noMore) {
                    page = page + 1;
                    getData();
                } else {
                    CustomToast.show(StoreAppraiseActivity.this, R.drawable.toast_worning, "没有更多评价了");
                }
            }
        }, 1);
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        // The header's label is stamped with the current time in seconds via Const.convert; page
        // and noMore are then reset so page 1 replaces the shown comments.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();

                page = 1;
                noMore = false;
                getData();
            }
        }, 1);
    }
}
