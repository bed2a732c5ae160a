/*
 * A way to log in (email, Google, Play Games, ...): it runs in a screen of the SDK, gets the
 * account's credentials (startLogin; by default the values the screen gives) and, when it has
 * them (onLoginFinish), hands them to LoginHandler.requestLogin with its resultBundle. The server's
 * answer comes back through onLoginResult; the listener hears the outcome, and a failure passes
 * through onLoginFinish as well, so that a strategy shows its tip there. startBind gets the
 * credentials, hands them to the listener (so a screen keeps that sign-in) and binds them to the
 * logged-in account (AuthRequestManager.bind); startActionReAuth only hands them to the listener.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.AuthRequestManager;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UpdateListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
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
    /** Whether a failure shows its tip. */
    public boolean showErrorTips = true;
    /** What goes with the login request besides its params (the third-party account). */
    public final Bundle resultBundle = new Bundle();
    private final Map<String, String> values = new HashMap<>();
    /** What the credentials that startLogin gets are for: LOGIN, BIND or AUTH. */
    private int purpose = LOGIN;
    private static final int LOGIN = 0;
    private static final int BIND = 1;
    private static final int AUTH = 2;

    /** The answer to this strategy's login request (LoginHandler's action 1). */
    public final UpdateListener answer = new UpdateListener() {
        @Override
        public void onUpdate(int id, Object[] data) {
            SdkCore.getInstance().getObservers().removeObserver(this);
            onLoginResult((Boolean) data[0], (Integer) data[1], 0, null);
        }
    };

    public BaseLoginStrategy(Activity activity, LoginType loginType, LoginListener listener) {
        this.activity = new WeakReference<>(activity);
        this.loginType = loginType;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public LoginType getType() {
        return loginType;
    }

    /** True when the strategy finishes the login itself and calls callback. */
    public boolean executeAfterLogin(User user, JSONObject json, LoginResultCallback callback) {
        return false;
    }

    /** The button of this option, null when it has none of its own. */
    public View getLoginView(int index) {
        return null;
    }

    public void startLogin(Map<String, String> values) {
        if (values != null) {
            this.values.putAll(values);
        }
        onLoginFinish(true, 0, this.values);
    }

    public void startBind() {
        purpose = BIND;
        startLogin(typed(null));
    }

    public void startActionReAuth(int retry, Map<String, String> values) {
        purpose = AUTH;
        startLogin(typed(values));
    }

    /** values with this strategy's login type, which a bind request names. */
    private Map<String, String> typed(Map<String, String> values) {
        Map<String, String> typed = values == null ? new HashMap<>() : new HashMap<>(values);
        typed.put("type", String.valueOf(loginType.getLoginType()));
        return typed;
    }

    public Map<String, String> getLoginInfo() {
        return values;
    }

    public String getLoginName() {
        return String.valueOf(loginType);
    }

    /** The strategy has the account's credentials (success) or could not get them. */
    public void onLoginFinish(boolean success, int errorCode, Map<String, String> info) {
        int purpose = this.purpose;
        this.purpose = LOGIN;
        if (success && purpose == BIND) {
            if (listener != null) {
                listener.onLoginSuccess(errorCode, info, this);
            }
            ((AuthRequestManager) SdkCore.getInstance().getHandler(2)).bind(info, resultBundle);
        } else if (success && purpose == AUTH) {
            if (listener != null) {
                listener.onLoginSuccess(errorCode, info, this);
            }
        } else if (success) {
            SdkCore.getInstance().getObservers().addObserverWithType(answer, 1);
            ((LoginHandler) SdkCore.getInstance().getHandler(0)).requestLogin(info, resultBundle, this);
        } else if (listener != null) {
            listener.onLoginFail(errorCode, info, this);
        }
    }

    /** The server's answer to the login. */
    public void onLoginResult(boolean success, int errCode, int retry, Bundle bundle) {
        if (!success) {
            onLoginFinish(false, errCode, getLoginInfo());
        } else if (listener != null) {
            listener.onLoginSuccess(errCode, getLoginInfo(), this);
        }
    }
}
