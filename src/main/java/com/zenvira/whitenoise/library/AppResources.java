/*
 * Binds 1,825 names to fixed int values, grouped into four nested holder classes (StringRes,
 * LayoutRes, IdRes and DrawableRes), with no methods and no mutable state anywhere. Each field is
 * a public static final int with a literal initializer, so Java treats it as a constant variable
 * and copies its value into each class that reads it at compile time; a changed value only reaches
 * callers once they are recompiled. Within each holder the values rise in declaration order, with
 * a few integers between neighbours bound to no name. The four holders occupy ranges that do not
 * overlap, StringRes highest and DrawableRes lowest, so a single int value belongs to at most one
 * holder.
 */
package com.zenvira.whitenoise.library;

/**
 * Has no fields or methods of its own; every value is reached through a holder, as in
 * AppResources.StringRes.ok, which yields 2131624560. Being final, the class cannot be extended to
 * add holders, so new groups go here as further nested classes. Reading a constant does not
 * initialize AppResources or the holder, because the Java language resolves constant variables
 * without class initialization.
 */
public final class AppResources {

    /**
     * Holds 947 constants from 2131623936 up to 2131624906. That span covers 971 integers, so 24
     * integers between neighbours are bound to no name in this holder, spread over ten gaps.
     * Callers should take a value by name rather than by adding an offset to another constant,
     * except inside a run this file shows to be contiguous, and even then the arithmetic holds
     * only while nothing is inserted into the run.
     */
    public static final class StringRes {

        /**
         * Lowest value in StringRes, and it sits above every value in the other three holders: it
         * exceeds the top of LayoutRes, 2131427443, by 196493. The first 100 constants run without
         * a break from here to app_name at 2131624035, so in that stretch the k-th constant
         * counted from zero equals 2131623936 + k; abc_action_mode_done is k = 3, giving
         * 2131623939.
         */
        public static final int abc_action_bar_home_description = 2131623936;

        public static final int abc_action_bar_up_description = 2131623937;

        public static final int abc_action_menu_overflow_description = 2131623938;

        public static final int abc_action_mode_done = 2131623939;

        public static final int abc_activity_chooser_view_see_all = 2131623940;

        public static final int abc_activitychooserview_choose_application = 2131623941;

        /**
         * The off and on pair are adjacent, 2131623942 then 2131623943, so off + 1 is on. Choosing
         * between them by adding a boolean-derived 0 or 1 works only while no constant is placed
         * between them; naming each one directly keeps a caller correct if the values move.
         */
        public static final int abc_capital_off = 2131623942;

        public static final int abc_capital_on = 2131623943;

        /**
         * Twelve constants from here through abc_font_family_title_material take the consecutive
         * values 2131623944 to 2131623955, so an offset from body_1 reaches a member by
         * declaration position. For example, 2131623944 + 4 = 2131623948 is display_1, and + 11
         * lands on title. Declaration order here follows the names, not any ranking of sizes.
         */
        public static final int abc_font_family_body_1_material = 2131623944;

        public static final int abc_font_family_body_2_material = 2131623945;

        public static final int abc_font_family_button_material = 2131623946;

        public static final int abc_font_family_caption_material = 2131623947;

        public static final int abc_font_family_display_1_material = 2131623948;

        public static final int abc_font_family_display_2_material = 2131623949;

        public static final int abc_font_family_display_3_material = 2131623950;

        public static final int abc_font_family_display_4_material = 2131623951;

        public static final int abc_font_family_headline_material = 2131623952;

        public static final int abc_font_family_menu_material = 2131623953;

        public static final int abc_font_family_subhead_material = 2131623954;

        public static final int abc_font_family_title_material = 2131623955;

        public static final int abc_search_hint = 2131623956;

        public static final int abc_searchview_description_clear = 2131623957;

        public static final int abc_searchview_description_query = 2131623958;

        public static final int abc_searchview_description_search = 2131623959;

        public static final int abc_searchview_description_submit = 2131623960;

        public static final int abc_searchview_description_voice = 2131623961;

        public static final int abc_shareactionprovider_share_with = 2131623962;

        public static final int abc_shareactionprovider_share_with_application = 2131623963;

        public static final int abc_toolbar_collapse_description = 2131623964;

        public static final int about = 2131623965;

        public static final int add_mix = 2131623966;

        public static final int add_sound = 2131623967;

        public static final int add_timer = 2131623968;

        public static final int advanced = 2131623969;

        public static final int alarm_activated = 2131623970;

        public static final int alarm_settings = 2131623971;

        /**
         * The 23 alarm titles from alert through xylophone take the consecutive values 2131623972
         * to 2131623994. A list index n (0 to 22) maps to 2131623972 + n in declaration order: n =
         * 0 is alert, n = 11 is low_buzzer at 2131623983 and n = 22 is xylophone. Inserting a
         * title into this run would shift every index after it.
         */
        public static final int alarm_title_alert = 2131623972;

        public static final int alarm_title_bell_tower = 2131623973;

        public static final int alarm_title_chime = 2131623974;

        public static final int alarm_title_cockpit = 2131623975;

        public static final int alarm_title_cow = 2131623976;

        public static final int alarm_title_digital = 2131623977;

        public static final int alarm_title_duck = 2131623978;

        public static final int alarm_title_fast_flute = 2131623979;

        public static final int alarm_title_glass = 2131623980;

        public static final int alarm_title_guitar = 2131623981;

        public static final int alarm_title_harp = 2131623982;

        public static final int alarm_title_high_buzzer = 2131623983;

        public static final int alarm_title_horn = 2131623984;

        public static final int alarm_title_long_beep = 2131623985;

        public static final int alarm_title_low_buzzer = 2131623986;

        public static final int alarm_title_rooster = 2131623987;

        public static final int alarm_title_short_beep = 2131623988;

        public static final int alarm_title_slow_flute = 2131623989;

        public static final int alarm_title_telephone = 2131623990;

        public static final int alarm_title_valiha = 2131623991;

        public static final int alarm_title_violin = 2131623992;

        public static final int alarm_title_whistle = 2131623993;

        public static final int alarm_title_xylophone = 2131623994;

        /**
         * StringRes.always is 2131623995, while IdRes declares a constant with the same simple
         * name worth 2131230794. A static import of both holders would make the bare name
         * ambiguous, so callers qualify it with the holder.
         */
        public static final int always = 2131623995;

        public static final int android_buffer_summary = 2131623996;

        public static final int android_buffer_title = 2131623997;

        /**
         * Five size values are ordered by name, not by size: extra_large 2131623998, large
         * 2131623999, maximum 2131624000, medium 2131624001, small 2131624002. A control that runs
         * from smallest to largest must map each step through an explicit table; adding a step
         * number to small would run past the block, since small is its last value.
         */
        public static final int android_buffer_value_extra_large = 2131623998;

        public static final int android_buffer_value_large = 2131623999;

        public static final int android_buffer_value_maximum = 2131624000;

        public static final int android_buffer_value_medium = 2131624001;

        public static final int android_buffer_value_small = 2131624002;

        public static final int android_catalog_empty_message = 2131624003;

        public static final int android_error_create_files = 2131624004;

        public static final int android_error_import_permission = 2131624005;

        public static final int android_error_import_storage = 2131624006;

        /**
         * The four message parts run 2131624007 to 2131624010, so part n (1 to 4) is 2131624006 +
         * n; n = 3 gives 2131624009, which is message_3. Code that joins the parts in order can
         * rely on this only while the four stay adjacent and in this order.
         */
        public static final int android_error_missing_sounds_message_1 = 2131624007;

        public static final int android_error_missing_sounds_message_2 = 2131624008;

        public static final int android_error_missing_sounds_message_3 = 2131624009;

        public static final int android_error_missing_sounds_message_4 = 2131624010;

        public static final int android_error_share_market_permission = 2131624011;

        public static final int android_error_storage_unavailable = 2131624012;

        public static final int android_error_widget_background_audio = 2131624013;

        public static final int android_error_widget_no_sounds = 2131624014;

        public static final int android_export_success_message = 2131624015;

        public static final int android_generating_progress = 2131624016;

        public static final int android_generator_progress_beat = 2131624017;

        public static final int android_generator_progress_tone = 2131624018;

        public static final int android_help_welcome_text = 2131624019;

        public static final int android_help_welcome_title = 2131624020;

        public static final int android_ignore_events_summary = 2131624021;

        public static final int android_ignore_events_title = 2131624022;

        public static final int android_import_no_storage = 2131624023;

        public static final int android_permission_import_request = 2131624024;

        public static final int android_permission_storage_request = 2131624025;

        public static final int android_permission_storage_share_market = 2131624026;

        public static final int android_recorder_sdcard_required = 2131624027;

        public static final int android_share_error_market_login = 2131624028;

        public static final int android_share_error_market_storage_permission = 2131624029;

        public static final int android_timer_empty_message = 2131624030;

        public static final int android_warning_background_cast_text = 2131624031;

        /**
         * The channel triples are laid out the same way in all three places: description, then id,
         * then name, on consecutive values. Here that is 2131624032, 2131624033 and 2131624034;
         * media_channel uses 2131624494 to 2131624496 and push_channel uses 2131624587 to
         * 2131624589. In each of the three, id is description + 1 and name is description + 2.
         */
        public static final int app_channel_description = 2131624032;

        public static final int app_channel_id = 2131624033;

        public static final int app_channel_name = 2131624034;

        /**
         * Closes the contiguous run that opens the holder: app_name at 2131624035 is the 100th
         * consecutive value counted from 2131623936.
         */
        public static final int app_name = 2131624035;

        /**
         * The value jumps from app_name at 2131624035 to 2131624038 here, so 2131624036 and
         * 2131624037 are bound to no name in StringRes. Adding 1 to app_name therefore yields a
         * value this holder does not declare. From here to balance_title at 2131624055 the 18
         * constants are again consecutive.
         */
        public static final int appbar_scrolling_view_behavior = 2131624038;

        public static final int apprater_cancel_button = 2131624039;

        public static final int apprater_later_button = 2131624040;

        public static final int apprater_message_placeholder = 2131624041;

        public static final int apprater_message_unknown = 2131624042;

        public static final int apprater_rate_button = 2131624043;

        public static final int apprater_summary = 2131624044;

        public static final int apprater_title = 2131624045;

        public static final int audio_settings = 2131624046;

        public static final int automatic = 2131624047;

        public static final int autoplay_summary = 2131624048;

        public static final int autoplay_title = 2131624049;

        public static final int autosleep_summary = 2131624050;

        public static final int autosleep_title = 2131624051;

        public static final int back = 2131624052;

        public static final int badge_alert_text = 2131624053;

        public static final int balance_summary = 2131624054;

        public static final int balance_title = 2131624055;

        /**
         * One integer, 2131624056, lies between balance_title (2131624055) and this constant
         * (2131624057) with no name in this holder. The five constants from here through
         * bottom_sheet_behavior at 2131624061 are consecutive.
         */
        public static final int battery_saver_summary = 2131624057;

        public static final int battery_saver_title = 2131624058;

        public static final int bg_audio_summary = 2131624059;

        public static final int bg_audio_title = 2131624060;

        public static final int bottom_sheet_behavior = 2131624061;

        /**
         * bottom_sheet_behavior is 2131624061 and this constant is 2131624063, so 2131624062 is
         * unnamed in StringRes. From here a long run of 86 consecutive values reaches
         * download_sounds at 2131624148.
         */
        public static final int build_version_placeholder = 2131624063;

        public static final int cancel = 2131624064;

        public static final int cast_notification_connected_message = 2131624065;

        public static final int cast_notification_connecting_message = 2131624066;

        public static final int cast_notification_default_channel_name = 2131624067;

        public static final int cast_notification_disconnect = 2131624068;

        public static final int catalog_search_empty_default = 2131624069;

        public static final int catalog_search_empty_mix_message = 2131624070;

        public static final int catalog_search_empty_sound_message = 2131624071;

        public static final int catalog_title = 2131624072;

        public static final int character_counter_pattern = 2131624073;

        public static final int clock = 2131624074;

        public static final int clock_brightness_summary = 2131624075;

        public static final int clock_brightness_title = 2131624076;

        public static final int clock_prevent_burn_summary = 2131624077;

        public static final int clock_prevent_burn_title = 2131624078;

        public static final int clock_settings = 2131624079;

        public static final int clock_type_summary = 2131624080;

        public static final int clock_type_title = 2131624081;

        public static final int clock_value_digital = 2131624082;

        public static final int clock_value_modern = 2131624083;

        public static final int com_facebook_device_auth_instructions = 2131624084;

        public static final int com_facebook_image_download_unknown_error = 2131624085;

        public static final int com_facebook_internet_permission_error_message = 2131624086;

        public static final int com_facebook_internet_permission_error_title = 2131624087;

        public static final int com_facebook_like_button_liked = 2131624088;

        public static final int com_facebook_like_button_not_liked = 2131624089;

        public static final int com_facebook_loading = 2131624090;

        public static final int com_facebook_loginview_cancel_action = 2131624091;

        public static final int com_facebook_loginview_log_in_button = 2131624092;

        public static final int com_facebook_loginview_log_in_button_continue = 2131624093;

        public static final int com_facebook_loginview_log_in_button_long = 2131624094;

        public static final int com_facebook_loginview_log_out_action = 2131624095;

        public static final int com_facebook_loginview_log_out_button = 2131624096;

        public static final int com_facebook_loginview_logged_in_as = 2131624097;

        public static final int com_facebook_loginview_logged_in_using_facebook = 2131624098;

        public static final int com_facebook_send_button_text = 2131624099;

        public static final int com_facebook_share_button_text = 2131624100;

        public static final int com_facebook_smart_device_instructions = 2131624101;

        public static final int com_facebook_smart_device_instructions_or = 2131624102;

        public static final int com_facebook_smart_login_confirmation_cancel = 2131624103;

        public static final int com_facebook_smart_login_confirmation_continue_as = 2131624104;

        public static final int com_facebook_smart_login_confirmation_title = 2131624105;

        public static final int com_facebook_tooltip_default = 2131624106;

        public static final int common_google_play_services_enable_button = 2131624107;

        public static final int common_google_play_services_enable_text = 2131624108;

        public static final int common_google_play_services_enable_title = 2131624109;

        public static final int common_google_play_services_install_button = 2131624110;

        public static final int common_google_play_services_install_text = 2131624111;

        public static final int common_google_play_services_install_title = 2131624112;

        public static final int common_google_play_services_notification_channel_name = 2131624113;

        public static final int common_google_play_services_notification_ticker = 2131624114;

        public static final int common_google_play_services_unknown_issue = 2131624115;

        public static final int common_google_play_services_unsupported_text = 2131624116;

        public static final int common_google_play_services_update_button = 2131624117;

        public static final int common_google_play_services_update_text = 2131624118;

        public static final int common_google_play_services_update_title = 2131624119;

        public static final int common_google_play_services_updating_text = 2131624120;

        public static final int common_google_play_services_wear_update_text = 2131624121;

        public static final int common_open_on_phone = 2131624122;

        public static final int common_signin_button_text = 2131624123;

        public static final int common_signin_button_text_long = 2131624124;

        /**
         * The suffix is needed because continue is a reserved word in Java and cannot name a
         * field. Any renaming must keep a legal identifier; the value 2131624125 is unaffected by
         * the name.
         */
        public static final int continue_str = 2131624125;

