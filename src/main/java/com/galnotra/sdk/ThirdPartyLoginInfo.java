/*
 * The third-party account (its open id and access token) that a login went through.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/**
 * Every field is final and set only by the constructor, so an instance never changes once built.
 * The constructor checks nothing, so any argument, including null for the type, id or token, is
 * kept exactly as given.
 */
public class ThirdPartyLoginInfo implements Serializable {

    private final long appUid;
    private final LoginType loginType;
    private final String openId;
    private final String accessToken;

    public ThirdPartyLoginInfo(long appUid, LoginType loginType, String openId, String accessToken) {
        this.appUid = appUid;
        this.loginType = loginType;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public long getAppUid() {
        return appUid;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
