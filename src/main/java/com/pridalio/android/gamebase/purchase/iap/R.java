package com.pridalio.android.gamebase.purchase.iap;

public final class R {
    public static final class attr {
        public static final int font = 2130837644;
        public static final int fontProviderAuthority = 2130837646;
        public static final int fontProviderCerts = 2130837647;
        public static final int fontProviderFetchStrategy = 2130837648;
        public static final int fontProviderFetchTimeout = 2130837649;
        public static final int fontProviderPackage = 2130837650;
        public static final int fontProviderQuery = 2130837651;
        public static final int fontStyle = 2130837652;
        public static final int fontWeight = 2130837653;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968671;
        public static final int notification_icon_bg_color = 2130968672;
        public static final int ripple_material_light = 2130968685;
        public static final int secondary_text_default_material_light = 2130968687;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034205;
        public static final int compat_button_inset_vertical_material = 2131034206;
        public static final int compat_button_padding_horizontal_material = 2131034207;
        public static final int compat_button_padding_vertical_material = 2131034208;
        public static final int compat_control_corner_material = 2131034209;
        public static final int notification_action_icon_size = 2131034219;
        public static final int notification_action_text_size = 2131034220;
        public static final int notification_big_circle_margin = 2131034221;
        public static final int notification_content_margin_start = 2131034222;
        public static final int notification_large_icon_height = 2131034223;
        public static final int notification_large_icon_width = 2131034224;
        public static final int notification_main_column_padding_top = 2131034225;
        public static final int notification_media_narrow_margin = 2131034226;
        public static final int notification_right_icon_size = 2131034227;
        public static final int notification_right_side_padding_top = 2131034228;
        public static final int notification_small_icon_background_padding = 2131034229;
        public static final int notification_small_icon_size_as_large = 2131034230;
        public static final int notification_subtext_size = 2131034231;
        public static final int notification_top_pad = 2131034232;
        public static final int notification_top_pad_large_text = 2131034233;
    }

    public static final class drawable {
        public static final int gamebase_webview_browser_back_button = 2131099778;
        public static final int gamebase_webview_browser_close_button = 2131099779;
        public static final int notification_action_background = 2131099793;
        public static final int notification_bg = 2131099794;
        public static final int notification_bg_low = 2131099795;
        public static final int notification_bg_low_normal = 2131099796;
        public static final int notification_bg_low_pressed = 2131099797;
        public static final int notification_bg_normal = 2131099798;
        public static final int notification_bg_normal_pressed = 2131099799;
        public static final int notification_icon_background = 2131099800;
        public static final int notification_template_icon_bg = 2131099801;
        public static final int notification_template_icon_low_bg = 2131099802;
        public static final int notification_tile_bg = 2131099803;
        public static final int notify_panel_notification_icon_bg = 2131099804;
    }

    public static final class id {
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int activity_get_permissions = 2131165210;
        public static final int async = 2131165216;
        public static final int back_button = 2131165219;
        public static final int back_button_image = 2131165220;
        public static final int blocking = 2131165222;
        public static final int chronometer = 2131165231;
        public static final int close_button = 2131165232;
        public static final int close_button_image = 2131165233;
        public static final int com_pridalio_iap_main_progress_bar = 2131165245;
        public static final int forever = 2131165262;
        public static final int icon = 2131165265;
        public static final int icon_group = 2131165266;
        public static final int info = 2131165270;
        public static final int italic = 2131165272;
        public static final int line1 = 2131165276;
        public static final int line3 = 2131165277;
        public static final int navigation_bar = 2131165285;
        public static final int normal = 2131165289;
        public static final int notification_background = 2131165301;
        public static final int notification_icon = 2131165290;
        public static final int notification_info = 2131165291;
        public static final int notification_line1 = 2131165292;
        public static final int notification_line3 = 2131165293;
        public static final int notification_main_column = 2131165302;
        public static final int notification_main_column_container = 2131165303;
        public static final int notification_progress = 2131165294;
        public static final int notification_remoteview_background = 2131165295;
        public static final int notification_right_icon = 2131165296;
        public static final int notification_text = 2131165297;
        public static final int notification_text2 = 2131165298;
        public static final int notification_time = 2131165299;
        public static final int notification_title = 2131165300;
        public static final int right_icon = 2131165312;
        public static final int right_side = 2131165313;
        public static final int status_bar_latest_event_content = 2131165340;
        public static final int tag_transition_group = 2131165344;
        public static final int text = 2131165345;
        public static final int text2 = 2131165346;
        public static final int time = 2131165349;
        public static final int title = 2131165350;
        public static final int title_view = 2131165353;
        public static final int webview = 2131165360;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230725;
    }

