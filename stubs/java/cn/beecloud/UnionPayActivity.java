// Stand-in for the BeeCloud payment SDK (cn.beecloud), which no package registry serves. Billing is not rebuilt:
// every payment answers unpaid (cancelled by the user).
package cn.beecloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The UnionPay payment screen BCPay opens: it ends at once, giving its caller the extra
 * pay_result "cancel" ("success" only when {@link BCPay#paidForTestsOnly} is set).
 */
public class UnionPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", BCPay.paidForTestsOnly ? "success" : "cancel"));
        finish();
    }
}
