/*
 * Drives each wealth-centre job end to end. Every test opens screens as a user would from the home
 * tile, then types and taps through them. It lets the main looper deliver backend answers, then
 * checks both what the screens show and the backend tables and member row they changed. setUp logs
 * member 10001 in before each test and keeps that member's backend row in me. Tests read the
 * balance from me and change it directly to set up a case, and tearDown stops the backend.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MybankCardActivity;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

import backend.Backend;
import backend.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.evlavex.android.zhanpianyi.activity.wealthcenter.WealthTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wealth-centre jobs, each driven through the app's screens against the backend stand-in
 * (member 10001 "张三": balance 128.5, a bound card, one red packet, two angel stores, invitee 赵六 who
 * invited 王五).
 */
@RunWith(RobolectricTestRunner.class)
public class WealthCenterJobsTest {
    private Backend backend;
    private Application app;
    /**
     * The logged-in member's row as the backend holds it. Changes made through the screens show up
     * here, which the balance checks rely on, and values put here reach the screens.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0).useAsProxy();
        app = RuntimeEnvironment.getApplication();
        me = logIn(backend, app, 10001);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void dashboardShowsTheProfileAndSendsTheLoggedOutToLogIn() throws Exception {
        WealthCenterActivity wc = wealthCentre();
        waitFor(() -> "张三".equals(text(wc, R.id.wealth_center_nickname_tv)));
        assertEquals("ZP10001", text(wc, R.id.wealth_center_invitecode_tv));
        // The balance 128.5 is shown with three decimals and the unit, as 128.500 元.
        assertEquals("128.500 元", text(wc, R.id.wealth_center_account_tv));
        assertEquals(View.VISIBLE, wc.findViewById(R.id.wealth_center_angel_share_ll).getVisibility());

        // Clearing only the login flag is enough: the account tile then starts the log-in screen
        // instead of the account screen.
        CommonSettingProvider.MainSet.setIsLogin(app, false);
        click(wc, R.id.wealth_center_myaccount_ll);
        next(wc, LoginActivity.class);
    }

    @Test
    public void rechargeCreatesAnOrderThatTheBillingStandInLeavesUnpaid() throws Exception {
        RechargeActivity rc = open(wealthCentre(), R.id.wealth_center_recharge_ll, RechargeActivity.class);
        click(rc, R.id.recharge_confirm_recharge_bt);
        // An empty amount is refused on screen with a toast before any request is made, so no
        // waiting is needed.
        assertEquals("金额不能为空", toast());

        // The leading zero is parsed away, so the order below is stored with money 50.0.
        type(rc, R.id.recharge_et, "050");
        click(rc, R.id.recharge_confirm_recharge_bt);
        // The payment step ends with the cancelled-by-user toast, yet the order row stays, with
        // payType 0 and the balance untouched at 128.5.
        waitFor(() -> "用户中途取消".equals(toast()));
        List<Map<String, Object>> orders = backend.data.table("rechargeOrders");
        assertEquals(1, orders.size());
        assertEquals(50.0, (Double) orders.get(0).get("money"), 0.001);
        assertEquals("0", orders.get(0).get("payType"));
        assertEquals(128.5, (Double) me.get("creditBalance"), 0.001);

        // Adds ten recharge-type logs dated 2015-07-10 to 2015-07-19 with credits 10 to 19. This
        // gives the history more rows than fit on its first page.
        for (int i = 0; i < 10; i++) {
            backend.data.insert("creditLogs", Data.row("memberId", 10001.0, "timestamp", "2015-07-1" + i + " 09:00:00",
                    "type", 9.0, "credit", 10.0 + i));
        }
        click(rc, R.id.right_title_text);
        RechargeHistoryActivity history = follow(rc, RechargeHistoryActivity.class);
        ListView list = history.findViewById(R.id.activity_recharge_history_lv);
        // The first page holds ten rows. The 2015-08-01 row already in the data comes first, ahead
        // of the inserted July rows.
        waitFor(() -> rows(list) == 10);
        assertEquals(List.of("2015-08-01 10:00:00", "充值", "100.0"), rowTexts(list, 0));
        // Loading the next page adds exactly one row, taking the count from 10 to 11, so this
        // member has eleven recharge logs in all.
        history.onFooterRefresh(null);
        waitFor(() -> rows(list) == 11);
    }

    @Test
    public void ledgerListsTheLogsOfTheChosenCreditTypeByPages() throws Exception {
        // Set on the member row before the account screen opens, so the frozen-credit field below
        // reads it on load.
        me.put("lockCredit", 3.5);
        // Adds twenty type-2 logs, each with credit -1.0. They are dated 2015-07-01 to 2015-07-09,
        // since i % 9 + 1 cycles through 1 to 9.
        for (int i = 0; i < 20; i++) {
            backend.data.insert("creditLogs", Data.row("memberId", 10001.0, "timestamp", "2015-07-0" + (i % 9 + 1) + " 08:00:00",
                    "type", 2.0, "credit", -1.0));
        }
        MyAccountActivity account = open(wealthCentre(), R.id.wealth_center_myaccount_ll, MyAccountActivity.class);
        ListView list = account.findViewById(R.id.rebat_detail_lv);
        // The first page shows twenty rows. Two more logs of this member come only with the next
        // page, taking the count from 20 to 22.
        waitFor(() -> rows(list) == 20);
        assertEquals("128.500", text(account, R.id.mine_balance));
        waitFor(() -> "3.5".equals(text(account, R.id.second_account_credit_freeze)));
        assertEquals("0.0", text(account, R.id.freezeCredit_tv));
        account.onFooterRefresh(null);
        waitFor(() -> rows(list) == 22);

        // The selector opens a popup listing nine credit types. Picking position 0 reloads the
        // list for that type alone, which here has a single log of 28.5, also shown as the type's
        // sum.
        account.findViewById(R.id.my_account_select_rb).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        GridView types = popup.getContentView().findViewById(R.id.main_account_type_grid);
        assertEquals(9, types.getAdapter().getCount());
        types.performItemClick(null, 0, 0);
        waitFor(() -> rows(list) == 1);
        assertEquals("返利:", text(account, R.id.account_type));
        assertEquals("￥28.5", text(account, R.id.account_logsSum));
        assertEquals(List.of("2015-08-02 12:30:00", "28.5", "返利"), rowTexts(list, 0));
    }

    @Test
    public void withdrawalNeedsTheRightPasswordAndLowersTheBalance() throws Exception {
        WealthCenterActivity wc = wealthCentre();
        MyAccountActivity account = open(wc, R.id.wealth_center_myaccount_ll, MyAccountActivity.class);
        ListView logs = account.findViewById(R.id.rebat_detail_lv);
        click(account, R.id.my_account_getmoney_bt);
        // The account screen starts the withdrawal screen. It is started here by hand with that
        // intent so its result can later be fed back to the account screen.
        Intent withdraw = next(account, GetMoneyActivity.class);
        GetMoneyActivity gm = start(GetMoneyActivity.class, withdraw);
        waitFor(() -> "中国工商银行".equals(text(gm, R.id.bank_card_name)));
        assertEquals("**** **** **** 3334", text(gm, R.id.bank_card_num));
        type(gm, R.id.mine_credit_withdraw_content_count, "20");
        // wrong-pw has eight characters, inside the 6 to 20 length rule, so it passes the screen
        // check and is refused by the backend instead. The balance stays at 128.5.
        type(gm, R.id.mine_credit_withdraw_content_psw, "wrong-pw");
        click(gm, R.id.my_account_getmoney_bt);
        waitFor(() -> "密码错误".equals(toast()));
        assertEquals(128.5, (Double) me.get("creditBalance"), 0.001);

        type(gm, R.id.mine_credit_withdraw_content_count, "20");
        type(gm, R.id.mine_credit_withdraw_content_psw, "abc123");
        click(gm, R.id.my_account_getmoney_bt);
        waitFor(() -> dialog() != null && dialog().isShowing());
        // A correct withdrawal of 20 takes the balance from 128.5 to 108.5 before the dialog is
        // confirmed.
        assertEquals(108.5, (Double) me.get("creditBalance"), 0.001);
        clickText(dialog().getWindow().getDecorView(), app.getString(R.string.ok));
        // Confirming sets result code 5. Activities built one by one here do not pass results to
        // each other, so the result is handed to the account screen by hand, which then reloads
        // its logs and balance.
        assertEquals(5, shadowOf(gm).getResultCode());
        shadowOf(account).receiveResult(withdraw, shadowOf(gm).getResultCode(), shadowOf(gm).getResultIntent());
        waitFor(() -> rows(logs) == 3 && "108.500".equals(text(account, R.id.mine_balance)));
        assertTrue(rowTexts(logs, 0).containsAll(List.of("-20.0", "提现")));
        // A freshly opened account screen must show the new balance too, not only the one that
        // received the result.
        MyAccountActivity reopened = open(wc, R.id.wealth_center_myaccount_ll, MyAccountActivity.class);
        waitFor(() -> "108.500".equals(text(reopened, R.id.mine_balance)));

        // Member 10801 has no bound card, so pressing withdraw leads to the bank card screen
        // instead of a request.
        logIn(backend, app, 10801);
        GetMoneyActivity noCard = start(GetMoneyActivity.class, null);
        click(noCard, R.id.my_account_getmoney_bt);
        next(noCard, MybankCardActivity.class);
    }

    @Test
    public void redPacketIsSentSharedListedAndItsGrabsShown() throws Exception {
        RedPacketActivity rp = open(wealthCentre(), R.id.wealth_center_redpacket_ll, RedPacketActivity.class);
        type(rp, R.id.totalnum_input, "2");
        type(rp, R.id.everyCredit_input, "5");
        // The total is the count times the per-packet credit: 2 × 5 gives ￥10元.
        assertEquals("￥10元", text(rp, R.id.all_credit));
        click(rp, R.id.share_to_wechat_btn);
        Dialog confirm = dialog();
        // Sharing from the confirm dialog creates the packet. The redEnvelopes table goes from one
        // row to two, and the balance drops by 10, from 128.5 to 118.5.
        assertTrue(confirm.getWindow().findViewById(R.id.envelopes_share).performClick());
        waitFor(WealthTests::sharePanelShown);
        assertEquals(2, backend.data.table("redEnvelopes").size());
        assertEquals(118.5, (Double) me.get("creditBalance"), 0.001);
        // Dismissed so that the later sharePanelShown wait cannot pass at once on this still-open
        // panel.
        dialog().dismiss();

        click(rp, R.id.right_title_text);
        RedPacketInfoActivity info = follow(rp, RedPacketInfoActivity.class);
        ListView list = info.findViewById(R.id.red_packet_info_lv);
        // There are three rows for two packets. Row 1 is the new packet, still open with none of
        // its two packets grabbed.
        waitFor(() -> rows(list) == 3 && "2".equals(text(info, R.id.red_packet_detail_total)));
        assertTrue(rowTexts(list, 1).contains("进行中0/2个"));
        assertEquals("25.0", text(info, R.id.red_packet_detail_jifen));

        // Position 2 is the older packet, whose detail lists two grabs, 王五's 5.0元 among them.
        list.performItemClick(null, 2, 2);
        RedPacketDetailActivity detail = follow(info, RedPacketDetailActivity.class);
        ListView grabs = detail.findViewById(R.id.red_packet_detail_lv);
        waitFor(() -> rows(grabs) == 2);
        assertTrue(rowTexts(grabs, 1).containsAll(List.of("王五", "5.0元")));
        click(detail, R.id.redracket_detail_bottom_bt);
        waitFor(WealthTests::sharePanelShown);
    }

    @Test
    public void rankingsAreComputedFromTheLedgerSharedAndKeptWhenRecreated() throws Exception {
        // Adds a type-1 log of 7.0 dated yesterday, so the member ranks first on the daily page
        // and second on the total page.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        backend.data.insert("creditLogs", Data.row("memberId", 10001.0, "type", 1.0, "credit", 7.0,
                "timestamp", new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()) + " 12:00:00"));
        RichActivity rich = open(wealthCentre(), R.id.wealth_center_rich_details_ll, RichActivity.class);
        // Page 0 is the overall ranking and page 1 the daily one. Their views are reached through
        // the fragments the adapter returns.
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) rich.findViewById(R.id.rich_viewpager)).getAdapter();
        View total = pages.getItem(0).getView();
        View day = pages.getItem(1).getView();
        waitFor(() -> "2".equals(text(total, R.id.rich_ranking)) && "1".equals(text(day, R.id.rich_ranking)));
        assertEquals("35.5元", text(total, R.id.rich_item_first_sum));
        ListView totalRows = total.findViewById(R.id.list);
        assertEquals(4, rows(totalRows));
        // Row 1 of the total list holds the leader, 赵六 with 56.0元, ranked ahead of this member's
        // 35.5元.
        assertTrue(rowTexts(totalRows, 1).containsAll(List.of("1", "赵六", "56.0元")));
        assertEquals(2, rows((ListView) day.findViewById(R.id.list)));

        click(rich, R.id.rich_right_title_img);
        waitFor(WealthTests::sharePanelShown);

        // Builds a second instance from the same intent and recreates it, as on a rotation. The
        // pager must come back with both pages filled.
        ActivityController<RichActivity> turned = Robolectric.buildActivity(RichActivity.class, rich.getIntent()).setup();
        turned.recreate();
        ViewPager pager = turned.get().findViewById(R.id.rich_viewpager);
        // Accepts either order of the two child pages, so the test does not rely on the pager's
        // child order. Both 12 and 21 mean one page ranks 1 and the other 2.
        waitFor(() -> pager.getChildCount() == 2 && Set.of("12", "21").contains(
                text(pager.getChildAt(0), R.id.rich_ranking) + text(pager.getChildAt(1), R.id.rich_ranking)));
    }

    @Test
    public void angelStoresShowTheirRebates() throws Exception {
        AngelShareActivity angel = open(wealthCentre(), R.id.wealth_center_angel_share_ll, AngelShareActivity.class);
        ListView stores = angel.findViewById(R.id.activity_angel_share_lv);
        // Expects two stores, with the rebate total shown as 23.700 and the first store row
        // showing 20.5.
        waitFor(() -> rows(stores) == 2 && "2".equals(text(angel, R.id.shareangle_store_total)));
        assertEquals("23.700", text(angel, R.id.angleshare_rebate));
        assertTrue(rowTexts(stores, 0).containsAll(List.of("苏州老字号面馆", "20.5")));

        // Tapping the first store opens its rebate detail, whose first row is dated 2015-07-05
        // with 8.0.
        stores.performItemClick(null, 0, 0);
        AngelShareDetailActivity detail = follow(angel, AngelShareDetailActivity.class);
        ListView rebates = detail.findViewById(R.id.activity_angel_share_detail_lv);
        waitFor(() -> rows(rebates) == 2);
        assertEquals(List.of("2015-07-05 12:00:00", "8.0"), rowTexts(rebates, 0));
        assertEquals("苏州老字号面馆", text(detail, R.id.angledetial_store_name));
    }

    @Test
    public void contactsShowInviteesInvitersAndTakeABirthdayCandle() throws Exception {
        MyContactsActivity contacts = open(wealthCentre(), R.id.wealth_center_myperfect_ll, MyContactsActivity.class);
        ListView list = contacts.findViewById(R.id.my_contacts_invite_lv);
        // Both invite counters show 1, and the list has two rows, with 赵六 at position 1.
        waitFor(() -> rows(list) == 2 && "1".equals(text(contacts, R.id.my_contacts_invite_nums_2)));
        assertEquals("1", text(contacts, R.id.my_contacts_invite_nums_1));
        // Builds a fresh row view from the adapter so its children can be clicked. The
        // invite-count child opens the second-level invite list, while the row itself opens the
        // contact's details.
        View zhao = list.getAdapter().getView(1, null, list);
        assertTrue(texts(zhao).containsAll(List.of("赵六", "手机:138****0801", "邀请1人")));

        zhao.findViewById(R.id.invite_count).performClick();
        MySecondInviteActivity second = follow(contacts, MySecondInviteActivity.class);
        ListView secondList = second.findViewById(R.id.my_contacts_invite_lv);
        waitFor(() -> rows(secondList) == 1);
        assertTrue(rowTexts(secondList, 0).contains("王五"));

        zhao.performClick();
        Activity detail = follow(contacts, MyContactsDetailsFeagmentActivity.class);
        waitFor(() -> "1".equals(text(detail, R.id.contacts_getcake)) && "0".equals(text(detail, R.id.contacts_send_cake)));
        assertEquals(List.of("赵六", "ZP10801", "苏州市"), List.of(text(detail, R.id.my_contacts_invite_adapter_item_name),
                text(detail, R.id.my_contacts_invite_adapter_item_money), text(detail, R.id.contacts_area)));
        // Adding a candle raises the received count from 1 to 2 and the sent count from 0 to 1,
        // and adds a second row to the candles table.
        click(detail, R.id.tianjiadangao);
        waitFor(() -> "2".equals(text(detail, R.id.contacts_getcake)));
        assertEquals("1", text(detail, R.id.contacts_send_cake));
        assertEquals(2, backend.data.table("candles").size());

        // Member 10802 sees its inviters through the title menu: 张三 first as the upper-upper
        // inviter, then 赵六 as the direct one.
        logIn(backend, app, 10802);
        MyContactsActivity mine = open(wealthCentre(), R.id.wealth_center_myperfect_ll, MyContactsActivity.class);
        click(mine, R.id.right_title_but);
        clickText(dialog().getWindow().getDecorView(), "查看上级邀请人");
        MyContactsInviteActivity upper = follow(mine, MyContactsInviteActivity.class);
        ListView uppers = upper.findViewById(R.id.my_contacts_invite_lv);
        waitFor(() -> rows(uppers) == 2);
        assertTrue(rowTexts(uppers, 0).containsAll(List.of("张三", "上上级邀请人")));
        assertTrue(rowTexts(uppers, 1).containsAll(List.of("赵六", "上级邀请人")));
    }
}
