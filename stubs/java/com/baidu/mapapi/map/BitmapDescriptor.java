// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** A marker icon: a drawable resource, unusable once recycled. */
public final class BitmapDescriptor {
    private final int resId;
    private boolean recycled;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public void recycle() {
        recycled = true;
    }

    Drawable drawable(Context context) {
        return recycled ? null : context.getResources().getDrawable(resId);
    }
}