        public static final int create_mix = 2131624126;

        public static final int create_recording = 2131624127;

        public static final int created_by_zenvira = 2131624128;

        public static final int custom_mix = 2131624129;

        /**
         * day, days and days_format are consecutive (2131624130, 2131624131, 2131624132), as are
         * hour, hours and hours_abbr_format (2131624351 to 2131624353). minute and minutes, by
         * contrast, are two apart, because minute_abbr_format sits between them. No single offset
         * turns a singular into its plural across all units.
         */
        public static final int day = 2131624130;

        public static final int days = 2131624131;

        public static final int days_format = 2131624132;

        public static final int defaults_summary = 2131624133;

        public static final int defaults_title = 2131624134;

        public static final int delete = 2131624135;

        public static final int disable = 2131624136;

        public static final int disable_help_summary = 2131624137;

        public static final int disable_help_title = 2131624138;

        public static final int dismiss = 2131624139;

        public static final int download = 2131624140;

        public static final int download_app = 2131624141;

        public static final int download_full_version = 2131624142;

        public static final int download_market = 2131624143;

        public static final int download_missing_sounds = 2131624144;

        public static final int download_original = 2131624145;

        public static final int download_original_sounds = 2131624146;

        public static final int download_pro_version = 2131624147;

        public static final int download_sounds = 2131624148;

        /**
         * download_sounds ends at 2131624148 and duration starts at 2131624150, leaving 2131624149
         * unnamed in this holder. The 111 constants from duration through event_weekends at
         * 2131624260 are consecutive.
         */
        public static final int duration = 2131624150;

        public static final int edit = 2131624151;

        public static final int edit_mix = 2131624152;

        public static final int edit_playlist = 2131624153;

        public static final int edit_recording = 2131624154;

        public static final int edit_sounds = 2131624155;

        public static final int edit_timer = 2131624156;

        public static final int enable = 2131624157;

        public static final int end_of_playlist = 2131624158;

        public static final int error = 2131624159;

        public static final int error_audio_message = 2131624160;

        public static final int error_audio_title = 2131624161;

        public static final int error_create_data_directory = 2131624162;

        public static final int error_email = 2131624163;

        public static final int error_event_select_alarm = 2131624164;

        public static final int error_event_select_mix = 2131624165;

        public static final int error_event_select_sound = 2131624166;

        public static final int error_export_failed_message = 2131624167;

        public static final int error_exporting_title = 2131624168;

        public static final int error_exporting_unsupported = 2131624169;

        public static final int error_fetching_sound_details = 2131624170;

        public static final int error_file_invalid = 2131624171;

        public static final int error_generator_failed = 2131624172;

        public static final int error_import_failed_title = 2131624173;

        public static final int error_import_missing_sounds_message = 2131624174;

        public static final int error_import_sound_quality_downgrade = 2131624175;

        public static final int error_import_sound_quality_mono = 2131624176;

        public static final int error_import_stock_sound = 2131624177;

        public static final int error_import_title = 2131624178;

        public static final int error_import_warning_title = 2131624179;

        public static final int error_importing_unsupported = 2131624180;

        public static final int error_large_backup_message = 2131624181;

        public static final int error_large_backup_title = 2131624182;

        public static final int error_location_format = 2131624183;

        public static final int error_max_downloads = 2131624184;

        public static final int error_max_mixes = 2131624185;

        public static final int error_max_playlist = 2131624186;

        public static final int error_max_recordings = 2131624187;

        public static final int error_missing_media = 2131624188;

        public static final int error_missing_sounds_title = 2131624189;

        public static final int error_mix_error = 2131624190;

        public static final int error_mix_exporting_unsupported = 2131624191;

        public static final int error_mix_importing_unsupported = 2131624192;

        public static final int error_mix_max_sounds = 2131624193;

        public static final int error_mix_missing_download_app_message = 2131624194;

        public static final int error_mix_missing_download_app_title = 2131624195;

        public static final int error_mix_missing_download_positive = 2131624196;

        public static final int error_mix_missing_download_sounds_message = 2131624197;

        public static final int error_mix_missing_download_sounds_title = 2131624198;

        public static final int error_mix_missing_sound_downloaded_message = 2131624199;

        public static final int error_mix_missing_sound_message = 2131624200;

        public static final int error_mix_missing_sound_negative = 2131624201;

        public static final int error_mix_missing_sound_positive = 2131624202;

        public static final int error_newer_version = 2131624203;

        public static final int error_opening_url = 2131624204;

        public static final int error_playlist_no_sound = 2131624205;

        public static final int error_playlist_title = 2131624206;

        public static final int error_recorder_camera_failed = 2131624207;

        public static final int error_recorder_location_unavailable = 2131624208;

        public static final int error_recorder_missing_title = 2131624209;

        public static final int error_recorder_photo_failed = 2131624210;

        public static final int error_recorder_resolving_location = 2131624211;

        public static final int error_sending_email = 2131624212;

        public static final int error_sending_feedback = 2131624213;

        public static final int error_sending_photo = 2131624214;

        public static final int error_share_market_directory = 2131624215;

        public static final int error_share_market_disabled = 2131624216;

        public static final int error_share_market_files = 2131624217;

        public static final int error_share_market_mix_sounds = 2131624218;

        public static final int error_share_market_photo = 2131624219;

        public static final int error_social_offline = 2131624220;

        public static final int error_sound_corrupt = 2131624221;

        public static final int error_sound_export_flag = 2131624222;

        public static final int error_sound_exporting_unsupported = 2131624223;

        public static final int error_sound_importing_unsupported = 2131624224;

        public static final int error_sound_info_incomplete = 2131624225;

        public static final int error_sound_info_invalid = 2131624226;

        public static final int error_sound_info_missing = 2131624227;

        public static final int error_sound_info_reading = 2131624228;

        public static final int error_sound_missing = 2131624229;

        public static final int error_sound_premium = 2131624230;

        public static final int error_timer_reset = 2131624231;

        public static final int error_unknown = 2131624232;

        public static final int event = 2131624233;

        /**
         * The four interval constants are ordered by name, not by length: 10 seconds 2131624234, 1
         * minute 2131624235, 30 seconds 2131624236, 5 minutes 2131624237. Sorting intervals by
         * value would list 1 minute before 30 seconds, so any ordering by duration must come from
         * a separate table.
         */
        public static final int event_10_seconds = 2131624234;

        public static final int event_1_minute = 2131624235;

        public static final int event_30_seconds = 2131624236;

        public static final int event_5_minutes = 2131624237;

        public static final int event_alarm = 2131624238;

        public static final int event_alarm_placeholder = 2131624239;

        public static final int event_alarms = 2131624240;

        public static final int event_description = 2131624241;

        public static final int event_description_placeholder = 2131624242;

        public static final int event_every_day = 2131624243;

        public static final int event_exit_app = 2131624244;

        public static final int event_fade = 2131624245;

        public static final int event_music = 2131624246;

        public static final int event_music_alarm = 2131624247;

        public static final int event_no_fade = 2131624248;

        public static final int event_play_mix = 2131624249;

        public static final int event_play_playlist = 2131624250;

        public static final int event_play_sound = 2131624251;

        public static final int event_repeat = 2131624252;

        public static final int event_set_duration = 2131624253;

        public static final int event_sound_alarm = 2131624254;

        public static final int event_sound_stops = 2131624255;

        public static final int event_stop_sound = 2131624256;

        public static final int event_time = 2131624257;

        public static final int event_type = 2131624258;

        public static final int event_weekdays = 2131624259;

        public static final int event_weekends = 2131624260;

        /**
         * This is the widest break in StringRes: event_weekends is 2131624260 and this constant is
         * 2131624268, leaving the seven integers 2131624261 to 2131624267 bound to no name here.
         * After it, 207 consecutive values run to later at 2131624474.
         */
        public static final int export_success_title = 2131624268;

        public static final int exporting_message = 2131624269;

        public static final int fav = 2131624270;

        public static final int favorites = 2131624271;

        public static final int fcm_fallback_notification_channel_label = 2131624272;

        public static final int feedback_summary = 2131624273;

        public static final int feedback_title = 2131624274;

        public static final int free_version = 2131624275;

        public static final int full_version = 2131624276;

        public static final int general_settings = 2131624277;

        public static final int generate_sound = 2131624278;

        public static final int generator_base_frequency = 2131624279;

        /**
         * The six beat bands come in pairs where the tip is always the short title + 1: alpha
         * 2131624280/2131624281, beta 2131624282/2131624283, delta 2131624284/2131624285, gamma
         * 2131624286/2131624287, mu 2131624288/2131624289, theta 2131624290/2131624291.
         * generator_beat_tip at 2131624292 follows the last pair and belongs to none of them.
         */
        public static final int generator_beat_alpha_short_title = 2131624280;

        public static final int generator_beat_alpha_tip = 2131624281;

        public static final int generator_beat_beta_short_title = 2131624282;

        public static final int generator_beat_beta_tip = 2131624283;

        public static final int generator_beat_delta_short_title = 2131624284;

        public static final int generator_beat_delta_tip = 2131624285;

        public static final int generator_beat_gamma_short_title = 2131624286;

        public static final int generator_beat_gamma_tip = 2131624287;

        public static final int generator_beat_mu_short_title = 2131624288;

        public static final int generator_beat_mu_tip = 2131624289;

        public static final int generator_beat_theta_short_title = 2131624290;

        public static final int generator_beat_theta_tip = 2131624291;

        public static final int generator_beat_tip = 2131624292;

        public static final int generator_beat_waves_title_format = 2131624293;

        public static final int generator_binaural_beat = 2131624294;

        /**
         * The colour names are spread out: blue 2131624295, blue_violet 2131624296, brown
         * 2131624297, brown_pink 2131624298, then pink 2131624307, pink_white 2131624308, violet
         * 2131624321, white 2131624322 and white_blue 2131624323. Other constants sit between
         * these groups, so a colour selector cannot step through them by adding 1 and must list
         * each one by name.
         */
        public static final int generator_blue = 2131624295;

        public static final int generator_blue_violet = 2131624296;

        public static final int generator_brown = 2131624297;

        public static final int generator_brown_pink = 2131624298;

        public static final int generator_color_tick = 2131624299;

        public static final int generator_frequency = 2131624300;

        public static final int generator_frequency_value_format = 2131624301;

        public static final int generator_high_cut = 2131624302;

        public static final int generator_info_placeholder = 2131624303;

        public static final int generator_left_frequency = 2131624304;

        public static final int generator_low_cut = 2131624305;

        public static final int generator_noise_title_format = 2131624306;

        public static final int generator_pink = 2131624307;

        public static final int generator_pink_white = 2131624308;

        public static final int generator_purchase = 2131624309;

        public static final int generator_purchase_message = 2131624310;

        public static final int generator_right_frequency = 2131624311;

        public static final int generator_sound_color = 2131624312;

        public static final int generator_title = 2131624313;

        public static final int generator_title_beat = 2131624314;

        public static final int generator_title_beat_format = 2131624315;

        public static final int generator_title_full = 2131624316;

        public static final int generator_title_noise = 2131624317;

        public static final int generator_title_tone = 2131624318;

        public static final int generator_title_tone_format = 2131624319;

        public static final int generator_tone_tip = 2131624320;

        public static final int generator_violet = 2131624321;

        public static final int generator_white = 2131624322;

        public static final int generator_white_blue = 2131624323;

        public static final int got_it = 2131624324;

        public static final int help_alarm_text = 2131624325;

        public static final int help_alarm_title = 2131624326;

        public static final int help_clock_text = 2131624327;

        public static final int help_clock_title = 2131624328;

        /**
         * The four empty-list hints each have two parts on adjacent values, with _2 = _1 + 1:
         * favorites 2131624329/2131624330, mixes 2131624331/2131624332, playlist
         * 2131624333/2131624334, sounds 2131624335/2131624336. The pairs themselves follow one
         * another in this order.
         */
        public static final int help_empty_favorites_1 = 2131624329;

        public static final int help_empty_favorites_2 = 2131624330;

        public static final int help_empty_mixes_1 = 2131624331;

        public static final int help_empty_mixes_2 = 2131624332;

        public static final int help_empty_playlist_1 = 2131624333;

        public static final int help_empty_playlist_2 = 2131624334;

        public static final int help_empty_sounds_1 = 2131624335;

        public static final int help_empty_sounds_2 = 2131624336;

        public static final int help_market_text = 2131624337;

        public static final int help_market_title = 2131624338;

        public static final int help_menu_text = 2131624339;

        public static final int help_menu_title = 2131624340;

        public static final int help_mix_text = 2131624341;

        public static final int help_mix_title = 2131624342;

        public static final int help_relax_text = 2131624343;

        public static final int help_relax_title = 2131624344;

        public static final int help_summary = 2131624345;

        public static final int help_tips = 2131624346;

        /**
         * Texts and titles interleave by suffix: text_40 2131624347, text_50_hd 2131624348,
         * title_40 2131624349, title_50_hd 2131624350. For either suffix, title = text + 2, not
         * text + 1, because the other variant's text lies between them.
         */
        public static final int help_welcome_text_40 = 2131624347;

        public static final int help_welcome_text_50_hd = 2131624348;

        public static final int help_welcome_title_40 = 2131624349;

        public static final int help_welcome_title_50_hd = 2131624350;

        /**
         * hour is 2131624351 and hours is 2131624352, one apart; see minute for a unit whose
         * singular and plural are two apart.
         */
        public static final int hour = 2131624351;

        public static final int hours = 2131624352;

        public static final int hours_abbr_format = 2131624353;

        public static final int iap_generator_description = 2131624354;

        public static final int iap_generator_price_placeholder = 2131624355;

        public static final int iap_generator_title = 2131624356;

        public static final int import_all = 2131624357;

        public static final int import_ask_message = 2131624358;

        public static final int import_ask_title = 2131624359;

        public static final int import_batch_market_message = 2131624360;

        public static final int import_batch_message = 2131624361;

        public static final int import_batch_message_progress = 2131624362;

        public static final int import_batch_mix_progress = 2131624363;

        public static final int import_batch_partial_success = 2131624364;

        public static final int import_batch_preparing_progress = 2131624365;

        public static final int import_batch_single_progress = 2131624366;

        public static final int import_button = 2131624367;

        public static final int import_failed_message = 2131624368;

        public static final int import_message_progress = 2131624369;

        public static final int import_missing_sounds = 2131624370;

        public static final int import_no_items = 2131624371;

        public static final int import_result = 2131624372;

        public static final int import_sounds = 2131624373;

        public static final int import_successfully_completed = 2131624374;

        public static final int imports = 2131624375;

        /**
         * Ninety-eight constants sharing this prefix take the consecutive values 2131624376
         * through 2131624473, the end of the run at ios_white_noise_market. Their declaration
         * order follows the names, so positions inside the block carry no other meaning.
         */
        public static final int ios_1f_hours = 2131624376;

        public static final int ios_a_maximum_of_d_sounds_can_be_added_to_a = 2131624377;

        public static final int ios_add = 2131624378;

        public static final int ios_add_favorite_sounds_and_mixes_by_tapping = 2131624379;

        public static final int ios_add_media = 2131624380;

        public static final int ios_add_new = 2131624381;

        public static final int ios_add_sounds_to_the_playlist_by_tapping_th = 2131624382;

