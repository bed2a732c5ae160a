/*
 * Settings of the SDK's log: the id of this process's log session, which every record carries.
 */
package com.galnotra.sdk.logalihelper.helper;

import java.util.UUID;

public class LogConfigSettingHelper {

    private static final LogConfigSettingHelper INSTANCE = new LogConfigSettingHelper();

    private final String logSessionId = UUID.randomUUID().toString();

    public static LogConfigSettingHelper getInstance() {
        return INSTANCE;
    }

    public String getLogSessionId() {
        return logSessionId;
    }
}
