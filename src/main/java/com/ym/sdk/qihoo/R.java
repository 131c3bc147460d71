package com.ym.sdk.qihoo;

public final class R {
    public static final class color {
        public static final int colorAccent = 0x7f090000;
        public static final int colorPrimary = 0x7f090001;
        public static final int colorPrimaryDark = 0x7f090002;
    }

    public static final class drawable {
        public static final int qihoo360_a_bg = 0x7f02001b;
        public static final int qihoo360_a_orange_icon = 0x7f02001c;
        public static final int qihoo360_a_upglide = 0x7f02001d;
    }

    public static final class id {
        public static final int FrameLayout1 = 0x7f0c0076;
        public static final int headup2 = 0x7f0c0075;
        public static final int headup_line = 0x7f0c0074;
        public static final int puchBigImg = 0x7f0c0073;
        public static final int puchIconImg = 0x7f0c0078;
        public static final int pushContentTV = 0x7f0c007d;
        public static final int pushTitleTV = 0x7f0c007b;
        public static final int pushTsTv = 0x7f0c007c;
        public static final int titleLayout = 0x7f0c007a;
        public static final int welfare_itemLayout = 0x7f0c0072;
        public static final int welfare_linearLayout = 0x7f0c0079;
        public static final int welfareframelayout_root = 0x7f0c0077;
    }

    public static final class layout {
        public static final int push_sdk_big_img_headup_view = 0x7f040019;
        public static final int push_sdk_big_img_view = 0x7f04001a;
        public static final int push_sdk_icon_text_headup_view = 0x7f04001b;
        public static final int push_sdk_icon_text_view = 0x7f04001c;
    }

    public static final class string {
        public static final int APP_PROXY_NAME = 0x7f0a0000;
        public static final int PAY_PLUGINS = 0x7f0a0001;
        public static final int SDK_EXIT = 0x7f0a0002;
        public static final int SDK_EXITWITHJIDI = 0x7f0a0003;
        public static final int USER_PLUGINS = 0x7f0a0004;
        public static final int app_name = 0x7f0a0015;
    }

    public static final class xml {
        public static final int qihoo_game_sdk_authenticator = 0x7f060000;
        public static final int qihoo_game_sdk_sync_adapter = 0x7f060001;
    }
}
