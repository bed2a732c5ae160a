/*
 * Request handler 7: the account's password. changePassword(account, old, new) changes it, resetPassword sets a
 * new one with a code that was mailed to the account's email, and setPassword gives one to the
 * account of an email whose code was checked (the check's token). The replies of a change and a
 * reset carry the account's new app_token. A password goes to the SDK server as the hash that an email
 * login sends for it (PasswordHasher, with "PassHandler").
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

public class PasswordService extends AbstractLoginCallbackHandler {

    public static final int ACTION_CHANGE_PASSWORD = 347;
    public static final int ACTION_RESET_PASSWORD = 348;
    public static final int ACTION_SET_PASSWORD = 349;

    public void changePassword(String account, String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("old_pass", hash(oldPassword));
        params.put("pass", hash(newPassword));
        sendRequest(ACTION_CHANGE_PASSWORD, SdkCore.getInstance().putUserParams(params));
    }

    public void resetPassword(String email, String code, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        params.put("pass", hash(password));
        sendRequest(ACTION_RESET_PASSWORD, params);
    }

    public void setPassword(String email, String token, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("token", token);
        params.put("pass", hash(password));
        sendRequest(ACTION_SET_PASSWORD, SdkCore.getInstance().putUserParams(params));
    }

    static String hash(String password) {
        return PasswordHasher.hash(password + "PassHandler");
    }
}
