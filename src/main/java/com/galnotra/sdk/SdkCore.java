/*
 * Runs the SDK in its own process (":lilith_sdk"): the components of ComponentCenter, the
 * handlers, stores and request handlers, and what the main process tells it over the binder
 * (init config, locale, orientation, audit).
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkCore {

    public static final String TAG = "SdkCore";

    private static final SdkCore INSTANCE = new SdkCore();

    private final ComponentCenter componentCenter = new ComponentCenter();
    private final SparseArray<Object> handlers = new SparseArray<>();
    private final SparseArray<Object> storages = new SparseArray<>();
    private final Bundle initConfig = new Bundle();
    private final Map<String, String> params = new HashMap<>();
    private final Observable<UpdateListener> observers = new Observable<>();
    private final ThreadManager threadManager = new ThreadManager();
    private final HttpRequester httpsClient = new HttpRequester();
    private final TokenHelper tokenHelper = new TokenHelper();
    private final List<LifecycleCallback> lifecycleCallbacks = new CopyOnWriteArrayList<>();
    private final List<LogoutListener> logoutListeners = new CopyOnWriteArrayList<>();
    private final List<RequestListener> requestListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityCallback> activityCallbacks = new ArrayList<>();
    private final ActivityTracker activityTracker = new ActivityTracker();
    private String envId = "";
    private Context context;
    private ConfigParmsInfo config = new ConfigParmsInfo();
    private boolean started;
    private Locale locale = Locale.getDefault();
    private int orientation = -1;
    private boolean audit;

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public void onProcessCreate(Context context) {
        LLog.d(TAG, "onProcessCreate");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = ConfigParmsInfo.fromSettings(this.context);
        this.envId = AppUtils.getConfigValue(this.context, "lilith_sdk_env_id", String.class, "");
        storages.put(0, new AccountStore(this.context));
    }

    /** The SDK starts once a process, after onProcessCreate. */
    public boolean shouldStart() {
        return context != null && !started;
    }

    public void start() {
        LLog.d(TAG, "start");
        started = true;
        handlers.put(0, new LoginHandler());
        handlers.put(339, new GameUserInfoRecordHandler());
        handlers.put(2, new AuthRequestManager());
        handlers.put(21, new VerifyCodeHandler());
        handlers.put(12, new HeartbeatHandler());
        handlers.put(300, new IdentifyHandler());
        handlers.put(320, new RealNameVerificationHandler());
        handlers.put(20, new EmailCodeService());
        handlers.put(7, new PasswordService());
        componentCenter.onCreateAll();
    }

    public void onProcessDestroy() {
        LLog.d(TAG, "onProcessDestroy");
        componentCenter.onDestroy();
        started = false;
    }

    public Context getContext() {
        return context;
    }

    public AbstractInvocable getManager(int index) {
        return componentCenter.getComponent(index);
    }

    public Object getHandler(int index) {
        return handlers.get(index);
    }

    public Object getStorage(int index) {
        return storages.get(index);
    }

    /** The components that answer login and purchase hooks (ComponentCenter). */
    public ComponentCenter getInvocableRegistry() {
        return componentCenter;
    }

    /** The SDK process's report center, which reports registrations and logins. */
    public ReporterCenter getLoginReporter() {
        return LilithSDK.getInstance().getReportCenter();
    }

    /** The SDK process's observers of request results. */
    public Observable<UpdateListener> getObservers() {
        return observers;
    }

    /** Adds callback of a screen's results and end; type 1: a login strategy's. */
    public synchronized void addActivityCallback(ActivityCallback callback, int type) {
        activityCallbacks.add(callback);
    }

    public synchronized void removeActivityCallback(ActivityCallback callback) {
        activityCallbacks.remove(callback);
    }

    /** The callbacks of the screens of activity's class. */
    public synchronized List<ActivityCallback> getActivityCallbacks(android.app.Activity activity) {
        List<ActivityCallback> list = new ArrayList<>();
        for (ActivityCallback callback : activityCallbacks) {
            if (callback.getActivityClassName().equals(activity.getClass().getName())) {
                list.add(callback);
            }
        }
        return list;
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public ThreadManager getThreadManager() {
        return threadManager;
    }

    public HttpRequester getHttpsClient() {
        return httpsClient;
    }

    public String getEnvId() {
        return envId;
    }

    /** Keeps the env id that the game gives initSDKConfig. */
    public void setEnvId(String envId) {
        this.envId = envId;
    }

    /**
     * Whether a protocol version tagged in LocalTagStore counts as shown (the setting
     * lilith_sdk_local_tag_check, off when the app has none).
     */
    public boolean isLocalTagCheckEnabled() {
        return AppUtils.getConfigValue(context, "lilith_sdk_local_tag_check", false);
    }

    /** Tells the game the result of initSDKConfig: the broadcast {TYPE_INIT, success, "" = error code}. */
    public void notifyInitResult(ConfigParmsInfo info, boolean success, String code) {
        LLog.d(TAG, "notifyInitResult " + success + " " + code);
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_INIT);
        intent.putExtra("success", success);
        intent.putExtra("", code);
        sendBroadcast(intent);
    }

    /** Merges params into the params that every request carries. */
    public void updateParams(Map<String, String> params) {
        synchronized (this.params) {
            this.params.putAll(params);
        }
    }

    /** Puts the params that every request carries into map: the app and the locale. */
    public void putCommonParams(Map<String, String> map) {
        synchronized (params) {
            map.putAll(params);
        }
        map.put("app_id", config.getAppId());
        map.put("game_id", config.getGameId());
        map.put("env_id", envId);
        map.put("lang", locale.getLanguage());
        map.put("sdk_version", AppUtils.getSDKVersionName(context));
        map.put("os", "android");
    }

    /** Puts the current user (app_uid, app_token) into map, for a request that acts on that user; map is returned. */
    public Map<String, String> putUserParams(Map<String, String> map) {
        User user = ((UserManager) getManager(0)).getCurrentUser();
        if (user != null) {
            map.put("app_uid", String.valueOf(user.getAppUid()));
            map.put("app_token", user.getAppToken());
        }
        return map;
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public ConfigParmsInfo getConfig() {
        return config;
    }

    public ConfigParmsInfo getConfigParmsInfo() {
        return config;
    }

    /** Whether this is the SDK for abroad (the setting lilith_sdk_is_abroad). */
    public boolean isAbroad() {
        return config.isAbroad();
    }

    /** Merges bundle into the init config that the game has given so far. */
    public void setInitConfig(Bundle bundle) {
        if (bundle != null) {
            initConfig.putAll(bundle);
        }
    }

    public Bundle getInitConfig() {
        return new Bundle(initConfig);
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setAudit(boolean audit) {
        this.audit = audit;
    }

    public boolean isAudit() {
        return audit;
    }

    /** Ends this process after delay milliseconds. */
    public void killProcess(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> android.os.Process.killProcess(android.os.Process.myPid()), delay);
    }

    public void consumeGoods(String[] skus, String[] originalJsons) {
        for (AbstractInvocable pay : componentCenter.getPayComponents()) {
            pay.invoke("consumeGoods", skus, originalJsons);
        }
    }

    @SuppressWarnings("unchecked")
    public List<String> getUnHandledTransactions() {
        List<String> transactions = new ArrayList<>();
        for (AbstractInvocable pay : componentCenter.getPayComponents()) {
            Object list = pay.invoke("getUnHandledTransactions");
            if (list instanceof List) {
                transactions.addAll((List<String>) list);
            }
        }
        return transactions;
    }

    public void refreshUnHandledPurchase() {
        for (AbstractInvocable pay : componentCenter.getPayComponents()) {
            pay.invoke("refreshUnHandledPurchase");
        }
    }

    public TokenHelper getTokenHelper() {
        return tokenHelper;
    }

    /** The platform and channel the app runs under, as the SDK's log names them. */
    public String getChannelInfo() {
        return "android_" + config.getChannelId();
    }

    public void addLifecycleCallback(LifecycleCallback callback) {
        lifecycleCallbacks.add(callback);
    }

    public void removeLifecycleCallback(LifecycleCallback callback) {
        lifecycleCallbacks.remove(callback);
    }

    /** Tells the lifecycle callbacks that the game went to the foreground, or the background. */
    public void onForeground(boolean foreground) {
        for (LifecycleCallback callback : lifecycleCallbacks) {
            if (foreground) {
                callback.onForeground();
            } else {
                callback.onBackground();
            }
        }
    }

    /** Hears the logins that succeed (LoginHandler's action 1). */
    public void addLoginListener(LoginListener listener) {
        observers.addObserverWithType(listener, 1);
    }

    public void removeLoginListener(LoginListener listener) {
        observers.removeObserver(listener);
    }

    public void addLogoutListener(LogoutListener listener) {
        logoutListeners.add(listener);
    }

    public void removeLogoutListener(LogoutListener listener) {
        logoutListeners.remove(listener);
    }

    /** Tells the logout listeners that the account (of login type type) was logged out. */
    public void notifyLogout(int type) {
        for (LogoutListener listener : logoutListeners) {
            listener.onLogout(type, 0, null);
        }
    }

    public void addRequestListener(RequestListener listener) {
        requestListeners.add(listener);
    }

    public void removeRequestListener(RequestListener listener) {
        requestListeners.remove(listener);
    }

    /** Tells the request listeners of the result of a request of action (response: the reply, or null). */
    public void notifyRequestResult(boolean success, int action, Map<String, String> params, JSONObject response) {
        for (RequestListener listener : requestListeners) {
            listener.onRequestCallback(success, action, params, response);
        }
    }
}
