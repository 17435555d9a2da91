/*
 * Runs the hotel booking jobs across the app's screens under Robolectric, against a new local
 * Backend for each test that serves hotel data and stores orders. Each step clicks a view, and
 * then follow checks that the expected activity was started and builds it from the same intent;
 * results that picker screens return are passed back by callOnActivityResult. HTTP answers arrive
 * on the main looper, so waitFor keeps running it until a condition holds, while settle gives only
 * a short run. A geocoder shadow and static location fields cleared in setUp make the near-me case
 * repeatable.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;


import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.HotelOrderdetailActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyHotelOrderActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyOrdersRootActivity2;
import com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalCenterActivity;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.DBUtil;
import com.evlavex.android.zhanpianyi.widget.rangebar.RangeBar;
import com.evlavex.android.zhanpianyi.widget.timessquare.CalendarPickerView;

import backend.Backend;
import backend.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hotel jobs, each driven through the app's screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HotelJobsTest.SuzhouGeocoder.class)
public class HotelJobsTest {

    /** A geocoder that names every fix as a street in Suzhou (Robolectric's own answers nothing). */
    @Implements(Geocoder.class)
    public static class SuzhouGeocoder {
        /**
         * Reports that a geocoder is present, so the app goes on to call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Returns one fixed Suzhou address whatever the coordinates or maxResults; its address
         * line is the text the near-me search shows.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("苏州市");
            a.setAddressLine(0, "苏州市姑苏区观前街");
            return Collections.singletonList(a);
        }
    }

    private Backend backend;
    /**
     * The Robolectric application, used for system services, permissions, string lookups and the
     * latest popup window.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new Backend per test, routed as the app's proxy, so seeded rows and orders never leak
        // between tests.
        backend = Backend.start(0).useAsProxy();
        app = RuntimeEnvironment.getApplication();
        DBUtil.copyZpyHotelDataBase(app);
        // These fields are static and outlive each test; clearing them leaves no located place
        // until the near-me test supplies one, which is why it waits for address to be non-null.
        MyApplication.latitude = 0;
        MyApplication.longitude = 0;
        MyApplication.address = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void cityPickedFromTheListIsShownAndKeptInHistory() throws Exception {
        HotelSearchActivity search = searchScreen();
        assertEquals("北京", text(search, R.id.txt_hotel_target));

        search.findViewById(R.id.rly_hotel_target).performClick();
        SelectFromAllHotelCityActivity picker = follow(search, SelectFromAllHotelCityActivity.class);
        ListView cities = picker.findViewById(R.id.country_lvcountry);
        assertEquals("热门", sectionOf(cities, 0));
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("su");
        assertEquals(2, cities.getAdapter().getCount()); // the hot copy and the S row
        // 苏州 appears both in the hot section and under S, and clickRow picks the S copy by its
        // sort letter.
        clickRow(cities, "苏州", "S");
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("苏州", ((RegionForHotel) result.getSerializableExtra("HOTELCITY")).nameInHanzi);
        // Robolectric does not return the picker's result by itself, so the result is handed to
        // the search screen under request code 500, the code these tests use for the city pick.
        shadowOf(search).callOnActivityResult(500, Activity.RESULT_OK, result);
        assertEquals("苏州", text(search, R.id.txt_hotel_target));

        search.findViewById(R.id.rly_hotel_target).performClick();
        SelectFromAllHotelCityActivity again = follow(search, SelectFromAllHotelCityActivity.class);
        // Reopening the picker puts the last pick first with sort letter $, so history sits above
        // the hot section.
        RegionForHotel first = (RegionForHotel) ((ListView) again.findViewById(R.id.country_lvcountry))
                .getAdapter().getItem(0);
        assertEquals("苏州", first.nameInHanzi);
        assertEquals("$", first.sortLetters);
    }

    @Test
    public void datesStarAndPriceGoIntoTheSearch() throws Exception {
        HotelSearchActivity search = searchScreen();
        search.findViewById(R.id.rly_hotel_date).performClick();
        HotelTimeSquareCalendarActivity calendar = follow(search, HotelTimeSquareCalendarActivity.class);
        CalendarPickerView picker = calendar.findViewById(R.id.calendar_view);
        // Check-in is tomorrow and check-out three days later, which is 3 nights; DateCount counts
        // both ends, so it is 4.
        Calendar in = Calendar.getInstance();
        in.add(Calendar.DAY_OF_MONTH, 1);
        Calendar out = (Calendar) in.clone();
        out.add(Calendar.DAY_OF_MONTH, 3);
        // Tapping only the first day toasts a request for the check-out date.
        tapDay(picker, in);
        assertEquals("请选择离店日期", toast());
        tapDay(picker, out);
        calendar.findViewById(R.id.btn_Confirm).performClick();
        Intent dates = shadowOf(calendar).getResultIntent();
        assertEquals(4, dates.getIntExtra("DateCount", 0));
        shadowOf(search).callOnActivityResult(501, Activity.RESULT_OK, dates);
        assertTrue(text(search, R.id.txt_hotel_date_out).endsWith("离店 共3晚"));

        search.findViewById(R.id.rly_hotel_evaluate).performClick();
        // The star and price popup is read from the application's latest popup window.
        View window = shadowOf(app).getLatestPopupWindow().getContentView();
        ((RadioGroup) window.findViewById(R.id.star_select_radiogroup)).check(R.id.star_5);
        ((RangeBar) window.findViewById(R.id.star_price_rangebar)).setThumbIndices(4, 6);
        window.findViewById(R.id.price_sure).performClick();
        assertEquals("800-不限  五星级", text(search, R.id.txt_hotel_evaluate));

        // 北京 has a three-star hotel at 299 and a five-star one at 1280: only the latter fits
        search.findViewById(R.id.btn_Search).performClick();
        HotelResultListActivity list = follow(search, HotelResultListActivity.class);
        ListView rows = list.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("北京国贸国际酒店", name(rows, 0));
        // Compares check-out by yyyyMMdd only, so the time of day carried by the Date does not
        // matter.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(out.getTime()),
                new SimpleDateFormat("yyyyMMdd").format((Date) list.getIntent().getSerializableExtra("endDate")));
    }

    @Test
    public void searchInACityPagesFiltersByKeywordAndSortsByPrice() throws Exception {
        // 20 extra Suzhou hotels join the 3 seeded ones: the first page shows 20, and a footer
        // refresh brings 23.
        for (int i = 0; i < 20; i++) {
            backend.data.table("hotels").add(Data.row("ID", "9" + i, "Name", "苏州连锁酒店" + i, "Star", "3",
                    "Picture", "http://203.0.113.10:80/upload/hotel/9.jpg", "Address", "吴中区" + i + "号",
                    "CityName", "苏州", "area", "吴中区", "X", "120.62", "Y", "31.27", "Service", ""));
        }
        HotelResultListActivity list = suzhouList();
        ListView rows = list.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 20);
        list.onFooterRefresh(list.findViewById(R.id.pull_refresh_view));
        waitFor(() -> rows.getAdapter().getCount() == 23);
        list.findViewById(R.id.right_title_text).performClick();
        // The map button sends every loaded hotel, all 23, in the HotelBaseVOs extra.
        assertEquals(23, ((List<?>) shadowOf(list).getNextStartedActivity().getSerializableExtra("HotelBaseVOs")).size());

        ((EditText) list.findViewById(R.id.hotelname_keyword_input)).setText("湖畔");
        list.findViewById(R.id.hotelname_keyword_ok).performClick();
        // The keyword leaves one hotel, and an empty keyword goes back to the first page of 20.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("苏州园区湖畔大酒店", name(rows, 0));

        ((EditText) list.findViewById(R.id.hotelname_keyword_input)).setText("");
        list.findViewById(R.id.hotelname_keyword_ok).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 20);
        // One tap on the price control sorts from high to low, which puts the 湖畔 hotel first.
        list.findViewById(R.id.price_controller_root).performClick();
        assertEquals("价格由高到低", text(list, R.id.price_fliter_tv));
        assertEquals("苏州园区湖畔大酒店", name(rows, 0));
    }

    @Test
    public void nearMeListsTheHotelsAroundTheLocatedPlace() throws Exception {
        // Grants location permission and sets a fresh GPS fix so the home screen can locate, and
        // the shadow geocoder then names the place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.3110);
        fix.setLongitude(120.6200);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        HotelSearchActivity search = searchScreen(); // the home screen has asked for the location
        // The location arrives asynchronously, and address stays null until it does.
        waitFor(() -> MyApplication.address != null);
        // Using the located place fills the target with the geocoder's address line and hides the
        // keyword row.
        search.findViewById(R.id.lly_location).performClick();
        assertEquals("苏州市姑苏区观前街", text(search, R.id.txt_hotel_target));
        assertEquals(View.GONE, search.findViewById(R.id.rly_hotel_key).getVisibility());

        search.findViewById(R.id.btn_Search).performClick();
        HotelNearbyResultListActivity nearby = follow(search, HotelNearbyResultListActivity.class);
        assertEquals("苏州市姑苏区观前街", text(nearby, R.id.title_text));
        ListView rows = nearby.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter() != null);
        // Three hotels come back, and the test fixes which one sits at position 0 and which at
        // position 2.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("苏州观前精品酒店", name(rows, 0));
        assertEquals("苏州园区湖畔大酒店", name(rows, 2));
    }

    @Test
    public void mapShowsTheHotelsAndNavigationAsksForTheMapApp() throws Exception {
        HotelResultListActivity list = suzhouList();
        ListView rows = list.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter() != null);
        list.findViewById(R.id.right_title_text).performClick();
        HotelLocationActivity map = follow(list, HotelLocationActivity.class);

        // Markers are counted as children of the map view that have click listeners, and the three
        // Suzhou hotels give three.
        ViewGroup mapView = map.findViewById(R.id.bmapView);
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).hasOnClickListeners()) {
                markers.add(mapView.getChildAt(i));
            }
        }
        assertEquals(3, markers.size());
        markers.get(0).performClick();
        assertEquals("苏州观前精品酒店", text(map, R.id.popup_name));
        map.findViewById(R.id.navi).performClick();
        // Choosing client navigation with no map app installed ends in a dialog offering to
        // install one.
        clickText(ShadowDialog.getLatestDialog(), "客户端导航");
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog()).contains("您尚未安装百度地图app或app版本过低，点击确认安装？"));
    }

    @Test
    public void detailShowsRoomsPhotosReviewsAndInformation() throws Exception {
        HotelDetailActivity detail = openDetail();
        LinearLayout rooms = detail.findViewById(R.id.room_typelist_container);
        // The first Suzhou hotel shows two room types, and the header shows its star level,
        // positive review count and score.
        assertEquals(2, rooms.getChildCount());
        assertEquals("4星级酒店", text(detail, R.id.hotel_type_mobile));
        assertEquals("3条", text(detail, R.id.comment_positive));
        assertEquals("4.0", text(detail, R.id.comment_percent));

        detail.findViewById(R.id.detail_pic).performClick();
        HotelPicturesActivity pictures = follow(detail, HotelPicturesActivity.class);
        GridView grid = gridIn(pictures.findViewById(R.id.ptr_gridview));
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping the second picture opens the viewer at page 1.
        grid.getAdapter().getView(1, null, grid).performClick();
        ImageShowViewpagerActivity photo = follow(pictures, ImageShowViewpagerActivity.class);
        assertEquals(1, ((android.support.v4.view.ViewPager) photo.findViewById(R.id.imgshow_viewpager)).getCurrentItem());
        // Recreating the viewer plays a configuration change, after which it must still show the
        // caption.
        Activity turnedPhoto = Robolectric.buildActivity(ImageShowViewpagerActivity.class, photo.getIntent()).setup()
                .recreate().get();
        assertTrue(visibleTexts(turnedPhoto).contains("大堂"));

        detail.findViewById(R.id.rootview_comment).performClick();
        HotelCommentActivity comments = follow(detail, HotelCommentActivity.class);
        assertEquals("好评\n3条", text(comments, R.id.rb_comment_positive));
        waitFor(() -> visibleTexts(comments).contains("房间干净，服务热情。"));
        // The negative tab loads the negative reviews; the recreated screen starts from its intent
        // and shows the positive list again.
        comments.findViewById(R.id.rb_comment_negative).performClick();
        waitFor(() -> visibleTexts(comments).contains("停车位太少。"));
        Activity turned = Robolectric.buildActivity(HotelCommentActivity.class, comments.getIntent()).setup()
                .recreate().get();
        waitFor(() -> visibleTexts(turned).contains("房间干净，服务热情。"));

        detail.findViewById(R.id.rootview_detailinfo).performClick();
        HotelDetailInformationActivity info = follow(detail, HotelDetailInformationActivity.class);
        waitFor(() -> text(info, R.id.service).length() > 0);
        assertEquals("苏州观前精品酒店", text(info, R.id.title_text));
        assertEquals("免费WiFi、停车场、中餐厅、行李寄存", text(info, R.id.service));
        // The tags are loaded into the WebView as data, so the shadow's last loadDataWithBaseURL
        // call holds them.
        String tags = shadowOf((android.webkit.WebView) info.findViewById(R.id.tags_webview))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(tags.contains("近地铁") && tags.contains("亲子"));
    }

    @Test
    public void orderFromARoomIsListedShownAndCancelled() throws Exception {
        // Logs in through the login screen; waitFor polls the stored login flag because the answer
        // comes back asynchronously.
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_name)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
        login.onLogin(null);
        waitFor(() -> CommonSettingProvider.MainSet.getIsLogin(app));

        HotelDetailActivity detail = openDetail();
        // Books the second room type, index 1 among the 预订 buttons, priced 428 for one night.
        clickText(detail.findViewById(R.id.room_typelist_container), "预订", 1);
        HotelOrderActivity order = follow(detail, HotelOrderActivity.class);
        waitFor(() -> text(order, R.id.all_price).length() > 0);
        assertEquals("428", text(order, R.id.all_price));

        // With no guest name the form toasts, starts nothing and stores no order.
        order.findViewById(R.id.order_nextstep).performClick();
        assertEquals("请填满1个入住人", toast());
        assertNull(shadowOf(order).getNextStartedActivity());
        assertTrue(backend.data.table("hotelOrders").isEmpty());

        ((EditText) order.findViewById(R.id.inPerson_name_1)).setText("李四");
        ((EditText) order.findViewById(R.id.real_contact_value)).setText("张三");
        ((EditText) order.findViewById(R.id.mobile_value)).setText("13800000000");
        order.findViewById(R.id.order_nextstep).performClick();
        HotelOrderCheckActivity check = follow(order, HotelOrderCheckActivity.class);
        assertEquals("含双早", text(check, R.id.hotel_breakfast));
        check.findViewById(R.id.btn_complete).performClick();
        // Completing posts the order, and the toast marks the Backend's answer.
        waitFor(() -> "订单提交成功".equals(toast()));
        List<Map<String, Object>> stored = backend.data.table("hotelOrders");
        assertEquals(1, stored.size());
        assertEquals(428.0, (Double) stored.get(0).get("orderAmount"), 0.001);

        // Walks home, personal centre, my orders and hotel orders to reach the single stored
        // order.
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.self_center).performClick();
        PersonalCenterActivity personal = follow(home, PersonalCenterActivity.class);
        personal.findViewById(R.id.my_order_rel).performClick();
        MyOrdersRootActivity2 myOrders = follow(personal, MyOrdersRootActivity2.class);
        myOrders.findViewById(R.id.hoetl_order_rel).performClick();
        MyHotelOrderActivity mine = follow(myOrders, MyHotelOrderActivity.class);
        ListView orders = mine.findViewById(R.id.list);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        orders.getAdapter().getView(0, null, orders).performClick();
        HotelOrderdetailActivity shown = follow(mine, HotelOrderdetailActivity.class);
        assertEquals("李四", text(shown, R.id.hotel_intake_people_1));
        // The creation time is shown to the minute in yyyy-MM-dd HH:mm form.
        assertTrue(text(shown, R.id.order_create_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.bottom_view).getVisibility());
        shown.findViewById(R.id.ly_hotel_all).performClick();
        // The personal-centre package has its own HotelDetailInformationActivity, so the full name
        // picks that one.
        com.evlavex.android.zhanpianyi.activity.personalcenter.HotelDetailInformationActivity info =
                follow(shown, com.evlavex.android.zhanpianyi.activity.personalcenter.HotelDetailInformationActivity.class);
        waitFor(() -> text(info, R.id.service).length() > 0);
        assertEquals("苏州观前精品酒店", text(info, R.id.title_text));
        shown.findViewById(R.id.cancel_order).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickText(confirm, app.getString(R.string.ok));
        waitFor(() -> "取消成功!".equals(toast()));
        // stored holds the Backend's row maps, so reading the first one again after cancelling
        // sees status 3.0.
        assertEquals(3.0, (Double) stored.get(0).get("orderStatus"), 0);
    }

    @Test
    public void hotelInformationLeftBeforeARefusalArrivesShowsNothing() throws Exception {
        // Builds the personal-centre information screen for hotel 999 and tears it down at once,
        // before any answer can arrive.
        Intent gone = new Intent(app, com.evlavex.android.zhanpianyi.activity.personalcenter.HotelDetailInformationActivity.class)
                .putExtra("HotelID", "999");
        synchronized (backend.data) { // the stand-in answers once the screen is closed
            Robolectric.buildActivity(com.evlavex.android.zhanpianyi.activity.personalcenter.HotelDetailInformationActivity.class, gone)
                    .setup().pause().stop().destroy();
        }
        // Runs the looper for more than a second after the screen closed so a late answer has time
        // to land; no toast may show.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void orderFormWantsAGuestPerRoomAndRefusesBadNamesPhonesAndAMissingInvoiceTitle() throws Exception {
        HotelDetailActivity detail = openDetail();
        clickText(detail.findViewById(R.id.room_typelist_container), "预订", 0);
        HotelOrderActivity order = follow(detail, HotelOrderActivity.class);
        waitFor(() -> text(order, R.id.all_price).length() > 0);
        EditText guest = order.findViewById(R.id.inPerson_name_1);
        EditText second = order.findViewById(R.id.inPerson_name_2);
        EditText contact = order.findViewById(R.id.real_contact_value);
        EditText mobile = order.findViewById(R.id.mobile_value);

        // Picking item 1 in the rooms dialog books 2 rooms: the price doubles from 368 to 736 and
        // a second guest field appears.
        order.findViewById(R.id.room_rooms).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("736", text(order, R.id.all_price));
        assertEquals(View.VISIBLE, second.getVisibility());
        guest.setText("李四");
        order.findViewById(R.id.order_nextstep).performClick();
        assertEquals("请填满2个入住人", toast());
        // A single character is refused for the second guest, and the toast names guest 2; Lisi
        // passes.
        second.setText("李");
        order.findViewById(R.id.order_nextstep).performClick();
        assertTrue(toast().startsWith("2号入住人姓名格式有误"));
        second.setText("Lisi");
        contact.setText("张三");
        // A 10-digit number is refused as a mobile number.
        mobile.setText("2380000000");
        order.findViewById(R.id.order_nextstep).performClick();
        assertEquals("请确保手机号码格式正常", toast());
        mobile.setText("13800000000");
        // Turning on the invoice without a title is refused, and after all of these checks no next
        // screen was started.
        order.findViewById(R.id.is_need_invoice_toggleview).performClick();
        order.findViewById(R.id.order_nextstep).performClick();
        assertEquals("请填写发票抬头", toast());
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void anExpiredLoginOnMyHotelOrdersLogsOut() throws Exception {
        // A token the Backend never issued makes the order request fail; confirming the dialog
        // clears the token to empty and finishes the screen.
        CommonSettingProvider.MainSet.setToken(app, "token-the-stand-in-never-issued");
        Activity mine = start(MyHotelOrderActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && visibleTexts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.cleanPerson)));
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("", CommonSettingProvider.MainSet.getToken(app));
        assertTrue(mine.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Home screen → hotel search. */
    private static HotelSearchActivity searchScreen() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_hotel).performClick();
        return follow(main, HotelSearchActivity.class);
    }

    /** Home screen → hotel search → city 苏州 → search (no keyword, no filters, tonight). */
    private static HotelResultListActivity suzhouList() throws Exception {
        HotelSearchActivity search = searchScreen();
        search.findViewById(R.id.rly_hotel_target).performClick();
        SelectFromAllHotelCityActivity picker = follow(search, SelectFromAllHotelCityActivity.class);
        clickRow(picker.findViewById(R.id.country_lvcountry), "苏州", "S");
        // Feeds the picker's result back under the city request code 500 before searching.
        shadowOf(search).callOnActivityResult(500, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        search.findViewById(R.id.btn_Search).performClick();
        return follow(search, HotelResultListActivity.class);
    }

    /** Searches 苏州 from the home screen and opens the first hotel (苏州观前精品酒店, one night from today). */
    private HotelDetailActivity openDetail() throws Exception {
        HotelResultListActivity list = suzhouList();
        ListView rows = list.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter() != null);
        // The click goes to the row's hotel_list_item_rel view, built fresh from the adapter.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.hotel_list_item_rel).performClick();
        HotelDetailActivity detail = follow(list, HotelDetailActivity.class);
        LinearLayout rooms = detail.findViewById(R.id.room_typelist_container);
        // Rooms come after the detail answer arrives, so this returns only once at least one room
        // view exists.
        waitFor(() -> rooms.getChildCount() > 0);
        return detail;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        // setup runs create, start, postCreate, resume and visible, and settle then gives early
        // posted work a short run.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity that {@code from} has started, after checking it is the expected one. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        // getNextStartedActivity consumes the intent, so each start can be followed once; if
        // nothing was started, next is null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    private static void settle() throws InterruptedException {
        // Three 50 ms looper steps with 10 ms sleeps are enough for posted UI work but not for
        // network answers, which need waitFor.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper (HTTP answers arrive on it) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each advancing the looper 20 ms and sleeping 10 ms so background
        // threads can post; that is about 3 s of real time before failing.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // The app's toasts use a custom view, so the text is read from its tv_toast; this is null
        // when no toast has shown.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private static String name(ListView rows, int position) {
        // Builds a fresh row view for the position from the adapter rather than reading an
        // on-screen child.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.name)).getText().toString();
    }

    private static String sectionOf(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.catalog)).getText().toString();
    }

    /** Clicks the row of the named city in its letter section. */
    private static void clickRow(ListView list, String city, String section) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            RegionForHotel r = (RegionForHotel) adapter.getItem(i);
            // Matching the sort letter too tells a city's hot-section copy from its letter-section
            // copy.
            if (r.nameInHanzi.equals(city) && section.equals(r.sortLetters)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        fail("no row " + city);
    }

    /** Taps a day's cell in the month that holds it. */
    private static void tapDay(CalendarPickerView picker, Calendar day) {
        ListAdapter months = picker.getAdapter();
        for (int m = 0; m < months.getCount(); m++) {
            // Matches on the month field only and takes the first month page with that number,
            // then the first cell whose text is the day number.
            Calendar month = (Calendar) months.getItem(m);
            if (month.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                clickText(months.getView(m, null, picker), String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                return;
            }
        }
        fail("no month for " + day.getTime());
    }

    private static GridView gridIn(View v) {
        // Depth-first search for the first GridView inside the pull-to-refresh wrapper; null if
        // there is none.
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = gridIn(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    private static void clickText(Dialog dialog, String label) {
        clickText(dialog.getWindow().getDecorView(), label);
    }

    private static void clickText(View root, String label) {
        clickText(root, label, 0);
    }

    /** Clicks the n-th (from 0) view showing the label. */
    private static void clickText(View root, String label, int n) {
        // Matches are collected in depth-first order, so n counts from the top of the tree; the
        // call fails if fewer than n+1 are found.
        List<View> found = new ArrayList<>();
        find(root, label, found);
        assertTrue("no " + label, found.size() > n);
        found.get(n).performClick();
    }

    private static void find(View v, String label, List<View> found) {
        // Needs an exact text match, so a label inside longer text is not found.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), label, found);
            }
        }
    }

    private static List<String> visibleTexts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Gathers the text of every TextView in the tree in depth-first order, hidden ones included.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
