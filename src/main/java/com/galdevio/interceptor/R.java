package com.galdevio.interceptor;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bluefuzz=0x7f020000;
        public static final int bluefuzz_collection=0x7f020001;
        public static final int ic_bluetooth_blue=0x7f020002;
        public static final int ic_chrome_blue=0x7f020003;
        public static final int ic_contact_purple=0x7f020004;
        public static final int ic_coupon_orange=0x7f020005;
        public static final int ic_fblike_blue=0x7f020006;
        public static final int ic_foursquare_blue=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int ic_link_purple=0x7f020009;
        public static final int ic_mail_purple=0x7f02000a;
        public static final int ic_mobile_green=0x7f02000b;
        public static final int ic_phone_red=0x7f02000c;
        public static final int ic_sms_green=0x7f02000d;
        public static final int ic_text_yellow=0x7f02000e;
        public static final int ic_twitter_blue=0x7f02000f;
        public static final int ic_wifi_orange=0x7f020010;
        public static final int ic_youtube2_red=0x7f020011;
        public static final int joker=0x7f020012;
        public static final int noodles=0x7f020013;
        public static final int nut=0x7f020014;
        public static final int nut_collection=0x7f020015;
        public static final int otis=0x7f020016;
        public static final int sunflower=0x7f020017;
        public static final int sunshroom=0x7f020018;
        public static final int sunshroom_collection=0x7f020019;
        public static final int yellow_bg=0x7f02001a;
    }
    public static final class id {
        public static final int app_title=0x7f070003;
        public static final int continueBtn=0x7f070006;
        public static final int dialog=0x7f070000;
        public static final int dialog_heading=0x7f070001;
        public static final int interstitial_body=0x7f070004;
        public static final int interstitial_image=0x7f070005;
        public static final int logo_image=0x7f070002;
    }
    public static final class layout {
        public static final int launcher=0x7f030000;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
        public static final int failed=0x7f050001;
        public static final int tada=0x7f050002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int continue_button=0x7f060002;
        public static final int launcher_title=0x7f060001;
    }
    public static final class xml {
        public static final int nfc_tech_filter=0x7f040000;
    }
}
