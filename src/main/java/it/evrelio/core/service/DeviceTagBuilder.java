/*
 * Builds a short device identifier from the Android build manufacturer and the device's form
 * factor, reached through the shared instance that getInstance returns. getIdentifier joins a
 * fixed "AAD" prefix, a one-letter manufacturer code and a form-factor code that DeviceHelper
 * decides.
 */
package it.evrelio.core.service;

import android.os.Build;

public class DeviceTagBuilder {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DeviceTagBuilder instance = new DeviceTagBuilder();
    private static String tagA = "_A";
    private static String tagB = "_B";
    private static String tagC = "_C";
    private static String tagD = "_D";
    private static String tagM = "_M";
    private static String tagG = "_G";
    private static String tagZ = "_Z";
    private static String tagR = "_R";
    private static String tagP = "_P";
    private static String tagDefault = tagA;
    private static String versionTag = "3.6.1" + tagDefault;
    private static char separator = '_';
    private static boolean tabletFlag = DeviceHelper.isTablet();
    private static String samsungCode = "S";
    private static String sonyCode = "Y";
    private static String htcCode = "H";
    private static String lgCode = "L";
    private static String motorolaCode = "M";
    private static String otherCode = "A";

    private static String defaultCode = "S";
    private static String tabletCode = "T";
    private static String phoneCodeSW = "SW";

    public String getIdentifier() {
        String manufacturer = Build.MANUFACTURER;
        StringBuilder deviceId = new StringBuilder();
        if(manufacturer == null)
            deviceId.append("AAD").append(otherCode);
        else {
            deviceId.append("AAD");
            String manufacturerLC = manufacturer.toLowerCase();
            // Matching is by substring of the lower-cased name, and the first branch that matches
            // wins. For example, "Samsung" on a plain phone gives "AADSS", and a null manufacturer
            // on a phone gives "AADAS".
            if(manufacturerLC.contains("samsung") )
                deviceId.append(samsungCode);
            else if (manufacturerLC.contains("sony") || manufacturerLC.contains("sem") )
                deviceId.append(sonyCode);
            else if (manufacturerLC.contains("htc"))
                deviceId.append(htcCode);
            else if (manufacturerLC.contains("lg"))
                deviceId.append(lgCode);
            else if (manufacturerLC.contains("motorola"))
                deviceId.append(motorolaCode);
            else
                deviceId.append(otherCode);
        }

        // Tablet is checked before watch, so a device that reports both gets "T". A Sony watch
        // gives "AADYSW", and an HTC tablet gives "AADHT".
        if(DeviceHelper.isTablet())
            deviceId.append(tabletCode);
        else if(DeviceHelper.isWatch())
            deviceId.append(phoneCodeSW);
        else
            deviceId.append(defaultCode);

        return deviceId.toString();
    }

    public static DeviceTagBuilder getInstance() {
        return instance;
    }


}
