/*
 * Holds the app's custom message permission string as a constant.
 */
package com.evlavex.android.zhanpianyi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evlavex.android.zhanpianyi.permission.JPUSH_MESSAGE";
    }
}
