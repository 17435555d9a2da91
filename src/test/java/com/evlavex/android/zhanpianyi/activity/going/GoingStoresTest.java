/*
 * Exercises the nearby-store screens end to end under Robolectric by clicking real activities and
 * reading the rows, toasts and dialogs they produce, while a local Backend serves and records the
 * data. Each test gets its own Backend from the @Before hook and loses it in @After, so seeded
 * stores, favourites, orders and balances never carry over from one test to the next. Navigation
 * goes through the static GoingTestSupport helpers: fromHome and tap open whatever activity a
 * click started, settle runs the main looper so answers arrive, and merchant opens the store page
 * most tests begin from. Assertions read both the screens and the Backend's tables, so a pass
 * shows the request reached the server and not only the view.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import backend.Backend;
import backend.Data;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static com.evlavex.android.zhanpianyi.activity.going.GoingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby stores, merchant page, favourites, reservations, payments and the store map. */
@RunWith(RobolectricTestRunner.class)
public class GoingStoresTest {
    /**
     * Holds the running test's Backend; tests seed stores through backend.data and check there
     * what the screens sent.
     */
    private Backend backend;

    /**
     * Starts a Backend before each test through GoingTestSupport.backend, which also makes it the
     * proxy so the app's requests reach it; it must run before any activity is built.
     */
    @Before
    public void startBackend() throws Exception {
        backend = backend();
    }

