/*
 * Hears the results of PasswordService: the request's action, the server's code (on failure), the
 * params sent and the reply (on success).
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public abstract class PasswordChangeCallback extends UpdateListener {

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int id, Object[] data) {
        if (id != PasswordService.ACTION_CHANGE_PASSWORD && id != PasswordService.ACTION_RESET_PASSWORD
                && id != PasswordService.ACTION_SET_PASSWORD) {
            return;
        }
        if ((Boolean) data[0]) {
            onSuccess(id, (Map<String, String>) data[2], (JSONObject) data[3]);
        } else {
            onFail(id, (Integer) data[1], (Map<String, String>) data[2]);
        }
    }

    public abstract void onFail(int action, int errorCode, Map<String, String> params);

    public abstract void onSuccess(int action, Map<String, String> params, JSONObject response);
}
