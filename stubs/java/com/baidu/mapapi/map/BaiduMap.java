// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map of a {@link MapView}: keeps its centre and zoom, its markers (each shown as its icon,
 * clickable, at its point) and the info window shown, and calls the listeners set.
 */
public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final Map<View, Marker> markers = new LinkedHashMap<>();
    private InfoWindow infoWindow;
    private LatLng center = new LatLng(0, 0);
    private float zoom = 12;
    OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Adds a marker (the only overlay kind here) and returns it. */
    public Marker addOverlay(OverlayOptions options) {
        MarkerOptions o = (MarkerOptions) options;
        final Marker marker = new Marker(o);
        ImageView icon = new ImageView(view.getContext());
        if (o.icon != null) icon.setImageDrawable(o.icon.drawable(view.getContext()));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
            }
        });
        markers.put(icon, marker);
        view.addView(icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return marker;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        view.requestLayout();
    }

    void zoomBy(float delta) {
        zoom = Math.max(3, Math.min(19, zoom + delta));
        view.requestLayout();
    }

    public Projection getProjection() {
        return new Projection(center, zoom, view.getWidth(), view.getHeight());
    }

    public void showInfoWindow(InfoWindow window) {
        if (window == null) return; // as the SDK: no window, nothing to show
        hideInfoWindow();
        infoWindow = window;
        if (window.view.getParent() instanceof ViewGroup) ((ViewGroup) window.view.getParent()).removeView(window.view);
        view.addView(window.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow.view);
        infoWindow = null;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        for (View icon : markers.keySet()) view.removeView(icon);
        markers.clear();
        hideInfoWindow();
    }

    /** Places the marker icons (bottom centre on the point) and the info window. */
    void layoutOverlays() {
        Projection projection = getProjection();
        for (Map.Entry<View, Marker> e : markers.entrySet()) {
            place(e.getKey(), projection.toScreenLocation(e.getValue().getPosition()), 0);
        }
        if (infoWindow != null) place(infoWindow.view, projection.toScreenLocation(infoWindow.position), infoWindow.yOffset);
    }

    private static void place(View v, Point p, int yOffset) {
        int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
        int bottom = p.y - yOffset;
        v.layout(p.x - w / 2, bottom - h, p.x - w / 2 + w, bottom);
    }
}
