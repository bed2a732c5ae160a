/*
 * Reacts only to event 319, sending a successful result's JSON body to onJsonSuccess and a
 * failure's params and error code to onError; subclasses override those two empty hooks.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * 监听网络请求的结果
 */
public class ResultListener extends UpdateListener {
    @Override
    public void onUpdate(int eventId, Object[] data) {
        switch (eventId) {
            case 319:
                if (data != null && data.length >= 3) {
                    boolean result = (Boolean) data[0];
                    if (result) {
                        onJsonSuccess((JSONObject) data[2]);
                    } else {
                        // Params are passed only when element 1 is a Map, otherwise null, with
                        // element 2 as the error code.
                        if (data[1] instanceof Map) {
                            onError((Map) data[1], (Integer) data[2]);
                        } else {
                            onError(null, (Integer) data[2]);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    public void onJsonSuccess(JSONObject data) {

    }

    public void onError(Map<String, String> params, int errcode) {

    }

}
