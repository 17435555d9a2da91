/*
 * Drives the hotel order-filling screen. It reads the stay dates and the hotel, plan, room-type
 * and room-item lists from the launching intent, posts them to a reservation endpoint, and fills
 * the title, dates, room name, total price and hold-until time from the reply. The room-count
 * dialog rescales the total and shows one guest name field per room; the hold-time dialog offers
 * either the server's start and end times or fixed fallback times. Tapping next validates the
 * inputs, builds a flat string map of order fields and passes it, with the original lists and the
 * reservation map, to HotelOrderCheckActivity. The reply's reservation map and unit price string
 * are shared state that createOrder needs before it goes on.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.NamePatternUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 酒店订单填写Activity
 * 
 */
public class HotelOrderActivity extends BaseBackActivity {
    /**
     * Set in onCreate and cleared in onDestroy; the network callback checks it for null so a reply
     * that arrives after the screen is destroyed does not touch its views.
     */
    private HotelOrderActivity hotelOrderActivity;

    /**
     * Read once in onCreate and sent as the token header of the reservation request.
     */
    private String token;
    private TextView titleView;

    @ViewInject(R.id.title)
    TextView hotelNameTitleTV;

    @ViewInject(R.id.begin_end_date_info)
    TextView beginEndDateTV;
    /**
     * Both dates come from the intent and feed the date label and the night count;
     * getBeginAndEndDateInfo formats them without a null check, so the caller must supply both.
     */
    Date beginDate;
    Date endDate;

    @ViewInject(R.id.room_type)
    TextView roomTypeTV;
    @ViewInject(R.id.rooms_value)
    TextView roomsCountTV;
    /**
     * Kept between 1 and 5 by the room dialog; it scales both prices, decides how many guest
     * fields are shown and checked, and is sent as rooms in the order map.
     */
    int roomsCount = 1;
    /**
     * Index i holds the label for i + 1 rooms, so the dialog preselects roomsCount - 1 and maps
     * the chosen index back to a count.
     */
    String[] RoomsCountValues = new String[] { "1", "2", "3", "4", "5" };
    String[] roomsCountValuesAvailable;

    @ViewInject(R.id.last_endtime)
    TextView lastEndTimeTV;
    int roomTypeEndTimeShowType = 1;// roomTypeEndTimeShowType=0表示有值,=1表示显示备用值
    /**
     * Rebuilt on every opening of the hold-time dialog so the click handler reads the same array
     * that was shown.
     */
    String[] EndTimeArrayForDialog;
    /**
     * Fallback hold-until choices, used when the reply gives no start or end time or the room type
     * is not "0"; the first entry is also the initial label text.
     */
    String[] EndTimeEmptyDefaultValue = new String[] { "20:00", "23:59", "次日06:00" };

    // 入住人
    public final int REQUEST_HOTEL_INTAKEPEOPLE = 707;
    // 联系人
    public final int REQUEST_HOTEL_CONTACT = 701;

    @ViewInject(R.id.inPerson_name_1)
    EditText inPersonET1;
    @ViewInject(R.id.inPerson_name_2)
    EditText inPersonET2;
    @ViewInject(R.id.inPerson_name_3)
    EditText inPersonET3;
    @ViewInject(R.id.inPerson_name_4)
    EditText inPersonET4;
    @ViewInject(R.id.inPerson_name_5)
    EditText inPersonET5;

    @ViewInject(R.id.real_contact_value)
    EditText realContactET;
    /**
     * Holds the contact name and phone typed on screen plus fixed extra fields; it is refilled on
     * each next-step tap and sent as the HotelContact extra.
     */
    Map<String, String> curContact = new HashMap<String, String>();
    @ViewInject(R.id.mobile_value)
    EditText mobileValueET;

    /**
     * A field, so it keeps entries from earlier taps; each key is overwritten on the next
     * successful pass.
     */
    Map<String, String> requestMap = new HashMap<String, String>();
    @ViewInject(R.id.is_need_invoice_toggleview)
    ToggleButton invoiceToggleButton;
    @ViewInject(R.id.invoice_info_rootlayout)
    LinearLayout invoiceInfoRootLayout;
    @ViewInject(R.id.company_value)
    EditText incoiceCompanyTV;

