/*
 * Request handler 2 (LoginHandler reaches it as AbstractAuthRequestManager): bindAccount binds an
 * email to the logged-in account with a code that was sent to it; the reply carries the account's
 * app_uid and app_token.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

public class AuthRequestManager extends AbstractAuthRequestManager {

    public static final int ACTION_BIND_ACCOUNT = 342;

    public void bindAccount(Map<String, String> params, Bundle extras) {
        sendRequest(ACTION_BIND_ACCOUNT, params, extras);
    }
}
