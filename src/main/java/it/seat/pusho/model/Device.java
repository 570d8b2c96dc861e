/*
 * Device registration payload sent as JSON, with field names set by @SerializedName. create fills
 * everything from the running device except deviceType, which it leaves null. toJson and fromJson
 * go through a plain Gson, which by default leaves null fields out of the output. equals and
 * hashCode compare all five fields in a null-safe way, so two devices built from the same data are
 * interchangeable in sets and maps.
 */
package it.seat.pusho.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class Device {
    private static final Gson GSON =
            new GsonBuilder()
                    .create();

    @SerializedName("appVersion")
    private String appVersion;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("osVersion")
    private String osVersion;
    @SerializedName("token")
    private String token;
    @SerializedName("uuid")
    private String uuid;


    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Throws NameNotFoundException if the package lookup fails. The uuid is the Instance ID for
     * this app install.
     */
    public static Device create(Context context, String token) throws PackageManager.NameNotFoundException {
        Device device = new Device();
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        device.setUuid(InstanceID.getInstance(context).getId());
        device.setToken(token);
        return device;
    }

    public static String toJson(Device device) {
        return GSON.toJson(device);
    }

    public static Device fromJson(String json) {
        return GSON.fromJson(json, Device.class);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof Device) {
            Device that = (Device) obj;
            return (this.getOsVersion() != null ? this.getOsVersion().equals(that.getOsVersion()) : that.getOsVersion() == null)
                    && (this.getAppVersion() != null ? this.getAppVersion().equals(that.getAppVersion()) : that.getAppVersion() == null)
                    && (this.getDeviceType() != null ? this.getDeviceType().equals(that.getDeviceType()) : that.getDeviceType() == null)
                    && (this.getToken() != null ? this.getToken().equals(that.getToken()) : that.getToken() == null)
                    && (this.getUuid() != null ? this.getUuid().equals(that.getUuid()) : that.getUuid() == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same fields equals uses, with null hashing as 0.
        // Only a uuid of "a" gives 97, since every earlier step stays 0.
        int result = (this.getOsVersion() != null ? this.getOsVersion().hashCode() : 0);
        result = 31 * result + (this.getAppVersion() != null ? this.getAppVersion().hashCode() : 0);
        result = 31 * result + (this.getDeviceType() != null ? this.getDeviceType().hashCode() : 0);
        result = 31 * result + (this.getToken() != null ? this.getToken().hashCode() : 0);
        result = 31 * result + (this.getUuid() != null ? this.getUuid().hashCode() : 0);
        return result;
    }
}
