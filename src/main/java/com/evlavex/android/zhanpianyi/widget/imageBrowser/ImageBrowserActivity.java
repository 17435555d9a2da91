package com.evlavex.android.zhanpianyi.widget.imageBrowser;

/**
 * 查看大图: 与选图控件里的大图浏览相同(extras "images"、"position"、"isdel",删除后的列表以 "M_LIST" 返回)
 */
public class ImageBrowserActivity extends com.evlavex.android.zhanpianyi.widget.selectpicture.ImageBrowserActivity {
}
