// Stand-in for the UnionPay plugin helper (com.unionpay), which no package registry serves.
package com.unionpay;

import android.content.Context;
import android.util.Log;

/** Would install the UnionPay payment plugin; there is no plugin to install here, so it only logs. */
public class UPPayAssistEx {
    private UPPayAssistEx() {
    }

    public static void installUPPayPlugin(Context context) {
        Log.i("UPPayAssistEx", "no UnionPay plugin to install here");
    }
}
