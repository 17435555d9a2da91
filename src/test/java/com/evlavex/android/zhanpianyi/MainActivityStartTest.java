/*
 * Robolectric tests of the home screen against a local backend. They check what it shows for a
 * logged-in member, which screen each control opens, when the update check raises a dialog, and
 * how an unissued session token leads to a log-out. Log-in is simulated by writing the same token
 * into the backend's member row and the app's saved settings, so no log-in screen runs.
 */
package com.evlavex.android.zhanpianyi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import backend.Backend;

import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.activity.going.SearchStoreActivity;
import com.evlavex.android.zhanpianyi.activity.hotel.HotelSearchActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalCenterActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingListActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.WealthCenterActivity;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, update check, session expired. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    private Backend backend;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0).useAsProxy();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Marks a member as logged in on both sides: the backend row gets the token, and the app's
     * settings get the same token, the login flag, a stored credit balance of 100.0 and the
     * member's invite code. Returns the live backend row so tests can read its other fields.
     */
    private Map<String, Object> logIn(String username, String token) {
        Map<String, Object> m = backend.data.find("members", "username", username);
        m.put("token", token);
        CommonSettingProvider.MainSet.setToken(ctx, token);
        CommonSettingProvider.MainSet.setIsLogin(ctx, true);
        CommonSettingProvider.PersonalInfo.setCreditBalance(ctx, "100.0");
        CommonSettingProvider.PersonalInfo.setInviteCode(ctx, (String) m.get("inviteCode"));
        return m;
    }

    /**
     * Clicks the view and returns the class name of the activity that click started, or null if
     * none; each call takes one started intent off the shadow's queue.
     */
    private String opens(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsCityAndCreditsAndEachButtonOpensItsScreen() {
        Map<String, Object> member = logIn("zhangsan", "home-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("苏州市", ((TextView) main.findViewById(R.id.location)).getText().toString());
        double balance = ((Number) member.get("creditBalance")).doubleValue();
        TextView credits = (TextView) main.findViewById(R.id.credit_balance_tv);
        // The balance arrives from the backend later, so the looper runs until the label shows it
        // to three decimals, e.g. 123.5 shows as 123.500.
        StartHelper.waitUntil("the credit balance", () -> new DecimalFormat("0.000").format(balance)
                .equals(credits.getText().toString()));
        // The gain label is the fetched balance minus the 100.0 stored at log-in, with a sign: a
        // balance of 123.5 gives +23.500.
        assertEquals(new DecimalFormat("+0.000").format(balance - 100),
                ((TextView) main.findViewById(R.id.add_credit_tv)).getText().toString());

        assertEquals(SearchStoreActivity.class.getName(), opens(main, R.id.search));
        assertEquals(CitySortsActivity.class.getName(), opens(main, R.id.location));
        assertEquals(ZxingQRcodeActivity.class.getName(), opens(main, R.id.scanner));
        assertEquals(GoingActivity.class.getName(), opens(main, R.id.i_togo));
        assertEquals(ShoppingListActivity.class.getName(), opens(main, R.id.ll_iwant_togo));
        assertEquals(PersonalCenterActivity.class.getName(), opens(main, R.id.self_center));
        assertEquals(WealthCenterActivity.class.getName(), opens(main, R.id.ll_wealth_center));
        assertEquals(HotelSearchActivity.class.getName(), opens(main, R.id.hotel));
        // Each category button is paired with the categoryID its Going screen must receive, e.g.
        // food with 100.
        int[][] tabs = {{R.id.food, 100}, {R.id.health, 400}, {R.id.entertainment, 300}, {R.id.beauty, 500},
                {R.id.education, 800}, {R.id.life, 900}};
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            Intent going = shadowOf(main).getNextStartedActivity();
            assertEquals(GoingActivity.class.getName(), going.getComponent().getClassName());
            assertTrue(going.getBooleanExtra("isOtherActivity", false));
            assertEquals(tab[1], going.getIntExtra("categoryID", 0));
        }
        main.findViewById(R.id.more).performClick();
        // Category buttons set isOtherActivity to true; More must set it false, read with a
        // default of true so a missing extra fails.
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("isOtherActivity", true));
    }

    @Test
    public void aNewerVersionOffersTheUpdateTheSameVersionDoesNot() {
        MainActivity same = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling runs the looper long enough for the check to answer; with the backend's version
        // unchanged no dialog may appear.
        StartHelper.settle();
        assertNull(ShadowDialog.getLatestDialog());
        // isFirstCheckUpgrade must still read true, or be unset, when no update was offered.
        assertTrue(ctx.getSharedPreferences("prefs_log", Context.MODE_PRIVATE).getBoolean("isFirstCheckUpgrade", true));
        same.finish();

        // Raising the version of the type 1 upgrade row to 1.1 makes the next home screen see a
        // newer build; offering it writes the flag as false.
        backend.data.find("upgrade", "type", 1).put("version", "1.1");
        Robolectric.buildActivity(MainActivity.class).setup();
        StartHelper.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("检测到新版本1.1是否更新?",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertFalse(ctx.getSharedPreferences("prefs_log", Context.MODE_PRIVATE).getBoolean("isFirstCheckUpgrade", true));
    }

    @Test
    public void anExpiredSessionAsksAndItsButtonLogsOut() {
        logIn("zhangsan", "issued");
        // The app now holds a token the backend never issued, which stands for an expired session.
        CommonSettingProvider.MainSet.setToken(ctx, "never-issued");
        Robolectric.buildActivity(MainActivity.class).setup();
        StartHelper.waitUntil("the expired dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.cleanPerson),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Confirming is the log-out: afterwards the login flag is false and the stored token is
        // the empty string.
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(CommonSettingProvider.MainSet.getIsLogin(ctx));
        assertEquals("", CommonSettingProvider.MainSet.getToken(ctx));
    }
}