        public static final int ios_alarm_reset = 2131624383;

        public static final int ios_alarm_timers_specified_media_no_longer = 2131624384;

        public static final int ios_alarms_only_work_if_white_noise_stays_in = 2131624385;

        public static final int ios_alarms_work_best_if_white_noise_stays_in = 2131624386;

        public static final int ios_an_unsaved_recording_was_found_do_you_w = 2131624387;

        public static final int ios_and_d_more = 2131624388;

        public static final int ios_audio_route_unknown = 2131624389;

        public static final int ios_backup_to_itunes = 2131624390;

        public static final int ios_br_preview_this_sound_on_the_white_no = 2131624391;

        public static final int ios_diagnostic_mode_description = 2131624392;

        public static final int ios_diagnostic_mode_title = 2131624393;

        public static final int ios_do_you_want_to_continue_with_missing_sou = 2131624394;

        public static final int ios_double_tap_to_edit_double_tap_and_hold = 2131624395;

        public static final int ios_download_error = 2131624396;

        public static final int ios_download_from_market = 2131624397;

        public static final int ios_empty = 2131624398;

        public static final int ios_error_importing_file_the_path_is_invali = 2131624399;

        public static final int ios_error_importing_s = 2131624400;

        public static final int ios_export_to_itunes_allowing_the_file_to_b = 2131624401;

        public static final int ios_failed_to_backup_sound_error_d = 2131624402;

        public static final int ios_failed_to_create_sound_from_data_sharing = 2131624403;

        public static final int ios_failed_to_import_sound_from_data_sharing = 2131624404;

        public static final int ios_failed_to_package_up_the_sound_for_uploa = 2131624405;

        public static final int ios_favorite = 2131624406;

        public static final int ios_free_download = 2131624407;

        public static final int ios_get_close_to_the_sound_source_keeping_th = 2131624408;

        public static final int ios_get_it_on_itunes = 2131624409;

        public static final int ios_ignore_route_changes_summary = 2131624410;

        public static final int ios_ignore_route_changes_title = 2131624411;

        public static final int ios_import_succeeded = 2131624412;

        public static final int ios_import_these_sounds_from_the_white_noise = 2131624413;

        public static final int ios_important = 2131624414;

        public static final int ios_importing_dd = 2131624415;

        public static final int ios_invalid_path_specified = 2131624416;

        public static final int ios_itunes_file_sharing = 2131624417;

        public static final int ios_like_new_sounds = 2131624418;

        public static final int ios_mail = 2131624419;

        public static final int ios_mail_not_configured = 2131624420;

        public static final int ios_menu = 2131624421;

        public static final int ios_mix_details = 2131624422;

        public static final int ios_mix_with_music_summary = 2131624423;

        public static final int ios_mix_with_music_title = 2131624424;

        public static final int ios_no_description = 2131624425;

        public static final int ios_no_selection = 2131624426;

        /**
         * ios_off is 2131624427 and ios_on is 2131624428, so in this pair off comes first and on =
         * off + 1, matching the abc_capital pair earlier in the holder.
         */
        public static final int ios_off = 2131624427;

        public static final int ios_on = 2131624428;

        public static final int ios_open_in_settings_app = 2131624429;

        public static final int ios_operation_timed_out_please_try_again_la = 2131624430;

        public static final int ios_outdated_version = 2131624431;

        public static final int ios_play_length = 2131624432;

        public static final int ios_play_pause = 2131624433;

        public static final int ios_playing_s = 2131624434;

        public static final int ios_please_configure_an_active_email_account = 2131624435;

        public static final int ios_please_enter_a_title_for_the_recording = 2131624436;

        public static final int ios_please_grant_camera_permission_in_the_sy = 2131624437;

        public static final int ios_please_grant_permission_to_access_your_p = 2131624438;

        public static final int ios_please_grant_recording_permission_locate = 2131624439;

        public static final int ios_please_select_a_playlist = 2131624440;

        public static final int ios_please_select_a_song = 2131624441;

        public static final int ios_please_setup_an_active_email_account_to = 2131624442;

        public static final int ios_previous_sound = 2131624443;

        public static final int ios_privacy = 2131624444;

        public static final int ios_progress = 2131624445;

        public static final int ios_progress_changed_to = 2131624446;

        public static final int ios_purchase = 2131624447;

        public static final int ios_refreshing = 2131624448;

        public static final int ios_remove_sound_from_mix = 2131624449;

        public static final int ios_s_was_shared_with_itunes_you_can_acces = 2131624450;

        public static final int ios_screen_brightness_summary = 2131624451;

        public static final int ios_screen_brightness_title = 2131624452;

        public static final int ios_sends_an_email_attachment_allowing_oth = 2131624453;

        public static final int ios_share_white_noise_file_wna = 2131624454;

        public static final int ios_sharing_error = 2131624455;

        public static final int ios_showing_sleep_clock = 2131624456;

        public static final int ios_sleep = 2131624457;

        public static final int ios_some_sounds_contained_in_s_were_invalid = 2131624458;

        public static final int ios_sound_failed_to_play = 2131624459;

        public static final int ios_sound_quality_warning = 2131624460;

        public static final int ios_sound_successfully_imported = 2131624461;

        public static final int ios_tap_outside_to_dismiss = 2131624462;

        public static final int ios_tap_the_facebook_like_button_if_you_like = 2131624463;

        public static final int ios_the_meta_data_could_not_be_extracted_fro = 2131624464;

        public static final int ios_the_sound_is_larger_than_2_megs_and_may = 2131624465;

        public static final int ios_there_was_a_problem_restoring_purchases = 2131624466;

        public static final int ios_there_was_an_error_sharing_the_sound__p = 2131624467;

        public static final int ios_this_device_is_not_configured_for_sendin = 2131624468;

        public static final int ios_this_song_appears_to_be_in_the_cloud_and = 2131624469;

        public static final int ios_unable_to_complete_purchase_please_try = 2131624470;

        public static final int ios_unknown_event = 2131624471;

        public static final int ios_white_noise_alarm = 2131624472;

        public static final int ios_white_noise_market = 2131624473;

        public static final int later = 2131624474;

        /**
         * later is 2131624474 and listen_on_amazon is 2131624476, so 2131624475 is unnamed in
         * StringRes. The four listen_on constants that follow are consecutive, 2131624476 to
         * 2131624479.
         */
        public static final int listen_on_amazon = 2131624476;

        public static final int listen_on_apple = 2131624477;

        public static final int listen_on_google = 2131624478;

        public static final int listen_on_spotify = 2131624479;

        public static final int loading = 2131624480;

        public static final int loop_playlist_summary = 2131624481;

        public static final int loop_playlist_title = 2131624482;

        /**
         * After loop_playlist_title at 2131624482 the values skip 2131624483 and 2131624484 and
         * resume here at 2131624485. From this constant 161 consecutive values run to
         * restore_purchases at 2131624645.
         */
        public static final int market_download_info = 2131624485;

        public static final int market_engine_summary = 2131624486;

        public static final int market_engine_title = 2131624487;

        public static final int market_title_full = 2131624488;

        public static final int market_upload_both = 2131624489;

        public static final int market_upload_mix = 2131624490;

        public static final int market_upload_sound = 2131624491;

        public static final int market_upload_title = 2131624492;

        public static final int market_url = 2131624493;

        public static final int media_channel_description = 2131624494;

        public static final int media_channel_id = 2131624495;

        public static final int media_channel_name = 2131624496;

        public static final int messenger_send_button_text = 2131624497;

        /**
         * The four minute constants run minute 2131624498, minute_abbr_format 2131624499, minutes
         * 2131624500, minutes_abbr_format 2131624501. Here the plural is minute + 2, whereas hours
         * is hour + 1, so a helper that derives plural values from singular ones must handle each
         * unit by name.
         */
        public static final int minute = 2131624498;

        public static final int minute_abbr_format = 2131624499;

        public static final int minutes = 2131624500;

        public static final int minutes_abbr_format = 2131624501;

        public static final int missing_sounds = 2131624502;

        public static final int mix = 2131624503;

        public static final int mix_add_sounds = 2131624504;

        public static final int mix_create_progress = 2131624505;

        public static final int mix_description_format = 2131624506;

        public static final int mix_description_last_item_format = 2131624507;

        public static final int mix_done = 2131624508;

        public static final int mix_help_edit_1 = 2131624509;

        public static final int mix_help_edit_2 = 2131624510;

        public static final int mix_help_empty = 2131624511;

        public static final int mix_max_sounds = 2131624512;

        public static final int mix_pad_title = 2131624513;

        public static final int mix_settings = 2131624514;

        public static final int mix_sound_count = 2131624515;

        public static final int mix_sound_count_placeholder = 2131624516;

        public static final int mixes = 2131624517;

        public static final int more_apps = 2131624518;

        public static final int more_apps_summary = 2131624519;

        public static final int more_info = 2131624520;

        public static final int mr_button_content_description = 2131624521;

        public static final int mr_cast_button_connected = 2131624522;

        public static final int mr_cast_button_connecting = 2131624523;

        public static final int mr_cast_button_disconnected = 2131624524;

        public static final int mr_chooser_searching = 2131624525;

        /**
         * StringRes.mr_chooser_title is 2131624526; IdRes declares the same simple name as
         * 2131230950. The two values belong to different holders and cannot be swapped, so
         * references must say which holder they mean.
         */
        public static final int mr_chooser_title = 2131624526;

        public static final int mr_controller_album_art = 2131624527;

        public static final int mr_controller_casting_screen = 2131624528;

        public static final int mr_controller_close_description = 2131624529;

        public static final int mr_controller_collapse_group = 2131624530;

        public static final int mr_controller_disconnect = 2131624531;

        public static final int mr_controller_expand_group = 2131624532;

        public static final int mr_controller_no_info_available = 2131624533;

        public static final int mr_controller_no_media_selected = 2131624534;

        public static final int mr_controller_pause = 2131624535;

        public static final int mr_controller_play = 2131624536;

        public static final int mr_controller_stop = 2131624537;

        public static final int mr_controller_stop_casting = 2131624538;

        public static final int mr_controller_volume_slider = 2131624539;

        public static final int mr_system_route_name = 2131624540;

        public static final int mr_user_route_category_name = 2131624541;

        /**
         * The eleven navigation constants from nav_item_actions through nav_item_whitenoise are
         * consecutive, 2131624542 to 2131624552. A menu position p (0 to 10) in declaration order
         * maps to 2131624542 + p, e.g. p = 8 gives nav_item_settings at 2131624550.
         */
        public static final int nav_item_actions = 2131624542;

        public static final int nav_item_clock = 2131624543;

        public static final int nav_item_create_sound = 2131624544;

        public static final int nav_item_download_sounds = 2131624545;

        public static final int nav_item_manage_sounds = 2131624546;

        public static final int nav_item_more = 2131624547;

        public static final int nav_item_news = 2131624548;

        public static final int nav_item_postcard = 2131624549;

        public static final int nav_item_settings = 2131624550;

        public static final int nav_item_timers = 2131624551;

        public static final int nav_item_whitenoise = 2131624552;

        /**
         * Shares its simple name with IdRes.never, but StringRes.never is 2131624553 and
         * IdRes.never is 2131230972.
         */
        public static final int never = 2131624553;

        public static final int news_title = 2131624554;

        public static final int next = 2131624555;

        public static final int no = 2131624556;

        /**
         * StringRes.none is 2131624557, while IdRes.none is 2131230974; the same bare name in two
         * holders needs qualification wherever both are in scope.
         */
        public static final int none = 2131624557;

        public static final int not_now = 2131624558;

        public static final int not_specified = 2131624559;

        public static final int ok = 2131624560;

        public static final int open_market = 2131624561;

        public static final int open_with = 2131624562;

        public static final int options = 2131624563;

        public static final int other_settings = 2131624564;

        public static final int password_toggle_content_description = 2131624565;

        public static final int path_password_eye = 2131624566;

        public static final int path_password_eye_mask_strike_through = 2131624567;

        public static final int path_password_eye_mask_visible = 2131624568;

        public static final int path_password_strike_through = 2131624569;

        public static final int pause = 2131624570;

        public static final int permission_denied = 2131624571;

        public static final int permission_recording_request = 2131624572;

        public static final int permission_required = 2131624573;

        public static final int pitch = 2131624574;

        public static final int pitch_summary = 2131624575;

        public static final int pitch_title = 2131624576;

        public static final int play = 2131624577;

        public static final int playlist = 2131624578;

        public static final int portrait_orientation_lock_summary = 2131624579;

        public static final int portrait_orientation_lock_title = 2131624580;

        public static final int postcard_unavailable = 2131624581;

        public static final int prev = 2131624582;

        public static final int preview = 2131624583;

        public static final int pro_version = 2131624584;

        public static final int problem_summary = 2131624585;

        public static final int problem_title = 2131624586;

        public static final int push_channel_description = 2131624587;

        public static final int push_channel_id = 2131624588;

        public static final int push_channel_name = 2131624589;

        public static final int quit = 2131624590;

        public static final int rate_app = 2131624591;

        public static final int rating_appname = 2131624592;

        public static final int rating_fb_text = 2131624593;

        public static final int rating_fb_title = 2131624594;

        public static final int rating_negative_button = 2131624595;

        public static final int rating_negative_text = 2131624596;

        public static final int rating_negative_title = 2131624597;

        public static final int rating_neutral_text = 2131624598;

        public static final int rating_positive_text = 2131624599;

        public static final int rating_positive_title = 2131624600;

        public static final int rating_summary = 2131624601;

        public static final int rating_title_common = 2131624602;

        public static final int recorder = 2131624603;

        public static final int recorder_add_photo = 2131624604;

        public static final int recorder_add_photo_tip = 2131624605;

        public static final int recorder_default_description = 2131624606;

        public static final int recorder_default_description_with_location = 2131624607;

        public static final int recorder_details_hint = 2131624608;

        public static final int recorder_genius_tip = 2131624609;

        public static final int recorder_genius_title = 2131624610;

        public static final int recorder_listening_title = 2131624611;

        public static final int recorder_looping = 2131624612;

        public static final int recorder_map_tip = 2131624613;

        public static final int recorder_map_title = 2131624614;

        public static final int recorder_meta_tip = 2131624615;

        public static final int recorder_meta_title = 2131624616;

        public static final int recorder_meter_tip = 2131624617;

        public static final int recorder_meter_title = 2131624618;

        public static final int recorder_microphone_required_message = 2131624619;

        public static final int recorder_microphone_required_title = 2131624620;

        public static final int recorder_no_location = 2131624621;

        public static final int recorder_photo_option_choose = 2131624622;

        public static final int recorder_photo_option_take = 2131624623;

        public static final int recorder_preview_tip = 2131624624;

        public static final int recorder_preview_title = 2131624625;

        public static final int recorder_record = 2131624626;

        public static final int recorder_recording_title = 2131624627;

        public static final int recorder_reset_tip = 2131624628;

        public static final int recorder_set_focus = 2131624629;

        public static final int recorder_set_focus_tip = 2131624630;

        public static final int recorder_sound_location = 2131624631;

        public static final int recorder_stop_tip = 2131624632;

        public static final int recorder_title_hint = 2131624633;

        public static final int recording_error = 2131624634;

        public static final int reload = 2131624635;

        public static final int remote_controls_summary = 2131624636;

