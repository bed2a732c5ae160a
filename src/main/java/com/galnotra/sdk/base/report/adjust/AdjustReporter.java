/*
 * Sends attribution and in-game events to the Adjust SDK from the SDK process. onSdkProcessCreate
 * reads the app token and flags from the SdkCore config, builds an AdjustConfig, registers session
 * callback parameters, starts Adjust, and then caches the register token and device identifiers in
 * public fields. report and reportWithRevenue turn a name, an event token and optional parameters
 * into an AdjustEvent, append the cached identifiers and track it; until initDeviceIds has run,
 * those identifier fields are still null. Lifecycle hooks forward resume, pause and deep-link
 * intents to Adjust, and attribution changes store the adid and pass it on to the internal log
 * tracker.
 */
package com.galnotra.sdk.base.report.adjust;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BaseEventReporter;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.ReferrerHelper;

import java.util.Map;

/**
 * adjust 上报实现
 */

public class AdjustReporter extends BaseEventReporter {

    public static final String TAG = "AdjustReporter";
    /**
     * Filled by initDeviceIds only after Adjust.onCreate, so they are null before then;
     * addCommonParameters adds them with no emptiness check, unlike appInstanceId.
     */
    public String androidId;
    public String macAddress;
    /**
     * Adjust event token for the NewReg event, read from the token helper in initDeviceIds;
     * reportRegister does nothing while it is null.
     */
    public String registerToken;
    /**
     * Set asynchronously from the ReferrerHelper.requestAppInstanceId callback, so early events
     * may be reported while it is still null; addCommonParameters skips it in that case.
     */
    public String appInstanceId;


    @Override
    public void onSdkProcessCreate() {
        LLog.d(TAG, "onCreateInSDKProcess: ");
        Application application = LilithSDK.getInstance().getApplication();
        // Without the application no AdjustConfig can be built, so the reporter stays inactive and
        // every identifier field stays null.
        if (application == null) {
            LLog.d(TAG, "application is null ");
            return;
        }
        boolean isAdjustIndiaReport = SdkCore.getInstance().getConfig().isAdjustIndiaReport();
        String appToken = SdkCore.getInstance().getConfig().getAdjustAppToken();
        // An empty app token disables Adjust entirely: no session parameters, no onCreate and no
        // cached device ids.
        if (TextUtils.isEmpty(appToken)) {
            LLog.d(TAG, "appToken is null, adjust is invalid");
            return;
        }
        // The environment is always production; no sandbox branch exists here.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = buildConfig(application, isAdjustIndiaReport, appToken, environment);

        addSessionParameters(application);
        Adjust.onCreate(config);
        // Runs only after Adjust has started; events reported before this returns carry null
        // android_id and mac_address.
        initDeviceIds(application);
    }

