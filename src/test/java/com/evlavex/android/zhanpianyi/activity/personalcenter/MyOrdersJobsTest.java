/*
 * Drives the personal-centre order, reservation and favourite screens end to end under
 * Robolectric. Each test starts from a member logged in against a local Backend that proxies the
 * app's requests. It creates orders through the app's own purchase flows, or by editing
 * backend.data directly, then opens a list from the hub, follows rows into detail, rating, report,
 * refund or payment screens, and checks both the views and the backend tables. The zhangsan map
 * and the order maps are treated as live backend rows: putting a value steers what the app reads
 * next, and reading one shows what the app wrote. Setup order matters: the backend must be
 * proxying before the app starts and logs in.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.activity.going.GoingTestSupport;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

import backend.Backend;
import backend.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my-orders jobs: home screen → personal centre → my orders, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {
    private Backend backend;
    /**
     * The logged-in member's row in the members table; tests change its token and creditBalance to
     * steer the app, and read creditBalance back to check charges and refunds.
     */
    private Map<String, Object> zhangsan;

    @Before
    public void setUp() throws Exception {
        // Started and made the proxy before startApp, so the requests made during launch and login
        // already reach it.
        backend = Backend.start(0).useAsProxy();
        // Looked up before login so the tests can later edit this same record rather than a copy.
        zhangsan = backend.data.find("members", "username", "zhangsan");
        startApp();
        logIn("zhangsan", "abc123");
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp begins with a fresh backend and its own data.
        backend.stop();
    }

    /**
     * Goes through the hub on every call, so a test can open a freshly loaded list after the data
     * changed, as the refund test does with again.
     */
    private MyOrdersRootActivity2 myOrders() throws Exception {
        return tap(hub(), R.id.my_order_rel, MyOrdersRootActivity2.class);
    }

    /**
     * Returns the first orders row with this type and status, matched with Data.same because
     * stored numbers come back as Double; with no match, get(0) on the empty list throws and the
     * test fails there.
     */
    private Map<String, Object> order(String type, double status) {
        return backend.data.where("orders", o -> type.equals(o.get("type")) && Data.same(o.get("status"), status))
                .get(0);
    }

    @Test
    public void activityOrdersAreListedShownCancelledAndCommented() throws Exception {
        // The two activity orders differ only in the last payStore argument; the next two lines
        // tell them apart by status 0 and 1, so one must end up in each state.
        payStore(true, "50", false);
        payStore(true, "20", true);
        Object unpaid = order("activity", 0).get("id");
        Object paid = order("activity", 1).get("id");

        MyActiveOrderActivity list = tap(myOrders(), R.id.activity_order_rel, MyActiveOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        // Rows arrive only after the backend answers, so the test polls until both orders are
        // listed before touching them.
        waitFor(() -> rows(orders) == 2);
        // The paid row is found by its state text rather than by index, so the test does not
        // depend on the order the list returns.
        int paidRow = positionOf(orders, R.id.order_state, "已支付");
        row(orders, paidRow).findViewById(R.id.activity_consumption_rel).performClick();
        MyLifeOrderDetailActivity detail = follow(list, MyLifeOrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.storeName).equals("松鹤楼(观前店)"));
        // Backend ids are Double, so the expected extra is built from the long value, e.g. 7.0
        // becomes "7", to match the string id the detail screen received.
        assertEquals(String.valueOf(((Double) paid).longValue()), detail.getIntent().getStringExtra("id"));

        row(orders, paidRow).findViewById(R.id.activity_order_comment).performClick();
        AssessmentActivity rate = follow(list, AssessmentActivity.class);
        type(rate, R.id.commentEdit, "环境不错，上菜很快。");
        click(rate, R.id.confirm_btn);
        waitToast("你的评价已提交成功！");
        // Rating the paid order must mark that same row as commented on the backend.
        assertEquals(true, backend.data.find("orders", "id", paid).get("commented"));

        // The other row is found by its state text, which names the status 0 order the test calls
        // unpaid.
        row(orders, positionOf(orders, R.id.order_state, "商家未确认")).findViewById(R.id.order_delete).performClick();
        tapDialog("确定");
        waitFor(() -> toast() != null && toast().startsWith("订单取消成功"));
        Map<String, Object> cancelled = backend.data.find("orders", "id", unpaid);
        // Accepts either removal of the row or a non-zero status, so the check holds however the
        // backend records the cancellation.
        assertTrue(cancelled == null || ((Double) cancelled.get("status")) != 0);
    }

    @Test
    public void payAtStoreOrdersAreListedAndShown() throws Exception {
        // A single common order, later looked up as common with status 1, so this call leaves it
        // paid.
        payStore(false, "30", true);
        MyCommonOrderActivity list = tap(myOrders(), R.id.common_order_rel, MyCommonOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        waitFor(() -> rows(orders) == 1);
        assertEquals("松鹤楼(观前店)", text(row(orders, 0), R.id.productName));
        row(orders, 0).findViewById(R.id.comment_consumption_rel).performClick();
        MyCommonOrderDetailActivity detail = follow(list, MyCommonOrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.storeName).equals("松鹤楼(观前店)"));
        // The detail screen shows the confirmation code with spaces, which are stripped before
        // comparing with the stored code.
        assertEquals(order("common", 1).get("confirmationCode"),
                text(detail, R.id.xiaofeiqueren).replace(" ", ""));
        // A paid common order offers rating but no cancel button.
        assertTrue(shown(detail, R.id.btn_comment));
        assertFalse(shown(detail, R.id.btn_cancel));
        assertTrue(detail.findViewById(R.id.comment_status).isShown());
        assertEquals("已支付", text(detail, R.id.comment_status));
    }

    @Test
    public void anExpiredSessionWhileCancellingAPayAtStoreOrderLogsOutAndClosesIt() throws Exception {
        // With false as the last argument the order can still be cancelled, which is why the test
        // waits below for btn_cancel to show.
        payStore(false, "30", false);
        MyCommonOrderActivity list = tap(myOrders(), R.id.common_order_rel, MyCommonOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        waitFor(() -> rows(orders) == 1);
        row(orders, 0).findViewById(R.id.comment_consumption_rel).performClick();
        MyCommonOrderDetailActivity detail = follow(list, MyCommonOrderDetailActivity.class);
        waitFor(() -> shown(detail, R.id.btn_cancel));
        // The backend now holds a different token from the one the app saved at login, so the
        // app's next request carries a token that no longer matches; this is how the expired
        // session is produced.
        zhangsan.put("token", "logged-in-elsewhere");
        GoingActivity.goingActivity = null; // not opened on this path; another test's may linger in the static
        click(detail, R.id.btn_cancel);
        // Waits until the dialog carries the cleanPerson text, the app's response to the rejected
        // token.
        waitFor(() -> dialog() != null && dialogTexts().contains(detail.getString(R.string.cleanPerson)));
        tapDialog("确定");
        // Confirming the dialog must both close the detail screen and clear the saved token to the
        // empty string.
        assertTrue(detail.isFinishing());
        assertEquals("", CommonSettingProvider.MainSet.getToken(detail));
    }

    @Test
    public void anOrderIsReportedAndTheMerchantRated() throws Exception {
        payStore(false, "30", true);
        MyCommonOrderActivity list = tap(myOrders(), R.id.common_order_rel, MyCommonOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        waitFor(() -> rows(orders) == 1);
        row(orders, 0).findViewById(R.id.comment_consumption_rel).performClick();
        MyCommonOrderDetailActivity detail = follow(list, MyCommonOrderDetailActivity.class);

        AllOrderRaiseActivity report = tap(detail, R.id.comment_jubao, AllOrderRaiseActivity.class);
        RadioGroup reasons = report.findViewById(R.id.order_raise_group_all);
        // The four report reasons are loaded from the backend, so the test waits for all of them
        // before submitting.
        waitFor(() -> reasons.getChildCount() == 4);
        // Submitting with no reason chosen is refused at once with a toast, without waiting on the
        // backend.
        click(report, R.id.order_btn_submit);
        assertEquals("请选择或填写举报原因!", toast());
        ((RadioButton) reasons.getChildAt(1)).setChecked(true);
        click(report, R.id.order_btn_submit);
        waitToast("举报成功");
        Map<String, Object> complain = backend.data.table("complains").get(0);
        assertEquals("8", complain.get("orderType"));
        // The second radio button must submit the value of the second complainReasons row, so the
        // buttons follow that table's order.
        assertEquals(backend.data.table("complainReasons").get(1).get("value"), complain.get("complainType"));

        AssessmentActivity rate = tap(detail, R.id.btn_comment, AssessmentActivity.class);
        // An empty comment is refused locally before any request.
        click(rate, R.id.confirm_btn);
        assertEquals("评论不能为空！", toast());
        EditText comment = rate.findViewById(R.id.commentEdit);
        // Inserting four characters after 98 keeps only two, showing the comment field stops at
        // 100 characters.
        comment.setText("好".repeat(98));
        comment.setSelection(98);
        comment.getText().insert(98, "非常满意");
        assertEquals("好".repeat(98) + "非常", comment.getText().toString());
        // The stored comment checked below equals exactly this text, so type replaces the 100
        // characters rather than appending to them.
        type(rate, R.id.commentEdit, "服务周到。");
        click(rate, R.id.confirm_btn);
        waitToast("你的评价已提交成功！");
        assertTrue(backend.data.where("storeComments", c -> "服务周到。".equals(c.get("comment"))).size() == 1);

        // A second rating is started from the same detail screen, then the token is invalidated
        // before it is submitted.
        AssessmentActivity late = tap(detail, R.id.btn_comment, AssessmentActivity.class);
        type(late, R.id.commentEdit, "再来一次。");
        zhangsan.put("token", "logged-in-elsewhere");
        GoingActivity.goingActivity = null; // not opened on this path; another test's may linger in the static
        click(late, R.id.confirm_btn);
        waitFor(() -> dialog() != null && dialogTexts().contains(late.getString(R.string.cleanPerson)));
        tapDialog("确定");
        assertTrue(late.isFinishing());
        // The expired-session dialog closes the rating screen and the detail screen beneath it.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void unpaidGroupBuyOrderStaysUnpaidThroughAlipayAndIsPaidFromTheBalance() throws Exception {
        // This purchase leaves the group-buy order at status 0, which the list shows with a pay
        // action.
        buyCoupon(1, 1, null);
        Map<String, Object> order = order("groupbuy", 0);
        MyGroupBuyOrderActivity list = tap(myOrders(), R.id.group_order_rel, MyGroupBuyOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        waitFor(() -> rows(orders) == 1);
        assertEquals("付款", text(row(orders, 0), R.id.order_action));
        row(orders, 0).findViewById(R.id.order_action).performClick();
        GroupBuyDetailsActivity pay = follow(list, GroupBuyDetailsActivity.class);
        // Waits for the member's balance of 128.5 to load before choosing how to pay.
        waitFor(() -> text(pay, R.id.account_balance_tv).contains("128.5"));
        // Paying through Alipay ends in the user-cancelled toast, and the order row keeps status
        // 0.0.
        click(pay, R.id.aplin_ll);
        click(pay, R.id.btn_pay);
        waitToast("用户中途取消");
        assertEquals(0.0, order.get("status"));
        // Paying 88 from the balance instead makes the order paid and leaves 128.5 − 88 = 40.5.
        type(pay, R.id.pay_group_credit_ev, "88");
        click(pay, R.id.btn_pay);
        tapDialog("确定");
        waitFor(() -> dialog().isShowing() && dialogTexts().contains("支付成功"));
        assertEquals(1.0, order.get("status"));
        assertEquals(40.5, (Double) zhangsan.get("creditBalance"), 0.001);
    }

    @Test
    public void groupBuyCreditAboveTheBalanceUsesItsWholeYuanAndTheRestIsPaidByAlipay() throws Exception {
        buyCoupon(1, 1, null);
        // A balance of 50.5 is below the 88 price, so the credit field cannot take the full
        // amount.
        zhangsan.put("creditBalance", 50.5);
        MyGroupBuyOrderActivity list = tap(myOrders(), R.id.group_order_rel, MyGroupBuyOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        waitFor(() -> rows(orders) == 1);
        row(orders, 0).findViewById(R.id.consumption_rel).performClick();
        MyGroupOrderDetailActivity detail = follow(list, MyGroupOrderDetailActivity.class);
        GroupBuyDetailsActivity pay = tap(detail, R.id.btn_pay, GroupBuyDetailsActivity.class);
        waitFor(() -> text(pay, R.id.account_balance_tv).contains("50.5"));
        click(pay, R.id.aplin_ll);
        // Typing 88 is cut to 50, the whole yuan of the 50.5 balance, and the rest shown to pay is
        // 88 − 50 = 38.0.
        type(pay, R.id.pay_group_credit_ev, "88");
        assertEquals("50", text(pay, R.id.pay_group_credit_ev));
        assertEquals("38.0", text(pay, R.id.pay_actual_tv));
        click(pay, R.id.btn_pay);
        List<Map<String, Object>> payments = backend.data.table("payments");
        waitFor(() -> payments.size() == 2); // the first is the purchase's own, through Alipay
        Map<String, Object> payment = payments.get(1);
        // The new payment row records the 50 credit and the 38 paid through Alipay.
        assertEquals(50.0, payment.get("userCredit"));
        assertEquals(38.0, payment.get("amount"));
    }

    @Test
    public void unusedGroupBuyCodesAreRefundedWithAReasonThenTheOrderDeletedAndRated() throws Exception {
        // The balance is raised so the three codes, 264 in all, can be paid from it.
        zhangsan.put("creditBalance", 500.0);
        buyCoupon(1, 3, "264");
        Map<String, Object> stored = order("groupbuy", 1);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> codes = (List<Map<String, Object>>) stored.get("codes");
        // The first code's status is set on the backend before any screen loads, so only two codes
        // remain refundable.
        codes.get(0).put("status", 1.0);

        MyGroupBuyOrderActivity list = tap(myOrders(), R.id.group_order_rel, MyGroupBuyOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        waitFor(() -> rows(orders) == 1);
        row(orders, 0).findViewById(R.id.consumption_rel).performClick();
        MyGroupOrderDetailActivity detail = follow(list, MyGroupOrderDetailActivity.class);
        ListView qr = detail.findViewById(R.id.list_order_code);
        // With one code marked, the QR list shows two rows while list_confirmed_code below still
        // lists all three.
        waitFor(() -> rows(qr) == 2);
        assertTrue(((BitmapDrawable) ((ImageView) row(qr, 0).findViewById(R.id.QR2code)).getDrawable()) != null);
        assertEquals(3, rows(detail.findViewById(R.id.list_confirmed_code)));

        MyReimburseActivity refund = tap(detail, R.id.btn_refund, MyReimburseActivity.class);
        ListView refundable = refund.findViewById(R.id.list);
        ListView reasons = refund.findViewById(R.id.reason_list);
        waitFor(() -> rows(reasons) == 4);
        // Only the two codes left untouched are offered for refund.
        assertEquals(2, rows(refundable));
        ((CheckBox) row(refundable, 0).findViewById(R.id.refund_item_checkbox)).setChecked(true);
        ((CheckBox) row(refundable, 1).findViewById(R.id.refund_item_checkbox)).setChecked(true);
        click(refund, R.id.btn_submit);
        // Codes alone are not enough; a refund reason is required before the request goes out.
        assertEquals("请选择一个退款理由", toast());
        ((CheckBox) row(reasons, 0).findViewById(R.id.reason_item_checkbox)).setChecked(true);
        click(refund, R.id.btn_submit);
        waitFor(() -> toast() != null && toast().startsWith("申请退款成功,176.0元")); // after both answers
        // Both refunded codes are marked on the backend, and 2 × 88 = 176 returns to the balance:
        // 500 − 264 + 176 = 412.
        assertTrue(Data.same(codes.get(1).get("status"), 2.0) && Data.same(codes.get(2).get("status"), 2.0));
        assertEquals(500 - 264 + 176, (Double) zhangsan.get("creditBalance"), 0.001);

        // The list is reopened through the hub so it reloads and shows the rating action for the
        // refunded order.
        MyGroupBuyOrderActivity again = tap(myOrders(), R.id.group_order_rel, MyGroupBuyOrderActivity.class);
        ListView rows = again.findViewById(R.id.list);
        waitFor(() -> rows(rows) == 1);
        assertEquals("评价", text(row(rows, 0), R.id.order_action));
        row(rows, 0).findViewById(R.id.order_action).performClick();
        AssessmentActivity rate = follow(again, AssessmentActivity.class);
        type(rate, R.id.commentEdit, "套餐分量足。");
        click(rate, R.id.confirm_btn);
        waitToast("你的评价已提交成功！");

        // The delete is confirmed in a dialog, then the test waits until the order row is gone
        // from the backend.
        row(rows, 0).findViewById(R.id.order_delete).performClick();
        tapDialog("确定");
        waitFor(() -> backend.data.find("orders", "id", stored.get("id")) == null);
    }

    @Test
    public void goodsOrderIsDelayedReceivedReportedAndRatedWithPhotos() throws Exception {
        buyGoods("G1001", "78");
        Map<String, Object> order = backend.data.find("orders", "goodsNo", "G1001");
        // A fresh goods order has orderStatus 1.0; setting 2.0 below lets the list show it as
        // awaiting receipt.
        assertEquals(1.0, order.get("orderStatus"));
        order.put("orderStatus", 2.0);                      // the seller ships it
        MyShopingOrderActivity list = tap(myOrders(), R.id.shoping_order_rel, MyShopingOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        waitFor(() -> rows(orders) == 1);
        assertEquals("待收货", text(row(orders, 0), R.id.order_state));
        row(orders, 0).findViewById(R.id.consumption_rel).performClick();
        ShopingOrderDetailActivity detail = follow(list, ShopingOrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.order_state).equals("待收货"));
        // The detail screen shows the backend's order number unchanged.
        assertEquals(order.get("orderNo"), text(detail, R.id.order_no_tv));

        // The first delay request sets delayReceiveFlag to 1.0; a second one is refused with a
        // toast.
        click(detail, R.id.delayed_text);
        tapDialog("确定");
        waitFor(() -> Data.same(order.get("delayReceiveFlag"), 1.0));
        click(detail, R.id.delayed_text);
        tapDialog("确定");
        waitToast("你已经延迟收货了");

        ReportActivity report = tap(detail, R.id.report_text, ReportActivity.class);
        // Confirming with no reason chosen is refused before any request.
        click(report, R.id.confirm_btn);
        assertEquals("请选择举报原因", toast());
        click(report, R.id.radio_dummy);
        click(report, R.id.confirm_btn);
        waitFor(() -> !backend.data.table("storeReports").isEmpty());

        // Confirming receipt must move the order to orderStatus 3.0.
        click(detail, R.id.conf_order);
        tapDialog("确定");
        waitFor(() -> ((Double) order.get("orderStatus")) == 3.0);

        // A new detail screen is started with the same intent so it loads the completed state and
        // offers rating.
        ShopingOrderDetailActivity done = start(ShopingOrderDetailActivity.class, detail.getIntent());
        waitFor(() -> text(done, R.id.order_state).equals("已完成"));
        AssessmentShopingActivity rate = tap(done, R.id.assessment_order, AssessmentShopingActivity.class);
        // A tiny file holding just the first four bytes of a PNG header gives the picker result a
        // real path on disk.
        File photo = new File(rate.getCacheDir(), "goods.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Feeds the file path back as a picture selection result with the request code and extra
        // that the rating screen reads, as the single commentIconUrl asserted below shows.
        shadowOf(rate).callOnActivityResult(291, Activity.RESULT_OK,
                new Intent().putExtra("intent_selected_picture", picked));
        EditText input = rate.findViewById(R.id.commentEdit);
        input.setText("好".repeat(98));
        input.setSelection(98);
        input.getText().insert(98, "非常满意");
        assertEquals("好".repeat(98) + "非常", input.getText().toString());
        type(rate, R.id.commentEdit, "月饼很新鲜。");
        click(rate, R.id.confirm_btn);
        waitToast("你的评价已提交成功！");
        Map<String, Object> comment = backend.data.find("mcomments", "commentContent", "月饼很新鲜。");
        // The stored comment carries one picture entry, and the order is flagged as commented.
        assertEquals(1, ((List<?>) comment.get("commentIconUrl")).size());
        assertEquals(1.0, order.get("commentFlag"));
    }

    @Test
    public void shoppingOrdersPageOnWithoutRepeatingRows() throws Exception {
        buyGoods("G1001", "78");
        Map<String, Object> bought = backend.data.find("orders", "goodsNo", "G1001");
        for (int i = 0; i < 20; i++) {                      // the same goods bought 20 times more
            // Each copy drops its id so insert gives it a new one, and gets its own orderNo so the
            // rows can be told apart.
            Map<String, Object> again = new HashMap<>(bought);
            again.remove("id");
            again.put("orderNo", bought.get("orderNo") + "-" + i);
            backend.data.insert("orders", again);
        }
        MyShopingOrderActivity list = tap(myOrders(), R.id.shoping_order_rel, MyShopingOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        // The first page holds 20 of the 21 orders.
        waitFor(() -> rows(orders) == 20);
        // Calls the footer refresh handler directly to load the next page.
        list.onFooterRefresh(list.findViewById(R.id.pull_refresh_view));
        waitFor(() -> rows(orders) > 20);
        // Lets any further loading finish before the rows are counted and clicked.
        settle();
        Set<Object> numbers = new HashSet<>();
        // Each row's click starts a detail screen whose orderNo extra is collected; 21 distinct
        // numbers over 21 rows means no row repeats and none is missing.
        for (int i = 0; i < rows(orders); i++) {
            row(orders, i).findViewById(R.id.consumption_rel).performClick();
            numbers.add(next(list, ShopingOrderDetailActivity.class).getStringExtra("orderNo"));
        }
        assertEquals(21, rows(orders));
        assertEquals(21, numbers.size());
    }

    @Test
    public void reservationsAreListedShownAndCancelled() throws Exception {
        MerchantsActivity store = GoingTestSupport.merchant();
        Activity reserve = GoingTestSupport.tap(store,
                GoingTestSupport.firstItem(store, 0).findViewById(R.id.now_order));
        // Inserting four characters after 98 keeps only two, so the extra request field also stops
        // at 100 characters.
        EditText request = reserve.findViewById(R.id.extraRequest);
        request.setText("请".repeat(98));
        request.setSelection(98);
        request.getText().insert(98, "安排靠窗");
        assertEquals("请".repeat(98) + "安排", request.getText().toString());
        type(reserve, R.id.extraRequest, "靠窗");
        click(reserve, R.id.confirm_btn);
        waitFor(() -> backend.data.table("reserves").size() == 1);
        MyReservationActivity list = tap(hub(), R.id.my_reservat_rel, MyReservationActivity.class);
        ListView reserves = list.findViewById(R.id.list);
        waitFor(() -> rows(reserves) == 1);
        // The reserveTime from the backend is shown in the row's distance view.
        assertEquals(backend.data.table("reserves").get(0).get("reserveTime"), text(row(reserves, 0), R.id.distance));
        row(reserves, 0).findViewById(R.id.consumption_rel).performClick();
        MyReservationDetailActivity detail = follow(list, MyReservationDetailActivity.class);
        assertEquals("靠窗", text(detail, R.id.order_extrarequest));
        click(detail, R.id.order_cancel);
        tapDialog("确定");
        // Cancelling must set the reservation's status to 4.0 on the backend.
        waitFor(() -> ((Double) backend.data.table("reserves").get(0).get("status")) == 4.0);
    }

    @Test
    public void favouriteStoresAreListedAndOneRemoved() throws Exception {
        // Two stores are made favourites from their merchant screens before the list is opened.
        GoingTestSupport.merchant().findViewById(R.id.favorite).performClick();
        GoingTestSupport.merchant("小龙坎火锅(石路店)").findViewById(R.id.favorite).performClick();
        waitFor(() -> backend.data.table("favorites").size() == 2);
        MyCollectNewActivity list = tap(hub(), R.id.my_collect_rel, MyCollectNewActivity.class);
        ListView stores = list.findViewById(R.id.list);
        waitFor(() -> rows(stores) == 2);
        // The row is found by store name, so the test does not depend on the list order.
        int first = positionOf(stores, R.id.store_name_tv, "松鹤楼(观前店)");
        row(stores, first).findViewById(R.id.consumption_rel).performClick();
        // Tapping the row opens the merchant screen with storeId 1 as its extra.
        assertEquals(1, next(list, MerchantsActivity.class).getIntExtra("storeId", 0));
        row(stores, first).findViewById(R.id.action).performClick();
        // The action button removes only that favourite, leaving the other row in place.
        waitFor(() -> backend.data.where("favorites", f -> Data.same(f.get("storeId"), 1.0)).isEmpty());
        assertEquals(1, backend.data.table("favorites").size());
    }

    @Test
    public void goodsOrderListShowsTheRestToPayInCents() throws Exception {
        Activity item = GoingTestSupport.goods("G1001");
        Activity buy = GoingTestSupport.tap(item, item.findViewById(R.id.buy_now));
        type(buy, R.id.input_integral, "10.01");            // part from the balance, the payment of 67.99 is cancelled
        click(buy, R.id.pay_now);
        GoingTestSupport.settle();
        type(buy, R.id.input_integral, "1");                // on the same screen, less credit leaves more to pay
        // With 1 of credit the rest to pay is 78 − 1 = 77.0, shown to one decimal.
        assertEquals("￥77.0", text(buy, R.id.need_pay));
        MyShopingOrderActivity list = tap(myOrders(), R.id.shoping_order_rel, MyShopingOrderActivity.class);
        ListView orders = list.findViewById(R.id.list);
        waitFor(() -> rows(orders) == 1);
        assertEquals("待付款", text(row(orders, 0), R.id.order_state));
        // The pending order keeps the part left after 10.01 of credit, 78 − 10.01 = 67.99, shown
        // to the cent.
        assertEquals("￥67.99", text(row(orders, 0), R.id.net_pay));
    }
}
