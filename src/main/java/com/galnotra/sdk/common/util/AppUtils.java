/*
 * Facts about the app and the running process, and the SDK's settings (resources named
 * lilith_sdk_*, in res/values/lilith_sdk_config.xml).
 */
package com.galnotra.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.Build;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkCore;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getSDKVersionName(Context context) {
        return getConfigValue(context, "lilith_sdk_version_name", String.class, "");
    }

    /** The name of the process this runs in, as the system lists it; null when it is not listed. */
    public static String getRunningProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * The device's IPv6 address: the first one of its network interfaces that is neither loopback
     * nor link-local, without its scope; "" when it has none.
     */
    public static String getIpV6() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet6Address && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        return address.getHostAddress().split("%")[0];
                    }
                }
            }
        } catch (SocketException e) {
            LLog.e("AppUtils", "getIpV6: " + e);
        }
        return "";
    }

    /**
     * The setting named key: a string, bool or integer resource as type asks; def when the app
     * has no such setting.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConfigValue(Context context, String key, Class<T> type, T def) {
        if (context == null || key == null) {
            return def;
        }
        Resources res = context.getResources();
        String resType = type == Boolean.class ? "bool" : type == Integer.class ? "integer" : "string";
        int id = res.getIdentifier(key, resType, context.getPackageName());
        if (id == 0) {
            return def;
        }
        if (type == Boolean.class) {
            return (T) Boolean.valueOf(res.getBoolean(id));
        }
        if (type == Integer.class) {
            return (T) Integer.valueOf(res.getInteger(id));
        }
        return (T) res.getString(id);
    }

    /** The setting named key as a boolean ("true" or "false"); def when the app has no such setting. */
    public static boolean getConfigValue(Context context, String key, boolean def) {
        return Boolean.parseBoolean(getConfigValue(context, key, String.class, String.valueOf(def)));
    }

    /** The device's system-on-chip. */
    public static String getSocInfo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.HARDWARE;
    }

    /** The GPU's name, or "" where no OpenGL context is current on this thread. */
    public static String getGPUInfo() {
        try {
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            return renderer == null ? "" : renderer;
        } catch (Throwable e) {
            return "";
        }
    }

    /** The app's locale: the one the game set for the SDK. */
    public static Locale getAppLocale(Context context) {
        return SdkCore.getInstance().getLocale();
    }

    /** The id of this install of the app, made on first use and kept in the app's data. */
    public static synchronized String getInstallId() {
        SharedPreferences prefs = LilithSDK.getInstance().getAppContext()
                .getSharedPreferences("lilith_sdk_install", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
