/*
 * The screen that sets a password for an account that has none (extras phone and token: the
 * account's email and the token of the code that was checked for it). A set password ends the flow.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.FlowManager;
import com.galnotra.sdk.PasswordChangeCallback;
import com.galnotra.sdk.PasswordService;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;

import org.json.JSONObject;

import java.util.Map;

@NotifyLifeCycle
public class UILessSetPasswordsActivity extends BaseDialogActivity implements View.OnClickListener {

    public EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_new_set_passwords);
        passwordInput = findViewById(R.id.et_abroad_set_passwords);
        findViewById(R.id.bt_abroad_set_password_send).setOnClickListener(new SingleClickListener(this));
        adjustWindow(this);
    }

    @Override
    public void onClick(View v) {
        // Not trimmed, so the password is checked and sent exactly as typed.
        String password = passwordInput.getText().toString();
        if (!CommonWidgetUtils.isValidPassword(password)) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }
        // Handler 7 then gets the email and token from this screen's intent extras, plus the
        // password as typed; the loading dialog waits for one of the callbacks.
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        ((PasswordService) SdkCore.getInstance().getHandler(7))
                .setPassword(getIntent().getStringExtra("phone"), getIntent().getStringExtra("token"), password);
    }

    /**
     * Registered as observer 0 between onResume and onPause only, so results that come while the
     * screen is paused are missed.
     */
    public final PasswordChangeCallback setPasswordCallback = new PasswordChangeCallback() {
        @Override
        public void onFail(int action, int errorCode, Map<String, String> params) {
            dismissLoading();
            // Dismisses loading and shows the error for the code; the screen stays open for
            // another try.
            CommonWidgetUtils.showError(UILessSetPasswordsActivity.this, errorCode);
        }

        @Override
        public void onSuccess(int action, Map<String, String> params, JSONObject response) {
            dismissLoading();
            UserManager users = (UserManager) SdkCore.getInstance().getManager(0);
            User user = users.getCurrentUser();
            // Marks the stored user as having a password and saves it, so the local record matches
            // the server without a new login; if no user is current, the server change still
            // stands.
            if (user != null) {
                user.userInfo.setHasPass(true);
                users.saveCurrentUser();
            }
            showToast(R.string.lilith_sdk_new_set_pass_success);
            // Ending the flow closes this screen after the toast.
            FlowManager.getInstance().finishFlow(UILessSetPasswordsActivity.this);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the callback is never added twice.
        addObserver(setPasswordCallback, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeObserver(setPasswordCallback);
    }
}
