/*
 * Handles a click by making two calls on the shared instance from c.a(), the second with 5000. It
 * then asks the route-guide state machine for its current state: outside "SpaceSearch" it calls
 * one of two helpers on i, passing the context, and in "SpaceSearch" it calls j() on i.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;

class l implements View.OnClickListener {
    final i b;
    final Context a;

    l(i outer, Context context) {
        this.b = outer;
        this.a = context;
    }

    @Override
    public void onClick(View v) {
        com.baidu.navisdk.ui.routeguide.a.c.a().k();
        com.baidu.navisdk.ui.routeguide.a.c.a().a(5000);
        if (!"SpaceSearch".equals(RouteGuideFSM.getInstance().getCurrentState())) {
            // Locate mode 2 picks the first helper; every other mode value falls through to the
            // second.
            if (BNavConfig.pRGLocateMode == 2) {
                i.access$3900(b, a);
            } else {
                i.access$4700(b, a);
            }
        } else {
            b.j();
        }
    }
}
