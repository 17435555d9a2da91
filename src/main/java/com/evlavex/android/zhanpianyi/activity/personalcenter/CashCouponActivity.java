/*
 * Shows the signed-in user's vouchers as a paged list fetched from the coupon API, with pull-down
 * to reload and pull-up to load the next page. Every load goes through getReceiveCash, which sends
 * a GET carrying the stored token and the current index and size. onResume and the header refresh
 * reset index to 1 and noMore to false before loading, while the footer refresh increments index
 * first. A failed or rejected page request steps index back so the same page is asked for again,
 * and a short page sets noMore so later footer pulls only show a toast. Responses touch the views
 * only while cashCouponActivity is non-null, and onDestroy clears it.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.CashCouponAdapter;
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
 * 我的代金卷
 */
public class CashCouponActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private static final String TAG = CashCouponActivity.class.getSimpleName();
    private ListView mListView;
    private Context context;
    private PullToRefreshView mPullToRefreshView;
    private TextView titleText;
    private CashCouponAdapter cashCouponAdapter;
    /**
     * Empty list handed to the adapter in init; loaded rows are kept in dataList and pushed to the
     * adapter through refreshData.
     */
    private List<Map<String, Object>> workData;
    private CashCouponActivity cashCouponActivity;
    /**
     * Rows from every page loaded since the last reset to page 1; it is cleared only when page 1
     * arrives.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();//临时存储列表数据
    /**
     * Rows of the most recent page only; comparing its size with size decides noMore.
     */
    private List<Map<String, Object>> dataListTemp = new ArrayList<Map<String, Object>>();//临时存储列表数据
    private int totalCount;
    /**
     * One-based page number sent as pageIndex; incremented before a footer load and decremented
     * again when that load fails.
     */
    private int index = 1;
    /**
     * Page size sent as pageSize, and the threshold below which a page counts as the last one.
     */
    private int size = 10;
    private ImageView cashcoupon_no;
    /**
     * Set when a page returns fewer than size rows; while true, footer pulls only show a toast.
     */
    private boolean noMore;
    /**
     * Created on the first request and reused afterwards; each request's onStart shows it again.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Callbacks test this reference to see whether the activity is still alive; onDestroy sets
        // it to null.
        cashCouponActivity = this;
        setContentView(R.layout.cashcoupon__activity);
        findView();
        init();
    }

    @Override
    protected void onResume() {
        // Reloads from the first page each time the screen comes to the front, so the list is
        // current after returning from another screen.
        index = 1;
        noMore = false;
        getReceiveCash();

        super.onResume();
    }

    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("我的代金券");
        findView(R.id.left_title_img).setOnClickListener(this);

        mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_gridview);
        mListView = (ListView) findView(R.id.list);
        cashcoupon_no = (ImageView) findView(R.id.cashcoupon_no);
    }

    private void init() {

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        workData = new ArrayList<Map<String, Object>>();
        cashCouponAdapter = new CashCouponAdapter(this, workData);
        mListView.setAdapter(cashCouponAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_img:
                finish();
                break;
            default:
                break;
        }
    }

    private void getReceiveCash() {
        MyLog.v(TAG, "getReceiveCash()");
        String token = CommonSettingProvider.MainSet.getToken(this);
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            // No request is sent, but a footer pull has already incremented index, so it is
            // stepped back; for example 3 becomes 2 and the next pull asks for page 3 again.
            if (index > 1) {
                index--;
            }
        } else {
            if (progress == null) {
                progress = ProgressDialog.show(this, null, getString(R.string.waiting));
                progress.setCancelable(true);
            }
            RequestParams params = new RequestParams();
            params.addHeader("token", token);
            String url = "http://203.0.113.10:80/mobile/api/v1/coupon/order/voucher/list?pageIndex=%s&pageSize=%s";
            // For example index 2 and size 10 give pageIndex=2&pageSize=10.
            url = String.format(url, index, size);
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    progress.dismiss();
                    if (cashCouponActivity != null) {
                        Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            String error;
                            // The status may arrive as a string or as a JSON number; a number is
                            // cast to Double and truncated, so 1.0 becomes "1" and matches the
                            // success check.
                            if (resultMap.get("status") instanceof String) {
                                error = (String) resultMap.get("status");
                            } else {
                                error = String.valueOf(((Double) resultMap.get("status")).intValue());
                            }
                            MyLog.v(TAG, "error = " + error);
                            if (error.equals("1")) {

                                dataListTemp = (List<Map<String, Object>>) resultMap.get("orders");
                                // Page 1 replaces the accumulated rows instead of being appended,
                                // so a refresh does not duplicate entries.
                                if (1 == index) {
                                    dataList.clear();
                                    dataListTemp.size();

                                }
                                dataList.addAll(dataListTemp);
                                if (cashCouponAdapter == null) {
                                    cashCouponAdapter = new CashCouponAdapter(cashCouponActivity, dataList);
                                    mListView.setAdapter(cashCouponAdapter);
                                } else {
                                    cashCouponAdapter.refreshData(dataList);
                                }
                                // With size 10, a page of 7 rows sets noMore; a full page of
                                // exactly 10 leaves it false, so one more pull may return 0 rows
                                // before noMore is set.
                                if (dataListTemp.size() < size) {
                                    noMore = true;
                                }
                                // The placeholder image appears only when no rows have been loaded
                                // at all.
                                if (dataList.size() == 0) {
                                    cashcoupon_no.setVisibility(View.VISIBLE);
                                } else {
                                    cashcoupon_no.setVisibility(View.GONE);
                                }
                            } else if (error.equals("-1")) {
                                // Status -1 builds a confirmation dialog; confirming it clears the
                                // personal data and closes this screen and the personal center
                                // screen if that is still open.
                                final AlertDialogUI builder = new AlertDialogUI(cashCouponActivity);
                                builder.setMessage(getResources().getString(R.string.cleanPerson));
                                builder.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        builder.dismiss();
                                        ClearPersonalData.clearPersonalData(cashCouponActivity);
                                        //关闭当前页面
                                        cashCouponActivity.finish();
                                        //关闭个人中心的页面
                                        if (PersonalCenterActivity.personalCenterActivity != null) {
                                            PersonalCenterActivity.personalCenterActivity.finish();
                                        }

                                    }
                                });
                            } else {
                                // Any other status rolls index back so the same page is retried,
                                // then shows the server's message.
                                if (index > 1) {
                                    index--;
                                }
                                String errorInfo = (String) resultMap.get("message");
                                CustomToast.show(CashCouponActivity.this, R.drawable.toast_worning, errorInfo);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (cashCouponActivity != null) {
                        progress.show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg + "****error-->" + error.getExceptionCode() + "***" + error.getStackTrace());
                    // A network or HTTP failure rolls index back in the same way as a rejected
                    // response.
                    if (index > 1) {
                        index--;
                    }
                    if (cashCouponActivity != null) {
                        progress.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Posted with a 1 ms delay; it first ends the footer animation, then either asks for the next
     * page or reports that there is no more data.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // 上拉加载最新数据的监听器实现方法
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                if (!noMore) {
                    index++;
                    getReceiveCash();
                } else {
                    CustomToast.show(CashCouponActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
                }
            }
        }, 1);
    }

    /**
     * Stamps the header with the current time in seconds, then resets the paging state and reloads
     * page 1.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // 顶部刷新最新数据的监听器
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();
                index = 1;
                noMore = false;
                getReceiveCash();
            }
        }, 1);

    }

    @Override
    protected void onDestroy() {
        // Pending callbacks see null and skip their UI work; the adapter's image memory cache is
        // also released.
        cashCouponActivity = null;
        if (cashCouponAdapter != null) {
            cashCouponAdapter.bitmapUtils.clearMemoryCache();
        }
        super.onDestroy();
    }
}
