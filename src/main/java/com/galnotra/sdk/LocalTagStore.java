/*
 * Tags of the privacy protocol kept on this device (such as the EULA version whose screen was
 * shown), in the version-notify preferences where PrivacyProtocol keeps the accepted version.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.common.constant.Constants;

public final class LocalTagStore {

    private LocalTagStore() {
    }

    private static SharedPreferences prefs() {
        return SdkCore.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static final class TagFlagChecker {

        private TagFlagChecker() {
        }

        /** Whether a tag is stored under key. */
        public static boolean contains(String key) {
            return prefs().contains(key);
        }
    }
}
