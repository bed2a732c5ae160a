/*
 * A logged-in user with the Lilith account's id and access token, which let the SDK log in again.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;

import java.io.Serializable;

public class LoginSession implements Serializable {

    private final User user;
    private long lilithId;
    private String accessToken;

    public LoginSession(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public long getLilithId() {
        return lilithId;
    }

    public void setLilithId(long lilithId) {
        this.lilithId = lilithId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
