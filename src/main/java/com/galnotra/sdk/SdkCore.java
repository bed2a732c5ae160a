/*
 * Runs the SDK in its own process (":lilith_sdk"): the components of ComponentCenter, the
 * handlers, stores and request handlers, and what the main process tells it over the binder
 * (init config, locale, orientation, audit).
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SdkCore {

    public static final String TAG = "SdkCore";

    private static final SdkCore INSTANCE = new SdkCore();

    private final ComponentCenter componentCenter = new ComponentCenter();
    private final SparseArray<Object> handlers = new SparseArray<>();
    private final SparseArray<Object> storages = new SparseArray<>();
    private final SparseArray<Object> requestHandlers = new SparseArray<>();
    private final Bundle initConfig = new Bundle();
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
    }

    /** The SDK starts once a process, after onProcessCreate. */
    public boolean shouldStart() {
        return context != null && !started;
    }

    public void start() {
        LLog.d(TAG, "start");
        started = true;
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

    public Object getRequestHandler(int index) {
        return requestHandlers.get(index);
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

    public int getOrientation() {
        return orientation;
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
}
