package net.garvilia.lib.weatherlib;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher = 2131230888;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755055;
        public static final int weather_text_000 = 2131755250;
        public static final int weather_text_001 = 2131755251;
        public static final int weather_text_002 = 2131755252;
        public static final int weather_text_003 = 2131755253;
        public static final int weather_text_004 = 2131755254;
        public static final int weather_text_005 = 2131755255;
        public static final int weather_text_006 = 2131755256;
        public static final int weather_text_007 = 2131755257;
        public static final int weather_text_008 = 2131755258;
        public static final int weather_text_009 = 2131755259;
        public static final int weather_text_010 = 2131755260;
        public static final int weather_text_011 = 2131755261;
        public static final int weather_text_012 = 2131755262;
        public static final int weather_text_013 = 2131755263;
        public static final int weather_text_014 = 2131755264;
        public static final int weather_text_015 = 2131755265;
        public static final int weather_text_016 = 2131755266;
        public static final int weather_text_017 = 2131755267;
        public static final int weather_text_018 = 2131755268;
        public static final int weather_text_019 = 2131755269;
        public static final int weather_text_020 = 2131755270;
        public static final int weather_text_021 = 2131755271;
        public static final int weather_text_022 = 2131755272;
        public static final int weather_text_023 = 2131755273;
        public static final int weather_text_024 = 2131755274;
        public static final int weather_text_025 = 2131755275;
        public static final int weather_text_026 = 2131755276;
        public static final int weather_text_027 = 2131755277;
        public static final int weather_text_028 = 2131755278;
        public static final int weather_text_029 = 2131755279;
        public static final int weather_text_030 = 2131755280;
        public static final int weather_text_031 = 2131755281;
        public static final int weather_text_032 = 2131755282;
        public static final int weather_text_033 = 2131755283;
        public static final int weather_text_034 = 2131755284;
        public static final int weather_text_035 = 2131755285;
        public static final int weather_text_036 = 2131755286;
        public static final int weather_text_037 = 2131755287;
        public static final int weather_text_038 = 2131755288;
        public static final int weather_text_039 = 2131755289;
        public static final int weather_text_040 = 2131755290;
        public static final int weather_text_041 = 2131755291;
        public static final int weather_text_042 = 2131755292;
        public static final int weather_text_044 = 2131755293;
        public static final int weather_text_045 = 2131755294;
        public static final int weather_text_046 = 2131755295;
        public static final int weather_text_047 = 2131755296;
        public static final int weather_text_1000 = 2131755297;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131820550;
        public static final int AppTheme = 2131820551;

        private style() {
        }
    }
}
