// Stand-in for ShareSDK's OnekeyShare panel (com.cn.sharesdk.onekeyshare), which no package registry serves.
package com.cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * The share panel: show() lists the share targets and the custom items in a dialog. A custom item
 * runs its own listener; a share target is tried, and as no share service is reachable from here
 * the callback gets onError on the main thread.
 */
public class OnekeyShare {
    private static final int ACTION_SHARE = 9;
    private static final String[][] PLATFORMS = {
            {"Wechat", "微信好友"}, {"WechatMoments", "微信朋友圈"}, {"QQ", "QQ"}, {"SinaWeibo", "新浪微博"}};

    private final HashMap<String, Object> content = new HashMap<>();
    private final List<String> customLabels = new ArrayList<>();
    private final List<View.OnClickListener> customListeners = new ArrayList<>();
    private PlatformActionListener callback;

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setComment(String comment) {
        content.put("comment", comment);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        content.put("siteUrl", siteUrl);
    }

    /** Authorisation goes through the web page, not the platform's app (no effect here). */
    public void disableSSOWhenAuthorize() {
        content.put("disableSSO", true);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Adds an item of the caller's own to the panel, after the share targets. */
    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        customLabels.add(label);
        customListeners.add(listener);
    }

    public void show(Context context) {
        List<String> items = new ArrayList<>();
        for (String[] p : PLATFORMS) items.add(p[1]);
        items.addAll(customLabels);
        new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= PLATFORMS.length) {
                            View.OnClickListener l = customListeners.get(which - PLATFORMS.length);
                            if (l != null) l.onClick(((AlertDialog) dialog).getListView());
                        } else {
                            share(new Platform(PLATFORMS[which][0]));
                        }
                    }
                }).show();
    }

    private void share(final Platform platform) {
        if (callback == null) return;
        final PlatformActionListener cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onError(platform, ACTION_SHARE, new IOException("share service unreachable"));
            }
        });
    }
}
