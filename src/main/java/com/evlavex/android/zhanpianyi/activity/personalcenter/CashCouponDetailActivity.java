/*
 * Shows one voucher order: a header with title, total paid, count, validity dates and store cover,
 * and under it the order's codes whose status is 0. The order comes either as the first map of a
 * serialized "mapList" extra or, when that extra is absent, from a GET by "id". Both paths end in
 * initData, which fills the header and then calls getConfirmed to fetch the codes. getConfirmed
 * stores every returned code in dataList, and the refund button passes that list to
 * MyReimburseActivity along with currentPrice. The static cashCouponDetailActivity is set in
 * onCreate and cleared in onDestroy, and the request callbacks check it before dismissing dialogs
 * or updating views.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.adapter.CashCouponConfirmedCodeAdapter;
import com.evlavex.android.zhanpianyi.adapter.QRCodeAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.AbListView;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 代金卷详情
 */
public class CashCouponDetailActivity extends BaseBackActivity {
    /**
     * Set in onCreate and nulled in onDestroy; the network callbacks test it to see whether the
     * screen still exists.
     */
    public static CashCouponDetailActivity cashCouponDetailActivity;
    private Context context;
    public static final String TAG = CashCouponDetailActivity.class.getSimpleName();
    private TextView titleText;
    public BitmapUtils bitmapUtils;
    /**
     * Parsed from the order map; currentPrice is the unit price, multiplied by count for the shown
     * total and passed on to the refund screen.
     */
    public double orgPrice, currentPrice;
    private CircleImageView headmg;
    private AbListView mListView;
    private View topView;
    private TextView cashcouponName;
    private RelativeLayout cashcouponRel;
    private TextView cashPrice;
    private TextView cashCount;
    private TextView cashcouponDate;
    private AbListView listConfirmedCode;
    private LinearLayout main2;
    /**
     * Taken from the order and sent to MerchantsActivity when the header row is tapped.
     */
    private int storeId;

