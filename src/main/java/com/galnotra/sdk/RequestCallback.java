/*
 * The outcome of one request to the SDK server: the action, the server's code, the params sent
 * and the reply. As an observer of SdkCore it hears the check of an email address
 * (EmailCodeService).
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public abstract class RequestCallback extends UpdateListener {

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int id, Object[] data) {
        if (id != EmailCodeService.ACTION_CHECK_EMAIL) {
            return;
        }
        if ((Boolean) data[0]) {
            onSuccess(id, (Integer) data[1], (Map<String, String>) data[2], (JSONObject) data[3]);
        } else {
            onFail(id, (Integer) data[1], (Map<String, String>) data[2], (JSONObject) data[3]);
        }
    }

    public abstract void onSuccess(int action, int errorCode, Map<String, String> params, JSONObject response);

    public abstract void onFail(int action, int errorCode, Map<String, String> params, JSONObject response);
}