        public static final int remote_controls_title = 2131624637;

        public static final int remove = 2131624638;

        public static final int reset = 2131624639;

        public static final int restore_no_purchases = 2131624640;

        public static final int restore_purchase_progress = 2131624641;

        public static final int restore_purchase_successful = 2131624642;

        public static final int restore_purchase_timeout = 2131624643;

        public static final int restore_purchase_timeout_title = 2131624644;

        public static final int restore_purchases = 2131624645;

        /**
         * restore_purchases is 2131624645 and save is 2131624653, so seven integers, 2131624646 to
         * 2131624652, are unnamed in StringRes. From save, 116 consecutive values run to
         * sound_details_listened_format at 2131624768.
         */
        public static final int save = 2131624653;

        public static final int screenlock_summary = 2131624654;

        public static final int screenlock_title = 2131624655;

        public static final int search_menu_title = 2131624656;

        public static final int send = 2131624657;

        public static final int send_feedback = 2131624658;

        public static final int send_via = 2131624659;

        public static final int settings = 2131624660;

        public static final int settings_value_placeholder = 2131624661;

        public static final int share = 2131624662;

        public static final int share_app = 2131624663;

        public static final int share_email_sound = 2131624664;

        public static final int share_error_market_install = 2131624665;

        public static final int share_error_market_update = 2131624666;

        public static final int share_export_sound = 2131624667;

        public static final int share_html_format = 2131624668;

        public static final int share_message = 2131624669;

        public static final int share_message_default = 2131624670;

        public static final int share_message_default_twitter = 2131624671;

        public static final int share_message_free_download = 2131624672;

        public static final int share_message_mix = 2131624673;

        public static final int share_message_mix_twitter = 2131624674;

        public static final int share_message_preview_format = 2131624675;

        public static final int share_message_sound = 2131624676;

        public static final int share_message_sound_twitter = 2131624677;

        public static final int share_photo = 2131624678;

        public static final int share_sound = 2131624679;

        public static final int share_to = 2131624680;

        public static final int share_to_market = 2131624681;

        public static final int shuffle = 2131624682;

        public static final int sleep_clock = 2131624683;

        public static final int snooze = 2131624684;

        public static final int snooze_play_summary = 2131624685;

        public static final int snooze_play_title = 2131624686;

        public static final int snooze_time_summary = 2131624687;

        public static final int snooze_time_title = 2131624688;

        public static final int snooze_until = 2131624689;

        /**
         * The snooze values are ordered by name, so the 10 to 30 minute entries come first
         * (2131624690 to 2131624710) and the 5 to 9 minute entries follow (2131624711 to
         * 2131624715). For m from 10 to 30 the value is 2131624680 + m, e.g. 20 minutes gives
         * 2131624700; that formula breaks below 10, since 5 minutes is 2131624711, not 2131624685.
         */
        public static final int snooze_value_10min = 2131624690;

        public static final int snooze_value_11min = 2131624691;

        public static final int snooze_value_12min = 2131624692;

        public static final int snooze_value_13min = 2131624693;

        public static final int snooze_value_14min = 2131624694;

        public static final int snooze_value_15min = 2131624695;

        public static final int snooze_value_16min = 2131624696;

        public static final int snooze_value_17min = 2131624697;

        public static final int snooze_value_18min = 2131624698;

        public static final int snooze_value_19min = 2131624699;

        public static final int snooze_value_20min = 2131624700;

        public static final int snooze_value_21min = 2131624701;

        public static final int snooze_value_22min = 2131624702;

        public static final int snooze_value_23min = 2131624703;

        public static final int snooze_value_24min = 2131624704;

        public static final int snooze_value_25min = 2131624705;

        public static final int snooze_value_26min = 2131624706;

        public static final int snooze_value_27min = 2131624707;

        public static final int snooze_value_28min = 2131624708;

        public static final int snooze_value_29min = 2131624709;

        public static final int snooze_value_30min = 2131624710;

        /**
         * For m from 5 to 9 the value is 2131624706 + m, e.g. 7 minutes gives 2131624713. Stepping
         * up from 9 minutes (2131624715) leaves the snooze block and does not reach 10 minutes,
         * which sits at 2131624690.
         */
        public static final int snooze_value_5min = 2131624711;

        public static final int snooze_value_6min = 2131624712;

        public static final int snooze_value_7min = 2131624713;

        public static final int snooze_value_8min = 2131624714;

        public static final int snooze_value_9min = 2131624715;

        public static final int sound = 2131624716;

        /**
         * Fifty description constants take the consecutive values 2131624717 (aircondition) to
         * 2131624766 (wind). The label and title families below use the same 50 suffixes in the
         * same order, which lets a caller convert between families by a fixed offset for as long
         * as all three blocks stay aligned.
         */
        public static final int sound_description_aircondition = 2131624717;

        public static final int sound_description_airplane = 2131624718;

        public static final int sound_description_amazon = 2131624719;

        public static final int sound_description_beach = 2131624720;

        public static final int sound_description_birds = 2131624721;

        public static final int sound_description_boat = 2131624722;

        public static final int sound_description_brook = 2131624723;

        public static final int sound_description_cars = 2131624724;

        public static final int sound_description_cat = 2131624725;

        public static final int sound_description_chimes = 2131624726;

        public static final int sound_description_city = 2131624727;

        public static final int sound_description_clock = 2131624728;

        public static final int sound_description_clothesdryer = 2131624729;

        public static final int sound_description_crickets = 2131624730;

        public static final int sound_description_crowd = 2131624731;

        public static final int sound_description_drip = 2131624732;

        public static final int sound_description_fan = 2131624733;

        public static final int sound_description_fan_bathroom = 2131624734;

        public static final int sound_description_fan_box = 2131624735;

        public static final int sound_description_fire = 2131624736;

        public static final int sound_description_frogs = 2131624737;

        public static final int sound_description_hairdryer = 2131624738;

        public static final int sound_description_heartbeat = 2131624739;

        public static final int sound_description_lake = 2131624740;

        public static final int sound_description_noise_blue = 2131624741;

        public static final int sound_description_noise_brown = 2131624742;

        public static final int sound_description_noise_gray = 2131624743;

        public static final int sound_description_noise_pink = 2131624744;

        public static final int sound_description_noise_violet = 2131624745;

        public static final int sound_description_noise_white = 2131624746;

        public static final int sound_description_ocean = 2131624747;

        public static final int sound_description_rain_car = 2131624748;

        public static final int sound_description_rain_extreme = 2131624749;

        public static final int sound_description_rain_heavy = 2131624750;

        public static final int sound_description_rain_lake = 2131624751;

        public static final int sound_description_rain_light = 2131624752;

        public static final int sound_description_rain_metal = 2131624753;

        public static final int sound_description_rain_storm = 2131624754;

        public static final int sound_description_rain_tent = 2131624755;

        public static final int sound_description_shower = 2131624756;

        public static final int sound_description_sprinkler = 2131624757;

        public static final int sound_description_stream = 2131624758;

        public static final int sound_description_thunder = 2131624759;

        public static final int sound_description_tibetanbowl = 2131624760;

        public static final int sound_description_train = 2131624761;

        public static final int sound_description_vacuum = 2131624762;

        public static final int sound_description_washer = 2131624763;

        public static final int sound_description_water = 2131624764;

        public static final int sound_description_waterfall = 2131624765;

        public static final int sound_description_wind = 2131624766;

        public static final int sound_details = 2131624767;

        public static final int sound_details_listened_format = 2131624768;

        /**
         * sound_details_listened_format ends at 2131624768, leaving 2131624769 unnamed before this
         * constant. The 50 labels span 2131624770 to 2131624819, so label = description + 53 for
         * every suffix: aircondition 2131624717 + 53 = 2131624770 and wind 2131624766 + 53 =
         * 2131624819.
         */
        public static final int sound_label_aircondition = 2131624770;

        public static final int sound_label_airplane = 2131624771;

        public static final int sound_label_amazon = 2131624772;

        public static final int sound_label_beach = 2131624773;

        public static final int sound_label_birds = 2131624774;

        public static final int sound_label_boat = 2131624775;

        public static final int sound_label_brook = 2131624776;

        public static final int sound_label_cars = 2131624777;

        public static final int sound_label_cat = 2131624778;

        public static final int sound_label_chimes = 2131624779;

        public static final int sound_label_city = 2131624780;

        public static final int sound_label_clock = 2131624781;

        public static final int sound_label_clothesdryer = 2131624782;

        public static final int sound_label_crickets = 2131624783;

        public static final int sound_label_crowd = 2131624784;

        public static final int sound_label_drip = 2131624785;

        public static final int sound_label_fan = 2131624786;

        public static final int sound_label_fan_bathroom = 2131624787;

        public static final int sound_label_fan_box = 2131624788;

        public static final int sound_label_fire = 2131624789;

        public static final int sound_label_frogs = 2131624790;

        public static final int sound_label_hairdryer = 2131624791;

        public static final int sound_label_heartbeat = 2131624792;

        public static final int sound_label_lake = 2131624793;

        public static final int sound_label_noise_blue = 2131624794;

        public static final int sound_label_noise_brown = 2131624795;

        public static final int sound_label_noise_gray = 2131624796;

        public static final int sound_label_noise_pink = 2131624797;

        public static final int sound_label_noise_violet = 2131624798;

        public static final int sound_label_noise_white = 2131624799;

        public static final int sound_label_ocean = 2131624800;

        public static final int sound_label_rain_car = 2131624801;

        public static final int sound_label_rain_extreme = 2131624802;

        public static final int sound_label_rain_heavy = 2131624803;

        public static final int sound_label_rain_lake = 2131624804;

        public static final int sound_label_rain_light = 2131624805;

        public static final int sound_label_rain_metal = 2131624806;

        public static final int sound_label_rain_storm = 2131624807;

        public static final int sound_label_rain_tent = 2131624808;

        public static final int sound_label_shower = 2131624809;

        public static final int sound_label_sprinkler = 2131624810;

        public static final int sound_label_stream = 2131624811;

        public static final int sound_label_thunder = 2131624812;

        public static final int sound_label_tibetanbowl = 2131624813;

        public static final int sound_label_train = 2131624814;

        public static final int sound_label_vacuum = 2131624815;

        public static final int sound_label_washer = 2131624816;

        public static final int sound_label_water = 2131624817;

        public static final int sound_label_waterfall = 2131624818;

        public static final int sound_label_wind = 2131624819;

        /**
         * sound_or_mix, at 2131624820, sits between the last label (2131624819) and the first
         * title (2131624821). It is why title and label values differ by 51 rather than 50.
         */
        public static final int sound_or_mix = 2131624820;

        /**
         * The 50 titles span 2131624821 to 2131624870 in the same suffix order, so title =
         * description + 104 = label + 51. For example, the ocean description 2131624747 gives
         * label 2131624800 and title 2131624851.
         */
        public static final int sound_title_aircondition = 2131624821;

        public static final int sound_title_airplane = 2131624822;

        public static final int sound_title_amazon = 2131624823;

        public static final int sound_title_beach = 2131624824;

        public static final int sound_title_birds = 2131624825;

        public static final int sound_title_boat = 2131624826;

        public static final int sound_title_brook = 2131624827;

        public static final int sound_title_cars = 2131624828;

        public static final int sound_title_cat = 2131624829;

        public static final int sound_title_chimes = 2131624830;

        public static final int sound_title_city = 2131624831;

        public static final int sound_title_clock = 2131624832;

        public static final int sound_title_clothesdryer = 2131624833;

        public static final int sound_title_crickets = 2131624834;

        public static final int sound_title_crowd = 2131624835;

        public static final int sound_title_drip = 2131624836;

        public static final int sound_title_fan = 2131624837;

        public static final int sound_title_fan_bathroom = 2131624838;

        public static final int sound_title_fan_box = 2131624839;

        public static final int sound_title_fire = 2131624840;

        public static final int sound_title_frogs = 2131624841;

        public static final int sound_title_hairdryer = 2131624842;

        public static final int sound_title_heartbeat = 2131624843;

        public static final int sound_title_lake = 2131624844;

        public static final int sound_title_noise_blue = 2131624845;

        public static final int sound_title_noise_brown = 2131624846;

        public static final int sound_title_noise_gray = 2131624847;

        public static final int sound_title_noise_pink = 2131624848;

        public static final int sound_title_noise_violet = 2131624849;

        public static final int sound_title_noise_white = 2131624850;

        public static final int sound_title_ocean = 2131624851;

        public static final int sound_title_rain_car = 2131624852;

        public static final int sound_title_rain_extreme = 2131624853;

        public static final int sound_title_rain_heavy = 2131624854;

        public static final int sound_title_rain_lake = 2131624855;

        public static final int sound_title_rain_light = 2131624856;

        public static final int sound_title_rain_metal = 2131624857;

        public static final int sound_title_rain_storm = 2131624858;

        public static final int sound_title_rain_tent = 2131624859;

        public static final int sound_title_shower = 2131624860;

        public static final int sound_title_sprinkler = 2131624861;

        public static final int sound_title_stream = 2131624862;

        public static final int sound_title_thunder = 2131624863;

        public static final int sound_title_tibetanbowl = 2131624864;

        public static final int sound_title_train = 2131624865;

        public static final int sound_title_vacuum = 2131624866;

        public static final int sound_title_washer = 2131624867;

        public static final int sound_title_water = 2131624868;

        public static final int sound_title_waterfall = 2131624869;

        public static final int sound_title_wind = 2131624870;

        public static final int sounds = 2131624871;

        public static final int speed = 2131624872;

        public static final int status_bar_notification_info_overflow = 2131624873;

        public static final int stop = 2131624874;

        /**
         * stop is 2131624874 and this constant is 2131624876, so 2131624875 is unnamed in this
         * holder. The last 31 constants, from here through yes, are consecutive.
         */
        public static final int swipe_to_dismiss = 2131624876;

        public static final int tap_to_download = 2131624877;

        public static final int tap_to_open_site = 2131624878;

        public static final int tap_to_open_store = 2131624879;

        public static final int thread_summary = 2131624880;

        public static final int thread_title = 2131624881;

        public static final int time_24_summary = 2131624882;

        public static final int time_24_title = 2131624883;

        public static final int timer_title = 2131624884;

        /**
         * Its value 2131624885 sits between timer_title (2131624884) and update (2131624886) and
         * keeps the final run unbroken; value order, not name order, fixes where it falls.
         */
        public static final int zenvira_url = 2131624885;

        public static final int update = 2131624886;

        public static final int update_market = 2131624887;

        public static final int upgrade_app = 2131624888;

        public static final int upgrade_summary_full = 2131624889;

        public static final int upgrade_summary_pro = 2131624890;

        public static final int value_5_min = 2131624891;

        public static final int variance = 2131624892;

        public static final int view_on_market = 2131624893;

        public static final int visit_website = 2131624894;

        public static final int visualize_on_youtube = 2131624895;

        public static final int volume = 2131624896;

        public static final int volume_summary = 2131624897;

        public static final int volume_title = 2131624898;

        public static final int warning_background_audio_text = 2131624899;

        public static final int warning_background_audio_title = 2131624900;

        public static final int warning_missing_sounds = 2131624901;

        public static final int warning_scene_exists = 2131624902;

        public static final int web_info = 2131624903;

        public static final int website = 2131624904;

        public static final int website_url_format = 2131624905;

