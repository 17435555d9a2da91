// Stand-in for the BeeCloud payment SDK (cn.beecloud), which no package registry serves. Billing is not rebuilt:
// every payment answers unpaid (cancelled by the user).
package cn.beecloud.async;

/** Receives a payment request's outcome, on the main thread. */
public interface BCCallback {
    void done(BCResult result);
}
