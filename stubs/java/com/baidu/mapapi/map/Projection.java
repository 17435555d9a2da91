// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Maps points to view pixels: the map's centre at the middle of the view, 256 * 2^zoom pixels
 * for 360 degrees, north up (a plain equirectangular projection).
 */
public final class Projection {
    private final double centerX, centerY, scale;
    private final LatLng center;

    Projection(LatLng center, float zoom, int width, int height) {
        this.center = center;
        this.centerX = width / 2.0;
        this.centerY = height / 2.0;
        this.scale = 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(centerX + (point.longitude - center.longitude) * scale),
                (int) Math.round(centerY - (point.latitude - center.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(center.latitude - (point.y - centerY) / scale,
                center.longitude + (point.x - centerX) / scale);
    }
}
