/*
 * Holds integer Android resource identifiers as compile-time constants, grouped into nested
 * classes by resource type: colors, drawables and strings. Of these, the shown code uses only
 * pusho_notification_color and pusho_notification_icon for notifications and pusho_server for the
 * registration server address.
 */
package it.seat.pusho;

/**
 * Each value is resolved at run time against the app's resource table, so a lookup finds whatever
 * resource holds that exact id and throws Resources.NotFoundException when none does.
 */
public final class PushoResources {
    /**
     * Ids passed to ContextCompat.getColor; pusho_notification_color is the accent color for every
     * notification the listener service posts.
     */
    public static final class ColorIds {
        public static final int common_google_signin_btn_text_dark = 0x7F1000A9;
        public static final int common_google_signin_btn_text_dark_default = 0x7F10002E;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7F10002F;
        public static final int common_google_signin_btn_text_dark_focused = 0x7F100030;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7F100031;
        public static final int common_google_signin_btn_text_light = 0x7F1000AA;
        public static final int common_google_signin_btn_text_light_default = 0x7F100032;
        public static final int common_google_signin_btn_text_light_disabled = 0x7F100033;
        public static final int common_google_signin_btn_text_light_focused = 0x7F100034;
        public static final int common_google_signin_btn_text_light_pressed = 0x7F100035;
        public static final int pusho_notification_color = 0x7F10007C;
    }

    /**
     * Ids passed to setSmallIcon when a notification is built.
     */
    public static final class DrawableIds {
        public static final int common_full_open_on_phone = 0x7F020091;
        public static final int common_google_signin_btn_icon_dark = 0x7F020092;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7F020093;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7F020094;
        public static final int common_google_signin_btn_icon_light = 0x7F020097;
        public static final int common_google_signin_btn_icon_light_focused = 0x7F020098;
        public static final int common_google_signin_btn_icon_light_normal = 0x7F020099;
        public static final int common_google_signin_btn_text_dark = 0x7F02009B;
        public static final int common_google_signin_btn_text_dark_focused = 0x7F02009C;
        public static final int common_google_signin_btn_text_dark_normal = 0x7F02009D;
        public static final int common_google_signin_btn_text_light = 0x7F0200A0;
        public static final int common_google_signin_btn_text_light_focused = 0x7F0200A1;
        public static final int common_google_signin_btn_text_light_normal = 0x7F0200A2;
        /**
         * Always used as the small icon in PushoGcmListenerService.showNotification, since
         * loadNotificationInfo never replaces it.
         */
        public static final int pusho_notification_icon = 0x7F020163;
    }

    /**
     * Ids passed to getString when a string resource is needed.
     */
    public static final class StringIds {
        public static final int app_name = 0x7F09005F;
        public static final int common_google_play_services_enable_button = 0x7F09002B;
        public static final int common_google_play_services_enable_text = 0x7F09002C;
        public static final int common_google_play_services_enable_title = 0x7F09002D;
        public static final int common_google_play_services_install_button = 0x7F09002E;
        public static final int common_google_play_services_install_text = 0x7F09002F;
        public static final int common_google_play_services_install_title = 0x7F090030;
        public static final int common_google_play_services_notification_ticker = 0x7F090031;
        public static final int common_google_play_services_unknown_issue = 0x7F090032;
        public static final int common_google_play_services_unsupported_text = 0x7F090033;
        public static final int common_google_play_services_update_button = 0x7F090034;
        public static final int common_google_play_services_update_text = 0x7F090035;
        public static final int common_google_play_services_update_title = 0x7F090036;
        public static final int common_google_play_services_updating_text = 0x7F090037;
        public static final int common_google_play_services_wear_update_text = 0x7F090038;
        public static final int common_open_on_phone = 0x7F090039;
        public static final int common_signin_button_text = 0x7F09003A;
        public static final int common_signin_button_text_long = 0x7F09003B;
        /**
         * The string under this id is passed as the first argument of PushoClient.register each
         * time a changed device is registered.
         */
        public static final int pusho_server = 0x7F09022D;
    }
}
