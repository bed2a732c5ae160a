/*
 * Hears the result of binding an account to the logged-in one (AuthRequestManager.bindAccount):
 * the server's code, the params sent and the reply.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public abstract class AccountResultListener extends UpdateListener {

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int id, Object[] data) {
        if (id != AuthRequestManager.ACTION_BIND_ACCOUNT) {
            return;
        }
        if ((Boolean) data[0]) {
            onSuccess((Integer) data[1], (Map<String, String>) data[2], (JSONObject) data[3]);
        } else {
            onFail((Integer) data[1], (Map<String, String>) data[2], (JSONObject) data[3]);
        }
    }

    public abstract void onSuccess(int code, Map<String, String> params, JSONObject data);

    public abstract void onFail(int code, Map<String, String> params, JSONObject data);
}
