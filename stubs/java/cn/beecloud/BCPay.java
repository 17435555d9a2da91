// Stand-in for the BeeCloud payment SDK (cn.beecloud), which no package registry serves. Billing is not rebuilt:
// every payment answers unpaid (cancelled by the user).
package cn.beecloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;

/**
 * Payment requests by channel. Each is answered as the user cancelling it: Alipay with result
 * status 6001, WeChat with "用户取消", UnionPay by its payment screen ({@link UnionPayActivity})
 * returning pay_result "cancel" to the calling activity.
 */
public class BCPay {
    /**
     * FOR TESTS ONLY: when true, every payment answers paid instead. Nothing in the app sets it;
     * only test code may.
     */
    public static volatile boolean paidForTestsOnly = false;

    private static final int UNION_PAY_REQUEST = 10;
    /** The context of the last getInstance call, which the static isWXAppInstalled looks with. */
    private static Context lastContext;
    private final Context context;

    private BCPay(Context context) {
        this.context = context;
    }

    public static BCPay getInstance(Context context) {
        lastContext = context;
        return new BCPay(context);
    }

    /** Alipay; msgInfo is "resultStatus={code};memo={...};result={...}" (9000 paid, 6001 cancelled). */
    public void reqAliPaymentAsync(String payType, String billNum, String title, String body, String totalFee,
                                   Map<String, String> optional, BCCallback callback) {
        answer(callback, true, paidForTestsOnly ? "resultStatus={9000};memo={};result={}"
                : "resultStatus={6001};memo={用户取消};result={}");
    }

    /** WeChat Pay; answers "用户支付已成功" (paid) or, not succeeding, "用户取消". */
    public void reqWXPaymentV3Async(String title, String totalFee, String billNum, String channelTag,
                                    Map<String, String> optional, BCCallback callback) {
        answer(callback, paidForTestsOnly, paidForTestsOnly ? "用户支付已成功" : "用户取消");
    }

    /**
     * UnionPay: opens the payment screen for a result to the calling activity and answers "0"
     * (plugin there); from a context that is no activity it answers "-1" (plugin not installed).
     */
    public void reqUnionPaymentByAPKAsync(String channelTag, String title, String billNum, String totalFee,
                                          Map<String, String> optional, BCCallback callback) {
        if (!(context instanceof Activity)) {
            answer(callback, false, "-1");
            return;
        }
        ((Activity) context).startActivityForResult(new Intent(context, UnionPayActivity.class), UNION_PAY_REQUEST);
        answer(callback, true, "0");
    }

    /** Whether the WeChat app is installed on the device (asked through the last getInstance's context). */
    public static boolean isWXAppInstalled() {
        try {
            lastContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void answer(final BCCallback callback, final boolean success, final String msgInfo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(new BCResult(success, msgInfo));
            }
        });
    }
}
