/*
 * Shows a change-password dialog with old, new and confirm fields, a forgot-password link and a
 * submit button. onCreate reads account, type and session_id from the intent and starts all three
 * fields as visible-password text. It enables submit based only on the confirm field's content and
 * appends a special-characters link to the format hint. Submit validates the three inputs locally,
 * then passes the account, old password and new password to PasswordService. The result arrives at
 * requestCallback, which is passed to addObserver in onResume and to removeObserver in onPause. On success the
 * callback stores any new app_token and app_uid in the current user and a new LoginSession, then
 * toasts, calls FlowManager and sends the session-end log.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.AccountStore;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.FlowManager;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.PasswordChangeCallback;
import com.galnotra.sdk.PasswordService;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.SpannableLink;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */
@NotifyLifeCycle
public class UILessChangePassActivity extends BaseDialogActivity implements
        View.OnClickListener, TextWatcher {
    public TextView forgetPasswordView; // 忘记密码
    public Button submitButton; // 设置密码按钮
    public EditText oldPasswordInput; // 旧密码输入框
    public EditText newPasswordInput; // 新密码输入框
    public EditText confirmPasswordInput; // 确认密码输入框
    public RelativeLayout oldPasswordLayout; // 旧密码输入框布局
    public RelativeLayout newPasswordLayout; // 新密码输入框布局
    public RelativeLayout confirmPasswordLayout; // 确认密码输入框布局
    public TextView oldPasswordLabel; // 旧密码输入框标签
    public TextView newPasswordLabel; // 新密码输入框标签
    public TextView confirmPasswordLabel; // 确认密码输入框标签

    /**
     * Starts true to match the visible-password input types set in onCreate, then holds the state
     * that the last toggle applied to any of the three fields.
     */
    public boolean passwordVisible = true;
    /** The input type of a readable field; a tap on a field's layout shows it unless it has this. */
    private static final int VISIBLE_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    /**
     * Read from the intent's "type" extra, defaulting to 0. It is used only when forwarding to
     * UILessForgetPassActivity.
     */
    public int accountType; // 账号类型
    /**
     * Read from the "account" extra; it is null when that extra is absent. It is both the account
     * sent to PasswordService and the "phone" extra for the forgot-password screen.
     */
    public String account; // 当前需要修改的邮箱或手机
    /**
     * Is -1 when the intent has no session_id. It is forwarded to the forgot-password screen and
     * to the session-end log.
     */
    public int sessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断屏幕方向
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_change_pass_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_change_pass_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null) {
            account = intent.getStringExtra("account");
            accountType = intent.getIntExtra("type", 0);
            sessionId = intent.getIntExtra("session_id", -1);
        }

        // 控件
        oldPasswordInput = findViewById(R.id.et_abroad_set_passwords_old);
        newPasswordInput = findViewById(R.id.et_abroad_set_passwords_new);
        confirmPasswordInput = findViewById(R.id.et_abroad_set_passwords_new_again);
        oldPasswordLayout = findViewById(R.id.rl_abroad_set_passwords_old);
        newPasswordLayout = findViewById(R.id.rl_abroad_set_passwords_new);
        confirmPasswordLayout = findViewById(R.id.rl_abroad_set_passwords_new_again);
        oldPasswordLabel = findViewById(R.id.tv_abroad_set_passwords_old);
        newPasswordLabel = findViewById(R.id.tv_abroad_set_passwords_new);
        confirmPasswordLabel = findViewById(R.id.tv_abroad_set_passwords_new_again);
        forgetPasswordView = findViewById(R.id.tv_abroad_forget_pass);

        // All fields start readable, consistent with passwordVisible being true.
        // togglePasswordVisibility later switches between this type and the masked password type.
        oldPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        submitButton = findViewById(R.id.bt_abroad_set_password_send);

        // 监听
        submitButton.setOnClickListener(new SingleClickListener(this));
        oldPasswordLayout.setOnClickListener(new SingleClickListener(this));
        newPasswordLayout.setOnClickListener(new SingleClickListener(this));
        confirmPasswordLayout.setOnClickListener(new SingleClickListener(this));
        // Only the confirm field drives the submit button. With the confirm field filled and the
        // others empty, submit is enabled, but validatePasswords rejects the attempt.
        confirmPasswordInput.addTextChangedListener(this);
        forgetPasswordView.setOnClickListener(new SingleClickListener(this));

        // 密码描述
        TextView passwordContentView = findViewById(R.id.tv_abroad_set_password_content_ex);
        passwordContentView.setText(getResources().getString(R.string.lilith_sdk_password_format_tips));

        String specialCharacterStr = getResources().getString(R.string.lilith_sdk_abroad_special_characters);

        // The localized label is appended as a link built from the label and the character string.
        // Setting LinkMovementMethod lets taps on that appended span reach the link.
        SpannableLink spannableLink = new SpannableLink(specialCharacterStr, specialCharacterStr, "!@#\\$%^&*()_+|~=`{}\\\\[\\\\]:\\\";\'<>?,./-");
        passwordContentView.append(spannableLink.build(this));
        passwordContentView.setMovementMethod(LinkMovementMethod.getInstance());

        adjustWindow(this);
    }

    /**
     * The failure method calls dismissLoading() on the activity and then shows the error for errCode. The
     * success method also calls dismissLoading() first, before any token handling.
     */
    public final PasswordChangeCallback requestCallback = new PasswordChangeCallback() {
        @Override
        public void onFail(int cmd, int errCode, Map<String, String> header) {
            UILessChangePassActivity.this.dismissLoading();
            CommonWidgetUtils.showError(UILessChangePassActivity.this, errCode);
        }

        @Override
        public void onSuccess(int cmd, Map<String, String> header, JSONObject response) {
            UILessChangePassActivity.this.dismissLoading();
            // The response is optional. optString returns an empty string when app_token is
            // absent, so no token update happens. optLong gives 0 for a missing app_uid.
            if(null != response){
                try {
                    String appToken = response.optString("app_token");
                    long appUid = response.optLong("app_uid");
                    if (!TextUtils.isEmpty(appToken)) {
                        updateLocalToken(appToken, appUid);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            // The toast, the FlowManager call and the session-end log with status 0 run on every
            // success, whether or not a token was returned.
            ToastBuilder.makeText(UILessChangePassActivity.this,getString(R.string.lilith_sdk_new_pass_change_success), Toast.LENGTH_LONG).show();
            FlowManager.getInstance().notifyEditSuccess(UILessChangePassActivity.this);

            CommonReportUtils.sendSessionEndLog(sessionId, 0);
        }
    };

    /**
     * The steps run in order. The new token and uid go into the current user, which is handed back
     * to the user manager. A new LoginSession is then built from that user, stored in AccountStore
     * and the user manager, and finally the uid and token are copied into
     * AliLogerLocalParmsCenter. Any exception is printed and logged, and the work stops at the
     * step that failed.
     */
    private void updateLocalToken(String appToken, long appUid) {
        try {

            AccountStore accountStore = (AccountStore) SdkCore.getInstance().getStorage(0);
            UserManager userManager = (UserManager)SdkCore.getInstance().getManager(0);
            User currentUser = userManager.getCurrentUser();
            if(null != currentUser){
                currentUser.setAppToken(appToken);
                currentUser.setAppUid(appUid);

                userManager.setUser(currentUser);
                LoginSession loginSession = userManager.getSession();

                LoginSession newSession = new LoginSession(currentUser);

                // Two values are carried over from the previous session through its getLilithId()
                // and getAccessToken() getters. Without a previous session, the new one holds only what its constructor
                // takes from the user.
                if(loginSession != null){
                    newSession.setLilithId(loginSession.getLilithId());
                    newSession.setAccessToken(loginSession.getAccessToken());
                }

                accountStore.saveSession(newSession);
                userManager.setSession(newSession);

                AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(currentUser.getAppUid()));
                AliLogerLocalParmsCenter.getInstance().setAppToken(appToken);

            }else{
                // Without a current user nothing is stored, and only a trace log is written.
                LLog.reportTraceLog("UILessChangePassActivity", "ResetPassObserver onSuccess , response is null");
            }

        }catch (Exception e){
            e.printStackTrace();
            LLog.re("UILessChangePassActivity", "=== refreshToken ===" + e);
        }
    }

    /**
     * 提交密码修改.
     */
    private void submitPasswordChange() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Validation runs before showLoading(...) is called with the connecting text, so a rejected input
        // never reaches PasswordService.
        if(!validatePasswords(oldPassword, newPassword, confirmPassword)) return;

        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        PasswordService passwordService = (PasswordService) SdkCore.getInstance().getHandler(7);
        passwordService.changePassword(account, oldPassword, newPassword);

    }

    /**
     * The checks run in a fixed order and only the first failure is reported, through showToast(). First,
     * any empty field or any field failing CommonWidgetUtils.isValidPassword gives the format error.
     * Next, an old password equal to the new one gives the equal error. Last, a new password that
     * differs from the confirm gives the inconsistency error. For example, if all three fields
     * pass the format check, old "abc12345" with new "abc12345" reports the equal error. New
     * "abc12345" with confirm "abc12346" reports the inconsistency. The method returns true only
     * when no case matches.
     */
    private boolean validatePasswords(String oldPassword, String newPassword, String confirmPassword){
        int errorResId = 0;
        if(TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)
                || !CommonWidgetUtils.isValidPassword(oldPassword) || !CommonWidgetUtils.isValidPassword(newPassword) || !CommonWidgetUtils.isValidPassword(confirmPassword)){
            errorResId = R.string.lilith_sdk_password_format_error;
        }else if(oldPassword.equals(newPassword)){
            errorResId = R.string.lilith_sdk_input_name_equal_error;
        }else if(!newPassword.equals(confirmPassword)){
            errorResId = R.string.lilith_sdk_input_password_inconsistent;
        }else{
            return true;
        }
        showToast(errorResId);
        return false;
    }

    /**
     * 忘记密码.
     */
    private void openForgetPassword() {
        // 忘记密码
        Intent intent = new Intent(this, UILessForgetPassActivity.class);
        // FROM_TYPE 3 identifies this screen to the forgot-password flow. The current account goes
        // under "phone" with the account type.
        intent.putExtra("FROM_TYPE", 3);
        intent.putExtra("type", accountType);
        intent.putExtra("phone", account);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    /**
     * 切换密码选择按钮视图
     * @param editText 密码输入框
     * @param passwordLabel 密码标签
     * @param show 选择
     */
    private void togglePasswordVisibility(EditText editText, TextView passwordLabel, boolean show) {
        // The text is captured before setInputType runs. It is then set again and the cursor moved
        // past the last character, for example to index 8 for an 8-character entry. Empty fields
        // are left untouched.
        String content = editText.getText().toString();
        Resources resources = getResources();

        int type;
        if (show) {
            passwordLabel.setBackground(resources
                    .getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            type = InputType.TYPE_CLASS_TEXT;
            type = type | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        } else {
            passwordLabel.setBackground(resources
                    .getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            type = InputType.TYPE_CLASS_TEXT;
            type = type | InputType.TYPE_TEXT_VARIATION_PASSWORD;

        }
        editText.setInputType(type);

        // The shared flag records the state just applied.
        passwordVisible = show;
        if (!content.isEmpty()) {
            editText.setText(content);
            editText.setSelection(content.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty treats a null editable as empty as well, so submit stays disabled in
        // that case.
        submitButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void onCloseRequested() {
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

    public void onBackAction(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each layout tap inverts its own field's visibility, read from the field's input type. The
        // submit and forgot-password taps go to their handlers.
        if (v == submitButton) {
            submitPasswordChange();
        } else if (v == oldPasswordLayout) {
            togglePasswordVisibility(oldPasswordInput, oldPasswordLabel, oldPasswordInput.getInputType() != VISIBLE_PASSWORD);
        } else if (v == newPasswordLayout) {
            togglePasswordVisibility(newPasswordInput, newPasswordLabel, newPasswordInput.getInputType() != VISIBLE_PASSWORD);
        } else if (v == confirmPasswordLayout) {
            togglePasswordVisibility(confirmPasswordInput, confirmPasswordLabel, confirmPasswordInput.getInputType() != VISIBLE_PASSWORD);
        } else if (v == forgetPasswordView){
            openForgetPassword();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // requestCallback is handed over on every resume, paired with removeObserver(requestCallback) in
        // onPause.
        addObserver(requestCallback, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeObserver(requestCallback);
    }
}
