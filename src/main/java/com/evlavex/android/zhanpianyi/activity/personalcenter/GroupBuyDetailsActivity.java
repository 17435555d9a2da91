/*
 * Lets a user pay for a group-buy or voucher order. The order's fixed quantity, price, dates and
 * seller arrive as intent extras, and the user's account balance is fetched from the server. The
 * user can put part or all of that balance toward the total: typing in the balance field drives
 * DataOperate, which keeps consumptionCredit (balance used) and actualConsumption (amount left to
 * pay) in step with the labels. Pressing pay runs payAction, which posts a pay record and then
 * passes the returned payment id and remaining amount to BeeCloud for Alipay, UnionPay or WeChat,
 * or skips the gateway when the balance covers everything. Gateway outcomes reach the UI through
 * mHandler message codes, and success ends in GoToOrderDetails.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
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
 * 
 * @ClassName: GroupBuyDetailsActivity
 * @Description: 团购 代金卷 购买页面
 * 
 */
@SuppressLint("NewApi")
public class GroupBuyDetailsActivity extends BaseBackActivity {
    /**
     * Values compared with the "type" extra. Only TYPE_GROUP is tested, so any other value opens
     * the voucher details page after payment.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_VOUCHER = 1;

    /**
     * Holds whichever CustomDialog was created last (pay confirmation or payment success), so that
     * dialog's button listeners can dismiss it.
     */
    private CustomDialog customDialog;
    private TextView titleText;
    private TextView accountBalanceTv;
    private ImageView orderDetailImg;
    public BitmapUtils bitmapUtils;

    private TextView numTV, subTotalTv, currentPriceTv,
            orderDateUsedTv, payActualTv;

    private TextView orderNameTv, paymentSubmitTv;

    /**
     * Balance from getCredits. It stays 0 until that request succeeds, so any positive input typed
     * before then is treated as exceeding the balance.
     */
    private double accountBalanceDouble;
    private int count; // 购买数量
    private double currentPrice;// 当前价格
    private String orderId;
    private String refTitle;
    private String thumbnail;
    private String startDate;
    private String endDate;
    /**
     * Set in initData to count * currentPrice. It is the order total that every balance
     * calculation and the balance-only check compare against.
     */
    private double consumption; // 消费
    /**
     * Balance amount applied to this order. payAction and onClick compare it with consumption by
     * exact double equality to decide whether the payment is balance-only.
     */
    private double consumptionCredit = 0; // 消费账户金额
    private String sellerId;
    /**
     * Remainder handed to the payment gateway, normally consumption minus consumptionCredit.
     * payAction rounds it to two decimals before sending.
     */
    private double actualConsumption; // 实际消费
    /**
     * Balance shown after applying the input. ExchangeData displays it.
     */
    private double creditLeft; // 一个帐户余额减去总价剩余
    private int buyNum;// 购买数量
    /**
     * Static, so it is shared by all instances; onCreate resets it to 10. It caps buyNum in the
     * plus button handler.
     */
    private static int storeNum; // 库存
    private EditText payGroupCreditEv;
    /**
     * No button selects 3. payAction switches to it when the balance covers the whole total.
     */
    private int payModel; // 0支付宝 1： 银联 2：微信 3：余额
    /**
     * When a balance-only attempt is followed by one that is not balance-only, payAction copies
     * this back into payModel.
     */
    private int lastPayModel; // 最近选择的支付渠道
    /**
     * Set in onCreate and nulled in onDestroy. Network callbacks test it to skip UI work once the
     * activity is gone, and the success dialog uses it to finish the activity.
     */
    private static GroupBuyDetailsActivity groupBuyDetailsActivity;
    /**
     * Created on the first payAction and reused on later attempts. Each request and gateway
     * outcome path dismisses it.
     */
    private ProgressDialog progress;
    private Handler mHandler;
    private int type; // 0： 团购 1：代金卷
    
