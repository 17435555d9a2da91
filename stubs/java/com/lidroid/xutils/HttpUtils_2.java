// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils;

/** The same client as {@link HttpUtils}, under the second name one screen imports. */
public class HttpUtils_2 extends HttpUtils {
}
