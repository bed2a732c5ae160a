/*
 * Sends the SDK's analytics and attribution events to reporters for each channel, where a channel
 * is an integer from 1 to 16. A static registry maps channels to reporter classes. Classes are
 * loaded by name, so a channel whose class is absent from the build is left out. getReporter
 * overrides the base class and turns a registered class into a new instance. All other methods get
 * reporters through the inherited getComponent and skip a channel when it returns null. Name-based
 * reports look up each event per channel in the current ConfigParmsInfo, and the asynchronous
 * entry points pass the same private methods to execute.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.ReportStrategy;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class ReporterCenter extends ComponentManager<BaseEventReporter> {

    public static final String TAG = "ReporterCenter";
    /**
     * Shared by all instances and filled by the static block. A later registration for the same
     * channel replaces the earlier class. A lookup for an unregistered channel returns null, which
     * getReporter turns into a null reporter.
     */
    public static final Map<Integer, Class<? extends BaseEventReporter>> reporterClasses = new HashMap<Integer, Class<? extends BaseEventReporter>>();
    /**
     * Data URI from the most recent activity intent, stored by setUri. It is null when that intent
     * carried no data or the activity was null.
     */
    public Uri uri;

    // Reporter classes per report channel, registered only when present in the build
    static {
        // Channels 12 and 13 are the Ali reporters, which the named-event broadcasts skip.
        // Channels 11 and 16 load GDT classes from different packages, so each is registered only
        // if its own class exists.
        registerReporterByName(12, "com.galnotra.sdk.base.report.ali.AliTrackInteriorReporter");
        registerReporterByName(13, "com.galnotra.sdk.base.report.ali.AliCpReporter");
        registerReporterByName(2, "com.galnotra.sdk.base.report.adjust.AdjustReporter");
        registerReporterByName(4, "com.galnotra.sdk.base.report.firebase.FirebaseReporter");
        registerReporterByName(5, "com.galnotra.sdk.base.report.facebook.FacebookReporter");
        registerReporterByName(3, "com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter");
        registerReporterByName(6, "com.galnotra.sdk.base.report.playphone.PlayPhoneReporter");
        registerReporterByName(7, "com.galnotra.sdk.base.report.adwords.AdwordsReporter");
        registerReporterByName(8, "com.galnotra.sdk.base.report.talkingdata.TalkingDataReporter");
        registerReporterByName(16, "com.galnotra.sdk.domestic.reporter.GDTReporter");
        registerReporterByName(9, "com.galnotra.sdk.base.report.reyun.ReyunReporter");
        registerReporterByName(10, "com.galnotra.sdk.base.report.toutiao.ToutiaoReporter");
        registerReporterByName(11, "com.galnotra.sdk.base.report.gdt.GDTReport");
        registerReporterByName(14, "com.galnotra.sdk.base.report.kuaishou.KuaishouReporter");
        registerReporterByName(15, "com.galnotra.sdk.base.report.baidu.BaiduReporter");
    }

    /**
     * Creates the reporter through its public no-argument constructor. Returns null for a null
     * class, and also when construction throws after printing the stack trace, so every caller
     * must check for null.
     */
    public static BaseEventReporter createReporter(Class<? extends BaseEventReporter> reporter) {

        if (null == reporter) {
            return null;
        }

        try {
            return reporter.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * A null class is ignored rather than stored, so the map never holds null values.
     */
    public static void registerReporter(int channel, Class<? extends BaseEventReporter> clz) {
        if (null != clz) {
            reporterClasses.put(channel, clz);
        }
    }

    /**
     * Looks up the class by name and registers it. If the class is not on the classpath, the
     * exception is caught and only a warning is logged, so an optional reporter module can be
     * missing without breaking static initialization.
     */
    public static void registerReporterByName(int channel, String className) {

        if (TextUtils.isEmpty(className)) {
            return;
        }

        Class<? extends BaseEventReporter> reporterClass = null;
        try {
            // The cast is unchecked, so it does not verify here that the class extends
            // BaseEventReporter.
            reporterClass = (Class<? extends BaseEventReporter>) Class.forName(className);
            registerReporter(channel, reporterClass);
        } catch (Exception e) {
            LLog.w("TAG", "addReporterClass fail: " + className);
        }

    }

    private void sendStrategyEvent(final StrategyEvent event) {
        try {
            ReportStrategy.INSTANCE.sendStrategy(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts a revenue event by name to channels 1 to 16, except the Ali channels. For each
     * channel, getEventInfo returns a pair: the first element is passed as the token and the
     * second as the event name. A channel with no pair is still called with a null token and name,
     * except 2 and 3, which are skipped. Example: for name "purchase" with an entry only for
     * channel 4, channels 2 and 3 log an error and are skipped, channel 4 gets its token, and the
     * other channels get nulls.
     */
    private void reportRevenueToAll(String name, String currency, double cash, String... params) {

        if (TextUtils.isEmpty(name)) {
            LLog.re(TAG, "=== reportWithRevenueInMainProcess name is null cant report ===");
            return;
        }

        // Iterate all report channels to check if this event is acceptable
        for (int i = 1; i <= MAX_INDEX; ++i) {

            // Ali channels do not support event report.
            if (i == 12 || i == 13) {
                continue;
            }

            // The config is read again on every iteration. If it is null the whole broadcast
            // stops, so with no config the loop returns at channel 1 and nothing is dispatched.
            if(getConfigInfo() == null) {
                LLog.e("ReportCenter", "reportJson is null,cant report any");
                return;
            }

            Pair<String, String> channelInfo = ReportConfigParser.getEventInfo(getConfigInfo(), name, i);

            // Special check to filter channel that token missing (adjust, appFlyer)
            if ((channelInfo == null || TextUtils.isEmpty(channelInfo.first))
                    && (i == 2 || i == 3)) {
                LLog.e("ReportCenter", "Event " + name + ", realToken or realName is null,cant report  " + i);
            } else {
                // Dispatch goes through getComponent, so a channel with no registered or
                // constructible reporter is ignored without any log.
                dispatchRevenue(i, channelInfo != null ? channelInfo.first : null, channelInfo != null ? channelInfo.second : null, currency, cash, params);
            }

        }

    }

    /**
     * Resolves and filters channels exactly as reportRevenueToAll does, but calls each reporter's
     * plain report method, with no currency or amount.
     */
    private void reportToAll(String name, String... params) {

        if (TextUtils.isEmpty(name)) {
            LLog.re(TAG, "=== report name is null cant report ===");
            return;
        }

        // Iterate through all possible channels
        for (int i = 1; i <= MAX_INDEX; ++i) {

            // Ali channels do not support event report.
            if (i == 12 || i == 13) {
                continue;
            }

            if(getConfigInfo() == null) {
                LLog.e("ReportCenter", "configParmsInfo is null,cant report any");
                return;
            }

            Pair<String, String> channelInfo = ReportConfigParser.getEventInfo(getConfigInfo(), name, i);

            // Special check to filter channel that token missing (adjust, appFlyer)
            if ((channelInfo == null || TextUtils.isEmpty(channelInfo.first))
                    && (i == 2 || i == 3)) {
                LLog.e("ReportCenter", "Event " + name + ", realToken or realName is null,cant report  " + i);
            } else {
                dispatchReport(i, channelInfo != null ? channelInfo.first : null, channelInfo != null ? channelInfo.second : null, params);
            }

        }

    }

    /**
     * True only for a non-null string with at least one character.
     */
    public static boolean isNonEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Main-process version of the revenue broadcast. It uses the same channel loop and the same
     * filtering of channels 2 and 3, logs the name first, and ends in
     * reportWithRevenueInMainProcess on each reporter.
     */
    private void reportRevenueToAllInMainProcess(String name, String currency, double cash, String... params) {

        if (TextUtils.isEmpty(name)) {
            LLog.re(TAG, "=== reportWithRevenueInMainProcess name is null cant report ===");
            return;
        }

        LLog.d(TAG, "reportWithRevenueInMainProcess name = " + name);

        // Iterate all report channels to check if this event is acceptable
        for (int i = 1; i <= MAX_INDEX; ++i) {

            // Ali channels do not support event report.
            if (i == 12 || i == 13) {
                continue;
            }

            if(getConfigInfo() == null) {
                LLog.e("ReportCenter", "reportJson is null,cant report any");
                return;
            }

            Pair<String, String> channelInfo = ReportConfigParser.getEventInfo(getConfigInfo(), name, i);

            // Special check to filter channel that token missing (adjust, appFlyer)
            if ((channelInfo == null || TextUtils.isEmpty(channelInfo.first))
                    && (i == 2 || i == 3)) {
                LLog.e("ReportCenter", "realToken or realName is null,cant report  " + i);
            } else {
                dispatchRevenueInMainProcess(i, channelInfo != null ? channelInfo.first : null, channelInfo != null ? channelInfo.second : null, currency, cash, params);
            }

        }

    }

    /**
     * Main-process version of reportToAll, ending in reportInMainProcess on each reporter.
     */
    private void reportToAllInMainProcess(String name, String... params) {

        if (TextUtils.isEmpty(name)) {
            LLog.re(TAG, "=== reportInMainProcess name is null cant report ===");
            return;
        }

        // Iterate all report channels to check if this event is acceptable
        for (int i = 1; i <= MAX_INDEX; ++i) {

            // Ali channels do not support event report.
            if (i == 12 || i == 13) {
                continue;
            }

            if(getConfigInfo() == null) {
                LLog.e("ReportCenter", "configParamsInfo is null,cant report any");
                return;
            }

            Pair<String, String> channelInfo = ReportConfigParser.getEventInfo(getConfigInfo(), name, i);

            // Special check to filter channel that token missing (adjust, appFlyer)
            if ((channelInfo == null || TextUtils.isEmpty(channelInfo.first))
                    && (i == 2 || i == 3)) {
                LLog.e("ReportCenter", "realToken or realName is null,cant report  " + i);
            } else {
                dispatchInMainProcess(i, channelInfo != null ? channelInfo.first : null, channelInfo != null ? channelInfo.second : null, params);
            }

        }

    }

    /**
     * A single private call that the asynchronous public method can pass to execute; it only
     * forwards its arguments to the dispatcher.
     */
    private void forwardRevenueReport(int channel, String token, String name, String currency, double cash, String... params) {
        dispatchRevenue(channel, token, name, currency, cash, params);
    }

    private void forwardReport(int channel, String token, String name, String... params) {
        dispatchReport(channel, token, name, params);
    }

    /**
     * Gives the user to every available reporter on channels 1 to 16, including the Ali channels
     * that the named-event loops skip.
     */
    private void registerInMainProcess(User user) {

        BaseEventReporter reporter = null;
        for (int i = 1; i <= MAX_INDEX; ++i) {
            reporter = getComponent(i);
            if (reporter != null) {
                reporter.reportRegisterInMainProcess(user);
            }
        }

    }

    /**
     * Main-process counterparts of the forwarding methods, reached from
     * reportRevenueWithChannelInMain and reportWithChannelInMain.
     */
    private void relayRevenueInMainProcess(int channel, String token, String name, String currency, double cash, String... params) {
        dispatchRevenueInMainProcess(channel, token, name, currency, cash, params);
    }

    private void relayInMainProcess(int channel, String token, String name, String... params) {
        dispatchInMainProcess(channel, token, name, params);
    }

    /**
     * All four dispatch methods follow one rule: fetch the reporter for the channel and call it
     * only if it is non-null, so an unknown or absent channel does nothing.
     */
    private void dispatchRevenueInMainProcess(int channel, String token, String name, String currency, double cash, String... params) {
        final BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportWithRevenueInMainProcess(token, name, currency, cash, params);
        }
    }

    private void dispatchInMainProcess(int channel, String token, String name, String... params) {
        final BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportInMainProcess(token, name, params);
        }
    }

    private void dispatchRevenue(int channel, String token, String name, String currency, double cash, String... params) {
        final BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportWithRevenue(token, name, currency, cash, params);
        }
    }

    private void dispatchReport(int channel, String token, String name, String... params) {
        final BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.report(token, name, params);
        }
    }

    /**
     * Returns the registered class without creating anything, or null when the channel has none.
     */
    public static final Class<? extends BaseEventReporter> getReporterClass(int channel) {
        return reporterClasses.get(channel);
    }

    /**
     * Calls reportRegister on every available reporter and logs each lookup result, including
     * nulls. Reached asynchronously through reportRegisterAllAsync.
     */
    private void reportRegisterAll() {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            final BaseEventReporter reporter = getComponent(i);
            LLog.d("reportCenter", "report->" + reporter);
            if (reporter != null) {
                LLog.d("reportCenter", "report->" + reporter.getClass().getSimpleName() + " go report register");
                reporter.reportRegister();
            }
        }
    }

    /**
     * Decides per channel whether reporting is switched on. It reads the config from SdkCore
     * inside the SDK process and from LilithSDK in any other process. A null application context
     * or a null config returns false.
     */
    public static boolean isReportEnabled(int channel) {
        Application context = LilithSDK.getInstance().getApplication();
        ConfigParmsInfo configParmsInfo = new ConfigParmsInfo();
        if (LilithSDK.getInstance().isSDKProcess()) {
            configParmsInfo = SdkCore.getInstance().getConfigParmsInfo();
        }else {

            configParmsInfo = LilithSDK.getInstance().getConfigParmsInfo();
        }

        boolean isOpen = false;

        if (context == null || configParmsInfo == null) {
            isOpen = false;
            LLog.e("ReporterCenter", "=== configParmsInfo is null");
        } else {
            // Any channel without a case here, such as 1, 8, 9 and 16, keeps the default of false.
            switch (channel) {
                case 2:

                    isOpen = configParmsInfo.isAdjustReport();

                    isOpen = !isNonEmpty(configParmsInfo.getAdjustAppToken())
                            && isOpen;

                    break;
                case 3:

                    isOpen = configParmsInfo.isAppsFlyerReport();

                    isOpen = !isNonEmpty(configParmsInfo.getAppFlyerToken())
                            && isOpen;

                    break;
                case 4:

                    isOpen = configParmsInfo.isFireBaseReport();

                    break;
                case 5:

                    isOpen = configParmsInfo.isFacebookReport();

                    // Facebook also requires API level 15 or higher.
                    isOpen = Build.VERSION.SDK_INT >= 15
                            && !isNonEmpty(configParmsInfo.getFacebookAppId())
                            && isOpen;

                    break;
                case 6:

                    isOpen = configParmsInfo.isPlayPhoneReport();

                    isOpen = !isNonEmpty(configParmsInfo.getPaySsionSecretKey())
                            && isOpen;

                    break;

                case 7:
                    isOpen = configParmsInfo.isAdwordsReport();

                    isOpen = !isNonEmpty(configParmsInfo.getGoogleConversionId())
                            && isOpen;

                    break;


                case 10:
                    isOpen = configParmsInfo.isTouTiaoReport();

                    isOpen = !isNonEmpty(configParmsInfo.getToutiaoAppId())
                            && isOpen;

                    break;
                case 11:

                    isOpen = (configParmsInfo.isGDTReport() &&
                            !isNonEmpty(configParmsInfo.getGdtAppKey())
                            && !isNonEmpty(configParmsInfo.getGdtAppId()));

                    break;

                // The Ali channels are reported as enabled without checking any flag.
                case 12:
                case 13:
                    isOpen = true;
                    break;

                case 14:
                    isOpen = (configParmsInfo.isKuaishouReport() &&
                            !isNonEmpty(configParmsInfo.getKuaishouAppId()) &&
                            !isNonEmpty(configParmsInfo.getKuaishouAppName()));
                    break;

                case 15:
                    isOpen = (!TextUtils.isEmpty(AppUtils.getConfigValue(context, "lilith_sdk_baidu_app_secret_key", String.class, null)) &&
                            !TextUtils.isEmpty(AppUtils.getConfigValue(context, "lilith_sdk_baidu_app_secret_key", String.class, null)) &&
                            configParmsInfo.isBaiduReport());
                    break;
            }
        }

        return isOpen;
    }

    /**
     * Builds a new instance on each call from the registered class. Returns null when nothing is
     * registered for the channel or construction fails.
     */
    @Override
    public BaseEventReporter createComponent(int channel) {
        return createReporter(reporterClasses.get(channel));
    }

    /**
     * Starts the channel 2 reporter if it exists, then always calls
     * ReportStrategy.sendStrategyAll, even when that reporter is absent. Any exception is printed
     * and swallowed.
     */
    public void initAdjust() {
        try {
            BaseEventReporter reporter = getComponent(2);
            if (reporter != null) {
                reporter.onStart();
                LLog.d("adjustReport", "go adjustReport to init adjust");
            }
            LLog.d(TAG, "adjustInitOnMainActCreate: isForeign = " + SdkCore.getInstance().isAbroad());
            ReportStrategy.INSTANCE.sendStrategyAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The per-channel methods below share one pattern: look up a single reporter and forward the
     * call only when it exists.
     */
    public void reportBeginLoginTo(int channel, int loginType, String userId) {
        BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportBeginLogin(loginType, userId);
        }
    }

    public void reportEndLoginTo(int channel, int loginType, String loginId, String extra, boolean success) {
        BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportEndLogin(loginType, loginId, extra, success);
        }
    }

    public void reportDownloadTo(int channel, String link, int downloadType, String adid, String scene, boolean success) {
        BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportDownload(link, downloadType, adid, scene, success);
        }
    }

    public void reportTo(int channel, String eventName, String eventToken) {

        BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.report(eventName, eventToken);
        }
    }

    /**
     * Captures the final arguments in a lambda and passes it to the inherited execute, which leads
     * to forwardRevenueReport for just the given channel.
     */
    public void reportRevenueWithChannel(final int channel, final String token, final String name, final String currency, final double cash, final String... params) {
        execute(() -> forwardRevenueReport(channel, token, name, currency, cash, params));
    }

    public void reportWithChannel(final int channel, final String token, final String name, final String... params) {
        execute(() -> forwardReport(channel, token, name, params));
    }

    /**
     * Only channel 15 receives permission results; no other reporter sees them.
     */
    public void reportPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            BaseEventReporter reporter = getComponent(15);
            if (reporter != null) {
                reporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
                LLog.d(TAG, "reportRequestPermissionsResult");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the activity to the channel 3 reporter through onActivityStarted. Failures are
     * printed and ignored.
     */
    public void initAppFlyerOnActivity(Activity activity) {
        LLog.d(TAG, "initAppFlyerOnMainActCreate");
        try {
            BaseEventReporter reporter = getComponent(3);
            if (reporter != null) {
                reporter.onActivityStarted(activity);
                LLog.d("afReport", "init afReport");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the intent's data URI first, which notifies SDK observers when it is non-null, and
     * only then passes the intent to every reporter. A null intent clears the stored URI.
     */
    public void handleActivityIntent(Activity activity, Intent intent) {

        if (intent != null) {
            setUri(intent.getData());
        } else {
            setUri(null);
        }
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.onActivityNewIntent(activity, intent);
            }
        }
    }

    /**
     * Passes the context to the channel 3 reporter through onContextAttached.
     */
    public void initAppFlyer(Context context) {
        try {
            BaseEventReporter reporter = getComponent(3);
            if (reporter != null) {
                reporter.onContextAttached(context);
                LLog.d(TAG, "af init");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always replaces the stored URI. Only a non-null value calls notifySDKObservers with type 14
     * and the URI string, so clearing it sends no notification.
     */
    public final void setUri(Uri uri) {
        this.uri = uri;
        if (this.uri != null) {
            LilithSDK.getInstance().notifySDKObservers(new Object[]{14, this.uri.toString()});
        }
    }

    /**
     * Lets every available reporter write into the given bundle through onSaveState.
     */
    public void onBundleMainProcess(Bundle bundle) {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.onSaveState(bundle);
            }
        }
    }

    /**
     * Role info goes only to channel 12.
     */
    public void reportRoleInfo(RoleInfo roleInfo) {
        BaseEventReporter reporter = getComponent(12);
        if (reporter != null) {
            reporter.reportWithRoleInfo(roleInfo);
        }
    }

    public void reportLoginInMainProcessAll(User user) {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.reportLoginInMainProcess(user);
            }
        }
    }

    /**
     * Trace logs go only to channel 12, with an empty string as the second argument.
     */
    public void reportTraceLogTo(String message, int callId, String time) {
        final BaseEventReporter reporter = getComponent(12);
        if (reporter != null) {
            reporter.reportTraceLog(message, "", callId, time);
        }
    }

    /**
     * Game debug logs go only to channel 13.
     */
    public void reportGameDebugLogTo(String gameChannel, String method, int logLevel) {
        final BaseEventReporter reporter = getComponent(13);
        if (reporter != null) {
            reporter.reportGameDebugLog(gameChannel, method, logLevel);
        }
    }

    /**
     * Queues a named revenue broadcast through execute; gameChannel is used as the event name
     * looked up for each channel.
     */
    public void reportRevenueWithName(final String gameChannel, final String plat, final String currency, final double cash, final String... params) {
        execute(() -> reportRevenueToAll(gameChannel, currency, cash, params));
    }

    public void reportAccountTraceLogTo(String event, String level, String category, HashMap<String, String> details) {
        final BaseEventReporter reporter = getComponent(12);
        if (reporter != null) {
            reporter.reportAccountTraceLog(event, level, category, details);
        }
    }

    public void reportWithName(final String gameChannel, final String plat, final String... params) {
        execute(() -> reportToAll(gameChannel, params));
    }

    /**
     * Looks up the "activation" event configured for channel 2 and returns the second element of
     * its pair, the one the broadcasts pass as the event name. Returns null when there is no
     * entry, and also when the lookup throws, after printing the error.
     */
    public String getActivationToken() {
        try {
            Pair<String, String> channelInfo = ReportConfigParser.getEventInfo(getConfigInfo(), "activation", 2);
            if (channelInfo != null) {
                return channelInfo.second;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Single-channel main-process sends, queued through execute.
     */
    public void reportRevenueWithChannelInMain(final int channel, final String token, final String name, final String currency, final double cash, final String... params) {
        execute(() -> relayRevenueInMainProcess(channel, token, name, currency, cash, params));
    }

    public void reportWithChannelInMain(final int channel, final String token, final String name, final String... params) {
        execute(() -> relayInMainProcess(channel, token, name, params));
    }

    public void onActivityCreateReport(Activity activity) {
        if (activity != null) {
            setUri(activity.getIntent().getData());
        } else {
            setUri(null);
        }
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.onActivityStarted(activity);
            }
        }
    }

    public void initBaidu(Context context) {
        try {
            BaseEventReporter reporter = getComponent(15);
            if (reporter != null) {
                reporter.onContextDetached(context);
                LLog.d(TAG, "baidu init");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the bundle to every available reporter through onRestoreState.
     */
    public void onBundleAllReporters(Bundle bundle) {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.onRestoreState(bundle);
            }
        }
    }

    public final Uri getUri() {
        return uri;
    }

    /**
     * Queues registerInMainProcess through execute, so every reporter receives the user.
     */
    public void registerUser(final User user) {
        execute(() -> registerInMainProcess(user));
    }

    public void reportRevenueWithNameInMain(final String gameChannel, final String plat, final String currency, final double cash, final String... params) {
        execute(() -> reportRevenueToAllInMainProcess(gameChannel, currency, cash, params));
    }

    public void reportWithNameInMain(final String gameChannel, final String plat, final String... params) {
        execute(() -> reportToAllInMainProcess(gameChannel, params));
    }

    /**
     * Picks the config source by process: SdkCore inside the SDK process, LilithSDK otherwise.
     * An exception is logged and becomes null, which makes the broadcast loops stop without
     * dispatching anything.
     */
    public ConfigParmsInfo getConfigInfo() {
        try {
            if (LilithSDK.getInstance().isSDKProcess()) {

                return SdkCore.getInstance().getConfigParmsInfo();
            } else {

                return LilithSDK.getInstance().getConfigParmsInfo();
            }
        } catch (Exception e) {
            LLog.e(TAG, "getConfigParamsInfo fail " + e);
        }
        return null;
    }

    public void reportGetVersionTo(int channel) {
        BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportGetVersion();
        }
    }

    /**
     * Passes the activity to doOnPauseInMainProcess on every available reporter.
     */
    public void onActivityPauseAll(Activity activity) {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.doOnPauseInMainProcess(activity);
            }
        }
    }

    public void onContextReadyAll(Context context) {

        if (LilithSDK.getInstance().isMainProcess()) {
            return;
        }

        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.onContextReady(context);
            }
        }
    }

    /**
     * Passes the bundle to doOnPause on every available reporter.
     */
    public void onBundlePauseAll(Bundle outState) {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.doOnPause(outState);
            }
        }
    }

    public void reportInitTo(int channel) {
        BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportInit();
        }
    }

    /**
     * Passes the activity to doOnResumeInMainProcess on every available reporter.
     */
    public void onActivityResumeAll(Activity activity) {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.doOnResumeInMainProcess(activity);
            }
        }
    }
    public void onContextDestroyedAll(Context context) {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.onContextDestroyed(context);
            }
        }
    }

    /**
     * Passes the bundle to doOnResume on every available reporter.
     */
    public void onBundleResumeAll(Bundle outState) {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.doOnResume(outState);
            }
        }
    }

    /**
     * Delegates to ReportStrategy.flush.
     */
    public void flushStrategy() {
        ReportStrategy.INSTANCE.flush();
    }

    public void reportPayFailedTo(int channel) {
        BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportPayFailed();
        }
    }

    /**
     * Calls reportLogin on every available reporter, from channel 1 to 16.
     */
    public void reportLoginAll() {
        for (int i = 1; i <= MAX_INDEX; ++i) {
            BaseEventReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.reportLogin();
            }
        }
    }

    public void reportPaySuccessTo(int channel) {
        BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportPaySuccess();
        }
    }

    /**
     * Asynchronous wrapper: execute runs reportRegisterAll.
     */
    public void reportRegisterAllAsync() {
        execute(() -> reportRegisterAll());
    }

    public void reportPrePayTo(int channel) {
        BaseEventReporter reporter = getComponent(channel);
        if (reporter != null) {
            reporter.reportPrePay();
        }
    }
}
