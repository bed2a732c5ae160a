/*
 * A way to log in (email, Google, Play Games, ...): it runs in a screen of the SDK, gets the
 * account's credentials and hands them to LoginHandler.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

public class BaseLoginStrategy {

    /** How a screen hears of a strategy's login. */
    public interface LoginListener {
        void onLoginSuccess(int type, Map<String, String> params, BaseLoginStrategy strategy);

        void onLoginFail(int type, Map<String, String> params, BaseLoginStrategy strategy);
    }

    /** What a strategy that finishes a login itself (executeAfterLogin) hands back. */
    public interface LoginResultCallback {
        void onResult(boolean applied, User user, Bundle data);
    }

    private final WeakReference<Activity> activity;
    protected final LoginType loginType;
    protected final LoginListener listener;

    public BaseLoginStrategy(Activity activity, LoginType loginType, LoginListener listener) {
        this.activity = new WeakReference<>(activity);
        this.loginType = loginType;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity.get();
    }

    /** True when the strategy finishes the login itself and calls callback. */
    public boolean executeAfterLogin(User user, JSONObject json, LoginResultCallback callback) {
        return false;
    }
}
