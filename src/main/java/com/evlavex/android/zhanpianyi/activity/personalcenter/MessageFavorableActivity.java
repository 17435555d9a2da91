/*
 * Shows a pull-to-refresh list of "market" messages, fetched 20 per page with 1-based page numbers
 * and the stored login token as a header. init loads page 1. Header pulls and handler message 1
 * reload page 1, and footer pulls ask for the page after index. getMessageDataList does every
 * load: it shows a progress dialog, sends the GET through XutilsHttpClient, and on success
 * replaces or appends to messageDataList before handing it to FavorableMessageAdapter. A status of
 * -1 leads to a dialog whose confirm button clears personal data and closes the message screens.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evlavex.android.zhanpianyi.adapter.FavorableMessageAdapter;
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

public class MessageFavorableActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Holds the live instance between onCreate and onDestroy; the network callbacks return early
     * when it is null, so a late response does not touch dialogs or views of a closed screen.
     */
    public static MessageFavorableActivity messageFavorableActivity;

    private Context context;
    private ProgressDialog progress;

    private TextView titleText;
    private ImageView msgeNoImg;

    private PullToRefreshView mPullToRefreshView;
    private ListView mListView;

    private List<Map<String, Object>> messageDataList;

    /**
     * index is the last page loaded successfully (1-based). It only moves when a response
     * succeeds, so a failed footer load is retried for the same page.
     */
    private static int PAGESIZE = 20;
    private boolean noMore;
    private int index = 1;

    private FavorableMessageAdapter favorableMessageAdapter;


    /**
     * Passed to the adapter; a message with what == 1 resets paging and reloads page 1, replacing
     * the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != msg) {
                switch (msg.what) {

                    case 1:
                        index = 1;
                        noMore = false;
                        getMessageDataList(1, PAGESIZE);
                        break;

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MessageFavorableActivity.this;
        setContentView(R.layout.activity_message_favorable);
        messageFavorableActivity = this;
        findView();
        init();
    }

    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("优惠信息");
        findView(R.id.left_title_img).setOnClickListener(this);
        msgeNoImg = (ImageView) findView(R.id.message_no);
        mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
        mListView = (ListView) findView(R.id.list);
    }

    private void init() {
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        messageDataList = new ArrayList<Map<String, Object>>();
        favorableMessageAdapter = new FavorableMessageAdapter(this, messageDataList, handler);
        mListView.setAdapter(favorableMessageAdapter);
        // The first page is requested as soon as the views and adapter are in place.
        getMessageDataList(1, PAGESIZE);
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
        messageFavorableActivity = null;
        // The dialog is dismissed before super.onDestroy so it is not left on the closing window.
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();

    }



    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The footer is closed first; the request asks for the page after the last loaded
                // one, e.g. page 2 after page 1, while the index field only advances in onSuccess.
                mPullToRefreshView.onFooterRefreshComplete();
                if (!noMore) {
                    getMessageDataList(index + 1, PAGESIZE);
                } else {
                    CustomToast.show(messageFavorableActivity, R.drawable.toast_worning,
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
                // The header label shows an update time built from the current Unix time in
                // seconds before the header is closed.
                mPullToRefreshView.onHeaderRefreshComplete("更新于:"
                        + Const.convert(System.currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();
                index = 1;
                noMore = false;
                getMessageDataList(1, PAGESIZE);
            }
        }, 1);
    }


    /**
     * The index parameter shadows the field of the same name; the field is written only through
     * MessageFavorableActivity.this.index in onSuccess.
     */
    private void getMessageDataList(final int index, final int pagesize) {
        MyLog.v(TAG, "getPackageList()");
        // With no network the call returns before any dialog or request, leaving index and the
        // list unchanged.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
            return;
        }
        // A dialog still open from an earlier call is closed first so only one is shown; the new
        // one can be cancelled with back.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = ProgressDialog.show(this, null,
                getString(R.string.waiting));
        progress.setCancelable(true);
        RequestParams params = new RequestParams();
        params.addHeader("token",
                CommonSettingProvider.MainSet.getToken(this));

        // The query is filled by String.format; page 2 gives page=2&pageSize=20&msgType=market.
        String url = "http://203.0.113.10:80"
                + "/mobile/api/v1/messages/pager?page=%s&pageSize=%s&msgType=%s";
        url = String.format(url, index, pagesize, "market");
        MyLog.v(TAG, "url = " + url);
        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        // The dialog is dismissed only after confirming the activity is still
                        // alive.
                        if (messageFavorableActivity == null)
                            return;

                        progress.dismiss();

                        @SuppressWarnings("unchecked")
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result);

                        if (resultMap == null)
                            return;

                        // status may be a string or a JSON number parsed as a Double; it becomes a
                        // string, so 1.0 gives "1" (success) and -1.0 gives "-1".
                        String error = "-1";
                        if (resultMap.get("status") instanceof String) {
                            error = (String) resultMap.get("status");
                        } else {
                            error = String.valueOf(((Double) resultMap.get("status"))
                                    .intValue());
                        }

                        MyLog.v(TAG, "error = " + error);
                        if (error.equals("1")) {

                            @SuppressWarnings("unchecked")
                            List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
                                    .get("messageList");
                            if (dataList == null)
                                return;

                            // Records the requested page as loaded, so the next footer pull asks
                            // for the following page.
                            MessageFavorableActivity.this.index = index;

                            // Fewer rows than pagesize, e.g. 12 of 20, marks this as the last
                            // page.
                            if (dataList.size() < pagesize) {
                                noMore = true;
                            }

                            // Page 1 starts a new list; later pages are appended to the existing
                            // one by JsonUtil.addList.
                            if (index == 1) {
                                messageDataList = new ArrayList<Map<String, Object>>();
                            }

                            JsonUtil.addList(messageDataList, dataList);

                            if (favorableMessageAdapter == null) {
                                favorableMessageAdapter = new FavorableMessageAdapter(MessageFavorableActivity.this, messageDataList, handler);
                            }

                            // Later pages only refresh the adapter's data. Page 1 also reattaches
                            // and invalidates the adapter, and shows the empty-state image exactly
                            // when the list has no rows.
                            if (index > 1) {
                                favorableMessageAdapter.refreshData(messageDataList);
                            } else {
                                mListView.setAdapter(favorableMessageAdapter);
                                favorableMessageAdapter.refreshData(messageDataList);
                                favorableMessageAdapter.notifyDataSetInvalidated();

                                if (messageDataList.size() == 0) {
                                    msgeNoImg.setVisibility(View.VISIBLE);
                                } else {
                                    msgeNoImg.setVisibility(View.GONE);
                                }
                            }

                        } else if (error.equals("-1")) {
                            // Status -1 builds a confirm dialog. Its button clears personal data
                            // via ClearPersonalData, then finishes this screen and, when their
                            // static references are set, MyMessageActivity and
                            // PersonalCenterActivity.
                            final AlertDialogUI builder = new AlertDialogUI(
                                    messageFavorableActivity);
                            builder.setMessage(getResources().getString(
                                    R.string.cleanPerson));
                            builder.setPositiveButton("确定",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            builder.dismiss();
                                            ClearPersonalData
                                                    .clearPersonalData(messageFavorableActivity);
                                            messageFavorableActivity.finish();
                                            if (MyMessageActivity.myMessageActivity != null) {
                                                MyMessageActivity.myMessageActivity
                                                        .finish();
                                            }
                                            if (PersonalCenterActivity.personalCenterActivity != null) {
                                                PersonalCenterActivity.personalCenterActivity
                                                        .finish();
                                            }
                                        }
                                    });
                        } else {
                            // Any other status shows the server's message field in a toast.
                            String errorInfo = (String) resultMap.get("message");
                            CustomToast.show(messageFavorableActivity, R.drawable.toast_right,
                                    errorInfo);
                        }
                    }

                    @SuppressWarnings({"static-access", "ResourceAsColor"})
                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");
                        // onStart shows the dialog again, guarded in case the activity has already
                        // been destroyed.
                        if (messageFavorableActivity == null)
                            return;
                        progress.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);
                        if (messageFavorableActivity == null)
                            return;

                        // On failure only the dialog is closed; index and noMore stay as they
                        // were, so the same page can be requested again.
                        progress.dismiss();
                    }

                });
    }
}
