/*
 * The flow of the SDK's account screens: it goes on in another screen (pauseFlow), ends and closes
 * the screens (finishFlow, completeLogin), and notes failures in the account log (the game has
 * already had each result from the request handlers).
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class FlowManager {

    public static final String TAG = "FlowManager";

    private static final FlowManager INSTANCE = new FlowManager();

    public static FlowManager getInstance() {
        return INSTANCE;
    }

    /** The flow goes on in the screen that activity opens next: its screens stay open. */
    public void pauseFlow(Activity activity) {
        LLog.d(TAG, "pauseFlow in " + activity.getClass().getSimpleName());
    }

    public void finishFlow(Activity activity) {
        BaseActivity.finishAll();
    }

    /** The person is logged in: the flow is over. */
    public void completeLogin(Activity activity) {
        finishFlow(activity);
    }

    /** The person logged in to another account (the log notes it): the flow is over. */
    public void notifySwitchSuccess(Activity activity) {
        LLog.reportTraceLog(TAG, "switch success in " + activity.getClass().getSimpleName());
        finishFlow(activity);
    }

    /** The person changed the account (its password): the flow is over. */
    public void notifyEditSuccess(Activity activity) {
        LLog.reportTraceLog(TAG, "edit success in " + activity.getClass().getSimpleName());
        finishFlow(activity);
    }

    /** A third-party account was bound to the person's account: the flow is over. */
    public void onBindSuccess(Activity activity) {
        finishFlow(activity);
    }

    public void notifyLoginFailure(Activity activity, LoginType type, int code) {
        Map<String, String> log = new HashMap<>();
        log.put("login_type", type == null ? "" : String.valueOf(type.getLoginType()));
        log.put("error_code", String.valueOf(code));
        LLog.reportAccountTraceLog("flow_login_fail", "error", "Account", log);
    }

    /** A request of the flow failed with code; finish ends the flow. */
    public void notifyFailure(Context context, int code, boolean finish) {
        notifyLoginFailure(null, null, code);
        if (finish) {
            BaseActivity.finishAll();
        }
    }

    /** The account is banned: it is logged out and the flow ends. */
    public static void handleUserForbidden(Activity activity) {
        ((UserManager) SdkCore.getInstance().getManager(0)).logout();
        BaseActivity.finishAll();
    }
}
