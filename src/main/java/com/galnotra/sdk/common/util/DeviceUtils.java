/*
 * The device's identifiers, each "" where the device does not give it to this app.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.UUID;

public final class DeviceUtils {

    /** Widevine's DRM scheme. */
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private DeviceUtils() {
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getAndroidId(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** The IMEI; it needs READ_PHONE_STATE and is withheld from apps from Android 10. */
    public static String getDeviceId(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The Wi-Fi interface's hardware address. */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            StringBuilder text = new StringBuilder();
            for (int i = 0; mac != null && i < mac.length; i++) {
                text.append(i == 0 ? "" : ":").append(String.format("%02x", mac[i]));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Google's advertising id needs Google Play services' ads identifier, which the app does not include. */
    public static String getGoogleAdId(Context context) {
        return "";
    }

    /** A hash of the device's Widevine id. */
    public static String getDRMId() {
        try {
            MediaDrm drm = new MediaDrm(WIDEVINE);
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            drm.close();
            StringBuilder text = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(id)) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String retrieveDeviceAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }
}
