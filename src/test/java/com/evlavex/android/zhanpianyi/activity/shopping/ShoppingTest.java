/*
 * Drives the goods marketplace screens under Robolectric against a Backend whose tables the tests
 * read and change directly. Each test gets a backend from backend() before it runs and stops it
 * afterwards. The statically imported helpers (fromHome, goods, tap, open, login, settle, rows,
 * row, latestToast, tapDialog) start screens, tap views and run the main looper. Tests seed or
 * change rows in mgoods, orders, addresses and circleWaves around the screen actions. They then
 * check both the views and those rows; a map fetched before a purchase shows the purchase's
 * effects afterwards, so the screens' requests update the backend's rows in place.
 */
package com.evlavex.android.zhanpianyi.activity.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.ShopingOrderDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.evlavex.android.zhanpianyi.activity.going.GoingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The goods marketplace, a goods item, ordering and paying goods, reviews and a micro-store. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The marketplace lists the goods on sale page by page, sorts them by price, filters by city, searches by name. */
    @Test
    public void browseSearchAndSortGoods() throws Exception {
        // Each copy starts from a LinkedHashMap copy of G1003's row, so G1003 itself is untouched.
        // Every copy gets its own number G201–G209, name and price 200.0.
        for (int i = 1; i <= 9; i++) {                                 // 12 goods on sale: two pages
            Map<String, Object> g = new LinkedHashMap<>(backend.data.find("mgoods", "goodsNo", "G1003"));
            g.put("goodsNo", "G20" + i);
            g.put("goodsName", "西湖绸伞" + i);
            g.put("goodsCurrentPrice", 200.0);
            backend.data.table("mgoods").add(g);
        }
        ShoppingListActivity list = (ShoppingListActivity) fromHome(R.id.iwant_togo);
        ListView goods = (ListView) list.findViewById(R.id.list);
        assertEquals(10, rows(goods));
        // The first page shows 10 rows. One footer refresh adds the remaining 2, and a second
        // finds nothing more, which the no-more toast confirms.
        list.onFooterRefresh(null);
        settle();
        assertEquals(12, rows(goods));
        list.onFooterRefresh(null);
        settle();
        assertEquals(list.getString(R.string.request_data_nomore), latestToast());

        list.findViewById(R.id.intelligent_sort).performClick();
        // The sort popup and the city popup are both read through this private field. It is read
        // again after all_city is tapped, so by then it must hold the city popup.
        Field popup = ShoppingListActivity.class.getDeclaredField("navigationPopupWindow");
        popup.setAccessible(true);
        ListView sorts = (ListView) ((PopupWindow) popup.get(list)).getContentView().findViewById(R.id.list);
        row(sorts, 1).performClick();                                  // 价格由低到高
        settle();
        // Ascending price order must put 丝绸围巾 at position 1. The 200.0 copies sort after the
        // cheaper goods.
        assertEquals("丝绸围巾", ((TextView) row(goods, 1).findViewById(R.id.content)).getText().toString());

        list.findViewById(R.id.all_city).performClick();
        settle();
        ListView cities = (ListView) ((PopupWindow) popup.get(list)).getContentView().findViewById(R.id.righ_list);
        row(cities, 0).performClick();                                 // 城市 → 苏州市
        settle();
        // Only the two goods for the chosen city remain listed.
        assertEquals(2, rows(goods));

        ((EditText) list.findViewById(R.id.search)).setText("茶");
        settle();
        assertEquals(1, rows(goods));
    }

    /** A goods item shows its name and price; shared to the circle it becomes a wave there. */
    @Test
    public void viewAndShareGoods() throws Exception {
        login(backend);
        Activity item = goods("G1001");
        assertEquals("苏式月饼礼盒", ((TextView) item.findViewById(R.id.content)).getText().toString());
        assertEquals("￥68.0", ((TextView) item.findViewById(R.id.cost)).getText().toString());
        // The circleWaves count is taken before sharing, so the check proves exactly one wave was
        // added.
        int waves = backend.data.table("circleWaves").size();
        item.findViewById(R.id.share).performClick();
        tapDialog(item.getString(R.string.wealth_center_perfectlight));
        assertEquals("分享人脉圈成功！", latestToast());
        assertEquals(waves + 1, backend.data.table("circleWaves").size());
    }

    /**
     * Two of a goods item left to Alipay stay unpaid; paid again from the order wholly from the balance they are settled
     * (the same order, stock and balance lowered); with no address the order is refused.
     */
    @Test
    public void orderAndPayGoods() throws Exception {
        // login returns the member's own row. Setting creditBalance on it changes the balance the
        // backend charges, and 300.0 − 206 leaves the 94.0 checked below.
        Map<String, Object> member = login(backend);
        member.put("creditBalance", 300.0);
        Activity item = goods("G1003");
        item.findViewById(R.id.jia_ll).performClick();                 // two scarves
        Activity buy = tap(item, item.findViewById(R.id.buy_now));
        // No balance is typed, so the order is left to Alipay. The cancel toast appears, and the
        // order row stays at orderStatus 0.0 with goodsNum 2.0 from the extra plus tap.
        buy.findViewById(R.id.pay_now).performClick();
        settle();
        assertEquals("用户中途取消", latestToast());
        Map<String, Object> order = backend.data.find("orders", "type", "goods");
        assertEquals(0.0, order.get("orderStatus"));
        assertEquals(2.0, order.get("goodsNum"));

        Bundle extras = new Bundle();
        extras.putString("orderNo", (String) order.get("orderNo"));
        // The detail screen is opened straight from an intent carrying the unpaid order's orderNo,
        // as the order list would.
        Activity detail = open(new Intent(buy, ShopingOrderDetailActivity.class).putExtras(extras));
        Activity again = tap(detail, detail.findViewById(R.id.pay_order));
        ((EditText) again.findViewById(R.id.input_integral)).setText("206");
        again.findViewById(R.id.pay_now).performClick();
        tapDialog(again.getString(R.string.ok));
        // Paying again must reuse the unpaid order and not insert a second goods order. The
        // earlier `order` map itself now shows orderStatus 1.0.
        assertEquals(1, backend.data.where("orders", o -> "goods".equals(o.get("type"))).size());
        assertEquals(1.0, order.get("orderStatus"));
        assertEquals(94.0, (Double) member.get("creditBalance"), 0.001);
        assertEquals(28.0, backend.data.find("mgoods", "goodsNo", "G1003").get("goodsNum"));

        // With every address removed, a new purchase must be refused at pay_now with the address
        // toast, before any request is sent.
        backend.data.table("addresses").clear();
        item = goods("G1001");
        Activity noAddress = tap(item, item.findViewById(R.id.buy_now));
        noAddress.findViewById(R.id.pay_now).performClick();
        assertEquals("请填写收件地址！", latestToast());
    }

    /** A goods item's rules: no more than the stock, not one's own goods; goods gone from sale close with a toast. */
    @Test
    public void goodsItemRules() throws Exception {
        // This member sells G1002, so the own-goods rule applies on this page.
        login(backend, "13900000002");                                 // the seller of 阿福的小店
        Activity item = goods("G1002");                                // 10 in stock
        // Ten plus taps try to go past the stock of 10. The quantity stays at 10, and the refused
        // tap leaves the stock toast.
        for (int i = 0; i < 10; i++) {
            item.findViewById(R.id.jia_ll).performClick();
        }
        assertEquals("库存不足", latestToast());
        assertEquals("10", ((TextView) item.findViewById(R.id.num)).getText().toString());
        item.findViewById(R.id.buy_now).performClick();
        assertEquals("自己不能购买自己的商品", latestToast());
        // The refused purchase must not start any screen.
        assertEquals(null, shadowNext(item));

        // goodsStatus 2.0 takes G1001 off sale. Opening it must toast and finish the screen, and
        // finishing is only checked after the looper has run twice.
        backend.data.find("mgoods", "goodsNo", "G1001").put("goodsStatus", 2.0);
        Activity gone = open(new Intent(item, ShoppingDetailsActivity.class).putExtra("goodsNo", "G1001"));
        assertEquals("商品已经不存在啦~~", latestToast());
        settle();
        settle();
        assertTrue(gone.isFinishing());
    }

    /** A goods item's reviews (the last page reached) and a micro-store's goods reviews. */
    @Test
    public void goodsAndStoreReviews() throws Exception {
        Activity item = goods("G1001");
        Activity reviews = tap(item, item.findViewById(R.id.goods_commments_rel));
        // The first page of reviews has 2 rows. The footer refresh returns nothing more, so these
        // are all of G1001's reviews.
        assertEquals(2, rows((ListView) reviews.findViewById(R.id.list)));
        ((GoodsAssementActivity) reviews).onFooterRefresh(null);
        settle();
        assertEquals(reviews.getString(R.string.request_data_nomore), latestToast());

        // The goods page stays usable after opening its reviews, so the store is reached from the
        // same item. That store's goods reviews list 3 rows.
        Activity store = tap(item, item.findViewById(R.id.go_store_lin));
        Activity storeReviews = tap(store, store.findViewById(R.id.all_customer_ass_lin));
        assertEquals(3, rows((ListView) storeReviews.findViewById(R.id.list)));
    }

    /** A micro-store shows its details and its goods. */
    @Test
    public void visitMicroStore() throws Exception {
        Activity item = goods("G1001");
        Activity store = tap(item, item.findViewById(R.id.goto_shop));
        assertEquals("阿福的小店", ((TextView) store.findViewById(R.id.store_name)).getText().toString());
        assertEquals("本店已缴纳500元保证金", ((TextView) store.findViewById(R.id.store_freezecredit_tv)).getText().toString());
        assertEquals(3, rows((ListView) store.findViewById(R.id.list)));
    }

    /**
     * Takes and removes the next intent the activity started, or returns null when it started
     * none.
     */
    private static Intent shadowNext(Activity from) {
        return org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
    }
}
