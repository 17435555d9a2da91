/*
 * Covers what the wealth-centre screens refuse and how a lost session ends. The refused cases are
 * a red packet without the rules accepted, a red packet beyond the balance, a withdrawal with a
 * short password and a withdrawal above the balance. The lost session is a token that no longer
 * matches. Each refusal is checked against the backend too, so a refused action must leave the
 * balance at 128.5 and the red-packet table at its single row.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.evlavex.android.zhanpianyi.activity.wealthcenter.WealthTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the wealth-centre jobs rest on: what is refused, and what a lost session does. */
@RunWith(RobolectricTestRunner.class)
public class WealthRulesTest {
    private Backend backend;
    private Application app;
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
    public void redPacketNeedsTheRulesAcceptedAndCreditsToCoverIt() throws Exception {
        // Started directly with the balance text that the wealth centre would pass as the account
        // extra.
        RedPacketActivity rp = start(RedPacketActivity.class,
                new Intent(app, RedPacketActivity.class).putExtra("account", "128.500 元"));
        type(rp, R.id.totalnum_input, "2");
        type(rp, R.id.everyCredit_input, "5");
        ((CheckBox) rp.findViewById(R.id.rule_checkbox)).setChecked(false);
        // With the rule box cleared, the screen refuses at once with a toast, before any dialog or
        // request.
        click(rp, R.id.share_to_wechat_btn);
        assertEquals("您还未同意红包使用规则", toast());

        ((CheckBox) rp.findViewById(R.id.rule_checkbox)).setChecked(true);
        // Thirty packets of 5 make 150, over the 128.5 balance. The screen shows its error tip yet
        // still lets the send go on to the confirm dialog, and the backend then refuses it.
        type(rp, R.id.totalnum_input, "30");
        assertEquals(View.VISIBLE, rp.findViewById(R.id.error_tip).getVisibility());
        click(rp, R.id.share_to_wechat_btn);
        assertTrue(dialog().getWindow().findViewById(R.id.envelopes_share).performClick());
        waitFor(() -> "余额不足".equals(toast()));
        // Only the one packet already in the data remains, and no credits were taken.
        assertEquals(1, backend.data.table("redEnvelopes").size());
        assertEquals(128.5, (Double) me.get("creditBalance"), 0.001);
    }

    @Test
    public void withdrawalIsCheckedOnScreenAndByTheBalance() throws Exception {
        GetMoneyActivity gm = start(GetMoneyActivity.class, null);
        waitFor(() -> "中国工商银行".equals(text(gm, R.id.bank_card_name)));
        type(gm, R.id.mine_credit_withdraw_content_count, "20");
        // Three characters is below the six-character minimum, so the screen refuses before
        // sending anything.
        type(gm, R.id.mine_credit_withdraw_content_psw, "abc");
        click(gm, R.id.my_account_getmoney_bt);
        assertEquals("密码长度应在6到20位之间", toast());

        // 200 is above the 128.5 balance. The password now passes the length rule, so the refusal
        // comes back from the backend.
        type(gm, R.id.mine_credit_withdraw_content_count, "200");
        type(gm, R.id.mine_credit_withdraw_content_psw, "abc123");
        click(gm, R.id.my_account_getmoney_bt);
        waitFor(() -> "余额不足".equals(toast()));
        assertEquals(128.5, (Double) me.get("creditBalance"), 0.001);
    }

    @Test
    public void aLostSessionLogsOutAndLeavesTheWealthCentre() throws Exception {
        WealthCenterActivity wc = wealthCentre();
        // Changing the row's token breaks its match with the token logIn stored in the
        // preferences, as if the member had signed in elsewhere.
        me.put("token", "signed-in-elsewhere");
        MyAccountActivity account = open(wc, R.id.wealth_center_myaccount_ll, MyAccountActivity.class);
        waitFor(() -> dialog() != null && dialog().isShowing()
                && texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.cleanPerson)));
        // Confirming the dialog clears the login flag and finishes both the account screen and the
        // wealth centre beneath it.
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertFalse(CommonSettingProvider.MainSet.getIsLogin(app));
        assertTrue(account.isFinishing());
        assertTrue(wc.isFinishing());
    }
}
