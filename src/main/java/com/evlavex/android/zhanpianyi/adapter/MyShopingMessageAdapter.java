/*
 * Lists message rows, each with a subject, body and sent time, as swipeable items whose hidden
 * action panel deletes the message on the server. getView binds a recycled row, stretches its
 * content to the screen width and attaches a touch listener that snaps the HorizontalScrollView
 * closed or fully open on release. Tapping the action panel calls deleteOrder, which sends an HTTP
 * DELETE keyed by the row's numeric id and, on status 1, removes the row from the shared list and
 * refreshes. The cached size must change together with datas, because getCount reads only size,
 * and the Handler gets message 1 once the list is empty.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyMessageActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalCenterActivity;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.List;
import java.util.Map;

public class MyShopingMessageAdapter extends BaseAdapter {
    private String TAG = MyReservationAdapter.class.getSimpleName();

    private Activity activity;

    private List<Map<String, Object>> datas;

    /**
     * Cached count of datas returned by getCount; every place that replaces or shrinks datas also
     * resets it, otherwise the list view would ask for positions that no longer exist.
     */
    private int size;

    WindowManager wm;

    /**
     * Screen width in pixels, read once at construction and applied to the content of every row.
     */
    int width;

    /**
     * Receives what=1 from deleteOrder when the last message has been deleted.
     */
    private Handler handler;

    /**
     * Precondition: datas must not be null, because its size is read here.
     */
    public MyShopingMessageAdapter(Activity activity,
                                   List<Map<String, Object>> datas, Handler handler) {
        MyLog.v(TAG, "MyReservationAdapter()");
        this.activity = activity;
        this.datas = datas;
        this.handler = handler;
        size = datas.size();
        wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Replaces the backing list and resyncs size before notifying, so getCount matches the new
     * list.
     */
    public void refreshData(List<Map<String, Object>> datas) {
        this.datas = datas;
        size = datas.size();
        notifyDataSetChanged();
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

    /**
     * Reuses convertView when present, finding views only on first inflation and caching them in a
     * Holder stored as the view tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.item_message_system, null);

            holder = new Holder();
            holder.msgContent = (TextView) convertView
                    .findViewById(R.id.msg_content);
            holder.messageTitle = (TextView) convertView
                    .findViewById(R.id.message_title);
            holder.msgTime = (TextView) convertView
                    .findViewById(R.id.msg_time);
            holder.hSView = (HorizontalScrollView) convertView
                    .findViewById(R.id.hsv);
            holder.action = (LinearLayout) convertView
                    .findViewById(R.id.action);
            holder.consumption_rel = (LinearLayout) convertView.findViewById(R.id.consumption_rel);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        //为每个ListView的item设置宽度为屏幕的宽度，不能在布局中写死ListView的item宽度
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.consumption_rel.getLayoutParams(); //取控件当前的布局参数
        // With the content forced to the full screen width, the action panel beside it sits
        // outside the visible area until the row is scrolled horizontally.
        linearParams.width = width;// 控件的宽强制设成屏幕的宽度

        holder.consumption_rel.setLayoutParams(linearParams); //使设置好的布局参数应用到控件中



        // Each map must carry body, subject and sentDate; a missing key makes toString throw a
        // NullPointerException.
        holder.msgContent.setText(datas.get(position).get("body").toString());
        holder.messageTitle.setText(datas.get(position).get("subject").toString());
        holder.msgTime.setText(datas.get(position).get("sentDate").toString());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // position is captured as final, so the click deletes the item this view was last bound
        // to.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOrder(position);
            }
        });

        // 松手时根据滑动距离决定收起或展开删除按钮
        convertView.setOnTouchListener(new View.OnTouchListener() {

            // Only ACTION_UP is handled; down and move events return false and reach the scroll
            // view, which does the dragging.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Holder viewHolder = (Holder) v.getTag();
                        int scrollX = viewHolder.hSView.getScrollX();
                        int actionW = viewHolder.action.getWidth();
                        // Halfway rule: with an action panel 200 px wide, a release at scrollX 90
                        // is below 100 and snaps closed to 0, while a release at 130 scrolls to
                        // 200 and fully reveals the panel.
                        if (scrollX < actionW / 2) {
                            viewHolder.hSView.smoothScrollTo(0, 0);
                        } else {
                            viewHolder.hSView.smoothScrollTo(actionW, 0);
                        }
                        // Consuming the release keeps the view's own touch handling from seeing
                        // it, so the row's click listener does not fire after a swipe.
                        return true;
                }
                return false;
            }
        });

        // A recycled row may still be scrolled open from the item it showed before; resetting it
        // keeps a delete panel from showing on an unrelated message.
        if (holder.hSView.getScrollX() != 0) {
            holder.hSView.scrollTo(0, 0);
        }
        return convertView;
    }

    /**
     * View references for one inflated row, held in its tag so recycling skips findViewById.
     */
    private final class Holder {
        TextView msgContent;
        TextView messageTitle;
        TextView msgTime;
        LinearLayout consumption_rel;
        HorizontalScrollView hSView;
        LinearLayout action;
    }

    /**
     * 删除消息
     *
     * @param position
     */
    private void deleteOrder(final int position) {
        // Without a connection only a warning toast is shown and nothing is sent.
        if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
            CustomToast.show(
                    activity,
                    R.drawable.toast_worning,
                    activity.getResources().getString(
                            R.string.please_check_network));
        } else {
            // The map itself is captured, not just its index, so removal after the response
            // targets this entry even if the list has shifted in the meantime.
            final Map<String, Object> item = datas.get(position);
            String token = CommonSettingProvider.MainSet.getToken(activity);

            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", token);

            String url = "http://203.0.113.1:80/mobile/api/v1/messages/%s";

            // Gson-parsed JSON numbers arrive as Double, so the id is unboxed and truncated: an id
            // of 42.0 gives a path ending in /messages/42. A non-numeric id would throw
            // ClassCastException here.
            url = String.format(url, (int) ((Double) datas.get(position)
                    .get("id")).doubleValue());

            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(activity).send(
                    HttpRequest.HttpMethod.DELETE, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (null != activity) {
                                Map<String, Object> resultMap = JsonUtil
                                        .jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    String status;
                                    // The status may come back as a string or as a number; a
                                    // numeric 1.0 is truncated to 1 and turned into "1", so both
                                    // forms compare the same way below.
                                    if (resultMap.get("status") instanceof String) {
                                        status = (String) resultMap.get("status");
                                    } else {
                                        /*
                                         * 因为在Gson对象中默认的就是会把json串中的
						         * number类型转化为double类型 所以出现了1.0 尴尬
						         */
                                        status = String
                                                .valueOf((int) ((Double) resultMap
                                                        .get("status"))
                                                        .doubleValue());
                                    }
                                    MyLog.v(TAG, "status = " + status);
                                    if (status.equals("1")) {
                                        // 删除成功后更新界面
                                        CustomToast.show(activity,
                                                R.drawable.toast_right, "删除成功");
                                        // Removes the entry by equality, then resyncs size before
                                        // notifying the view, keeping getCount in step with datas.
                                        datas.remove(item);
                                        size = datas.size();
                                        notifyDataSetChanged();
                                        if (size == 0) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    } else if (status.equals("-1")) {
                                        final AlertDialogUI builder = new AlertDialogUI(activity);
                                        builder.setMessage(
                                                activity.getResources().getString(R.string.cleanPerson));
                                        builder.setPositiveButton("确定", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                builder.dismiss();
                                                ClearPersonalData.clearPersonalData(activity);
                                                activity.finish();
                                                if (MyMessageActivity.myMessageActivity != null) {
                                                    MyMessageActivity.myMessageActivity.finish();
                                                }
                                                if (PersonalCenterActivity.personalCenterActivity != null) {
                                                    PersonalCenterActivity.personalCenterActivity.finish();
                                                }
                                            }
                                        });
                                    } else {
                                        // Any other status shows the server's message field in a
                                        // warning toast.
                                        String errorInfo = (String) resultMap
                                                .get("message");
                                        // 删除失败后提示错误信息
                                        CustomToast.show(activity,
                                                R.drawable.toast_worning, errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Transport failures show the library's failure message as a toast and
                            // leave the list unchanged.
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (null != activity) {
                                CustomToast.show(activity,
                                        R.drawable.toast_worning, msg);
                            }
                        }
                    });

        }
    }
}
