// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images in views: an http(s) URL (fetched with HttpURLConnection, which honours the JVM's
 * proxy properties, and kept in the disk cache dir), a content:// URI or a file path. Loads run on
 * background threads; the bitmap is set on the main thread (ImageView: image, other views:
 * background), the loading drawable meanwhile and the load-failed drawable on failure. Decoded
 * bitmaps are kept in a memory cache shared by all instances.
 */
public class BitmapUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The uri each view last asked for; a load that finishes for an older uri is dropped. */
    private static final Map<View, String> WANTED = new WeakHashMap<>();

    private final Context context;
    private final File diskCacheDir;
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private boolean diskCacheEnabled = true;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = diskCachePath != null ? new File(diskCachePath)
                : new File(context.getCacheDir(), "xBitmapCache");
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingDrawable = context.getResources().getDrawable(resId);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedDrawable = context.getResources().getDrawable(resId);
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public void clearMemoryCache() {
        MEMORY.evictAll();
    }

    /** Empties the memory cache and this instance's disk cache dir. */
    public void clearCache() {
        clearMemoryCache();
        File[] files = diskCacheDir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
                                         final BitmapLoadCallBack<T> callBack) {
        if (container == null) return;
        final Drawable loading = config != null && config.getLoadingDrawable() != null
                ? config.getLoadingDrawable() : loadingDrawable;
        final Drawable failed = config != null && config.getLoadFailedDrawable() != null
                ? config.getLoadFailedDrawable() : loadFailedDrawable;
        WANTED.put(container, uri);
        if (uri == null || uri.isEmpty()) {
            fail(container, uri, failed, callBack);
            return;
        }
        final String key = uri + '|' + bitmapConfig;
        Bitmap cached = MEMORY.get(key);
        if (cached != null) {
            show(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        if (loading != null) setDrawable(container, loading);
        final Handler main = new Handler(Looper.getMainLooper());
        final Bitmap.Config bmConfig = bitmapConfig;
        final boolean useDisk = diskCacheEnabled;
        POOL.execute(() -> {
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            Bitmap bitmap = null;
            try {
                byte[] bytes;
                File cacheFile = new File(diskCacheDir, hash(uri));
                if (useDisk && cacheFile.isFile()) {
                    bytes = readAll(new FileInputStream(cacheFile));
                    from = BitmapLoadFrom.DISK_CACHE;
                } else {
                    bytes = fetch(uri);
                    if (useDisk && bytes != null && uri.startsWith("http")) {
                        diskCacheDir.mkdirs();
                        try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                            out.write(bytes);
                        }
                    }
                }
                if (bytes != null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = bmConfig;
                    // The bytes are decoded at full size. xUtils' own BitmapUtils instead samples
                    // them down to the display config's maximum bitmap size, which by default is
                    // the screen size.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                }
            } catch (IOException | RuntimeException e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom source = from;
            main.post(() -> {
                // A load overtaken by a newer request for the same view still runs to the end
                // here, and its bitmap is neither shown nor put in the memory cache. xUtils' own
                // BitmapUtils cancels the older task instead.
                if (!uri.equals(WANTED.get(container))) return;
                if (result == null) {
                    fail(container, uri, failed, callBack);
                } else {
                    MEMORY.put(key, result);
                    show(container, uri, result, config, source, callBack);
                }
            });
        });
    }

    private <T extends View> void show(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                       BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) callBack.onLoadCompleted(container, uri, bitmap, config, from);
        else if (container instanceof ImageView) ((ImageView) container).setImageBitmap(bitmap);
        else container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    private <T extends View> void fail(T container, String uri, Drawable failed, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) callBack.onLoadFailed(container, uri, failed);
        else if (failed != null) setDrawable(container, failed);
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) ((ImageView) container).setImageDrawable(drawable);
        else container.setBackground(drawable);
    }

    /** The bytes at the uri, or null when the server answers other than 200. */
    private byte[] fetch(String uri) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                return conn.getResponseCode() == 200 ? readAll(conn.getInputStream()) : null;
            } finally {
                conn.disconnect();
            }
        }
        if (uri.startsWith("content://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            return in == null ? null : readAll(in);
        }
        return readAll(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String hash(String uri) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(uri.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
