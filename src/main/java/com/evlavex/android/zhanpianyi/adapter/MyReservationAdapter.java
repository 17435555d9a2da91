/*
 * Shows a user's reservations, one map per row, each with a status badge picked from a numeric
 * status. As in the saved-store list, each row scrolls sideways to reveal an action panel, and the
 * panel is only visible for statuses 0 and 1. Tapping the main area opens
 * MyReservationDetailActivity with the id and the whole row map. Tapping the panel sends a DELETE
 * request to cancel the reservation; on success the row's status is set to 4 in place and the list
 * is redrawn, so the row shows the cancelled badge and loses its panel. The cached size must track
 * datas through refreshData.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyReservationActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyReservationDetailActivity;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MyReservationAdapter extends BaseAdapter {
    private String TAG = MyReservationAdapter.class.getSimpleName();
    public BitmapUtils bitmapUtils;
    WindowManager wm;
    /**
     * Screen width in pixels, read once and applied to every row's main area so the action panel
     * starts off-screen.
     */
    int width;
    private Activity activity;
    private List<Map<String, Object>> datas;
    /**
     * Cached list size returned by getCount; refreshData keeps it in step with datas.
     */
    private int size;

    public MyReservationAdapter(Activity activity, List<Map<String, Object>> datas) {
        MyLog.v(TAG, "MyReservationAdapter()");
        this.activity = activity;
        this.datas = datas;
        size = datas.size();

        bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg);
        //获取屏幕宽度
        wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        final MyReservationActivity myReservationActivity = (MyReservationActivity) activity;

    }

    /**
     * Swaps in a new list and its size before notifying, so getCount matches the rows getView can
     * read.
     */
    public void refreshData(List<Map<String, Object>> data) {
        this.datas = data;
        size = data.size();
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

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
        // The row map is kept in a final local so the click listener can pass this exact map to
        // the detail screen.
        final Map<String, Object> mDataMap = datas.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_my_reservation, null);
            holder = new Holder();

            //圆角图片
            holder.imageIV = (ImageView) convertView.findViewById(R.id.image);
            //状态
            holder.statusTV = (TextView) convertView.findViewById(R.id.order_state);
            //标题
            holder.titleTV = (TextView) convertView.findViewById(R.id.productName);
            //内容
            holder.contentTV = (TextView) convertView.findViewById(R.id.reservation_id);
            //预约时间
            holder.tradingTV = (TextView) convertView.findViewById(R.id.distance);
            //可滑动的视图
            holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
            //滑动隐藏视图
            holder.action = (LinearLayout) convertView.findViewById(R.id.action);

            //可点击区域
            holder.consumption_rel = (LinearLayout) convertView.findViewById(R.id.consumption_rel);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        //绘制时动态设置宽高,设置主拉动整个item的宽度区域
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.consumption_rel.getLayoutParams(); //取控件当前的布局参数
        linearParams.width = width;// 控件的宽强制设成手机屏幕的宽度
        holder.consumption_rel.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

        bitmapUtils.display(holder.imageIV, (String) datas.get(position).get("activityThumbnail"));
        holder.titleTV.setText((String) datas.get(position).get("storeName"));
        holder.contentTV.setText((String) datas.get(position).get("reserveCode"));
        String reserveTime = (String) datas.get(position).get("reserveTime");
        // Only the first 16 characters of the reservation time are shown; a shorter string throws
        // StringIndexOutOfBoundsException.
        reserveTime = reserveTime.substring(0, 16);
        holder.tradingTV.setText(reserveTime);

        // Status arrives as a double and is turned into an int, e.g. 2.0 becomes "2" and then 2,
        // which picks the refusal badge and hides the panel. Only values 0 to 5 set the badge and
        // panel visibility.
        String statusString = (new Double((double) datas.get(position).get("status"))).intValue() + "";
        int status = Integer.parseInt(statusString);

        if (status == 0) {
            holder.statusTV.setBackgroundResource(R.drawable.reserve_apply);
            holder.action.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            holder.statusTV.setBackgroundResource(R.drawable.consumption_accept);
            holder.action.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            holder.statusTV.setBackgroundResource(R.drawable.consumed_refusal);
            holder.action.setVisibility(View.GONE);
        } else if (status == 3) {
            holder.statusTV.setBackgroundResource(R.drawable.consumed_icon);
            //已消费
            holder.action.setVisibility(View.GONE);
        } else if (status == 4) {
            holder.statusTV.setBackgroundResource(R.drawable.consume_clean);
            //已取消
            holder.action.setVisibility(View.GONE);
        } else if (status == 5) {
            holder.statusTV.setBackgroundResource(R.drawable.consume_overdue);
            //已过期
            holder.action.setVisibility(View.GONE);
        }
        //可点击区域
        holder.consumption_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到预约详情页
                Double dataDouble = (Double) datas.get(position).get(
                        "id");
                // "%.0f" prints the Double id with no decimals, e.g. 12.0 becomes "12", for use as
                // a string extra.
                String reserveId = String.format("%.0f", dataDouble);

                Intent intent = new Intent(activity, MyReservationDetailActivity.class);
                intent.putExtra("reserveId", "" + reserveId);
                // The row map itself is passed as a Serializable extra, so the detail screen gets
                // every field without another lookup.
                intent.putExtra("reserveData", (Serializable) mDataMap);
                activity.startActivity(intent);
            }
        });
        //滑动隐藏视图--可点击区域
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消申请预约,并刷新列表
                Double dataDouble = (Double) datas.get(position).get("id");
                String reservaID = String.format("%.0f", dataDouble);
                RemoveReservation(reservaID, position);
            }
        });
        // On finger up the row snaps shut if it is opened less than half the panel width,
        // otherwise fully open; e.g. a 160 px panel and scrollX 70 snaps back to 0. Only the up
        // event is consumed, so dragging still reaches the scroll view.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Holder viewHolder = (Holder) v.getTag();
                        //获取 HorizontalScrollView滑动的偏移
                        int scrollX = viewHolder.hSView.getScrollX();
                        //获取打开视图的宽高
                        int actionW = viewHolder.action.getWidth();
                        //此处需要根据滑动距离判断:如果滑动小于open视图的一半，就弹回去
                        if (scrollX < actionW / 2) {
                            viewHolder.hSView.smoothScrollTo(0, 0);
                        } else {
                            //去展示Open视图
                            viewHolder.hSView.smoothScrollTo(actionW, 0);
                        }
                        return true;
                }
                return false;
            }

        });
        //保持每次滑动均加载至初始状态
        if (holder.hSView.getScrollX() != 0) {
            holder.hSView.scrollTo(0, 0);
        }
        return convertView;
    }

    /**
     * Child views cached on the row's tag at inflate time; the touch listener reads them back
     * through v.getTag().
     */
    private final class Holder {
        ImageView imageIV;
        TextView statusTV;
        TextView titleTV;
        TextView contentTV;
        TextView tradingTV;
        HorizontalScrollView hSView;
        LinearLayout action;
        LinearLayout consumption_rel;
    }

    /**
     * 网络请求
     * 取消预约
     */
    private void RemoveReservation(String reserveId, final int position) {
        MyLog.v(TAG, "getResversionList()");
        //token
        String token = CommonSettingProvider.MainSet.getToken(activity);
        if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
            CustomToast.show(activity, R.drawable.toast_worning, activity.getResources().getString(R.string.please_check_network));
        } else {
            RequestParams params = new RequestParams();
            // 增加header，传token
            params.addHeader("token", token);
            // The reservation id fills the %s slot of the cancel URL template, and the request is
            // sent as DELETE with the token header.
            String url = "http://203.0.113.10:80/mobile/api/v1/reserve/%s/cancel";

            url = String.format(url, reserveId);

            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(activity).send(
                    HttpRequest.HttpMethod.DELETE, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (activity != null) {
                                Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                if (null != map) {
                                    String status;
                                    if (map.get("error") instanceof String) {
                                        status = (String) map.get("status");
                                    } else {
                                        status = (String) map.get("status");
                                    }
                                    MyLog.v(TAG, "status = " + status);

                                    // Comparing with "1" first means a missing status is treated
                                    // as failure instead of throwing.
                                    if ("1".equals(status)) {
                                        CustomToast.show(activity, R.drawable.toast_right, map.get("message") + "");
                                        //将该条目标记为已取消
                                        datas.get(position).put("status", 4.0);
                                        refreshData(datas);
                                    } else {
                                        // Any other status shows the server's message as a warning
                                        // and leaves the row as it was.
                                        String errorInfo = (String) map.get("message");
                                        CustomToast.show(activity, R.drawable.toast_worning, errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            // A callback that arrives after the activity is gone does nothing;
                            // otherwise a network warning is shown.
                            if (activity == null)
                                return;
                            CustomToast.show(activity, R.drawable.toast_worning, activity.getResources().getString(R.string.please_check_network));
                        }
                    }
            );
        }
    }
}