    private LayoutInflater mInflater;
    private QRCodeAdapter qrCodeAdapter;
    /**
     * workData is the empty list behind the first QRCodeAdapter; dataList holds every code
     * returned by the codes request.
     */
    private List<Map<String, Object>> workData, dataList;
    private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
    /**
     * Only the codes whose status is 0, shown in the main list under the header.
     */
    private List<Map<String, Object>> dataListQrCode = new ArrayList<Map<String, Object>>();
    private CashCouponConfirmedCodeAdapter codeAdapter;
    private Button refundBtn;
    /**
     * Read from the order; only when it is true does the refund button become visible.
     */
    private boolean isRefundable = false;
    private Intent intent;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashcoupon_detail);
        context = this;
        cashCouponDetailActivity = this;
        bitmapUtils = new BitmapUtils(context);
        // findView inflates the header view with this inflater, so the inflater has to exist
        // before findView runs.
        if (mInflater == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        findView();
        // Runs after findView because initData writes into the views found there.
        GetData();
    }

    /**
     * 读取传入的订单数据，没有时按id请求订单详情
     */
    private void GetData() {
        // Only the first element of mapList is used.
        listMap = (List<Map<String, Object>>) getIntent().getSerializableExtra("mapList");
        if (listMap != null) {
            initData(listMap.get(0));
        } else {
            // This fallback reads "id" from the extras, so the caller must supply it whenever
            // mapList is absent.
            String id = getIntent().getExtras().getString("id");
            getOrderDetails(id);
        }
    }

    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        findView(R.id.left_title_img).setOnClickListener(this);
        mListView = (AbListView) findView(R.id.list);
        refundBtn = (Button) findView(R.id.cancel_order);
        refundBtn.setOnClickListener(this);

        // The header is added to mListView as a header view, so it scrolls together with the code
        // list; it is added before setAdapter.
        topView = mInflater.inflate(R.layout.cashcoupon_detail_top, null);
        cashcouponRel = (RelativeLayout) topView.findViewById(R.id.cashcoupon_rel);
        cashcouponRel.setOnClickListener(this);
        cashcouponName = (TextView) topView.findViewById(R.id.cashcoupon_name);
        cashPrice = (TextView) topView.findViewById(R.id.cash_price);
        cashCount = (TextView) topView.findViewById(R.id.cash_count);
        cashcouponDate = (TextView) topView.findViewById(R.id.cashcoupon_date);
        headmg = (CircleImageView) topView.findViewById(R.id.cashcoupon_img);
        main2 = (LinearLayout) topView.findViewById(R.id.main2);
        listConfirmedCode = (AbListView) topView.findViewById(R.id.list_confirmed_code);
        workData = new ArrayList<Map<String, Object>>();
        qrCodeAdapter = new QRCodeAdapter(this, workData, 2);
        mListView.addHeaderView(topView);
        mListView.setAdapter(qrCodeAdapter);
    }

    /**
     * 设置初始数据
     */
    private void initData(Map<String, Object> map) {
        // The id arrives as a JSON number held as a Double; for example 123.0 becomes "123", which
        // goes into the codes URL.
        String id = String.valueOf(((Double) map.get("id")).intValue());
        isRefundable = (Boolean) map.get("isRefundable");
        orgPrice = Double.parseDouble(map.get("originalPrice").toString());
        currentPrice = Double.parseDouble(map.get("currentPrice").toString());
        double count = Double.parseDouble(map.get("count").toString());
        // For example a currentPrice of 25.5 and a count of 3 give a total of 76.5.
        double allPrice = currentPrice * count;
        int status = (int) Double.parseDouble(map.get("status").toString());
        titleText.setText("代金券详情");
        cashcouponName.setText(map.get("refTitle").toString());
        cashPrice.setText(changeDouble(allPrice) + "");
        cashCount.setText(((int) count) + "");
        // The start and end dates are shown as received, joined by "-".
        cashcouponDate.setText(map.get("startDate") + "-" + map.get("endDate"));
        bitmapUtils.display(headmg, map.get("storeCover") + "");
        storeId = ((Double) map.get("storeId")).intValue();

        // The codes are fetched for every order shown, whichever path supplied the order.
        getConfirmed(id);
        if (isRefundable) {
            refundBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取订单详情
     */

    private void getOrderDetails(String id) {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            // Each request creates a new dialog and replaces the field, so onStart and the dismiss
            // calls act on the most recent one.
            progress = ProgressDialog.show(this, null, getString(R.string.waiting));
            progress.setCancelable(true);
            String token = CommonSettingProvider.MainSet.getToken(this);
            RequestParams params = new RequestParams();
            params.addHeader("token", token);
            String url = "http://203.0.113.10:80/mobile/api/v1/coupon/order/%s";
            url = String.format(url, id);
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    if (cashCouponDetailActivity != null) {
                        progress.dismiss();
                        Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            MyLog.v(TAG, "resultMap=" + resultMap);
                            String error;
                            // A string "error" value is used as the result code when present;
                            // otherwise the numeric "status" is truncated to an int string and
                            // compared with "1".
                            if (resultMap.get("error") instanceof String) {
                                error = (String) resultMap.get("error");
                            } else {
                                error = String.valueOf(((Double) resultMap.get("status")).intValue());
                            }
                            if (error.equals("1")) {
                                Map<String, Object> map1 = (Map<String, Object>) resultMap.get("order");

                                // The order from the response goes through the same initData as an
                                // order passed in the intent.
                                initData(map1);
                            } else {
                                String errorInfo = (String) resultMap.get("message");
                                CustomToast.show(CashCouponDetailActivity.this, R.drawable.toast_worning, errorInfo);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (cashCouponDetailActivity != null) {
                        progress.show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (cashCouponDetailActivity != null) {
                        progress.dismiss();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_order: {
                // Hands all codes and the unit price to MyReimburseActivity, then closes this
                // screen.
                Intent intent = new Intent();
                intent.setClass(this, MyReimburseActivity.class);
                intent.putExtra("voucherList", (Serializable) dataList);
                intent.putExtra("currentPrice", currentPrice);
                startActivity(intent);
                this.finish();
                break;
            }
            case R.id.left_title_img:
                finish();
                break;
            case R.id.cashcoupon_rel: {
                // Tapping the header row opens the store page with defaultTab set to 2.
                Intent intent = new Intent();
                intent.setClass(this, MerchantsActivity.class);
                intent.putExtra("storeId", storeId);
                intent.putExtra("defaultTab", 2);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取代金圈确认码列表
     */

    private void getConfirmed(String id) {
        MyLog.v(TAG, "getConfirmed ()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            progress = ProgressDialog.show(this, null, getString(R.string.waiting));
            progress.setCancelable(true);

            String token = CommonSettingProvider.MainSet.getToken(this);

            RequestParams params = new RequestParams();
            params.addHeader("token", token);
            String url = "http://203.0.113.10:80/mobile/api/v1/coupon/order/%s/codes";
            url = String.format(url, id);
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (cashCouponDetailActivity != null) {
                        progress.dismiss();
                        Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            String status;
                            if (resultMap.get("status") instanceof String) {
                                status = (String) resultMap.get("status");
                            } else {
                                status = String.valueOf(((Double) resultMap.get("status")).intValue());
                            }
                            MyLog.v(TAG, "status = " + status);
                            if (status.equals("1")) {
                                // Kept in a field because the refund button later passes this list
                                // on.
                                dataList = (List<Map<String, Object>>) resultMap.get("codes");

                                if (codeAdapter == null) {
                                    // The adapter is built over dataList when the first successful
                                    // response arrives.
                                    codeAdapter = new CashCouponConfirmedCodeAdapter(CashCouponDetailActivity.this, dataList);
                                }

                                listConfirmedCode.setAdapter(codeAdapter);

                                // Copies the codes with status 0 into dataListQrCode; for statuses
                                // [0, 1, 0] the first and third codes are kept, and the main list
                                // is given a QRCodeAdapter over that filtered list.
                                for (int i = 0; i < dataList.size(); i++) {
                                    int j = ((Double) dataList.get(i).get("status")).intValue();
                                    String result = String.valueOf(j);
                                    if (result.equals("0")) {
                                        dataListQrCode.add(dataList.get(i));
                                    }
                                    mListView
                                            .setAdapter(new QRCodeAdapter(CashCouponDetailActivity.this, dataListQrCode, 2));
                                }
                            } else {
                                // On a non-success status the server's message is shown as a
                                // toast.
                                String errorInfo = (String) resultMap.get("message");
                                CustomToast.show(CashCouponDetailActivity.this, R.drawable.toast_right, errorInfo);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (cashCouponDetailActivity != null) {
                        progress.dismiss();
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (context != null) {
                        progress.show();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks find the reference null and leave the views alone.
        cashCouponDetailActivity = null;
        super.onDestroy();
    }

    /**
     * Formats with one decimal place and parses the text back, so the value is rounded to one
     * decimal; for example 76.56 gives 76.6. The US symbols make the decimal separator a dot, so
     * Double.valueOf can parse the text on any device locale.
     */
    public double changeDouble(Double dou) {
        NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(nf.format(dou));
    }
}
