/*
 * The SDK's log: every entry goes to android.util.Log under its tag. The "re" and report* forms
 * also hand the entry to the SDK's trace log: in the SDK process to ReporterCenter's log channel
 * (12), in the game's process through LilithSDK, as the game's own entries go.
 */
package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.LilithSDK;

import java.util.HashMap;
import java.util.Map;

public final class LLog {

    private LLog() {
    }

    /** Under the SDK's own tag. */
    public static void d(String msg) {
        d("LilithSDK", msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /** An error that the SDK reports as well as logs. */
    public static void re(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        trace(tag, 1, String.valueOf(msg));
    }

    public static void reportTraceLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        trace(tag, 0, String.valueOf(msg));
    }

    public static void reportTraceLog(String type, String tag, String msg) {
        Log.d(tag, type + " " + msg);
        trace(type, 0, String.valueOf(msg));
    }

    public static void reportTraceDebugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        trace(tag, 2, String.valueOf(msg));
    }

    /** A failure of a third-party service (event, its code and message). */
    public static void reportThirdErrorLog(String event, String code, String msg) {
        Log.e(event, code + " " + msg);
        trace(event, 1, code + " " + msg);
    }

    /** An account event (event, its level and category) with its details. */
    public static void reportAccountTraceLog(String event, String level, String category, Map<String, String> details) {
        Log.i(category, event + " " + level + " " + details);
        LilithSDK sdk = LilithSDK.getInstance();
        if (sdk.isSDKProcess()) {
            sdk.getReportCenter().reportAccountTraceLogTo(event, level, category, new HashMap<>(details));
        } else {
            sdk.reportAccountTraceLog(event, level, category, details);
        }
    }

    /** A trace entry (type 0: trace, 1: error, 2: debug) for the SDK's trace log. */
    private static void trace(String event, int type, String content) {
        LilithSDK sdk = LilithSDK.getInstance();
        if (sdk.isSDKProcess()) {
            sdk.getReportCenter().reportTraceLogTo(event, type, content);
        } else {
            sdk.reportTraceLog(event, type, content);
        }
    }
}
