/*
 * Shows a list of saved stores, one map per row. Each row sits in a horizontal scroll view;
 * swiping it reveals a hidden action panel to the right. Tapping the row's main area opens
 * MerchantsActivity with the store id. Tapping the action panel sends a PUT request to cancel the
 * saved store, and on success the entry is removed from the shared list and the list is redrawn.
 * The row count is cached in size, so any change to datas must be followed by refreshData or a
 * size update, or getCount and getView disagree.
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
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyCollectNewActivity;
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

public class MyCollectNewAdapter extends BaseAdapter {
    private String TAG = MyCollectNewAdapter.class.getSimpleName();
    public BitmapUtils bitmapUtils;
    WindowManager wm;
    /**
     * Screen width in pixels, read once in the constructor and used to size every row's main area.
     */
    int width;
    private Activity activity;
    private List<Map<String, Object>> datas;
    /**
     * Cached copy of datas.size(); getCount returns this value, not the live list size.
     */
    private int size;

    public MyCollectNewAdapter(Activity activity, List<Map<String, Object>> datas) {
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
        final MyCollectNewActivity myCollectNewActivity = (MyCollectNewActivity) activity;

    }

    /**
     * Replaces the backing list and its cached size before notifyDataSetChanged, so the list
     * view's next getCount and getView calls see the same number of rows.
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
        // Rows are read straight from datas by position, so no item object is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
        // The row map is read on every bind, so position must be below datas.size(); the cached
        // size is what keeps this true.
        final Map<String, Object> mDataMap = datas.get(position);
        Holder holder;
        // A null convertView means a new row: inflate it, look up its child views once and keep
        // them in a Holder on the tag; recycled rows reuse that Holder.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_my_collect_new, null);
            holder = new Holder();

            //圆角图片
            holder.imageIV = (ImageView) convertView.findViewById(R.id.image);
            //商家名称
            holder.storeNameTv = (TextView) convertView.findViewById(R.id.store_name_tv);
            //电话
            holder.telTv = (TextView) convertView.findViewById(R.id.tel_tv);
            //门店地址
            holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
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
        // The main area takes the full screen width, which pushes the action panel past the right
        // edge until the row is swiped.
        linearParams.width = width;// 控件的宽强制设成手机屏幕的宽度
        holder.consumption_rel.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

        bitmapUtils.display(holder.imageIV, (String) datas.get(position).get("logoThumbnail"));
        holder.storeNameTv.setText((String) datas.get(position).get("name"));
        holder.telTv.setText((String) datas.get(position).get("phoneNumber"));
        holder.addressTv.setText((String) datas.get(position).get("address"));

        // The id arrives as a Double and is turned into an int string, e.g. 37.0 becomes 37 and
        // then "37", which is the form the cancel URL needs.
        double dataDouble = (Double) mDataMap.get("id");
        final String id = String.valueOf(new Double(dataDouble).intValue());
        //可点击区域
        holder.consumption_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,
                        MerchantsActivity.class);
                // The store id is passed as an int extra under "storeId", again truncated from the
                // Double, e.g. 37.0 gives 37.
                intent.putExtra(
                        "storeId",
                        (int) ((double) ((Double) datas.get(position).get(
                                "id"))));
                activity.startActivity(intent);
            }
        });
        //删除图标可点击区域
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消收藏,并刷新列表
                RemoveCollect(id, position);
            }
        });
        // On finger up, the row snaps to closed or fully open. Example: with a 200 px panel,
        // scrollX 90 is below 100 and the row scrolls back to 0, while scrollX 120 opens it to
        // 200. Returning true consumes only the up event; other events return false, so the scroll
        // view still handles the drag.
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
     * Holds the child views found at inflate time; the touch listener reads it back from the row's
     * tag.
     */
    private final class Holder {
        ImageView imageIV;
        TextView storeNameTv;
        TextView telTv;
        HorizontalScrollView hSView;
        LinearLayout action;
        LinearLayout consumption_rel;
        TextView addressTv;
    }

    /**
     * 网络请求
     * 取消收藏
     */
    private void RemoveCollect(String id, final int position) {
        MyLog.v(TAG, "getResversionList()");
        //token
        String token = CommonSettingProvider.MainSet.getToken(activity);
        if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
            CustomToast.show(activity, R.drawable.toast_worning, activity.getResources().getString(R.string.please_check_network));
        } else {
            // The row map is captured before the request, so the success path removes that entry
            // by value rather than by an index that may have shifted meanwhile.
            final Map<String, Object> item = datas.get(position);
            RequestParams params = new RequestParams();
            // 增加header，传token
            params.addHeader("token", token);
            String url = "http://203.0.113.10:80/mobile/api/v1/favorite/store/%s/cancel";

            // The id string fills the %s slot of the cancel URL template.
            url = String.format(url, id);

            MyLog.v(TAG, "url = " + url);
            // The token from settings travels as a "token" header on a PUT request; the callbacks
            // run after the call returns.
            XutilsHttpClient.getInstance(activity).send(
                    HttpRequest.HttpMethod.PUT, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            // The callback can arrive after the screen has gone, so work is
                            // skipped when there is no activity.
                            if (activity != null) {
                                Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                if (null != map) {
                                    String status;
                                    // The status field may be a string or a JSON number parsed as
                                    // a double; a number is cut to an int string, e.g. 1.0 becomes
                                    // "1", so both forms compare equal below.
                                    if (map.get("status") instanceof String) {
                                        status = (String) map.get("status");
                                    } else {
                                        status = ((int) ((double) map.get("status"))) + "";
                                    }
                                    MyLog.v(TAG, "status = " + status);

                                    if (status.equals("1")) {
                                        CustomToast.show(activity, R.drawable.toast_right, map.get("message") + "");
                                        // Removing the entry and resetting size before refreshData
                                        // keeps the row count in step with the shortened list.
                                        datas.remove(item);
                                        size = datas.size();
                                        refreshData(datas);
                                        String message = (String) map.get("message");
                                        CustomToast.show(activity, R.drawable.toast_right, message);

                                    } else if (status.equals("-1")) {
                                        final AlertDialogUI builder = new AlertDialogUI(activity);
                                        builder.setMessage(activity.getResources().getString(R.string.cleanPerson));
                                        builder.setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                builder.dismiss();
                                                ClearPersonalData.clearPersonalData(activity);
                                                activity.finish();
                                                MyCollectNewActivity.myCollectNewActivity.finish();
                                                PersonalCenterActivity.personalCenterActivity.finish();
                                            }
                                        });
                                    } else {
                                        // Any other status shows the server's message as a
                                        // warning.
                                        String errorInfo = (String) map.get("message");
                                        CustomToast.show(activity, R.drawable.toast_worning, errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            // Only a network warning is shown on failure; the list is left
                            // unchanged.
                            if (activity == null)
                                return;
                            CustomToast.show(activity, R.drawable.toast_worning, activity.getResources().getString(R.string.please_check_network));
                        }
                    }
            );
        }
    }

}
