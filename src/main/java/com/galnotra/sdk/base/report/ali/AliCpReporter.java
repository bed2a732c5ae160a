/*
 * Forwards game-side (CP) logs and events to AliLogerCPManager. onSdkProcessCreate caches the
 * configured SLS log level, and reportGameDebugLog compares it with minReportLevel before
 * forwarding anything. The two-argument report sends a raw tagged log, while the three-argument
 * report gathers up to five event_value entries into an ordered list and sends them as one event.
 * Each forwarding call is wrapped in a catch that only prints the stack trace, so failures never
 * reach the caller.
 */
package com.galnotra.sdk.base.report.ali;

import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BaseEventReporter;
import com.galnotra.sdk.logalihelper.AliLogerCPManager;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 阿里 sls cp 日志上报
 */

public class AliCpReporter extends BaseEventReporter {
    /**
     * Stays 0 until onSdkProcessCreate runs, and at 0 reportGameDebugLog returns early for every
     * level.
     */
    public int logLevel = 0;  //sls 日志级别
    public int minReportLevel = 3; //日志级别达到该值才上报

    @Override
    public void onMainProcessCreate() {

    }

    @Override
    public void onSdkProcessCreate() {
        logLevel = SdkCore.getInstance().getConfig().getSlsLogLevel();
    }

    @Override
    public void report(String callbackTag, String content) {

        // Tag and content must both be non-empty; otherwise the call is logged and dropped.
        if (TextUtils.isEmpty(callbackTag) || TextUtils.isEmpty(content)) {
            LLog.e("AliCpReporter","eventName or logInfoJson is null");
            return;
        }
        try {
            AliLogerCPManager.getInstance().cpReportLog(callbackTag, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void report(String eventName, String orderName, Map<String, String> orderParams) {

        // Only eventName and the event_value entries are used; orderName is not read.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            List<String> eventValues = new ArrayList<>();
            // Values are appended in fixed order from event_value1 to event_value5, skipping
            // absent keys, so positions shift: {event_value1: a, event_value3: c} becomes [a, c];
            // a key present with a null value adds null.
            if (orderParams != null) {
                if (orderParams.containsKey(EVENT_VALUE1_KEY)) {
                    eventValues.add(orderParams.get(EVENT_VALUE1_KEY));
                }
                if (orderParams.containsKey(EVENT_VALUE2_KEY)) {
                    eventValues.add(orderParams.get(EVENT_VALUE2_KEY));
                }
                if (orderParams.containsKey(EVENT_VALUE3_KEY)) {
                    eventValues.add(orderParams.get(EVENT_VALUE3_KEY));
                }
                if (orderParams.containsKey(EVENT_VALUE4_KEY)) {
                    eventValues.add(orderParams.get(EVENT_VALUE4_KEY));
                }
                if (orderParams.containsKey(EVENT_VALUE5_KEY)) {
                    eventValues.add(orderParams.get(EVENT_VALUE5_KEY));
                }
            }
            AliLogerCPManager.getInstance().cpReportEvents(eventName, eventValues);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportGameDebugLog(String tag, String eventName, int level) {
        try {
            // Example: with minReportLevel 3, a configured level of 2 suppresses all game logs,
            // even the local ones; at 3 or above, levels 2 to 5 go to SLS.
            if (logLevel < minReportLevel) {
                return;
            }

            /*
             *   1. 2~5 级别走 sls 上报
             *   2. 其余级别只输出本地日志
             */
            if (level < 2 ||  level > 5) {
                LLog.d(tag, eventName);
                return;
            }

            AliLogerCPManager.getInstance().gameCpReportLog(tag, eventName, level);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportRegister() {
        try {
            // The app uid becomes the sole event value for NewReg; the empty orderName is harmless
            // because the three-argument report does not read it.
            UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
            long appUid = userManager.getCurrentUser().getAppUid();
            report("NewReg", "", buildEventParams(new String[]{String.valueOf(appUid)}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
