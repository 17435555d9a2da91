/*
 * Shows one shop order's details to the signed-in buyer and offers the actions that fit the
 * order's status. Each time the screen resumes it reads the order number from the launching intent
 * and GETs the buyer order detail. The success callback fills the views, keeps the ids and amounts
 * that later clicks pass on, and picks the visible buttons from orderStatus and commentFlag.
 * Cancel, confirm-receipt and delay-receipt each POST a JSON body with memberId and orderNo,
 * sharing one progress dialog and a null check on the static instance cleared in onDestroy. All
 * clicks go through onClick, and the three order actions first ask for confirmation in a
 * CustomDialog.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.evlavex.android.zhanpianyi.activity.shopping.BuyDetailsActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingDetailsActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.StoreDetailsActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 我的订单-店铺订单详情
 */
public class ShopingOrderDetailActivity extends BaseBackActivity {
    /**
     * Log tag passed to every MyLog call in this class.
     */
    private static final String TAG = ShopingOrderDetailActivity.class
            .getSimpleName();
    /**
     * Static handle to the live instance. It is set in onCreate and nulled in onDestroy, and every
     * network callback below returns early when it is null, so a reply that arrives after the
     * screen is destroyed touches no views.
     */
    public static ShopingOrderDetailActivity shopingOrderDetailActivity;
    private RelativeLayout store_details_rel;
    private ImageView goodsIconImg;
    private TextView titleText, goodsCurrentPriceTv,orderDesTv,
            goodsOrgPriceTv, goodNameTv,
            orderNoTv, createTimeTv, confTimeTv, allPayTv, useBalanceTv,
            paymentAmountTv, contactsNameTv, contactsPhoneTv, fullAddressTv,
            logisticsTv, logisticsNoTv, leaveMessageTv, storeNameTv,
            storePhoneTv, storeGoodsType,orderDeliveryFeeTv, orderState;
    private Button  confOrderButton, payOrderbButton, cancelOrderButton,
            assessmentOrderButton;
    /**
     * Loads the goods icon and the store avatar, showing the go_list_bg drawable while loading and
     * when loading fails.
     */
    public BitmapUtils bitmapUtils;
    /**
     * The confirmation dialog now on screen. Its button listeners dismiss through this field, not
     * through their dialog argument, so each onClick branch assigns it right after create() and
     * before show().
     */
    private CustomDialog customDialog;
    /**
     * One progress dialog shared by all four requests. The first request to run creates it and
     * later requests reuse it, so it is non-null by the time any callback uses it.
     */
    private ProgressDialog progress;
    private CircleImageView storeHeadImg;
    /**
     * orderNo comes from the intent extras; the other three ids are filled from the detail
     * response. Until that response arrives they stay empty, and clicks that forward them pass
     * empty strings.
     */
    private String orderNo = "", storeNo = "", goodsNo = "", sellerId = "";
    private String goodsIconUrl = "";
    private LinearLayout ly_shopping_all, delayLin;
    /**
     * Amounts kept from the last detail load. credit feeds the cancel toast, and the delivery fee
     * and unit price are forwarded to the payment screen.
     */
    private double orderDeliveryFeeD, credit, goodsCurrentPriceD;
    /**
     * Order total from the last detail load. It is shown in the confirm-receipt dialog and sent as
     * total_price to the payment screen, and it reads 0.0 before the first successful load.
     */
    double orderPriceD = 0.00;
    private String goodsName = "", storeName = "", storeLogo = "";
    /**
     * Number of goods in the order (goodsNum), shown in the total line and passed as buynum.
     */
    private int count = 0;
	private RelativeLayout bottomView;
	/**
	 * "0" means the buyer may still delay receipt; onClick checks it. Before the first load it is
	 * "", so a tap at that point shows the already-delayed toast instead of the dialog.
	 */
	private String delayReceiveFlag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static handle is set before BitmapUtils is built, because BitmapUtils is constructed
        // with it as its context.
        super.onCreate(savedInstanceState);
        shopingOrderDetailActivity = this;
        bitmapUtils = new BitmapUtils(shopingOrderDetailActivity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.go_list_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.go_list_bg);
        // The layout must be inflated before findView() looks up any ids. Loading the order is
        // left to onResume.
        setContentView(R.layout.activity_shoping_order_details);
        findView();
    }

    /**
     * Caches every view used later and registers this activity as their click listener, so all
     * taps reach the onClick switch. The one-argument findView it calls is inherited from a
     * superclass.
     */
    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("订单详情");
        findView(R.id.left_title_img).setOnClickListener(this);
        findView(R.id.delayed_text).setOnClickListener(this);
        findView(R.id.report_text).setOnClickListener(this);
        goodsIconImg = (ImageView) findView(R.id.goods_header_img);
        goodsCurrentPriceTv = (TextView) findView(R.id.goodsCurrentPrice_tv);
        goodsOrgPriceTv = (TextView) findView(R.id.goodsOrgPrice_tv);
        orderDesTv = (TextView) findView(R.id.tv_order_des);
        goodNameTv = (TextView) findView(R.id.goods_name_tv);
        orderNoTv = (TextView) findView(R.id.order_no_tv);
        createTimeTv = (TextView) findView(R.id.create_time_tv);
        confTimeTv = (TextView) findView(R.id.conf_time_tv);
        allPayTv = (TextView) findView(R.id.all_pay_tv);
        useBalanceTv = (TextView) findView(R.id.use_balance_tv);
        paymentAmountTv = (TextView) findView(R.id.paymentAmount_tv);
        orderDeliveryFeeTv = (TextView) findView(R.id.orderDeliveryFee_tv);
        orderState = (TextView) findView(R.id.order_state);
        contactsNameTv = (TextView) findView(R.id.contactsName_tv);
        contactsPhoneTv = (TextView) findView(R.id.contactsPhone_tv);
        fullAddressTv = (TextView) findView(R.id.fullAddress_tv);
        logisticsTv = (TextView) findView(R.id.logistics_tv);
        logisticsNoTv = (TextView) findView(R.id.logisticsNo_tv);
        storeHeadImg = (CircleImageView) findView(R.id.store_head_img);
        storeNameTv = (TextView) findView(R.id.store_name_tv);
        storeGoodsType = (TextView) findView(R.id.store_goods_type);
        storePhoneTv = (TextView) findView(R.id.store_phone_tv);
        leaveMessageTv = (TextView) findView(R.id.leave_message_tv);
        cancelOrderButton = (Button) findView(R.id.cancel_order);
        payOrderbButton = (Button) findView(R.id.pay_order);
        confOrderButton = (Button) findView(R.id.conf_order);
        assessmentOrderButton = (Button) findView(R.id.assessment_order);
        store_details_rel = (RelativeLayout) findView(R.id.store_details_rel);
        ly_shopping_all = (LinearLayout) findView(R.id.ly_shopping_all);
        store_details_rel.setOnClickListener(this);
        ly_shopping_all.setOnClickListener(this);
        payOrderbButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        paymentAmountTv.setOnClickListener(this);
        confOrderButton.setOnClickListener(this);
        assessmentOrderButton.setOnClickListener(this);
        bottomView = (RelativeLayout) findView(R.id.bottom_view);
        delayLin = (LinearLayout) findView(R.id.delay_lin);
    }

    /**
     * Reads the "orderNo" extra each time the screen resumes; an empty value skips the request and
     * leaves the views unfilled.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        orderNo = bundle.getString("orderNo");
        if (!orderNo.equals("")) {
            getStoreDetailInfo();
        }
    }

    /**
     * Reloading on every resume means that after returning from the payment, review or report
     * screens the status and buttons reflect the server's current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Fetches the order detail and renders it. The network check runs first, so offline users only
     * get a toast. The request carries the stored token header and fills memberId and orderNo into
     * the query string. All UI work happens in the success callback.
     */
    private void getStoreDetailInfo() {

        MyLog.v(TAG, "getCheckingHomework()");

        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources()
                    .getString(R.string.please_check_network));
            return;
        }

        // ProgressDialog.show displays the dialog at once. Making it cancelable lets the user
        // dismiss it with Back while the request is still running.
        if (progress == null) {
            progress = ProgressDialog.show(this, null,
                    getString(R.string.waiting));
            progress.setCancelable(true);
        }

        RequestParams params = new RequestParams();
        // Every request in this class sends the same JSON content type and the token saved in
        // CommonSettingProvider.
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token",
                CommonSettingProvider.MainSet.getToken(this));

        String memberId = CommonSettingProvider.MainSet.getMemberId(this);
        String url = "http://203.0.113.10:80/mobile/api/v1/morder/buyerOrderDetail?memberId=%s&orderNo=%s";
        // String.format fills the two placeholders in order; for example memberId "12" and orderNo
        // "A1" give a query of memberId=12&orderNo=A1.
        url = String.format(url, memberId, orderNo);

        MyLog.v(TAG, "url = " + url);

        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
                url, params, new RequestCallBack<String>() {

                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        // The reply may land after onDestroy has nulled the static handle;
                        // returning here skips all view updates in that case.
                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.dismiss();

                        // JsonUtil turns the body into nested maps and lists. Judging by the casts
                        // below, JSON numbers come back as Double, which is why ids, counts and
                        // flags go through double before int.
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result);

                        if (resultMap == null)
                            return;

                        // Unboxing assumes isSuccess is always present as a boolean in the reply.
                        boolean isSuccess = (Boolean) resultMap.get("isSuccess");

                        if (isSuccess) {
                            List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
                                    .get("data");

                            // Only the first element of the data list is rendered; any further
                            // elements are ignored.
                            if (dataList.get(0) != null) {
                                Map<String, Object> dataMap = (Map<String, Object>) dataList
                                        .get(0);
                                goodsIconUrl = (String) dataMap.get("goodsIconUrl");
                                // The id arrives as a Double and is cut down to an int string,
                                // e.g. 1024.0 becomes 1024 and then "1024".
                                sellerId = (int) ((double) ((Double) dataMap.get("sellerId")))
                                        + "";
                                // goodsNum 3.0 becomes 3 and is reused in the total line and in
                                // the pay intent.
                                count = (int) ((double) ((Double) dataMap.get("goodsNum")));
                                bitmapUtils.display(goodsIconImg, goodsIconUrl);
                                bitmapUtils.display(storeHeadImg,
                                        (String) dataMap.get("storeIconUrl"));
                                storeName = (String) dataMap.get("storeName");
                                storeLogo = (String) dataMap.get("storeLogo");
                                goodsName = (String) dataMap.get("goodsName");
                                goodNameTv.setText(goodsName);
                                orderDesTv.setText((String) dataMap.get("goodsDesc"));

                                goodsCurrentPriceD = (Double) dataMap.get("goodsCurrentPrice");
                                // The unit price is concatenated as is, without changeDouble, so
                                // 19.9 shows as "￥19.9".
                                goodsCurrentPriceTv.setText("￥"
                                        + goodsCurrentPriceD);
                                double goodsOrgPriceD = (Double) dataMap.get("goodsOrgPrice");
                                goodsOrgPriceTv.setText("￥" + goodsOrgPriceD);
                                // 中划线
                                goodsOrgPriceTv.getPaint().setFlags(
                                        Paint.STRIKE_THRU_TEXT_FLAG);
                                orderNoTv.setText((String) dataMap.get("orderNo"));
                                createTimeTv.setText((String) dataMap
                                        .get("createDt"));
                                // The receipt-time row is visible only when receiveDt is a
                                // non-empty string; the text is set below either way.
                                if ((String) dataMap.get("receiveDt")!=null && !((String) dataMap.get("receiveDt")).equals("")) {
                                	findView(R.id.comf_time_lin).setVisibility(View.VISIBLE);
								}else {
									findView(R.id.comf_time_lin).setVisibility(View.GONE);
								}
                                confTimeTv
                                        .setText((String) dataMap.get("receiveDt"));
                                orderDeliveryFeeD = (Double) dataMap
                                        .get("orderDeliveryFee");
                                double goodsTotalPrice = (Double) dataMap
                                        .get("goodsTotalPrice");
                                credit = (Double) dataMap
                                        .get("credit");
                                // Credit is shown as a raw double with the yuan suffix, e.g. 5.0
                                // shows as "5.0元".
                                useBalanceTv.setText(credit
                                        + "元");
                                double paymentAmount = (Double) dataMap
                                        .get("paymentAmount");

                                // changeDouble rounds to two decimals but returns a double, so
                                // trailing zeros are lost: 12.5 shows as "12.5元".
                                paymentAmountTv.setText(changeDouble(paymentAmount) + "元");

                                orderPriceD = (Double) dataMap
                                        .get("orderPrice");

                                // For example orderPrice 59.0, goodsNum 2 and fee 10.0 render as
                                // "59.0元(共2件，运费10.0元)".
                                allPayTv.setText(changeDouble(orderPriceD)
                                        + "元" + "(共" + count + "件，" + "运费"
                                        + changeDouble(orderDeliveryFeeD) + "元)");

                                orderDeliveryFeeTv.setText("(含运费"
                                        + orderDeliveryFeeD + "元)");
                                contactsNameTv.setText((String) dataMap
                                        .get("contactsName"));
                                contactsPhoneTv.setText((String) dataMap
                                        .get("contactsPhone"));
                                fullAddressTv.setText((String) dataMap
                                        .get("fullAddress"));

                                // A missing or empty carrier name falls back to the "暂无物流"
                                // placeholder text.
                                if ((String) dataMap.get("logistics")!=null && !((String) dataMap.get("logistics")).equals("")) {
                                	logisticsTv
                                    .setText((String) dataMap.get("logistics"));
								}else {
									logisticsTv
		                            .setText("暂无物流");
								}
                                // The tracking number falls back to the same placeholder, and only
                                // that fallback recolours the text to the mid gray.
                                if ((String) dataMap.get("logisticsNo")!=null && !((String) dataMap.get("logisticsNo")).equals("")) {
                                    logisticsNoTv
                                    .setText((String) dataMap.get("logisticsNo"));
                                }else {
                                    logisticsNoTv
                                            .setText("暂无物流");
                                    logisticsNoTv.setTextColor(getResources().getColor(R.color.zpy_txt_gray_mid));
                                }


                                // With no buyer remark, both remark rows are hidden rather than
                                // left showing an empty message.
                                if ((String) dataMap.get("orderRemark")!=null && !((String) dataMap.get("orderRemark")).equals("")) {
                                	leaveMessageTv.setText((String) dataMap
                                        .get("orderRemark")); 	
								}else {
	    	                        findView(R.id.leave_message_lin2).setVisibility(View.GONE);
	    	                        findView(R.id.leave_message_lin1).setVisibility(View.GONE);
								}
                                storeNameTv.setText((String) dataMap
                                        .get("storeName"));
                                storePhoneTv.setText((String) dataMap
                                        .get("storePhone"));

                                storeNo = (String) dataMap.get("storeNo");
                                goodsNo = (String) dataMap.get("goodsNo");
                                // The status arrives as a Double and becomes a string, e.g. 2.0
                                // becomes "2". This local variable shadows the orderState TextView
                                // field, which is why the branches below reach the field through
                                // ShopingOrderDetailActivity.this.
                                String orderState = String.valueOf((int) ((double) ((Double) dataMap
                                        .get("orderStatus"))));

                                String commentFlag = String.valueOf((int) ((double) ((Double) dataMap
                                        .get("commentFlag"))));

                                // Kept in the field so the delayed_text click can check whether a
                                // delay is still allowed.
                                delayReceiveFlag = String.valueOf((int) ((double) ((Double) dataMap
                                        .get("delayReceiveFlag"))));

                                // Status mapping: 0 shows pay and cancel; 1 hides the bottom bar;
                                // 2 shows confirm-receipt and the delay row; 3 and 4 show review
                                // only while commentFlag is "0"; 5, 6 and 7 hide the bar. Any
                                // other value leaves visibility as it was before.
                                if (orderState.equals("0")) {
                                    ShopingOrderDetailActivity.this.orderState
                                            .setText("待付款");
                                    // Each branch that shows the bottom bar also hides the buttons
                                    // that belong to other states, because a reload may change
                                    // status on the same view instance.
                                    bottomView.setVisibility(View.VISIBLE);
                                    payOrderbButton.setVisibility(View.VISIBLE);
                                    cancelOrderButton.setVisibility(View.VISIBLE);
                                    assessmentOrderButton.setVisibility(View.GONE);
                                    confOrderButton.setVisibility(View.GONE);
                                    delayLin.setVisibility(View.GONE);
                                } else if (orderState.equals("1")) {
                                    ShopingOrderDetailActivity.this.orderState
                                            .setText("待发货");
                                    bottomView.setVisibility(View.GONE);
                                    delayLin.setVisibility(View.GONE);


                                } else if (orderState.equals("2")) {
                                	bottomView.setVisibility(View.VISIBLE);
                                    ShopingOrderDetailActivity.this.orderState
                                            .setText("待收货");
                                    confOrderButton.setVisibility(View.VISIBLE);
                                    payOrderbButton.setVisibility(View.GONE);
                                    cancelOrderButton.setVisibility(View.GONE);
                                    assessmentOrderButton.setVisibility(View.GONE);
                                    // The delay/report row is visible only while the order awaits
                                    // receipt.
                                    delayLin.setVisibility(View.VISIBLE);
                                } else if (orderState.equals("3")) {
                                    ShopingOrderDetailActivity.this.orderState
                                            .setText("已完成");
                                    delayLin.setVisibility(View.GONE);
                                    // In the completed states, the bottom bar with its review
                                    // button appears only when commentFlag is "0"; otherwise the
                                    // whole bar is hidden.
                                    if (commentFlag.equals("0")) { //未评论
                                        assessmentOrderButton.setVisibility(View.VISIBLE);
                                        bottomView.setVisibility(View.VISIBLE);
                                        confOrderButton.setVisibility(View.GONE);
                                        payOrderbButton.setVisibility(View.GONE);
                                        cancelOrderButton.setVisibility(View.GONE);
                                    }else {
                                        assessmentOrderButton.setVisibility(View.GONE);
                                        bottomView.setVisibility(View.GONE);
                                    }

                                } else if (orderState.equals("4")) {
                                    ShopingOrderDetailActivity.this.orderState
                                            .setText("已完成");
                                    delayLin.setVisibility(View.GONE);
                                    if (commentFlag.equals("0")) { //未评论
                                        assessmentOrderButton.setVisibility(View.VISIBLE);
                                        bottomView.setVisibility(View.VISIBLE);
                                        confOrderButton.setVisibility(View.GONE);
                                        payOrderbButton.setVisibility(View.GONE);
                                        cancelOrderButton.setVisibility(View.GONE);
                                    }else {
                                        assessmentOrderButton.setVisibility(View.GONE);
                                        bottomView.setVisibility(View.GONE);
                                    }

                                } else if (orderState.equals("5")) {
                                    ShopingOrderDetailActivity.this.orderState
                                            .setText("已退货(未退款)");
                                    bottomView.setVisibility(View.GONE);
                                    delayLin.setVisibility(View.GONE);
                                } else if (orderState.equals("6")) {
                                    ShopingOrderDetailActivity.this.orderState
                                            .setText("已退款");
                                    bottomView.setVisibility(View.GONE);
                                    delayLin.setVisibility(View.GONE);
                                } else if (orderState.equals("7")) {
                                    ShopingOrderDetailActivity.this.orderState
                                            .setText("已取消");
                                    bottomView.setVisibility(View.GONE);
                                    delayLin.setVisibility(View.GONE);
                                }
                            }

                            String resultMsg = (String) resultMap
                                    .get("resultMsg");
                            int total = (int) ((double) ((Double) resultMap
                                    .get("total")));

                        } else {
                            // On failure, status is read the same way, e.g. -1.0 becomes "-1".
                            String states = String.valueOf((int) ((double) ((Double) resultMap
                                    .get("status"))));
                            if (states.equals("-1")) { // 用户身份信息出错,清空数据库
                                // The dialog asks the user to confirm before personal data is
                                // wiped.
                                AlertDialogUI builder = new AlertDialogUI(
                                        ShopingOrderDetailActivity.this);
                                builder.setMessage(ShopingOrderDetailActivity.this
                                        .getResources().getString(
                                                R.string.cleanPerson));
                                builder.setPositiveButton("确定",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Confirming clears the stored personal data and
                                                // finishes this screen plus the order list and
                                                // personal center screens if their static handles
                                                // are still set.
                                                builder.dismiss();
                                                ClearPersonalData
                                                        .clearPersonalData(ShopingOrderDetailActivity.this);
                                                shopingOrderDetailActivity.finish();
                                                if (MyOrdersRootActivity2.myOrdersRootActivity2 != null)
                                                    MyOrdersRootActivity2.myOrdersRootActivity2
                                                            .finish();

                                                if (PersonalCenterActivity.personalCenterActivity != null)
                                                    PersonalCenterActivity.personalCenterActivity
                                                            .finish();
                                            }
                                        });
                            } else {
                                // Any other failure status shows the server's resultMsg in a
                                // warning toast.
                                String errorInfo = (String) resultMap
                                        .get("resultMsg");
                                CustomToast.show(shopingOrderDetailActivity,
                                        R.drawable.toast_worning, errorInfo);
                            }
                        }
                    }

                    // Runs once the request starts. progress was created before send, so showing
                    // it here is safe to call again even if it is already visible.
                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");

                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.show();
                    }

                    // A transport failure only dismisses the progress dialog; the views keep their
                    // previous contents.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);

                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.dismiss();
                    }
                });
    }

    /**
     * Cancels the order by POSTing memberId and orderNo as a UTF-8 JSON body. It is only reached
     * from the OK button of the cancel dialog, and it uses the same network check, progress dialog
     * and token header as the detail load.
     */
    private void cancelOrder() {

        MyLog.v(TAG, "getCheckingHomework()");

        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources()
                    .getString(R.string.please_check_network));
            return;
        }

        if (progress == null) {
            progress = ProgressDialog.show(this, null,
                    getString(R.string.waiting));
            progress.setCancelable(true);
        }

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token",
                CommonSettingProvider.MainSet.getToken(this));

        String memberId = CommonSettingProvider.MainSet.getMemberId(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", memberId);
        jsonObject.addProperty("orderNo", orderNo);
        try {
            // The Gson JsonObject is serialised to a string and sent as the request body, encoded
            // with MyConfig.CHARSET_UTF8.
            params.setBodyEntity(new StringEntity(jsonObject.toString(),
                    MyConfig.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "http://203.0.113.10:80/mobile/api/v1/morder/cancelOrder";

        MyLog.v(TAG, "url = " + url);

        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
                url, params, new RequestCallBack<String>() {

                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.dismiss();

                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result);

                        if (resultMap == null)
                            return;

                        boolean isSuccess = (Boolean) resultMap.get("isSuccess");

                        if (isSuccess) {

                            String resultMsg = (String) resultMap
                                    .get("resultMsg");

                            String toast = "";
                            // credit comes from the last detail load. With credit 0 the toast only
                            // says the order was cancelled; with 5.0 it reads "您已经取消此订单5.0积分"
                            // followed by a line saying the points were returned.
                            if (credit == 0) {
                                toast = "您已经取消此订单";
                            } else {
                                toast = "您已经取消此订单" + credit
                                        + "积分" + "\n" + "已返还至您的账户";
                            }

                            CustomToast
                                    .show(ShopingOrderDetailActivity.this,
                                            R.drawable.toast_right, toast);

                            // Called only after a successful cancel and the toast; a failed cancel
                            // keeps the user on this screen with an error toast.
                            jumpBack1Second();

                        } else {
                            String errorInfo = (String) resultMap
                                    .get("resultMsg");
                            CustomToast.show(shopingOrderDetailActivity,
                                    R.drawable.toast_worning, errorInfo);
                        }
                    }

                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");

                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);

                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.dismiss();
                    }
                });
    }

    /**
     * Confirms receipt for this order with the same POST body as cancelOrder. It is reached only
     * from the OK button of the confirm-receipt dialog.
     */
    private void confirmReceive() {
        MyLog.v(TAG, "getCheckingHomework()");

        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(shopingOrderDetailActivity, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
            return;
        }

        if (progress == null) {
            progress = ProgressDialog.show(this, null,
                    getString(R.string.waiting));
            progress.setCancelable(true);
        }

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token",
                CommonSettingProvider.MainSet.getToken(this));

        String memberId = CommonSettingProvider.MainSet.getMemberId(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", memberId);
        jsonObject.addProperty("orderNo", orderNo);
        try {
            params.setBodyEntity(new StringEntity(jsonObject.toString(),
                    MyConfig.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "http://203.0.113.10:80/mobile/api/v1/morder/confirmReceive";

        MyLog.v(TAG, "url = " + url);

        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
                url, params, new RequestCallBack<String>() {

                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.dismiss();

                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result);

                        if (resultMap == null)
                            return;

                        boolean isSuccess = (Boolean) resultMap.get("isSuccess");

                        if (isSuccess) {

                            String resultMsg = (String) resultMap
                                    .get("resultMsg");

                            CustomToast.show(shopingOrderDetailActivity,
                                    R.drawable.toast_right, resultMsg);

                            // On success the detail is reloaded so the status text and buttons
                            // switch to the server's new state without leaving the screen.
                            getStoreDetailInfo();

                        } else {
                            String errorInfo = (String) resultMap
                                    .get("resultMsg");
                            CustomToast.show(shopingOrderDetailActivity,
                                    R.drawable.toast_worning, errorInfo);
                        }
                    }

                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");

                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);

                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.dismiss();
                    }
                });
    }

    /**
     * Asks the server to extend the receipt deadline for this order. It is reached only when
     * delayReceiveFlag was "0" and the user accepted the dialog.
     */
    private void delayReceive() {
        MyLog.v(TAG, "getCheckingHomework()");

        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources()
                    .getString(R.string.please_check_network));
            return;
        }

        if (progress == null) {
            progress = ProgressDialog.show(this, null,
                    getString(R.string.waiting));
            progress.setCancelable(true);
        }

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token",
                CommonSettingProvider.MainSet.getToken(this));

        String memberId = CommonSettingProvider.MainSet.getMemberId(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", memberId);
        jsonObject.addProperty("orderNo", orderNo);
        try {
            params.setBodyEntity(new StringEntity(jsonObject.toString(),
                    MyConfig.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "http://203.0.113.10:80/mobile/api/v1/morder/delayReceive";

        MyLog.v(TAG, "url = " + url);

        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
                url, params, new RequestCallBack<String>() {

                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.dismiss();

                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
                                .jsonToMap(responseInfo.result);

                        if (resultMap == null)
                            return;

                        boolean isSuccess = (Boolean) resultMap.get("isSuccess");

                        if (isSuccess) {

                            String resultMsg = (String) resultMap
                                    .get("resultMsg");

                            // Success only shows a toast; delayReceiveFlag is not updated until
                            // the next detail load, such as the one on the next onResume.
                            CustomToast.show(shopingOrderDetailActivity,
                                    R.drawable.toast_right, resultMsg);

                        } else {
                            String errorInfo = (String) resultMap
                                    .get("resultMsg");
                            CustomToast.show(shopingOrderDetailActivity,
                                    R.drawable.toast_worning, errorInfo);
                        }
                    }

                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");

                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);

                        if (shopingOrderDetailActivity == null) {
                            return;
                        }
                        progress.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Nulling the static handle before super.onDestroy makes any request still in flight skip
        // its UI work when it returns.
        shopingOrderDetailActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Routes taps on every view registered in findView(); a registered view with no case here
        // does nothing.
        switch (v.getId()) {
            case R.id.cancel_order:
                // Cancelling needs a confirmation; OK starts cancelOrder and then dismisses the
                // dialog held in customDialog.
                CustomDialog.Builder builderCan = new CustomDialog.Builder(this);
                builderCan.setMessage("你即将取消此订单");
                builderCan.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder();
                        customDialog.dismiss();
                    }
                });
                builderCan.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        customDialog.dismiss();
                    }
                });
                customDialog = builderCan.create();
                customDialog.show();
                break;
            // The title bar back image simply finishes this screen.
            case R.id.left_title_img:
                finish();
                break;
            // Opens the goods detail screen with goodsNo, which is empty until the order detail
            // has loaded.
            case R.id.ly_shopping_all:
                Intent intent = new Intent();
                intent.setClass(this, ShoppingDetailsActivity.class);
                intent.putExtra("goodsNo", goodsNo);
                startActivity(intent);
                break;
            // Opens the store page using the storeNo taken from the detail response.
            case R.id.store_details_rel:
                Intent intentLin = new Intent();
                intentLin.setClass(this, StoreDetailsActivity.class);
                intentLin.putExtra("storeNo", storeNo);
                startActivity(intentLin);
                break;
            case R.id.delayed_text: //延时收货
            	// A delay is offered only when the server's flag is "0"; any other value,
            	// including "" before loading, gets the already-delayed warning.
            	if (delayReceiveFlag.equals("0")) {
                	CustomDialog.Builder builder1 = new CustomDialog.Builder(this);
                    // The dialog text tells the buyer that a delay lasts 5 days and that they
                    // should contact the seller.
                    builder1.setMessage("延时收货为5天，请及时联系\n卖家");
                    builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	delayReceive();
                            customDialog.dismiss();
                        }
                    });
                    builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            customDialog.dismiss();
                        }
                    });
                    customDialog = builder1.create();
                    customDialog.show();
				}else {
	                CustomToast.show(this, R.drawable.toast_worning, "你已经延迟收货了");
				}
                break;
            case R.id.report_text: { //举报
            	// Opens the report screen with this order's number and store number.
            	Intent intent2 = new Intent(this, ReportActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("orderNo", orderNo);
        		bundle.putString("storeNo", storeNo);
        		intent2.putExtras(bundle);
        		startActivity(intent2);
			}
                break;
            case R.id.pay_order:  //付款状态
                // Hands the payment screen everything it needs to pay for the pending order. Note
                // the mixed types: buynum is an int, total_price and goodsCurrentPrice are
                // doubles, and deliveryFee is a string such as "10.0".
                Intent intentPay = new Intent();
                intentPay.setClass(this, BuyDetailsActivity.class);
                intentPay.putExtra("storeName", storeName);
                intentPay.putExtra("storeLogo", storeLogo);
                intentPay.putExtra("buynum", count);
                intentPay.putExtra("orderNo", orderNo);
                intentPay.putExtra("total_price", orderPriceD);
                intentPay.putExtra("goodsCurrentPrice", goodsCurrentPriceD);
                intentPay.putExtra("deliveryFee", orderDeliveryFeeD + "");
                intentPay.putExtra("goodsIcon", goodsIconUrl);
                intentPay.putExtra("goodsName", goodsName);
                intentPay.putExtra("goodsId", goodsNo);
                intentPay.putExtra("storeNo", storeNo);
                intentPay.putExtra("sellerId", sellerId);
                startActivity(intentPay);
                break;
            case R.id.conf_order: // 确认收货
            	CustomDialog.Builder builderConf = new CustomDialog.Builder(this);
                // The message embeds the raw total, e.g. orderPriceD 59.0 gives
                // "...系统将会向商家支付59.0元".
                builderConf.setMessage("你即将确认收货，系统将会向商家支付"+orderPriceD+"元");
                builderConf.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	confirmReceive();
                        customDialog.dismiss();
                    }
                });
                builderConf.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        customDialog.dismiss();
                    }
                });
                customDialog = builderConf.create();
                customDialog.show();
                break;
            case R.id.assessment_order: //评价
                // Opens the review screen with the order and goods numbers; the button is visible
                // only for completed, unreviewed orders.
                Intent intentAss = new Intent(this,	AssessmentShopingActivity.class);
        		Bundle bundleAss = new Bundle();
        		bundleAss.putString("orderNo", orderNo);
        		bundleAss.putString("goodsNo", goodsNo);
        		intentAss.putExtras(bundleAss);
        		startActivity(intentAss);
                break;
        }
    }
    

    /**
     * Rounds a price to two decimals by formatting and parsing it back. US symbols keep the
     * decimal point a dot on every device locale, so the parse does not fail. The pattern's
     * trailing space is removed by Double.parseDouble, which trims whitespace. For example 3.14159
     * becomes "3.14 " and then 3.14, while 12.5 becomes "12.50 " and then 12.5.
     */
    public double changeDouble(Double dou) {
        NumberFormat nf = new DecimalFormat("0.00 ", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(Double.parseDouble(nf.format(dou)));
    }



}
