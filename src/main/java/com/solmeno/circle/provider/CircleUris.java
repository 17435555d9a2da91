package com.solmeno.circle.provider;

import android.net.Uri;

import com.solmeno.circle.ApplicationUtil;

public class CircleUris
{


    public static String AUTHORITY = ApplicationUtil.getApplicationContext().getPackageName();
    public static final String CONTENT_P = "content://";

    /** 执行原始sql语句 */
    public static final String PATH_RAW_SQL = "raw/sql";

    public static final String PATH_USER_INFO = "users/info";

    public static final String PATH_USER_NICK_INFO = "usersnick";

    public static final String PATH_WAVE = "wave";

    public static final String PATH_WAVE_USERINFO = "wave/userinfo";

    public static final String PATH_COMMENT = "comment";

    public static final String PATH_COMMENT_USERINFO = "comment/userinfo";

    public static final String PATH_NOTIFICATION_INFO = "notification/info";

    public static final String PATH_NOTIFICATION = "notification";

    public static final Uri URI_RAW_SQL = Uri.parse(CONTENT_P + AUTHORITY + "/" + PATH_RAW_SQL);
    /**
     * Each URI path must also be registered in CircleProvider.initMatcher, or the provider
     * resolves it to no table.
     */
    public static final Uri URI_USER_INFO = Uri.parse(CONTENT_P + AUTHORITY + "/" + PATH_USER_INFO);

    public static final Uri URI_USER_NICK_INFO = Uri.parse(CONTENT_P + AUTHORITY + "/" + PATH_USER_NICK_INFO);

    public static final Uri URI_WAVE = Uri.parse(CONTENT_P + AUTHORITY + "/" + PATH_WAVE);

    public static final Uri URI_WAVE_USERINFO = Uri.parse(CONTENT_P + AUTHORITY + "/" + PATH_WAVE_USERINFO);

    public static final Uri URI_COMMENT = Uri.parse(CONTENT_P + AUTHORITY + "/" + PATH_COMMENT);

    public static final Uri URI_COMMENT_USERINFO = Uri.parse(CONTENT_P + AUTHORITY + "/" + PATH_COMMENT_USERINFO);

    public static final Uri URI_NOTIFICATION = Uri.parse(CONTENT_P + AUTHORITY + "/" + PATH_NOTIFICATION);//消息通知
    public static final Uri URI_NOTIFICATION_INFO = Uri.parse(CONTENT_P + AUTHORITY + "/" + PATH_NOTIFICATION_INFO);//消息通知关联信息

}
