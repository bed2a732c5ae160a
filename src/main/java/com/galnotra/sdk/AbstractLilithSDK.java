/*
 * The SDK's public surface, which LilithSDK implements: the application it runs in, the region
 * flag, and the activity hooks that a game calls from its activities.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Keeps the application the SDK runs in and reads the abroad flag from the app's config. It
 * declares the SDK's operations (app and game ids, user and custom-data queries, event reporting,
 * sharing, network diagnosis, verification and the Google features) as abstract methods that a
 * subclass must implement. It also gives the activity hooks empty bodies that a subclass overrides
 * as needed. attachApplication has to run first, because getApplication, getAppContext and
 * isForeign all read the application that it stores.
 */
public abstract class AbstractLilithSDK {

    /** A module that follows the SDK's activity hooks and answers its proxy calls. */
    public interface ProxyCallback {
        void setCaller(AbstractLilithSDK caller);

        void startAssociatePhone(Activity activity);

        void showCaptcha(Activity activity);

        /**
         * These hooks mirror the SDK's own activity hooks below, with the same arguments, so a
         * module can follow the same activity events.
         */
        void reportOnCreate(Activity activity);

        void reportStart(Activity activity);

        void reportResume(Activity activity);

        void reportPause(Activity activity);

        void reportStop(Activity activity);

        void reportOnNewIntent(Activity activity, Intent intent);

        void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event);
    }

    /**
     * Stays null until attachApplication is called, so both getters return null before then.
     */
    private Application application;

    public void attachApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Hands out the application itself as the context, which lives as long as the process, unlike
     * an activity.
     */
    public Context getAppContext() {
        return application;
    }

    /** Hook of unInit, before the process's own teardown. */
    public void onUnInit() {
    }

    /** Whether this is the SDK for abroad (the setting lilith_sdk_is_abroad). */
    public boolean isForeign() {
        // The setting is read as a String with a null default, and Boolean.parseBoolean gives true
        // only for "true" in any letter case. A missing setting, null or any other text makes the
        // SDK count as not abroad.
        return Boolean.parseBoolean(AppUtils.getConfigValue(getAppContext(), "lilith_sdk_is_abroad", String.class, null));
    }

    public abstract RemoteService getRemoteService();

    // Activity hooks: the game calls them from its activity; subclasses add their work.

    public void reportOnCreate(Activity activity) {
    }

    /**
     * These hooks are empty by default, so a subclass overrides only the ones it needs, and
     * calling the rest does nothing.
     */
    public void reportStart(Activity activity) {
    }

    public void reportResume(Activity activity) {
    }

    public void reportPause(Activity activity) {
    }

    public void reportStop(Activity activity) {
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
    }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
    }

    /**
     * Also empty here, so changing the locale has no effect unless a subclass overrides this.
     */
    public void setLocale(Locale locale) {
    }

    /**
     * Unlike the one-argument reportOnCreate above, which is empty, this overload is abstract, so
     * every subclass must implement it.
     */
    public abstract void reportOnCreate(Activity activity, boolean dontGetPms);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract String getAppId();

    public abstract String getGameId();

    public abstract User queryCurrentUser();

    public abstract UserInfo queryCurrentUserInfo();

    public abstract void queryThirdPartUserInfo();

    public abstract boolean isAutoLoginSupported();

    public abstract boolean clearAutoLogin();

    public abstract boolean isCurrentUserNewReg();

    public abstract void saveCustomData(Map<String, String> map);

    public abstract void loadCustomData();

    public abstract void deleteCustomData();

    public abstract void setAudit(boolean audit);

    public abstract void openVipMode(boolean open);

    public abstract void generateQRCode(int width, int height);

    /**
     * The ID comes back through the callback instead of a return value, so callers must wait for
     * it.
     */
    public abstract void getFireBaseID(SDKRemoteCallback callback);

    public abstract boolean report(int type, String anEvent, String content, String... params);

    /**
     * Each report and reportWithRevenue method has one overload that takes an int type and one
     * that omits it. The variant without the type is left to the subclass to define.
     */
    public abstract boolean report(String anEvent, String content, String... params);

    public abstract boolean reportWithRevenue(int type, String anEvent, String content, String currency, double revenue, String... params);

    public abstract boolean reportWithRevenue(String anEvent, String content, String currency, double revenue, String... params);

    @Deprecated
    public abstract boolean reportToLilith(String anEvent, String... params);

    public abstract boolean reportToLilithImmediate(String anEvent, String... params);

    public abstract boolean reportJsonToLilithImmediate(String anEvent, String value);

    public abstract boolean reportGameDebugEvent(String msg, String value, int logLevel);

    public abstract void reportRoleInfo(Activity activity, int type, RoleInfo info);

    public abstract void reportExtraId(String extraId, SDKRemoteCallback callback);

    public abstract void share(Activity activity, int type, String text, String filePath);

    public abstract void startNetworkDiagnoseWithConfig(Activity activity, String config, String networkTaskId);

    public abstract void startNetworkDiagnoseWithPage(Activity activity, String networkTaskId);

    public abstract void startVerifyService(Activity activity, String serviceType, String ext, String notifyUrl, String flag);

    /**
     * Every Google method from here to the end is deprecated but still abstract, so a subclass
     * must still implement each one.
     */
    @Deprecated
    public abstract void googleSignIn(Activity activity);

    @Deprecated
    public abstract void googleSignOut(LoginCallback loginCallback);

    @Deprecated
    public abstract void googleAchievements(String stringId);

    @Deprecated
    public abstract void googleAchievementsIncrement(String stringId, int numSteps);

    @Deprecated
    public abstract void googleLeaderBoard(String leadBoardId, int accountId);

    @Deprecated
    public abstract void showGoogleAchievements();

    @Deprecated
    public abstract void showGoogleLeaderBoard(String leaderBoardId);

    @Deprecated
    public abstract void setIsGoogleAutoSignIn(boolean isAutoSignIn);
}
