/*
 * Request handler 2 (LoginHandler reaches it as AbstractAuthRequestManager): bindAccount binds an
 * email to the logged-in account with a code that was sent to it; the reply carries the account's
 * app_uid and app_token. bind binds a third-party account (its type and credentials) to the
 * logged-in one and unbind unlinks its Play Games account; the current user's bound types follow,
 * as they do when the Play Games auth code (sendPgsAuthCode) joins Play Games.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AuthRequestManager extends AbstractAuthRequestManager {

    public static final int ACTION_BIND_ACCOUNT = 342;
    public static final int ACTION_BIND = 343;
    public static final int ACTION_UNBIND = 344;

    public void bindAccount(Map<String, String> params, Bundle extras) {
        sendRequest(ACTION_BIND_ACCOUNT, params, extras);
    }

    public void bind(Map<String, String> params, Bundle extras) {
        sendRequest(ACTION_BIND, SdkCore.getInstance().putUserParams(new HashMap<>(params)), extras);
    }

    public void unbind() {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN.getLoginType()));
        sendRequest(ACTION_UNBIND, SdkCore.getInstance().putUserParams(params));
    }

    @Override
    public void onLoginResult(int action, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject result) {
        UserManager users = (UserManager) SdkCore.getInstance().getManager(0);
        User user = users.getCurrentUser();
        // the Play Games auth code (341) joins Play Games, which its params do not name
        LoginType type = action == ACTION_PGS_AUTH_CODE ? LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN : Constants.HttpsConstants.parseLoginTypeFromAttrs(params);
        if (success && user != null && type != null && action != ACTION_BIND_ACCOUNT) {
            if (action != ACTION_UNBIND) {
                user.userInfo.addBoundLoginTypes(Collections.singletonMap(type, new HashMap<>()));
            } else {
                user.userInfo.removeBoundLoginType(type);
            }
            users.saveCurrentUser();
        }
        super.onLoginResult(action, params, extras, success, errorCode, result);
    }
}
