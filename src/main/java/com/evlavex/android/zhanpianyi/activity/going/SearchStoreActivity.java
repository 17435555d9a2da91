/*
 * Searches stores by a typed keyword and shows the results, page by page, in a pull-to-refresh
 * list. The search button or the keyboard's search action runs checkInput, which resets paging to
 * page 1 and calls getStoreInfo. A footer pull raises Page and calls getStoreInfo again, and a
 * header pull reloads page 1. getStoreInfo sends a GET query built from the page, the current city
 * and location and the encoded keyword; its callback merges each page into workData and hands that
 * list to ProductAdapter. Page, noMore and workData are shared by the pull handlers and the
 * callback, and Page is stepped back whenever a later page fails to load.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.ProductAdapter;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索店铺
 */
public class SearchStoreActivity extends BaseBackActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Set to this in onCreate and cleared in onDestroy; the HTTP callbacks test it for null so a
     * response that arrives after the screen is destroyed does not touch its views.
     */
    private SearchStoreActivity searchStoreActivity;

    private PullToRefreshView mPullToRefreshView;

    /**
     * Rows of every page loaded for the current search, in page order; replaced by a new list when
     * page 1 arrives, so it holds pages 1 through Page.
     */
    private List<Map<String, Object>> workData;

    private ListView searchStoreList;
    /**
     * 1-based page number sent with the request. A footer pull raises it before loading, and any
     * failed load puts it back, so it names the last page actually shown. Example: on page 2 a
     * footer pull sets 3; if the network is down it returns to 2.
     */
    private int Page = 1;
    private int PageSize = 10;
    /**
     * Set once a page returns fewer than PageSize rows; while true, a footer pull shows a toast
     * instead of sending a request. A new search and a header pull reset it.
     */
    private boolean noMore = false;
    private Button searchButton;
    private EditText inputEdt;
    private ProgressDialog progress;
    private ProductAdapter productAdapter;
    /**
     * Empty-state view, shown in place of the list when a search yields no rows.
     */
    private RelativeLayout data_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchStoreActivity = this;
        setContentView(R.layout.search_store);
        initUI();
        initAction();
    }

    @Override
    protected void onDestroy() {
        searchStoreActivity = null;
        if (productAdapter != null) {
            // Frees the images held in memory by the adapter's bitmap loader; the adapter only
            // exists after the first successful response, hence the null check.
            productAdapter.bitmapUtils.clearMemoryCache();
        }
        super.onDestroy();
    }


    /**
     * 初始化组件
     */
    private void initUI() {
        inputEdt = (EditText) findView(R.id.search_detial);
        mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
        data_back = (RelativeLayout) findView(R.id.data_back);
        // Both pull gestures call back into this activity; onHeaderRefresh and onFooterRefresh
        // below drive the paging.
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        searchStoreList = (ListView) findView(R.id.search_list);
        searchButton = (Button) findView(R.id.search_btn);
        searchButton.setText("搜索");
        findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpBack();
            }
        });
    }


    /**
     * 动作监听初始化
     */
    private void initAction() {

        inputEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning true consumes every
                // editor action, including the ignored ones.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // 搜索功能
                        checkInput();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // 过滤输入中的特殊字符
        inputEdt.addTextChangedListener(new TextWatcher() {

            // Text as it was before the current change, so afterTextChanged can tell whether its
            // own setText already produced this text.
            String tmp = "";
            // Characters stripped from the keyword as it is typed.
            String digits = "%\"<>|\\{}^";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end of the text, which the setText in afterTextChanged
                // would otherwise move.
                inputEdt.setSelection(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tmp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();
                // Each edit differs from the text recorded before it, so it is rebuilt without the
                // listed characters and written back. setText re-enters this watcher, and the
                // nesting stops once a pass sees text equal to what beforeTextChanged recorded.
                // Example: typing % after "a" writes "a" back, and the nested passes end when the
                // text and tmp are both "a".
                if (!str.equals(tmp)) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length(); i++) {
                        if (digits.indexOf(str.charAt(i)) < 0) {
                            sb.append(str.charAt(i));
                        }
                    }
                    tmp = sb.toString();
                    inputEdt.setText(tmp);
                    return;
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
    }

    /**
     * 校验用户输入正确性
     */
    private void checkInput() {
        // A keyword of zero characters shows a warning and sends nothing. A keyword made only of
        // spaces passes this check and is trimmed to empty when the URL is built.
        if (inputEdt.getText().toString() == null || inputEdt.getText().toString().equalsIgnoreCase("")) {
            CustomToast.show(SearchStoreActivity.this, R.drawable.toast_worning, "请输入您要搜索的关键字");
        } else {
            // 新的搜索从第一页开始
            Page = 1;
            noMore = false;
            getStoreInfo();
        }
    }


    /**
     * 查找店铺信息
     */
    private void getStoreInfo() {
        // Offline: warn the user and undo a footer pull's page increment, so the next pull asks
        // for the same page again.
        if (!XutilsHttpClient.isNetWorkAvaiable(SearchStoreActivity.this)) {
            CustomToast.show(SearchStoreActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            if (Page > 1) {
                Page--;
            }
        } else {
            // 开启ProgressDialog
            progress = ProgressDialog.show(SearchStoreActivity.this, null, getString(R.string.waiting));
            progress.setCancelable(true);
            // 请求参数配置
            String url = "http://203.0.113.10:80/mobile/api/v1/stores/retrieve/new?" +
                    "page=%s" +
                    "&pageSize=%s" +
                    "&cityID=%s" +
                    "&cityName=%s" +
                    "&districtID=%s" +
                    "&businessCircleID=%s" +
                    "&categoryID=%s" +
                    "&industryID=%s" +
                    "&range=%s" +
                    "&longitude=%s" +
                    "&latitude=%s" +
                    "&searchText=%s" +
                    "&orderBy=%s";

            // The %s slots are filled in order: page, page size, city id and name from
            // MainActivity, empty district and business circle, -1 for category, industry and
            // range, longitude and latitude from MyApplication, the trimmed keyword passed through
            // Uri.encode so spaces and reserved characters survive in the query, and an empty
            // orderBy.
            url = String.format(url,
                    Page,
                    PageSize,
                    MainActivity.curCityId,
                    MainActivity.curCity,
                    "",
                    "",
                    -1,
                    -1,
                    -1,
                    MyApplication.longitude,
                    MyApplication.latitude,
                    Uri.encode(inputEdt.getText().toString().trim()),   //searchText
                    "");

            // 发送GET请求
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(SearchStoreActivity.this).send(HttpRequest.HttpMethod.GET,
                    url,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (searchStoreActivity == null) {
                                return;
                            }
                            progress.dismiss();

                            @SuppressWarnings("unchecked")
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
                                    @SuppressWarnings("unchecked")
                                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("stores");
                                    if (dataList != null) {

                                        // A short page marks the end. Example: 7 rows with
                                        // PageSize 10 sets noMore; exactly 10 rows leaves it
                                        // false, so the next footer pull can still fetch an empty
                                        // page.
                                        if (dataList.size() < PageSize) {
                                            noMore = true;
                                        }
                                        // Page 1 starts a new list, so rows from an earlier search
                                        // are dropped; later pages are appended through
                                        // JsonUtil.addList.
                                        if (Page == 1) {
                                            workData = new ArrayList<Map<String, Object>>();
                                        }
                                        JsonUtil.addList(workData, dataList);
                                        // 页面显示程序代码
                                        if (workData == null || workData.size() == 0) {
                                            data_back.setVisibility(View.VISIBLE);
                                            mPullToRefreshView.setVisibility(View.GONE);
                                        } else {
                                            data_back.setVisibility(View.GONE);
                                            mPullToRefreshView.setVisibility(View.VISIBLE);
                                        }
                                        // The adapter is created once, with the first list; later
                                        // lists reach it through refreshData.
                                        if (productAdapter == null) {
                                            productAdapter = new ProductAdapter(SearchStoreActivity.this, workData);
                                        }
                                        // A later page only refreshes the data. Page 1 re-attaches
                                        // the adapter and invalidates it, so the list is rebuilt
                                        // and returns to the top for the new results.
                                        if (Page > 1) {
                                            productAdapter.refreshData(workData);
                                        } else {
                                            searchStoreList.setAdapter(productAdapter);
                                            productAdapter.refreshData(workData);
                                            productAdapter.notifyDataSetInvalidated();
                                        }
                                    }
                                } else {
                                    // Any status other than 1 steps a later page back and shows
                                    // the server's message.
                                    if (Page > 1) {
                                        Page--;
                                    }
                                    String errorInfo = (String) resultMap.get("message");
                                    CustomToast.show(SearchStoreActivity.this, R.drawable.toast_right, errorInfo);
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (searchStoreActivity == null) {
                                return;
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            // The page is stepped back before the destroyed check, so the count is
                            // restored even when the screen is gone.
                            if (Page > 1) {
                                Page--;
                            }
                            if (searchStoreActivity == null) {
                                return;
                            }
                            progress.dismiss();
                            CustomToast.show(SearchStoreActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
                        }
                    });
        }

    }


    /**
     * 下拉刷新数据
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Posting with a 1 ms delay runs the reload on the UI thread after the gesture handler
        // returns. The header's label is stamped with the current time in seconds, formatted by
        // Const.convert.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();
                // 页面数据刷新程序代码
                Page = 1;
                noMore = false;
                getStoreInfo();
            }
        }, 1);
    }


    /**
     * 上拉加载更多
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The footer spinner is closed at once; the progress dialog shows while the page
                // loads.
                mPullToRefreshView.onFooterRefreshComplete();

                // 页面数据刷新程序代码
                if (!noMore) {
                    Page = Page + 1;
                    getStoreInfo();
                } else {
                    CustomToast.show(SearchStoreActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
                }
            }
        }, 1);
    }
}
