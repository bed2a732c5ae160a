/*
 * Storage 0 of the SDK process: the logged-in user, its session, its extras and the third-party
 * account it logged in with, kept in the SDK's preferences (SerializationUtil) so that they
 * survive a restart of the process. A save with persist false keeps the value for this process
 * only.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

public class AccountStore {

    private static final String KEY_USER = "account_store_user";
    private static final String KEY_SESSION = "account_store_session";
    private static final String KEY_USER_EXTRA = "account_store_user_extra_";
    private static final String KEY_THIRD_PARTY_INFO = "account_store_third_party_info";

    private final Context context;
    private ThirdPartyLoginInfo thirdPartyInfo;

    public AccountStore(Context context) {
        this.context = context;
    }

    /** Saves user without a session: it cannot log in again by itself. */
    public void saveUser(User user) {
        SerializationUtil.putObject(context, KEY_SESSION, null);
        SerializationUtil.putObject(context, KEY_USER, user);
    }

    public void saveSession(LoginSession session) {
        SerializationUtil.putObject(context, KEY_SESSION, session);
        SerializationUtil.putObject(context, KEY_USER, session.getUser());
    }

    public void saveUserExtra(User user, Map<String, String> extra, boolean persist) {
        if (persist) {
            SerializationUtil.putObject(context, KEY_USER_EXTRA + user.getAppUid(), new HashMap<>(extra));
        }
    }

    public void saveThirdPartyInfo(ThirdPartyLoginInfo info, boolean persist) {
        thirdPartyInfo = info;
        if (persist) {
            SerializationUtil.putObject(context, KEY_THIRD_PARTY_INFO, info);
        }
    }

    public User getUser() {
        return (User) SerializationUtil.getObject(context, KEY_USER);
    }

    public LoginSession getSession() {
        return (LoginSession) SerializationUtil.getObject(context, KEY_SESSION);
    }

    public ThirdPartyLoginInfo getThirdPartyInfo() {
        if (thirdPartyInfo == null) {
            thirdPartyInfo = (ThirdPartyLoginInfo) SerializationUtil.getObject(context, KEY_THIRD_PARTY_INFO);
        }
        return thirdPartyInfo;
    }

    /** Forgets the session, so the SDK no longer logs in by itself. */
    public void clearSession() {
        SerializationUtil.putObject(context, KEY_SESSION, null);
    }

    public void clear() {
        clearSession();
        SerializationUtil.putObject(context, KEY_USER, null);
        SerializationUtil.putObject(context, KEY_THIRD_PARTY_INFO, null);
        thirdPartyInfo = null;
    }
}
