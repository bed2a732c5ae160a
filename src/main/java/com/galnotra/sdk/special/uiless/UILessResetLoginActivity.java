/*
 * Reset login with the account's password; the more-functions screen opens it for an account that
 * has one. The current account's email, which is not edited here, and its password reset its login
 * (LoginHandler.startLogin): the account gets a new token, which the logged-in user takes, and the
 * flow ends.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.FlowManager;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginResultListener;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ResetLoginErrorMessages;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

@NotifyLifeCycle
public class UILessResetLoginActivity extends BaseDialogActivity implements View.OnClickListener {

    public EditText emailInput;
    public EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_new_reset_login);
        emailInput = findViewById(R.id.et_abroad_login_email);
        passwordInput = findViewById(R.id.et_abroad_set_passwords);
        // Fills in the current user's bound email and locks the field, so the request can only
        // name this account; the screen needs a current user to open.
        emailInput.setText(((UserManager) SdkCore.getInstance().getManager(0)).getCurrentUser().userInfo.getBindEmail());
        emailInput.setEnabled(false);
        // SingleClickListener passes clicks to this activity's onClick, which builds and sends the
        // request.
        findViewById(R.id.bt_abroad_set_password_send).setOnClickListener(new SingleClickListener(this));
        adjustWindow(this);
    }

    @Override
    public void onClick(View v) {
        // The email is trimmed but the password is not, so spaces typed around the password are
        // checked and hashed as part of it.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // The email format is checked first, then the password rules; either failure shows a toast
        // and sends nothing.
        if (!CommonWidgetUtils.isEmail(email)) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        if (!CommonWidgetUtils.isValidPassword(password)) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The reset goes out as an email login: login_type is the email type's code and player_id
        // is the address.
        params.put("login_type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        params.put("player_id", email);
        // Appends "PassHandler" to the password before hashing, so the same password always gives
        // the same pass value; changing the suffix changes every value sent.
        params.put("pass", PasswordHasher.hash(password + "PassHandler"));
        params.put("app_id", SdkCore.getInstance().getConfig().getAppId());
        // The loading dialog stays up until one of the reset callbacks below dismisses it.
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        ((LoginHandler) SdkCore.getInstance().getHandler(0)).startLogin(SdkCore.getInstance().putUserParams(params));
    }

    /**
     * Only the two reset callbacks act; the plain login callbacks are left empty, so an ordinary
     * login answer changes nothing on this screen.
     */
    public final LoginResultListener resetLoginListener = new LoginResultListener() {
        @Override
        public void onResetLoginSuccess(int code, Map<String, String> params, JSONObject data) {
            dismissLoading();
            showToast(R.string.lilith_sdk_new_reset_account_success);
            // A reset ends the whole flow, which closes this screen as well.
            FlowManager.getInstance().finishFlow(UILessResetLoginActivity.this);
        }

        @Override
        public void onResetLoginFail(int code, Map<String, String> params, JSONObject data) {
            dismissLoading();
            // The code is mapped through ResetLoginErrorMessages; the screen stays open so the
            // person can retry.
            CommonWidgetUtils.showComplexError(UILessResetLoginActivity.this, code, ResetLoginErrorMessages.INSTANCE);
        }

        @Override
        public void onLoginSuccess(int code, Map<String, String> params, JSONObject data) {
        }

        @Override
        public void onLoginFail(int code, Map<String, String> params, JSONObject data) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered as observer 0 only while resumed; answers that arrive while paused do not
        // reach this screen.
        addObserver(resetLoginListener, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the listener is never registered twice.
        removeObserver(resetLoginListener);
    }
}
