/*
 * The SDK's log: every entry goes to android.util.Log under its tag. The "re" and report* forms
 * mark entries that are also meant for the SDK's trace log.
 */
package com.galnotra.sdk.common.util;

import android.util.Log;

import java.util.Map;

public final class LLog {

    private LLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** A debug line under the SDK's own tag. */
    public static void d(String msg) {
        d("LilithSDK", msg);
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
    }

    public static void reportTraceLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void reportTraceLog(String type, String tag, String msg) {
        Log.d(tag, type + " " + msg);
    }

    public static void reportTraceDebugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** A failure of a third-party service (event, its code and message). */
    public static void reportThirdErrorLog(String event, String code, String msg) {
        Log.e(event, code + " " + msg);
    }

    /** An account event (event, its level and category) with its details. */
    public static void reportAccountTraceLog(String event, String level, String category, Map<String, String> details) {
        Log.i(category, event + " " + level + " " + details);
    }
}
