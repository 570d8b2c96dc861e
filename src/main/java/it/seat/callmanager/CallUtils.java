/*
 * Static helpers for call detection: number normalising and checks, toggling detection with its
 * stored flag and receiver component, and the draw-over-other-apps permission.
 */
package it.seat.callmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.service.Utils;

public class CallUtils {
    /**
     * Drops a leading "+" and the two characters after it, or "00" and the two after it; e.g.
     * "+391234" and "00391234" both give "1234". A number too short for its prefix, other numbers,
     * null and empty come back unchanged.
     */
    public static String stripCountryPrefix(String phoneNumber) {
        if(Utils.isNotEmpty(phoneNumber)) {
            if(phoneNumber.charAt(0) == '+' && phoneNumber.length() >= 3) {
                    phoneNumber = phoneNumber.substring(3);
            } else if(phoneNumber.startsWith("00") && phoneNumber.length() >= 4) {
                    phoneNumber = phoneNumber.substring(4);
            }
        }

        return phoneNumber;
    }

    public static boolean hasTelephony(Context context) {
        PackageManager pm = context.getPackageManager();
        // True when the application object reports isSpam, whatever the device; otherwise it
        // depends on the telephony feature. The application context must be a SpamChecker, or the
        // cast throws ClassCastException.
        return ((SpamChecker) context.getApplicationContext()).isSpam() || pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Stores the flag under the same key in SettingsConfig and in the default shared preferences,
     * then enables or disables the receiver component to match.
     */
    protected static void setCallDetectionEnabled(Context context, Class<? extends CallStateReceiver> callReceiver, boolean isEnabled) {
        SettingsConfig.getInstance().set("it.evrelio.mobile.detectcall", isEnabled);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("it.evrelio.mobile.detectcall", isEnabled).apply();

        setReceiverEnabled(context, callReceiver, isEnabled);
    }

    private static void setReceiverEnabled(Context context, Class<? extends BroadcastReceiver> receiver, boolean isEnabled) {
        ComponentName receiverName = new ComponentName(context, receiver);
        // DONT_KILL_APP keeps the running app alive when the component state changes.
        context.getPackageManager().setComponentEnabledSetting(receiverName,
                isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean isMobileNumber(String phoneNumber){
        if(phoneNumber == null) return false;
        phoneNumber = stripCountryPrefix(phoneNumber);
        // E.g. "+393331234567" strips to "3331234567" and gives true; a number that is empty after
        // stripping gives false.
        return phoneNumber.length() > 0 && phoneNumber.charAt(0) == '3';
    }

    /**
     * Returns true if the app has the permission to draw over other apps.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }

        return true;    // before Android 6.0, this permission was granted by the user at app installation time
    }

    /**
     * Opens the system screen where the user can grant the permission to draw over other apps.
     */
    public static void requestOverlayPermission(Activity requestingActivity, Fragment requestingFragment, int requestCode) {
        // Does nothing below Android 6.0. At least one of the activity and fragment must be
        // non-null, and the fragment receives the result when given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = (requestingActivity == null) ?
                    requestingFragment.getActivity().getPackageName() :
                    requestingActivity.getPackageName();

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));

            if (requestingFragment != null) {
                requestingFragment.startActivityForResult(intent, requestCode);
            } else {
                requestingActivity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
