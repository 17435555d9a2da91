// Stand-in for the BeeCloud payment SDK (cn.beecloud), which no package registry serves. Billing is not rebuilt:
// every payment answers unpaid (cancelled by the user).
package cn.beecloud;

import java.util.UUID;

public class BCUtil {
    private BCUtil() {
    }

    /** A random UUID in its usual dashed form (callers use it as a bill number). */
    public static String generateRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
