package com.ralsano.apkExpansionFile;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
        public static int notify=0x7f020001;
    }
    public static final class id {
        public static int email=0x7f070003;
        public static int login=0x7f070005;
        public static int login_form=0x7f070002;
        public static int login_status=0x7f070000;
        public static int login_status_message=0x7f070001;
        public static int menu_forgot_password=0x7f070008;
        public static int menu_settings=0x7f070007;
        public static int password=0x7f070004;
        public static int sign_in_button=0x7f070006;
    }
    public static final class layout {
        public static int activity_first=0x7f030000;
        public static int activity_login=0x7f030001;
        public static int activity_main=0x7f030002;
    }
    public static final class menu {
        public static int activity_first=0x7f060000;
        public static int activity_login=0x7f060001;
        public static int activity_main=0x7f060002;
    }
    public static final class string {
        public static int action_sign_in_register=0x7f040007;
        public static int action_sign_in_short=0x7f040008;
        public static int app_name=0x7f040000;
        public static int error_field_required=0x7f04000e;
        public static int error_incorrect_password=0x7f04000d;
        public static int error_invalid_email=0x7f04000b;
        public static int error_invalid_password=0x7f04000c;
        public static int hello_world=0x7f040001;
        public static int login_progress_signing_in=0x7f04000a;
        public static int menu_forgot_password=0x7f040009;
        public static int menu_settings=0x7f040002;
        public static int prompt_email=0x7f040005;
        public static int prompt_password=0x7f040006;
        public static int title_activity_first=0x7f040003;
        public static int title_activity_login=0x7f040004;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f050000;
        public static int AppTheme=0x7f050001;
        public static int LoginFormContainer=0x7f050002;
        public static int Theme_Translucent=0x7f050003;
    }
}
