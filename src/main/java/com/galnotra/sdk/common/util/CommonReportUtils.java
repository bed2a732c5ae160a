/*
 * The account trace logs that the login flow writes.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.common.constant.Constants;

import java.util.HashMap;

public final class CommonReportUtils {

    private CommonReportUtils() {
    }

    public static void sendLoginResultLog(int sessionId, int type, int errorCode) {
        HashMap<String, String> log = new HashMap<>();
        log.put("session_id", String.valueOf(sessionId));
        log.put("login_type", String.valueOf(type));
        log.put("error_code", String.valueOf(errorCode));
        LLog.reportAccountTraceLog("login_result", errorCode == 0 ? "info" : "error", "Account", log);
    }

    /** The end of a screen's login session: 0 when it logged in, else the error code. */
    public static void sendSessionEndLog(int sessionId, int errorCode) {
        HashMap<String, String> log = new HashMap<>();
        log.put("session_id", String.valueOf(sessionId));
        log.put("error_code", String.valueOf(errorCode));
        LLog.reportAccountTraceLog("session_end", errorCode == 0 ? "info" : "error", "Account", log);
    }

    /** The login type of the last successful login, "" before the first. */
    public static String getLastLoginType() {
        SharedPreferences prefs = SdkCore.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_LOGINTYPE, Context.MODE_PRIVATE);
        return prefs.getString("last_login_type", "");
    }

    public static void sendSwitchActionLog(String sessionId, int type) {
        HashMap<String, String> log = new HashMap<>();
        log.put("session_id", sessionId);
        log.put("login_type", String.valueOf(type));
        LLog.reportAccountTraceLog("switch_account", "info", "Account", log);
    }
}
