package com.solmeno.circle.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.WealthCenterActivity;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.solmeno.frame.constant.CircleCookie;

import backend.Backend;
import backend.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the circle tests share: a member logged in to the app and the circle, and driving the screens. */
final class CircleTests {
    private CircleTests() {
    }

    /** Leaves the preferences as the log-in screen does after /login and /pyq/login; returns the member. */
    static Map<String, Object> logIn(Backend backend, double memberId) {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> m = backend.data.find("members", "memberId", memberId);
        String id = String.valueOf((long) memberId);
        m.put("token", "circle-test-" + id);
        m.put("circleToken", "circle-pb-" + id);
        CommonSettingProvider.MainSet.setToken(app, "circle-test-" + id);
        CommonSettingProvider.MainSet.setMemberId(app, id);
        CommonSettingProvider.MainSet.setIsLogin(app, true);
        CommonSettingProvider.PersonalInfo.setInviteCode(app, Data.text(m.get("inviteCode")));
        CommonSettingProvider.PersonalInfo.setCreditBalance(app, String.valueOf(m.get("creditBalance")));
        CommonSettingProvider.CircleInfo.setIsLoginCircle(app, true);
        CircleCookie.getInstance().saveUserAccount(8L, (String) m.get("username"), (String) m.get("password"),
                "circle-pb-" + id);
        CircleCookie.getInstance().saveUserInfo((long) memberId, (String) m.get("realName"), Data.text(m.get("avatar")));
        return m;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The start command's way in, as the logged-in member: home screen → wealth centre → 尽善光圈. */
    static ActCircleMain enter() throws InterruptedException {
        MainActivity home = start(MainActivity.class, null);
        assertTrue(home.findViewById(R.id.ll_wealth_center).performClick());
        WealthCenterActivity wealth = start(WealthCenterActivity.class, next(home, WealthCenterActivity.class));
        assertTrue(wealth.findViewById(R.id.wealth_center_perfectlight_ll).performClick());
        waitFor(() -> shadowOf(wealth).peekNextStartedActivity() != null);
        return start(ActCircleMain.class, next(wealth, ActCircleMain.class));
    }

    /** The activity {@code from} has started, checked to be {@code cls}. */
    static Intent next(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper (answers, loaders and database writes end on it) until the condition holds, for at most
     * 20 s of wall time (the stand-in's answers and the background loaders are slow on a loaded machine).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** The first row view of the list that shows {@code text}, or null. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the comment / like / share bar of a timeline row and clicks the item with that label. */
    static void action(View row, String label) {
        assertTrue(row.findViewById(R.id.make_comment_or_like_img).performClick());
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        ViewGroup items = (ViewGroup) bar.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                assertTrue(items.getChildAt(i).performClick());
                return;
            }
        }
        fail("no " + label + " in the bar");
    }

    static List<Map<String, Object>> comments(Backend backend, double waveId, double type, double fromId) {
        return backend.data.where("circleComments", c -> Data.same(c.get("waveId"), waveId)
                && Data.same(c.get("type"), type) && Data.same(c.get("fromId"), fromId)
                && ((Number) c.get("deletedAt")).doubleValue() <= 0);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
