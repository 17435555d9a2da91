// Stand-in for ShareSDK (cn.sharesdk.framework), which no package registry serves.
package cn.sharesdk.framework;

import android.content.Context;

/** Nothing to set up: no share service is reachable from here. */
public class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
