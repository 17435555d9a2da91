/*
 * Hands out BitmapUtils image loaders that use a disk cache named imgCache. One shared instance
 * lives on the app's cache storage directory and is created lazily on first use. The
 * private-directory variants build a new instance on every call and never reuse it. All instances
 * are configured through initBitmapUtils, and clearBitmapUtilsCache empties both caches.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;

public class BitmapHelp {

    /**
     * Created on the first call to either getter that checks it, then reused by both, so
     * placeholder changes made through one getter affect every holder of the instance.
     */
    private static BitmapUtils bitmapUtils;

    private BitmapHelp() {
    }

    public static BitmapUtils getBitmapUtils(Context appContext) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext, EnvUtils.getAppCacheStorageDir(appContext, "imgCache"));
            initBitmapUtils(bitmapUtils, appContext, R.drawable.placeholder_rectangle_06, R.drawable.placeholder_rectangle_06);
        }
        // The placeholders are set again on each call, because getBitmapUtilsWithDefaultImgRes may
        // have replaced them on the shared instance.
        bitmapUtils.configDefaultLoadingImage(R.drawable.placeholder_rectangle_06);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.placeholder_rectangle_06);
        return bitmapUtils;
    }
    /**
     * The given placeholders stay on the shared instance until the next getBitmapUtils call resets
     * them.
     */
    private static BitmapUtils getBitmapUtilsWithDefaultImgRes(Context appContext, int defaultResid, int failedResId) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext, EnvUtils.getAppCacheStorageDir(appContext, "imgCache"));
            initBitmapUtils(bitmapUtils, appContext, R.drawable.placeholder_rectangle_06, R.drawable.placeholder_rectangle_06);
        }
        bitmapUtils.configDefaultLoadingImage(defaultResid);
        bitmapUtils.configDefaultLoadFailedImage(failedResId);
        return bitmapUtils;
    }

    private static BitmapUtils getPrivateBitmapUtils(Context appContext) {
        BitmapUtils bitmapUtils = new BitmapUtils(appContext, EnvUtils.getAppCachePrivateDir(appContext, "imgCache"));
        initBitmapUtils(bitmapUtils, appContext, R.drawable.placeholder_rectangle_06, R.drawable.placeholder_rectangle_06);
        return bitmapUtils;
    }
    public static BitmapUtils getPrivateBitmapUtilsWithDefaultImgRes(Context appContext, int defaultResid, int failedResId) {
        BitmapUtils bitmapUtils = new BitmapUtils(appContext, EnvUtils.getAppCachePrivateDir(appContext, "imgCache"));
        initBitmapUtils(bitmapUtils, appContext, defaultResid, failedResId);
        return bitmapUtils;
    }


    private static void initBitmapUtils(BitmapUtils bitmapUtils,Context appContext,int defaultImgResId,int failedImageResId){
        bitmapUtils.configDefaultLoadingImage(defaultImgResId);
        bitmapUtils.configDefaultLoadFailedImage(failedImageResId);
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops transparency,
        // so a 100x100 bitmap takes 20,000 bytes instead of 40,000.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);
    }



    public static void clearBitmapUtilsCache(Context appContext) {
        clearBitmapUtilsExtCache(appContext);
        clearBitmapUtilsPrivateCache(appContext);
    }

    private static void clearBitmapUtilsExtCache(Context appContext) {
        BitmapUtils bitmapUtils = getBitmapUtils(appContext);
        bitmapUtils.clearCache();
    }

    private static void clearBitmapUtilsPrivateCache(Context appContext) {
        // A fresh instance is built just to clear the cache; since it points at the same private
        // directory, clearing it empties the cache shared by every private instance.
        BitmapUtils bitmapUtils = getPrivateBitmapUtils(appContext);
        bitmapUtils.clearCache();
    }

}
