package com.evlavex.android.zhanpianyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the start and account screens share: launching as the start command does, following the screens
 * the app opens, waiting, typing, clicking, reading toasts and SMS.
 */
public final class StartHelper {
    private StartHelper() {
    }

    /** Launches the activity the manifest names as the launcher, as the start command does. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(info.packageName, info.name);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
    }

    /** Waits until the activity starts the screen of this class, then opens it with the Intent the app gave. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        waitUntil(cls.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Taps the view and opens the screen the tap starts. */
    public static <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return follow(from, cls);
    }

    /** Runs the main looper, letting the stand-in's answers arrive, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a while (for checks that something does not happen). */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text of the last CustomToast shown, or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the visible clickable view showing this text (buttons wired only through android:onClick have no id). */
    public static void clickText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            fail("no view shows " + text);
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The stand-in's console, read for the verification codes it "sends by SMS". */
    public static final class SmsConsole extends PrintStream {
        private final PrintStream original;
        private final ByteArrayOutputStream seen;

        private SmsConsole(PrintStream original, ByteArrayOutputStream seen) {
            super(new OutputStream() {
                @Override
                public void write(int b) {
                    original.write(b);
                    synchronized (seen) {
                        seen.write(b);
                    }
                }
            }, true);
            this.original = original;
            this.seen = seen;
        }

        public static SmsConsole install() {
            SmsConsole console = new SmsConsole(System.out, new ByteArrayOutputStream());
            System.setOut(console);
            return console;
        }

        public void uninstall() {
            System.setOut(original);
        }

        /** The last code sent to the phone, or null. */
        public String code(String phone) {
            String text;
            synchronized (seen) {
                text = new String(seen.toByteArray(), StandardCharsets.UTF_8);
            }
            Matcher m = Pattern.compile("SMS to " + Pattern.quote(phone) + ": (\\d+)").matcher(text);
            String code = null;
            while (m.find()) {
                code = m.group(1);
            }
            return code;
        }
    }
}
