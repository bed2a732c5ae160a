/*
 * A dialog with one confirm button.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class ConfirmDialog extends CustomDialog {

    public static final int CODE_CONFIRM = 0;

    public ConfirmDialog(Activity activity, DialogListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button confirm = new Button(getContext());
        confirm.setText(R.string.lilith_sdk_abroad_common_confirm);
        confirm.setOnClickListener(v -> listener.onClick(this, CODE_CONFIRM));
        setContentView(confirm);
    }
}
