/*
 * What this install was referred by, for the attribution channel: the app's channel, the
 * attribution id that Adjust gave this install (adidRecorder keeps it), the game; and the app
 * instance id.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public final class ReferrerHelper {

    public interface AppInstanceIdCallback {
        void onAppInstanceId(String id);
    }

    /** Keeps the attribution id that Adjust gives this install. */
    public static final class AdidRecorder {
        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("lilith_sdk_referrer", Context.MODE_PRIVATE);
        }

        public void saveAdid(Context context, String adid) {
            prefs(context).edit().putString("adid", adid).apply();
        }

        public String getAdid(Context context) {
            return prefs(context).getString("adid", "");
        }
    }

    public static final AdidRecorder adidRecorder = new AdidRecorder();

    private ReferrerHelper() {
    }

    /** Gives the id of this app's install to callback, off the calling thread. */
    public static void requestAppInstanceId(Context context, AppInstanceIdCallback callback) {
        ThreadManager.getExecutor().execute(() -> callback.onAppInstanceId(AppUtils.getInstallId()));
    }

    public static Map<String, String> getReferrerInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        info.put("aos_channel", SdkCore.getInstance().getConfig().getChannelId());
        info.put("aos_adid", adidRecorder.getAdid(context));
        info.put("game_id", SdkCore.getInstance().getConfig().getGameId());
        return info;
    }
}
