package com.evlavex.android.zhanpianyi.activity.going;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import backend.Backend;

import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Drives the going / shopping screens in the tests: the stand-in, the home screen, lists, dialogs, toasts. */
public final class GoingTestSupport {
    private GoingTestSupport() {
    }

    public static Backend backend() throws Exception {
        return Backend.start(0).useAsProxy();
    }

    /** Logs member zhangsan in through the log-in screen and returns the member's row at the stand-in. */
    public static Map<String, Object> login(Backend b) throws Exception {
        return login(b, "zhangsan");
    }

    /** Logs a member of the seed in (password abc123) through the log-in screen; returns his row at the stand-in. */
    public static Map<String, Object> login(Backend b, String username) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
        login.onLogin(null);
        for (int i = 0; i < 50 && !login.isFinishing(); i++) {
            settle();
        }
        if (!login.isFinishing()) {
            throw new AssertionError("log-in did not finish: " + latestToast());
        }
        return b.data.find("members", "username", username);
    }

    /** Opens the home screen, taps one of its views and opens the screen it starts. */
    public static Activity fromHome(int viewId) throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return tap(home, home.findViewById(viewId));
    }

    /** Taps a view and opens the activity the tap starts. */
    public static Activity tap(Activity from, View v) throws Exception {
        shadowOf(from).getNextStartedActivity();
        v.performClick();
        settle();
        return open(next(from));
    }

    public static Intent next(Activity from) throws Exception {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle();
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
    }

    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** Opens 松鹤楼(观前店), the first member store of the nearby list. */
    public static MerchantsActivity merchant() throws Exception {
        return merchant("松鹤楼(观前店)");
    }

    /** Opens a store from the nearby list (home → 去哪儿 → the store's row). */
    public static MerchantsActivity merchant(String name) throws Exception {
        Activity going = fromHome(R.id.i_togo);
        return (MerchantsActivity) tap(going, titled((ListView) going.findViewById(R.id.list), name));
    }

    /** The row of a store list showing this store name. */
    public static View titled(ListView list, String name) {
        for (int i = 0; i < rows(list); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Shows a merchant tab (0 activity, 1 group buy, 2 voucher, 3 details) and returns its list. */
    public static ExpandableListView tabList(MerchantsActivity m, int tab) throws Exception {
        showTab(m, tab);
        return (ExpandableListView) m.tabs.get(tab).getFragment().getView().findViewById(R.id.list);
    }

    /** Shows a merchant tab and opens its first item; answers the tab's view, which holds the item's buttons. */
    public static View firstItem(MerchantsActivity m, int tab) throws Exception {
        tabList(m, tab).expandGroup(0);
        return m.tabs.get(tab).getFragment().getView();
    }

    public static void showTab(MerchantsActivity m, int tab) throws Exception {
        ((ViewPager) m.findViewById(R.id.vp_content)).setCurrentItem(tab);
        settle();
    }

    /** Opens a goods item from the marketplace (home → 都要买点什么 → the goods row). */
    public static Activity goods(String goodsNo) throws Exception {
        Activity list = fromHome(R.id.iwant_togo);
        ListView goods = (ListView) list.findViewById(R.id.list);
        for (int i = 0; i < rows(goods); i++) {
            row(goods, i).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            if (goodsNo.equals(next.getStringExtra("goodsNo"))) {
                return open(next);
            }
        }
        throw new AssertionError(goodsNo + " is not listed");
    }

    /** Runs the main looper long enough for the stand-in's answers to arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view of a list's adapter (header rows not counted), as the adapter makes it. */
    public static View row(ListView list, int position) {
        Adapter a = list.getAdapter();
        int headers = list.getHeaderViewsCount();
        return a.getView(position + headers, null, list);
    }

    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static String latestToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** Taps the view showing this text in the latest dialog. */
    public static void tapDialog(String text) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!tapItem(d.getWindow().getDecorView(), text)) {
            View v = find(d.getWindow().getDecorView(), text);
            if (v == null) {
                throw new AssertionError("no \"" + text + "\" in the dialog");
            }
            v.performClick();
        }
        settle();
    }

    /** Taps the item showing this text in a dialog's list. */
    static boolean tapItem(View v, String text) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    return list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapItem(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String dialogText() {
        StringBuilder sb = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