        /**
         * Highest value in StringRes and in all four holders, 2131624906. The gap to
         * Integer.MAX_VALUE, 2147483647, is 15858741, so int arithmetic on these constants
         * overflows only if a caller adds more than that.
         */
        public static final int yes = 2131624906;
    }

    /**
     * Holds 111 constants from 2131427328 to 2131427443. That span covers 116 integers, so five
     * are bound to no name here, spread over four gaps. All values lie below StringRes and above
     * IdRes, so a LayoutRes value never equals a value from another holder.
     */
    public static final class LayoutRes {

        /**
         * The first 27 constants, through abc_tooltip at 2131427354, are consecutive starting from
         * the holder's lowest value 2131427328; within that run the k-th constant is 2131427328 +
         * k.
         */
        public static final int abc_action_bar_title_item = 2131427328;

        public static final int abc_action_bar_up_container = 2131427329;

        public static final int abc_action_menu_item_layout = 2131427330;

        public static final int abc_action_menu_layout = 2131427331;

        public static final int abc_action_mode_bar = 2131427332;

        public static final int abc_action_mode_close_item_material = 2131427333;

        public static final int abc_activity_chooser_view = 2131427334;

        public static final int abc_activity_chooser_view_list_item = 2131427335;

        public static final int abc_alert_dialog_button_bar_material = 2131427336;

        public static final int abc_alert_dialog_material = 2131427337;

        public static final int abc_alert_dialog_title_material = 2131427338;

        public static final int abc_dialog_title_material = 2131427339;

        public static final int abc_expanded_menu_layout = 2131427340;

        public static final int abc_list_menu_item_checkbox = 2131427341;

        public static final int abc_list_menu_item_icon = 2131427342;

        public static final int abc_list_menu_item_layout = 2131427343;

        public static final int abc_list_menu_item_radio = 2131427344;

        public static final int abc_popup_menu_header_item_layout = 2131427345;

        public static final int abc_popup_menu_item_layout = 2131427346;

        public static final int abc_screen_content_include = 2131427347;

        public static final int abc_screen_simple = 2131427348;

        public static final int abc_screen_simple_overlay_action_mode = 2131427349;

        public static final int abc_screen_toolbar = 2131427350;

        public static final int abc_search_dropdown_item_icons_2line = 2131427351;

        public static final int abc_search_view = 2131427352;

        public static final int abc_select_dialog_material = 2131427353;

        public static final int abc_tooltip = 2131427354;

        /**
         * abc_tooltip is 2131427354 and this constant is 2131427356, leaving 2131427355 unnamed in
         * LayoutRes.
         */
        public static final int activity_web = 2131427356;

        public static final int app_chooser = 2131427357;

        public static final int app_chooser_item = 2131427358;

        public static final int appirater = 2131427359;

        public static final int avatar_preference = 2131427360;

        public static final int browser_actions_context_menu_page = 2131427361;

        public static final int browser_actions_context_menu_row = 2131427362;

        public static final int cast_presentation = 2131427363;

        public static final int com_facebook_activity_layout = 2131427364;

        public static final int com_facebook_device_auth_dialog_fragment = 2131427365;

        public static final int com_facebook_login_fragment = 2131427366;

        public static final int com_facebook_smart_device_dialog_fragment = 2131427367;

        public static final int com_facebook_tooltip_bubble = 2131427368;

        /**
         * The previous constant is 2131427368 and this one is 2131427370, so 2131427369 is bound
         * to no name in this holder.
         */
        public static final int design_bottom_navigation_item = 2131427370;

        public static final int design_bottom_sheet_dialog = 2131427371;

        public static final int design_layout_snackbar = 2131427372;

        public static final int design_layout_snackbar_include = 2131427373;

        public static final int design_layout_tab_icon = 2131427374;

        public static final int design_layout_tab_text = 2131427375;

        /**
         * LayoutRes.design_menu_item_action_area is 2131427376, while IdRes uses the same simple
         * name for 2131230859. Passing one where the other is expected compiles without error
         * because both are plain int, so the holder prefix is the only guard.
         */
        public static final int design_menu_item_action_area = 2131427376;

        public static final int design_navigation_item = 2131427377;

        public static final int design_navigation_item_header = 2131427378;

        public static final int design_navigation_item_separator = 2131427379;

        public static final int design_navigation_item_subheader = 2131427380;

        public static final int design_navigation_menu = 2131427381;

        public static final int design_navigation_menu_item = 2131427382;

        public static final int design_text_input_password_icon = 2131427383;

        public static final int download_row = 2131427384;

        /**
         * download_row is 2131427384 and this constant is 2131427387, so 2131427385 and 2131427386
         * are unnamed here, the widest break in LayoutRes.
         */
        public static final int facebook_preference = 2131427387;

        public static final int fblike_preference = 2131427388;

        /**
         * fblike_preference is 2131427388 and fragment_layout is 2131427390, so 2131427389 is
         * unnamed in this holder.
         */
        public static final int fragment_layout = 2131427390;

        /**
         * The six generator layouts take the consecutive values 2131427391 (beat) to 2131427396
         * (tone), in name order: beat, control_view, inapp_activity, main_content, noise, tone.
         */
        public static final int generator_beat = 2131427391;

        public static final int generator_control_view = 2131427392;

        public static final int generator_inapp_activity = 2131427393;

        public static final int generator_main_content = 2131427394;

        public static final int generator_noise = 2131427395;

        public static final int generator_tone = 2131427396;

        public static final int loading_view = 2131427397;

        public static final int logo_button = 2131427398;

        /**
         * The six send-button layouts are consecutive from 2131427399, blue variants first and
         * white variants after. For each size the white value is the blue value + 3: blue_large
         * 2131427399 + 3 = white_large 2131427402, and blue_small 2131427401 + 3 = white_small
         * 2131427404.
         */
        public static final int messenger_button_send_blue_large = 2131427399;

        public static final int messenger_button_send_blue_round = 2131427400;

        public static final int messenger_button_send_blue_small = 2131427401;

        public static final int messenger_button_send_white_large = 2131427402;

        public static final int messenger_button_send_white_round = 2131427403;

        public static final int messenger_button_send_white_small = 2131427404;

        public static final int mr_chooser_dialog = 2131427405;

        public static final int mr_chooser_list_item = 2131427406;

        public static final int mr_controller_material_dialog_b = 2131427407;

        public static final int mr_controller_volume_item = 2131427408;

        /**
         * LayoutRes.mr_playback_control is 2131427409, while IdRes.mr_playback_control is
         * 2131230964. Both are int, so a mixed-up holder still compiles, and only the qualified
         * name shows which one is meant.
         */
        public static final int mr_playback_control = 2131427409;

        /**
         * LayoutRes.mr_volume_control (2131427410) and IdRes.mr_volume_control (2131230966) share
         * a name but not a value; code must pick the holder that matches how the value is used.
         */
        public static final int mr_volume_control = 2131427410;

        public static final int notification_action = 2131427411;

        public static final int notification_action_tombstone = 2131427412;

        public static final int notification_media_action = 2131427413;

        public static final int notification_media_cancel_action = 2131427414;

        /**
         * The big_media layouts run base 2131427415, custom 2131427416, narrow 2131427417,
         * narrow_custom 2131427418. Both the plain and the narrow variant have their custom form
         * at value + 1, and narrow is base + 2.
         */
        public static final int notification_template_big_media = 2131427415;

        public static final int notification_template_big_media_custom = 2131427416;

        public static final int notification_template_big_media_narrow = 2131427417;

        public static final int notification_template_big_media_narrow_custom = 2131427418;

        public static final int notification_template_custom_big = 2131427419;

        public static final int notification_template_icon_group = 2131427420;

        public static final int notification_template_lines_media = 2131427421;

        public static final int notification_template_media = 2131427422;

        public static final int notification_template_media_custom = 2131427423;

        public static final int notification_template_part_chronometer = 2131427424;

        public static final int notification_template_part_time = 2131427425;

        public static final int postcard_activity = 2131427426;

        public static final int rateview = 2131427427;

        public static final int rateview_activity = 2131427428;

        /**
         * The seven recorder layouts are consecutive, 2131427429 (recorder_activity) to 2131427435
         * (recorder_sound), in name order.
         */
        public static final int recorder_activity = 2131427429;

        public static final int recorder_details = 2131427430;

        public static final int recorder_map = 2131427431;

        public static final int recorder_map_amazon = 2131427432;

        public static final int recorder_map_amazon_fragment = 2131427433;

        public static final int recorder_photo = 2131427434;

        public static final int recorder_sound = 2131427435;

        /**
         * seek_bar_preference (2131427436) and seek_bar_preference_light (2131427437) are
         * adjacent, so the light variant is the base + 1 while the pair stays together.
         */
        public static final int seek_bar_preference = 2131427436;

        public static final int seek_bar_preference_light = 2131427437;

        public static final int select_dialog_item_material = 2131427438;

        public static final int select_dialog_multichoice_material = 2131427439;

        public static final int select_dialog_singlechoice_material = 2131427440;

        public static final int splash_activity = 2131427441;

        public static final int stepper_view = 2131427442;

        /**
         * Highest value in LayoutRes, 2131427443. It closes a run of 54 consecutive values that
         * started at fragment_layout, 2131427390.
         */
        public static final int support_simple_spinner_dropdown_item = 2131427443;
    }

    /**
     * Holds 331 constants from 2131230721 to 2131231098. That span covers 378 integers, so 47 are
     * bound to no name here, spread over 19 gaps, more than in any other holder. Names here differ
     * in letter case, and Java names are case-sensitive, so pairs such as TitleLabel and
     * titleLabel are separate constants with separate values.
     */
    public static final class IdRes {

        public static final int ActionButton = 2131230721;

        public static final int BackButton = 2131230722;

        public static final int ButtonContainer = 2131230723;

        /**
         * ButtonContainer is 2131230723 and CancelButton is 2131230725, so 2131230724 is unnamed
         * in IdRes.
         */
        public static final int CancelButton = 2131230725;

        public static final int DescriptionField = 2131230726;

        public static final int DetailSwitcher = 2131230727;

        /**
         * FragmentContainer is 2131230729, while the lower-case fragmentContainer declared later
         * is 2131230900. The two differ only in the case of the first letter, so a mistyped
         * capital still compiles and silently refers to the other value. The value before this
         * one, 2131230728, is unnamed.
         */
        public static final int FragmentContainer = 2131230729;

        public static final int LabelContainer = 2131230730;

        /**
         * LabelContainer is 2131230730 and LocationButton is 2131230732, so 2131230731 is unnamed
         * here.
         */
        public static final int LocationButton = 2131230732;

        public static final int LocationGroup = 2131230733;

        public static final int LocationLabel = 2131230734;

        /**
         * LocationLabel is 2131230734 and MapContainer is 2131230736, leaving 2131230735 unnamed
         * in IdRes.
         */
        public static final int MapContainer = 2131230736;

        public static final int MapIndicator = 2131230737;

        public static final int MapView = 2131230738;

        /**
         * MapView is 2131230738 and Menu_Reset is 2131230743, so four integers, 2131230739 to
         * 2131230742, are unnamed. Menu_Reset and Menu_Save are adjacent at 2131230743 and
         * 2131230744.
         */
        public static final int Menu_Reset = 2131230743;

        public static final int Menu_Save = 2131230744;

        /**
         * Menu_Save is 2131230744 and NavButtons is 2131230746, so 2131230745 is unnamed in this
         * holder.
         */
        public static final int NavButtons = 2131230746;

        public static final int NextButton = 2131230747;

        public static final int PhotoView = 2131230748;

        public static final int ProgressBar = 2131230749;

        public static final int RateViewBackground = 2131230750;

        public static final int RatingBar = 2131230751;

        public static final int RatingView = 2131230752;

        public static final int RecordButton = 2131230753;

        public static final int RecordLabel = 2131230754;

        /**
         * RecordLabel is 2131230754 and TextContainer is 2131230757, so 2131230755 and 2131230756
         * are unnamed here.
         */
        public static final int TextContainer = 2131230757;

        /**
         * TipLabel is 2131230758, while tipLabel later in the holder is 2131231068; only the case
         * of the first letter tells them apart.
         */
        public static final int TipLabel = 2131230758;

        public static final int TitleField = 2131230759;

        /**
         * TitleLabel is 2131230760, while titleLabel later in the holder is 2131231071. A lookup
         * written with the wrong case still compiles and resolves to the other value.
         */
        public static final int TitleLabel = 2131230760;

        public static final int TitleSwitcher = 2131230761;

        public static final int ViewPager = 2131230762;

        public static final int action0 = 2131230763;

        public static final int action_bar = 2131230764;

        public static final int action_bar_activity_content = 2131230765;

        public static final int action_bar_container = 2131230766;

        public static final int action_bar_root = 2131230767;

        public static final int action_bar_spinner = 2131230768;

        public static final int action_bar_subtitle = 2131230769;

        public static final int action_bar_title = 2131230770;

        public static final int action_container = 2131230771;

        public static final int action_context_bar = 2131230772;

        public static final int action_divider = 2131230773;

        public static final int action_image = 2131230774;

        public static final int action_menu_divider = 2131230775;

        public static final int action_menu_presenter = 2131230776;

        public static final int action_mode_bar = 2131230777;

        public static final int action_mode_bar_stub = 2131230778;

        public static final int action_mode_close_button = 2131230779;

        public static final int action_text = 2131230780;

        public static final int actions = 2131230781;

        public static final int activity_chooser_view_content = 2131230782;

        public static final int adContainer = 2131230783;

        public static final int add = 2131230784;

        public static final int adjust_height = 2131230785;

        public static final int adjust_width = 2131230786;

        /**
         * adjust_width is 2131230786 and alertTitle is 2131230790, so three integers, 2131230787
         * to 2131230789, are unnamed in IdRes.
         */
        public static final int alertTitle = 2131230790;

        public static final int alignBounds = 2131230791;

        public static final int alignMargins = 2131230792;

        /**
         * IdRes.always is 2131230794, while StringRes.always is 2131623995. The value before it,
         * 2131230793, is unnamed in this holder.
         */
        public static final int always = 2131230794;

        public static final int animationContainer = 2131230795;

        public static final int appirater_cancel_button = 2131230796;

        public static final int appirater_message_area = 2131230797;

        public static final int appirater_rate_button = 2131230798;

        public static final int appirater_rate_later_button = 2131230799;

        public static final int async = 2131230800;

        public static final int audioView = 2131230801;

        public static final int auto = 2131230802;

        /**
         * IdRes.automatic is 2131230803; StringRes.automatic is 2131624047. Both names resolve
         * only through their holder.
         */
        public static final int automatic = 2131230803;

        public static final int beatWidget = 2131230804;

        public static final int beginning = 2131230805;

        public static final int bevel = 2131230806;

        public static final int blocking = 2131230807;

        /**
         * The colour label ids are spread out: blueLabel 2131230808, brownLabel 2131230811,
         * pinkLabel 2131230988, violetLabel 2131231090, whiteLabel 2131231095. Other ids sit
         * between them, so code that handles all five must list them by name rather than step from
         * one to the next.
         */
        public static final int blueLabel = 2131230808;

        public static final int bottom = 2131230809;

        public static final int box_count = 2131230810;

        public static final int brownLabel = 2131230811;

        public static final int browser_actions_header_text = 2131230812;

