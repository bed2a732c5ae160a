/*
 * Hears the results of LoginHandler: a login (requestLogin, action 1) and a reset login
 * (startLogin, action 9), each with the server's code, the params sent and the reply.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * onUpdate sends updates 1 (login) and 9 (reset login) to the four abstract methods by the success
 * flag, so subclasses only implement those.
 */
public abstract class LoginResultListener extends UpdateListener {

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int id, Object[] data) {
        // Any other update id is dropped, so this listener can sit among listeners of other
        // actions.
        if (id != 1 && id != 9) {
            return;
        }
        // data must hold success, code, params and reply at indexes 0 to 3; any other layout fails
        // these casts with a ClassCastException.
        boolean success = (Boolean) data[0];
        int code = (Integer) data[1];
        Map<String, String> params = (Map<String, String>) data[2];
        JSONObject reply = (JSONObject) data[3];
        if (id == 1) {
            if (success) {
                onLoginSuccess(code, params, reply);
            } else {
                onLoginFail(code, params, reply);
            }
        } else if (id == 9) {
            if (success) {
                onResetLoginSuccess(code, params, reply);
            } else {
                onResetLoginFail(code, params, reply);
            }
        }
    }

    public abstract void onLoginSuccess(int code, Map<String, String> params, JSONObject data);

    public abstract void onLoginFail(int code, Map<String, String> params, JSONObject data);

    public abstract void onResetLoginSuccess(int code, Map<String, String> params, JSONObject data);

    public abstract void onResetLoginFail(int code, Map<String, String> params, JSONObject data);
}
