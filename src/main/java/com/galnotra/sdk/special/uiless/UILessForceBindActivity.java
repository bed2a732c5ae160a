/*
 * The force-bind screen (ACTION_TYPE 5), which LoginHandler and LoginErrorHandler open when the
 * server answers a login with 139: the account goes on only once an email is bound to it. The
 * person enters the address, and the code screen (UILessRegisterActivity, with this screen's
 * extras: ACTION_TYPE 5 and the refused login's params) sends the code, checks it and sends the
 * refused login again with the email's token, which binds the email and logs in.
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
            startActivity(new Intent(this, UILessRegisterActivity.class).putExtras(getIntent()).putExtra("phone", email));
            finish();
        });
        adjustWindow(this);
    }
}
