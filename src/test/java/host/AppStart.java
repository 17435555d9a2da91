package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: starts the backend stand-in, points the app at it through the proxy setting, launches
 * the manifest's launcher activity under Robolectric and follows the screens the app opens until the home screen
 * shows, printing each screen's visible texts and saving its screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static final String HOME = "com.evlavex.android.zhanpianyi.MainActivity";

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0).useAsProxy();
        System.out.println("backend stand-in on 127.0.0.1:" + backend.port());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = open(launch);
        for (int screen = 1; screen < 10 && !activity.getClass().getName().equals(HOME); screen++) {
            Intent next = waitForNext(activity);
            if (next == null && throughGuide(activity)) {
                next = waitForNext(activity);
            }
            if (next == null) {
                System.out.println("the app stays on " + activity.getClass().getSimpleName());
                break;
            }
            activity = open(next);
        }
        backend.stop();
    }

    /**
     * On the first-run guide the host does what a first-time user does: swipes page by page to the last one and taps its
     * open button. Returns false on any other screen.
     */
    static boolean throughGuide(Activity activity) throws InterruptedException {
        int pagerId = activity.getResources().getIdentifier("pager", "id", activity.getPackageName());
        View pager = activity.findViewById(pagerId);
        if (!(pager instanceof ViewPager)) {
            return false;
        }
        ViewPager guide = (ViewPager) pager;
        for (int page = 1; page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page);
            settle(Duration.ofMillis(1000));
        }
        View open = activity.findViewById(activity.getResources().getIdentifier("guide_four_open", "id",
                activity.getPackageName()));
        return open != null && open.performClick();
    }

    /** Launches an activity, runs the main looper a while and shows the screen. */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        settle(Duration.ofMillis(500));
        show(c.get());
        return c.get();
    }

    /** Runs the main looper, letting background HTTP answers arrive, until the activity starts another one. */
    static Intent waitForNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(Duration.ofMillis(100));
        }
        return null;
    }

    static void settle(Duration d) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the screen's visible texts and saves its screenshot. */
    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
