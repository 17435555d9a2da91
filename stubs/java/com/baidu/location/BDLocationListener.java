// Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
package com.baidu.location;

/** Receives the fixes a {@link LocationClient} reports, on the main thread. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
