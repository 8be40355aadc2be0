package com.netease.ntunisdk;

public final class R {

    public static final class drawable {
        public static final int dotline = 2130837672;
        public static final int icon = 2130837690;
        public static final int uc = 2130837726;
    }

    public static final class id {
        public static final int back = 2131296501;
        public static final int backgame = 2131296328;
        public static final int btnAbout = 2131296436;
        public static final int btnEnterPay = 2131296431;
        public static final int btnEnterUserCenter = 2131296433;
        public static final int btnExitSDK = 2131296435;
        public static final int btnLogout = 2131296434;
        public static final int btnwaEnterPay = 2131296432;
        public static final int gameLoginBtn = 2131296437;
        public static final int layoutGameContainer = 2131296430;
        public static final int pwa = 2131296500;
        public static final int radio10 = 2131296495;
        public static final int radio100 = 2131296499;
        public static final int radio20 = 2131296496;
        public static final int radio30 = 2131296497;
        public static final int radio50 = 2131296498;
        public static final int radio6 = 2131296494;
        public static final int radioGroup1 = 2131296493;
        public static final int textView1 = 2131296326;
        public static final int textView2 = 2131296327;
    }

    public static final class layout {
        public static final int aboutdemo = 2130903063;
        public static final int game = 2130903073;
        public static final int login = 2130903074;
        public static final int paywithamount = 2130903086;
        public static final int splashscreen = 2130903087;
    }

    public static final class string {
        public static final int app_name = 2131034113;
        public static final int hello = 2131034112;
    }
}
