/*
 * Shows a seller's view of a single order, named by the orderNo intent extra, and lets the seller
 * act on it. Each resume sends a GET with the stored token, and the first map of the returned data
 * list fills the views and the fields that the click handlers later read. The order status picks
 * which of the price-change, ship and refund buttons appear. Refund and ship go out as JSON POSTs,
 * while price change and goods detail open other screens. A status of -1 from any of the three
 * requests leads to clearing personal data and closing screens.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingDetailsActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class StoreOrderManageWaitActivity extends BaseBackActivity {
    /**
     * Each view here is bound once in findView and filled only in initUIData after a successful
     * load.
     */
    private TextView contactsNameView, titleText, goodsNameView, orderRemarkView, goodsUnitPriceView, orderDeliveryFeeView, goodsNumView, paymentAmountView, orderNoView,
            createDtView, goodsTotalPriceView, rebatesView, statusView, goodsDescView, contactsPhoneView, fullAddressView,
            goodsLogisticsView, logisticsNumView, orderCurrPriceView, orderOrgPriceView, paymentAmountMiddleView,
            orderMiddleDeliveryFeeView;
    private RoundAngleImageView storeImg;
    /**
     * Holds the data list from the last successful detail response, and only its first element is
     * ever read.
     */
    private List<Map<String, Object>> orderDetialList = new ArrayList<>();
    /**
     * Most of these are set in initUIData from the first order map and then reused by the click
     * handlers and the refund and ship requests, so those actions depend on a load having finished
     * first.
     */
    private String contactsName, contactsPhone, fullAddress,
            sellerId, buyerId, rebates, orderPrice,
            createDt, goodsTotalPrice, orderNo, orderStatus, goodsNo, goodsName, goodsIconUrl, orderRemark, storeNo, goodsCount,
            goodsUnitPrice, orderDeliveryFee, logistics, logisticsNo, paymentAmount, memberId, zipCode, goodsNum;
    private ProgressDialog progress;
    private LinearLayout bootomLinear, logisticsHeadLine, logisticsDescLine, orderRemarkLinear, store_detail_ll;
    private Context context;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy. Every network
     * callback checks it for null so that a response arriving after the screen is gone does
     * nothing.
     */
    public static StoreOrderManageWaitActivity storeOrderManageWaitActivity = null;
    /**
     * Image loader whose default loading and failure images are both set in onCreate before
     * initUIData calls display.
     */
    public BitmapUtils bitmapUtils;
    private Intent intent;
    /**
     * Read from the intent. When true, initUIData replaces the logistics company and number from
     * the server with the ones passed as intent extras.
     */
    private boolean isLogistics = false;
    /**
     * These start in the layout's state and are shown or hidden by the status switch in
     * initUIData.
     */
    private Button changePriceBtn, confirmBtn, refundBtn;
    private String token;
    /**
     * Kept as a field so that the refund dialog's cancel listener can dismiss the dialog built
     * after that listener was attached.
     */
    private CustomDialog customDialog;

    /**
     * Binds views and sets up the image loader, but does not load data, because onResume does that
     * on every return to the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wealth_center_order_details);
        // Assigned before the token read and the image loader because both use it as their
        // Context.
        storeOrderManageWaitActivity = this;
        token = CommonSettingProvider.MainSet.getToken(storeOrderManageWaitActivity);
        bitmapUtils = new BitmapUtils(storeOrderManageWaitActivity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg);
        findView();
    }

    /**
     * Reloading here means that coming back from the price-change or shipping screens shows the
     * updated order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass call so that any callback still pending sees null and
        // skips its UI work.
        storeOrderManageWaitActivity = null;
        super.onDestroy();
    }

    /**
     * Wires the click listeners and reads the intent extras into fields. onCreate must call it
     * before any initData runs, because the request needs orderNo.
     */
    private void findView() {
        findView(R.id.left_title_img).setOnClickListener(this);
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("订单详情");
        bootomLinear = (LinearLayout) findView(R.id.wealth_bottom_linear);
        orderRemarkLinear = (LinearLayout) findView(R.id.orderRemark_linear);
        orderRemarkView = (TextView) findView(R.id.orderRemark);
        // Until the first load, orderNo holds the value passed in, and it is the only key the
        // detail request uses.
        intent = getIntent();
        isLogistics = intent.getBooleanExtra("isLogistics", false);
        orderNo = intent.getStringExtra("orderNo");
        storeImg = (RoundAngleImageView) findView(R.id.wealth_center_head_img);
        goodsNameView = (TextView) findView(R.id.order_store_name);
        orderOrgPriceView = (TextView) findView(R.id.order_goodsorg_Price);
        goodsNumView = (TextView) findView(R.id.order_goods_num);
        paymentAmountView = (TextView) findView(R.id.order_paymentAmount);
        paymentAmountMiddleView = (TextView) findView(R.id.order_paymentAmount_middle);
        orderMiddleDeliveryFeeView = (TextView) findView(R.id.order_deliveryfee_middle);
        orderDeliveryFeeView = (TextView) findView(R.id.order_deliveryfee);
        orderNoView = (TextView) findView(R.id.order_numb);
        createDtView = (TextView) findView(R.id.order_create_date);
        goodsTotalPriceView = (TextView) findView(R.id.order_total_price);
        rebatesView = (TextView) findView(R.id.order_rebates);
        statusView = (TextView) findView(R.id.order_status);
        goodsDescView = (TextView) findView(R.id.order_store_desc);
        orderCurrPriceView = (TextView) findView(R.id.order_goodscurrent_Price);
        changePriceBtn = (Button) findView(R.id.btn_changeprice);
        confirmBtn = (Button) findView(R.id.btn_confirmgood);
        refundBtn = (Button) findView(R.id.btn_refund);
        contactsPhoneView = (TextView) findView(R.id.goods_contactsphone);
        contactsNameView = (TextView) findView(R.id.goods_contactsname);
        logisticsHeadLine = (LinearLayout) findView(R.id.logistics_head);
        logisticsDescLine = (LinearLayout) findView(R.id.logistics_desc);
        fullAddressView = (TextView) findView(R.id.goods_address);
        goodsLogisticsView = (TextView) findView(R.id.goods_logistics);
        logisticsNumView = (TextView) findView(R.id.goods_logisticsnum);
        store_detail_ll = (LinearLayout) findView(R.id.store_detail_ll);
        // All four clicks route to this activity's onClick, which switches on the view id.
        changePriceBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        refundBtn.setOnClickListener(this);
        store_detail_ll.setOnClickListener(this);
    }

    /**
     * Fetches the order detail. Without a network it only shows a toast and leaves the views as
     * they were.
     */
    private void initData() {
        if (!XutilsHttpClient.isNetWorkAvaiable(storeOrderManageWaitActivity)) {
            // 网络错误
            CustomToast.show(storeOrderManageWaitActivity,
                    R.drawable.toast_worning, getResources().getString(
                            R.string.please_check_network));
        } else {
            RequestParams requestParams = new RequestParams();
            // 添加token到请求头
            requestParams.addHeader("token", token);
            String url = "http://203.0.113.1:80/mobile/api/v1/morder/sellerOrderDetail?memberId=%s&orderNo=%s";
            // 拼接地址，添加参数
            String memberId = CommonSettingProvider.MainSet.getMemberId(storeOrderManageWaitActivity);
            // The placeholders are filled in order with the member id from settings and the order
            // number. If the intent had no orderNo, String.format writes the text "null" into the
            // query.
            url = String.format(url, memberId, orderNo);
            MyLog.v(TAG, "url = " + url);
            // The token travels as a request header rather than in the query.
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (storeOrderManageWaitActivity != null) {
                                // The body is parsed into a map. A null map, for example from an
                                // unparsable body, skips every branch silently.
                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    String error;
                                    // The status may arrive as a string or as a number. Example: a
                                    // numeric 1.0 goes through intValue to 1 and then to "1", so
                                    // both forms reach the same branch.
                                    Object status = resultMap.get("status");
                                    if (status instanceof String) {
                                        error = (String) status;
                                    } else {
                                        // A missing status becomes the text "null" through
                                        // String.valueOf, which matches neither "1" nor "-1" and
                                        // so reaches the message branch.
                                        error = String.valueOf(status instanceof Number ? ((Number) status).intValue() : status);
                                    }
                                    MyLog.v(TAG, "error = " + error);
                                    if (error.equals("1")) {
                                        // The data value is cast unchecked to a list of maps, and
                                        // initUIData then reads index 0 directly, so an empty list
                                        // would fail there.
                                        orderDetialList = (List<Map<String, Object>>) resultMap.get("data");
                                        initUIData(orderDetialList);
                                    } else if (error.equals("-1")) {// token失效
                                        // A token failure shows a dialog whose confirm button
                                        // clears personal data and closes this screen and, when
                                        // they are still alive, the order list and wealth center
                                        // screens.
                                        final AlertDialogUI builder = new AlertDialogUI(storeOrderManageWaitActivity);
                                        builder.setMessage(getResources().getString(R.string.cleanPerson));
                                        builder.setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                builder.dismiss();
                                                ClearPersonalData.clearPersonalData(storeOrderManageWaitActivity);
                                                // 退出当前详情，还有主界面
                                                storeOrderManageWaitActivity.finish();
                                                if (StoreOrderManagerActivity.storeOrderManagerActivity != null) {
                                                    StoreOrderManagerActivity.storeOrderManagerActivity.finish();
                                                }
                                                if (WealthCenterActivity.wealthCenterActivity != null) {
                                                    WealthCenterActivity.wealthCenterActivity.finish();
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        // Any other status shows the server's message field as a
                                        // toast.
                                        String errorInfo = (String) resultMap.get("message");
                                        CustomToast.show(storeOrderManageWaitActivity,
                                                R.drawable.toast_right,
                                                errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            // The null check has an empty body, so start and failure only log.
                            if (storeOrderManageWaitActivity != null) {
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (storeOrderManageWaitActivity != null) {
                            }
                        }
                    });
        }
    }

    /**
     * Copies the first order map into fields and views, then uses the status to pick the bottom
     * buttons. Values are read with toString, so each key is expected to be present.
     */
    private void initUIData(List<Map<String, Object>> list) {
        // The server's logistics values come first and are then possibly replaced by the intent
        // extras below. The final value decides whether shipping can go straight to the ship
        // request.
        logistics = list.get(0).get("logistics").toString();
        logisticsNo = list.get(0).get("logisticsNo").toString();
        // The views set inside this block are set again by the following if and else, so that
        // check alone decides the final text and colour.
        if (isLogistics) {
            logistics = getIntent().getStringExtra("logistics");
            logisticsNo = getIntent().getStringExtra("logisticsNo");
            // If both extras are absent, logistics becomes null and the check below shows the
            // no-logistics placeholder in grey.
            goodsLogisticsView.setText(logistics);
            logisticsNumView.setText(logisticsNo);
        }
        // 有无物流
        if (logistics != null && !logistics.equals("")) {
            goodsLogisticsView.setText(logistics);
            logisticsNumView.setText(logisticsNo);
        } else {
            goodsLogisticsView.setText("暂无物流");
            logisticsNumView.setText("暂无物流");
            logisticsNumView.setTextColor(getResources().getColor(R.color.shoping_order_gray));
            goodsLogisticsView.setTextColor(getResources().getColor(R.color.shoping_order_gray));
        }
        // 买家留言
        if (!("" + list.get(0).get("orderRemark")).equals("")) {
            orderRemarkLinear.setVisibility(View.VISIBLE);
            orderRemarkView.setText(list.get(0).get("orderRemark").toString());
        } else {
            orderRemarkLinear.setVisibility(View.GONE);
        }
        // The field memberId is set here from settings, and the refund and ship bodies and the
        // price-change screen use this field.
        memberId = CommonSettingProvider.MainSet.getMemberId(storeOrderManageWaitActivity);
        orderNo = list.get(0).get("orderNo").toString();
        paymentAmount = list.get(0).get("paymentAmount").toString();
        goodsIconUrl = list.get(0).get("goodsIconUrl").toString();
        goodsUnitPrice = list.get(0).get("goodsUnitPrice").toString();
        goodsNo = list.get(0).get("goodsNo").toString();
        goodsCount = list.get(0).get("goodsNum").toString();
        goodsName = list.get(0).get("goodsName").toString();
        orderDeliveryFee = list.get(0).get("orderDeliveryFee").toString();
        contactsName = list.get(0).get("contactsName").toString();
        contactsPhone = list.get(0).get("contactsPhone").toString();
        fullAddress = list.get(0).get("fullAddress").toString();
        // 商品图片
        bitmapUtils.display(storeImg, goodsIconUrl);
        // Prices are prefixed with the currency sign and amounts in the summary line get the yuan
        // suffix.
        goodsNameView.setText(goodsName);
        orderCurrPriceView.setText("￥" + list.get(0).get("goodsCurrentPrice").toString());
        orderOrgPriceView.setText("￥" + list.get(0).get("goodsOrgPrice").toString());
        goodsNumView.setText("(共" + new Double(goodsCount).intValue() + "件");
        contactsNameView.setText(contactsName);
        contactsPhoneView.setText(contactsPhone);
        fullAddressView.setText(fullAddress);
        paymentAmountMiddleView.setText(paymentAmount + "元");
        // This text finishes the bracket opened by the goods count view, giving for example "(共3件
        // … ,含运费5.0元)" across the two views.
        orderMiddleDeliveryFeeView.setText(",含运费" + list.get(0).get("orderDeliveryFee").toString() + "元" + ")");
        orderNoView.setText(list.get(0).get("orderNo").toString());
        createDtView.setText(list.get(0).get("createDt").toString());
        // The refund dialog later reads this view's text, so it holds the orderPrice value
        // followed by 元.
        goodsTotalPriceView.setText(list.get(0).get("orderPrice").toString() + "元");
        rebatesView.setText(list.get(0).get("rebates").toString() + "元");
        orderDeliveryFeeView.setText("（运费:￥" + orderDeliveryFee + "）");
        paymentAmountView.setText("￥" + list.get(0).get("paymentAmount").toString());
        goodsDescView.setText(list.get(0).get("goodsDesc").toString());
        // 订单状态
        int status = (int) Double.parseDouble(list.get(0).get("orderStatus").toString());
        switch (status) {
            // Status 0, awaiting payment: only the price-change button is made visible along with
            // the bottom bar.
            case 0:
                statusView.setText("待付款");
                bootomLinear.setVisibility(View.VISIBLE);
                changePriceBtn.setVisibility(View.VISIBLE);
                break;
            // Status 1, awaiting shipment: both ship and refund are offered.
            case 1:
                statusView.setText("待发货");
                bootomLinear.setVisibility(View.VISIBLE);
                confirmBtn.setVisibility(View.VISIBLE);
                refundBtn.setVisibility(View.VISIBLE);
                break;
            // Status 2, shipped and awaiting receipt: refund stays available and the ship button
            // is hidden.
            case 2:
                statusView.setText("待收货");
                bootomLinear.setVisibility(View.VISIBLE);
                refundBtn.setVisibility(View.VISIBLE);
                confirmBtn.setVisibility(View.GONE);
                break;
            // Statuses 3 and 4 both read as completed and hide the whole bottom bar.
            case 3:
                statusView.setText("已完成");
                bootomLinear.setVisibility(View.GONE);
                break;
            case 4:
                statusView.setText("已完成");
                bootomLinear.setVisibility(View.GONE);
                break;
            // Status 5 shows the refund button but does not touch the bottom bar's visibility, so
            // the bar keeps whatever state it already had.
            case 5:
                statusView.setText("已退货");
                refundBtn.setVisibility(View.VISIBLE);
                break;
            case 6:
                statusView.setText("已退款");
                bootomLinear.setVisibility(View.GONE);
                break;
            case 7:
                statusView.setText("已取消");
                bootomLinear.setVisibility(View.GONE);
                break;
            // Unknown statuses leave the status text and buttons as the layout or an earlier load
            // left them.
            default:
                break;
        }
    }

    /**
     * Handles the back arrow, the goods row and the three action buttons. Each action uses the
     * fields filled by the last initUIData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Refund asks for confirmation first, and only the positive button sends the refund
            // request.
            case R.id.btn_refund:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                // The amount is taken from the total price view's text. Example: an orderPrice of
                // 12.5 shows as "￥12.5元".
                builder.setMessage("您即将给买家退款￥" + goodsTotalPriceView.getText().toString());
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refundMoney();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // customDialog is assigned below before show, so it is already set by the
                        // time this listener can run.
                        customDialog.dismiss();
                    }
                });
                customDialog = builder.create();
                customDialog.show();
                break;
            case R.id.left_title_img:
                finish();
                break;
            // Opens the goods detail screen with the goods number from the loaded order. Before
            // the first load it passes null.
            case R.id.store_detail_ll://商品详情
                Intent intent = new Intent();
                intent.setClass(storeOrderManageWaitActivity, ShoppingDetailsActivity.class);
                intent.putExtra("goodsNo", goodsNo);
                startActivity(intent);
                break;
            // Passes the order values to the price-change screen as key and value pairs. The entry
            // keyed goodsNo carries the goods count truncated to a whole number, for example "2.0"
            // becomes "2".
            case R.id.btn_changeprice://修改价格按钮
                loadNext(StoreOrderManageChangePriceActivity.class,
                        new String[]{"orderNo", orderNo},
                        new String[]{"memberId", memberId},
                        new String[]{"goodsIconUrl", goodsIconUrl},
                        new String[]{"paymentAmount", paymentAmount},
                        new String[]{"goodsUnitPrice", goodsUnitPrice},
                        new String[]{"goodsNo", "" + new Double(goodsCount).intValue()},
                        new String[]{"orderDeliveryFee", orderDeliveryFee},
                        new String[]{"goodsName", goodsName}
                );
                break;
            // Shipping needs a logistics company. Without one the seller is sent to the
            // shipping-details screen instead.
            case R.id.btn_confirmgood://确认发货按钮
                // logistics holds the server value or the intent extra chosen in initUIData.
                if (logistics != null && !logistics.equals("")) {
                    confirmData();
                } else {
                    // The warning toast is shown, then the confirm screen opens with the order
                    // number and this screen finishes. A new instance has to be started to come
                    // back here.
                    CustomToast.show(storeOrderManageWaitActivity, R.drawable.toast_worning, "请填写物流信息");
                    loadNext(StoreOrderManagerConfirmActivity.class, new String[][]{{"orderNo", orderNo}});
                    finish();
                }
                break;
        }

    }

    // 退款
    private void refundMoney() {
        // Without a network it only warns. Otherwise it posts the member id and order number as a
        // JSON body.
        if (!XutilsHttpClient.isNetWorkAvaiable(storeOrderManageWaitActivity)) {
            // 网络错误
            CustomToast.show(storeOrderManageWaitActivity,
                    R.drawable.toast_worning, getResources().getString(
                            R.string.please_check_network));
        } else {
            // The content type is set explicitly because the body is raw JSON rather than form
            // parameters.
            RequestParams requestParams = new RequestParams();
            // 添加头数据
            requestParams.addHeader("Content-Type", "application/json");
            requestParams.addHeader("token", token);
            // 设置请求体内容
            JsonObject object = new JsonObject();
            object.addProperty("memberId", memberId);
            object.addProperty("orderNo", orderNo);
            try {
                // The body is encoded with the configured charset. If that encoding is
                // unsupported, the stack trace is printed and the request is sent without a body.
                requestParams.setBodyEntity(new StringEntity(object.toString(), MyConfig.CHARSET_UTF8));
                MyLog.v(TAG, "setBodyEntity = " + object.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = "http://203.0.113.1:80/mobile/api/v1/morder/refund";
            MyLog.v(TAG, "url = " + url);
            // The result is handled in the callback. Statuses other than 1 and -1 produce no
            // message.
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (storeOrderManageWaitActivity != null) {
                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    String error;
                                    // Unlike the detail request, a non-string status here is
                                    // unboxed as a Double. Example: 1.0 becomes 1 and then "1".
                                    if (resultMap.get("status") instanceof String) {
                                        error = (String) resultMap.get("status");
                                    } else {
                                        error = String.valueOf((int) ((double) resultMap.get("status")));
                                    }
                                    MyLog.v(TAG, "error = " + error);
                                    if (error.equals("1")) {// 退款成功
                                        // On success, the server's resultMsg field is the toast
                                        // text.
                                        String message = resultMap.get("resultMsg").toString();
                                        CustomToast.show(storeOrderManageWaitActivity,
                                                R.drawable.toast_right,
                                                message);
                                        // The return to the previous screen is left to the base
                                        // class helper after the success toast.
                                        jumpBack1Second();
                                    } else if (error.equals("-1")) {// token失效
                                        // Same token-expiry handling as the detail load, except
                                        // that the list and wealth center screens are closed
                                        // without null checks.
                                        final AlertDialogUI builder = new AlertDialogUI(storeOrderManageWaitActivity);
                                        builder.setMessage(getResources().getString(R.string.cleanPerson));
                                        builder.setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                builder.dismiss();
                                                ClearPersonalData.clearPersonalData(storeOrderManageWaitActivity);
                                                // 退出当前详情，还有主界面
                                                storeOrderManageWaitActivity.finish();
                                                storeOrderManageWaitActivity.finish();
                                                StoreOrderManagerActivity.storeOrderManagerActivity.finish();
                                                WealthCenterActivity.wealthCenterActivity.finish();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (storeOrderManageWaitActivity != null) {
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (storeOrderManageWaitActivity != null) {
                            }
                        }
                    });
        }
    }

    // 确认发货
    private void confirmData() {
        // Clickability is turned off first so that repeated taps cannot send the ship request
        // twice. Every path that does not succeed turns it back on.
        confirmBtn.setClickable(false);
        if (!XutilsHttpClient.isNetWorkAvaiable(storeOrderManageWaitActivity)) {
            confirmBtn.setClickable(true);
            // 网络错误
            CustomToast.show(storeOrderManageWaitActivity,
                    R.drawable.toast_worning, getResources().getString(
                            R.string.please_check_network));
        } else {
            // The progress dialog is created and shown here and can be cancelled by the user. The
            // callback dismisses it once a response is parsed or the request fails.
            progress = ProgressDialog.show(this, null, getString(R.string.waiting));
            progress.setCancelable(true);
            // The request carries the same headers as refund. The body adds the logistics company
            // and number to the member id and order number.
            RequestParams requestParams = new RequestParams();
            // 添加头数据
            requestParams.addHeader("Content-Type", "application/json");
            requestParams.addHeader("token", token);
            // 设置请求体内容
            JsonObject object = new JsonObject();
            object.addProperty("memberId", memberId);
            object.addProperty("orderNo", orderNo);
            // These are the values chosen in initUIData, so they may come from the server or from
            // the intent extras.
            object.addProperty("logistics", logistics);
            object.addProperty("logisticsNo", logisticsNo);

            try {
                requestParams.setBodyEntity(new StringEntity(object.toString(), MyConfig.CHARSET_UTF8));
                MyLog.v(TAG, "setBodyEntity = " + object.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = "http://203.0.113.1:80/mobile/api/v1/morder/delivery";
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (storeOrderManageWaitActivity != null) {
                                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    // The dialog is dismissed before the status is examined, so
                                    // every parsed response closes it.
                                    progress.dismiss();
                                    String error;
                                    if (resultMap.get("status") instanceof String) {
                                        error = (String) resultMap.get("status");
                                    } else {
                                        // The status is converted the same way as in the refund
                                        // request: a Double such as 1.0 becomes "1".
                                        error = String.valueOf((int) ((double) resultMap.get("status")));
                                    }
                                    MyLog.v(TAG, "error = " + error);
                                    // On success the ship button is hidden, a fixed toast is shown
                                    // and the base class helper handles going back.
                                    if (error.equals("1")) {// 发货成功
                                        CustomToast.show(storeOrderManageWaitActivity,
                                                R.drawable.toast_right,
                                                "发货成功！");
                                        confirmBtn.setVisibility(View.GONE);
                                        jumpBack1Second();
                                    } else if (error.equals("-1")) {// token失效
                                        final AlertDialogUI builder = new AlertDialogUI(storeOrderManageWaitActivity);
                                        builder.setMessage(getResources().getString(R.string.cleanPerson));
                                        builder.setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                builder.dismiss();
                                                ClearPersonalData.clearPersonalData(storeOrderManageWaitActivity);
                                                // 退出当前详情，还有主界面
                                                storeOrderManageWaitActivity.finish();
                                                storeOrderManageWaitActivity.finish();
                                                StoreOrderManagerActivity.storeOrderManagerActivity.finish();
                                                WealthCenterActivity.wealthCenterActivity.finish();
                                            }
                                        });
                                    } else {
                                        // A rejected shipment allows another try and shows a fixed
                                        // failure toast instead of the server message.
                                        confirmBtn.setClickable(true);
                                        CustomToast.show(storeOrderManageWaitActivity,
                                                R.drawable.toast_worning,
                                                "发货失败");
                                    }
                                } else {
                                    // An unparsable response still closes the dialog but leaves
                                    // the button unclickable.
                                    progress.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            confirmBtn.setClickable(false);
                            progress.show();
                            MyLog.v(TAG, "onStart()");
                            if (storeOrderManageWaitActivity != null) {
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A transport failure re-enables the button and closes the dialog so
                            // the seller can retry.
                            confirmBtn.setClickable(true);
                            progress.dismiss();
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (storeOrderManageWaitActivity != null) {
                            }
                        }
                    });
        }
    }
}
