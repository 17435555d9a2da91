/*
 * Shows the detail of one life-module activity order and lets the user act on it. onResume reads
 * the order id from the launching intent, GetNetWorkData fetches the consumption record with the
 * stored token, and initData fills the views and sets up the status-specific controls. For an
 * unconfirmed order the confirmation code, amount and a fixed name go into a JSON string that is
 * drawn as a QR image. onClick sends taps to the store page, the dialer, the comment and report
 * screens, or deleteOrder, which posts a cancel request and leaves the screen on success.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.adapter.MyLifeOrderAdapter;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：生活模块订单详情类
 */
public class MyLifeOrderDetailActivity extends BaseBackActivity {
    /**
     * Set in onCreate and cleared in onDestroy; the fetch callback checks it so a response that
     * arrives after the screen is gone never touches its views.
     */
    public static MyLifeOrderDetailActivity mLifeOrderDetailActivity = null;
    private TextView titleText;

    private ImageView detailImg;

    private TextView orderNameText;

    private TextView orderDesText;

    private TextView priceNowText;

    private TextView priceText;

    private ListView mListView;

    /**
     * Starts as the string extra from the intent, then initData overwrites it with the
     * whole-number id from the server; deleteOrder, the comment screen and the report screen all
     * use this value.
     */
    private String id;

    private List<Map<String, Object>> workData;

    private MyLifeOrderAdapter mAdapter;

    private TextView xiaofeidan;//消费单

    private TextView xiaofeiqueren;//消费确认号

    private TextView statusTx;//状态消息

    private TextView storeName;//店铺名称

    private TextView storeAddress;//店铺地址

    private TextView activityDescript;//活动说明

    private TextView consumeDate;//消费时间

    private TextView consumeAmount;//消费金额

    private TextView my_consumption_credit;//本次积分

    private TextView actual_consumption;                 //实际消费

    private TextView confirm_code;                       //系统确认号
    private TextView rightText;

    private TextView btn_comment, btn_cancel, btn_pay, btn_refund;

    // 举报
    private LinearLayout jubaoLinear;

    /**
     * Raw status text from the consumption record, e.g. "1.0" when the server number arrives as a
     * Double.
     */
    private String status;

    /**
     * Kept raw for the QR payload; only the displayed copies go through splitby4.
     */
    private String confirmationCode;

    private LinearLayout confirmCodeLinear;

    private LinearLayout llyqrLinear;//二维码布局
    private ImageView consumQrImg;                           //二维码
    private TextView commentView;    //评价

    private String storeNameString;

    private int storeId;

    private ImageView imgPhone;

    /**
     * Built by string concatenation in initData, so it is never null once data has loaded.
     */
    private String phoneNumber;

    private String activityName;

    private RelativeLayout rl_activity_all;

    public BitmapUtils bitmapUtils;

    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    Context mContext;

