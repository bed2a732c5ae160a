/*
 * Handles a click in the activation-error dialog. It dismisses the dialog and sends the failed
 * login again with the original parameters, its action and bundle, and the activation code stored
 * at the time of the click.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

public class ActivationRetryListener implements CustomDialog.DialogListener {
    private final ActivationErrorTask errorTask;

    ActivationRetryListener(ActivationErrorTask task) {
        errorTask = task;
    }

    /**
     * Every click resends the request, whatever the code is.
     */
    @Override
    public void onClick(CustomDialog dlg, int code) {
        dlg.dismiss();

        Map<String, String> params = new HashMap<>();
        Map taskParams = errorTask.params;
        if (taskParams != null) {
            params.putAll(taskParams);
        }

        UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
        // A stored code is written over any activation_code in the original parameters.
        if (userManager.hasValue("activate_code")) {
            params.put("activation_code", userManager.getValue("activate_code"));
        }

        errorTask.loginHandler.sendRequest(errorTask.action, params, errorTask.bundle);
    }
}
