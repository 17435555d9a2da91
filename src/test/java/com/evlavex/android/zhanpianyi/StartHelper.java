package com.evlavex.android.zhanpianyi;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the start and account screens share: waiting, typing, clicking, reading toasts and SMS. */
public final class StartHelper {
    private StartHelper() {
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
