/*
 * Stand-in for the Adjust SDK's entry point (com.adjust.sdk.Adjust, not served): a plain
 * attribution service in this process. It keeps what the app gives it (events with their callback
 * parameters and revenue, session callback parameters, deep links, resumes and pauses) in the
 * public fields below, where a run can read them, and answers onCreate with an attribution.
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Adjust {

    public static volatile AdjustConfig config;
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, String> sessionParameters = new ConcurrentHashMap<>();
    public static final List<Uri> deepLinks = Collections.synchronizedList(new ArrayList<>());
    /** "resume" and "pause", in the order they came. */
    public static final List<String> lifecycle = Collections.synchronizedList(new ArrayList<>());
    /** This install's Adjust device id. */
    public static final String adid = UUID.randomUUID().toString().replace("-", "");

    private Adjust() {
    }

    /** Starts tracking; the attribution reaches the config's listener on the main thread. */
    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adjustConfig.attributionListener != null) {
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.adid = adid;
            new Handler(Looper.getMainLooper()).post(() -> adjustConfig.attributionListener.onAttributionChanged(attribution));
        }
    }

    /** Like Adjust, drops an event that comes before onCreate. */
    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            events.add(event);
        }
    }

    public static void onResume() {
        lifecycle.add("resume");
    }

    public static void onPause() {
        lifecycle.add("pause");
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        if (url != null) {
            deepLinks.add(url);
        }
    }

    public static void addSessionCallbackParameter(String key, String value) {
        if (key != null && value != null) {
            sessionParameters.put(key, value);
        }
    }
}
