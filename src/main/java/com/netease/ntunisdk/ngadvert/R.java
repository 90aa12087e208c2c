package com.netease.ntunisdk.ngadvert;

public final class R {
    public static final class attr {
    }

    public static final class bool {
        /**
         * comman is tablet
         */
        public static final int unisdk_common_isTablet = 0x7f030003;
    }

    public static final class color {
        /**
         * white
         */
        public static final int unisdk_protocol_color_white = 0x7f04005f;
        /**
         * 淡红色
         */
        public static final int unisdk_protocol_color_light_red = 0x7f04005e;
        /**
         * 深红色
         */
        public static final int unisdk_protocol_color_dark_red = 0x7f04005c;
        /**
         * 淡绿色
         */
        public static final int unisdk_protocol_color_light_green = 0x7f04005d;
        /**
         * 深绿色
         */
        public static final int unisdk_protocol_color_dark_green = 0x7f04005b;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f06005d;
        public static final int unisdk_protocol_left = 0x7f060071;
        public static final int unisdk_protocol_right = 0x7f060077;
        /**
         * logo
         */
        public static final int unisdk_protocol_logo = 0x7f060074;
        /**
         * left button
         */
        public static final int unisdk_protocol_green_btn_selector = 0x7f060070;
        /**
         * right button
         */
        public static final int unisdk_protocol_red_btn_selector = 0x7f060076;
        /**
         * white left
         */
        public static final int unisdk_protocol_left_white = 0x7f060072;
        /**
         * white right
         */
        public static final int unisdk_protocol_right_white = 0x7f060078;
        /**
         * close button
         */
        public static final int unisdk_webview_close = 0x7f060079;
        /**
         * dialog line
         */
        public static final int unisdk_protocol_line = 0x7f060073;
        public static final int unisdk_protocol_logo_long = 0x7f060075;
    }

    public static final class dimen {
        /**
         * 协议view顶部高度
         */
        public static final int unisdk_protocol_view_top_height = 0x7f050079;
        /**
         * 协议view底部高度
         */
        public static final int unisdk_protocol_view_bottom_height = 0x7f050077;
        /**
         * 协议view底部按钮宽度
         */
        public static final int unisdk_protocol_view_btn_width = 0x7f050078;
    }

    public static final class id {
        /**
         * 协议确定按钮
         */
        public static final int unisdk_protocol_confirm_btn = 0x7f0700a3;
        public static final int unisdk_protocol_confirm_ll = 0x7f0700a4;
        /**
         * top
         */
        public static final int unisdk_protocol_top_layout = 0x7f0700ac;
        /**
         * 协议标题
         */
        public static final int unisdk_protocol_title_tv = 0x7f0700ab;
        /**
         * logo
         */
        public static final int unisdk_protocol_logo_iv = 0x7f0700a6;
        /**
         * body
         */
        public static final int unisdk_protocol_tv = 0x7f0700ad;
        /**
         * 页数
         */
        public static final int unisdk_protocol_page_tv = 0x7f0700a7;
        /**
         * bottom
         */
        public static final int unisdk_protocol_botttom_layout = 0x7f0700a2;
        public static final int unisdk_protocol_left_btn = 0x7f0700a5;
        /**
         * 左边button
         */
        public static final int unisdk_protocol_accept_btn = 0x7f0700a0;
        /**
         * 右边button
         */
        public static final int unisdk_protocol_reject_btn = 0x7f0700a8;
        /**
         * left linearlayout
         */
        public static final int unisdk_protocol_accept_ll = 0x7f0700a1;
        /**
         * right linearlayout.
         */
        public static final int unisdk_protocol_reject_ll = 0x7f0700a9;
        public static final int unisdk_protocol_right_btn = 0x7f0700aa;
        /**
         * progress dialog
         */
        public static final int progressBar1 = 0x7f070069;
        /**
         * id=protocol_center_layout
         */
        public static final int protocol_center_layout = 0x7f07006d;
        /**
         * id=protocol_agree_tv
         */
        public static final int protocol_agree_tv = 0x7f07006c;
    }

    public static final class layout {
        /**
         * layout=unisdk_protocol_view
         */
        public static final int unisdk_protocol_view = 0x7f090037;
        /**
         * layout=unisdk_webview_progressdialog
         */
        public static final int unisdk_webview_progressdialog = 0x7f090038;
    }

    public static final class string {
        public static final int app_name = 0x7f0a0027;
        /**
         * 确定
         */
        public static final int unisdk_protocol_confirm = 0x7f0a0037;
        /**
         * 同意
         */
        public static final int unisdk_protocol_accept = 0x7f0a0036;
        /**
         * 拒绝
         */
        public static final int unisdk_protocol_reject = 0x7f0a0038;
        /**
         * 协议说明
         */
        public static final int unisdk_protocol_title = 0x7f0a0039;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0005;
        public static final int AppTheme = 0x7f0b0006;
        public static final int unisdk_protocol_dialog = 0x7f0b0169;
        public static final int unisdk_webview_dialog = 0x7f0b016a;
    }

}