        public static final int browser_actions_menu_item_icon = 2131230813;

        public static final int browser_actions_menu_item_text = 2131230814;

        public static final int browser_actions_menu_items = 2131230815;

        public static final int browser_actions_menu_view = 2131230816;

        public static final int button = 2131230817;

        public static final int buttonPanel = 2131230818;

        public static final int buttonText = 2131230819;

        public static final int cancel_action = 2131230820;

        public static final int cancel_button = 2131230821;

        public static final int cast_notification_id = 2131230822;

        public static final int center = 2131230823;

        /**
         * center is 2131230823 and checkbox is 2131230826, so 2131230824 and 2131230825 are
         * unnamed here.
         */
        public static final int checkbox = 2131230826;

        public static final int chronometer = 2131230827;

        public static final int clickRemove = 2131230828;

        /**
         * clickRemove is 2131230828 and collapseActionView is 2131230831, leaving 2131230829 and
         * 2131230830 unnamed in IdRes.
         */
        public static final int collapseActionView = 2131230831;

        public static final int colorLabelGroup = 2131230832;

        public static final int colorWidget = 2131230833;

        public static final int com_facebook_body_frame = 2131230834;

        public static final int com_facebook_button_xout = 2131230835;

        public static final int com_facebook_device_auth_instructions = 2131230836;

        public static final int com_facebook_fragment_container = 2131230837;

        public static final int com_facebook_login_fragment_progress_bar = 2131230838;

        public static final int com_facebook_smart_instructions_0 = 2131230839;

        public static final int com_facebook_smart_instructions_or = 2131230840;

        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131230841;

        public static final int com_facebook_tooltip_bubble_view_text_body = 2131230842;

        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131230843;

        public static final int confirmation_code = 2131230844;

        public static final int container = 2131230845;

        public static final int contentPanel = 2131230846;

        public static final int contentRoot = 2131230847;

        /**
         * contentRoot is 2131230847 and controlGroup is 2131230849, so 2131230848 is unnamed here.
         */
        public static final int controlGroup = 2131230849;

        public static final int coordinator = 2131230850;

        public static final int custom = 2131230851;

        public static final int customPanel = 2131230852;

        public static final int dark = 2131230853;

        public static final int decor_content_parent = 2131230854;

        public static final int default_activity_button = 2131230855;

        public static final int descriptionContainer = 2131230856;

        public static final int descriptionLabel = 2131230857;

        public static final int design_bottom_sheet = 2131230858;

        public static final int design_menu_item_action_area = 2131230859;

        public static final int design_menu_item_action_area_stub = 2131230860;

        public static final int design_menu_item_text = 2131230861;

        public static final int design_navigation_view = 2131230862;

        public static final int dimView = 2131230863;

        public static final int disableHome = 2131230864;

        public static final int display_always = 2131230865;

        public static final int edit_query = 2131230866;

        public static final int end = 2131230867;

        public static final int end_padder = 2131230868;

        /**
         * The widest break in IdRes: end_padder is 2131230868 and this constant is 2131230887, so
         * eighteen integers, 2131230869 to 2131230886, are bound to no name in this holder.
         */
        public static final int expand_activities_button = 2131230887;

        public static final int expanded_menu = 2131230888;

        public static final int fblike_button = 2131230889;

        public static final int fblogin_button = 2131230890;

        public static final int fill = 2131230891;

        /**
         * fill is 2131230891 and fixed is 2131230895, so 2131230892 to 2131230894 are unnamed
         * here.
         */
        public static final int fixed = 2131230895;

        /**
         * fixed is 2131230895 and flingRemove is 2131230898, leaving 2131230896 and 2131230897
         * unnamed. From here a run of 110 consecutive values reaches screen at 2131231007.
         */
        public static final int flingRemove = 2131230898;

        public static final int forever = 2131230899;

        /**
         * fragmentContainer is 2131230900; see FragmentContainer at 2131230729 for the capitalised
         * form with a different value.
         */
        public static final int fragmentContainer = 2131230900;

        /**
         * The generator widget ids are not grouped: beatWidget 2131230804, colorWidget 2131230833,
         * frequencyWidget 2131230901, highCutWidget 2131230903, lowCutWidget 2131230936. Code that
         * walks all of them must name each one.
         */
        public static final int frequencyWidget = 2131230901;

        public static final int ghost_view = 2131230902;

        public static final int highCutWidget = 2131230903;

        public static final int home = 2131230904;

        public static final int homeAsUp = 2131230905;

        public static final int horizontal = 2131230906;

        public static final int hybrid = 2131230907;

        public static final int icon = 2131230908;

        public static final int icon_group = 2131230909;

        public static final int icon_only = 2131230910;

        public static final int ifRoom = 2131230911;

        public static final int image = 2131230912;

        public static final int imageContainer = 2131230913;

        public static final int imageView = 2131230914;

        public static final int imageViewAvatar = 2131230915;

        public static final int info = 2131230916;

        public static final int inline = 2131230917;

        public static final int italic = 2131230918;

        public static final int item_touch_helper_previous_elevation = 2131230919;

        public static final int label = 2131230920;

        public static final int labelGroup = 2131230921;

        public static final int labelView = 2131230922;

        public static final int large = 2131230923;

        public static final int largeLabel = 2131230924;

        public static final int left = 2131230925;

        public static final int light = 2131230926;

        /**
         * line1 is 2131230927 and line3 is 2131230928, so line1 + 1 lands on line3; no constant in
         * IdRes is named line2.
         */
        public static final int line1 = 2131230927;

        public static final int line3 = 2131230928;

        public static final int listMode = 2131230929;

        public static final int list_item = 2131230930;

        public static final int loadingLabel = 2131230931;

        public static final int loadingProgress = 2131230932;

        public static final int loadingView = 2131230933;

        public static final int logoButtonContainer = 2131230934;

        public static final int logoImage = 2131230935;

        public static final int lowCutWidget = 2131230936;

        public static final int masked = 2131230937;

        public static final int media_actions = 2131230938;

        public static final int message = 2131230939;

        public static final int messenger_send_button = 2131230940;

        public static final int middle = 2131230941;

        public static final int mini = 2131230942;

        public static final int minusButton = 2131230943;

        public static final int miter = 2131230944;

        public static final int mr_art = 2131230945;

        public static final int mr_chooser_list = 2131230946;

        public static final int mr_chooser_route_desc = 2131230947;

        public static final int mr_chooser_route_icon = 2131230948;

        public static final int mr_chooser_route_name = 2131230949;

        public static final int mr_chooser_title = 2131230950;

        public static final int mr_close = 2131230951;

        public static final int mr_control_divider = 2131230952;

        public static final int mr_control_playback_ctrl = 2131230953;

        public static final int mr_control_subtitle = 2131230954;

        public static final int mr_control_title = 2131230955;

        public static final int mr_control_title_container = 2131230956;

        public static final int mr_custom_control = 2131230957;

        public static final int mr_default_control = 2131230958;

        public static final int mr_dialog_area = 2131230959;

        public static final int mr_expandable_area = 2131230960;

        public static final int mr_group_expand_collapse = 2131230961;

        public static final int mr_media_main_control = 2131230962;

        public static final int mr_name = 2131230963;

        public static final int mr_playback_control = 2131230964;

        public static final int mr_title_bar = 2131230965;

        public static final int mr_volume_control = 2131230966;

        public static final int mr_volume_group_list = 2131230967;

        public static final int mr_volume_item_icon = 2131230968;

        public static final int mr_volume_slider = 2131230969;

        public static final int multiply = 2131230970;

        public static final int navigation_header_container = 2131230971;

        /**
         * IdRes.never is 2131230972, against StringRes.never at 2131624553.
         */
        public static final int never = 2131230972;

        public static final int never_display = 2131230973;

        /**
         * IdRes.none is 2131230974, against StringRes.none at 2131624557.
         */
        public static final int none = 2131230974;

        public static final int normal = 2131230975;

        public static final int notification_background = 2131230976;

        public static final int notification_main_column = 2131230977;

        public static final int notification_main_column_container = 2131230978;

        public static final int onDown = 2131230979;

        public static final int onLongPress = 2131230980;

        public static final int onMove = 2131230981;

        public static final int open_graph = 2131230982;

        public static final int page = 2131230983;

        public static final int parallax = 2131230984;

        public static final int parentPanel = 2131230985;

        public static final int parent_matrix = 2131230986;

        /**
         * IdRes.pin is 2131230987, while DrawableRes.pin is 2131165621. Both are plain int, so the
         * holder prefix is what keeps one from being used in place of the other.
         */
        public static final int pin = 2131230987;

        public static final int pinkLabel = 2131230988;

        public static final int playButton = 2131230989;

        public static final int playTimeLabel = 2131230990;

        public static final int plusButton = 2131230991;

        public static final int postcardView = 2131230992;

        public static final int progress_bar = 2131230993;

        public static final int progress_circular = 2131230994;

        public static final int progress_horizontal = 2131230995;

        public static final int radio = 2131230996;

        public static final int recyclerView = 2131230997;

        public static final int right = 2131230998;

        public static final int right_icon = 2131230999;

        public static final int right_side = 2131231000;

        public static final int root = 2131231001;

        public static final int round = 2131231002;

        public static final int satellite = 2131231003;

        public static final int save_image_matrix = 2131231004;

        public static final int save_non_transition_alpha = 2131231005;

        public static final int save_scale_type = 2131231006;

        public static final int screen = 2131231007;

        /**
         * screen is 2131231007 and scrollIndicatorDown is 2131231009, so 2131231008 is unnamed
         * here. The Down and Up indicators are adjacent, with Up = Down + 1.
         */
        public static final int scrollIndicatorDown = 2131231009;

        public static final int scrollIndicatorUp = 2131231010;

        public static final int scrollView = 2131231011;

        public static final int scrollable = 2131231012;

        public static final int search_badge = 2131231013;

        public static final int search_bar = 2131231014;

        public static final int search_button = 2131231015;

        public static final int search_close_btn = 2131231016;

        public static final int search_edit_frame = 2131231017;

        public static final int search_go_btn = 2131231018;

        public static final int search_mag_icon = 2131231019;

        public static final int search_plate = 2131231020;

        public static final int search_src_text = 2131231021;

        public static final int search_voice_btn = 2131231022;

        public static final int seekBar = 2131231023;

        public static final int seekBarPrefBarContainer = 2131231024;

        public static final int seekBarPrefUnitsLeft = 2131231025;

        public static final int seekBarPrefUnitsRight = 2131231026;

        public static final int seekBarPrefValue = 2131231027;

        public static final int select_dialog_listview = 2131231028;

        public static final int shareItem = 2131231029;

        public static final int shortcut = 2131231030;

        public static final int showCustom = 2131231031;

        public static final int showHome = 2131231032;

        public static final int showTitle = 2131231033;

        public static final int small = 2131231034;

        public static final int smallLabel = 2131231035;

        public static final int snackbar_action = 2131231036;

        public static final int snackbar_text = 2131231037;

        /**
         * snackbar_text is 2131231037 and spacer is 2131231039, so 2131231038 is unnamed in this
         * holder.
         */
        public static final int spacer = 2131231039;

        public static final int splashFooter = 2131231040;

        public static final int splashImage = 2131231041;

        public static final int split_action_bar = 2131231042;

        public static final int src_atop = 2131231043;

        public static final int src_in = 2131231044;

        public static final int src_over = 2131231045;

        public static final int standard = 2131231046;

        public static final int start = 2131231047;

        public static final int status_bar_latest_event_content = 2131231048;

        /**
         * The three stepper ids are consecutive: next 2131231049, prev 2131231050, value label
         * 2131231051. Name order puts next before prev, so prev is next + 1.
         */
        public static final int stepperNextButton = 2131231049;

        public static final int stepperPrevButton = 2131231050;

        public static final int stepperValueLabel = 2131231051;

        public static final int submenuarrow = 2131231052;

        public static final int submit_area = 2131231053;

        /**
         * submit_area is 2131231053 and tabGroup is 2131231055, leaving 2131231054 unnamed here.
         */
        public static final int tabGroup = 2131231055;

        public static final int tabMode = 2131231056;

        public static final int tag_transition_group = 2131231057;

        public static final int terrain = 2131231058;

        /**
         * text is 2131231059 and text2 is 2131231060, so text2 = text + 1 while the two stay
         * adjacent.
         */
        public static final int text = 2131231059;

        public static final int text2 = 2131231060;

        public static final int textSpacerNoButtons = 2131231061;

        public static final int textSpacerNoTitle = 2131231062;

        public static final int text_input_password_toggle = 2131231063;

        public static final int textinput_counter = 2131231064;

        public static final int textinput_error = 2131231065;

        /**
         * textinput_error is 2131231065 and time is 2131231067, so 2131231066 is unnamed in IdRes.
         * From time, the last 32 constants of the holder are consecutive.
         */
        public static final int time = 2131231067;

        public static final int tipLabel = 2131231068;

        public static final int title = 2131231069;

        public static final int titleDividerNoCustom = 2131231070;

        public static final int titleLabel = 2131231071;

        public static final int titleText = 2131231072;

        public static final int title_template = 2131231073;

        public static final int toolbar = 2131231074;

        public static final int top = 2131231075;

        public static final int topPanel = 2131231076;

        public static final int touch_outside = 2131231077;

        public static final int transition_current_scene = 2131231078;

        public static final int transition_layout_save = 2131231079;

        public static final int transition_position = 2131231080;

        public static final int transition_scene_layoutid_cache = 2131231081;

        public static final int transition_transform = 2131231082;

        public static final int uniform = 2131231083;

        public static final int unknown = 2131231084;

        public static final int up = 2131231085;

        public static final int useLogo = 2131231086;

        public static final int valueLabel = 2131231087;

        public static final int vertical = 2131231088;

        public static final int view_offset_helper = 2131231089;

        public static final int violetLabel = 2131231090;

        public static final int visible = 2131231091;

        public static final int volumeView = 2131231092;

        public static final int volume_item_container = 2131231093;

        public static final int webView = 2131231094;

        public static final int whiteLabel = 2131231095;

        public static final int wide = 2131231096;

        public static final int withText = 2131231097;

        /**
         * Highest value in IdRes, 2131231098, the end of the 32-value run that started at time
         * (2131231067).
         */
        public static final int wrap_content = 2131231098;
    }

    /**
     * Holds 436 constants from 2131165190 to 2131165635, the lowest range of the four holders.
     * That span covers 446 integers, so ten are unnamed here, in three gaps. Its top value is
     * 65086 below the IdRes floor of 2131230721.
     */
    public static final class DrawableRes {

        /**
         * Lowest value in DrawableRes and in all four holders. The first 93 constants, through
         * abc_vector_test at 2131165282, are consecutive from here.
         */
        public static final int ab_btn_background_blue = 2131165190;

        public static final int ab_btn_background_transition_blue = 2131165191;

        public static final int ab_btn_background_yellow = 2131165192;

        public static final int ab_btn_disabled = 2131165193;

        public static final int ab_btn_focused_blue = 2131165194;

        public static final int ab_btn_longpressed_blue = 2131165195;

        public static final int ab_btn_pressed_blue = 2131165196;

        public static final int ab_solid_dark_holo = 2131165197;

        public static final int ab_solid_dark_holo_opaque = 2131165198;

