/*
 * Hears the results of binding a third-party account to the logged-in one and of unlinking it
 * (AuthRequestManager.bind, unbind): the server's code, the params sent and the reply, or the
 * network error when no reply came.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public abstract class BindObserver extends UpdateListener {

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int id, Object[] data) {
        if (id != AuthRequestManager.ACTION_BIND && id != AuthRequestManager.ACTION_UNBIND) {
            return;
        }
        boolean success = (Boolean) data[0];
        int code = (Integer) data[1];
        Map<String, String> params = (Map<String, String>) data[2];
        JSONObject reply = (JSONObject) data[3];
        if (!success && reply == null) {
            onNetworkError(code, params);
        } else if (!success) {
            onBindFail(code, params, reply);
        } else if (id == AuthRequestManager.ACTION_UNBIND) {
            onUnBindSuccess(code, params);
        } else {
            onBindSuccess(code, params, reply);
        }
    }

    public abstract void onBindFail(int code, Map<String, String> params, JSONObject data);

    public abstract void onBindSuccess(int code, Map<String, String> params, JSONObject data);

    public abstract void onNetworkError(int code, Map<String, String> params);

    public abstract void onUnBindSuccess(int code, Map<String, String> params);
}
