/*
 * Runs the payment screen for one group-buy deal or voucher whose name, price, thumbnail, limits
 * and ids arrive as Intent extras. The user sets a quantity, may offset part of the total with
 * account balance, and picks a payment channel. onCreate loads the balance through getCredits. The
 * pay button then runs a chain: orderAction creates an order on the server, payAction creates a
 * payment record for it, and pay either launches the chosen channel through BCPay or, for
 * balance-only payment, goes straight to the success dialog. Payment callbacks post codes to
 * mHandler, which turns them into toasts, the plugin-install prompt or the success dialog; the
 * fields count, payMoney, needPay, payModel and id carry state between these steps.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.BCUtil;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unionpay.UPPayAssistEx;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CashCouponDetailActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyGroupOrderDetailActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 团购支付界面
 */
public class VoucherBuyDetailsActivity extends BaseBackActivity
{

    /**
     * Self-reference that onDestroy clears; every network callback checks it for null and returns
     * early, so a response arriving after the activity is destroyed touches no views or dialogs.
     */
    private VoucherBuyDetailsActivity voucherBuyDetailsActivity;

    private static final String TAG = VoucherBuyDetailsActivity.class.getSimpleName();
    
    /**
     * Selected channel, sent as "channel" by payAction and used by pay to pick a branch: 0 from
     * aplin_ll, 1 from union_ll, 2 from weixin_ll, 3 when balance covers the whole amount. It is
     * never set in onCreate, so it is 0 until another row is tapped.
     */
    private int payModel;
    /**优惠券*/
    public static final int TYPE_VOUCHER = 1;
    /**团购*/
    public static final int TYPE_GROUP = 0;
    /**
     * Static, so it is shared by every instance; each onCreate overwrites it from the "type"
     * extra, which defaults to TYPE_GROUP. orderAction uses it to pick the order endpoint and
     * GoToOrderDetails uses it to pick the detail screen.
     */
    public static int type;

    public BitmapUtils bitmapUtils;

    /**引入安全支付插件成功*/
    public static final int PLUGIN_VALID = 0;
    /**引入安全支付插件失败*/
    public static final int PLUGIN_NOT_INSTALLED = -1;
    /**引入安全支付插件需要更新*/
    public static final int PLUGIN_NEED_UPGRADE = 2;

    /**
     * Coupon id from the Intent, -1 when the extra is absent; orderAction sends it as a string in
     * the order body.
     */
    private int couponId;
    
    /**
     * Largest quantity jia_ll allows; a missing or zero extra becomes 9999 in onCreate.
     */
    private int singleLimit;
    
    /**
     * Quantity being bought; onCreate starts it at 1, jian_ll can lower it to 0, and btn_pay
     * refuses to order at 0.
     */
    private int count;
    
    /**
     * Store id from the Intent, -1 when absent; it fills the credits URL and is passed on when the
     * details row is tapped.
     */
    private int storeId;
    
    /**
     * Amount of balance the user wants to spend; the TextWatcher keeps it no larger than
     * accountMoney and payMoney.
     */
    private EditText useET;
    
    private TextView numTV;
    
    /**
     * Same view as pay_actual_tv; on btn_pay its text, minus the currency sign, becomes needPay,
     * so it must always hold a plain number after the sign.
     */
    private TextView needPayTV;
    /**
     * Order total before balance, always curPrice * count once a quantity button has been used.
     */
    private double payMoney;
    /**
     * Unit price parsed from the "currentPrice" extra.
     */
    private double curPrice;
    
    private String thumbnail = "";
    
    /**
     * Balance from the credits response; it stays 0 until getCredits succeeds, so until then any
     * positive entry in useET is rejected.
     */
    private double accountMoney;
    /**
     * Amount to charge through the external channel; set from needPayTV on btn_pay and read by
     * payAction and every branch of pay.
     */
    private double needPay;
    
    /**
     * Extra key/value pairs handed to BCPay; pay replaces it on each call with payment id, order
     * id, amount and action.
     */
    Map<String, String> mapOptional = new HashMap<String, String>();
    /**
     * Replaced by each request method; callbacks dismiss whichever dialog is current at the time
     * they run.
     */
    private ProgressDialog progress;

    /**
     * Order id stored by payAction, passed as "id" to the detail screen opened from the success
     * dialog.
     */
    private String id;
    /**
     * Created by initPay in onCreate, before any payment callback can post to it.
     */
    private Handler mHandler;
    
