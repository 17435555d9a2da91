/*
 * Stand-in for the Baidu navigation SDK's resource class com.baidu.navisdk.R (the SDK is not served).
 * The circle code reads some of its own views and resources through these names. Each field holds the
 * id of a plain app resource of the type its caller uses (view ids the circle layouts declare, dimens,
 * a bool, raw placeholder images, drawables).
 */
package com.baidu.navisdk;

public final class R {

    public static final class id {
        /** fragment container of the circle activities */
        public static final int bnav_rg_back_anim_dest = com.evlavex.android.zhanpianyi.R.id.id_framework;
        public static final int bnav_rg_route_info_panel = com.evlavex.android.zhanpianyi.R.id.bnav_rg_route_info_panel;
        public static final int bnav_rg_next_road_name = com.evlavex.android.zhanpianyi.R.id.bnav_rg_next_road_name;
        public static final int bnav_rg_hud_enter = com.evlavex.android.zhanpianyi.R.id.bnav_rg_hud_enter;
        public static final int nav_hud_ui = com.evlavex.android.zhanpianyi.R.id.nav_hud_ui;
        /** view tag keys */
        public static final int bnav_rg_ui_container = com.evlavex.android.zhanpianyi.R.id.bnav_rg_ui_container;
        public static final int bnav_rg_turn_info_panel = com.evlavex.android.zhanpianyi.R.id.bnav_rg_turn_info_panel;
        public static final int bnav_rg_enlargeroadmap_layout = com.evlavex.android.zhanpianyi.R.id.bnav_rg_enlargeroadmap_layout;
        public static final int bnav_rg_main_auxiliary_guide = com.evlavex.android.zhanpianyi.R.id.bnav_rg_main_auxiliary_guide;
    }

    /** read with getDimensionPixelSize */
    public static final class string {
        public static final int nsdk_string_navi_to_node_bubble_format = com.evlavex.android.zhanpianyi.R.dimen.circle_emotion_padding;
        public static final int nsdk_string_navi_dist_const = com.evlavex.android.zhanpianyi.R.dimen.circle_emotion_gif_height;
        public static final int nsdk_string_navi_destination_bubble_format = com.evlavex.android.zhanpianyi.R.dimen.circle_emotion_height;
        public static final int nsdk_string_navi_route_option = com.evlavex.android.zhanpianyi.R.dimen.circle_emotion_inline_size;
    }

    /** read with getBoolean */
    public static final class style {
        public static final int RGRouteDescWinAnimation = com.evlavex.android.zhanpianyi.R.bool.circle_log_enabled;
    }

    /** emotion images (raw) */
    public static final class color {
        public static final int nsdk_color_common_black = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_od_bg_progressbar_blue = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_download_newversion = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_od_home_card_text = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_od_home_card_text_night = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_od_bg_list_transparent = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_od_bg_list_test = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_list_section_color = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_download_list_press = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_download_list_def = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_downloaded = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_downloading = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_download_normal = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_download_suspend = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_download_error = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_download_btn_text_selector = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_download_list_selector_bg = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
        public static final int nsdk_color_download_tab_bar = com.evlavex.android.zhanpianyi.R.raw.circle_emotion_placeholder;
    }

    public static final class drawable {
        /** background of an emotion cell */
        public static final int nsdk_drawable_rg_bg_fullview_prj_right_pressed_night = com.evlavex.android.zhanpianyi.R.drawable.circle_emotion_cell_bg;
        /** photo picker "preview" button: off / on */
        public static final int nsdk_drawable_rg_bg_zoomin_prj_left_selector = com.evlavex.android.zhanpianyi.R.drawable.circle_btn_off_bg;
        public static final int nsdk_drawable_rg_bg_zoomin_prj_left_pressed_night = com.evlavex.android.zhanpianyi.R.drawable.circle_btn_light_bg;
        /** photo picker "send" button: off / on */
        public static final int nsdk_drawable_rg_bg_zoomout_prj_center_pressed = com.evlavex.android.zhanpianyi.R.drawable.circle_btn_off_bg;
        public static final int nsdk_drawable_rg_bg_zoomout_prj_center_normal_night = com.evlavex.android.zhanpianyi.R.drawable.circle_btn_green_bg;
    }

    private R() {
    }
}
