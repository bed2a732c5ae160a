/*
 * Shows a dialog where the user enters an email address and taps send to request a code for
 * binding that address. onCreate picks a landscape or portrait layout and reads type, has_pass,
 * atter_tag and session_id from the launching intent. It then wires the field so the send button
 * is enabled only while text is present. A click runs sendVerificationEmail, which hands the
 * trimmed address to the EmailCodeService. The reply reaches requestCallback, which is passed to
 * addObserver in onResume and to removeObserver in onPause. Depending on the reply, the callback either shows
 * an already-bound toast or opens UILessRegisterActivity with the collected state.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.EmailCodeService;
import com.galnotra.sdk.FlowManager;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RequestCallback;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邮箱
 */
@NotifyLifeCycle
public class UILessBindEmailActivity extends BaseDialogActivity implements View.OnClickListener, TextWatcher {
    public static final String TAG = "UILessBindEmailActivity";
    public Button sendButton;// 发送
    public EditText emailInput;// 邮箱
    /**
     * Read from the intent's "type" extra, defaulting to 0. sendVerificationEmail resets it to 0
     * before each request, so openRegisterPage forwards 0 once a send has run.
     */
    public int accountType = 0;// 登录类型
    /**
     * Starts from the intent's has_pass extra. It is overwritten by has_pass in a successful reply
     * and cleared when the failure reply carries code 903. Its final value is forwarded to the
     * register page.
     */
    public boolean hasPassword = false;
    /**
     * Is -1 when the intent has no session_id. It is passed through unchanged to
     * UILessRegisterActivity.
     */
    public int sessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断屏幕方向
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_bind_email_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_bind_email_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        // 获取数据
        Intent intent = getIntent();
        // Holds the atter_tag extra, which is used only by the early-exit check after the views
        // are wired.
        int actionTag = 0;
        if (intent != null) {
            accountType = intent.getIntExtra("type", 0);
            hasPassword = intent.getBooleanExtra("has_pass", false);
            actionTag = intent.getIntExtra("atter_tag",0);
            sessionId = intent.getIntExtra("session_id", -1);
        }

        // 控件
        sendButton = findViewById(R.id.et_abroad_forget_pass_send);
        emailInput = findViewById(R.id.et_abroad_forget_pass);

        // 监听
        sendButton.setOnClickListener(new SingleClickListener(this));
        emailInput.addTextChangedListener(this);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(!s.toString().isEmpty());
            }
        });
        // If a current user exists, its login types include LoginType.parseValue(1, 0), and the
        // screen was opened with atter_tag 1, control goes to FlowManager with 10020203. onCreate
        // then returns before adjustWindow(this) runs.
        User user = ((UserManager) SdkCore.getInstance().getManager(0)).getCurrentUser();
        if(user!= null && user.userInfo.containsLoginType(LoginType.parseValue(1,0)) && actionTag==1){
            FlowManager.getInstance().notifyFailure(this, 10020203, true);
            return;
        }

        adjustWindow(this);
    }

    /**
     * onFail handles the failure reply and onSuccess the success reply. Both write hasPassword
     * before any call to openRegisterPage, so the register page receives the value the server just
     * reported.
     */
    public final RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onFail(int cmd, int errCode, Map<String, String> header, JSONObject response) {
            LLog.d(TAG, "cmd==" + cmd + "==errCode==" + errCode + "==response==" + response);
            try {
                // A null response goes straight to showError. A response without "code" makes
                // getInt throw, and the catch below shows errCode together with the exception
                // message.
                if (null != response && response.getInt("code") == 903) {
                    hasPassword = false;
                    openRegisterPage();
                } else {
                    CommonWidgetUtils.showError(UILessBindEmailActivity.this, errCode);
                }
            } catch (JSONException e) {
                CommonWidgetUtils.showError(UILessBindEmailActivity.this, errCode, e.getMessage(), null);
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int cmd, int errCode, Map<String, String> header, JSONObject response) {
            try {
                boolean hasUId = false;

                // has_app_uid is optional and counts as false when absent. has_pass is required:
                // if it is missing, getBoolean throws and the catch shows the connection error
                // built with 10021013.
                if (response.has("has_app_uid")) {
                    hasUId = response.getBoolean("has_app_uid");
                }

                hasPassword = response.getBoolean("has_pass");

                // For example, {"has_app_uid":true,"has_pass":true} only shows the toast and stays
                // here. {"has_pass":false} opens the register page with has_pass false.
                if (hasUId) {
                    // toast 提示已绑定
                    ToastBuilder.makeText(UILessBindEmailActivity.this, getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips), Toast.LENGTH_LONG).show();
                } else {
                    openRegisterPage();
                }

            } catch (JSONException e) {
                UILessBindEmailActivity.this.showToast(getResources().getString(
                        R.string.lilith_sdk_err_connection,
                        String.valueOf(10021013)));
                e.printStackTrace();
            }
        }
    };

    private void sendVerificationEmail() {
        String email = emailInput.getText().toString().trim();

        // Only emptiness and the presence of '@' are checked, after trimming. " a@b " becomes
        // "a@b" and is sent, while "abc" shows the format error and sends nothing.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        accountType = 0;

        EmailCodeService emailCodeService = (EmailCodeService) SdkCore.getInstance().getHandler(20);
        emailCodeService.checkEmail(email, accountType);
    }

    /**
     * Opens the register screen with ACTION_TYPE 2. The email goes under the "phone" key as the
     * field's raw text, so unlike the sent address it is not trimmed.
     */
    private void openRegisterPage() {
        Intent intent = new Intent(this,
                UILessRegisterActivity.class);
        intent.putExtra("ACTION_TYPE", 2);
        intent.putExtra("type", accountType);
        intent.putExtra("has_pass", hasPassword);
        intent.putExtra("phone", emailInput.getText().toString());
        intent.putExtra("need_show_receive_news", true);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Keeps the send button disabled while the field is empty, so a click always starts with
        // some text. sendVerificationEmail still rejects input made only of spaces.
        if (editable.toString().isEmpty()) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // requestCallback is handed over on every resume and handed to removeObserver on every pause, so
        // these two calls stay paired across the activity's lifetime.
        addObserver(requestCallback, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeObserver(requestCallback);
    }

    public void onBackAction(View v) {
        finish();
    }

    @Override
    public boolean isUILess() {
        return true;
    }

    @Override
    public boolean isNewStyle() {
        return true;
    }

    @Override
    public void onClick(View v) {

        // Only the send button is routed here; any other view passed in is ignored.
        if (v == sendButton) {
            sendVerificationEmail();
        }
    }
}
