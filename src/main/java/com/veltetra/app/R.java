package com.veltetra.app;

/** Application resource IDs. */
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f060021;
        public static int brand_bg = 0x7f060022;
        public static int brand_gold = 0x7f060023;
        public static int brand_ink = 0x7f060024;
        public static int brand_line = 0x7f060025;
        public static int brand_red = 0x7f060026;
        public static int brand_surface = 0x7f060027;
        public static int ic_launcher_background = 0x7f060043;
        public static int white = 0x7f06006b;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_stat_note = 0x7f0800b1;
        public static int splash_icon = 0x7f08010c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_background = 0x7f0e0001;
        public static int ic_launcher_foreground = 0x7f0e0002;
        public static int ic_launcher_round = 0x7f0e0003;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f10001e;
        public static int app_name_short = 0x7f10001f;
    }

    public static final class style {
        private style() {}

        public static int Theme_Canton = 0x7f11013a;
        public static int Theme_Canton_Starting = 0x7f11013b;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f130000;
    }
}
