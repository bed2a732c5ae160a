/*
 * The app's part of every log record, and the SDK server's hosts that the records go to.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

import java.util.List;
import java.util.Map;

public class AppInfo {

    /**
     * putTo pairs these values with its keys by index, so both must keep the same order and
     * length.
     */
    private final String[] values;
    /**
     * This is not part of a record. loggerSDKInit sends records to its first entry, and a null or
     * empty list leaves the log with no host.
     */
    public final List<String> hostList;

    public AppInfo(String gameId, String appId, String platform, String channelId, String channelType, String sdkVersion,
                   String pkgName, String installId, String lang, boolean isParkWayEnv, List<String> hostList) {
        // isParkWayEnv is kept as the text "true" or "false" under "park_way_env".
        values = new String[]{gameId, appId, platform, channelId, channelType, sdkVersion, pkgName, installId, lang,
                String.valueOf(isParkWayEnv)};
        this.hostList = hostList;
    }

    public void putTo(Map<String, String> record) {
        String[] keys = {"game_id", "app_id", "platform", "channel_id", "channel_type", "sdk_version", "pkg_name",
                "install_id", "lang", "park_way_env"};
        for (int i = 0; i < keys.length; i++) {
            record.put(keys[i], values[i]);
        }
    }
}