    /**
     * 自定义的dialog
     */
    private CustomDialog customDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.voucherBuyDetailsActivity = this;

        // The same placeholder image is used while the thumbnail loads and when loading fails.
        bitmapUtils = new BitmapUtils(voucherBuyDetailsActivity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.go_list_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.go_list_bg);
        
        setContentView(R.layout.activity_group_buy_detail);
        
        // Runs before any request is sent, so mHandler exists before a payment callback could need
        // it.
        initPay();
        
        ((TextView)findView(R.id.title_text)).setText("支付");
        useET = (EditText)findViewById(R.id.pay_group_credit_ev);
        needPayTV = (TextView)findView(R.id.pay_actual_tv);
        findView(R.id.left_title_img).setOnClickListener(this);
        findViewById(R.id.left_title_img).setOnClickListener(this);
        findViewById(R.id.aplin_ll).setOnClickListener(this);
        findViewById(R.id.weixin_ll).setOnClickListener(this);
        findViewById(R.id.union_ll).setOnClickListener(this);
        findViewById(R.id.jian_ll).setOnClickListener(this);
        findViewById(R.id.jia_ll).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.go_to_details_lin).setOnClickListener(this);
        
        numTV = (TextView)findViewById(R.id.num);
        
        Intent intent = getIntent();
        
        if(intent == null) {
            finish();
        } else {
            
            // With a quantity of 1 the initial total equals the unit price, which is why the three
            // totals below show curPrice.
            count = 1;
            
            couponId = intent.getIntExtra("couponId", -1);
            singleLimit = intent.getIntExtra("singleLimit", 0);
            // Zero means no limit was given; 9999 lets jia_ll increase the count freely.
            if(singleLimit == 0) {
                singleLimit = 9999;
            }
            
            thumbnail = intent.getStringExtra("thumbnail");
            
            type = intent.getIntExtra("type", 0);
            
            storeId = intent.getIntExtra("storeId", -1);

            // Throws if the extra is missing or not numeric. Example: "12.5" gives curPrice 12.5,
            // shown as ￥12.5 in all three totals.
            curPrice = Double.parseDouble(intent.getStringExtra("currentPrice"));
            payMoney = curPrice;

             ((TextView) findViewById(R.id.tv_order_name)).setText(intent.getStringExtra("name"));
             ((TextView) findViewById(R.id.order_date_used_tv)).setText(intent.getStringExtra("valid_time"));
             ((TextView) findViewById(R.id.tv_order_price_now)).setText("￥" + curPrice);
            
             ((TextView)findViewById(R.id.pay_actual_tv)).setText("￥" + changeDouble(curPrice));
             ((TextView)findViewById(R.id.sub_total_tv)).setText("￥" + changeDouble(curPrice));
             ((TextView)findViewById(R.id.payment_submit_tv)).setText("￥" + changeDouble(curPrice));
             bitmapUtils.display(((ImageView) findViewById(R.id.iv_order_detail)), thumbnail);

            MyLog.v(TAG, "couponId = " + couponId);
            MyLog.v(TAG, "singleLimit = " + singleLimit);
            
            // Asynchronous; accountMoney is 0 until the response arrives.
            getCredits();
            
            // Checks each edit of the balance field and refreshes the amount still to pay;
            // clearing the field shows the full payMoney again.
            useET.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                    
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    // payMoney is read on every edit, so the check follows the current quantity.
                    String payStr = String.valueOf(payMoney);
                    String str = useET.getText().toString();
                    
                    if(str != null && !"".equals(str)) {
                        if(payStr != null && !"".equals(payStr)) {
                            // First limit is the account balance. An entry over it has its last
                            // character dropped; setText fires this watcher again, so the shorter
                            // value is checked in turn. Example: balance 5, entry "56" becomes
                            // "5", which passes.
                            if(Double.parseDouble(str) > accountMoney) {
                                CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_worning,"您帐号余额不足！");
                                if(str.length() > 1) {
                                    useET.setText(str.substring(0, str.length()-1));
                                } else{
                                    useET.setText("");
                                }
                            } else {
                                // Second limit is the total. Example: payMoney 20, entry "25" is
                                // cut to "2".
                                if(Double.parseDouble(str) > Double.parseDouble(payStr)) {
                                    CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_worning,"不能大于支付金额");
                                    if(str.length() > 1) {
                                        useET.setText(str.substring(0, str.length()-1));
                                    } else{
                                        useET.setText("");
                                        }
                                } else {
                                    // Valid entry: the remainder is shown rounded by changeDouble.
                                    // Example: 20 − 3.5 gives ￥16.5, which btn_pay later reads
                                    // back as needPay.
                                    double np = Double.parseDouble(payStr) - Double.parseDouble(str);
                                    ((TextView)findViewById(R.id.pay_actual_tv)).setText("￥" + changeDouble(np));
                                }                   
                            }
                        }else {
                            CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_worning,"请输入支付金额！");
                            useET.setText("");
                        }
                    } else {
                        ((TextView)findViewById(R.id.pay_actual_tv)).setText("￥" + changeDouble(Double.parseDouble(payStr)));                
                    }
                }
            });
                        
        }

    }

    private void initPay() {
        // Message codes: 3 offers the payment plugin install, 4 opens the success dialog, 5 shows
        // a cancel toast, 6 a failure toast, 7 a network-error toast, and 8 a toast with the text
        // in msg.obj. Any other code, including 0, does nothing.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 3) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(VoucherBuyDetailsActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("完成支付需要安装银联支付控件，是否安装？");
                    // The button that starts the plugin install is registered as the negative
                    // button; the positive one only dismisses.
                    builder.setNegativeButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UPPayAssistEx.installUPPayPlugin(VoucherBuyDetailsActivity.this);
                                    dialog.dismiss();
                                }
                            });

                    builder.setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else if (msg.what == 4) {

                    GoToOrderDetails();
                } else if (msg.what == 5) {
                    CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_worning,"用户中途取消");
                } else if (msg.what == 6) {
                    CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_worning,"订单支付失败");
                } else if (msg.what == 7) {
                    CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_worning,"网络连接出错");
                } else if (msg.what == 8) {
                    CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_worning,(String) msg.obj);
                }
                // Returning true marks the message as handled.
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so pending request and payment callbacks see null and
        // stop.
        this.voucherBuyDetailsActivity = null;
        super.onDestroy();
    }
    


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Each channel row sets payModel and marks one of three indicators: selected for aplin_ll,
        // selected1 for weixin_ll, selected2 for union_ll.
        case R.id.aplin_ll:
            payModel = 0;
            findViewById(R.id.selected).setBackgroundResource(R.drawable.seclected);
            findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
            findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
            break;
        case R.id.weixin_ll:
            payModel = 2;
            findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
            findViewById(R.id.selected1).setBackgroundResource(R.drawable.seclected);
            findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
            break;
        case R.id.union_ll:
            payModel = 1;
            findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
            findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
            findViewById(R.id.selected2).setBackgroundResource(R.drawable.seclected);
            break;
        case R.id.btn_pay:
            // A count of 0 is only reachable through jian_ll.
            if(count == 0) {
                CustomToast.show(this,R.drawable.toast_worning,"购买数量最少为1件");
            } else {
                if(useET.getText().toString() == null || "".equals(useET.getText().toString().trim())) {
                }
                // The charge is taken from the displayed text rather than recomputed. Example:
                // "￥16.5" becomes 16.5.
                String str = needPayTV.getText().toString().toString().replace("￥", "");
                needPay = Double.parseDouble(str);
                // Zero means the balance covers everything. After confirmation payModel becomes 3,
                // so pay skips every external channel. payModel keeps that value until a channel
                // row is tapped again.
                if(needPay == 0) {
                    CustomDialog.Builder builderConf = new CustomDialog.Builder(this);
                    builderConf.setTitle("支付提示");

                    builderConf.setMessage("你确认全部使用账户余额支付");

                    builderConf.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // customDialog refers to the dialog assigned just below, which exists
                            // before any button can be clicked.
                            customDialog.dismiss();
                            payModel = 3;
                            orderAction();
                        }
                    });

                    builderConf.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            customDialog.dismiss();
                        }
                    });

                    customDialog = builderConf.create();
                    customDialog.show();
                } else{
                    orderAction();
                }
            }
            break;
        case R.id.go_to_details_lin:
            Intent intent = new Intent();
            intent.setClass(this, MerchantsActivity.class);
            intent.putExtra("storeId", storeId);
            startActivity(intent);
            break;
        case R.id.jian_ll:
            // Decreases down to 0 and recomputes the total. Example: curPrice 12.5 with count 3 to
            // 2 gives payMoney 25.0.
            if(count > 0) {
                count--;
                numTV.setText(String.valueOf(count));
                payMoney = curPrice * count;
                String str = useET.getText().toString();
                if(str != null && !"".equals(str)){
                    // If the entered balance now exceeds the smaller total, the field is cleared;
                    // the watcher then shows the full total. Otherwise the difference is shown.
                    if(payMoney - Double.parseDouble(str) <0) {
                        useET.setText("");
                    }else {
                    ((TextView)findViewById(R.id.pay_actual_tv)).setText("￥" + (payMoney - Double.parseDouble(str)));
                    }
                } else{
                    ((TextView)findViewById(R.id.pay_actual_tv)).setText("￥" + changeDouble(payMoney));
                }
                ((TextView)findViewById(R.id.sub_total_tv)).setText("￥" + changeDouble(payMoney));
                ((TextView)findViewById(R.id.payment_submit_tv)).setText("￥" + changeDouble(payMoney));
            }
            break;
        case R.id.jia_ll:
            // Stops at singleLimit with a toast.
            if(count >= singleLimit) {
                CustomToast.show(this,R.drawable.toast_worning,"超过单人购买限制");
            } else {
                count++;
                numTV.setText(String.valueOf(count));
                
                payMoney = curPrice * count;
                String str = useET.getText().toString();
                // The total only grew, so for a positive price the entered balance still fits and
                // the difference is shown directly.
                if(str != null && !"".equals(str)){
                    ((TextView)findViewById(R.id.pay_actual_tv)).setText("￥" + changeDouble(payMoney - Double.parseDouble(str)));
                }else {
                    ((TextView)findViewById(R.id.pay_actual_tv)).setText("￥" + changeDouble(payMoney));
                }
                ((TextView)findViewById(R.id.sub_total_tv)).setText("￥" + changeDouble(payMoney));
                ((TextView)findViewById(R.id.payment_submit_tv)).setText("￥" + changeDouble(payMoney));
            }
            break;
        case R.id.left_title_img:
            finish();
            break;
        default:
            break;
        }

    }

    private void getCredits() {
        MyLog.v(TAG, "getCredits()");
        // Without a network only a toast appears, and accountMoney stays 0.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this,R.drawable.toast_worning,getResources().getString(R.string.please_check_network));
            return;
        }
        // The dialog is shown here and shown again in onStart; callbacks dismiss it.
        progress = ProgressDialog.show(this, null, getString(R.string.waiting));
        progress.setCancelable(true);

        String url = "http://203.0.113.10:80/mobile/api/v1/credits/%s";
        // The store id fills the %s. Example: storeId 42 ends the path with /credits/42.
        url = String.format(url, storeId);
        MyLog.v(TAG, "url = " + url);

        RequestParams params = null;
        params = new RequestParams();

        params.addHeader("Content-Type", "application/json");
        
        // The saved login token goes with each request in the "token" header.
        params.addHeader("token",CommonSettingProvider.MainSet.getToken(this));

        XutilsHttpClient.getInstance(this).send(
                HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        if(voucherBuyDetailsActivity==null){
                            return;
                        }
                        progress.dismiss();

                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result);

                        if (resultMap != null) {
                            // status is read as a Double and truncated to int; only 1 counts as
                            // success. A missing status would throw here.
                            int status = (int) ((Double) resultMap
                                    .get("status")).doubleValue();
                            if (status == 1) {
                                // Concatenating with "" lets the balance parse whether it arrived
                                // as a number or a string.
                                accountMoney = Double.parseDouble((resultMap.get("balance")+""));
                                
                                // Shown with three decimals. Example: 5.5 is displayed as "5.500".
                                DecimalFormat df = new DecimalFormat("0.000");      
                                
                                Double d = new Double(String.valueOf(accountMoney));
                                    
                                 //设置数值格式
                                ((TextView)findViewById(R.id.account_balance_tv)).setText(df.format(d));
                                
                            } else {
                                // On any other status the server's message is shown as an error
                                // toast.
                                String errorInfo = (String) resultMap
                                        .get("message");
                                MyLog.v(TAG, "errorInfo = " + errorInfo);
                                CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_error,errorInfo);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");
                        if(voucherBuyDetailsActivity==null){
                            return;
                        }
                        progress.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);
                        if(voucherBuyDetailsActivity==null){
                            return;
                        }
                        progress.dismiss();
                    }
                });
    }
    
    private void orderAction() {
        MyLog.v(TAG, "orderAction()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this,R.drawable.toast_worning,getResources().getString(R.string.please_check_network));
            return;
        }
        progress = ProgressDialog.show(this, null, getString(R.string.waiting));
        progress.setCancelable(true);

        RequestParams params = null;
        params = new RequestParams();

        params.addHeader("Content-Type", "application/json");
        
        params.addHeader("token",CommonSettingProvider.MainSet.getToken(this));
        
        // Both couponId and count are sent as strings. Example: {"couponId":"7","count":"2"}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("couponId", String.valueOf(couponId));
        jsonObject.addProperty("count", String.valueOf(count));

        // If encoding fails the trace is printed and the request is still sent, without the body.
        try {
            params.setBodyEntity(new StringEntity(jsonObject.toString(),
                    MyConfig.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        MyLog.v(TAG, "params = " + jsonObject.toString());
        
        String url = null;
        
        // TYPE_GROUP posts to the group-buy endpoint; every other type posts to the voucher
        // endpoint.
        if(type == TYPE_GROUP) {
            url = "http://203.0.113.10:80/mobile/api/v1/coupon/order/groupbuy/generate";
        } else {
            url = "http://203.0.113.10:80/mobile/api/v1/coupon/order/voucher/generate";
        }
        
        MyLog.v(TAG, "url = " + url);

        XutilsHttpClient.getInstance(this).send(
                HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        if(voucherBuyDetailsActivity==null){
                            return;
                        }
                        progress.dismiss();

                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result);

                        if (resultMap != null) {
                            int status = (int) ((Double) resultMap
                                    .get("status")).doubleValue();
                            if (status == 1) {
                                // The numeric id arrives as a Double and is converted through int
                                // to text. Example: 1234.0 becomes "1234", which starts payAction.
                                String orderId = String.valueOf((int) ((Double) resultMap.get("orderId")).doubleValue());
                                payAction(orderId);
                                
                            } else {
                                String errorInfo = (String) resultMap
                                        .get("message");
                                MyLog.v(TAG, "errorInfo = " + errorInfo);
                                
                                CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_error,errorInfo);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");
                        if(voucherBuyDetailsActivity==null){
                            return;
                        }
                        progress.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);
                        if(voucherBuyDetailsActivity==null){
                            return;
                        }
                        progress.dismiss();
                    }
                });
    }
    
    private void payAction(final String orderId) {
        // Saved for GoToOrderDetails, which passes it to the order detail screen.
        id = orderId;
        MyLog.v(TAG, "payAction()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this,R.drawable.toast_worning,getResources().getString(R.string.please_check_network));
            return;
        }
        progress = ProgressDialog.show(this, null, getString(R.string.waiting));
        progress.setCancelable(true);

        RequestParams params = null;
        params = new RequestParams();

        params.addHeader("Content-Type", "application/json");
        
        params.addHeader("token",CommonSettingProvider.MainSet.getToken(this));
        
        JsonObject jsonObject = new JsonObject();
        // sellerId is taken from MerchantsActivity's static storeId field.
        jsonObject.addProperty("sellerId", String.valueOf(MerchantsActivity.storeId));
        // Amount and channel are sent as text, for example "16.5" and "2"; orderType is always
        // "6".
        jsonObject.addProperty("amount", String.valueOf(needPay));
        jsonObject.addProperty("orderType", String.valueOf(6)+"");
        jsonObject.addProperty("orderId", orderId);
        jsonObject.addProperty("channel", String.valueOf(payModel)+"");
        // An empty field sends "0"; otherwise the parsed entry, for example "3.5".
        if(useET.getText().toString() == null || "".equals(useET.getText().toString())) {
            jsonObject.addProperty("userCredit", String.valueOf(0));
        } else {
            jsonObject.addProperty("userCredit", String.valueOf(Double.parseDouble(useET.getText().toString())));
        }
        try {
            params.setBodyEntity(new StringEntity(jsonObject.toString(),
                    MyConfig.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        String url = null;
        url = "http://203.0.113.10:80/mobile/api/v1/generate/pay-record";

        XutilsHttpClient.getInstance(this).send(
                HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        if(voucherBuyDetailsActivity==null){
                            return;
                        }
                        progress.dismiss();

                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result);

                        if (resultMap != null) {
                            int status = (int) ((Double) resultMap
                                    .get("status")).doubleValue();
                            if (status == 1) {
                                // paymentId is converted the same way as orderId, then pay starts
                                // the chosen channel with both ids.
                                String paymentId = String.valueOf((int) ((Double) resultMap.get("paymentId")).doubleValue());
                                if(paymentId != null) {
                                    pay(orderId,paymentId);
                                }
                                
                            } else {
                                String errorInfo = (String) resultMap
                                        .get("message");
                                MyLog.v(TAG, "errorInfo = " + errorInfo);
                                
                                CustomToast.show(VoucherBuyDetailsActivity.this,R.drawable.toast_error,errorInfo);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");
                        if(voucherBuyDetailsActivity==null){
                            return;
                        }
                        progress.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);
                        if(voucherBuyDetailsActivity==null){
                            return;
                        }
                        progress.dismiss();
                    }
                });
    }

    private void pay(String orderId,String paymentId) {        
        // A new dialog that the channel callbacks or catch blocks dismiss.
        progress = ProgressDialog.show(this, null, getString(R.string.waiting));
        progress.setCancelable(true);
        progress.show();
        // Rebuilt on each call so the ids, amount and action "4" match this payment.
        mapOptional = new HashMap<String, String>();
        mapOptional.put("paymentid", new StringBuilder(String.valueOf(paymentId)).toString());
        mapOptional.put("orderid",orderId);
        mapOptional.put("money",String.valueOf(needPay));
        mapOptional.put("action","4");
        
        //支付宝
        if (payModel == 0) {
            // Alipay branch: the amount goes in yuan as text, and a random UUID with its dashes
            // removed serves as the bill number.
            try {
                BCPay.getInstance(this).reqAliPaymentAsync(
                        "test",
                        BCUtil.generateRandomUUID().replace("-", ""),
                        "星河商户产品",
                        "星河商户产品" + "-" + orderId,
                        new StringBuilder(String.valueOf(needPay)).toString(),
                        mapOptional, new BCCallback() {
                            @Override
                            public void done(BCResult bcResult) {
                                progress.dismiss();
                                MyLog.v(TAG, "btnAliPay:" + bcResult.isSuccess() + "|" + bcResult.getMsgInfo());
                                // 从返回信息中取出支付宝的结果码
                                String[] strarray = bcResult.getMsgInfo().split(";");
                                // The result code is taken from the first ';'-separated segment,
                                // after '{' with '}' removed. Example: a segment such as
                                // key={9000} yields "9000".
                                int symbolPos = strarray[0].indexOf("{");  
                                final String subStr = strarray[0].substring(symbolPos+1).replace("}", ""); 
                                final Message msg = mHandler.obtainMessage();
                                // Only when isSuccess is true: 9000 maps to 4 (success dialog),
                                // 6001 to 5, 4000 to 6, 6002 to 7. Any other result leaves what at
                                // 0, which the handler ignores.
                                if (bcResult.isSuccess() && subStr.equals("9000")) {
                                    msg.what = 4;

                                }
                                if (bcResult.isSuccess() && subStr.equals("6001")) {
                                    msg.what = 5;
                                }
                                if (bcResult.isSuccess() && subStr.equals("4000")) {
                                    msg.what = 6;
                                }
                                if (bcResult.isSuccess() && subStr.equals("6002")) {
                                    msg.what = 7;
                                }
                                mHandler.sendMessage(msg);
                            }
                        });

            } catch (Exception e) {
                System.out.println("Exception Message:" + e.getMessage());
                progress.dismiss();
                mHandler.sendEmptyMessage(6);
            }
        }
        //银联
        if (payModel == 1) {

            // UnionPay branch: the amount is sent in cents. Example: needPay 16.5 gives
            // Math.round(1650.0), so "1650".
            try {
                BCPay.getInstance(this).reqUnionPaymentByAPKAsync(
                        "Android-UPPay",
                        "星河商户产品" + "-" + orderId,
                        BCUtil.generateRandomUUID().replace("-", ""),
                        new StringBuilder(
                                String.valueOf(Math.round(needPay * 100))).toString(),
                        mapOptional,
                        new BCCallback() {
                            @Override
                            public void done(BCResult bcResult) {
                                progress.dismiss();
                                MyLog.v(TAG, "btnUPPay:" + bcResult.isSuccess() + "|" + bcResult.getMsgInfo());
                                // The message text is parsed as an int; 2 or -1 posts 3, the
                                // plugin-install prompt. Other values post nothing here, and the
                                // payment outcome is handled in onActivityResult.
                                int ret = Integer.valueOf(bcResult.getMsgInfo());
                                if (ret == 2 || ret == -1) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 3;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });
            } catch (Exception e) {
                System.out.println("e.getMessage():" + e.getMessage());
                progress.dismiss();
                mHandler.sendEmptyMessage(6);
            }
        }
        //微信
        if (payModel == 2) {
            // WeChat branch: runs only if the app is installed; the amount is sent in cents, as in
            // the UnionPay branch.
            try {
                if (BCPay.getInstance(this).isWXAppInstalled()) {
                    BCPay.getInstance(this).reqWXPaymentV3Async(
                            "星河商户产品" + "-" + orderId,
                            new StringBuilder(String.valueOf(Math.round(needPay * 100)))
                                    .toString(),
                            BCUtil.generateRandomUUID().replace("-", ""),
                            "BeeCloud-Android", mapOptional, new BCCallback() {
                                @Override
                                public void done(BCResult bcResult) {
                                    progress.dismiss();
                                    MyLog.v(TAG, "reqWXPaymentAsync:" + bcResult.isSuccess() + "|" + bcResult.getMsgInfo());

                                    String result = bcResult.getMsgInfo();
                                    Message msg = mHandler.obtainMessage();
                                    // Success text posts 4 and a cancel text posts 5. Any other
                                    // failure except the launch notice posts 8 with a login hint.
                                    // Otherwise what stays 0 and the handler ignores it.
                                    if (bcResult.isSuccess()
                                            && result.equals("用户支付已成功")) {
                                        msg.what = 4;
                                    } else if (!bcResult.isSuccess()
                                            && result.equals("用户取消")) {
                                        msg.what = 5;
                                    } else if (!result.equals("发起微信支付")
                                            && !bcResult.isSuccess()) {
                                        msg.what = 8;
                                        msg.obj = "请检查微信是否正常登录";
                                    }
                                    mHandler.sendMessage(msg);
                                }
                            });
                } else {
                    CustomToast.show(voucherBuyDetailsActivity,R.drawable.toast_worning,"请安装微信");
                }
            } catch (Exception e) {
                System.out.println("e.getMessage():" + e.getMessage());
                progress.dismiss();
                mHandler.sendEmptyMessage(6);
            }
        }
        // Balance-only payment needs no external channel, so the success dialog opens at once.
        if (payModel == 3) {// 余额支付
            progress.dismiss();
            GoToOrderDetails();
        }
    }

    private void GoToOrderDetails() {
        // Success dialog. The positive button closes this screen; the negative button first opens
        // the detail screen for id, chosen by type, then closes. customDialog is reassigned here,
        // so both buttons dismiss this dialog.
        CustomDialog.Builder builderConf = new CustomDialog.Builder(
                voucherBuyDetailsActivity);

        builderConf.setMessage("支付成功！如需退款，请24小时之内与\n商家联系");

        builderConf.setPositiveButton("继续购买", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                customDialog.dismiss();
                voucherBuyDetailsActivity.finish();
            }
        });

        builderConf.setNegativeButton("查看订单详情", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                if (type == TYPE_GROUP) {
                    Intent intent = new Intent(voucherBuyDetailsActivity,
                            MyGroupOrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(voucherBuyDetailsActivity,
                            CashCouponDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                customDialog.dismiss();
                voucherBuyDetailsActivity.finish();
            }
        });

        customDialog = builderConf.create();
        customDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result carries no payment data and is ignored.
        if (data == null) {
            return;
        }
        String msg = "银联支付:";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // "success" opens the success dialog. Every non-null result also shows a toast; a string
        // other than the three known ones leaves only the prefix in it.
        if (str.equalsIgnoreCase("success")) {
            msg += "支付成功！";
            GoToOrderDetails();
        } else if (str.equalsIgnoreCase("fail")) {
            msg += "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg += "用户取消了支付";
        }
        CustomToast.show(voucherBuyDetailsActivity,R.drawable.toast_worning,msg);
    }
    
    public double changeDouble(Double dou) {  
        // Locale.US keeps '.' as the decimal separator on any device, so the formatted text always
        // parses back. Example: 16.456 formats to "16.46" and returns 16.46; 16.5 returns 16.5,
        // which is printed without a trailing zero.
        NumberFormat nf = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//使用DecimalFormat格式化 
        return Double.valueOf(Double.parseDouble(nf.format(dou)));  
    }
}
