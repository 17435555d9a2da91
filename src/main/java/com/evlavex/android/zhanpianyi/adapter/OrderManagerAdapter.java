/*
 * Shows seller orders as rows with a goods image, name, unit price, quantity, balance used,
 * payment, delivery fee and status label, plus an action text that depends on the order status. A
 * status of 1 opens a confirmation screen for that order number, while statuses 3, 4 and 6 ask for
 * confirmation in a dialog and then call delGoods. delGoods POSTs a JSON body with the order
 * number and member id behind a progress dialog that the response handlers dismiss, and on status
 * 1 it sends an empty message to the Handler instead of editing the list itself. The Context
 * passed in must be an Activity, because delGoods casts it for toasts and network checks.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.StoreOrderManagerConfirmActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class OrderManagerAdapter extends BaseAdapter {
    private String TAG = OrderManagerAdapter.class.getSimpleName();
    private Context context;
    private List<Map<String, Object>> datas;
    /**
     * Cached row count returned by getCount; it must be reset whenever datas is replaced.
     */
    private int size;
    /**
     * Most recently built delete confirmation dialog; its button listeners dismiss through this
     * field, so they act on whichever dialog was created last.
     */
    private CustomDialog customDialog;
    private Handler handler;
    private ProgressDialog progress;
    /**
     * Shared image loader that shows the same placeholder while a goods image loads and when
     * loading fails.
     */
    public BitmapUtils bitmapUtils;


    public OrderManagerAdapter(Context context,
                               List<Map<String, Object>> datas, Handler handler) {
        this.context = context;
        this.datas = datas;
        this.handler = handler;
        size = datas.size();
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg);
    }

    /**
     * Replaces the list and resyncs size before notifying the view.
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
        // Returns the row's map itself, so callers get the same data the row is bound from.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView and its Holder tag when given, so findViewById runs only on first
     * inflation.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (null == convertView) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.item_store_order_manage_adapter_, null);
            holder = new Holder();

            holder.order_item_status = (TextView) convertView.findViewById(R.id.goods_status_desc);
            holder.order_item_name = (TextView) convertView.findViewById(R.id.order_item_name);
            holder.order_item_price = (TextView) convertView.findViewById(R.id.order_item_price);
            holder.order_item_nums = (TextView) convertView.findViewById(R.id.order_item_nums);
            holder.order_item_balance = (TextView) convertView.findViewById(R.id.order_item_balance);
            holder.order_item_pay_money = (TextView) convertView.findViewById(R.id.order_item_pay_money);
            holder.order_item_freight_money = (TextView) convertView.findViewById(R.id.order_item_freight_money);
            holder.order_item_wait_action = (TextView) convertView.findViewById(R.id.order_item_wait_action);
            holder.order_item_store_img = (RoundAngleImageView) convertView.findViewById(R.id.order_item_store_img);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Each order map must hold every key read below; a missing key makes toString throw a
        // NullPointerException.
        final Map<String, Object> storeItemDataMap = datas.get(position);
        bitmapUtils.display(holder.order_item_store_img, storeItemDataMap.get("goodsIconUrl").toString());
        holder.order_item_name.setText(storeItemDataMap.get("goodsName").toString());
        holder.order_item_price.setText(storeItemDataMap.get("goodsUnitPrice").toString());
        // Gson stores numbers as doubles, so the text is parsed and truncated: a goodsNum of 2.0
        // shows as "数量: 2".
        int numb = (int) Double.parseDouble(storeItemDataMap.get("goodsNum").toString());
        holder.order_item_nums.setText("数量: " + numb);
        holder.order_item_balance.setText("使用余额" + storeItemDataMap.get("credit").toString() + "元");
        holder.order_item_pay_money.setText("￥" + storeItemDataMap.get("paymentAmount").toString());
        holder.order_item_freight_money.setText("(运费:￥" + storeItemDataMap.get("orderDeliveryFee").toString() + ")");
        // orderStatus is parsed the same way, so "3.0" selects case 3; it is final so the click
        // listener below reads the value bound for this row.
        final int orderStatus = (int) Double.parseDouble(storeItemDataMap.get("orderStatus").toString());
        switch (orderStatus) {
            case 0: // 待付款
                holder.order_item_wait_action.setText("待付款");
                holder.order_item_status.setText("待付款");
                break;
            case 1: // 待发货
                holder.order_item_wait_action.setText("发货");
                holder.order_item_status.setText("待发货");
                break;
            case 2: // 待收货
                holder.order_item_wait_action.setText("待收货");
                holder.order_item_status.setText("待收货");
                break;
            // Statuses 3, 4 and 6 all offer deletion; 3 and 4 display identically.
            case 3:
                holder.order_item_wait_action.setText("删除");
                holder.order_item_status.setText("已完成");
                break;
            case 4:
                holder.order_item_wait_action.setText("删除");
                holder.order_item_status.setText("已完成");
                break;
            case 5: // 已退货(未退款)
                holder.order_item_wait_action.setText("已退货(未退款)");
                holder.order_item_status.setText("已退货(未退款)");
                break;
            case 6:
                holder.order_item_wait_action.setText("删除");
                holder.order_item_status.setText("已完成(已退款)");
                break;
            case 7:
                holder.order_item_wait_action.setText("已取消");
                holder.order_item_status.setText("已取消");
                break;

            // An unknown status leaves both labels untouched, so a recycled row keeps the texts of
            // the order it showed before.
            default:
                break;
        }

        // The listener is replaced on each bind, so the captured status and map belong to the
        // current position.
        holder.order_item_wait_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 1 passes the order number to the confirm screen as a string extra; the
                // adapter does not wait for any result from it.
                if (orderStatus == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("orderNo", "" + storeItemDataMap.get("orderNo"));
                    intent.setClass(context, StoreOrderManagerConfirmActivity.class);
                    context.startActivity(intent);
                } else if (orderStatus == 3 || orderStatus == 4 || orderStatus == 6) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setTitle(R.string.goods_push);
                    builder.setMessage("删除订单？");
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // customDialog is assigned after the builder is set up but before
                            // show, so it is set by the time this button can be pressed.
                            customDialog.dismiss();
                            String url = "http://203.0.113.1:80/mobile/api/v1/morder/deleteSellerOrder";
                            delGoods(url, storeItemDataMap.get("orderNo").toString());
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customDialog.dismiss();
                        }
                    });
                    customDialog = builder.create();
                    customDialog.show();
                }
            }
        });

        return convertView;
    }

    class Holder {
        RoundAngleImageView order_item_store_img;
        TextView order_item_name;
        TextView order_item_price;
        TextView order_item_nums;
        TextView order_item_status;
        TextView order_item_balance;
        TextView order_item_pay_money;
        TextView order_item_freight_money;
        TextView order_item_wait_action;
    }

    /**
     * 删除订单网络请求
     *
     * @param url
     * @param orderNo
     */
    private void delGoods(String url, String orderNo) {
        // Precondition: context is an Activity; otherwise this cast throws ClassCastException.
        if (!XutilsHttpClient.isNetWorkAvaiable((Activity) context)) {
            CustomToast.show((Activity) context, R.drawable.toast_worning,
                    context.getResources().getString(R.string.please_check_network));
        } else {
            // The progress dialog is cancelable, so the user can close it while the request goes
            // on.
            progress = ProgressDialog.show(context, null, context.getString(R.string.waiting));
            progress.setCancelable(true);


            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", CommonSettingProvider.MainSet.getToken(context));

            // The request body is a JSON object carrying the order number and the member id stored
            // in settings.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("orderNo", orderNo);
            jsonObject.addProperty("memberId", CommonSettingProvider.MainSet.getMemberId(context));


            MyLog.v(TAG, "cancelOrDelGoodsData = " + jsonObject.toString());


            try {
                params.setBodyEntity(new StringEntity(jsonObject.toString(),
                        MyConfig.CHARSET_UTF8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            MyLog.v(TAG, "url = " + url);

            XutilsHttpClient.getInstance(context).send(
                    HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (null == context) {
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (null != context) {
                                Map<String, Object> resultMap = JsonUtil
                                        .jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    String error;
                                    // The status may be a string or a Gson double; a numeric 1.0
                                    // becomes "1" so both forms compare alike.
                                    if (resultMap.get("status") instanceof String) {
                                        error = (String) resultMap.get("status");
                                    } else {
                                        /*
                                         * 因为在Gson对象中默认的就是会把json串中的
						         * number类型转化为double类型 所以出现了1.0 尴尬
						         */
                                        error = String
                                                .valueOf((int) ((Double) resultMap
                                                        .get("status"))
                                                        .doubleValue());
                                    }
                                    MyLog.v(TAG, "error = " + error);
                                    // Success leaves datas untouched; only an empty message goes
                                    // to the handler, so any refresh is up to whoever owns that
                                    // handler.
                                    if (error.equals("1")) {
                                        progress.dismiss();
                                        handler.obtainMessage().sendToTarget();
                                    } else {
                                        // Any other status shows the server message followed by
                                        // the text "error", then closes the progress dialog.
                                        String errorInfo = (String) resultMap
                                                .get("message");
                                        CustomToast.show((Activity) context,
                                                R.drawable.toast_right,
                                                errorInfo + "error");
                                        progress.dismiss();
                                    }
                                } else {
                                    progress.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Failures show the generic network string regardless of msg, which is
                            // only logged.
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (null != context) {
                                progress.dismiss();
                                CustomToast.show((Activity) context, R.drawable.toast_worning,
                                        context.getResources().getString(R.string.please_check_network));
                            }
                        }
                    });
        }
    }
}
