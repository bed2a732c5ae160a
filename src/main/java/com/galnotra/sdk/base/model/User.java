/*
 * The logged-in account as the SDK server issued it.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * Holds the account's uid, token and login type as the server issued them, with a name, a safe
 * flag, a device limit and its UserInfo. The login type is fixed at construction, while uid and
 * token can be replaced.
 */
public class User implements Serializable {

    private long appUid;
    private String appToken;
    private final LoginType loginType;
    private String name;
    /**
     * An account counts as safe until setSafe says otherwise.
     */
    private boolean safe = true;
    private int limitDeviceCount;
    /**
     * Each user starts with an empty UserInfo, so callers such as the phone association screen can
     * set its fields without a null check.
     */
    public UserInfo userInfo = new UserInfo();

    public User(long appUid, String appToken, LoginType loginType) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
    }

    public long getAppUid() {
        return appUid;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public void setLimitDeviceCount(int limitDeviceCount) {
        this.limitDeviceCount = limitDeviceCount;
    }
}