    /**
     * Extra key/value data sent with each gateway request. pay rebuilds it for every payment.
     */
    Map<String, String> mapOptional = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupBuyDetailsActivity = this;
        // Message codes: 3 asks to install the UnionPay plugin, 4 shows the success dialog, 5 to 7
        // show fixed warning toasts, and 8 shows msg.obj as the toast text. Codes 1, 2 and any
        // other code, including an unset 0, do nothing.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1 || msg.what == 2) {
                } else if (msg.what == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            GroupBuyDetailsActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("完成支付需要安装银联支付控件，是否安装？");
                    // The button placed in the negative slot starts the plugin install. The
                    // positive slot only closes the prompt.
                    builder.setNegativeButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    UPPayAssistEx
                                            .installUPPayPlugin(GroupBuyDetailsActivity.this);
                                    dialog.dismiss();
                                }
                            });

                    builder.setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else if (msg.what == 4) {
                    GoToOrderDetails();
                } else if (msg.what == 5) {
                    CustomToast.show(GroupBuyDetailsActivity.this,
                            R.drawable.toast_worning, "用户中途取消");
                } else if (msg.what == 6) {
                    CustomToast.show(GroupBuyDetailsActivity.this,
                            R.drawable.toast_worning, "订单支付失败");
                } else if (msg.what == 7) {
                    CustomToast.show(GroupBuyDetailsActivity.this,
                            R.drawable.toast_worning, "网络连接出错");
                } else if (msg.what == 8) {
                    CustomToast.show(GroupBuyDetailsActivity.this,
                            R.drawable.toast_worning, (String) msg.obj);
                }
                return true;
            }
        });
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.go_list_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.go_list_bg);
        payModel = 0;
        // Reset on each creation because the field is static.
        storeNum = 10;
        setContentView(R.layout.activity_group_buy_detail);
        // findView must run before initData, which writes into the views it looks up.
        findView();
        // initData must run before getCredits, because the credits URL is built from the sellerId
        // read there.
        initData();
        getCredits();
    }

    private void initData() {
        // The extras are required. getExtras() is dereferenced directly, and count and
        // currentPrice are parsed from strings, so both must be present and numeric.
        if (getIntent() != null) {
            sellerId = getIntent().getExtras().getString("sellerId");
            startDate = getIntent().getExtras().getString("startDate");
            endDate = getIntent().getExtras().getString("endDate");
            count = Integer
                    .parseInt(getIntent().getExtras().getString("count"));
            currentPrice = Double.valueOf(getIntent().getExtras().getString(
                    "currentPrice"));
            orderId = getIntent().getExtras().getString("orderId");
            refTitle = getIntent().getExtras().getString("refTitle");
            thumbnail = getIntent().getExtras().getString("thumbnail");
            type = getIntent().getExtras().getInt("type");
            bitmapUtils.display(orderDetailImg, thumbnail);
            orderDateUsedTv.setText("有效期：" + startDate + "-" + endDate);
            orderNameTv.setText(refTitle);
            numTV.setText(count + "");
            // Quantity is fixed by the order, so the plus and minus buttons are disabled.
            findViewById(R.id.jia_ll).setEnabled(false);
            findViewById(R.id.jian_ll).setEnabled(false);
            // For count 2 and currentPrice 19.9 the product is 39.8. changeDouble rounds it to two
            // decimals and returns a double, so the label reads ￥39.8 rather than ￥39.80.
            subTotalTv.setText("￥"
                    + changeDouble(Double.valueOf(count * currentPrice)));
            paymentSubmitTv.setText("￥"
                    + changeDouble(Double.valueOf(count * currentPrice)));
            // The unit price is shown as the raw double, without rounding.
            currentPriceTv.setText("￥" + currentPrice);
            consumption = count * currentPrice;
            payActualTv.setText("￥"
                    + changeDouble(Double.valueOf(consumption)));
        }

        // Every edit fires afterTextChanged and reruns the balance split. That includes the
        // setText calls DataOperate makes on this same field, so DataOperate can run a second time
        // with the value it just wrote.
        payGroupCreditEv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than the Editable argument, trimming surrounding
                // spaces before validation.
                String mString = payGroupCreditEv.getText().toString().trim();
                btnInputCredit(mString);
            }
        });
    }

    private void findView() {
        // All click listeners route to this activity's onClick.
        findView(R.id.left_title_img).setOnClickListener(this);
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("支付");
        findViewById(R.id.aplin_ll).setOnClickListener(this);
        findViewById(R.id.weixin_ll).setOnClickListener(this);
        findViewById(R.id.union_ll).setOnClickListener(this);
        findViewById(R.id.jia_ll).setOnClickListener(this);
        findViewById(R.id.jian_ll).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.go_to_details_lin).setOnClickListener(this);
        orderDetailImg = (ImageView) findView(R.id.iv_order_detail);
        orderDateUsedTv = (TextView) findView(R.id.order_date_used_tv);
        orderNameTv = (TextView) findView(R.id.tv_order_name);
        currentPriceTv = (TextView) findView(R.id.tv_order_price_now);
        numTV = (TextView) findView(R.id.num);
        subTotalTv = (TextView) findView(R.id.sub_total_tv);
        payGroupCreditEv = (EditText) findView(R.id.pay_group_credit_ev);
        accountBalanceTv = (TextView) findView(R.id.account_balance_tv);
        payActualTv = (TextView) findView(R.id.pay_actual_tv);
        paymentSubmitTv = (TextView) findView(R.id.payment_submit_tv);
    }

    /**
     * 
     * @Title: getCredits
     * @Description: 获取帐户余额
     */
    private void getCredits() {
        MyLog.v(TAG, "getCredits()");
        // With no network only a toast is shown, and accountBalanceDouble stays 0.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
        } else {
            String url = "http://203.0.113.10:80/mobile/api/v1/credits/%s";
            // sellerId fills the %s placeholder, so the balance is fetched per seller.
            url = String.format(url, sellerId);
            MyLog.v(TAG, "url = " + url);
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            // The token from saved settings authenticates the request.
            params.addHeader("token",
                    CommonSettingProvider.MainSet.getToken(this));
            XutilsHttpClient
                    .getInstance(this)
                    .send(HttpRequest.HttpMethod.GET, url, params,
                            new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    MyLog.v(TAG, responseInfo.result);
                                    // Skips parsing and UI updates if the activity has already
                                    // been destroyed.
                                    if (groupBuyDetailsActivity != null) {
                                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                                .jsonToMap(responseInfo.result);
                                        if (resultMap != null) {
                                            // status is cast to Double, so the parsed map must
                                            // hold JSON numbers as Double. Only status 1 reads the
                                            // balance field; any other status shows the server's
                                            // message.
                                            int status = (int) ((Double) resultMap
                                                    .get("status"))
                                                    .doubleValue();
                                            if (status == 1) {
                                                // balance is converted through its string form, so a
                                                // Double 12.5 becomes "12.5" and parses back to
                                                // 12.5.
                                                accountBalanceDouble = Double
                                                        .parseDouble(""
                                                                + resultMap
                                                                        .get("balance"));
                                                // Displayed with three decimals by DoubleToString,
                                                // for example 61.000.
                                                accountBalanceTv
                                                        .setText(DoubleToString(Double
                                                                .valueOf(accountBalanceDouble)));
                                            } else {
                                                String errorInfo = (String) resultMap
                                                        .get("message");
                                                MyLog.v(TAG, "errorInfo = "
                                                        + errorInfo);
                                                CustomToast
                                                        .show(GroupBuyDetailsActivity.this,
                                                                R.drawable.toast_error,
                                                                errorInfo);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onStart() {
                                    MyLog.v(TAG, "onStart()");
                                    if (groupBuyDetailsActivity == null) {
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error,
                                        String msg) {
                                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                                    if (groupBuyDetailsActivity == null) {
                                    }
                                }
                            });
        }
    }

    /**
     * Cleans up the field text before DataOperate. Empty text or a value of zero becomes "0". A
     * positive digit string such as "007" passes through and is parsed as 7 later. Text containing
     * a decimal point, sign or any other non-digit is ignored, leaving the previous values
     * unchanged.
     */
    public void btnInputCredit(String mString) {
        String costStr = mString;
        String mcost = costStr;
        if (TextUtils.isEmpty(mcost)) {
            DataOperate("0");
        } else {
            if (TextUtils.isDigitsOnly(mcost)) {
                try {
                    double mcreditCost = Double.parseDouble(mcost);
                    if (mcreditCost <= 0) {
                        DataOperate("0");
                    } else {
                        DataOperate(mcost);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Splits the total between balance and external payment. With balance 100 and total 39.8,
     * input 20 gives credit 20, remainder 19.8 and shown balance 80. Input 50 exceeds the total,
     * so the credit becomes the full total. With balance 30.5 and input 40, the field becomes 30,
     * the credit 30, the remainder 9.8 and the shown balance 0.5.
     */
    public void DataOperate(String scost) {
        // Callers pass "0" for no input, never an empty string.
        if (!scost.isEmpty()) {
            double inputcredit = Double.parseDouble(scost);
            if (inputcredit <= accountBalanceDouble) {
                // Input within the balance but above the total is capped at the total.
                if (inputcredit > consumption) {
                    accountBalanceTv.setText(DoubleToString(Double
                            .valueOf(accountBalanceDouble - consumption)));// 余额
                    // The field shows only the whole part, for example 39 for 39.8, while
                    // consumptionCredit keeps the full total. Setting the text reruns the watcher
                    // with "39".
                    payGroupCreditEv.setText((int) consumption + "");// 帐户金额
                    payActualTv.setText(0 + "");
                    consumptionCredit = consumption;
                    actualConsumption = 0;
                } else {
                    // Normal case: the input is within both the balance and the total. The shown
                    // balance is what remains after subtracting the input.
                    creditLeft = accountBalanceDouble - inputcredit;// 一个帐户余额减去总价
                    consumptionCredit = inputcredit;
                    actualConsumption = consumption - inputcredit;
                    ExchangeData();

                }
            } else {
                // Input exceeds the balance, so it is capped by the smaller of the total and the
                // balance.
                if (accountBalanceDouble >= consumption) {
                    accountBalanceTv.setText(DoubleToString(Double
                            .valueOf(accountBalanceDouble - consumption)));// 余额
                    payGroupCreditEv.setText((int) consumption + "");// 帐户金额
                    payActualTv.setText(0 + "");
                    consumptionCredit = consumption;
                    actualConsumption = 0;

                } else {
                    // Only whole units of balance are applied, so the displayed leftover is the
                    // fractional part, for example 0.5 for a balance of 30.5.
                    creditLeft = accountBalanceDouble
                            - (int) accountBalanceDouble;// 余额-整数部分
                    accountBalanceTv.setText(DoubleToString(Double
                            .valueOf(creditLeft)));
                    payGroupCreditEv.setText((int) accountBalanceDouble + "");
                    // The remainder is rounded to two decimals for display: 39.8 minus 30 shows as
                    // 9.8.
                    payActualTv.setText(changeDouble((consumption - (int) accountBalanceDouble))
                            + "");
                    consumptionCredit = (int) accountBalanceDouble;
                    actualConsumption = consumption
                            - (int) accountBalanceDouble;
                }

            }

        }
    }

    /**
     * Refreshes the labels from the values DataOperate just computed. The subtotal is written here
     * without the ￥ prefix initData used.
     */
    public void ExchangeData() {
        subTotalTv.setText("" + changeDouble((consumption)));
        payActualTv.setText("" + changeDouble(actualConsumption));
        accountBalanceTv.setText(DoubleToString(Double.valueOf(creditLeft)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the field when the screen returns, for example from a gateway app, so payAction
        // sees the amount currently typed.
        String isString = payGroupCreditEv.getText().toString();
        if (isString.equals("") || isString == null) {
            consumptionCredit = 0;
            // An empty field means no balance is used and the whole total goes to the gateway.
            actualConsumption = consumption;
        } else {
            // Only consumptionCredit is refreshed here. actualConsumption keeps the value from the
            // last DataOperate run.
            consumptionCredit = Double.parseDouble(isString);
        }
    }

    /**
     * 
     * @Title: payAction
     * @Description: 支付
     */
    private void payAction() {
        MyLog.v(TAG, "payAction()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
        } else {
            // The dialog is created once and kept. The request's onStart shows it again on later
            // attempts.
            if (progress == null) {
                progress = ProgressDialog.show(this, null,
                        getString(R.string.waiting));
                progress.setCancelable(true);
            }
            // When the balance covers the whole total, the channel is forced to 3 and the previous
            // gateway choice is saved. A later partial-balance attempt switches back to that
            // choice.
            if (consumptionCredit == consumption) {
                if (payModel != 3) {
                    lastPayModel = payModel;
                }
                payModel = 3;
            } else if (payModel == 3) {
                payModel = lastPayModel;
            }
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token",
                    CommonSettingProvider.MainSet.getToken(this));
            // Rounded to two decimals so the server and the gateway get the same amount:
            // 9.799999999999997 becomes 9.8.
            actualConsumption = changeDouble(actualConsumption);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("sellerId", sellerId);
            jsonObject.addProperty("amount", actualConsumption);
            // orderType and channel are sent as strings, while amount and userCredit are JSON
            // numbers.
            jsonObject.addProperty("orderType", String.valueOf(6));
            jsonObject.addProperty("orderId", orderId);
            jsonObject.addProperty("channel", String.valueOf(payModel));
            jsonObject.addProperty("userCredit", consumptionCredit);
            try {
                params.setBodyEntity(new StringEntity(jsonObject.toString(),
                        MyConfig.CHARSET_UTF8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            XutilsHttpClient
                    .getInstance(this)
                    .send(HttpRequest.HttpMethod.POST,
                            "http://203.0.113.10:80/mobile/api/v1/generate/pay-record", params,
                            new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    MyLog.v(TAG, responseInfo.result);
                                    if (groupBuyDetailsActivity != null) {
                                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                                .jsonToMap(responseInfo.result);
                                        if (resultMap != null) {
                                            int status = (int) ((Double) resultMap
                                                    .get("status"))
                                                    .doubleValue();
                                            if (status == 1) {
                                                // paymentId arrives as a Double and is cut to its
                                                // integer form, so 1234.0 becomes "1234".
                                                String paymentId = String
                                                        .valueOf((int) ((Double) resultMap
                                                                .get("paymentId"))
                                                                .doubleValue());
                                                if (paymentId != null) {
                                                    pay(paymentId);
                                                }
                                            } else {
                                                String errorInfo = (String) resultMap
                                                        .get("message");
                                                MyLog.v(TAG, "errorInfo = "
                                                        + errorInfo);
                                                CustomToast
                                                        .show(GroupBuyDetailsActivity.this,
                                                                R.drawable.toast_worning,
                                                                errorInfo);
                                                // On a server error the dialog closes here. On
                                                // status 1 it stays open until the chosen branch in
                                                // pay dismisses it.
                                                progress.dismiss();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onStart() {
                                    MyLog.v(TAG, "onStart()");
                                    if (groupBuyDetailsActivity != null) {
                                        // Shows the kept dialog again for attempts after the
                                        // first.
                                        progress.show();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error,
                                        String msg) {
                                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                                    if (groupBuyDetailsActivity != null) {
                                        // A transport failure only closes the dialog and logs. No
                                        // toast is shown.
                                        progress.dismiss();
                                    }
                                }
                            });
        }
    }

    /**
     * Runs the branch for the current payModel. The four checks are separate ifs, but payModel
     * holds one value at a time, so one branch runs. The Alipay and WeChat callbacks report their
     * outcome by posting a code to mHandler; the UnionPay callback posts only the install prompt.
     */
    private void pay(String paymentId) {
        mapOptional = new HashMap<String, String>();
        // money carries actualConsumption as payAction rounded it, for example "9.8".
        mapOptional.put("paymentid", paymentId + "");
        mapOptional.put("orderid", orderId);
        mapOptional.put("money", actualConsumption + "");
        mapOptional.put("action", "4");
        //支付宝
        if (payModel == 0) {
            try {
                // Alipay takes the amount as a decimal string such as "9.8". A fresh random UUID
                // with its dashes removed (32 hex characters) is passed with each request.
                BCPay.getInstance(this).reqAliPaymentAsync(
                        "test",
                        BCUtil.generateRandomUUID().replace("-", ""),
                        "乐分享商户产品",
                        "乐分享商户产品-" + orderId,
                        actualConsumption + "",
                        mapOptional,
                        new BCCallback() {
                            @Override
                            public void done(final BCResult bcResult) {
                                Log.i(TAG, "btnAliPay:" + bcResult.isSuccess()
                                        + "|" + bcResult.getMsgInfo());
                                progress.dismiss();
                                // Extracts the status code from the first ';'-separated segment.
                                // For msgInfo "resultStatus={9000};memo={}" the segment is
                                // "resultStatus={9000}", and the text after '{' with '}' removed
                                // is "9000".
                                String[] strarray = bcResult.getMsgInfo().split(
                                        ";");
                                int symbolPos = strarray[0].indexOf("{");
                                String subStr = strarray[0]
                                        .substring(symbolPos + 1).replace("}",
                                                "");
                                // msg.what starts at 0. An unsuccessful result, or a code matching
                                // none of the four checks below, posts a message the handler
                                // ignores.
                                Message msg = mHandler.obtainMessage();
                                // 9000 leads to code 4, which opens the success dialog.
                                if (bcResult.isSuccess() && subStr.equals("9000")) {
                                    msg.what = 4;// 完成
                                }

                                if (bcResult.isSuccess() && subStr.equals("6001")) {
                                    msg.what = 5;// 用户中途取消
                                }

                                if (bcResult.isSuccess() && subStr.equals("4000")) {
                                    msg.what = 6;// 交易失败
                                }

                                if (bcResult.isSuccess() && subStr.equals("6002")) {
                                    msg.what = 7;// 网络连接出错
                                }
                                mHandler.sendMessage(msg);
                            }
                        });
            } catch (Exception e) {
                // Any exception while starting the request closes the dialog and shows the
                // payment-failed toast through code 6.
                System.out.println("Exception Message:" + e.getMessage());
                progress.dismiss();
                mHandler.sendEmptyMessage(6);
            }
        }
        //银联
        if (payModel == 1) {
            try {
                // UnionPay and WeChat take the amount in hundredths as an integer string:
                // Math.round(9.8 * 100) gives 980.
                BCPay.getInstance(this).reqUnionPaymentByAPKAsync(
                        "Android-UPPay",
                        "乐分享商户产品-" + orderId,
                        BCUtil.generateRandomUUID().replace("-", ""),
                        Math.round(actualConsumption * 100) + "",
                        mapOptional,
                        new BCCallback() {
                            @Override
                            public void done(final BCResult bcResult) {
                                Log.i(TAG, "btnUPPay:" + bcResult.isSuccess()
                                        + "|" + bcResult.getMsgInfo());
                                progress.dismiss();
                                // msgInfo is parsed as an integer here. The values 2 and -1 match
                                // PLUGIN_NEED_UPGRADE and PLUGIN_NOT_INSTALLED and lead to the
                                // install prompt; other values post nothing. A pay_result extra is
                                // later read in onActivityResult.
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
            try {
                BCPay.getInstance(this);
                boolean wxAppInstalled = BCPay.isWXAppInstalled();
                // If WeChat is not installed, a toast is shown and no handler message is posted.
                if (wxAppInstalled) {
                    BCPay.getInstance(this).reqWXPaymentV3Async(
                            "乐分享商户产品-" + orderId,
                            Math.round(actualConsumption * 100) + "",
                            BCUtil.generateRandomUUID().replace("-", ""),
                            "BeeCloud-Android",
                            mapOptional,
                            new BCCallback() {
                                @Override
                                public void done(final BCResult bcResult) {
                                    Log.i(TAG, "reqWXPaymentAsync:"
                                            + bcResult.isSuccess() + "|"
                                            + bcResult.getMsgInfo());
                                    progress.dismiss();
                                    String result = bcResult.getMsgInfo();
                                    Message msg = mHandler.obtainMessage();
                                    // Outcomes are recognised by exact match on the message text.
                                    // "发起微信支付" with a failure flag falls through every branch,
                                    // posting code 0, which the handler ignores.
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
                    progress.dismiss();
                    CustomToast.show(GroupBuyDetailsActivity.this,
                            R.drawable.toast_worning, "请安装微信");
                }
            } catch (Exception e) {
                System.out.println("e.getMessage():" + e.getMessage());
                progress.dismiss();
                mHandler.sendEmptyMessage(6);
            }
        }
        //完成支付
        if (payModel == 3) {
            // A balance-only payment needs no gateway. The pay record already sent userCredit, so
            // success is shown straight away.
            progress.dismiss();
            GoToOrderDetails();
        }
    }

    /**
     * 
     * @Title: GoToOrderDetails
     * @Description: 支付完成跳转订单页面
     */
    private void GoToOrderDetails() {
        // Shown after a successful payment. Both buttons finish the activity; one of them first
        // opens the order page.
        CustomDialog.Builder builderConf = new CustomDialog.Builder(this);
        builderConf.setMessage("支付成功！如需退款，请24小时之内与\n商家联系");
        builderConf.setPositiveButton("继续购买",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // customDialog refers to this dialog, because it is assigned below before
                        // any click can happen.
                        customDialog.dismiss();
                        groupBuyDetailsActivity.finish();
                    }
                });
        builderConf.setNegativeButton("查看订单详情",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order type from the intent picks the group order page or the voucher
                        // page.
                        if (type == TYPE_GROUP) {
                            // 跳转团购订单详情
                            Intent intent = new Intent(
                                    GroupBuyDetailsActivity.this,
                                    MyGroupOrderDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // Both detail pages receive the order id under the key "id".
                            bundle.putString("id", orderId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // 跳转代金卷订单详情
                            Intent intent = new Intent(
                                    GroupBuyDetailsActivity.this,
                                    CashCouponDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", orderId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        customDialog.dismiss();
                        groupBuyDetailsActivity.finish();
                    }
                });
        customDialog = builderConf.create();
        customDialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Reads only the pay_result extra of the returned Intent and does not check requestCode or
    	// resultCode. A null Intent does nothing.
    	if (data != null) 
        {
            String msg ="银联支付:";
            String payResult = data.getExtras().getString("pay_result");
            if (payResult.equalsIgnoreCase("success")) 
            {
                msg += "支付成功！";
                // On success the dialog opens and the toast still appears, saying the payment
                // succeeded.
                GoToOrderDetails();
            }
            else if (payResult.equalsIgnoreCase("fail")) 
            {
                msg += "支付失败！";
            }
            else if (payResult.equalsIgnoreCase("cancel")) 
            {
                msg += "用户取消了支付";
            }
            // A pay_result outside the three known values shows only the "银联支付:" prefix.
            CustomToast.show(GroupBuyDetailsActivity.this,
                    R.drawable.toast_worning, msg);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The three channel rows set payModel and move the selected marker: selected for Alipay
        // (0), selected1 for WeChat (2), selected2 for UnionPay (1).
        case R.id.aplin_ll:
            payModel = 0;
            findViewById(R.id.selected).setBackgroundResource(
                    R.drawable.seclected);
            findViewById(R.id.selected1).setBackgroundResource(
                    R.drawable.unselected);
            findViewById(R.id.selected2).setBackgroundResource(
                    R.drawable.unselected);
            break;
        case R.id.weixin_ll:
            payModel = 2;
            findViewById(R.id.selected).setBackgroundResource(
                    R.drawable.unselected);
            findViewById(R.id.selected1).setBackgroundResource(
                    R.drawable.seclected);
            findViewById(R.id.selected2).setBackgroundResource(
                    R.drawable.unselected);
            break;
        case R.id.union_ll:
            payModel = 1;
            findViewById(R.id.selected).setBackgroundResource(
                    R.drawable.unselected);
            findViewById(R.id.selected1).setBackgroundResource(
                    R.drawable.unselected);
            findViewById(R.id.selected2).setBackgroundResource(
                    R.drawable.seclected);
            break;
        case R.id.btn_pay:
            // A balance-only payment asks for confirmation first; otherwise payment starts at
            // once. The check is exact equality, so it holds only when DataOperate set
            // consumptionCredit to consumption itself.
            if (consumptionCredit == consumption) {
                CustomDialog.Builder builderConf = new CustomDialog.Builder(this);
                builderConf.setTitle("支付提示");
                builderConf.setMessage("你确认全部使用账户余额支付");
                builderConf.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customDialog.dismiss();
                                payAction();
                            }
                        });
                builderConf.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customDialog.dismiss();
                            }
                        });
                customDialog = builderConf.create();
                customDialog.show();
            } else {
                payAction();
            }
            break;
        case R.id.go_to_details_lin:
            Intent intent = new Intent();
            intent.setClass(GroupBuyDetailsActivity.this,
                    MerchantsActivity.class);
            // The seller id goes to the merchant page under the key "storeId".
            intent.putExtra("storeId", sellerId);
            startActivity(intent);
            break;
        case R.id.jian_ll:
            // buyNum starts at 0 and stays within 0 to storeNum. It is separate from count, which
            // sets the price.
            if (buyNum > 0) {
                buyNum--;
                numTV.setText(String.valueOf(buyNum));
            }
            break;
        case R.id.jia_ll:
            if (buyNum < storeNum) {
                buyNum++;
                numTV.setText(String.valueOf(buyNum));
            }
            break;
        case R.id.left_title_img:
            finish();
            break;

        }
    }

    /**
     * Rounds to two decimals by formatting to text and parsing it back. The US symbols keep '.' as
     * the separator, so parseDouble can read the result: 0.1 * 3 (0.30000000000000004) becomes
     * "0.30" and then 0.3. DecimalFormat rounds half-even by default.
     */
    public double changeDouble(Double dou) {
        NumberFormat nf = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(Double.parseDouble(nf.format(dou)));
    }

    /**
     * Formats with three decimals using the default locale's symbols. So 61.0 shows as "61.000",
     * or with a comma separator in locales that use one. The value is rebuilt from its own string
     * form first, which leaves it unchanged.
     */
    public String DoubleToString(Double dou) {
        DecimalFormat df = new DecimalFormat("0.000");
        Double d = new Double(String.valueOf(dou));
        return df.format(d);
    }

    /**
     * -1 and 2 are the results that make the UnionPay callback in pay post the install prompt.
     */
    public final static int PLUGIN_NOT_INSTALLED = -1;
    public final static int PLUGIN_NEED_UPGRADE = 2;
    public final static int PLUGIN_VALID = 0;

    @Override
    protected void onDestroy() {
        // Cleared so network callbacks that arrive after destruction see null and skip their UI
        // work.
        groupBuyDetailsActivity = null;
        super.onDestroy();
    }
}
