/*
 * The SDK log's parameters of the logged-in account, which every log record carries.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

public class AliLogerLocalParmsCenter {

    private static final AliLogerLocalParmsCenter INSTANCE = new AliLogerLocalParmsCenter();

    private volatile String appUid = "";
    private volatile String appToken = "";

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
}
