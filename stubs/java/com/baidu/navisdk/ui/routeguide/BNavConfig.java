// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no package registry serves.
package com.baidu.navisdk.ui.routeguide;

/** Route-guidance settings. */
public class BNavConfig {
    /** How route guidance locates the car; 0: the normal mode (no route guidance runs here). */
    public static int pRGLocateMode = 0;

    private BNavConfig() {
    }
}