    public static final class layout {
        public static final int activity_get_permissions = 2131296282;
        public static final int activity_web_browser = 2131296285;
        public static final int activity_web_popup = 2131296286;
        public static final int com_pridalio_iap_main = 2131296292;
        public static final int notification_action = 2131296299;
        public static final int notification_action_tombstone = 2131296300;
        public static final int notification_template_custom_big = 2131296307;
        public static final int notification_template_icon_group = 2131296308;
        public static final int notification_template_part_chronometer = 2131296312;
        public static final int notification_template_part_time = 2131296313;
        public static final int push_remote_view_layout = 2131296314;
    }

    /**
     * Localized strings.
     */
    public static final class raw {
        public static final int localizedstring = 2131427329;
    }

    public static final class string {
        public static final int app_name = 2131492893;
        /**
         * Cancel button.
         */
        public static final int com_pridalio_iap_btn_cancel = 2131492894;
        /**
         * Confirm button.
         */
        public static final int com_pridalio_iap_btn_confirm = 2131492895;
        public static final int com_pridalio_iap_btn_no = 2131492896;
        public static final int com_pridalio_iap_btn_yes = 2131492897;
        /**
         * Purchase confirmation message.
         */
        public static final int com_pridalio_iap_confirm_purchase = 2131492898;
        public static final int com_pridalio_iap_error_authorization = 2131492899;
        public static final int com_pridalio_iap_error_inapp_failed = 2131492900;
        public static final int com_pridalio_iap_error_inapp_initilized_error = 2131492901;
        public static final int com_pridalio_iap_error_network_timeout = 2131492902;
        public static final int com_pridalio_iap_error_server_failed = 2131492903;
        public static final int com_pridalio_iap_error_server_unknown = 2131492904;
        public static final int com_pridalio_iap_error_unsupported_device = 2131492905;
        public static final int com_pridalio_iap_error_unsupported_market = 2131492906;
        public static final int com_pridalio_iap_error_user_cancel = 2131492907;
        public static final int com_pridalio_iap_notify_purchase_complete = 2131492908;
        public static final int com_pridalio_iap_title_dialog_purchase = 2131492909;
        public static final int status_bar_notification_info_overflow = 2131492968;
    }

    public static final class style {
        public static final int GamebaseTheme = 2131558570;
        public static final int GamebaseTheme_Dialog = 2131558571;
        public static final int GamebaseTheme_Fullscreen = 2131558572;
        public static final int GamebaseTheme_Translucent = 2131558573;
        public static final int GamebaseTheme_Translucent_Fullscreen = 2131558574;
        public static final int TextAppearance_Compat_Notification = 2131558665;
        public static final int TextAppearance_Compat_Notification_Info = 2131558666;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558668;
        public static final int TextAppearance_Compat_Notification_Time = 2131558671;
        public static final int TextAppearance_Compat_Notification_Title = 2131558673;
        public static final int Widget_Compat_NotificationActionContainer = 2131558781;
        public static final int Widget_Compat_NotificationActionText = 2131558782;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130837646, 2130837647, 2130837648, 2130837649, 2130837650, 2130837651};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130837644, 2130837652, 2130837653};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
