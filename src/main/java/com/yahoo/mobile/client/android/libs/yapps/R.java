package com.yahoo.mobile.client.android.libs.yapps;

@SuppressWarnings("all")
public final class R {
    public static final class style {
        public static final int RightNavButtonStyle = 2131886310;
        public static final int HavHeaderTitleBaseStyle = 2131886281;
        public static final int NavHeaderTitleStyle;
        public static final int NavHeaderTitleImageStyle = 2131886293;
        public static final int NavHeaderTitleHighlightedStyle;
        public static final int NavHeaderLeftTitleImageStyle = 2131886291;
        public static final int Widget_Compat_NotificationActionContainer = 2131886521;
        public static final int Widget_Compat_NotificationActionText = 2131886522;
        public static final int TextAppearance_Compat_Notification = 2131886381;
        public static final int TextAppearance_Compat_Notification_Info = 2131886382;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886383;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886384;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886385;
        public static final int TextAppearance_Compat_Notification_Media  = 2131886386;
        public static final int TextAppearance_Compat_Notification_Time = 2131886387;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886388;
        public static final int TextAppearance_Compat_Notification_Title = 2131886389;
        public static final int TextAppearance_Compat_Notification_Title_Media  = 2131886390;

        static {
            NavHeaderTitleStyle = 2131886294;
            NavHeaderTitleHighlightedStyle = 2131886292;
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165306;
        public static final int compat_button_inset_vertical_material = 2131165307;
        public static final int compat_button_padding_horizontal_material = 2131165308;
        public static final int compat_button_padding_vertical_material = 2131165309;
        public static final int compat_control_corner_material = 2131165310;
        public static final int notification_action_icon_size = 2131165434;
        public static final int notification_action_text_size = 2131165435;
        public static final int notification_big_circle_margin = 2131165436;
        public static final int notification_content_margin_start = 2131165437;
        public static final int notification_large_icon_height = 2131165438;
        public static final int notification_large_icon_width = 2131165439;
        public static final int notification_main_column_padding_top = 2131165440;
        public static final int notification_media_narrow_margin = 2131165441;
        public static final int notification_right_icon_size = 2131165442;
        public static final int notification_right_side_padding_top = 2131165443;
        public static final int notification_small_icon_background_padding = 2131165444;
        public static final int notification_small_icon_size_as_large = 2131165445;
        public static final int notification_subtext_size = 2131165446;
        public static final int notification_top_pad = 2131165447;
        public static final int notification_top_pad_large_text = 2131165448;
    }

    public static final class color {
        public static final int almost_fully_transparent_background = 2131099678;
        public static final int black = 2131099683;
        public static final int blue = 2131099686;
        public static final int green = 2131099757;
        public static final int gray = 2131099756;
        public static final int label_txt_blue = 2131099765;
        public static final int login_background_dark = 2131099768;
        public static final int login_footer_dark = 2131099769;
        public static final int nav_btn_color_selector = 2131099825;
        public static final int nav_text_purple = 2131099826;
        public static final int notification_action_color_filter = 2131099827;
        public static final int notification_icon_bg_color = 2131099828;
        public static final int notification_material_background_media_default_color = 2131099829;
        public static final int popup_background_gray = 2131099842;
        public static final int primary_text_default_material_dark = 2131099850;
        public static final int red = 2131099861;
        public static final int ripple_material_light = 2131099863;
        public static final int screen_background_black = 2131099864;
        public static final int secondary_text_default_material_dark = 2131099865;
        public static final int secondary_text_default_material_light = 2131099866;
        public static final int solid_blue = 2131099874;
        public static final int solid_green = 2131099875;
        public static final int solid_orange = 2131099876;
        public static final int solid_red = 2131099877;
        public static final int solid_white = 2131099878;
        public static final int solid_yellow = 2131099879;
        public static final int yahoo_purple = 2131099944;
        public static final int yapps_purple_accent = 2131099945;
        public static final int yellow = 2131099946;
        public static final int translucent_background = 2131099895;
        public static final int transparent_background = 2131099897;
    }

