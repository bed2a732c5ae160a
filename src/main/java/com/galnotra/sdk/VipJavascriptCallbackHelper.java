/*
 * A singleton bridge that receives two strings from WebView JavaScript through getParamString and
 * passes them to every Java callback registered under a string key. Adding under an existing key
 * replaces the earlier callback, and removing a key that is absent does nothing.
 */
package com.galnotra.sdk;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

public class VipJavascriptCallbackHelper {

    public static final VipJavascriptCallbackHelper INSTANCE = new VipJavascriptCallbackHelper();

    public interface Callback {
        void onParamString(String name, String value);

    }

    public static VipJavascriptCallbackHelper getInstance() {
        return INSTANCE;
    }

    public static String getHelperName() {
        return "LilithVipJavascriptCallbackHelper";
    }

    public Map<String, Callback> callbacks = new HashMap<String, VipJavascriptCallbackHelper.Callback>();

    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    public void addCallback(String key, Callback callback) {
        callbacks.put(key, callback);
    }

    /**
     * The annotation lets WebView script call this method. It calls each registered callback in
     * the map's iteration order, which a HashMap leaves unspecified.
     */
    @JavascriptInterface
    public void getParamString(String name, String value) {
        for (String key : callbacks.keySet()) {
            Callback callback = callbacks.get(key);
            if (callback != null)
                callback.onParamString(name, value);
        }
    }
}
