package it.evrelio.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.util.ArraySet;

import it.evrelio.core.CoreApplication;

import java.util.HashSet;
import java.util.Set;

public class PermissionUtils
{
    public static boolean hasPermission(Context context, String permission) {
    	// From API 23 the check depends on the application's targetSdkVersion, not on the passed
    	// context. Targets of 23 and up use Context.checkSelfPermission; lower targets defer to
    	// PermissionChecker.
    	if (Build.VERSION.SDK_INT >= 23) {
            ApplicationInfo info = CoreApplication.getAppContext().getApplicationInfo();
            if (info.targetSdkVersion >= 23) {
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            // default to true in old versions, permissions were given at install time
            return true;
        }
    }
    
    public static <K> Set<K> newSet() {
       // android.util.ArraySet exists only from API 23, so older devices get a HashSet.
       return Build.VERSION.SDK_INT >= 23 ? new ArraySet<K>() : new HashSet<K>();
    }
}
