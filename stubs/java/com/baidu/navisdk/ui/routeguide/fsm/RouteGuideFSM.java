// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no package registry serves.
package com.baidu.navisdk.ui.routeguide.fsm;

/** The route-guidance state machine; no route guidance runs here, so it has no current state. */
public class RouteGuideFSM {
    private static final RouteGuideFSM INSTANCE = new RouteGuideFSM();

    private RouteGuideFSM() {
    }

    public static RouteGuideFSM getInstance() {
        return INSTANCE;
    }

    /** The name of the current state, or null when none. */
    public String getCurrentState() {
        return null;
    }
}
