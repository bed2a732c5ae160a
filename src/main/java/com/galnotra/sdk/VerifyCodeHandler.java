/*
 * Request handler 21: verification codes that the SDK server emails to an address, for a login,
 * a registration, a bind or a reset (type). A checked code gives a token for that address.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeHandler extends AbstractLoginCallbackHandler {

    public static final int ACTION_SEND_CODE = 308;
    public static final int ACTION_CHECK_CODE = 309;

    public void sendVerifyCode(String email, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("type", String.valueOf(type));
        sendRequest(ACTION_SEND_CODE, params);
    }

    public void checkVerifyCode(String email, int type, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("type", String.valueOf(type));
        params.put("code", code);
        sendRequest(ACTION_CHECK_CODE, params);
    }
}
