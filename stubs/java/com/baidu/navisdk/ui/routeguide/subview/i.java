// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no package registry serves.
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;

/** A route-guidance panel; no route guidance runs here, so its actions change nothing. */
public class i {

    /** Locates the car by the route-guidance locate mode 2; nothing to locate here. */
    static void access$3900(i panel, Context context) {
    }

    /** Locates the car by the normal mode; nothing to locate here. */
    static void access$4700(i panel, Context context) {
    }

    /** Leaves the space search; there is none here. */
    void j() {
    }
}
