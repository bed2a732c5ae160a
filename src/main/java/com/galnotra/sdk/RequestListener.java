/*
 * Hears the results of the heartbeat (HeartbeatHandler), the requests whose results SdkCore hands to
 * its request listeners (SdkCore.addRequestListener).
 */
package com.galnotra.sdk;

import org.json.JSONObject;

import java.util.Map;

public interface RequestListener {

    /** response is the server's reply, null when none came. */
    void onRequestCallback(boolean success, int requestType, Map<String, String> params, JSONObject response);
}
