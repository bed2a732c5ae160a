/*
 * The dialog of a wrong activation code (ActivationErrorTask): the person enters the code and
 * confirms; the code is kept in UserManager ("activate_code") for the login that the listener
 * sends again.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

public class ConfirmDialog extends CustomDialog {

    public static final int CODE_CONFIRM = 0;

    public ConfirmDialog(Activity activity, DialogListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_confirm_dialog);
        EditText code = findViewById(R.id.lilith_sdk_confirm_dialog_code);
        findViewById(R.id.lilith_sdk_confirm_dialog_confirm).setOnClickListener(v -> {
            ((UserManager) SdkCore.getInstance().getManager(0)).setValue("activate_code", code.getText().toString().trim());
            listener.onClick(this, CODE_CONFIRM);
        });
    }
}
