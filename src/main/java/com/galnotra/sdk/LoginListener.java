/*
 * Hears the logins that succeed (SdkCore.addLoginListener): the LoginResultListener of action 1
 * whose other results are of no interest.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public abstract class LoginListener extends LoginResultListener {

    @Override
    public void onLoginFail(int code, Map<String, String> params, JSONObject data) {
    }

    @Override
    public void onResetLoginSuccess(int code, Map<String, String> params, JSONObject data) {
    }

    @Override
    public void onResetLoginFail(int code, Map<String, String> params, JSONObject data) {
    }
}
