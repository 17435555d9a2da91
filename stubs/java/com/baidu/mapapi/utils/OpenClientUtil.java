// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
package com.baidu.mapapi.utils;

import android.content.Context;
import android.util.Log;

/** Would open the map app's download page; there is no app store here, so it only logs. */
public class OpenClientUtil {
    private OpenClientUtil() {
    }

    public static void getLatestBaiduMapApp(Context context) {
        Log.i("OpenClientUtil", "no app store here: map app not fetched");
    }
}
