/*
 * Handler 12: the heartbeat of a player who is online (AbusePreventionManager). Its replies reach
 * AbusePreventionManager through SdkCore's request listeners, not the game.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

public class HeartbeatHandler extends AbstractLoginCallbackHandler {

    public static final int ACTION_HEARTBEAT = 346;

    public void sendHeartbeat(Map<String, String> params) {
        sendRequest(ACTION_HEARTBEAT, params);
    }

    @Override
    public void onRequestResult(int action, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject result) {
        SdkCore.getInstance().notifyRequestResult(success, action, params, result);
    }
}
