/*
 * The logged-in account as the SDK server issued it.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

public class User implements Serializable {

    public long appUid;
    public String appToken;
    public UserInfo userInfo = new UserInfo();

    public long getAppUid() {
        return appUid;
    }

    public String getAppToken() {
        return appToken;
    }
}
