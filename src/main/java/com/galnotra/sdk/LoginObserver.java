/*
 * A LoginResultListener for the screens that only log in: reset logins pass it by.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public abstract class LoginObserver extends LoginResultListener {

    @Override
    public void onResetLoginSuccess(int code, Map<String, String> params, JSONObject data) {
    }

    @Override
    public void onResetLoginFail(int code, Map<String, String> params, JSONObject data) {
    }
}
