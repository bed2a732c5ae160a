/*
 * Hears the results of VerifyCodeHandler: sending a code (308) and checking one (309), each with
 * the request code, the server's code, the params sent and the reply.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public abstract class VerifyCodeListener extends UpdateListener {

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int id, Object[] data) {
        if (id != VerifyCodeHandler.ACTION_SEND_CODE && id != VerifyCodeHandler.ACTION_CHECK_CODE) {
            return;
        }
        if ((Boolean) data[0]) {
            onSuccess(id, (Integer) data[1], (Map<String, String>) data[2], (JSONObject) data[3]);
        } else {
            onFail(id, (Integer) data[1], (Map<String, String>) data[2], (JSONObject) data[3]);
        }
    }

    public abstract void onFail(int requestCode, int code, Map<String, String> params, JSONObject data);

    public abstract void onSuccess(int requestCode, int code, Map<String, String> params, JSONObject data);
}
