/*
 * The SDK's configuration: app and game ids, the server hosts and the report channels' switches
 * and keys. The game hands one to LilithSDK.setConfigParmsInfo; the SDK process reads its own from
 * the SDK's settings (fromSettings).
 */
package com.galnotra.sdk.base.model;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParmsInfo implements Serializable {

    /** Setting names, each read from the resource lilith_sdk_&lt;name&gt;. */
    private static final String[] KEYS = {
            "app_id", "game_id", "host_list", "is_abroad",
            "adjust_report", "adjust_app_token", "appsflyer_report", "appsflyer_token",
            "firebase_report", "facebook_report", "facebook_app_id", "playphone_report",
            "payssion_secret_key", "adwords_report", "google_conversion_id", "toutiao_report",
            "toutiao_app_id", "gdt_report", "gdt_app_key", "gdt_app_id", "kuaishou_report",
            "kuaishou_app_id", "kuaishou_app_name", "baidu_report", "report_json",
            "adjust_india_report", "adjust_app_secret", "sdk_debug", "sls_log_level", "channel_id", "park_way_env",
            "google_client_id"};

    private final Map<String, String> values = new HashMap<>();

    public static ConfigParmsInfo fromSettings(Context context) {
        ConfigParmsInfo info = new ConfigParmsInfo();
        for (String key : KEYS) {
            String value = AppUtils.getConfigValue(context, "lilith_sdk_" + key, String.class, null);
            if (value != null) {
                info.values.put(key, value);
            }
        }
        info.values.put("pack_name", context.getPackageName());
        return info;
    }

    private String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    private boolean is(String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    public String getAppId() {
        return get("app_id");
    }

    public void setAppId(String appId) {
        values.put("app_id", appId);
    }

    /** The server client id of Google sign-in and Play Games. */
    public String getGoogleClientId() {
        return get("google_client_id");
    }

    /** Whether the account panel shows its VIP entrance (LilithSDK.openVipMode). */
    public boolean isShowVipEntrance() {
        return is("show_vip_entrance");
    }

    public void setShowVipEntrance(boolean show) {
        values.put("show_vip_entrance", String.valueOf(show));
    }

    public String getGameId() {
        return get("game_id");
    }

    public void setGameId(String gameId) {
        values.put("game_id", gameId);
    }

    /** The SDK server's hosts, "host[:port]", first one first. */
    public List<String> getSdkHostList() {
        String hosts = get("host_list");
        return TextUtils.isEmpty(hosts) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(hosts.split(",")));
    }

    public boolean isAbroad() {
        return is("is_abroad");
    }

    public boolean isAdjustReport() {
        return is("adjust_report");
    }

    public String getAdjustAppToken() {
        return get("adjust_app_token");
    }

    public boolean isAppsFlyerReport() {
        return is("appsflyer_report");
    }

    public String getAppFlyerToken() {
        return get("appsflyer_token");
    }

    public boolean isFireBaseReport() {
        return is("firebase_report");
    }

    public boolean isFacebookReport() {
        return is("facebook_report");
    }

    public String getFacebookAppId() {
        return get("facebook_app_id");
    }

    public boolean isPlayPhoneReport() {
        return is("playphone_report");
    }

    public String getPaySsionSecretKey() {
        return get("payssion_secret_key");
    }

    public boolean isAdwordsReport() {
        return is("adwords_report");
    }

    public String getGoogleConversionId() {
        return get("google_conversion_id");
    }

    public boolean isTouTiaoReport() {
        return is("toutiao_report");
    }

    public String getToutiaoAppId() {
        return get("toutiao_app_id");
    }

    public boolean isGDTReport() {
        return is("gdt_report");
    }

    public String getGdtAppKey() {
        return get("gdt_app_key");
    }

    public String getGdtAppId() {
        return get("gdt_app_id");
    }

    public boolean isKuaishouReport() {
        return is("kuaishou_report");
    }

    public String getKuaishouAppId() {
        return get("kuaishou_app_id");
    }

    public String getKuaishouAppName() {
        return get("kuaishou_app_name");
    }

    public boolean isBaiduReport() {
        return is("baidu_report");
    }

    /** The report channels' table of events (ReportConfigParser). */
    public String getReportJson() {
        return get("report_json");
    }

    public boolean isAdjustIndiaReport() {
        return is("adjust_india_report");
    }

    /** "secretId,info1,info2,info3,info4" */
    public String getAdjustAppSecret() {
        return get("adjust_app_secret");
    }

    public boolean isSDKDebug() {
        return is("sdk_debug");
    }

    /** The SDK log's level: 0 sends none of the SDK's milestones, 2 and up the SDK's, 3 and up the game's. */
    public int getSlsLogLevel() {
        try {
            return Integer.parseInt(get("sls_log_level"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getChannelId() {
        return get("channel_id");
    }

    /** The app's package name. */
    public String getPackName() {
        return get("pack_name");
    }

    /** Whether the app runs against the SDK's park-way environment. */
    public boolean isParkWayEnvState() {
        return is("park_way_env");
    }
}
