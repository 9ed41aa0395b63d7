package com.zenviren.mummy.resources;

public final class R {
    public static final class xml {
        public static final int filepaths = 2131689472;
    }

    public static final class string {
        public static final int app_name = 2131492893;
        public static final int default_web_client_id = 2131492951;
        public static final int firebase_database_url = 2131492953;
        public static final int gcm_defaultSenderId = 2131492954;
        public static final int google_api_key = 2131492956;
        public static final int google_app_id = 2131492957;
        public static final int google_storage_bucket = 2131492958;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;
    }

    public static final class drawable {
        public static final int icon_push_system = 2131099783;
    }

    public static final class color {
        public static final int notification_template_icon_bg = 2130968674;
        public static final int notification_template_icon_low_bg = 2130968675;
    }
}
