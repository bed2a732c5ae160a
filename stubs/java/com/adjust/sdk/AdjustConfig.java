/*
 * Stand-in for Adjust's start settings (com.adjust.sdk.AdjustConfig, not served): it keeps them.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String URL_STRATEGY_CHINA = "url_strategy_china";

    public final Context context;
    public final String appToken;
    public final String environment;
    public boolean preinstallTracking;
    public OnAttributionChangedListener attributionListener;
    public String urlStrategy;
    public LogLevel logLevel;
    public long[] appSecret;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setPreinstallTrackingEnabled(boolean enabled) {
        preinstallTracking = enabled;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setUrlStrategy(String strategy) {
        urlStrategy = strategy;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[]{secretId, info1, info2, info3, info4};
    }
}