    /**
     * Replaced with a new map each time getIntakePeopleArrayByInputEditTextNew runs.
     */
    Map<String, String> HotelIntakePeople = null;

    @ViewInject(R.id.all_price)
    TextView allPriceTV;

    /**
     * Raw unit price string from the reply's prices.TotalPrice; null until a roomtype "0" reply
     * arrives, which both modifyPriceByRoomsCount and createOrder test for.
     */
    private String priceStore;

    @ViewInject(R.id.order_nextstep)
    Button nextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_order_input_activity_new);
        hotelOrderActivity = this;

        // Token comes from stored settings; if the user is not logged in, whatever the provider
        // returns is still sent as the header.
        token = CommonSettingProvider.MainSet.getToken(this);

        beginDate = (Date) getIntent().getSerializableExtra("beginDate");
        endDate = (Date) getIntent().getSerializableExtra("endDate");
        // The lists arrive as Serializable extras; loadReservate and createOrder read element 0 of
        // each one, so the starting screen must pass non-empty lists.
        baseVo = (List<Map<String, Object>>) getIntent().getSerializableExtra("HotelBaseVO");
        PlanList = (List<Map<String, Object>>) getIntent().getSerializableExtra("PlanList");
        HotelRoomType = (List<Map<String, Object>>) getIntent().getSerializableExtra(
                "HotelRoomType");
        HotelRoomItem = (List<Map<String, Object>>) getIntent().getSerializableExtra(
                "HotelRoomItem");
        RoomTypeList = (List<Map<String, Object>>) getIntent().getSerializableExtra("RoomType");

        // Injection inside initUIBegin must run before bindViewListeners, which uses the injected
        // toggle button.
        initUIBegin();
        bindViewListeners();

        // The first request asks for one room, matching the initial roomsCount; later room changes
        // do not re-request and only scale the stored unit price.
        loadReservate(1);

    }

    @Override
    protected void onDestroy() {
        hotelOrderActivity = null;
        super.onDestroy();
    }

    /**
     * Shows the invoice detail block while the invoice toggle is on and hides it when off.
     */
    private void bindViewListeners() {
        invoiceToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    invoiceInfoRootLayout.setVisibility(View.VISIBLE);
                }
                else {
                    invoiceInfoRootLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initUIBegin() {
        // Fills every @ViewInject field and binds the @OnClick handlers of this class, so no
        // injected view may be used before this call.
        ViewUtils.inject(this);
        titleView = (TextView) findView(R.id.title_text);
        titleView.setText("订单填写");
        findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private List<Map<String, Object>> PlanList = new ArrayList<>();

    private List<Map<String, Object>> baseVo = new ArrayList<>();

    private List<Map<String, Object>> HotelRoomType = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> HotelRoomItem = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> RoomTypeList = new ArrayList<Map<String, Object>>();

    private Map<String, Object> hotelReservates = null;

    /**
     * Posts a JSON body built from element 0 of each intent list and the room count, then in the
     * callback stores the reply's hotelReservates map and fills the labels from it. With no
     * network it only shows a toast and leaves hotelReservates null, which later blocks
     * createOrder.
     */
    private void loadReservate(int num) {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(hotelOrderActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        }
        else {
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", token);

            JsonObject jsonObject = new JsonObject();
            // Each value is taken with toString(), so a missing key in any of these maps throws a
            // NullPointerException here.
            jsonObject.addProperty("hid", baseVo.get(0).get("ID").toString());
            jsonObject.addProperty("tm1", RoomTypeList.get(0).get("tm1").toString());
            jsonObject.addProperty("tm2", RoomTypeList.get(0).get("tm2").toString());
            jsonObject.addProperty("rid", HotelRoomItem.get(0).get("rid").toString());
            jsonObject.addProperty("pid", PlanList.get(0).get("planid").toString());
            jsonObject.addProperty("suppid", HotelRoomType.get(0).get("hotelsupplier").toString());
            // Sent as a string, for example "1" for the first call.
            jsonObject.addProperty("rooms", num + "");

            try {
                // The JSON text is encoded as UTF-8 so Chinese hotel or room names in the body
                // survive the transport.
                params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = "http://203.0.113.10:80/mobile/api/v1/hotel/rooms/reservate";
            MyLog.v(TAG, "url = " + url);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            // Skips all parsing and view updates once onDestroy has cleared the
                            // reference.
                            if (hotelOrderActivity != null) {
                                Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
                                if (map != null) {
                                    String error;
                                    // The status value may arrive either as a string or as a
                                    // Double; both forms are reduced to a string so one comparison
                                    // with "1" covers them.
                                    if (map.get("status") instanceof String) {
                                        error = (String) map.get("status");
                                    } else {
                                        // A numeric status such as 1.0 becomes (int) 1 and then
                                        // "1"; 0.0 becomes "0".
                                        error = (int) ((Double) map.get("status")).doubleValue() + "";
                                    }
                                    MyLog.v(TAG, "error = " + error);

                                    if (error.equals("1")) {
                                        // Kept in a field because createOrder reads hotel id,
                                        // names, tm1, tm2, allrate and roomtype from it and passes
                                        // it on as ReservateBean.
                                        hotelReservates = (Map<String, Object>) map
                                                .get("hotelReservates");
                                        // 更新房型布局
                                        if (hotelReservates.size() != 0) {
                                            hotelNameTitleTV.setText(hotelReservates.get("HotelName").toString());

                                            // The date text contains a line break tag, so it is
                                            // passed through Html.fromHtml to render as two lines.
                                            beginEndDateTV.setText(Html.fromHtml(getBeginAndEndDateInfo()));
                                            roomTypeTV.setText(hotelReservates.get("RoomName").toString());
                                            roomsCountTV.setText(roomsCount + "");

                                            // Only this branch sets priceStore and the server's
                                            // hold times; any other roomtype leaves them unset and
                                            // uses the fallback times.
                                            if ("0".equals(hotelReservates.get("roomtype").toString())) {// 预订
                                                final Map<String, Object> GaranteeRule = (Map<String, Object>) hotelReservates
                                                        .get("GaranteeRule");
                                                Map<String, Object> Price = (Map<String, Object>) hotelReservates.get("prices");
                                                // 计算出总价
                                                int intcostPrice = 0;
                                                try {
                                                    priceStore = Price.get("TotalPrice").toString();
                                                    
                                                    // Worked example: TotalPrice "299.5" and 3 rooms
                                                    // give 898.5, and the cast to int truncates it to
                                                    // 898 for display.
                                                    double priceDouble = Double.valueOf(priceStore);
                                                    double costPrice = roomsCount * priceDouble;
                                                    intcostPrice = (int) costPrice;
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                                allPriceTV.setText(intcostPrice+"");

                                                // Stored in fields because the hold-time dialog
                                                // later offers these two values as its only choices.
                                                startTime = GaranteeRule.get("stattime").toString();
                                                endTime = GaranteeRule.get("endtime").toString();

                                                // Either value missing switches the label and the
                                                // later dialog to the three fallback times.
                                                if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {// 无返回,需要显示备用
                                                    roomTypeEndTimeShowType = 1;

                                                    lastEndTimeTV.setText(EndTimeEmptyDefaultValue[0]);

                                                }
                                                else {// 显示start值
                                                    roomTypeEndTimeShowType = 0;

                                                    // The start time becomes the preselected hold-until
                                                    // value; the dialog finds it by matching this label
                                                    // text.
                                                    lastEndTimeTV.setText(startTime);
                                                }
                                            }
                                            else {
                                                roomTypeEndTimeShowType = 1;

                                                lastEndTimeTV.setText(EndTimeEmptyDefaultValue[0]);
                                            }
                                        }
                                    }
                                    else {
                                        // On any status other than "1" the server's message is
                                        // shown as the toast text.
                                        String errorInfo = (String) map.get("message");

                                        CustomToast.show(hotelOrderActivity,
                                                R.drawable.toast_right, errorInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "订单填写+onStart()");
                            if (hotelOrderActivity == null) {
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A failed request is only logged; hotelReservates stays null and the
                            // next-step button will report the room data as wrong.
                            MyLog.v(TAG, "订单填写+onFailure() : " + "msg = " + msg+"****error-->"+error.toString());
                            if (hotelOrderActivity == null) {
                            }
                        }
                    });
        }
    }

    /**
     * Builds the two-line HTML label: check-in date plus the check-in word, a break tag, then
     * check-out date plus the check-out word and the night count from daysBetween.
     */
    public String getBeginAndEndDateInfo() {
        String beginDateStr = new SimpleDateFormat("yyyy年MM月dd日").format(beginDate);
        String beginText = "入住";

        String endDateStr = new SimpleDateFormat("yyyy年MM月dd日").format(endDate);
        String endText = "离店  共" + daysBetween(beginDate, endDate) + "晚";
        return new StringBuilder().append(beginDateStr).append(beginText).append("<br>")
                .append(endDateStr).append(endText).toString();
    }

    /**
     * Returns the number of whole calendar days from smdate to bdate, ignoring the time of day; a
     * negative value means bdate is earlier.
     */
    public static int daysBetween(Date smdate, Date bdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time, so a 15:00 check-in and a
            // 10:00 check-out three days later both move to midnight and count as 3 nights instead
            // of 2.
            smdate = sdf.parse(sdf.format(smdate));
            bdate = sdf.parse(sdf.format(bdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();

        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        // The millisecond difference divided by 86,400,000 gives days; with both times at
        // midnight, three days apart gives 259,200,000 / 86,400,000 = 3.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Opens a single-choice list of 1 to 5 rooms with the current count checked; picking one
     * updates the count, the total and the visible guest fields, then closes the dialog.
     */
    @OnClick(R.id.room_rooms)
    public void showRoomsCountDialog(View v) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请选择房间数")
                .setSingleChoiceItems(RoomsCountValues, roomsCount - 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the list index, so index 2 becomes 3 rooms.
                                roomsCount = Integer.valueOf(RoomsCountValues[which]);
                                roomsCountTV.setText(roomsCount + "");

                                // 修改底部总价
                                modifyPriceByRoomsCount();

                                // Hides and clears the guest fields beyond the new count so their
                                // text cannot reach validation or the order.
                                ensureIntakePeopleShowStatus();
                                
                                dialog.dismiss();
                            }
                        }).create();

        dialog.show();
    }
    
    
    /**
     * Shows the first roomsCount guest name fields and hides the rest; every hidden field has its
     * text cleared, so shrinking from 4 rooms to 2 erases names 3 and 4, and growing again shows
     * them empty.
     */
    public void ensureIntakePeopleShowStatus(){
        switch (roomsCount) {
        case 1:
            inPersonET1.setVisibility(View.VISIBLE);
            inPersonET2.setVisibility(View.GONE);// 连带着text也直接清空
            inPersonET2.setText("");
            inPersonET3.setVisibility(View.GONE);
            inPersonET3.setText("");
            inPersonET4.setVisibility(View.GONE);
            inPersonET4.setText("");
            inPersonET5.setVisibility(View.GONE);
            inPersonET5.setText("");
            break;
        case 2:
            inPersonET1.setVisibility(View.VISIBLE);
            inPersonET2.setVisibility(View.VISIBLE);
            inPersonET3.setVisibility(View.GONE);
            inPersonET3.setText("");
            inPersonET4.setVisibility(View.GONE);
            inPersonET4.setText("");
            inPersonET5.setVisibility(View.GONE);
            inPersonET5.setText("");

            break;
        case 3:
            inPersonET1.setVisibility(View.VISIBLE);
            inPersonET2.setVisibility(View.VISIBLE);
            inPersonET3.setVisibility(View.VISIBLE);
            inPersonET4.setVisibility(View.GONE);// 连带着text也直接清空
            inPersonET4.setText("");
            inPersonET5.setVisibility(View.GONE);
            inPersonET5.setText("");

            break;
        case 4:
            inPersonET1.setVisibility(View.VISIBLE);
            inPersonET2.setVisibility(View.VISIBLE);
            inPersonET3.setVisibility(View.VISIBLE);
            inPersonET4.setVisibility(View.VISIBLE);
            inPersonET5.setVisibility(View.GONE);
            inPersonET5.setText("");
            break;
        case 5:
            inPersonET1.setVisibility(View.VISIBLE);
            inPersonET2.setVisibility(View.VISIBLE);
            inPersonET3.setVisibility(View.VISIBLE);
            inPersonET4.setVisibility(View.VISIBLE);
            inPersonET5.setVisibility(View.VISIBLE);
            break;
        // Any count outside 1 to 5 is treated like one room.
        default:
            inPersonET1.setVisibility(View.VISIBLE);
            inPersonET2.setVisibility(View.GONE);// 连带着text也直接清空
            inPersonET2.setText("");
            inPersonET3.setVisibility(View.GONE);
            inPersonET3.setText("");
            inPersonET4.setVisibility(View.GONE);
            inPersonET4.setText("");
            inPersonET5.setVisibility(View.GONE);
            inPersonET5.setText("");
            break;
        }
    }
    
    /**
     * 确保入住人、联系人姓名及手机号格式正确
     */
    public boolean ensureIntakePeopleAndContactPeopleInfoCorrect(){
        boolean isCorrect = true;
        // 入住人
        List<String> inPersons = new ArrayList<>();
        
        // All five fields are read, but only the first roomsCount values are checked below; hidden
        // fields were already emptied by ensureIntakePeopleShowStatus.
        String p1 = inPersonET1.getText().toString();
        String p2 = inPersonET2.getText().toString();
        String p3 = inPersonET3.getText().toString();
        String p4 = inPersonET4.getText().toString();
        String p5 = inPersonET5.getText().toString();
        
        // With roomsCount outside 1 to 5 the list stays empty and no guest name is checked.
        if (roomsCount == 1) {
            inPersons.add(p1);
        } else if (roomsCount == 2) {
            inPersons.add(p1);
            inPersons.add(p2);
        } else if (roomsCount == 3) {
            inPersons.add(p1);
            inPersons.add(p2);
            inPersons.add(p3);
        } else if (roomsCount == 4) {
            inPersons.add(p1);
            inPersons.add(p2);
            inPersons.add(p3);
            inPersons.add(p4);
        } else if (roomsCount == 5) {
            inPersons.add(p1);
            inPersons.add(p2);
            inPersons.add(p3);
            inPersons.add(p4);
            inPersons.add(p5);
        }
       
        // A name passes if any one of the three NamePatternUtil checks accepts it; otherwise the
        // toast names its 1-based position, so a failing third guest is reported as number 3.
        for(int i=0;i<inPersons.size();i++) {            
            // 先判断中文
            if (NamePatternUtil.isChinese(inPersons.get(i))) {
                MyLog.v("DEV-->", "中文正常");
                continue;
            } else if (NamePatternUtil.isEnglish(inPersons.get(i))) {// 英文判断
                MyLog.v("DEV-->", "英文正常");
                continue;
            } else if (NamePatternUtil.isMixEnglishChinese(inPersons.get(i))) {
                MyLog.v("DEV-->", "混合正常");
                continue;
            } else {
                CustomToast
                        .show(hotelOrderActivity,
                                R.drawable.toast_worning,
                                (i + 1)
                                        + "号"
                                        + "入住人姓名格式有误,请保证至少4个英文字母或者2个汉字,最大长度20个汉字或40个英文字母");
                isCorrect = false;
                return isCorrect;
            }
        }
        // 联系人
        String contactName = realContactET.getText().toString();
        // 手机号
        String mobile = mobileValueET.getText().toString();
            // The contact name goes through the same three checks as the guest names.
            if (NamePatternUtil.isChinese(contactName)) {
                MyLog.v("DEV-->", "中文正常");
            } else if (NamePatternUtil.isEnglish(contactName)) {// 英文判断
                MyLog.v("DEV-->", "英文正常");
            } else if (NamePatternUtil.isMixEnglishChinese(contactName)) {
                MyLog.v("DEV-->", "混合正常"); 
            } else {
                isCorrect = false;
                
                CustomToast
                        .show(hotelOrderActivity,
                                R.drawable.toast_worning,
                                "联系人姓名格式有误,请保证至少4个英文字母或者2个汉字,最大长度20个汉字或40个英文字母");
                return isCorrect;
            }
            
            // 手机号验证
            if (TextUtils.isEmpty(mobile)) {
                CustomToast.show(hotelOrderActivity, R.drawable.toast_right, "请填写手机号码");
                isCorrect = false;
                return isCorrect;
            } else {
                // Only the first character and the length are checked, so any 11-character text
                // starting with "1" passes, such as "12345678901".
                if (mobile.startsWith("1") && mobile.length() == 11) {
                    
                } else {
                    CustomToast.show(hotelOrderActivity, R.drawable.toast_right, "请确保手机号码格式正常");
                    isCorrect = false;
                    return isCorrect;
                }
            }        
        return isCorrect;        
    }
    
    /**
     * Multiplies the stored unit price by roomsCount, truncates to int, shows it as the total and
     * returns it as a string; returns "0" without touching the label when no price is stored.
     * Example: "450" and 2 rooms give "900".
     */
    public String modifyPriceByRoomsCount() {
        // A local copy shadows the field so the null check and the parse use the same value.
        String priceStore = this.priceStore;
        if (priceStore == null) {
            return "0";
        }
        // A non-numeric stored price makes this throw NumberFormatException, since nothing here
        // catches it.
        double priceDouble = Double.valueOf(priceStore);
        double realPrice = roomsCount*priceDouble;
        int intPrice = (int) realPrice;
        allPriceTV.setText(intPrice+"");
        return intPrice+"";
    }

    /**
     * Computes the cost figure for the order from the first plan's totalprice key rather than from
     * the reply's price, multiplied by roomsCount and truncated; a non-numeric value yields "0".
     * Example: "380.9" and 2 rooms give 761.8, returned as "761".
     */
    public String getCostByRoomsCount() {
        int intcostPrice = 0;
        try {
            String cost = PlanList.get(0).get("totalprice").toString();
            double costDouble = Double.valueOf(cost);
            double costPrice = roomsCount*costDouble;
            intcostPrice = (int) costPrice;
          
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }        
        return intcostPrice+"";
    }

    /**
     * Filled only by a roomtype "0" reply; while either is null or empty the hold-time dialog
     * falls back to the default times.
     */
    private String startTime, endTime;

    @OnClick(R.id.room_type_endtime)
    public void showRoomsTypeEndTimeDialog(View v) {
        // This resets roomTypeEndTimeShowType on each opening to match the array being shown.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {// 显示备用值
            EndTimeArrayForDialog = EndTimeEmptyDefaultValue;

            roomTypeEndTimeShowType = 1;
        }
        else {
            roomTypeEndTimeShowType = 0;

            EndTimeArrayForDialog = new String[] { startTime, endTime };
        }


        // If the label matches no entry the first one is preselected; if it matches several, the
        // last match wins.
        int defaultPos = 0;
        for(int i=0;i<EndTimeArrayForDialog.length;i++){
            if (lastEndTimeTV.getText().toString().equals(EndTimeArrayForDialog[i])) {
                defaultPos = i;
            }
        }
        
        new AlertDialog.Builder(hotelOrderActivity).setTitle("选择留房时间")
                .setSingleChoiceItems(EndTimeArrayForDialog, defaultPos,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                lastEndTimeTV.setText(EndTimeArrayForDialog[which]);
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    @SuppressWarnings("unchecked")
    @OnClick(R.id.order_nextstep)
    public void createOrder(View v) {
        LogUtils.i("创建订单进入");

        // 房型信息尚未加载成功时也视为错误
        if (hotelReservates == null || hotelReservates.size() == 0 || priceStore == null) {
            CustomToast.show(hotelOrderActivity, R.drawable.toast_worning, "房型信息错误");
        }
        else {
            // Hotel id, names, tm1, tm2, allrate and roomtype come from the reply map, while rid,
            // pid, suppid and the hotel city, location and coordinates come from element 0 of the
            // intent lists.
            requestMap.put("hid", hotelReservates.get("hid").toString());
            requestMap.put("hname", hotelReservates.get("HotelName").toString());
            requestMap.put("rid", HotelRoomItem.get(0).get("rid").toString());
            requestMap.put("rname", hotelReservates.get("RoomName").toString());
            requestMap.put("pid", PlanList.get(0).get("planid").toString());
            requestMap.put("roomtype", hotelReservates.get("roomtype").toString());

            String lastTime = lastEndTimeTV.getText().toString();
            // The label starts with a default from loadReservate, so it is empty only if the reply
            // never filled it.
            if (TextUtils.isEmpty(lastTime)) {
                CustomToast.show(hotelOrderActivity, R.drawable.toast_right, "请选择房间留到的时间");
            }
            else {
                requestMap.put("lasttime", lastTime);

                requestMap.put("cityname", baseVo.get(0).get("CityName").toString());
                requestMap.put("tm1", hotelReservates.get("tm1").toString());
                requestMap.put("tm2", hotelReservates.get("tm2").toString());

                // Besides returning the total, this call also refreshes the total label, so the
                // sent amount and the shown total match.
                String amountByRoomsCount = modifyPriceByRoomsCount();
                requestMap.put("amount", amountByRoomsCount);

                // 为成本价
                String costByRoomsCount = getCostByRoomsCount();
                // cost comes from the plan list and amount from the reply price, so the two values
                // can differ.
                requestMap.put("cost", costByRoomsCount);
                requestMap.put("amount", modifyPriceByRoomsCount());
                LogUtils.i("金额--->" + amountByRoomsCount);

                // The room count is sent as text, for example "3".
                requestMap.put("rooms", roomsCount + "");
                // 入住人
                Map<String, String> tempIntakeList = getIntakePeopleArrayByInputEditTextNew();
                // Blank fields are left out of the map, so a size below roomsCount means at least
                // one shown guest field is empty; with 3 rooms and only two names filled, size 2
                // fails this check.
                if (tempIntakeList.size() < roomsCount) {
                    CustomToast.show(hotelOrderActivity, R.drawable.toast_worning,
                            "请填满" + roomsCount + "个入住人");
                }
                else {
                    
                    // 验证姓名、手机号是否合法
                    if(ensureIntakePeopleAndContactPeopleInfoCorrect()){
                        
                    
                    // Guest names are sent as one comma-joined string.
                    requestMap.put("passenger", getIntakePeopleTextByInputEditText(tempIntakeList));


                    String contactName = realContactET.getText().toString();
                    String mobile = mobileValueET.getText().toString();

                    // The contact name and phone come straight from the inputs, already checked by
                    // the validation above; the other entries are fixed values.
                    curContact.put("name", contactName);
                    curContact.put("mobile", mobile);
                    curContact.put("email", "orders@company.example");
                    curContact.put("city", "某省某市");
                    curContact.put("location", "某区某路1号");
                    curContact.put("postCode", "000000");
                    if (curContact == null) {
                        CustomToast.show(hotelOrderActivity, R.drawable.toast_worning, "请选择联系人");
                    }
                    else {
                        requestMap.put("contacts", contactName);
                        requestMap.put("phone", mobile);
                        requestMap.put("email", "orders@company.example");

                        // allrate from the reply is sent as sumrate; the card and identity fields
                        // below are sent as empty strings.
                        requestMap.put("sumrate", hotelReservates.get("allrate").toString());
                        // TODO:写死的
                        requestMap.put("iscard", "0");

                        requestMap.put("cardno", "");
                        requestMap.put("year", "");
                        requestMap.put("month", "");
                        requestMap.put("code", "");
                        requestMap.put("name", "");
                        requestMap.put("idtype", "");
                        requestMap.put("idno", "");

                        boolean isInvoiceChecked = invoiceToggleButton.isChecked();
                        // The toggle state is sent as "1" or "0".
                        if (isInvoiceChecked) {
                            requestMap.put("isInvoice", "1");
                        }
                        else {
                            requestMap.put("isInvoice", "0");
                        }

                        // TODO:发票类型
                        requestMap.put("invoiceType", "0");

                        String invoiceTitle = incoiceCompanyTV.getText().toString();
                        if (isInvoiceChecked) {
                            // A wanted invoice with an empty title stops here with a toast; no
                            // screen is opened.
                            if (TextUtils.isEmpty(invoiceTitle)) {
                                requestMap.put("invoiceTitle", "");
                                CustomToast.show(hotelOrderActivity, R.drawable.toast_worning,
                                        "请填写发票抬头");
                                return;
                            }
                            else {
                                requestMap.put("invoiceTitle", invoiceTitle);
                            }
                        }
                        else {
                            requestMap.put("invoiceTitle", "");
                        }

                        // The invoice recipient and phone reuse the contact name and mobile
                        // number.
                        requestMap.put("recipient", contactName);
                        requestMap.put("invoicePhone", mobile);

                        requestMap.put("postCode", "000000");// 邮编
                        requestMap.put("postAddress", "某省某市某区某路1号");// 邮寄地址

                        requestMap.put("allotmenttype", "");

                        requestMap.put("ratetype", "");

                        requestMap.put("supplierid", "");

                        requestMap.put("facepaytype", "");
                        requestMap.put("faceprice", "");

                        requestMap.put("includebreakfastqty2", "");

                        requestMap.put("suppid", HotelRoomType.get(0).get("hotelsupplier")
                                .toString());
                        // The CBD and address strings are joined with no separator.
                        requestMap.put("cbdAndAddress", baseVo.get(0).get("CBD").toString()
                                + baseVo.get(0).get("Address").toString());

                        // X goes to lng and Y to lat.
                        requestMap.put("lng", baseVo.get(0).get("X").toString());
                        requestMap.put("lat", baseVo.get(0).get("Y").toString());

                        // The next screen receives the same dates and lists this screen got, plus
                        // the reply map wrapped in a one-element list, the order map, the guest
                        // map and the contact map.
                        Intent mIntent = new Intent(this, HotelOrderCheckActivity.class);
                        mIntent.putExtra("beginDate", beginDate);
                        mIntent.putExtra("endDate", endDate);
                        mIntent.putExtra("HotelBaseVO", (Serializable) baseVo);
                        mIntent.putExtra("PlanList", (Serializable) PlanList);
                        mIntent.putExtra("HotelRoomType", (Serializable) HotelRoomType);
                        mIntent.putExtra("HotelRoomItem", (Serializable) HotelRoomItem);

                        if (hotelReservates.size() == 0) {
                            CustomToast.show(hotelOrderActivity, R.drawable.toast_worning, "房型获取失败");
                        }
                        else {
                            List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
                            listData.add(hotelReservates);
                            // The reply map is wrapped in a one-element list, so the next screen
                            // reads it from element 0, the same shape as the other list extras.
                            mIntent.putExtra("ReservateBean", (Serializable) listData);
                            mIntent.putExtra("HotelOrderCreateRequest", (Serializable) requestMap);
                            mIntent.putExtra("HotelIntakePeople", (Serializable) tempIntakeList);
                            mIntent.putExtra("HotelContact", (Serializable) curContact);
                            startActivity(mIntent);
                        }

                    }
                }
                }

            }
        }
    }

    /**
     * Collects the non-empty names from the first roomsCount guest fields under keys "1" to "5" by
     * position, so a blank second field leaves out key "2" and the map ends up smaller than
     * roomsCount. The result is also stored in the HotelIntakePeople field.
     */
    public Map<String, String> getIntakePeopleArrayByInputEditTextNew() {
        HotelIntakePeople = new HashMap<String, String>();
        String inPersonName1 = "1";
        String inPersonName2 = "2";
        String inPersonName3 = "3";
        String inPersonName4 = "4";
        String inPersonName5 = "5";
        for (int i = 0; i < roomsCount; i++) {
            if (i == 0) {
                if (!TextUtils.isEmpty(inPersonET1.getText().toString())) {
                    HotelIntakePeople.put(inPersonName1, inPersonET1.getText().toString());
                }
            }
            else if (i == 1) {
                if (!TextUtils.isEmpty(inPersonET2.getText().toString())) {
                    HotelIntakePeople.put(inPersonName2, inPersonET2.getText().toString());
                }
            }
            else if (i == 2) {
                if (!TextUtils.isEmpty(inPersonET3.getText().toString())) {
                    HotelIntakePeople.put(inPersonName3, inPersonET3.getText().toString());
                }
            }
            else if (i == 3) {
                if (!TextUtils.isEmpty(inPersonET4.getText().toString())) {
                    HotelIntakePeople.put(inPersonName4, inPersonET4.getText().toString());
                }
            }
            else if (i == 4) {
                if (!TextUtils.isEmpty(inPersonET5.getText().toString())) {
                    HotelIntakePeople.put(inPersonName5, inPersonET5.getText().toString());
                }
            }
        }
        return HotelIntakePeople;
    }

    /**
     * Joins the map's values with commas in the map's iteration order; for a HashMap this order is
     * set by the keys' hashes, not by insertion. Example: two guests give "name1,name2".
     */
    public String getIntakePeopleTextByInputEditText(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> mapEntry : map.entrySet()) {
            sb.append(mapEntry.getValue()).append(",");
        }
        // Removes the trailing comma; an empty map returns an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