    /**
     * Stops the Backend after every test, passed or failed, so the next test starts from fresh
     * data.
     */
    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Browse the city's stores page by page, sort them, filter by category and area, and search by keyword
     * (empty keyword: toast).
     */
    @Test
    public void browseFilterAndSearchStores() throws Exception {
        // A category with no subcategories; the filter step below picks it at left-list position 7
        // and then takes the right list's first entry.
        backend.data.insert("categories", Data.row("id", 600.0, "name", "酒店"));   // no subcategories
        for (int i = 1; i <= 8; i++) {                                 // 12 stores in the city: two pages
            // Only the eighth store gets category 600 and the other seven share 800, so filtering
            // by category 600 later leaves exactly one row.
            backend.data.insert("stores", Data.row("id", 100.0 + i, "name", "新店" + i, "cityName", "苏州市",
                    "categoryID", i == 8 ? 600.0 : 800.0, "isMember", 1.0));
        }
        GoingActivity going = (GoingActivity) fromHome(R.id.i_togo);
        ListView list = (ListView) going.findViewById(R.id.list);
        // The first page holds 10 of the 12 stores, one footer refresh adds the last 2, and a
        // second refresh finds nothing and toasts the no-more string.
        assertEquals(10, rows(list));
        going.onFooterRefresh(null);
        settle();
        assertEquals(12, rows(list));
        going.onFooterRefresh(null);
        settle();
        assertEquals(going.getString(R.string.request_data_nomore), latestToast());

        // Row 1 of the sort popup sorts by newest, which the test expects to put the last inserted
        // store, 新店8, first.
        going.findViewById(R.id.intelligent_sort).performClick();
        row((ListView) popup(going).getContentView().findViewById(R.id.list), 1).performClick();   // 最新发布
        settle();
        assertEquals("新店8", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        going.findViewById(R.id.all_sort).performClick();
        settle();
        // The popup is read through the reflective helper after each click, and each list is
        // looked up inside that popup's current content view.
        ListView left = (ListView) popup(going).getContentView().findViewById(R.id.left_list);
        row(left, 7).performClick();                           // 酒店
        row((ListView) popup(going).getContentView().findViewById(R.id.righ_list), 0).performClick();   // 全部
        settle();
        // Only the eighth inserted store carries category 600, so one row remains and the sort
        // label switches to the category name.
        assertEquals(1, rows(list));
        assertEquals("酒店", ((TextView) going.findViewById(R.id.all_sort_tv)).getText().toString());

        going.findViewById(R.id.all_sort).performClick();
        settle();
        left = (ListView) popup(going).getContentView().findViewById(R.id.left_list);
        row(left, 1).performClick();                           // 美食
        ListView right = (ListView) popup(going).getContentView().findViewById(R.id.righ_list);
        row(right, 2).performClick();                          // 火锅
        settle();
        assertEquals(1, rows(list));
        assertEquals("小龙坎火锅(石路店)", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        going.findViewById(R.id.all_city).performClick();
        settle();
        left = (ListView) popup(going).getContentView().findViewById(R.id.left_list);
        row(left, 1).performClick();                           // 热门商圈
        settle();
        right = (ListView) popup(going).getContentView().findViewById(R.id.righ_list);
        row(right, 0).performClick();                          // 观前街: no hot pot there
        settle();
        // Adding the area filter on top of the hot-pot filter leaves no store, and the screen then
        // shows its data_back view instead of rows.
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, going.findViewById(R.id.data_back).getVisibility());

        // A blank search is refused with a toast, while a keyword that matches one seeded store
        // name gives one row.
        Activity search = fromHome(R.id.search);
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入您要搜索的关键字", latestToast());
        ((EditText) search.findViewById(R.id.search_detial)).setText("松鹤");
        search.findViewById(R.id.search_btn).performClick();
        settle();
        assertEquals(1, rows((ListView) search.findViewById(R.id.search_list)));
    }

    /** A merchant page shows its activity, group buy, voucher and details tabs; its reviews page through. */
    @Test
    public void merchantPageTabsAndReviews() throws Exception {
        // The three tabs before the details tab (activity, group buy, voucher) each hold one group
        // in their expandable lists.
        MerchantsActivity m = merchant();
        assertEquals("松鹤楼(观前店)", ((TextView) m.findViewById(R.id.store_name)).getText().toString());
        assertEquals(1, tabList(m, 0).getExpandableListAdapter().getGroupCount());
        assertEquals(1, tabList(m, 1).getExpandableListAdapter().getGroupCount());
        assertEquals(1, tabList(m, 2).getExpandableListAdapter().getGroupCount());
        // Expanding the group-buy item builds its child views, including the review with id
        // comment0 whose score is read.
        tabList(m, 1).expandGroup(0);
        settle();
        View groupComment = m.tabs.get(1).getFragment().getView().findViewById(R.id.comment0);
        assertEquals("4.5", ((TextView) groupComment.findViewById(R.id.store_item_score)).getText().toString());
        showTab(m, 3);
        View details = m.tabs.get(3).getFragment().getView();
        assertEquals("百年老字号，主营苏帮菜。", ((TextView) details.findViewById(R.id.store_introduce)).getText().toString());
        assertEquals("3人评价", ((TextView) details.findViewById(R.id.custom_num)).getText().toString());

        // The details tab reports 3 reviews, and the review list shows all 3 on its first page, so
        // a footer refresh only toasts that there are no more.
        StoreAppraiseActivity reviews = (StoreAppraiseActivity) tap(m, details.findViewById(R.id.more_comments));
        assertEquals(3, rows((ListView) reviews.findViewById(R.id.appraise_list)));
        reviews.onFooterRefresh(null);
        settle();
        assertEquals("没有更多评价了", latestToast());
    }

    /** Favourite and un-favourite a merchant when logged in; share it (no service reachable) and to the circle. */
    @Test
    public void favouriteAndShareMerchant() throws Exception {
        // Logs in first so the favourite button is shown and its requests are accepted; each click
        // toggles, so the favorites table goes to 1 and back to 0.
        login(backend);
        MerchantsActivity m = merchant();
        View favorite = m.findViewById(R.id.favorite);
        assertEquals(View.VISIBLE, favorite.getVisibility());
        favorite.performClick();
        settle();
        assertEquals(1, backend.data.table("favorites").size());
        favorite.performClick();
        settle();
        assertEquals(0, backend.data.table("favorites").size());

        // Sharing to a chat friend ends in the asserted toast because no share service is
        // reachable; the circle entry instead posts a wave, seen as circleWaves growing by one.
        m.findViewById(R.id.share).performClick();
        tapDialog("微信好友");                                           // no share service reachable
        assertEquals("\u5206\u4eab\u5931\u8d25", latestToast());
        int waves = backend.data.table("circleWaves").size();
        m.findViewById(R.id.share).performClick();
        tapDialog(m.getString(R.string.wealth_center_perfectlight));
        assertEquals(waves + 1, backend.data.table("circleWaves").size());
    }

    /** Reserve an activity for two at a chosen time; it is kept for the member and shows in my reservations. */
    @Test
    public void reserveActivity() throws Exception {
        login(backend);
        MerchantsActivity m = merchant();
        // Expands the first activity so its reserve button exists in the tab's view.
        tabList(m, 0).expandGroup(0);
        Activity reserve = tap(m, m.tabs.get(0).getFragment().getView().findViewById(R.id.now_order));
        EditText count = (EditText) reserve.findViewById(R.id.activity_person_num);
        // Keeps the default guest count so it can be restored after the empty-count check.
        String oneGuest = count.getText().toString();
        count.setText("");
        reserve.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请重新选择人数", latestToast());
        count.setText(oneGuest);
        // After the default single guest is restored, one tap on the plus control makes two, which
        // the stored personCount of 2.0 confirms.
        reserve.findViewById(R.id.activity_jia_ll).performClick();
        reserve.findViewById(R.id.order_time_ll).performClick();
        // DatePicker months count from 0, so month index 4 is stored as 05 in reserveTime; the
        // positive button commits both date and time to the form.
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) pick.findViewById(R.id.datepicker)).updateDate(2030, 4, 20);
        ((TimePicker) pick.findViewById(R.id.timepicker)).setCurrentHour(18);
        ((TimePicker) pick.findViewById(R.id.timepicker)).setCurrentMinute(30);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        reserve.findViewById(R.id.confirm_btn).performClick();
        settle();
        // The Backend keeps one row for the reservation; next(reserve) then follows the screen the
        // confirmation started, which lists it.
        List<Map<String, Object>> rows = backend.data.table("reserves");
        assertEquals(1, rows.size());
        assertEquals(2.0, rows.get(0).get("personCount"));
        assertEquals("2030-05-20 18:30", rows.get(0).get("reserveTime"));
        Activity mine = open(next(reserve));
        assertEquals(1, rows((ListView) mine.findViewById(R.id.list)));
    }

    /**
     * An activity paid wholly from the balance settles (balance lowered, the order's confirmation code shown in
     * its details); a free amount paid by UnionPay stays unpaid.
     */
    @Test
    public void payActivityFromBalanceAndStoreByAlipay() throws Exception {
        // The member row returned by login is read again after each payment, so the balance checks
        // depend on the Backend updating that same map.
        Map<String, Object> member = login(backend);
        MerchantsActivity m = merchant();
        tabList(m, 0).expandGroup(0);
        Activity buy = tap(m, m.tabs.get(0).getFragment().getView().findViewById(R.id.pay));
        ((EditText) buy.findViewById(R.id.payET)).setText("50");
        ((EditText) buy.findViewById(R.id.useET)).setText("50");
        buy.findViewById(R.id.confirm_btn).performClick();
        tapDialog(buy.getString(R.string.ok));
        // 128.5 held minus the 50 used gives 78.5, and the activity order is marked status 1.
        assertEquals(78.5, (Double) member.get("creditBalance"), 0.001);
        Map<String, Object> order = backend.data.find("orders", "type", "activity");
        assertEquals(1.0, order.get("status"));
        assertTrue(dialogText().contains("支付成功"));
        tapDialog("查看订单详情");
        Activity detail = open(next(buy));
        String code = (String) order.get("confirmationCode");
        // The regex puts a space after every fourth character except the last group, so
        // 123456789012 becomes 1234 5678 9012, the form the detail screen shows.
        assertEquals(code.replaceAll("(.{4})(?!$)", "$1 "), ((TextView) detail.findViewById(R.id.xiaofeiqueren)).getText().toString().trim());

        // The store's own pay button makes a common order, and choosing the union option hands
        // payment to a plugin activity.
        Activity common = tap(m, m.findViewById(R.id.pay));
        ((EditText) common.findViewById(R.id.payET)).setText("30");
        common.findViewById(R.id.union_ll).performClick();
        common.findViewById(R.id.confirm_btn).performClick();
        settle();
        Intent plugin = next(common);
        Activity union = open(plugin);
        // Robolectric does not deliver the plugin's result on its own, so it is fed back to the
        // paying screen; the order stays at status 0 and the balance stays 78.5.
        shadowOf(common).receiveResult(plugin, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        Map<String, Object> unpaid = backend.data.find("orders", "type", "common");
        assertEquals(0.0, unpaid.get("status"));
        assertEquals(78.5, (Double) member.get("creditBalance"), 0.001);
        assertEquals("银联支付:用户取消了支付", latestToast());
    }

    /** Paying a merchant: an amount is needed; the balance used can be neither more than held nor than the amount. */
    @Test
    public void payInputRules() throws Exception {
        login(backend);
        MerchantsActivity m = merchant();
        Activity buy = tap(m, m.findViewById(R.id.pay));
        // With no amount the confirm button only toasts, and the orders table stays empty through
        // all of these checks.
        buy.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入支付金额！", latestToast());
        EditText use = (EditText) buy.findViewById(R.id.useET);
        ((EditText) buy.findViewById(R.id.payET)).setText("300");
        // 200 is above the 128.5 held, so a toast warns and the field is rewritten to the value
        // asserted next.
        use.setText("200");                                            // 128.5 held
        assertEquals("您帐号余额不足！", latestToast());
        assertEquals("20", use.getText().toString());
        ((EditText) buy.findViewById(R.id.payET)).setText("10");
        // With the amount at 10, a balance of 20 is more than the amount and is refused; need_pay
        // then shows 8.0.
        use.setText("20");
        assertEquals("不能大于支付金额", latestToast());
        assertEquals("8.0", ((TextView) buy.findViewById(R.id.need_pay)).getText().toString());
        // A lone dot is cleared from the field rather than kept.
        use.setText(".");
        assertEquals("", use.getText().toString());
        assertEquals(0, backend.data.table("orders").size());
    }

    /** Paying a merchant wholly from the balance, cents included, settles the whole amount. */
    @Test
    public void payStoreWhollyFromTheBalanceWithCents() throws Exception {
        // 128.5 minus 10.5 leaves 118.0 with the common order at status 1, so the cents are
        // neither dropped nor rounded.
        Map<String, Object> member = login(backend);
        MerchantsActivity m = merchant();
        Activity buy = tap(m, m.findViewById(R.id.pay));
        ((EditText) buy.findViewById(R.id.payET)).setText("10.5");
        ((EditText) buy.findViewById(R.id.useET)).setText("10.5");
        buy.findViewById(R.id.confirm_btn).performClick();
        tapDialog(buy.getString(R.string.ok));
        assertEquals(1.0, backend.data.find("orders", "type", "common").get("status"));
        assertEquals(118.0, (Double) member.get("creditBalance"), 0.001);
    }

    /** A session ended elsewhere: favouriting answers -1, and confirming the dialog logs the member out. */
    @Test
    public void expiredSessionOnFavouriteLogsOut() throws Exception {
        Map<String, Object> member = login(backend);
        MerchantsActivity m = merchant();
        // Changing the token at the Backend makes the app's stored token stale, so the favourite
        // request is rejected and the clean-person dialog shows.
        member.put("token", "issued-to-another-device");
        m.findViewById(R.id.favorite).performClick();
        settle();
        assertTrue(dialogText().contains(m.getString(R.string.cleanPerson)));
        // Confirming clears the login flag and finishes the merchant page, and no favourite row
        // was written.
        tapDialog("确定");
        assertFalse(CommonSettingProvider.MainSet.getIsLogin(m));
        assertTrue(m.isFinishing());
        assertEquals(0, backend.data.table("favorites").size());
    }

    /** A group buy paid from the balance gets its code; a voucher WeChat leaves unpaid stays unpaid. */
    @Test
    public void buyGroupBuyAndVoucher() throws Exception {
        Map<String, Object> member = login(backend);
        MerchantsActivity m = merchant();
        tabList(m, 1).expandGroup(0);
        Activity buy = tap(m, m.tabs.get(1).getFragment().getView().findViewById(R.id.now_buy));
        ((EditText) buy.findViewById(R.id.pay_group_credit_ev)).setText("88");
        buy.findViewById(R.id.btn_pay).performClick();
        tapDialog(buy.getString(R.string.ok));
        Map<String, Object> group = backend.data.find("orders", "type", "groupbuy");
        assertEquals(1.0, group.get("status"));
        assertEquals(1, ((List<?>) group.get("codes")).size());
        // 128.5 minus the 88 paid for the group buy leaves 40.5.
        assertEquals(40.5, (Double) member.get("creditBalance"), 0.001);

        tabList(m, 2).expandGroup(0);
        Activity voucher = tap(m, m.tabs.get(2).getFragment().getView().findViewById(R.id.now_buy));
        // Installs a package under the chat app's name so its pay option is offered; the payment
        // then reports cancellation and the voucher order stays at status 0.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(voucher.getPackageManager()).installPackage(weChat);
        voucher.findViewById(R.id.weixin_ll).performClick();
        voucher.findViewById(R.id.btn_pay).performClick();
        settle();
        assertEquals(0.0, backend.data.find("orders", "type", "voucher").get("status"));
        assertEquals("用户中途取消", latestToast());
    }

    /** A non-member store opens on the map; client navigation reports that no map app is there. */
    @Test
    public void storeOnMapAndNavigation() throws Exception {
        Activity going = fromHome(R.id.i_togo);
        // Browses without logging in; this non-member store's row opens the map screen rather than
        // a merchant page.
        Activity map = tap(going, titled((ListView) going.findViewById(R.id.list), "街角洗衣店"));
        assertEquals("苏州市吴中区东吴北路5号", ((TextView) map.findViewById(R.id.hotel_address)).getText().toString());
        map.findViewById(R.id.store_guide_img).performClick();
        // With no map app installed, choosing client navigation ends in a dialog whose text is
        // checked.
        tapDialog("客户端导航");
        assertTrue(dialogText().contains("百度地图"));
    }

    /**
     * Reads GoingActivity's private navigationPopupWindow field by reflection; callers read it
     * after each click, so they get whatever popup the field held at that moment.
     */
    private static PopupWindow popup(Activity going) throws Exception {
        Field f = GoingActivity.class.getDeclaredField("navigationPopupWindow");
        f.setAccessible(true);
        return (PopupWindow) f.get(going);
    }
}
