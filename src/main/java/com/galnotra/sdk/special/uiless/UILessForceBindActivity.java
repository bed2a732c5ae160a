/*
 * The force-bind screen (ACTION_TYPE 5), which LoginHandler and LoginErrorHandler open when the
 * server answers a login with 139: the account goes on only once an email is bound to it. The
 * person enters the address, and the code screen (UILessRegisterActivity, ACTION_TYPE 2) sends
 * the code and binds it.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.BaseDialogActivity;

public class UILessForceBindActivity extends BaseDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_force_bind);
        EditText emailInput = findViewById(R.id.et_abroad_force_bind_email);
        findViewById(R.id.bt_abroad_force_bind_next).setOnClickListener(v -> {
            String email = emailInput.getText().toString().trim();
            if (!CommonWidgetUtils.isEmail(email)) {
                showToast(R.string.lilith_sdk_input_email_number_error);
                return;
            }
            startActivity(new Intent(this, UILessRegisterActivity.class).putExtra("phone", email).putExtra("ACTION_TYPE", 2));
            finish();
        });
        adjustWindow(this);
    }
}
