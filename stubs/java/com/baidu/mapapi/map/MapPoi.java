// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
package com.baidu.mapapi.map;

/** A point of interest on the map; the stand-in shows none, so none is ever clicked. */
public final class MapPoi {
    private MapPoi() {
    }
}
