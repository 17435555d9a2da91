/*
 * Shows one ordinary order's details and lets the user act on it. Order data arrives either as a
 * list of maps in the launching intent or from a GET request keyed by the "id" extra. Both paths
 * end in initUIData, which fills the views and switches the visible controls by the order status.
 * From there the user can open the store, dial it, report the order, rate it or cancel it by POST.
 * The static self-reference is set in onCreate and cleared in onDestroy, and the network callbacks
 * check it before touching the screen.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.CommonBuyActivity;
import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommonOrderDetailActivity extends BaseBackActivity {

    /**
     * Points at the live screen between onCreate and onDestroy and is null otherwise. Callbacks
     * and dialog handlers use it to tell whether the screen still exists.
     */
    public static MyCommonOrderDetailActivity myCommonOrderDetailActivity;
    private TextView titleView;
    private TextView orderNoView;
    private TextView orderActaulPayView;
    private TextView orderTimeView;
    private TextView orderPriceView;
    private TextView orderPointView;
    private TextView storeNameView;
    private TextView storeAddressView;
    private TextView cancelOrderView;
    private TextView consumeNumbView;
    private ProgressDialog progress;
    private LinearLayout commentBottomLinear;
    private LinearLayout jubaoLinear;
    private TextView statusView;
    private LinearLayout commentVoucherLinear;
    private TextView commentVoucherView;

    /**
     * Order status from the data map: 1 is paid, 0 is not yet handled by the merchant. Other
     * values change no visibility here.
     */
    private int status;
    /**
     * Store id, parsed from the map's numeric value; for example 42.0 becomes 42. It is sent to
     * the store screen and the rating screen.
     */
    private int storeId;
    /**
     * Numeric order id set by initUIData. The cancel request and the rating screen both use it, so
     * they rely on data having been loaded first.
     */
    private int id;
    private TextView commentView;
    private LinearLayout commentOrderLinear;
    private TextView confirmCodeView;
    private LinearLayout commentStoreLinear;

    /**
     * 确认码
     */
    private String confirmationCode;
    /**
     * 生成二维码图片
     */
    private ImageView consumQrImg;
    private LinearLayout llyqrLinear;

    //联系电话
    private String PhoneNumb;
    private ImageView imagePhone;
    /**
     * Holds the order id as text. It is first read from the intent's "id" extra, then overwritten
     * by initUIData with the id taken from the data.
     */
    private String commonId;
    /**
     * Order amount as text, copied from "consumeAmount" before the QR payload is built.
     */
    private String ordermoney = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_order);
        // Must be set before any request is sent, because the callbacks do nothing while this
        // reference is null.
        myCommonOrderDetailActivity = this;
        findview();
        GetData();
    }

    private void findview() {

        commentStoreLinear = (LinearLayout) findView(R.id.comment_store_line);
        findView(R.id.left_title_img).setOnClickListener(this);
        commentStoreLinear.setOnClickListener(this);
        findView(R.id.comment_jubao).setOnClickListener(this);
        commentVoucherLinear = (LinearLayout) findView(R.id.comment_voucher_linear);
        commentOrderLinear = (LinearLayout) findView(R.id.comment_order_linear);
        orderActaulPayView = (TextView) findView(R.id.actual_consumption);
        titleView = (TextView) findView(R.id.title_text);
        imagePhone = (ImageView) findView(R.id.imgPhone);
        orderNoView = (TextView) findView(R.id.xiaofeidan);
        orderTimeView = (TextView) findView(R.id.consumeDate);
        orderPriceView = (TextView) findView(R.id.consumeAmount);
        orderPointView = (TextView) findView(R.id.my_consumption_credit);

        storeNameView = (TextView) findView(R.id.storeName);
        storeAddressView = (TextView) findView(R.id.storeAddress);

        jubaoLinear = (LinearLayout) findView(R.id.comment_jubao);
        statusView = (TextView) findView(R.id.comment_status);

        consumeNumbView = (TextView) findView(R.id.xiaofeiqueren);

        commentView = (TextView) findView(R.id.btn_comment);
        llyqrLinear = (LinearLayout) findView(R.id.comment_lly_qr);
        consumQrImg = (ImageView) findView(R.id.comment_consum_qr);
        commentBottomLinear = (LinearLayout) findView(R.id.comment_Bottom);
        commentVoucherView = (TextView) findView(R.id.comment_voucher);

        confirmCodeView = (TextView) findView(R.id.confirm_code);
        cancelOrderView = (TextView) findView(R.id.btn_cancel);
        jubaoLinear.setOnClickListener(this);
        cancelOrderView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        imagePhone.setOnClickListener(this);
        titleView.setText("订单详情");
    }

    /**
     * A serialized "mDataMap" list takes priority, and only its first element is shown. Without
     * it, the "id" extra drives a network fetch.
     */
    private void GetData() {
        if (getIntent().getSerializableExtra("mDataMap") != null) {
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) getIntent().getSerializableExtra("mDataMap");
            Map<String, Object> map = dataList.get(0);
            initUIData(map);
        } else {
            commonId = getIntent().getExtras().getString("id");
            GetNetWorkData(commonId);
        }
    }

    /**
     * Checks connectivity, shows a cancelable wait dialog and sends an authenticated GET with the
     * token header. The reply's "consumption" object is then passed to initUIData.
     */
    private void GetNetWorkData(String id) {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            progress = ProgressDialog.show(this, null, getString(R.string.waiting));
            progress.setCancelable(true);
            String token = CommonSettingProvider.MainSet.getToken(this);
            RequestParams params = new RequestParams();
            params.addHeader("token", token);
            String url = "http://203.0.113.10:80/mobile/api/v1/me/commonConsumptions/%s";
            // Fills the order id into the %s placeholder of the request path.
            url = String.format(url, id);
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG + "------------>ZMY", responseInfo.result);
                    // 结束加载状态
                    progress.dismiss();
                    // Skips all handling if the screen was destroyed while the request was in
                    // flight.
                    if (myCommonOrderDetailActivity != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            // The status field may arrive as a string or as a JSON number parsed
                            // to Double. A number is truncated, so 1.0 becomes "1" and -1.0
                            // becomes "-1".
                            String status = null;
                            if (resultMap.get("status") instanceof String) {
                                status = (String) resultMap.get("status");
                            } else {
                                status = String.valueOf(((Double) resultMap.get("status")).intValue());
                            }
                            MyLog.v(TAG, "status = " + status);
                            if (status.equals("1")) {
                                Map<String, Object> data = (Map<String, Object>) resultMap.get("consumption");
                                initUIData(data);
                            } else if (status.equals("-1")) {
                                final AlertDialogUI builder = new AlertDialogUI(myCommonOrderDetailActivity);
                                builder.setMessage(getResources().getString(R.string.cleanPerson));
                                builder.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        builder.dismiss();
                                        ClearPersonalData.clearPersonalData(myCommonOrderDetailActivity);
                                        myCommonOrderDetailActivity.finish();
                                        if (CommonBuyActivity.commonBuyActivity != null) {
                                            CommonBuyActivity.commonBuyActivity.finish();
                                        }
                                        if (MerchantsActivity.merchantsActivity != null) {
                                            MerchantsActivity.merchantsActivity.finish();
                                        }
                                        if (GoingActivity.goingActivity != null) {
                                            GoingActivity.goingActivity.finish();
                                        }
                                    }
                                });
                            } else {

                                String errorInfo = (String) resultMap.get("message");
                                CustomToast.show(MyCommonOrderDetailActivity.this, R.drawable.toast_right, errorInfo);

                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // 开始加载状态
                    progress.show();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);

                    // The wait dialog is dismissed only if the screen still exists.
                    if (myCommonOrderDetailActivity != null) {
                        progress.dismiss();
                        CustomToast.show(MyCommonOrderDetailActivity.this, R.drawable.toast_right, msg);
                    }
                }
            });
        }

    }

    /**
     * Does nothing on a null map. Otherwise the map needs "confirmationCode", "cash",
     * "memberCredit", "storeName", "storeAddress", "status" and "storeId" entries, because
     * toString() is called on each of them. Numeric values come in as Double and are converted to
     * int where needed.
     */
    private void initUIData(Map<String, Object> map) {
        if (map != null) {
            // 确认码
            confirmationCode = map.get("confirmationCode").toString();
            confirmCodeView.setText(splitby4(confirmationCode));
            // JSON numbers arrive as Double, so 1234.0 is cast to the int 1234 and shown as
            // "1234".
            double orderId = (Double) (map.get("id"));
            id = (int) orderId;
            commonId = id + "";
            // Concatenating with "" turns a missing phone entry into the text "null" rather than a
            // null reference.
            PhoneNumb = "" + map.get("storePhone");
            orderNoView.setText(id + "");
            orderActaulPayView.setText(map.get("cash").toString() + "元");
            // Time of payment

            if ((map.get("createdTime") + "").equals("null")) {

            } else {
                String timeStr = map.get("createdTime").toString();
                // Keeps only the first 16 characters, so the value must be at least that long. A
                // "yyyy-MM-dd HH:mm:ss" value would keep its "yyyy-MM-dd HH:mm" part.
                String createdTimeString = timeStr.substring(0, 16);
                orderTimeView.setText(createdTimeString);
            }
            // Stored here because the status-0 branch below puts it into the QR payload.
            ordermoney = map.get("consumeAmount") + "";
            orderPriceView.setText(map.get("consumeAmount") + "" + "元");
            // 赠送积分
            orderPointView.setText(map.get("memberCredit").toString() + "元");
            // 消费商家名字
            storeNameView.setText(map.get("storeName").toString());
            storeAddressView.setText(map.get("storeAddress").toString());
            consumeNumbView.setText(splitby4(confirmationCode));
            // The voucher row shows only for a non-empty count that parses above zero. For
            // example, a count of 2.0 and an amount of 10.0 display as "2.0张(共10.0元)".
            Object voucherCount = map.get("voucherCount");
            if (voucherCount != null && !"".equals(voucherCount.toString()) && Double.parseDouble(voucherCount.toString()) > 0) {
                commentVoucherLinear.setVisibility(View.VISIBLE);
                commentVoucherView.setText(map.get("voucherCount").toString() + "张(共" + map.get("voucherAmount").toString() + "元)");

            } else {
                commentVoucherLinear.setVisibility(View.GONE);
            }
            status = (int) Double.parseDouble(map.get("status").toString());
            storeId = (int) Double.parseDouble(
                    map.get("storeId").toString());
            // Paid orders hide the order controls and show the report row and the rating button.
            if (status == 1) {
                // 已支付
                commentOrderLinear.setVisibility(View.GONE);
                jubaoLinear.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("已支付");
                commentView.setVisibility(View.VISIBLE);
            } else if (status == 0) {
                // 商家未处理
                commentOrderLinear.setVisibility(View.VISIBLE);
                jubaoLinear.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("商家未处理");
                cancelOrderView.setVisibility(View.VISIBLE);
                llyqrLinear.setVisibility(View.VISIBLE);
                commentBottomLinear.setVisibility(View.VISIBLE);
                Bitmap bitmap = null;

                String jsonTree = "";
                // If the JSON fails to build, the empty string is encoded instead.
                try {
                    jsonTree = StringToJson(confirmationCode, ordermoney, "普通订单");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The QR bitmap is 350dp square, converted to pixels for the current screen
                // density.
                bitmap = ExtUtil.string2QRCode(jsonTree, UIUtil.Dp2Px(this, 350), UIUtil.Dp2Px(this, 350));

                // The image view keeps its previous content when no bitmap is produced.
                if (bitmap != null) {
                    consumQrImg.setImageBitmap(bitmap);
                }

            }

        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 跳转到商家详情
            case R.id.comment_store_line:

                Intent in = new Intent(this, MerchantsActivity.class);
                // Formatting the int and parsing it back yields the same int, so the extra carries
                // storeId unchanged.
                in.putExtra("storeId", (int) Double.parseDouble(storeId + ""));
                startActivity(in);
                break;
            case R.id.imgPhone:
                TelephonyManager mTelephonyManager = (TelephonyManager)
                        getSystemService(Context.TELEPHONY_SERVICE);
                int simState = mTelephonyManager.getSimState();
                // Dialing is refused only when no SIM is present; other SIM states go on to the
                // phone check.
                if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                    CustomToast.show(myCommonOrderDetailActivity, R.drawable.toast_error, "请确认sim卡是否插入或者sim卡暂时不可用!");
                } else {
                    // 联系商家
                    if (PhoneNumb == null || "".equals(PhoneNumb.trim())) {
                        CustomToast.show(myCommonOrderDetailActivity, R.drawable.toast_worning, "暂无商家联系方式");
                        MyLog.i("phoneNumb--------->", "phoneNumb=" + PhoneNumb);
                    } else {
                        // 拨号
                        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + PhoneNumb));
                        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 启动
                        startActivity(phoneIntent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                }

                break;
            // 举报
            case R.id.comment_jubao:
                // The report screen gets the order id as text and order type "8".
                Intent in1 = new Intent(this, AllOrderRaiseActivity.class);
                in1.putExtra("orderId", commonId);
                in1.putExtra("orderType", "8");
                startActivity(in1);
                break;
            // 取消此订单
            case R.id.btn_cancel:
                // The cancel button is made visible only in the status-0 branch of initUIData, so
                // the id is set by the time it is pressed.
                deleteCommentOrder();
                break;
            // 立即点评
            case R.id.btn_comment:
                // Passes the store id, type "8" and the order id as key/value pairs to the rating
                // screen.
                loadNext(AssessmentActivity.class, new String[]{"storeid", storeId + ""}, new String[]{"type", "8"}, new String[]{"orderId", id + ""});

                break;
            case R.id.left_title_img:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass call, so network callbacks that arrive later see null and
        // skip their UI work.
        myCommonOrderDetailActivity = null;

        super.onDestroy();
    }

    /**
     * 将确认码分开成每4位一组
     */
    private String splitby4(String data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            try {
                // A short last chunk takes whatever characters remain. When i*4 equals the length,
                // this appends an empty chunk and a space, which the final trim removes.
                if ((i + 1) * 4 > data.length()) {
                    sb.append(data.substring(i * 4, data.length())).append(" ");

                } else {
                    sb.append(data.substring(i * 4, (i + 1) * 4)).append(" ");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sb.toString().trim().length() >= 25) {
            // Spaces are only removed from the end, so an index found in the trimmed text is also
            // valid in the builder.
            sb.deleteCharAt(sb.toString().trim().lastIndexOf(" "));
            if (sb.toString().trim().length() >= 29) {
                sb.deleteCharAt(sb.toString().trim().lastIndexOf(" "));

            }

        }
        return sb.toString().trim();

    }

    /**
     * 取消订单的方法
     */
    private void deleteCommentOrder() {
        // 判断网络状态
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {

            String token = CommonSettingProvider.MainSet.getToken(this);
            RequestParams params = new RequestParams();
            // 添加头信息
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", token);
            // 请求实体
            JsonObject jsonObject = new JsonObject();
            try {
                params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = "http://203.0.113.10:80/mobile/api/v1/me/commonConsumptions/%s/delete";
            url = String.format(url, id + "");
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (myCommonOrderDetailActivity != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                        if (resultMap != null) {
                            String status = null;
                            if (resultMap.get("status") instanceof String) {
                                status = (String) resultMap.get("status");
                            } else {
                                status = String.valueOf(((Double) resultMap.get("status")).intValue());
                            }
                            MyLog.v(TAG, "status = " + status);
                            if (status.equals("1")) {

                                // The amount in the message is read back from the credit view that
                                // initUIData filled.
                                CustomToast.show(MyCommonOrderDetailActivity.this, R.drawable.toast_right, "您已经取消此订单\n" + orderPointView.getText().toString() + "积分已返还至您的账户");
                                jumpBack1Second();
                            } else if (status.equals("-1")) {
                                final AlertDialogUI builder = new AlertDialogUI(myCommonOrderDetailActivity);
                                builder.setMessage(getResources().getString(R.string.cleanPerson));
                                builder.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        builder.dismiss();
                                        ClearPersonalData.clearPersonalData(myCommonOrderDetailActivity);
                                        myCommonOrderDetailActivity.finish();
                                        if (CommonBuyActivity.commonBuyActivity != null) {
                                            CommonBuyActivity.commonBuyActivity.finish();
                                        }
                                        if (MerchantsActivity.merchantsActivity != null) {
                                            MerchantsActivity.merchantsActivity.finish();
                                        }
                                        if (GoingActivity.goingActivity != null) {
                                            GoingActivity.goingActivity.finish();
                                        }
                                    }
                                });
                            } else {

                                String errorInfo = (String) resultMap.get("message");
                                CustomToast.show(myCommonOrderDetailActivity, R.drawable.toast_right, errorInfo);

                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    // Unlike the fetch, this request opens no wait dialog, so only a toast is
                    // needed here.
                    if (myCommonOrderDetailActivity != null) {
                        CustomToast.show(myCommonOrderDetailActivity, R.drawable.toast_right, msg);
                    }
                }
            });
        }
    }

    /**
     * 生成二维码
     *
     * @throws com.google.zxing.WriterException
     */
    public Bitmap CreateTwoDCode(String text) throws WriterException {
        BitMatrix bitMatrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    // Pixels are stored row by row, so the point (x, y) is at index y*width + x.
                    // For example, (2, 1) in a 180-wide matrix is index 182.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Builds the QR payload. The first argument is the confirmation code, stored under
     * "confirmationCode" despite the parameter's name.
     */
    private String StringToJson(String id, String cash, String name) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("confirmationCode", id);
        json.put("ordermoney", cash);
        json.put("ordername", name);
        return json.toString();
    }
}
