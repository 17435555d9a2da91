/*
 * Helpers that the wealth-centre and my-store tests share to run the app's screens under
 * Robolectric. logIn writes a member's session into both the backend row and the app's
 * preferences. start, follow, open and next build activities and pass the intent one screen starts
 * on to the next. settle and waitFor advance the main looper so posted work and backend answers
 * are handled. The remaining helpers type, click and read text from views, toasts, dialogs and
 * list rows.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.evlavex.android.zhanpianyi.db.address.AddressQueryImpl;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

import backend.Backend;
import backend.Data;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the wealth-centre and my-store tests share: a logged-in member and driving the screens. */
final class WealthTests {
    private WealthTests() {
    }

    /** Logs the stand-in's member in as the log-in screen would leave the preferences; returns its row. */
    static Map<String, Object> logIn(Backend backend, Context app, double memberId) {
        Map<String, Object> m = backend.data.find("members", "memberId", memberId);
        // The cast drops the fraction: member 10001.0 gives the token wealth-test-10001 and the
        // member id 10001, whereas String.valueOf(10001.0) would give 10001.0.
        String token = "wealth-test-" + (long) memberId;
        // The row and the preferences get the same token. A test that changes only the row's token
        // makes the session look lost.
        m.put("token", token);
        CommonSettingProvider.MainSet.setToken(app, token);
        CommonSettingProvider.MainSet.setMemberId(app, String.valueOf((long) memberId));
        CommonSettingProvider.MainSet.setIsLogin(app, true);
        // Clears any store number a previous logIn or test left behind, so callers that need a
        // store must set it after this call.
        CommonSettingProvider.MainSet.setValue(app, "storeNo", "");
        CommonSettingProvider.PersonalInfo.setCreditBalance(app, String.valueOf(m.get("creditBalance")));
        CommonSettingProvider.PersonalInfo.setInviteCode(app, (String) m.get("inviteCode"));
        CommonSettingProvider.PersonalInfo.setRealName(app, "");
        CommonSettingProvider.PersonalInfo.setShareLevel(app, Data.text(m.get("shareLevel")));
        return m;
    }

    /** The app's start screen loads the regions the store and goods screens pick from, then opens the home screen. */
    static void loadRegions(Context app) throws Exception {
        LoadAppActivity splash = start(LoadAppActivity.class, null);
        // peek leaves the started intent queued, so next below can still take it and check that it
        // is the home screen.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, MainActivity.class);
        assertTrue(!new AddressQueryImpl(app).queryAllProvince().isEmpty());
    }

    /** The start command's way in: the home screen, then its wealth-centre tile. */
    static WealthCenterActivity wealthCentre() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        click(home, R.id.ll_wealth_center);
        return follow(home, WealthCenterActivity.class);
    }

    /** Taps a tile or button of {@code from} and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
        click(from, id);
        return follow(from, cls);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible, and settle then
        // lets the work it posted run.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity that {@code from} has started, after checking it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        // Uses the intent from the source screen as is, so any extras it carries reach the new
        // screen.
        return start(cls, next(from, cls));
    }

    static Intent next(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once, and a second call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    static void settle() throws InterruptedException {
        // Runs three rounds of 50 ms of looper time, 150 ms in all, with a short real sleep
        // between rounds for work posted during start-up.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper (HTTP answers arrive on it) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds of 20 ms of looper time, six seconds in all, checking the
        // condition after each round. Each round also sleeps 10 ms in real time so background
        // threads can post their results.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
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
        // performClick returns false when the view has no click listener, so a dead button fails
        // the test here.
        assertTrue(a.findViewById(id).performClick());
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Reads the text from the app's own toast layout. A toast without a custom view, or no
        // toast at all, gives null.
        return t == null || t.getView() == null ? null
                : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    static int rows(ListView list) {
        // Returns -1 before any adapter is set, so an unloaded list is never mistaken for an empty
        // one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The texts a list row shows. */
    static List<String> rowTexts(ListView list, int position) {
        // Builds a new row view without a recycled view, so rows that are off screen can be read
        // as well.
        return texts(list.getAdapter().getView(position, null, list));
    }

    static Dialog dialog() {
        // The latest dialog may already be dismissed, so callers check isShowing when it matters.
        return ShadowDialog.getLatestDialog();
    }

    /** True once the share panel (the ShareSDK stand-in's dialog) is on screen. */
    static boolean sharePanelShown() {
        Dialog d = dialog();
        // Recognised by the label of one of the panel's share targets.
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("微信好友");
    }

    static void clickText(View root, String label) {
        List<View> found = new ArrayList<>();
        find(root, label, found);
        assertTrue("no " + label, !found.isEmpty());
        // With several matches, the first in depth-first order is clicked. The return value of
        // performClick is not checked here.
        found.get(0).performClick();
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void find(View v, String label, List<View> found) {
        // Needs an exact match on the whole text. Buttons and edit fields count too, since they
        // are TextViews.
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
        // Only the view's own visibility is checked, so a visible text inside a hidden parent is
        // still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
