// Stand-in for the JPush SDK (cn.jpush.android.api), which no package registry serves.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

/**
 * Push registration with no push service behind it: calls are accepted, and setTags reports
 * through its callback, on the main thread, that the push service could not be reached.
 */
public class JPushInterface {
    /** setTags' error code: the push service could not be reached. */
    private static final int ERROR_NO_SERVICE = 6002;

    private static boolean debug;

    private static boolean stopped;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        log("init: no push service here");
    }

    public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
        log("setTags " + tags + ": no push service here");
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(ERROR_NO_SERVICE, null, tags);
            }
        });
    }

    public static void resumePush(Context context) {
        log("resumePush");
        stopped = false;
    }

    public static void stopPush(Context context) {
        log("stopPush");
        stopped = true;
    }

    /** True after stopPush until resumePush. */
    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    private static void log(String msg) {
        if (debug) Log.d("JPush", msg);
    }
}
