/*
 * Groups resource ids by kind (arrays, view ids, layouts, strings, colours, drawables, raw files,
 * styleables) in nested holder classes. Each field copies its value from the library's generated R
 * when its holder class is first used. Callers such as SettingsConfig read ids through these
 * holders, e.g. AppResources.RawResources.settings, so the mapping onto R stays in one class.
 */
package it.evrelio;

import it.evrelio.lib.R;

/**
 * Resource ids used by the core library, mapped onto the generated R so the library code does not
 * depend on the app's own R class.
 */
public final class AppResources {

    /**
     * Ids of array resources; envs and seat_apps are read as whole arrays.
     */
    public static final class ArrayResources {
        public static final int envs = R.array.envs;
        public static final int seat_apps = R.array.seat_apps;
    }

    /**
     * View ids that code looks up inside the inflated layouts.
     */
    public static final class IdResources {
        public static final int alertMessage = R.id.alertMessage;
        public static final int where = R.id.where;
        public static final int gps = R.id.gps;
    }

    /**
     * Layout ids for dialogs, dropdown rows and the GPS and city components.
     */
    public static final class LayoutResources {
        public static final int alert_dialog_simple = R.layout.alert_dialog_simple;
        public static final int dialog_progress = R.layout.dialog_progress;
        public static final int dialog_progress_pb = R.layout.dialog_progress_pb;
        public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
        public static final int component_gps_textview = R.layout.component_gps_textview;
        public static final int component_ac_city = R.layout.component_ac_city;
        public static final int dropdown_item_1line_with_btn = R.layout.dropdown_item_1line_with_btn;
    }

    /**
     * String ids; each name must match the resource name in R exactly, spelling included.
     */
    public static final class StringResources {
        public static final int cancel = R.string.cancel;
        public static final int warning_connection = R.string.warning_connection;
        public static final int activate = R.string.activate;
        public static final int hint_long = R.string.hint_long;
        public static final int hint_short = R.string.hint_short;
        public static final int accessibility_gps_off = R.string.accessibility_gps_off;
        public static final int accessbility_gps_on = R.string.accessbility_gps_on;
        public static final int detecting_position = R.string.detecting_position;
        public static final int current_position = R.string.current_position;
        public static final int geolocating = R.string.geolocating;
        public static final int geolocation_disabled = R.string.geolocation_disabled;
    }

    /**
     * Colour ids for the autocomplete dropdown background and plain black.
     */
    public static final class ColorResources {
        public static final int ac_dropdown_background = R.color.ac_dropdown_background;
        public static final int black = R.color.black;
    }

    /**
     * Drawable ids for the remove icon and the two layers of the progress bar.
     */
    public static final class DrawableResources {
        public static final int remove_core = R.drawable.remove_core;
        public static final int pb_progressbar_front = R.drawable.pb_progressbar_front;
        public static final int pb_progressbar_back = R.drawable.pb_progressbar_back;
    }

    /**
     * Raw resource ids; settings is the properties file that SettingsConfig loads as its defaults.
     */
    public static final class RawResources {
        public static final int settings = R.raw.settings;
    }

    /**
     * Styleable values come in pairs: an int[] of attribute ids to pass to obtainStyledAttributes,
     * and int indexes into the returned TypedArray for each attribute.
     */
    public static final class StyleableResources {
        /**
         * Attribute array of the gps_textview component; the gps_textview_* ints below index into
         * it.
         */
        public static final int[] gps_textview = R.styleable.gps_textview;
        public static final int gps_textview_full = R.styleable.gps_textview_full;
        public static final int gps_textview_active = R.styleable.gps_textview_active;
        public static final int gps_textview_textColor = R.styleable.gps_textview_textColor;
        public static final int gps_textview_hintColor = R.styleable.gps_textview_hintColor;
        public static final int gps_textview_tint = R.styleable.gps_textview_tint;
        public static final int gps_textview_gpsColor = R.styleable.gps_textview_gpsColor;
        public static final int gps_textview_where = R.styleable.gps_textview_where;
        public static final int gps_textview_hint = R.styleable.gps_textview_hint;
        public static final int gps_textview_lon = R.styleable.gps_textview_lon;
        public static final int gps_textview_lat = R.styleable.gps_textview_lat;
        public static final int gps_textview_android_imeOptions = R.styleable.gps_textview_android_imeOptions;
        /**
         * Attribute array of MaxWidthCardView; mwcv_maxWidth is its only index here.
         */
        public static final int[] MaxWidthCardView = R.styleable.MaxWidthCardView;
        public static final int MaxWidthCardView_mwcv_maxWidth = R.styleable.MaxWidthCardView_mwcv_maxWidth;
    }

    /**
     * Private so the holder is never instantiated.
     */
    private AppResources() {
    }
}
