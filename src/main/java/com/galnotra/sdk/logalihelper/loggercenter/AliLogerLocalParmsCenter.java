/*
 * The SDK log's parameters of the logged-in account, which every log record carries.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import java.util.Map;

/**
 * Holds one process-wide set of values that putTo copies into each log record map, so the setters
 * must run before the records that should carry the new values are built.
 */
public class AliLogerLocalParmsCenter {

    /**
     * Created eagerly when the class loads, and getInstance always returns this one object.
     */
    private static final AliLogerLocalParmsCenter INSTANCE = new AliLogerLocalParmsCenter();

    private volatile String appUid = "";
    private volatile String appToken = "";
    /**
     * Four slots in a fixed order: user id, gm open id, role id, server id; putTo reads indexes 0
     * to 3, so the array must keep exactly four entries.
     */
    private volatile String[] slsUserInfo = {"", "", "", ""};

    public static AliLogerLocalParmsCenter getInstance() {
        return INSTANCE;
    }

    public String getAppUid() {
        return appUid;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    /** The user ("app id-uid") and the role the records name. */
    public void setSLSUserInfo(String userId, String gmOpenId, String roleId, String serverId) {
        // Swaps in a whole new array instead of writing slots, so a concurrent putTo sees either
        // all old or all new values.
        slsUserInfo = new String[]{userId, gmOpenId, roleId, serverId};
    }

    public void putTo(Map<String, String> record) {
        // Reads the volatile field once, so all four puts come from the same array.
        String[] user = slsUserInfo;
        record.put("app_uid", appUid);
        record.put("user_id", user[0]);
        record.put("gm_open_id", user[1]);
        record.put("role_id", user[2]);
        record.put("server_id", user[3]);
    }
}
