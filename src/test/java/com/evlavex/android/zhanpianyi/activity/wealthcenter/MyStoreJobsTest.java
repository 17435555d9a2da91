/*
 * Exercises a seller's jobs in the wealth centre under Robolectric against a Backend started
 * before each test and stopped after it. The jobs are opening a store, publishing and managing
 * goods, reading store reviews, and handling buyers' orders. Screens are driven with the
 * WealthTests helpers. Child screens are not run to completion: their pending intent is answered
 * with shadowOf(...).receiveResult, or the child is started directly and its result is fed back.
 * Assertions read rows from backend.data, which the screens' requests change in place. So the
 * tests keep a row map and poll it with waitFor. The tests for member 10002 first store storeNo
 * S10002 in the app's common settings.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.CreateStoreAgreementActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreAssementActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.MyStoreChangeNameActivity;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.widget.wheel.WheelView;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.selectpicture.SelectPictureActivity;

import backend.Backend;
import backend.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.evlavex.android.zhanpianyi.activity.wealthcenter.WealthTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The my-store jobs against the backend stand-in: 赵六 (10801) opens a store; 阿福 (10002, store
 * S10002, approved, with reviews) publishes goods and handles the orders of his buyers.
 */
@RunWith(RobolectricTestRunner.class)
public class MyStoreJobsTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new Backend is started for every test and used as proxy, so rows inserted or changed
        // here do not reach other tests.
        backend = Backend.start(0).useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Writes a small file of fixed bytes under external storage's DCIM folder and returns it. The
     * picture picker and the uploads then have a real file to read. mkdirs covers the first call,
     * and an existing file of the same name is overwritten.
     */
    private File picture(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        return f;
    }

    /**
     * Opens a detail's edit screen from the store screen's row, hands back what that screen returns and waits, as a
     * user does, until the upload it may start is done.
     */
    private void edited(Activity edit, int row, int resultCode, Intent result) throws Exception {
        // Tapping the row makes the edit screen start a child screen. That pending intent is
        // answered at once with the given code and data, and the test then waits for any upload
        // the answer starts.
        click(edit, row);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), resultCode, result);
        uploaded();
    }

    /** Waits until the latest progress dialog (an upload's) is gone. */
    private void uploaded() throws Exception {
        // Polls until the latest dialog is no longer showing, so it relies on the upload having
        // opened that dialog.
        waitFor(() -> !dialog().isShowing());
    }

    /** Answers the store screen's "submit for review" dialog. */
    private void submit() {
        // performClick returns true only if the sure button has a click listener, so the assertion
        // also checks the dialog is wired.
        assertTrue(dialog().getWindow().findViewById(R.id.btn_dialog_sure).performClick());
    }

    private void pickRegion() {
        // Confirms the latest region popup with whatever its wheels show by default. In the first
        // test that yields 江苏省南京市玄武区.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.getContentView().findViewById(R.id.txt_complete).performClick());
    }

    @Test
    public void storeIsOpenedAfterTheAgreementAndItsDetailsAreKept() throws Exception {
        // Fills the region tables that the address wheels read.
        loadRegions(app);
        logIn(backend, app, 10801);
        WealthCenterActivity wc = wealthCentre();
        click(wc, R.id.wealth_center_personal_stores_ll);
        // The wealth centre's next screen may be started later, so polling waits until an intent
        // is queued before following it.
        waitFor(() -> shadowOf(wc).peekNextStartedActivity() != null);
        CreateStoreAgreementActivity agreement = follow(wc, CreateStoreAgreementActivity.class);
        click(agreement, R.id.aggrement_y);
        MyStoreEditActivity edit = follow(agreement, MyStoreEditActivity.class);

        click(edit, R.id.my_accunt_rel);
        clickText(dialog().getWindow().getDecorView(), "从相册中选取");
        Intent crop = shadowOf(edit).getNextStartedActivity();
        // The test writes into the screen's own picFile before answering the crop intent, so the
        // avatar upload that RESULT_OK starts has data to send.
        try (FileOutputStream out = new FileOutputStream(edit.picFile)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        uploaded();
        click(edit, R.id.submitt_verify);
        // Submitting before a store name is set is refused with this toast.
        assertEquals("请设置店铺名称", toast());

        click(edit, R.id.my_order_rel);
        Intent nameIntent = next(edit, MyStoreChangeNameActivity.class);
        // The name screen is started directly from the captured intent. Its result code and data
        // are then handed back to the edit screen, as finishing it would do.
        MyStoreChangeNameActivity name = start(MyStoreChangeNameActivity.class, nameIntent);
        type(name, R.id.store_name_edit, "赵六的杂货铺");
        click(name, R.id.right_title_text);
        shadowOf(edit).receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("赵六的杂货铺", text(edit, R.id.store_name_tv));
        // Each detail row is answered with its own result code (1, 2, 4, 8) and extra. The cover
        // and ID-card answers point at real files written by picture.
        edited(edit, R.id.my_reservat_rel, 1, new Intent().putExtra("storePicture", picture("cover.png").getAbsolutePath()));
        edited(edit, R.id.my_cashcoupon_rel, 2, new Intent().putExtra("storeAnnouncement", "小店开张"));
        edited(edit, R.id.my_real_name_rel, 4, new Intent().putExtra("storerealname", "赵六"));
        edited(edit, R.id.my_card_id_rel, 8, new Intent().putExtra("cardId", "320501199203150011")
                .putExtra("storeCardPicture", picture("card.png").getAbsolutePath()));
        // The region is confirmed once. Then a second popup's province wheel is moved and
        // dismissed without confirming, so the saved fullAddress must still be the first choice.
        click(edit, R.id.store_register_addr);
        pickRegion();
        click(edit, R.id.store_register_addr);
        PopupWindow unconfirmed = shadowOf(app).getLatestPopupWindow();
        ((WheelView) unconfirmed.getContentView().findViewById(R.id.id_province)).setCurrentItem(1);
        unconfirmed.dismiss();
        click(edit, R.id.submitt_verify);
        submit();
        // Submitting needs the confirm dialog answered. Success shows as a later dialog whose text
        // includes this two-line message.
        waitFor(() -> texts(dialog().getWindow().getDecorView()).contains("您的店铺信息已经提交审核\n请耐心等待"));
        // Numbers in backend rows are Doubles, so the member id is looked up as 10801.0. A new
        // store is saved with storeStatus 0.0.
        Map<String, Object> store = backend.data.find("mstores", "memberId", 10801.0);
        assertEquals("赵六的杂货铺", store.get("storeName"));
        assertEquals(0.0, (Double) store.get("storeStatus"), 0);
        assertEquals("江苏省南京市玄武区", store.get("fullAddress"));

        // Setting storeStatus to 1.0 on the live row makes the same wealth-centre tap open
        // MyStoreActivity instead of the agreement.
        store.put("storeStatus", 1.0);
        click(wc, R.id.wealth_center_personal_stores_ll);
        waitFor(() -> shadowOf(wc).peekNextStartedActivity() != null);
        MyStoreActivity mine = follow(wc, MyStoreActivity.class);
        waitFor(() -> "赵六的杂货铺".equals(text(mine, R.id.my_store_name_tv)));
        MyStoreEditActivity again = open(mine, R.id.edit_store_rel, MyStoreEditActivity.class);
        // The edit screen loads the saved details before editing, so the announcement must be
        // shown first.
        waitFor(() -> "小店开张".equals(text(again, R.id.store_announcement_tv)));
        click(again, R.id.right_title_text);
        edited(again, R.id.my_cashcoupon_rel, 2, new Intent().putExtra("storeAnnouncement", "全场包邮"));
        click(again, R.id.submitt_verify);
        submit();
        // The new announcement is saved as storeNotice, and the store name must stay as it was.
        waitFor(() -> "全场包邮".equals(store.get("storeNotice")));
        assertEquals("赵六的杂货铺", store.get("storeName"));
    }

    @Test
    public void goodsArePublishedListedTakenOffPutBackAndDeleted() throws Exception {
        loadRegions(app);
        logIn(backend, app, 10002);
        CommonSettingProvider.MainSet.setValue(app, "storeNo", "S10002");
        WealthCenterActivity wc = wealthCentre();
        MyStoreActivity mine = open(wc, R.id.wealth_center_personal_stores_ll, MyStoreActivity.class);
        waitFor(() -> "阿福的小店".equals(text(mine, R.id.my_store_name_tv)));
        MyStorePublishProductActivity publish = open(mine, R.id.right_title_text, MyStorePublishProductActivity.class);
        type(publish, R.id.goods_name_et, "桂花糕");
        // Gives the screen a focused view, as typing into the name field would, before the
        // category popup opens.
        shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.goods_name_et));
        click(publish, R.id.category_select_rl);
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_complete).performClick());
        assertEquals("服饰", text(publish, R.id.category_text));

        // The file is written before the picker opens, so the picker's grid has an item at
        // position 0.
        picture("goods.png");
        GridView pictures = publish.findViewById(R.id.select_display_img);
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.publish_select_img).performClick();
        Intent pick = next(publish, SelectPictureActivity.class);
        SelectPictureActivity picker = start(SelectPictureActivity.class, pick);
        GridView files = picker.findViewById(R.id.select_picture_grid);
        files.performItemClick(null, 0, 0);
        click(picker, R.id.select_picture_ok);
        // The picker's result intent is fed back to the publish screen as the answer to its
        // pending pick intent.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        type(publish, R.id.goods_describe_et, "苏式桂花糕，一盒12块");
        type(publish, R.id.goodsCurrentPrice_et, "30");
        type(publish, R.id.goodsOrgPrice_et, "25");
        type(publish, R.id.freight_express_et, "0");
        type(publish, R.id.goodsnum_et, "100");
        click(publish, R.id.address_ll);
        pickRegion();
        type(publish, R.id.detailed_address_et, "观前街1号");
        click(publish, R.id.goods_push_bt);
        // A current price of 30 above an original price of 25 is refused. Raising the original
        // price to 40 lets publishing reach its confirm dialog.
        assertEquals("现价不能大于原价", toast());
        type(publish, R.id.goodsOrgPrice_et, "40");
        click(publish, R.id.goods_push_bt);
        clickText(dialog().getWindow().getDecorView(), app.getString(R.string.ok));
        waitFor(() -> backend.data.find("mgoods", "goodsName", "桂花糕") != null);
        Map<String, Object> goods = backend.data.find("mgoods", "goodsName", "桂花糕");
        // A newly published goods starts at goodsStatus 0.0. Its single picture gives one detail
        // icon.
        assertEquals(0.0, (Double) goods.get("goodsStatus"), 0);
        assertEquals(1, ((List<?>) goods.get("goodsDetailIcon")).size());

        MyStorePublishEditActivity edit = editGoods(wc, false);
        // On-sale goods offer 下架商品 on the left button.
        assertEquals("下架商品", text(edit, R.id.goods_edit_left_bt));
        type(edit, R.id.goods_name_et, "桂花糕礼盒");
        type(edit, R.id.goodsnum_et, "80");
        click(edit, R.id.right_title_text);
        clickText(dialog().getWindow().getDecorView(), app.getString(R.string.ok));
        waitFor(() -> "操作成功！".equals(toast()));
        assertEquals("桂花糕礼盒", goods.get("goodsName"));
        assertEquals(80.0, (Double) goods.get("goodsNum"), 0);
        // Saving the edit keeps the existing picture, so there is still exactly one icon.
        assertEquals(1, ((List<?>) goods.get("goodsDetailIcon")).size());

        // Taking the goods off sale sets goodsStatus 1.0. Putting it back from the off-sale tab
        // restores 0.0, and the right button deletes the row.
        click(editGoods(wc, false), R.id.goods_edit_left_bt);
        clickText(dialog().getWindow().getDecorView(), app.getString(R.string.ok));
        waitFor(() -> (Double) goods.get("goodsStatus") == 1.0);

        MyStorePublishEditActivity offSale = editGoods(wc, true);
        assertEquals("上架商品", text(offSale, R.id.goods_edit_left_bt));
        click(offSale, R.id.goods_edit_left_bt);
        clickText(dialog().getWindow().getDecorView(), app.getString(R.string.ok));
        waitFor(() -> (Double) goods.get("goodsStatus") == 0.0);

        click(editGoods(wc, false), R.id.goods_edit_right_bt);
        clickText(dialog().getWindow().getDecorView(), app.getString(R.string.ok));
        waitFor(() -> backend.data.find("mgoods", "goodsNo", goods.get("goodsNo")) == null);
    }

    /** Opens my store from the wealth centre and the edit screen of the newest goods of its on-sale or off-sale tab. */
    private MyStorePublishEditActivity editGoods(WealthCenterActivity wc, boolean offSale) throws Exception {
        // The newest goods is expected at adapter position 1, so the wait is for more than one
        // row. The off-sale tab must show exactly 2 rows.
        MyStoreActivity store = open(wc, R.id.wealth_center_personal_stores_ll, MyStoreActivity.class);
        ListView list = store.findViewById(R.id.list_store_goods);
        waitFor(() -> rows(list) > 1);
        if (offSale) {
            store.findViewById(R.id.un_sale_radiob).performClick();
            waitFor(() -> rows(list) == 2);
        }
        assertTrue(rowTexts(list, 1).get(0).startsWith("桂花糕"));
        // The row view from the adapter is clicked directly, and the test waits until the edit
        // screen has loaded the goods' name.
        list.getAdapter().getView(1, null, list).performClick();
        MyStorePublishEditActivity edit = follow(store, MyStorePublishEditActivity.class);
        waitFor(() -> text(edit, R.id.goods_name_et).startsWith("桂花糕"));
        return edit;
    }

    @Test
    public void storeReviewsShowTheScoresAndTheGoodsComments() throws Exception {
        logIn(backend, app, 10002);
        CommonSettingProvider.MainSet.setValue(app, "storeNo", "S10002");
        MyStoreActivity store = open(wealthCentre(), R.id.wealth_center_personal_stores_ll, MyStoreActivity.class);
        waitFor(() -> "阿福的小店".equals(text(store, R.id.my_store_name_tv)));
        MyStoreAssementActivity reviews = open(store, R.id.assement_rel, MyStoreAssementActivity.class);
        ListView list = reviews.findViewById(R.id.list);
        // Both the four review rows and the store name arrive by request, so both are polled
        // together.
        waitFor(() -> rows(list) == 4 && "阿福的小店".equals(text(reviews, R.id.store_name_tv)));
        assertTrue(rowTexts(list, 1).contains("茶香浓郁。"));
    }

    @Test
    public void sellerOrdersAreCountedShippedRefundedRepricedAndDeleted() throws Exception {
        logIn(backend, app, 10002);
        CommonSettingProvider.MainSet.setValue(app, "storeNo", "S10002");
        // Status 1.0 orders count as waiting for goods (two), 0.0 as waiting for pay (one) and 3.0
        // as complete (one). The counters checked below show this.
        Map<String, Object> toShip = order("M1", 1.0);
        Map<String, Object> toRefund = order("M2", 1.0);
        Map<String, Object> toPay = order("M3", 0.0);
        Map<String, Object> done = order("M4", 3.0);

        WealthCenterActivity wc = wealthCentre();
        StoreOrderManagerActivity orders = open(wc, R.id.wealth_center_stores_manage_ll, StoreOrderManagerActivity.class);
        ListView list = orders.findViewById(R.id.order_manager_lv);
        waitFor(() -> rows(list) == 4 && "2".equals(text(orders, R.id.wait_goods_numb)));
        assertEquals("1", text(orders, R.id.wait_pay_numb));
        assertEquals("1", text(orders, R.id.complete_numb));

        StoreOrderManageWaitActivity detail = orderDetail(orders, "M1");
        waitFor(() -> "待发货".equals(text(detail, R.id.order_status)));
        // The detail shows the goods' current price 68.0, not the order total.
        assertEquals("￥68.0", text(detail, R.id.order_goodscurrent_Price));
        click(detail, R.id.btn_confirmgood);
        // The confirm screen sends the seller back to a new wait screen with the logistics
        // entered. Confirming there sets orderStatus 2.0 and stores the tracking number.
        StoreOrderManagerConfirmActivity confirm = follow(detail, StoreOrderManagerConfirmActivity.class);
        type(confirm, R.id.logistics_company, "顺丰速运");
        type(confirm, R.id.logistics_num, "SF1001");
        click(confirm, R.id.btn_confirm);
        StoreOrderManageWaitActivity shipped = start(StoreOrderManageWaitActivity.class, next(confirm, StoreOrderManageWaitActivity.class));
        click(shipped, R.id.btn_confirmgood);
        waitFor(() -> (Double) toShip.get("orderStatus") == 2.0);
        assertEquals("SF1001", toShip.get("logisticsNo"));

        StoreOrderManageWaitActivity refund = orderDetail(orders, "M2");
        waitFor(() -> "待发货".equals(text(refund, R.id.order_status)));
        click(refund, R.id.btn_refund);
        clickText(dialog().getWindow().getDecorView(), app.getString(R.string.ok));
        // Confirming the refund sets the order to orderStatus 6.0.
        waitFor(() -> (Double) toRefund.get("orderStatus") == 6.0);

        StoreOrderManageWaitActivity unpaid = orderDetail(orders, "M3");
        waitFor(() -> "待付款".equals(text(unpaid, R.id.order_status)));
        click(unpaid, R.id.btn_changeprice);
        StoreOrderManageChangePriceActivity price = follow(unpaid, StoreOrderManageChangePriceActivity.class);
        // The price screen shows the quantity as x followed by goodsNum.
        assertEquals("x1", text(price, R.id.goods_numb));
        type(price, R.id.change_price_new, "50");
        click(price, R.id.confirm_changeprice);
        waitFor(() -> (Double) toPay.get("orderPrice") == 50.0);

        StoreOrderManagerActivity again = open(wc, R.id.wealth_center_stores_manage_ll, StoreOrderManagerActivity.class);
        ListView rows = again.findViewById(R.id.order_manager_lv);
        waitFor(() -> rows(rows) == 4);
        // Nine more orders at orderStatus 3.0 are inserted after the list has loaded, so they only
        // show after the tab is tapped or the list is refreshed.
        for (int i = 1; i <= 9; i++) {
            order("N" + i, 3.0);
        }
        click(again, R.id.order_manage_top_select_5_ll);
        // The tab's first page is capped at 10 rows. A header refresh followed by a footer refresh
        // must bring the list to 11.
        waitFor(() -> rows(rows) == 10);
        PullToRefreshView pull = again.findViewById(R.id.order_pull_refresh_view);
        again.onHeaderRefresh(pull);
        settle();
        again.onFooterRefresh(pull);
        waitFor(() -> rows(rows) == 11);
        for (int i = 0; i < rows(rows); i++) {
            // Rows are found by the orderNo in each adapter item, not by position. M4's row action
            // opens the delete dialog.
            if ("M4".equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("orderNo"))) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.order_item_wait_action).performClick();
            }
        }
        clickText(dialog().getWindow().getDecorView(), app.getString(R.string.ok));
        // The seller's delete marks the order sellerDeleted and does not remove the row. The
        // refreshed list must then hold 10 distinct orders without M4.
        waitFor(() -> Boolean.TRUE.equals(done.get("sellerDeleted")));
        waitFor(() -> rows(rows) == 10);
        Set<Object> shown = new HashSet<>();
        for (int i = 0; i < rows(rows); i++) {
            shown.add(((Map<?, ?>) rows.getAdapter().getItem(i)).get("orderNo"));
        }
        assertEquals(10, shown.size());
        assertFalse(shown.contains("M4"));
    }

    /** Taps the order's row in the seller's order list and opens its detail. */
    private StoreOrderManageWaitActivity orderDetail(StoreOrderManagerActivity orders, String orderNo) throws Exception {
        ListView list = orders.findViewById(R.id.order_manager_lv);
        for (int i = 0; i < rows(list); i++) {
            // Matches by orderNo in the adapter's item maps and clicks with a null view, using the
            // position as the id.
            if (orderNo.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("orderNo"))) {
                list.performItemClick(null, i, i);
            }
        }
        return follow(orders, StoreOrderManageWaitActivity.class);
    }

    private Map<String, Object> order(String no, double status) {
        // Inserts a goods order by buyer 10001 for G1001 in store S10002 and returns its row,
        // which the tests poll as screens change it. The price is 68.0 each plus a delivery fee of
        // 10.0, giving orderPrice 78.0. All numbers are Doubles, as the backend's rows hold them.
        // createDt is built from the second character of the order number.
        return backend.data.insert("orders", Data.row("type", "goods", "orderNo", no, "memberId", 10001.0,
                "sellerId", 10002.0, "storeNo", "S10002", "goodsNo", "G1001", "goodsName", "苏式月饼礼盒",
                "goodsIconUrl", "http://203.0.113.10:80/images/goods/G1001.png", "goodsUnitPrice", 68.0, "goodsCurrentPrice", 68.0, "goodsOrgPrice", 98.0, "goodsNum", 1.0,
                "orderDeliveryFee", 10.0, "orderPrice", 78.0, "paymentAmount", 78.0, "credit", 0.0,
                "orderStatus", status, "contactsName", "张三", "contactsPhone", "13800000000",
                "fullAddress", "苏州市姑苏区观前街", "orderRemark", "", "createDt", "2015-08-0" + no.charAt(1) + " 10:00:00",
                "logistics", "", "logisticsNo", ""));
    }
}