    /**
     * The consumeAmount value as text, filled before the QR payload is built so the code carries
     * the same amount the screen shows.
     */
    private String ordermoney = "";        //订单价格

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_life_order_detail);
        // The static handle must be set before any request starts, otherwise the success callback
        // would drop the response.
        mLifeOrderDetailActivity = this;
        mContext = this;
        // Shared loader for the order picture, with the same placeholder both while loading and on
        // failure.
        bitmapUtils = new BitmapUtils(mLifeOrderDetailActivity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.my_order_def_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.my_order_def_bg);
        findView();
    }

    /**
     * Binds the views and registers this activity as the click handler; no data is shown until
     * onResume loads the order.
     */
    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("订单详情");
        confirmCodeLinear = (LinearLayout) findView(R.id.order_code_confirm);
        findView(R.id.left_title_img).setOnClickListener(this);

        orderNameText = (TextView) findView(R.id.tv_order_name);
        orderDesText = (TextView) findView(R.id.tv_order_des);
        priceNowText = (TextView) findView(R.id.tv_order_price_now);
        priceText = (TextView) findView(R.id.tv_order_price);
        detailImg = (ImageView) findView(R.id.iv_order_detail);
        mListView = (ListView) findView(R.id.list_order_code);
        xiaofeidan = (TextView) findView(R.id.xiaofeidan);
        xiaofeiqueren = (TextView) findView(R.id.xiaofeiqueren);
        statusTx = (TextView) findView(R.id.statusTx);
        storeName = (TextView) findView(R.id.storeName);
        storeAddress = (TextView) findView(R.id.storeAddress);
        activityDescript = (TextView) findView(R.id.activityDescript);
        consumeDate = (TextView) findView(R.id.consumeDate);
        consumeAmount = (TextView) findView(R.id.consumeAmount);
        my_consumption_credit = (TextView) findView(R.id.my_consumption_credit);
        actual_consumption = (TextView) findView(R.id.actual_consumption);
        storeName = (TextView) findView(R.id.storeName);
        llyqrLinear = (LinearLayout) findView(R.id.lly_qr);
        jubaoLinear = (LinearLayout) findView(R.id.jubao);
        consumQrImg = (ImageView) findView(R.id.consum_qr);
        commentView = (TextView) findView(R.id.btn_comment);
        btn_cancel = (TextView) findView(R.id.btn_cancel);
        ly_consumedate = (LinearLayout) findView(R.id.ly_consumedate);
        rl_activity_all = (RelativeLayout) findView(R.id.rl_activity_all);
        imgPhone = (ImageView) findView(R.id.activity_imgPhone);
        confirm_code = (TextView) findView(R.id.confirm_code);
        confirm_code.setOnClickListener(this);

        rl_activity_all.setOnClickListener(this);
        jubaoLinear.setOnClickListener(this);
        commentView.setOnClickListener(this);
        storeName.setOnClickListener(this);
        imgPhone.setOnClickListener(this);

        findView(R.id.btn_comment).setOnClickListener(this);
        findView(R.id.btn_refund).setOnClickListener(this);
        findView(R.id.btn_cancel).setOnClickListener(this);
        findView(R.id.btn_pay).setOnClickListener(this);


    }

    /**
     * The launching intent must carry extras with an "id" string; an empty or null id skips the
     * request and leaves the layout defaults on screen.
     */
    private void GetData() {
        id = this.getIntent().getExtras().getString("id");
        if (id != null && !id.equals("")) {
            GetNetWorkData(id);

        }
    }

    /**
     * Sends a GET for the consumption record; with no network it only shows a toast, and initData
     * runs only when the reply's status converts to "1".
     */
    private void GetNetWorkData(String id) {
        MyLog.v(TAG, "getResversionList()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
        } else {
            // The token travels as a request header, not in the URL.
            String token = CommonSettingProvider.MainSet.getToken(mContext);
            RequestParams params = new RequestParams();
            params.addHeader("token", token);
            String url = "http://203.0.113.1:80/mobile/api/v1/me/activityConsumptions/%s";
            url = String.format(url, id);
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient
                    .getInstance(this)
                    .send(HttpRequest.HttpMethod.GET, url, params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    MyLog.v(TAG + "------------>ABC", responseInfo.result);

                                    if (mLifeOrderDetailActivity != null) {
                                        // The reply is parsed into a map whose numbers are treated
                                        // as Double below.
                                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                        if (resultMap != null) {
                                            String status = "";
                                            // Status may come as text or as a number; a number
                                            // such as 1.0 is cut to an int and becomes "1", so
                                            // both forms compare the same.
                                            if (resultMap.get("status") instanceof String) {
                                                status = (String) resultMap.get("status");
                                            } else {
                                                status = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                                            }
                                            MyLog.v(TAG, "status = " + status);
                                            if (status.equals("1")) {
                                                // The record sits under the "consumption" key; its
                                                // fields are read in initData.
                                                Map<String, Object> data = (Map<String, Object>) resultMap.get("consumption");
                                                initData(data);
                                            } else {
                                                // Any other status shows the server's message in a
                                                // toast.
                                                String errorInfo = (String) resultMap.get("message");
                                                CustomToast.show(MyLifeOrderDetailActivity.this,
                                                        R.drawable.toast_right, errorInfo);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error,
                                                      String msg) {
                                    MyLog.v(TAG, "onFailure() : msg = "
                                            + msg);
                                    if (mContext != null) {
                                        CustomToast.show(MyLifeOrderDetailActivity.this,
                                                R.drawable.toast_right, msg);
                                    }
                                }
                            });

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the order is fetched again after the user comes
        // back from commenting, reporting or the store page.
        GetData();
    }

    /**
     * Expects activityName, storeName, storeId, confirmationCode, id and status in the map;
     * toString or the Double cast on a missing one throws, while missing display-only fields just
     * show the text "null".
     */
    private void initData(Map<String, Object> data) {

        try {
            // Going through BigDecimal turns a Double in exponent form into digits, e.g. 1.5E12
            // gives toPlainString "1500000000000", which Long can parse.
            BigDecimal db = new BigDecimal("" + data.get("createdDate"));

            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The value is taken as epoch milliseconds; if it has a fractional part or is absent,
            // the parse throws and the empty catch leaves the date text unchanged.
            String date = sFormat.format(new Long(db.toPlainString()));
            consumeDate.setText(date);
        } catch (Exception e) {
        }

        activityName = data.get("activityName").toString();
        storeNameString = data.get("storeName").toString();


        // storeId arrives as a Double, e.g. "12.0", which is parsed and cut to 12 for the store
        // page extra.
        storeId = (int) Double.parseDouble(data.get("storeId").toString());

        confirmationCode = data.get("confirmationCode").toString();
        // Empty concatenation makes the URL a String even when the field is not one.
        bitmapUtils.display(detailImg, data.get("activityPicture") + "");
        orderNameText.setText(data.get("activityName") + "");
        storeName.setText(data.get("storeName") + "");
        orderDesText.setText(data.get("activityDescription") + "");


        //1.获取消费订单
        id = ((int) ((Double) data.get("id")).doubleValue()) + "";
        // The field id already holds a whole number such as "123", so this %.0f round trip gives
        // the same "123"; the local id shadows the field only for the display line below.
        Double idDouble = Double.parseDouble(id);//转换为double类型
        String id = String.format("%.0f", idDouble);//保留零位小数点

        // An id of "12345678" shows as "1234 5678".
        xiaofeidan.setText("" + splitby4(id));


        // Both views show the code in groups of four, while the QR payload keeps it unbroken.
        xiaofeiqueren.setText(splitby4(confirmationCode));
        confirm_code.setText(splitby4(confirmationCode));

        //获取总金额
        ordermoney = data.get("consumeAmount") + "";

        //获得总消费数额
        consumeAmount.setText(data.get("consumeAmount") + "元");
        //获得本次积分 总额
        my_consumption_credit.setText(data.get("memberCredit") + "元");
        //2.获取店铺地址
        storeAddress.setText(data.get("storeAddress") + "");

        //3.获取实际消费
        actual_consumption.setText(data.get("cash") + "元");
        //获取电话
        phoneNumber = data.get("storePhone") + "";

        // Compared as "1.0" and "0.0" because the number is a Double whose toString keeps one
        // decimal place.
        status = data.get("status").toString();

        // Paid: show the status, the comment and report controls, and hide the confirmation code
        // row.
        if (status.equals("1.0")) {

            statusTx.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.VISIBLE);
            statusTx.setText("已支付");
            confirmCodeLinear.setVisibility(View.GONE);
            jubaoLinear.setVisibility(View.VISIBLE);

        } else if (status.equals("0.0")) {

            // Merchant has not confirmed: offer cancel instead of report and show the QR for the
            // store to scan; any status other than 1 or 0 keeps the layout's default visibility.
            jubaoLinear.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.VISIBLE);
            statusTx.setVisibility(View.VISIBLE);
            statusTx.setText("商家未确认");
            llyqrLinear.setVisibility(View.VISIBLE);

            // Stays empty if building the JSON fails, and that empty text is still passed to the
            // QR encoder.
            String jsonString = "";

            try {
                // The payload holds confirmationCode, ordermoney and the fixed name "活动订单" as JSON
                // fields.
                jsonString = StringToJson(confirmationCode, ordermoney, "活动订单");


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sized in dp so the QR keeps the same physical size on screens of different density;
            // a null bitmap leaves the previous image.
            Bitmap bitmap = ExtUtil.string2QRCode(jsonString, UIUtil.Dp2Px(this, 350), UIUtil.Dp2Px(this, 350));
            if (bitmap != null) {
                consumQrImg.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 每四个字符加一个空格
     */
    private String splitby4(String str) {
        // Takes at most seven four-character chunks, so only the first 28 characters are shown.
        // For "1234567890": chunks "1234 ", "5678 ", "90 ", then substring(12, 10) throws for i =
        // 3 to 6, each caught and printed, and trim gives "1234 5678 90".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            try {
                if ((i + 1) * 4 > str.length()) {
                    b.append(str.substring(i * 4, str.length())).append(" ");

                } else {
                    b.append(str.substring(i * 4, (i + 1) * 4)).append(" ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //这个分支是用来 去掉 格式化字符串中 倒数第一个空格
        if (b.toString().trim().length() >= 25) {
            // Once six or more groups exist, the last space is removed, joining the last two
            // groups: 21 characters give "… QRST U" and become "… QRSTU". For 25 characters the
            // length is still 30 after one removal, so a second removal runs and leaves 29.
            b.deleteCharAt(b.toString().trim().lastIndexOf(" "));
            if (b.toString().trim().length() >= 29) {
                b.deleteCharAt(b.toString().trim().lastIndexOf(" "));
            }
        }

        return b.toString().trim();
    }


    /**
     * Encodes the text at the final 180 by 180 size so no scaling blurs the modules, then copies
     * the matrix row by row into a bitmap.
     */
    public Bitmap CreateTwoDCode(String str) throws WriterException {

        //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,以防模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, 180, 180);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];

        // Index y * width + x lays the rows end to end; in a 180-wide matrix, cell (2, 1) lands at
        // 182.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Dark modules become opaque black; light ones keep the array's default 0,
                    // which is fully transparent in ARGB_8888.
                    pixels[y * width + x] = 0xff000000;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Stride equals width because the pixel array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Cancels the order whose id initData stored; with no network only a toast is shown.
     */
    private void deleteOrder() {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            String token = CommonSettingProvider.MainSet.getToken(mContext);
            RequestParams params = new RequestParams();
            // Declares a JSON body, though the body sent is the empty object {}.
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", token);
            JsonObject jsonObject = new JsonObject();
            try {
                StringEntity stringEntity = new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8);
                params.setBodyEntity(stringEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The id in the path is the server id set by initData, not the raw intent extra, once
            // data has loaded.
            String url = "http://203.0.113.1:80/mobile/api/v1/me/consumptions/%s/delete";
            url = String.format(url, id);
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    MyLog.v(TAG, response.result);
                    if (mContext != null) {
                        Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(response.result);
                        // Status is converted the same way as in the fetch, so text "1" and number
                        // 1.0 both count as success.
                        if (resultMap != null && !resultMap.equals("")) {
                            String status = "";
                            if (resultMap.get("status") instanceof String) {
                                status = (String) resultMap.get("status");
                            } else {
                                status = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                            }
                            MyLog.v(TAG, "status = " + status);
                            if (status.equals("1")) {
                                // The credit text already ends with "元" from initData, and that
                                // text is repeated in the message.
                                CustomToast.show(MyLifeOrderDetailActivity.this, R.drawable.toast_right, "您已经取消此订单\n" + my_consumption_credit.getText().toString() + "积分已返还至您的账户");
                                // Leaving is deferred through the inherited jumpBack1Second so the
                                // toast is seen first.
                                jumpBack1Second();

                            } else {
                                String errorInfo = (String) resultMap.get("message");
                                CustomToast.show(MyLifeOrderDetailActivity.this, R.drawable.toast_right, errorInfo);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (mContext != null) {
                        CustomToast.show(MyLifeOrderDetailActivity.this, R.drawable.toast_right, msg);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each case acts on fields set by initData, so before the fetch succeeds storeId is 0 and
        // id is still the intent extra.
        switch (v.getId()) {
            //商家点击跳转
            case R.id.storeName:
                Intent intent1 = new Intent();
                intent1.setClass(this, MerchantsActivity.class);
                // The store name and the activity block both open the same store page with the
                // same storeId.
                intent1.putExtra("storeId", storeId);
                startActivity(intent1);
                break;
            case R.id.btn_comment:
                // Passes the store, type 9 and the order id as string extras; 9 matches the
                // orderType the report screen gets.
                loadNext(AssessmentActivity.class, new String[]{"storeid", storeId + ""}, new String[]{"type", 9 + ""}, new String[]{"orderId", id});
                break;
            //返回
            case R.id.left_title_img:
                finish();
                break;
            //举报
            case R.id.jubao:
                // The report screen gets the order id and type "9" as strings.
                Intent intent = new Intent(this, AllOrderRaiseActivity.class);
                intent.putExtra("orderId", id);
                intent.putExtra("orderType", "9");
                startActivity(intent);
                break;
            //商家点击跳转商家详情界面
            case R.id.rl_activity_all:
                Intent intent2 = new Intent();
                intent2.setClass(this, MerchantsActivity.class);
                intent2.putExtra("storeId", storeId);
                startActivity(intent2);
                break;

            //	电话拨打
            case R.id.activity_imgPhone:
                TelephonyManager tm = (TelephonyManager) this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Only an absent SIM is refused; other SIM states go on to the dialer.
                if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    CustomToast.show(this, R.drawable.toast_error, "请确认sim卡是否插入或者sim卡暂时不可用!");
                } else {
                    if (phoneNumber != null && !"".equals(phoneNumber.trim())) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        Intent imgPhoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                        // The dialer opens as a new task, and the slide animation plays on the way
                        // out.
                        imgPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(imgPhoneIntent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else {
                        CustomToast.show(this, R.drawable.toast_worning, "暂无商家联系方式");
                        MyLog.i("phoneNumb--------->", "phoneNumb=" + phoneNumber);
                    }
                }
                break;

            // Shown only for status 0, where the merchant has not yet confirmed the order.
            case R.id.btn_cancel:
                deleteOrder();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so an in-flight fetch callback sees null and skips its
        // view updates.
        mLifeOrderDetailActivity = null;
        super.onDestroy();
    }

    private LinearLayout ly_consumedate;


    /**
     * json数据拼接格式
     */

    private String StringToJson(String confirmationCode, String ordermoney, String ordername) throws JSONException {
        // The JSON is the QR payload for an unconfirmed order; values go in unchanged, so amount
        // and code read exactly as the server sent them.
        JSONObject json = new JSONObject();
        json.put("confirmationCode", confirmationCode);
        json.put("ordermoney", ordermoney);
        json.put("ordername", ordername);
        return json.toString();

    }

}
