/*
 * Request handler 20: before an email address is bound to the logged-in account, checkEmail(email, type)
 * asks the SDK server whether an account has that address already (has_app_uid) and whether it
 * has a password (has_pass).
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

public class EmailCodeService extends AbstractLoginCallbackHandler {

    public static final int ACTION_CHECK_EMAIL = 351;

    public void checkEmail(String email, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("type", String.valueOf(type));
        sendRequest(ACTION_CHECK_EMAIL, SdkCore.getInstance().putUserParams(params));
    }
}
