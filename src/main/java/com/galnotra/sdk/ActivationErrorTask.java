/*
 * Runs on the main looper when a login fails because the activation code was wrong. It shows a
 * region-specific toast, then a ConfirmDialog whose ActivationRetryListener sends the request
 * again. The request's handler, activity, parameters, action and bundle are kept so that the retry
 * can be rebuilt.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Map;

public class ActivationErrorTask implements Runnable {
    final LoginHandler loginHandler;
    final Activity activity;
    final Map params;
    final int action;
    final Bundle bundle;

    ActivationErrorTask(LoginHandler loginHandler, Activity activity, Map params, int action, Bundle bundle) {
        this.loginHandler = loginHandler;
        this.activity = activity;
        this.params = params;
        this.action = action;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // The toast uses the application context. The dialog uses the stored activity, so that
        // activity must still be usable.
        ToastBuilder.makeText(SdkCore.getInstance().getContext(),
                    CommonWidgetUtils.getStringResource(SdkCore.getInstance().getContext(),
                            SdkCore.getInstance().isAbroad(), "lilith_sdk_abroad_err_acti_not_correct",
                            "lilith_sdk_domestic_err_acti_not_correct"
                    ), Toast.LENGTH_SHORT
                ).show();

        ConfirmDialog dialog = new ConfirmDialog(this.activity, new ActivationRetryListener(this));
        dialog.show();
    }
}
