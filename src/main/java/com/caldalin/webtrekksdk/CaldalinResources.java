/*
 * Groups integer identifiers into two nested holder classes, one with a single XML identifier and
 * one with string identifiers. Most fields use constant initializers, which Java copies at compile
 * time into any class that reads them. The two fields set in static blocks are read from this
 * class at run time instead.
 */
package com.caldalin.webtrekksdk;

public final class CaldalinResources {
    public static final class XmlIds {
        /**
         * Declared blank final and set in the static block below, so it is not a compile-time
         * constant: other classes read its value when they run, and it cannot serve as a switch
         * case label.
         */
        public static final int caldalin_config;

        static {
            caldalin_config = 2131230721;
        }
    }

    public static final class StringIds {
        /**
         * Each initialized constant below is inlined into the classes that use it, so changing a
         * value here only takes effect in them after they are recompiled.
         */
        public static final int accept = 2131296275;
        public static final int common_google_play_services_enable_button = 2131296299;
        public static final int common_google_play_services_enable_text = 2131296300;
        public static final int common_google_play_services_enable_title = 2131296301;
        public static final int common_google_play_services_install_button = 2131296302;
        public static final int common_google_play_services_install_text = 2131296303;
        public static final int common_google_play_services_install_title = 2131296304;
        public static final int common_google_play_services_notification_ticker = 2131296305;
        public static final int common_google_play_services_unknown_issue = 2131296306;
        public static final int common_google_play_services_unsupported_text = 2131296307;
        public static final int common_google_play_services_update_button = 2131296308;
        public static final int common_google_play_services_update_text = 2131296309;
        public static final int common_google_play_services_update_title = 2131296310;
        public static final int common_google_play_services_updating_text = 2131296311;
        public static final int common_google_play_services_wear_update_text = 2131296312;
        public static final int common_open_on_phone = 2131296313;
        public static final int common_signin_button_text = 2131296314;
        public static final int common_signin_button_text_long = 2131296315;
        public static final int create_calendar_message = 2131296316;
        public static final int create_calendar_title = 2131296317;
        public static final int debug_menu_ad_information = 2131296318;
        public static final int debug_menu_creative_preview = 2131296319;
        public static final int debug_menu_title = 2131296320;
        public static final int debug_menu_troubleshooting = 2131296321;
        public static final int decline = 2131296322;
        public static final int store_picture_message = 2131296325;
        public static final int store_picture_title = 2131296326;
        /**
         * Assigned in a static block, not an initializer, for the same reason as caldalin_config.
         */
        public static final int version_name;

        static {
            version_name = 2131296828;
        }
    }
}
