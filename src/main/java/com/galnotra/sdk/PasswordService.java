/*
 * Request handler 7: the account's password. setPassword gives one to the account of an email whose
 * code was checked (the check's token). A password goes to the SDK server as the hash that an email
 * login sends for it (PasswordHasher, with "PassHandler").
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

public class PasswordService extends AbstractLoginCallbackHandler {

    public static final int ACTION_SET_PASSWORD = 349;

    public void setPassword(String email, String token, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("token", token);
        params.put("pass", hash(password));
        sendRequest(ACTION_SET_PASSWORD, params);
    }

    static String hash(String password) {
        return PasswordHasher.hash(password + "PassHandler");
    }
}
