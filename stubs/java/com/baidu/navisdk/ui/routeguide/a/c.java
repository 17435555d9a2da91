// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no package registry serves.
package com.baidu.navisdk.ui.routeguide.a;

/** The route-guidance timer of the panels; no route guidance runs here, so it never fires. */
public class c {
    private static final c INSTANCE = new c();

    private c() {
    }

    public static c a() {
        return INSTANCE;
    }

    /** Stops the timer. */
    public void k() {
    }

    /** Starts the timer for the given milliseconds. */
    public void a(int millis) {
    }
}
