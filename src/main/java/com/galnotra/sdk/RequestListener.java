/*
 * Hears the result of every request that the SDK process sends (SdkCore.addRequestListener).
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public interface RequestListener {

    /** response is the server's reply, null when none came. */
    void onRequestCallback(boolean success, int requestType, Map<String, String> params, JSONObject response);
}