        public static final int abc_ab_share_pack_mtrl_alpha = 2131165199;

        public static final int abc_action_bar_item_background_material = 2131165200;

        public static final int abc_btn_borderless_material = 2131165201;

        public static final int abc_btn_check_material = 2131165202;

        /**
         * The numeric suffixes 000 and 015 are part of the names, not offsets: the two check-mark
         * frames are adjacent values, 2131165203 and 2131165204.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165203;

        public static final int abc_btn_check_to_on_mtrl_015 = 2131165204;

        public static final int abc_btn_colored_material = 2131165205;

        public static final int abc_btn_default_mtrl_shape = 2131165206;

        public static final int abc_btn_radio_material = 2131165207;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165208;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165209;

        /**
         * The suffixes 00001 and 00012 differ by 11, but the values 2131165210 and 2131165211
         * differ by 1, so a frame number must not be added to the first value.
         */
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165210;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165211;

        public static final int abc_cab_background_internal_bg = 2131165212;

        public static final int abc_cab_background_top_material = 2131165213;

        public static final int abc_cab_background_top_mtrl_alpha = 2131165214;

        public static final int abc_control_background_material = 2131165215;

        public static final int abc_dialog_material_background = 2131165216;

        public static final int abc_edit_text_material = 2131165217;

        public static final int abc_ic_ab_back_material = 2131165218;

        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165219;

        public static final int abc_ic_clear_material = 2131165220;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165221;

        public static final int abc_ic_go_search_api_material = 2131165222;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165223;

        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165224;

        public static final int abc_ic_menu_overflow_alpha = 2131165225;

        public static final int abc_ic_menu_overflow_material = 2131165226;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165227;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165228;

        public static final int abc_ic_menu_share_mtrl_alpha = 2131165229;

        public static final int abc_ic_search_api_material = 2131165230;

        /**
         * The star icons run full 16, 36 and 48 at 2131165231 to 2131165233 and the half stars at
         * 2131165234 to 2131165236, so for each size the half star is the full star + 3.
         */
        public static final int abc_ic_star_black_16dp = 2131165231;

        public static final int abc_ic_star_black_36dp = 2131165232;

        public static final int abc_ic_star_black_48dp = 2131165233;

        public static final int abc_ic_star_half_black_16dp = 2131165234;

        public static final int abc_ic_star_half_black_36dp = 2131165235;

        public static final int abc_ic_star_half_black_48dp = 2131165236;

        public static final int abc_ic_voice_search_api_material = 2131165237;

        public static final int abc_item_background_holo_dark = 2131165238;

        public static final int abc_item_background_holo_light = 2131165239;

        public static final int abc_list_divider_mtrl_alpha = 2131165240;

        public static final int abc_list_focused_holo = 2131165241;

        public static final int abc_list_longpressed_holo = 2131165242;

        public static final int abc_list_pressed_holo_dark = 2131165243;

        public static final int abc_list_pressed_holo_light = 2131165244;

        public static final int abc_list_selector_background_transition_holo_dark = 2131165245;

        public static final int abc_list_selector_background_transition_holo_light = 2131165246;

        public static final int abc_list_selector_disabled_holo_dark = 2131165247;

        public static final int abc_list_selector_disabled_holo_light = 2131165248;

        public static final int abc_list_selector_holo_dark = 2131165249;

        public static final int abc_list_selector_holo_light = 2131165250;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165251;

        public static final int abc_popup_background_mtrl_mult = 2131165252;

        public static final int abc_ratingbar_indicator_material = 2131165253;

        public static final int abc_ratingbar_material = 2131165254;

        public static final int abc_ratingbar_small_material = 2131165255;

        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165256;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165257;

        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165258;

        public static final int abc_scrubber_primary_mtrl_alpha = 2131165259;

        public static final int abc_scrubber_track_mtrl_alpha = 2131165260;

        public static final int abc_seekbar_thumb_material = 2131165261;

        public static final int abc_seekbar_tick_mark_material = 2131165262;

        public static final int abc_seekbar_track_material = 2131165263;

        public static final int abc_spinner_mtrl_am_alpha = 2131165264;

        public static final int abc_spinner_textfield_background_material = 2131165265;

        public static final int abc_switch_thumb_material = 2131165266;

        public static final int abc_switch_track_mtrl_alpha = 2131165267;

        public static final int abc_tab_indicator_material = 2131165268;

        public static final int abc_tab_indicator_mtrl_alpha = 2131165269;

        public static final int abc_text_cursor_material = 2131165270;

        public static final int abc_text_select_handle_left_mtrl_dark = 2131165271;

        public static final int abc_text_select_handle_left_mtrl_light = 2131165272;

        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165273;

        public static final int abc_text_select_handle_middle_mtrl_light = 2131165274;

        public static final int abc_text_select_handle_right_mtrl_dark = 2131165275;

        public static final int abc_text_select_handle_right_mtrl_light = 2131165276;

        public static final int abc_textfield_activated_mtrl_alpha = 2131165277;

        public static final int abc_textfield_default_mtrl_alpha = 2131165278;

        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165279;

        public static final int abc_textfield_search_default_mtrl_alpha = 2131165280;

        public static final int abc_textfield_search_material = 2131165281;

        public static final int abc_vector_test = 2131165282;

        /**
         * abc_vector_test is 2131165282 and this constant is 2131165285, so 2131165283 and
         * 2131165284 are unnamed in DrawableRes. The show_password icon follows at hide + 1.
         */
        public static final int avd_hide_password = 2131165285;

        public static final int avd_show_password = 2131165286;

        /**
         * Plain button shapes come as consecutive triples of base, normal and pressed, so normal =
         * base + 1 and pressed = base + 2: black 2131165287 to 2131165289 and white 2131165314 to
         * 2131165316 follow this pattern, as do the two blue triples.
         */
        public static final int button_rectangle_round_black = 2131165287;

        public static final int button_rectangle_round_black_normal = 2131165288;

        public static final int button_rectangle_round_black_pressed = 2131165289;

        public static final int button_rectangle_round_facebook_blue = 2131165290;

        public static final int button_rectangle_round_facebook_blue_normal = 2131165291;

        public static final int button_rectangle_round_facebook_blue_pressed = 2131165292;

        public static final int button_rectangle_round_google_blue = 2131165293;

        public static final int button_rectangle_round_google_blue_normal = 2131165294;

        public static final int button_rectangle_round_google_blue_pressed = 2131165295;

        /**
         * The green, grey and red shapes interleave a light_border twin after each member, so the
         * steps are 2 instead of 1: green 2131165296, normal 2131165298, pressed 2131165300, with
         * each light_border form at that value + 1. Grey (2131165302) and red (2131165308) repeat
         * the same six-value layout.
         */
        public static final int button_rectangle_round_green = 2131165296;

        public static final int button_rectangle_round_green_light_border = 2131165297;

        public static final int button_rectangle_round_green_normal = 2131165298;

        public static final int button_rectangle_round_green_normal_light_border = 2131165299;

        public static final int button_rectangle_round_green_pressed = 2131165300;

        public static final int button_rectangle_round_green_pressed_light_border = 2131165301;

        public static final int button_rectangle_round_grey = 2131165302;

        public static final int button_rectangle_round_grey_light_border = 2131165303;

        public static final int button_rectangle_round_grey_normal = 2131165304;

        public static final int button_rectangle_round_grey_normal_light_border = 2131165305;

        public static final int button_rectangle_round_grey_pressed = 2131165306;

        public static final int button_rectangle_round_grey_pressed_light_border = 2131165307;

        public static final int button_rectangle_round_red = 2131165308;

        public static final int button_rectangle_round_red_light_border = 2131165309;

        public static final int button_rectangle_round_red_normal = 2131165310;

        public static final int button_rectangle_round_red_normal_light_border = 2131165311;

        public static final int button_rectangle_round_red_pressed = 2131165312;

        public static final int button_rectangle_round_red_pressed_light_border = 2131165313;

        public static final int button_rectangle_round_white = 2131165314;

        public static final int button_rectangle_round_white_normal = 2131165315;

        public static final int button_rectangle_round_white_pressed = 2131165316;

        /**
         * The three numbered cast icons are consecutive, so icon n (0 to 2) is 2131165317 + n,
         * e.g. n = 2 gives 2131165319. The connecting and on icons follow at 2131165320 and
         * 2131165321.
         */
        public static final int cast_ic_notification_0 = 2131165317;

        public static final int cast_ic_notification_1 = 2131165318;

        public static final int cast_ic_notification_2 = 2131165319;

        public static final int cast_ic_notification_connecting = 2131165320;

        public static final int cast_ic_notification_on = 2131165321;

        public static final int cast_presentation_background = 2131165322;

        public static final int cast_presentation_details_background = 2131165323;

        public static final int com_facebook_auth_dialog_background = 2131165324;

        public static final int com_facebook_auth_dialog_cancel_background = 2131165325;

        public static final int com_facebook_auth_dialog_header_background = 2131165326;

        public static final int com_facebook_button_background = 2131165327;

        public static final int com_facebook_button_icon = 2131165328;

        public static final int com_facebook_button_icon_blue = 2131165329;

        public static final int com_facebook_button_icon_white = 2131165330;

        public static final int com_facebook_button_like_background = 2131165331;

        public static final int com_facebook_button_like_icon_selected = 2131165332;

        public static final int com_facebook_button_login_background = 2131165333;

        public static final int com_facebook_button_login_logo = 2131165334;

        public static final int com_facebook_button_login_silver_background = 2131165335;

        public static final int com_facebook_button_send_background = 2131165336;

        public static final int com_facebook_button_send_icon_blue = 2131165337;

        public static final int com_facebook_button_send_icon_white = 2131165338;

        public static final int com_facebook_close = 2131165339;

        public static final int com_facebook_favicon_blue = 2131165340;

        public static final int com_facebook_profile_picture_blank_portrait = 2131165341;

        public static final int com_facebook_profile_picture_blank_square = 2131165342;

        public static final int com_facebook_send_button_icon = 2131165343;

        public static final int com_facebook_tooltip_black_background = 2131165344;

        public static final int com_facebook_tooltip_black_bottomnub = 2131165345;

        public static final int com_facebook_tooltip_black_topnub = 2131165346;

        public static final int com_facebook_tooltip_black_xout = 2131165347;

        public static final int com_facebook_tooltip_blue_background = 2131165348;

        public static final int com_facebook_tooltip_blue_bottomnub = 2131165349;

        public static final int com_facebook_tooltip_blue_topnub = 2131165350;

        public static final int com_facebook_tooltip_blue_xout = 2131165351;

        public static final int common_full_open_on_phone = 2131165352;

        public static final int common_google_signin_btn_icon_dark = 2131165353;

        public static final int common_google_signin_btn_icon_dark_focused = 2131165354;

        public static final int common_google_signin_btn_icon_dark_normal = 2131165355;

        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165356;

        public static final int common_google_signin_btn_icon_disabled = 2131165357;

        public static final int common_google_signin_btn_icon_light = 2131165358;

        public static final int common_google_signin_btn_icon_light_focused = 2131165359;

        public static final int common_google_signin_btn_icon_light_normal = 2131165360;

        public static final int common_google_signin_btn_icon_light_normal_background = 2131165361;

        public static final int common_google_signin_btn_text_dark = 2131165362;

        public static final int common_google_signin_btn_text_dark_focused = 2131165363;

        public static final int common_google_signin_btn_text_dark_normal = 2131165364;

        public static final int common_google_signin_btn_text_dark_normal_background = 2131165365;

        public static final int common_google_signin_btn_text_disabled = 2131165366;

        public static final int common_google_signin_btn_text_light = 2131165367;

        public static final int common_google_signin_btn_text_light_focused = 2131165368;

        public static final int common_google_signin_btn_text_light_normal = 2131165369;

        public static final int common_google_signin_btn_text_light_normal_background = 2131165370;

        public static final int default_photo = 2131165371;

        public static final int default_thumb = 2131165372;

        public static final int design_bottom_navigation_item_background = 2131165373;

        public static final int design_fab_background = 2131165374;

        public static final int design_ic_visibility = 2131165375;

        public static final int design_ic_visibility_off = 2131165376;

        public static final int design_password_eye = 2131165377;

        public static final int design_snackbar_background = 2131165378;

        /**
         * design_snackbar_background is 2131165378 and this constant is 2131165386, so seven
         * integers, 2131165379 to 2131165385, are unnamed in DrawableRes, the widest break in this
         * holder.
         */
        public static final int googleg_disabled_color_18 = 2131165386;

        public static final int googleg_standard_color_18 = 2131165387;

        public static final int greenbar = 2131165388;

        public static final int ic_action_content_remove = 2131165389;

        public static final int ic_action_share = 2131165390;

        public static final int ic_arrow_next = 2131165391;

        public static final int ic_arrow_prev = 2131165392;

        public static final int ic_audiotrack_dark = 2131165393;

        public static final int ic_audiotrack_light = 2131165394;

        public static final int ic_button_minus = 2131165395;

        public static final int ic_button_plus = 2131165396;

        public static final int ic_dialog_close_dark = 2131165397;

        public static final int ic_dialog_close_light = 2131165398;

        /**
         * The sixteen collapse frames take consecutive values, so frame nn (0 to 15) is 2131165399
         * + nn, with frame 15 at 2131165414. The expand frames follow directly, so expand_nn =
         * collapse_nn + 16; for example expand_07 is 2131165406 + 16 = 2131165422.
         */
        public static final int ic_group_collapse_00 = 2131165399;

        public static final int ic_group_collapse_01 = 2131165400;

        public static final int ic_group_collapse_02 = 2131165401;

        public static final int ic_group_collapse_03 = 2131165402;

        public static final int ic_group_collapse_04 = 2131165403;

        public static final int ic_group_collapse_05 = 2131165404;

        public static final int ic_group_collapse_06 = 2131165405;

        public static final int ic_group_collapse_07 = 2131165406;

        public static final int ic_group_collapse_08 = 2131165407;

        public static final int ic_group_collapse_09 = 2131165408;

        public static final int ic_group_collapse_10 = 2131165409;

        public static final int ic_group_collapse_11 = 2131165410;

        public static final int ic_group_collapse_12 = 2131165411;

        public static final int ic_group_collapse_13 = 2131165412;

        public static final int ic_group_collapse_14 = 2131165413;

        public static final int ic_group_collapse_15 = 2131165414;

        /**
         * Expand frame nn is 2131165415 + nn, ending at expand_15 = 2131165430. Code that plays
         * these in order can count up from expand_00 only while all sixteen stay adjacent.
         */
        public static final int ic_group_expand_00 = 2131165415;

        public static final int ic_group_expand_01 = 2131165416;

        public static final int ic_group_expand_02 = 2131165417;

        public static final int ic_group_expand_03 = 2131165418;

        public static final int ic_group_expand_04 = 2131165419;

        public static final int ic_group_expand_05 = 2131165420;

        public static final int ic_group_expand_06 = 2131165421;

        public static final int ic_group_expand_07 = 2131165422;

        public static final int ic_group_expand_08 = 2131165423;

        public static final int ic_group_expand_09 = 2131165424;

        public static final int ic_group_expand_10 = 2131165425;

        public static final int ic_group_expand_11 = 2131165426;

        public static final int ic_group_expand_12 = 2131165427;

        public static final int ic_group_expand_13 = 2131165428;

