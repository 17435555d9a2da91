// Stand-in for the BeeCloud payment SDK (cn.beecloud), which no package registry serves. Billing is not rebuilt:
// every payment answers unpaid (cancelled by the user).
package cn.beecloud.async;

/** Outcome of a payment request: whether the request went through, and the channel's message. */
public class BCResult {
    private final boolean success;
    private final String msgInfo;

    public BCResult(boolean success, String msgInfo) {
        this.success = success;
        this.msgInfo = msgInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
