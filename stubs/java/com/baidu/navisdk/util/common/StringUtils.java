// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no package registry serves.
package com.baidu.navisdk.util.common;

public class StringUtils {
    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