        public static final int ic_group_expand_14 = 2131165429;

        public static final int ic_group_expand_15 = 2131165430;

        /**
         * Media icons pair up with dark first: pause 2131165431/2131165432, play
         * 2131165433/2131165434, stop 2131165435/2131165436, so light = dark + 1 for each action.
         */
        public static final int ic_media_pause_dark = 2131165431;

        public static final int ic_media_pause_light = 2131165432;

        public static final int ic_media_play_dark = 2131165433;

        public static final int ic_media_play_light = 2131165434;

        public static final int ic_media_stop_dark = 2131165435;

        public static final int ic_media_stop_light = 2131165436;

        /**
         * Connected frames alternate dark and light, so for frame nn (0 to 30) dark = 2131165437 +
         * 2 × nn and light = dark + 1. Frame 30 gives 2131165437 + 60 = 2131165497 dark and
         * 2131165498 light, the end of the 62-value block.
         */
        public static final int ic_mr_button_connected_00_dark = 2131165437;

        public static final int ic_mr_button_connected_00_light = 2131165438;

        public static final int ic_mr_button_connected_01_dark = 2131165439;

        public static final int ic_mr_button_connected_01_light = 2131165440;

        public static final int ic_mr_button_connected_02_dark = 2131165441;

        public static final int ic_mr_button_connected_02_light = 2131165442;

        public static final int ic_mr_button_connected_03_dark = 2131165443;

        public static final int ic_mr_button_connected_03_light = 2131165444;

        public static final int ic_mr_button_connected_04_dark = 2131165445;

        public static final int ic_mr_button_connected_04_light = 2131165446;

        public static final int ic_mr_button_connected_05_dark = 2131165447;

        public static final int ic_mr_button_connected_05_light = 2131165448;

        public static final int ic_mr_button_connected_06_dark = 2131165449;

        public static final int ic_mr_button_connected_06_light = 2131165450;

        public static final int ic_mr_button_connected_07_dark = 2131165451;

        public static final int ic_mr_button_connected_07_light = 2131165452;

        public static final int ic_mr_button_connected_08_dark = 2131165453;

        public static final int ic_mr_button_connected_08_light = 2131165454;

        public static final int ic_mr_button_connected_09_dark = 2131165455;

        public static final int ic_mr_button_connected_09_light = 2131165456;

        public static final int ic_mr_button_connected_10_dark = 2131165457;

        public static final int ic_mr_button_connected_10_light = 2131165458;

        public static final int ic_mr_button_connected_11_dark = 2131165459;

        public static final int ic_mr_button_connected_11_light = 2131165460;

        public static final int ic_mr_button_connected_12_dark = 2131165461;

        public static final int ic_mr_button_connected_12_light = 2131165462;

        public static final int ic_mr_button_connected_13_dark = 2131165463;

        public static final int ic_mr_button_connected_13_light = 2131165464;

        public static final int ic_mr_button_connected_14_dark = 2131165465;

        public static final int ic_mr_button_connected_14_light = 2131165466;

        public static final int ic_mr_button_connected_15_dark = 2131165467;

        public static final int ic_mr_button_connected_15_light = 2131165468;

        public static final int ic_mr_button_connected_16_dark = 2131165469;

        public static final int ic_mr_button_connected_16_light = 2131165470;

        public static final int ic_mr_button_connected_17_dark = 2131165471;

        public static final int ic_mr_button_connected_17_light = 2131165472;

        public static final int ic_mr_button_connected_18_dark = 2131165473;

        public static final int ic_mr_button_connected_18_light = 2131165474;

        public static final int ic_mr_button_connected_19_dark = 2131165475;

        public static final int ic_mr_button_connected_19_light = 2131165476;

        public static final int ic_mr_button_connected_20_dark = 2131165477;

        public static final int ic_mr_button_connected_20_light = 2131165478;

        public static final int ic_mr_button_connected_21_dark = 2131165479;

        public static final int ic_mr_button_connected_21_light = 2131165480;

        public static final int ic_mr_button_connected_22_dark = 2131165481;

        public static final int ic_mr_button_connected_22_light = 2131165482;

        public static final int ic_mr_button_connected_23_dark = 2131165483;

        public static final int ic_mr_button_connected_23_light = 2131165484;

        public static final int ic_mr_button_connected_24_dark = 2131165485;

        public static final int ic_mr_button_connected_24_light = 2131165486;

        public static final int ic_mr_button_connected_25_dark = 2131165487;

        public static final int ic_mr_button_connected_25_light = 2131165488;

        public static final int ic_mr_button_connected_26_dark = 2131165489;

        public static final int ic_mr_button_connected_26_light = 2131165490;

        public static final int ic_mr_button_connected_27_dark = 2131165491;

        public static final int ic_mr_button_connected_27_light = 2131165492;

        public static final int ic_mr_button_connected_28_dark = 2131165493;

        public static final int ic_mr_button_connected_28_light = 2131165494;

        public static final int ic_mr_button_connected_29_dark = 2131165495;

        public static final int ic_mr_button_connected_29_light = 2131165496;

        public static final int ic_mr_button_connected_30_dark = 2131165497;

        public static final int ic_mr_button_connected_30_light = 2131165498;

        /**
         * Connecting frames use the same layout one block higher: dark = 2131165499 + 2 × nn and
         * light = dark + 1, so connecting_nn_dark = connected_nn_dark + 62. Frame 30 gives
         * 2131165559 and 2131165560.
         */
        public static final int ic_mr_button_connecting_00_dark = 2131165499;

        public static final int ic_mr_button_connecting_00_light = 2131165500;

        public static final int ic_mr_button_connecting_01_dark = 2131165501;

        public static final int ic_mr_button_connecting_01_light = 2131165502;

        public static final int ic_mr_button_connecting_02_dark = 2131165503;

        public static final int ic_mr_button_connecting_02_light = 2131165504;

        public static final int ic_mr_button_connecting_03_dark = 2131165505;

        public static final int ic_mr_button_connecting_03_light = 2131165506;

        public static final int ic_mr_button_connecting_04_dark = 2131165507;

        public static final int ic_mr_button_connecting_04_light = 2131165508;

        public static final int ic_mr_button_connecting_05_dark = 2131165509;

        public static final int ic_mr_button_connecting_05_light = 2131165510;

        public static final int ic_mr_button_connecting_06_dark = 2131165511;

        public static final int ic_mr_button_connecting_06_light = 2131165512;

        public static final int ic_mr_button_connecting_07_dark = 2131165513;

        public static final int ic_mr_button_connecting_07_light = 2131165514;

        public static final int ic_mr_button_connecting_08_dark = 2131165515;

        public static final int ic_mr_button_connecting_08_light = 2131165516;

        public static final int ic_mr_button_connecting_09_dark = 2131165517;

        public static final int ic_mr_button_connecting_09_light = 2131165518;

        public static final int ic_mr_button_connecting_10_dark = 2131165519;

        public static final int ic_mr_button_connecting_10_light = 2131165520;

        public static final int ic_mr_button_connecting_11_dark = 2131165521;

        public static final int ic_mr_button_connecting_11_light = 2131165522;

        public static final int ic_mr_button_connecting_12_dark = 2131165523;

        public static final int ic_mr_button_connecting_12_light = 2131165524;

        public static final int ic_mr_button_connecting_13_dark = 2131165525;

        public static final int ic_mr_button_connecting_13_light = 2131165526;

        public static final int ic_mr_button_connecting_14_dark = 2131165527;

        public static final int ic_mr_button_connecting_14_light = 2131165528;

        public static final int ic_mr_button_connecting_15_dark = 2131165529;

        public static final int ic_mr_button_connecting_15_light = 2131165530;

        public static final int ic_mr_button_connecting_16_dark = 2131165531;

        public static final int ic_mr_button_connecting_16_light = 2131165532;

        public static final int ic_mr_button_connecting_17_dark = 2131165533;

        public static final int ic_mr_button_connecting_17_light = 2131165534;

        public static final int ic_mr_button_connecting_18_dark = 2131165535;

        public static final int ic_mr_button_connecting_18_light = 2131165536;

        public static final int ic_mr_button_connecting_19_dark = 2131165537;

        public static final int ic_mr_button_connecting_19_light = 2131165538;

        public static final int ic_mr_button_connecting_20_dark = 2131165539;

        public static final int ic_mr_button_connecting_20_light = 2131165540;

        public static final int ic_mr_button_connecting_21_dark = 2131165541;

        public static final int ic_mr_button_connecting_21_light = 2131165542;

        public static final int ic_mr_button_connecting_22_dark = 2131165543;

        public static final int ic_mr_button_connecting_22_light = 2131165544;

        public static final int ic_mr_button_connecting_23_dark = 2131165545;

        public static final int ic_mr_button_connecting_23_light = 2131165546;

        public static final int ic_mr_button_connecting_24_dark = 2131165547;

        public static final int ic_mr_button_connecting_24_light = 2131165548;

        public static final int ic_mr_button_connecting_25_dark = 2131165549;

        public static final int ic_mr_button_connecting_25_light = 2131165550;

        public static final int ic_mr_button_connecting_26_dark = 2131165551;

        public static final int ic_mr_button_connecting_26_light = 2131165552;

        public static final int ic_mr_button_connecting_27_dark = 2131165553;

        public static final int ic_mr_button_connecting_27_light = 2131165554;

        public static final int ic_mr_button_connecting_28_dark = 2131165555;

        public static final int ic_mr_button_connecting_28_light = 2131165556;

        public static final int ic_mr_button_connecting_29_dark = 2131165557;

        public static final int ic_mr_button_connecting_29_light = 2131165558;

        public static final int ic_mr_button_connecting_30_dark = 2131165559;

        public static final int ic_mr_button_connecting_30_light = 2131165560;

        /**
         * disabled and disconnected each follow the dark-then-light pattern on adjacent values,
         * 2131165561/2131165562 and 2131165563/2131165564.
         */
        public static final int ic_mr_button_disabled_dark = 2131165561;

        public static final int ic_mr_button_disabled_light = 2131165562;

        public static final int ic_mr_button_disconnected_dark = 2131165563;

        public static final int ic_mr_button_disconnected_light = 2131165564;

        public static final int ic_mr_button_grey = 2131165565;

        public static final int ic_notification = 2131165566;

        public static final int ic_stat_av_next = 2131165567;

        public static final int ic_stat_av_pause = 2131165568;

        public static final int ic_stat_av_play = 2131165569;

        public static final int ic_stat_av_previous = 2131165570;

        /**
         * Volume type icons do not all pair dark and light: speaker_dark is 2131165571,
         * speaker_group_dark 2131165572, speaker_group_light 2131165573 and speaker_light
         * 2131165574. speaker_light is therefore speaker_dark + 3, while group and tv
         * (2131165575/2131165576) use light = dark + 1.
         */
        public static final int ic_vol_type_speaker_dark = 2131165571;

        public static final int ic_vol_type_speaker_group_dark = 2131165572;

        public static final int ic_vol_type_speaker_group_light = 2131165573;

        public static final int ic_vol_type_speaker_light = 2131165574;

        public static final int ic_vol_type_tv_dark = 2131165575;

        public static final int ic_vol_type_tv_light = 2131165576;

        public static final int icon_favorite = 2131165577;

        public static final int icon_notfavorite = 2131165578;

        public static final int messenger_bubble_large_blue = 2131165579;

        public static final int messenger_bubble_large_white = 2131165580;

        public static final int messenger_bubble_small_blue = 2131165581;

        public static final int messenger_bubble_small_white = 2131165582;

        public static final int messenger_button_blue_bg_round = 2131165583;

        public static final int messenger_button_blue_bg_selector = 2131165584;

        public static final int messenger_button_send_round_shadow = 2131165585;

        public static final int messenger_button_white_bg_round = 2131165586;

        public static final int messenger_button_white_bg_selector = 2131165587;

        /**
         * The three route-button states each pair dark then light on adjacent values: connected
         * 2131165588/2131165589, connecting 2131165590/2131165591, plain 2131165592/2131165593.
         */
        public static final int mr_button_connected_dark = 2131165588;

        public static final int mr_button_connected_light = 2131165589;

        public static final int mr_button_connecting_dark = 2131165590;

        public static final int mr_button_connecting_light = 2131165591;

        public static final int mr_button_dark = 2131165592;

        public static final int mr_button_light = 2131165593;

        public static final int mr_dialog_close_dark = 2131165594;

        public static final int mr_dialog_close_light = 2131165595;

        public static final int mr_dialog_material_background_dark = 2131165596;

        public static final int mr_dialog_material_background_light = 2131165597;

        public static final int mr_group_collapse = 2131165598;

        public static final int mr_group_expand = 2131165599;

        /**
         * Route media icons repeat the dark-then-light pairing: pause 2131165600/2131165601, play
         * 2131165602/2131165603, stop 2131165604/2131165605.
         */
        public static final int mr_media_pause_dark = 2131165600;

        public static final int mr_media_pause_light = 2131165601;

        public static final int mr_media_play_dark = 2131165602;

        public static final int mr_media_play_light = 2131165603;

        public static final int mr_media_stop_dark = 2131165604;

        public static final int mr_media_stop_light = 2131165605;

        public static final int mr_vol_type_audiotrack_dark = 2131165606;

        public static final int mr_vol_type_audiotrack_light = 2131165607;

        public static final int navigation_empty_icon = 2131165608;

        public static final int notification_action_background = 2131165609;

        public static final int notification_bg = 2131165610;

        public static final int notification_bg_low = 2131165611;

        public static final int notification_bg_low_normal = 2131165612;

        public static final int notification_bg_low_pressed = 2131165613;

        public static final int notification_bg_normal = 2131165614;

        public static final int notification_bg_normal_pressed = 2131165615;

        public static final int notification_icon_background = 2131165616;

        public static final int notification_template_icon_bg = 2131165617;

        public static final int notification_template_icon_low_bg = 2131165618;

        public static final int notification_tile_bg = 2131165619;

        public static final int notify_panel_notification_icon_bg = 2131165620;

        /**
         * DrawableRes.pin is 2131165621; IdRes.pin is 2131230987. Both names compile anywhere an
         * int is accepted, so only the holder prefix tells the two uses apart.
         */
        public static final int pin = 2131165621;

        public static final int rateview_background = 2131165622;

        public static final int rateview_ratingbar = 2131165623;

        public static final int recording_default = 2131165624;

        public static final int recording_focus = 2131165625;

        public static final int recording_overlay = 2131165626;

        /**
         * The coloured bar drawables are scattered across the holder: greenbar 2131165388, redbar
         * 2131165627, whitebar 2131165633, yellowbar 2131165635. Picking one by colour needs an
         * explicit mapping, not an offset.
         */
        public static final int redbar = 2131165627;

        public static final int segmented_control_background = 2131165628;

        /**
         * segmented_control_background is 2131165628 and this constant is 2131165630, so
         * 2131165629 is unnamed in DrawableRes.
         */
        public static final int tab_control_background = 2131165630;

        public static final int tooltip_frame_dark = 2131165631;

        public static final int tooltip_frame_light = 2131165632;

        public static final int whitebar = 2131165633;

        public static final int widget_background = 2131165634;

        /**
         * Highest value in DrawableRes, 2131165635. It closes a run of six consecutive values that
         * started at tab_control_background, 2131165630.
         */
        public static final int yellowbar = 2131165635;
    }

}
