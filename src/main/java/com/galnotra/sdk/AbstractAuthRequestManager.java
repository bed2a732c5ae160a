/*
 * Request handler 2: the account's authorisations with third-party accounts. sendPgsAuthCode hands
 * a Play Games server auth code to the SDK server, which links the player to the account.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

public class AbstractAuthRequestManager extends AbstractLoginCallbackHandler {

    public static final int ACTION_PGS_AUTH_CODE = 341;

    private RequestCallback pgsCallback;

    public void sendPgsAuthCode(Map<String, String> params, RequestCallback callback) {
        pgsCallback = callback;
        sendRequest(ACTION_PGS_AUTH_CODE, SdkCore.getInstance().putUserParams(params));
    }

    @Override
    public void onLoginResult(int action, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject result) {
        if (action == ACTION_PGS_AUTH_CODE && pgsCallback != null) {
            if (success) {
                pgsCallback.onSuccess(action, errorCode, params, result);
            } else {
                pgsCallback.onFail(action, errorCode, params, result);
            }
        }
        super.onLoginResult(action, params, extras, success, errorCode, result);
    }
}
