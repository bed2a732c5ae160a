/*
 * Asks the SDK server to delete the logged-in account; once it is deleted, the SDK logs out.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccountDeleteHandler extends AbstractLoginCallbackHandler {

    public static final int ACTION_DELETE_ACCOUNT = 340;

    public void deleteCurrentAccount() {
        sendRequest(ACTION_DELETE_ACCOUNT, SdkCore.getInstance().putUserParams(new HashMap<>()));
    }

    @Override
    public void onLoginResult(int action, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject result) {
        if (success) {
            ((UserManager) SdkCore.getInstance().getManager(0)).logout();
        }
        super.onLoginResult(action, params, extras, success, errorCode, result);
    }
}
