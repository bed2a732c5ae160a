/*
 * The outcome of one request to the SDK server: the action, the server's code, the params sent
 * and the reply.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public interface RequestCallback {

    void onSuccess(int action, int errorCode, Map<String, String> params, JSONObject response);

    void onFail(int action, int errorCode, Map<String, String> params, JSONObject response);
}