    public static final class drawable {
        public static final int nav_btn = 2131231163;
        public static final int nav_btn_cancel = 2131231164;
        public static final int nav_btn_pressed = 2131231169;
        public static final int nav_btn_cancel_pressed = 2131231166;
        public static final int nav_btn_focus = 2131231168;
        public static final int nav_btn_cancel_focus = 2131231165;
        public static final int nav_btn_selector = 2131231170;
        public static final int nav_btn_cancel_selector = 2131231167;
        public static final int nav_back = 2131231161;
        public static final int nav_back_resource = 2131231162;
        public static final int back_arrow;
        public static final int notification_action_background = 2131231172;
        public static final int notification_bg = 2131231173;
        public static final int notification_bg_low = 2131231174;
        public static final int notification_bg_low_normal = 2131231175;
        public static final int notification_bg_low_pressed = 2131231176;
        public static final int notification_bg_normal = 2131231177;
        public static final int notification_bg_normal_pressed = 2131231178;
        public static final int notification_icon_background = 2131231179;
        public static final int notification_template_icon_bg = 2131231180;
        public static final int notification_template_icon_low_bg = 2131231181;
        public static final int notification_tile_bg = 2131231182;
        public static final int notify_panel_notification_icon_bg = 2131231183;

        static {
            back_arrow = 2131230813;
        }
    }

    public static final class id {
        public static final int action0 = 2131296263;
        public static final int action_container = 2131296274;
        public static final int action_divider = 2131296276;
        public static final int action_image = 2131296277;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296287;
        public static final int async = 2131296320;
        public static final int blocking = 2131296330;
        public static final int cancel_action = 2131296351;
        public static final int chronometer = 2131296372;
        public static final int forever = 2131296470;
        public static final int headerImageLeft;
        public static final int headerImage;
        public static final int headerSubTitle;
        public static final int headerTitle;
        public static final int HeaderRoot;
        public static final int icon = 2131296497;
        public static final int icon_group = 2131296498;
        public static final int info = 2131296510;
        public static final int italic = 2131296520;
        public static final int leftCancelButton;
        public static final int leftNavButton;
        public static final int line1 = 2131296536;
        public static final int line3 = 2131296537;
        public static final int media_actions = 2131296552;
        public static final int normal = 2131296603;
        public static final int notification_background = 2131296606;
        public static final int notification_main_column = 2131296608;
        public static final int notification_main_column_container = 2131296609;
        public static final int rightCancelButton;
        public static final int rightNavButton;
        public static final int right_icon = 2131296663;
        public static final int right_side = 2131296664;
        public static final int titleSubtitle = 2131296782;
        public static final int spinner;
        public static final int tag_transition_group = 2131296752;
        public static final int text = 2131296758;
        public static final int text2 = 2131296760;
        public static final int time = 2131296773;
        public static final int title = 2131296780;
        public static final int end_padder = 2131296449;
        public static final int status_bar_latest_event_content = 2131296732;

        static {
            headerImageLeft = 2131296482;
            headerImage = 2131296481;
            headerSubTitle = 2131296483;
            headerTitle = 2131296484;
            HeaderRoot = 2131296259;
            leftCancelButton = 2131296532;
            leftNavButton = 2131296533;
            rightCancelButton = 2131296661;
            rightNavButton = 2131296662;
            spinner = 2131296722;
        }
    }

