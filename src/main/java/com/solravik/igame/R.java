package com.solravik.igame;

public final class R {

    public static final class bool {
        public static final int isTablet = 2130968582;

        private bool() {
        }
    }

    public static final class color {
        public static final int blue_grey_500 = 2131034148;
        public static final int blue_grey_600 = 2131034149;
        public static final int blue_grey_700 = 2131034150;
        public static final int blue_grey_800 = 2131034151;
        public static final int blue_grey_900 = 2131034152;
        public static final int colorAccent = 2131034166;
        public static final int colorNotifyBg = 2131034168;
        public static final int colorPrimary = 2131034169;
        public static final int colorPrimaryDark = 2131034170;
        public static final int defaultTextColor = 2131034183;
        public static final int errorColor = 2131034226;
        public static final int infoColor = 2131034239;
        public static final int normalColor = 2131034432;
        public static final int successColor = 2131034452;
        public static final int warningColor = 2131034474;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_check_white_24dp = 2131165310;
        public static final int ic_clear_white_24dp = 2131165311;
        public static final int ic_error_outline_white_24dp = 2131165313;
        public static final int ic_info_outline_white_24dp = 2131165314;
        public static final int toast_frame = 2131165556;
        public static final int w3_emoji = 2131165573;

        private drawable() {
        }
    }

    public static final class id {
        public static final int downloading_process = 2131230954;
        public static final int notification_content_text = 2131231190;
        public static final int notification_content_title = 2131231191;
        public static final int notification_large_icon = 2131231192;
        public static final int toast_icon = 2131231408;
        public static final int toast_root = 2131231409;
        public static final int toast_text = 2131231410;

        private id() {
        }
    }

    public static final class layout {
        public static final int notification_layout_withbutton = 2131427530;
        public static final int toast_layout = 2131427556;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int action = 2131492864;
        public static final int icon = 2131492871;
        public static final int notifi_icon = 2131492872;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int start = 2131623939;
        public static final int w3_emoji = 2131623941;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689518;
        public static final int default_notification_channel_id = 2131689543;
        public static final int default_notification_channel_name = 2131689544;
        public static final int downloaded_message = 2131689546;
        public static final int downloading_message = 2131689547;
        public static final int fcm_message = 2131689552;
        public static final int lilith_sdk_additional_user_agreement_description = 2131689661;
        public static final int log_token = 2131689890;
        public static final int msg_subscribe_failed = 2131689912;
        public static final int msg_subscribed = 2131689913;
        public static final int msg_token_fmt = 2131689914;
        public static final int quickstart_message = 2131689965;
        public static final int subscribe_to_weather = 2131689970;
        public static final int toast_message = 2131689972;

        private string() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131755239;
        public static final int NotificationContentText = 2131755625;
        public static final int NotificationContentTitle = 2131755626;
        public static final int UnityThemeSelector = 2131755935;
        public static final int iGameTheme = 2131756166;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