    /**
     * Configures preinstall tracking, an attribution listener that routes back to
     * onAttributionChanged with the same application, error-only logging, an optional URL
     * strategy, and an app secret when the configured secret string parses.
     */
    private AdjustConfig buildConfig(Application application, boolean isAdjustIndiaReport, String appToken, String environment) {
        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        // 开启预装app渠道追踪功能
        config.setPreinstallTrackingEnabled(true);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                AdjustReporter.this.onAttributionChanged(application, attribution);
            }
        });
        // When the isAdjustIndiaReport flag is true, the URL strategy becomes
        // AdjustConfig.URL_STRATEGY_CHINA; otherwise Adjust's default strategy is kept.
        if (isAdjustIndiaReport) {
            config.setUrlStrategy(AdjustConfig.URL_STRATEGY_CHINA);
        }
        // 只输出 error 级别的 adjust 日志
        config.setLogLevel(LogLevel.ERROR);

        // The secret is a comma-separated string whose first five fields must each parse as a
        // long; any fields after the fifth are ignored, and fewer than five skips setAppSecret
        // without logging.
        String appSecretString = SdkCore.getInstance().getConfig().getAdjustAppSecret();
        if (!TextUtils.isEmpty(appSecretString)) {
            String[] appSecretArray = appSecretString.split(",");
            if (appSecretArray != null && appSecretArray.length >= 5) {
                // Example: "1, 2, 3, 4, 5" trims to five longs and calls setAppSecret(1, 2, 3, 4,
                // 5); a non-numeric field throws NumberFormatException, which is only logged, so
                // the config is returned without a secret.
                try {
                    long secretId = Long.parseLong(appSecretArray[0].trim());
                    long info1 = Long.parseLong(appSecretArray[1].trim());
                    long info2 = Long.parseLong(appSecretArray[2].trim());
                    long info3 = Long.parseLong(appSecretArray[3].trim());
                    long info4 = Long.parseLong(appSecretArray[4].trim());
                    config.setAppSecret(secretId, info1, info2, info3, info4);
                } catch (NumberFormatException e) {
                    LLog.d(TAG, "appSecretArray NumberFormatException", e);
                }
            }
        }
        return config;
    }


    /**
     * 归因变化回调
     */
    private void onAttributionChanged(Application app, AdjustAttribution attribution) {
        // The adid is persisted through ReferrerHelper.adidRecorder and also sent to
        // AliLogTrackInteriorManager as an extra id; the callback only logs the outcome, so a
        // failed upload is not retried here.
        String adid = attribution.adid;
        ReferrerHelper.adidRecorder.saveAdid(app, adid);
        AliLogTrackInteriorManager.getInstance().reportExtraId(app.getApplicationContext(), adid, new AliLogerInteriorCallBack() {
            @Override
            public void onFailure() {
                LLog.re(TAG, "extra id log report failed");
            }

            @Override
            public void onSuccess() {
                LLog.reportTraceDebugLog(TAG, "extra id log report success");
            }

        });

    }

    @Override
    public void onSaveState(Bundle outState) {
        // Save and restore both look for an Intent stored under the key "intent" and pass its data
        // Uri to Adjust.appWillOpenUrl, so a deep link is reported whichever hook receives the
        // bundle.
        if (outState != null && outState.containsKey("intent")) {
            Intent intent = outState.getParcelable("intent");
            Adjust.appWillOpenUrl(intent.getData(), SdkCore.getInstance().getContext());
        }
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        if (savedState != null && savedState.containsKey("intent")) {
            Intent intent = savedState.getParcelable("intent");
            Adjust.appWillOpenUrl(intent.getData(), SdkCore.getInstance().getContext());
        }
    }

    @Override
    public void reportResume(Bundle bundle) {
        // The bundle argument is ignored here and in reportPause; only the resume and pause calls
        // are forwarded.
        Adjust.onResume();
    }

    @Override
    public void onMainProcessCreate() {

    }

    @Override
    public void reportPause(Bundle bundle) {
        Adjust.onPause();
    }

    @Override
    public void report(String name, String token, Map<String, String> orderParams) {
        LLog.d(TAG, "adjust report name " + name);
        // Both are required: the token selects the Adjust event, and the name travels as the
        // callback parameter new_event_name.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(token)) {
            LLog.d(TAG, "adjust report name or token is null");
            return;
        }
        AdjustEvent event = new AdjustEvent(token);
        event.addCallbackParameter(EVENT_NAME_KEY, name);
        // Entries with an empty key or value are dropped; for example {"order": "42", "note": ""}
        // adds only order=42.
        if (orderParams != null && !orderParams.isEmpty()) {
            for (String key : orderParams.keySet()) {
                String value = orderParams.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    event.addCallbackParameter(key, value);
                }
            }
        }

        // Device parameters are added after the caller's parameters, just before tracking.
        addCommonParameters(event);
        Adjust.trackEvent(event);
    }

    /**
     * android_id and mac_address are always added as cached, while app_instance_id is added only
     * once the asynchronous fetch has delivered a non-empty value.
     */
    private void addCommonParameters(AdjustEvent event) {
        if (event == null) {
            return;
        }
        event.addCallbackParameter("android_id", androidId);
        event.addCallbackParameter("mac_address", macAddress);

        if (!TextUtils.isEmpty(appInstanceId)) {
            event.addCallbackParameter("app_instance_id", appInstanceId);
        }
    }

    @Override
    public void reportRegister() {
        LLog.d(TAG, "reportRegister: " + registerToken);
        // Skipped until initDeviceIds has set registerToken, and again when no user is logged in;
        // otherwise the app uid is passed as a string to the inherited three-argument report
        // overload.
        if (registerToken == null) {
            return;
        }
        UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
        User user = userManager.getCurrentUser();
        if (user == null) {
            return;
        }
        report("NewReg", registerToken, String.valueOf(user.getAppUid()));
    }

    @Override
    public void reportWithRevenue(String name, String revenueName, String currencyCodeName,
                                  double revenueNum, Map<String, String> orderParams) {
        LLog.d(TAG, "reportWithRevenue: name = " + name + ", currency = " + currencyCodeName + ", revenue = " + revenueNum);
        // Here revenueName is the Adjust event token, not a display label; it and name must both
        // be non-empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(revenueName)) {
            LLog.d(TAG, "reportWithRevenue: name or token is null ");
            return;
        }
        AdjustEvent event = new AdjustEvent(revenueName);
        event.addCallbackParameter(EVENT_NAME_KEY, name);
        if (orderParams != null && !orderParams.isEmpty()) {
            for (String key : orderParams.keySet()) {
                String value = orderParams.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    event.addCallbackParameter(key, value);
                }
            }
        }
        // Amount and currency go to setRevenue as given, with no validation; for example 4.99 and
        // "USD" record 4.99 USD on the event.
        event.setRevenue(revenueNum, currencyCodeName);

        addCommonParameters(event);
        Adjust.trackEvent(event);
    }


    /**
     * Stores the id for later events and also registers it as a session callback parameter, so
     * both sessions and events carry it once it is known.
     */
    private void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
        Adjust.addSessionCallbackParameter("app_instance_id", appInstanceId);
    }

    private void fetchAppInstanceId(Context context) {
        // The id arrives through a callback, so when it arrives relative to Adjust.onCreate
        // depends on ReferrerHelper.
        ReferrerHelper.requestAppInstanceId(context, id -> setAppInstanceId(id));
    }

    private void addSessionParameters(Context context) {

        //添加session参数，在Adjust初始化前调用

        fetchAppInstanceId(context);

        // sdk_debug_mode is "dev" when the config reports SDK debug, otherwise "product".
        String sdkDebugMode = SdkCore.getInstance().getConfig().isSDKDebug() ? "dev" : "product";
        Adjust.addSessionCallbackParameter("sdk_debug_mode", sdkDebugMode);

        // Referrer values are copied by key; a key missing from the map yields null for that
        // parameter.
        Map<String, String> referrerMap = ReferrerHelper.getReferrerInfo(context);
        if (referrerMap != null) {
            Adjust.addSessionCallbackParameter("aos_channel", referrerMap.get("aos_channel"));
            Adjust.addSessionCallbackParameter("aos_adid", referrerMap.get("aos_adid"));
            Adjust.addSessionCallbackParameter("game_id", referrerMap.get("game_id"));
        }

        String deviceId = DeviceUtils.getDeviceId(context);
        // The device id is sent under the key imei only when it is non-empty.
        if (!TextUtils.isEmpty(deviceId)) {
            Adjust.addSessionCallbackParameter("imei", deviceId);
        }
    }

    private void initDeviceIds(Context context) {
        // Reads the register event token and the two device ids into the public fields used later
        // by reportRegister and addCommonParameters.
        registerToken = SdkCore.getInstance().getTokenHelper().getToken();
        LLog.d(TAG, "registerToken " + registerToken);
        androidId = DeviceUtils.getAndroidId(context);
        macAddress = DeviceUtils.getMacAddress(context);
    }

}
