/*
 * The SDK's own dialogs: each tells its DialogListener which button was tapped.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Dialog;

public class CustomDialog extends Dialog {

    public interface DialogListener {
        void onClick(CustomDialog dlg, int code);
    }

    protected final DialogListener listener;

    public CustomDialog(Activity activity, DialogListener listener) {
        super(activity);
        this.listener = listener;
    }
}
