package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavex.android.zhanpianyi.LoadAppActivity;
import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.activity.going.GoingTestSupport;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

import backend.Backend;
import backend.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the personal-centre screens in the tests: start-up, log-in, the hub, buying through the stores' and the
 * marketplace's own screens, lists, dialogs and toasts.
 */
final class PersonalTests {
    private PersonalTests() {
    }

    /** Runs the splash screen as the start command does, so the bundled and downloaded region tables are filled. */
    static void startApp() throws Exception {
        Activity splash = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    /** Logs in on the log-in screen as the member would. */
    static void logIn(String user, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_name, user);
        type(login, R.id.login_password, password);
        login.onLogin(null);
        waitFor(() -> CommonSettingProvider.MainSet.getIsLogin(RuntimeEnvironment.getApplication()));
        settle();
    }

    /** Home screen → personal centre. */
    static PersonalCenterActivity hub() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        click(home, R.id.self_center);
        return follow(home, PersonalCenterActivity.class);
    }

    /** Taps a view and opens the screen the tap starts, checking it is the expected one. */
    static <T extends Activity> T tap(Activity from, int id, Class<T> cls) throws Exception {
        click(from, id);
        return follow(from, cls);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        return start(cls, next(from, cls));
    }

    static Intent next(Activity from, Class<?> cls) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper (HTTP answers arrive on it) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Waits for a toast with this text. */
    static void waitToast(String text) throws InterruptedException {
        for (int i = 0; i < 400 && !text.equals(toast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals(text, toast());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        assertTrue(v.performClick());
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null || t.getView().findViewById(R.id.tv_toast) == null ? null
                : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Taps a list row as the user would. */
    static void clickRow(ListView list, int position) {
        int p = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
    }

    /** The position of the first row whose view {@code id} shows this text. */
    static int positionOf(ListView list, int id, String label) {
        for (int i = 0; i < rows(list); i++) {
            View t = row(list, i).findViewById(id);
            if (t instanceof TextView && label.equals(((TextView) t).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The verification code the stand-in last "sent by SMS" to this phone. */
    @SuppressWarnings("unchecked")
    static String smsCode(Backend b, String phone) {
        try {
            Field f = Data.class.getDeclaredField("codes");
            f.setAccessible(true);
            return ((Map<String, String>) f.get(b.data)).get(phone);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pays 松鹤楼 on its merchant page (home → 去哪儿 → the store): its activity ({@code activity}) or a free
     * amount at the store; wholly from the balance (paid) or left to Alipay (the billing stand-in leaves it unpaid).
     */
    static void payStore(boolean activity, String amount, boolean fromBalance) throws Exception {
        MerchantsActivity m = GoingTestSupport.merchant();
        View pay = m.findViewById(R.id.pay);
        if (activity) {
            pay = GoingTestSupport.firstItem(m, 0).findViewById(R.id.pay);
        }
        Activity buy = GoingTestSupport.tap(m, pay);
        type(buy, R.id.payET, amount);
        type(buy, R.id.useET, fromBalance ? amount : "");
        click(buy, R.id.confirm_btn);
        settle();
        if (fromBalance) {
            tapDialog(buy.getString(R.string.ok));
        }
        GoingTestSupport.settle();
    }

    /**
     * Buys {@code count} of 松鹤楼's group buy (tab 1) or voucher (tab 2) on its merchant page, with this much of
     * the balance (all of the price: paid), or with Alipay if {@code credit} is null (unpaid).
     */
    static void buyCoupon(int tab, int count, String credit) throws Exception {
        MerchantsActivity m = GoingTestSupport.merchant();
        Activity buy = GoingTestSupport.tap(m, GoingTestSupport.firstItem(m, tab).findViewById(R.id.now_buy));
        for (int i = 1; i < count; i++) {
            click(buy, R.id.jia_ll);
        }
        if (credit == null) {
            click(buy, R.id.aplin_ll);
        } else {
            type(buy, R.id.pay_group_credit_ev, credit);
        }
        click(buy, R.id.btn_pay);
        settle();
        if (credit != null) {
            tapDialog(buy.getString(R.string.ok));
        }
        GoingTestSupport.settle();
    }

    /** Buys one of these goods in the marketplace (goods item → 立即购买), paid wholly from the balance. */
    static void buyGoods(String goodsNo, String credit) throws Exception {
        Activity item = GoingTestSupport.goods(goodsNo);
        Activity buy = GoingTestSupport.tap(item, item.findViewById(R.id.buy_now));
        type(buy, R.id.input_integral, credit);
        click(buy, R.id.pay_now);
        settle();
        tapDialog(buy.getString(R.string.ok));
        GoingTestSupport.settle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogTexts() {
        return String.join("|", texts(dialog().getWindow().getDecorView()));
    }

    /** Taps the view showing this text in the latest dialog. */
    static void tapDialog(String label) throws InterruptedException {
        clickText(dialog().getWindow().getDecorView(), label);
        settle();
    }

    static void clickText(View root, String label) {
        List<View> found = new ArrayList<>();
        find(root, label, found);
        assertTrue("no " + label, !found.isEmpty());
        found.get(0).performClick();
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void find(View v, String label, List<View> found) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), label, found);
            }
        }
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
