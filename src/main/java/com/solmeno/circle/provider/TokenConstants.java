/*
 * Integer match codes for the provider's UriMatcher. Each code is a shared base plus its own
 * offset, so every registered path gets a distinct code.
 */
package com.solmeno.circle.provider;

public class TokenConstants
{


    private static final int TOKEN_BASE = 0x3e8;

    /**
     * The offsets do not follow declaration order; the matcher only needs them to be unique.
     */
    public static final int TOKEN_USER_INFO = TOKEN_BASE + 0xa;

    public static final int TOKEN_USER_NICK = TOKEN_BASE + 0x23;

    public static final int TOKEN_WAVE = TOKEN_BASE + 0x1d;

    public static final int TOKEN_WAVE_USERINFO = TOKEN_BASE + 0x1e;

    public static final int TOKEN_COMMENT = TOKEN_BASE + 0x1f;

    public static final int TOKEN_COMMENT_USERINFO = TOKEN_BASE + 0x20;

    public static final int TOKEN_NOTIFICATION_INFO = TOKEN_BASE + 0x21;

    public static final int TOKEN_NOTIFICATION = TOKEN_BASE + 0x22;

}
