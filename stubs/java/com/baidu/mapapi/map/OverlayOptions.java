// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay adds; the only kind here is {@link MarkerOptions}. */
public abstract class OverlayOptions {
    OverlayOptions() {
    }
}