    public static final class layout {
        public static final int share_activity_header = 2131493007;
        public static final int share_activity_header_rightnav_only = 2131493008;
        public static final int notification_action = 2131492979;
        public static final int notification_action_tombstone = 2131492980;
        public static final int notification_media_action = 2131492982;
        public static final int notification_media_cancel_action = 2131492983;
        public static final int notification_template_big_media = 2131492984;
        public static final int notification_template_big_media_custom = 2131492985;
        public static final int notification_template_big_media_narrow = 2131492986;
        public static final int notification_template_big_media_narrow_custom = 2131492987;
        public static final int notification_template_custom_big = 2131492988;
        public static final int notification_template_icon_group = 2131492989;
        public static final int notification_template_lines_media = 2131492990;
        public static final int notification_template_media = 2131492991;
        public static final int notification_template_media_custom = 2131492992;
        public static final int notification_template_part_chronometer = 2131492993;
        public static final int notification_template_part_time = 2131492994;

    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361798;
        public static final int status_bar_notification_info_maxnum = 2131361808;
        public static final int DEBUG_LEVEL;
        public static final int LOG_FILE_MAX_SIZE;

        static {
            DEBUG_LEVEL = 2131361792;
            LOG_FILE_MAX_SIZE = 2131361793;
        }
    }

    public static final class string {
        public static final int loading = 2131820713;
        public static final int cancel = 2131820594;
        public static final int yapps_loading;
        public static final int yapps_sec_1;
        public static final int yapps_sec_n;
        public static final int yapps_min_1;
        public static final int yapps_min_n;
        public static final int yapps_hr_1;
        public static final int yapps_hr_n;
        public static final int yapps_duration_format_seconds;
        public static final int yapps_duration_format_minutes;
        public static final int yapps_duration_format_hours;
        public static final int yapps_cancel;
        public static final int yapps_edit;
        public static final int yapps_short_time_format;
        public static final int yapps_day_1;
        public static final int yapps_day_n;
        public static final int yapps_month_1;
        public static final int yapps_month_n;
        public static final int yapps_year_1;
        public static final int yapps_year_n;
        public static final int yapps_date_format_month_day;
        public static final int yapps_date_format_month_day_year;
        public static final int yapps_date_time_format_long;
        public static final int yapps_date_time_format_long_24;
        public static final int yapps_date_time_format_short;
        public static final int yapps_date_time_format_short_24;
        public static final int status_bar_notification_info_overflow = 2131820849;
        public static final int BUILD_TYPE = 2131820545;

        static {
            yapps_loading = 2131820969;
            yapps_sec_1 = 2131820974;
            yapps_sec_n = 2131820975;
            yapps_min_1 = 2131820970;
            yapps_min_n = 2131820971;
            yapps_hr_1 = 2131820967;
            yapps_hr_n = 2131820968;
            yapps_duration_format_seconds = 2131820965;
            yapps_duration_format_minutes = 2131820964;
            yapps_duration_format_hours = 2131820963;
            yapps_cancel = 2131820954;
            yapps_edit = 2131820966;
            yapps_short_time_format = 2131820976;
            yapps_day_1 = 2131820961;
            yapps_day_n = 2131820962;
            yapps_month_1 = 2131820972;
            yapps_month_n = 2131820973;
            yapps_year_1 = 2131820977;
            yapps_year_n = 2131820978;
            yapps_date_format_month_day = 2131820955;
            yapps_date_format_month_day_year = 2131820956;
            yapps_date_time_format_long = 2131820957;
            yapps_date_time_format_long_24 = 2131820958;
            yapps_date_time_format_short = 2131820959;
            yapps_date_time_format_short_24 = 2131820960;
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034115;
        public static final int FILE_LOGGING_ENABLED;
        public static final int ENABLE_CIPHER = 2131034112;

        static {
            FILE_LOGGING_ENABLED = 2131034114;
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968809, 2130968817, 2130968818};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class attr {
        public static final int fontProviderAuthority = 2130968811;
        public static final int fontProviderCerts = 2130968812;
        public static final int fontProviderFetchStrategy = 2130968813;
        public static final int fontProviderFetchTimeout = 2130968814;
        public static final int fontProviderPackage = 2130968815;
        public static final int fontProviderQuery = 2130968816;

        public static final int font = 2130968809;
        public static final int fontStyle = 2130968817;
        public static final int fontWeight = 2130968818;
    }
}
