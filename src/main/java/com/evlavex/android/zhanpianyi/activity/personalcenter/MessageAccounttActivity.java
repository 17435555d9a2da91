/*
 * Shows a pull-to-refresh list of account messages for the current user, loaded ten rows at a time
 * over HTTP. Header pulls, footer pulls and refreshData all go through getCheckedHomework. It
 * builds an offset/limit query, sends it with xUtils and, on a success code, replaces or appends
 * to workData before giving the list to the inner adapter. index and noMore are the shared paging
 * state: index counts pages loaded and is rolled back when a later-page request fails, and noMore
 * stops footer loads once a page comes back short.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.MyReservationAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageAccounttActivity extends BaseBackActivity implements
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private Context context;

    private TextView titleText;

    private PullToRefreshView mPullToRefreshView;
    private ListView mListView;

    /**
     * Rows loaded so far, one parsed JSON map per message; replaced by a new list when page 0
     * arrives, appended to for later pages.
     */
    private List<Map<String, Object>> workData;

    /**
     * noMore is set when a response has fewer rows than requested. index is the zero-based page
     * number, so page n is requested from offset n*10.
     */
    private boolean noMore;
    private int index = 0;

    private SystemMessageAdapter systemMessageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MessageAccounttActivity.this;
        setContentView(R.layout.activity_message_system);
        // findView must run before init, because init attaches listeners and the adapter to the
        // views it looks up.
        findView();
        init();
    }

    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("账户消息");
        findView(R.id.left_title_img).setOnClickListener(this);

        mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
        mListView = (ListView) findView(R.id.list_msg_system);

    }

    private void init() {
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        workData = new ArrayList<Map<String,Object>>();
        systemMessageAdapter = new SystemMessageAdapter(this, workData);
        mListView.setAdapter(systemMessageAdapter);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        // The work is posted with a 1 ms delay so it runs after the refresh callback returns; the
        // footer is closed first whether or not a request follows.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();

                if (!noMore) {
                    // index is advanced before the call because the offset is computed from it:
                    // index 2 gives from=20, limit=10.
                    index++;
                    getCheckedHomework(index * 10, 10);

                } else {
                    CustomToast.show(MessageAccounttActivity.this,
                            R.drawable.toast_worning,
                            getResources().getString(R.string.request_data_nomore));
                }
            }
        }, 1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete("更新于:"
                        + Const.convert(System.currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();

                // A header pull restarts paging at offset 0; index 0 makes the response replace
                // workData rather than append.
                index = 0;
                noMore = false;
                getCheckedHomework(0, 10);
            }
        }, 1);
    }

    /**
     * Reloads from the start while keeping as many rows as are shown: with 25 rows loaded it asks
     * for from=0, limit=26, and the result replaces the list because index is 0. noMore stays
     * false only if all 26 come back.
     */
    public void refreshData() {
        MyLog.v(TAG, "refreshData()");

        if (workData == null || workData.size() == 0) {
            index = 0;
            noMore = false;
            getCheckedHomework(0, 10);
        } else {
            index = 0;
            noMore = false;
            getCheckedHomework(0, (workData.size() + 1));
        }

    }

    /**
     * 获取批改完的作业
     */
    private void getCheckedHomework(final int from, final int limit) {
        MyLog.v(TAG, "getCheckingHomework()");
        // With no network nothing is sent; for a later page (from > 0) the footer's index
        // increment is undone so the next pull asks for the same page.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources()
                    .getString(R.string.please_check_network));
            if (from > 0) {
                index--;
            }
            return;
        }

        // The query carries the user id from MainActivity, status 1, the offset and the limit; the
        // other filters are sent empty.
        String url = "http://203.0.113.10:80/user/product";
        url += "?";
        url += "tid=" + String.valueOf(MainActivity.userId) + "&";
        url += "status=" + String.valueOf(1) + "&";
        url += "from=" + String.valueOf(from) + "&";
        url += "limit=" + String.valueOf(limit) + "&";
        url += "ignored=" + String.valueOf("") + "&";
        url += "sname=" + String.valueOf("") + "&";
        url += "cname=" + String.valueOf("") + "&";
        url += "timefrom=" + String.valueOf("") + "&";
        url += "timeto=" + String.valueOf("");

        MyLog.v(TAG, "url = " + url);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.configResponseTextCharset("UTF-8");
        http.configHttpCacheSize(0);

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.v(TAG, responseInfo.result);
                if (systemMessageAdapter == null)
                    return;

                @SuppressWarnings("unchecked")
                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                        .jsonToMap(responseInfo.result);

                if (resultMap == null)
                    return;

                // error may be a string or a JSON number parsed as a Double; both become a decimal
                // string, e.g. 1.0 becomes "1", and only "1" counts as success.
                String error = "-1";
                if (resultMap.get("error") instanceof String) {
                    error = (String) resultMap.get("error");
                } else {
                    error = String.valueOf(((Double) resultMap.get("error"))
                            .intValue());
                }

                MyLog.v(TAG, "error = " + error);
                if (error.equals("1")) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
                            .get("data");
                    if (dataList == null)
                        return;

                    // A short page, e.g. 7 rows for limit 10, means there are no more rows, so
                    // later footer pulls only show a toast.
                    if (dataList.size() < limit) {
                        noMore = true;
                    }

                    if (index == 0) {
                        workData = new ArrayList<Map<String, Object>>();
                    }

                    JsonUtil.addList(workData, dataList);

                    if (systemMessageAdapter == null) {
                        systemMessageAdapter = new SystemMessageAdapter(
                                MessageAccounttActivity.this, workData);
                    }

                    // Later pages only hand the list to the adapter; the first page also
                    // reattaches and invalidates it, since workData is then a new list object.
                    if (index > 0) {
                        systemMessageAdapter.refreshData(workData);
                    } else {
                        mListView.setAdapter(systemMessageAdapter);
                        systemMessageAdapter.refreshData(workData);
                        systemMessageAdapter.notifyDataSetInvalidated();
                    }

                } else {
                    // A non-success code on a later page rolls index back, as a network failure
                    // does.
                    if (from > 0) {
                        index--;
                    }
                    String errno = resultMap.get("errno") == null ? null : String.valueOf(resultMap.get("errno"));

                }
            }

            @SuppressWarnings({ "static-access", "ResourceAsColor" })
            @Override
            public void onStart() {
                MyLog.v(TAG, "onStart()");

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.v(TAG, "onFailure() : msg = " + msg);
                // Transport failures roll back index for later pages too; first-page failures
                // leave it at 0.
                if (from > 0) {
                    index--;
                }
                if (systemMessageAdapter == null)
                    return;

            }

        });
    }


    /**
     * List adapter over workData. It caches the row count, so the ListView sees new rows only
     * after refreshData swaps in the list, recounts and notifies.
     */
    class SystemMessageAdapter extends BaseAdapter{

        public BitmapUtils bitmapUtils;
        private String TAG = MyReservationAdapter.class.getSimpleName();
        private Activity activity;
        private List<Map<String, Object>> datas;
        private int size;

        public SystemMessageAdapter(Activity activity,
                List<Map<String, Object>> datas) {
            MyLog.v(TAG, "MyReservationAdapter()");
            this.activity = activity;
            this.datas = datas;
            this.size = datas.size();
        }

        public void refreshData(List<Map<String, Object>> datas) {
            this.datas = datas;
            this.size = datas.size();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused: a new row stores a Holder in its tag, and a
            // recycled convertView gets its Holder back from that tag.
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(),
                        R.layout.item_message_system, null);
                 holder = new Holder();
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        private final class Holder {

            TextView messageTitle;
            TextView msgContent;
            TextView msgTime;
        }
    }
}
