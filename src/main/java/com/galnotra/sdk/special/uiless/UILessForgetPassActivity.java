/*
 * Lets a user whose account is an email address reset the password with an emailed verification
 * code, then signs them back in with the new credentials. onCreate reads the account and flags
 * from the launching Intent, sends the first code and starts the shared countdown, which re-posts
 * itself every second until it reaches zero and then turns into a resend link. The send-code,
 * login and reset observers are registered only between onResume and onPause, so results that
 * arrive while paused are not delivered here. A successful reset stores the returned token in the
 * current user and session, then either runs an email login or, when fromType is 3, reports
 * success directly. Both paths end by closing all SDK activities.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.VerifyCodeErrorMessages;
import com.galnotra.sdk.VerifyCodeHandler;
import com.galnotra.sdk.GeneralErrorMessages;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.PasswordChangeCallback;
import com.galnotra.sdk.ParamAndVerifyErrorMessages;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.ActivityResultManager;
import com.galnotra.sdk.VerifyCodeListener;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.FlowManager;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.AccountStore;
import com.galnotra.sdk.VerifyCodeCountDown;
import com.galnotra.sdk.PasswordService;
import com.galnotra.sdk.SpannableLink;
import com.galnotra.sdk.LoginSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements LoginListener only to be passed as the listener to the login strategy; its two
 * callbacks are empty, and login outcomes are handled by loginObserver instead.
 */
@NotifyLifeCycle
public class UILessForgetPassActivity extends BaseDialogActivity implements View.OnClickListener, TextWatcher,
        BaseLoginStrategy.LoginListener {

    public static final String TAG = "UILessForgetPassActivity";

    public TextView countDownView;
    public EditText codeInput;
    public EditText passwordInput;
    public Button sendButton;
    public TextView contextView;
    public TextView passwordToggle;

    /**
     * Set only when the account contains '@'; otherwise it stays null, and submitPasswordReset
     * still sends it as is.
     */
    public String email;
    /**
     * Passed unchanged to sendVerifyCode as the code type.
     */
    public int type = 0;
    public String account;
    /**
     * Chooses in sendSwitchAccountSuccessBroadcast whether edit success or switch success is
     * reported.
     */
    public int actionType = 0;

    public boolean hasPass = false;

    /**
     * The value 3 makes a successful reset skip the automatic login.
     */
    public int fromType = 0;
    /**
     * Starts true to match the visible-password input type that bindViews sets.
     */
    public boolean passwordVisible = true;
    /**
     * Kept after submit so loginAccount can hash the same value for the follow-up login.
     */
    public String password = "";
    /**
     * Defaults to -1 when the extra is absent; it is echoed into login params and session-end
     * logs.
     */
    public int sessionId;
    public LoginType loginType = null;

    /**
     * Holds the parameters of the last login request so captchaListener can resend them with
     * captcha values added.
     */
    public final Map<String, String> params = new HashMap<>();

    /**
     * Strategy of the last login request, reused for the captcha retry.
     */
    public BaseLoginStrategy loginStrategy = null;

    /**
     * Runs the countdown refresh on the main looper; onDestroy removes what it still holds.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and window orientation follow the orientation at creation time.
        final int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_forget_password_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_forget_password_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        bindViews();
        final Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            hasPass = intent.getBooleanExtra("has_pass", false);
            fromType = intent.getIntExtra("FROM_TYPE", 0);
            // The "phone" extra carries the account string, whether it is an email or not;
            // trimming matters because the '@' check and the login params use it directly.
            account = intent.getStringExtra("phone").trim();
            actionType = intent.getIntExtra("ACTION_TYPE", 0);
            sessionId = intent.getIntExtra("session_id", -1);
        }

        contextView.setText(getString(R.string.lilith_sdk_new_send_verification_code, String.valueOf(account)));
        // The first request always restarts the countdown, even if one is still running from an
        // earlier screen.
        requestEmailCode(true);

        TextView passwordContentView = findViewById(R.id.tv_abroad_set_password_content_ex);

        passwordContentView.setText(getResources().getString(R.string.lilith_sdk_password_format_tips));
        final String spec = getResources().getString(
                R.string.lilith_sdk_abroad_special_characters
        );

        // Builds a link span from the localized label together with the escaped special-character
        // list, and appends it after the format tip.
        final SpannableLink link = new SpannableLink(
                spec,
                spec,
                "!@#\\$%^&*()_+|~=`{}\\\\[\\\\]:\\\";'<>?,./-"
        );

        passwordContentView.append(link.build(this));

        // Without LinkMovementMethod the appended span would render but not react to taps.
        passwordContentView.setMovementMethod(LinkMovementMethod.getInstance());

        adjustWindow(this);
    }

    private void bindViews() {
        sendButton = findViewById(R.id.et_abroad_forget_pass_send);
        contextView = findViewById(R.id.tv_abroad_forget_context);
        codeInput = findViewById(R.id.et_abroad_register_code);
        passwordInput = findViewById(R.id.et_abroad_set_passwords);
        // Starts with the password visible so the first tap on the toggle hides it.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordToggle = findViewById(R.id.tv_abroad_set_password_view);
        countDownView = findViewById(R.id.tv_abroad_register_count_down);
        // Stays disabled until updateCountDown sees the remaining time reach zero.
        countDownView.setEnabled(false);
        countDownView.setOnClickListener(new SingleClickListener(this));
        sendButton.setOnClickListener(new SingleClickListener(this));
        // The watcher only drives the enabled state of the send button.
        passwordInput.addTextChangedListener(this);
        passwordToggle.setOnClickListener(new SingleClickListener(this));
    }

    /**
     * Starts or checks the shared countdown, then requests a code by email. For a resend with time
     * left, it only refreshes the display. With 2500 ms left, 2500/1000 = 2 > 0, so nothing is
     * sent. With 800 ms left it is 0, so the request goes out. The countdown is confirmed or
     * cancelled later by sendCodeObserver.
     */
    private void requestEmailCode(boolean isFirst) {
        countDownView.setEnabled(false);
        if (isFirst) {
            VerifyCodeCountDown.getInstance().init();
        } else {
            long countdown = VerifyCodeCountDown.getInstance().getRemainingMillis() / 1000;
            if (countdown > 0) {
                updateCountDown();
                LLog.e(TAG, "countDownInSecs is over 0");
                return;
            }
        }
        // Only accounts containing '@' are treated as email; any other account gets a toast and no
        // request.
        if (!TextUtils.isEmpty(account) && account.contains("@")) {
            email = account;
            final VerifyCodeHandler service = (VerifyCodeHandler) SdkCore.getInstance().getHandler(21);
            service.sendVerifyCode(email, type);
        } else {
            showToast(R.string.lilith_sdk_input_email_number_error);
        }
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
        // Clicks are dispatched by view identity; all three views share this listener through
        // SingleClickListener.
        if (v == sendButton) {
            submitPasswordReset();
        } else if (v == passwordToggle) {
            togglePasswordVisibility(!passwordVisible);
        } else if (v == countDownView) {
            requestEmailCode(false);
        }
    }

    private void onCountDownTick() {
        updateCountDown();
    }

    /**
     * Validates the password format locally, then sends email, code and password; the result comes
     * back through resetPassObserver. The code field is not checked here, so an empty code still
     * reaches the request.
     */
    private void submitPasswordReset() {
        password = passwordInput.getText().toString();
        //校验密码是否有效
        if (!CommonWidgetUtils.isValidPassword(password)) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }

        final String verificationCode = codeInput.getText().toString();

        // The loading dialog is dismissed by either branch of resetPassObserver.
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        ((PasswordService) SdkCore.getInstance().getHandler(7)).resetPassword(
                email,
                verificationCode,
                password
        );
    }

    /**
     * Handed to LoginErrorHandler when login fails. On success with both values present, it adds
     * them to the params saved by loginAccount and resends the login with the same strategy. On
     * empty values or failure, it starts the captcha again with this same listener, so it repeats
     * until a ticket is obtained or the screen goes away.
     */
    public ActivityResultManager.LoginCallback captchaListener = new ActivityResultManager.LoginCallback() {
        @Override
        public void onSuccess(String appId, String ticket, String randStr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randStr);

            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                ActivityResultManager.getInstance().showCaptcha(
                        UILessForgetPassActivity.this,
                        "qq",
                        "",
                        "",
                        "",
                        false,
                        captchaListener
                );
                return;
            }

            // The rest of params must already have been filled by loginAccount; the captcha keys
            // are added on top of it.
            params.put("captcha_ticket", ticket);
            params.put("captcha_randstr", randStr);

            ((LoginHandler) SdkCore.getInstance().getHandler(0)).requestLogin(
                    params,
                    null,
                    loginStrategy
            );

        }

        @Override
        public void onFail(String appId, int code) {
            LLog.d(TAG, "captcha onFail");
            ActivityResultManager.getInstance().showCaptcha(
                    UILessForgetPassActivity.this,
                    "qq",
                    "",
                    "",
                    "",
                    false,
                    captchaListener
            );
        }
    };

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the password field gates the button; the code field has no watcher.
        sendButton.setEnabled(!s.toString().isEmpty());
    }

    /**
     * Reads the login type of the current user, if any; a null user leaves the field unchanged.
     */
    private void loadLoginType() {
        final UserManager manager = (UserManager) SdkCore.getInstance().getManager(0);
        final User user = manager.getCurrentUser();
        if (user != null) {
            loginType = user.getLoginType();
        }
    }

    /**
     * Shows whole seconds left and keeps ticking through the main looper. Integer division floors,
     * so 1999 ms shows 1" and 999 ms shows 0, which enables the resend text. Each call with time
     * left posts one follow-up call a second later, so the chain ends when the count reaches zero
     * or the screen is destroyed.
     */
    private void updateCountDown() {
        long countDownInSecs = VerifyCodeCountDown.getInstance().getRemainingMillis() / 1000;
        if (countDownInSecs <= 0) {
            countDownView.setEnabled(true);
            countDownView.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            countDownView.setEnabled(false);
            // Seconds followed by a double-quote mark, for example 45".
            countDownView.setText(countDownInSecs + "\"");
            handler.postDelayed(this::onCountDownTick, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the removals in onPause, so each observer is registered at most once while
        // visible.
        addObserver(sendCodeObserver, 0);
        addObserver(loginObserver, 0);
        addObserver(resetPassObserver, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeObserver(sendCodeObserver);
        removeObserver(loginObserver);
        removeObserver(resetPassObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 验证码发送接口请求处理
     */
    public final VerifyCodeListener sendCodeObserver = new VerifyCodeListener() {
        // Picks the error message set by request code: 308 uses the send-fail text with general
        // messages, 309 uses the connection text with parameter and verify messages, and any other
        // code uses the connection text with the default mapping. Every branch then cancels the
        // countdown and redraws it.
        @Override
        public void onFail(
                int requestCode,
                int errorCode,
                Map<String, String> params,
                JSONObject descResJson
        ) {
            if (requestCode == VerifyCodeHandler.ACTION_SEND_CODE) {
                CommonWidgetUtils.showComplexError(
                        UILessForgetPassActivity.this,
                        errorCode,
                        getResources().getString(R.string.lilith_sdk_send_captcha_fail),
                        null,
                        GeneralErrorMessages.INSTANCE
                );
            } else if (requestCode != VerifyCodeHandler.ACTION_CHECK_CODE) {
                CommonWidgetUtils.showError(
                        UILessForgetPassActivity.this,
                        errorCode,
                        getResources().getString(R.string.lilith_sdk_abroad_err_connection),
                        null
                );
            } else {
                CommonWidgetUtils.showComplexError(
                        UILessForgetPassActivity.this,
                        errorCode,
                        getResources().getString(R.string.lilith_sdk_abroad_err_connection),
                        null,
                        ParamAndVerifyErrorMessages.INSTANCE
                );
            }
            VerifyCodeCountDown.getInstance().reset();
            updateCountDown();
        }

        @Override
        public void onSuccess(
                int requestCode,
                int errorCode,
                Map<String, String> params,
                JSONObject descResJson
        ) {
            // Request 308 confirms the countdown that requestEmailCode started; any other request
            // code cancels it. The display is then redrawn either way.
            try {
                // 发送验证码成功
                if (requestCode == VerifyCodeHandler.ACTION_SEND_CODE) {
                    VerifyCodeCountDown.getInstance().start();
                } else {
                    VerifyCodeCountDown.getInstance().reset();
                }
                updateCountDown();
            } catch (Exception e) {
                // Any exception here is reported with error code 0 and the send-fail text.
                CommonWidgetUtils.showError(
                        UILessForgetPassActivity.this,
                        0,
                        getResources().getString(R.string.lilith_sdk_send_captcha_fail),
                        null
                );
                e.printStackTrace();
            }
        }
    };

    /**
     * 登录接口请求处理
     */
    public final LoginObserver loginObserver = new LoginObserver() {

        // The switch broadcast already ends the session log with 0 and calls finishAll; the call
        // after it repeats the close.
        @Override
        public void onLoginSuccess(int requestCode, Map<String, String> params, JSONObject descResJson) {
            LLog.d(
                    TAG, "mLoginObserver: mActionType:" + actionType
                            + ",from:" + fromType + ", mHasPass :" + hasPass
            );
            dismissLoading();
            sendSwitchAccountSuccessBroadcast();
            BaseActivity.finishAll();
        }

        @Override
        public void onLoginFail(int status, Map<String, String> map, JSONObject descJson) {
            dismissLoading();
            // The handler receives captchaListener, so a failure that needs a captcha ends in a
            // retried login with the same params; the session-end log records the failing status
            // either way.
            LoginErrorHandler.handleLoginError(UILessForgetPassActivity.this, status, map, captchaListener);
            CommonReportUtils.sendSessionEndLog(sessionId, status);
        }
    };

    /**
     * 修改/重置密码接口请求处理
     */
    public final PasswordChangeCallback resetPassObserver = new PasswordChangeCallback() {
        // The error code is mapped through the verify-code message set, with the verify-fail text
        // as the base message.
        @Override
        public void onFail(
                int requestCode,
                int errorCode,
                Map<String, String> params
        ) {
            dismissLoading();
            CommonWidgetUtils.showComplexError(
                    UILessForgetPassActivity.this,
                    errorCode,
                    getResources().getString(R.string.lilith_sdk_verify_fail),
                    null,
                    VerifyCodeErrorMessages.INSTANCE
            );
        }

        // With a non-empty app_token, the token and uid are written into the user and session
        // first. If fromType is not 3, an email login follows and this method returns without
        // finishing, leaving loginObserver to close everything. If fromType is 3, success is
        // broadcast instead. A null response or an empty token skips all of that and only closes
        // the activities.
        @Override
        public void onSuccess(
                int requestCode,
                Map<String, String> params,
                JSONObject descResJson
        ) {
            dismissLoading();
            if (descResJson != null) {
                String appToken = descResJson.optString("app_token");
                long appUid = descResJson.optLong("app_uid");

                loadLoginType();
                if (!TextUtils.isEmpty(appToken)) {
                    refreshToken(appToken, appUid);
                    if (fromType != 3) {
                        loginAccount(appToken);
                        return;
                    }
                    sendSwitchAccountSuccessBroadcast();
                }
            } else {
                LLog.reportTraceLog(TAG, "ResetPassObserver onSuccess , response is null");
            }
            BaseActivity.finishAll();
        }
    };

    /**
     * Builds an email-login request from the reset token, the account (used as both account and
     * player_id), the hashed password and the session id, then sends it through the email login
     * strategy. The result arrives at loginObserver.
     */
    public void loginAccount(String session) {
        LLog.reportTraceLog(TAG, "loginAccount");
        final BaseLoginStrategy strategy = FeatureManager.getInstance().createLoginStrategy(
                this,
                LoginType.TYPE_EMAIL_LOGIN,
                this
        );

        final LoginHandler handler = (LoginHandler) SdkCore.getInstance().getHandler(0);
        final Map<String, String> params = new HashMap<>();

        params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        params.put("auth_type", String.valueOf(0));
        params.put("token", session);
        params.put("account", account);
        params.put("player_id", account);
        // The password is hashed with a fixed suffix appended; for example "abc123" is hashed as
        // "abc123PassHandler".
        params.put("pass", PasswordHasher.hash(password + "PassHandler"));
        params.put("session_id", String.valueOf(sessionId));

        // Clearing before copying drops captcha keys left over from an earlier attempt, so the
        // field mirrors exactly this request.
        this.params.clear();
        this.params.putAll(params);
        loginStrategy = strategy;
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        handler.requestLogin(params, null, strategy);
    }

    /**
     * Stores the new token and uid in the current user, then builds a fresh session from that user
     * while carrying over the old session's lilith id and access token. The session is saved to the
     * account store before it is set on the manager, and the log parameters are updated last. A
     * null user changes nothing. Exceptions are only logged, so the caller still goes on to log
     * in.
     */
    private void refreshToken(String appToken, long appUid) {
        try {
            final AccountStore accountStore = (AccountStore) SdkCore.getInstance().getStorage(0);

            final UserManager manager = (UserManager) SdkCore.getInstance().getManager(0);

            User user = manager.getCurrentUser();
            if (user != null) {
                user.setAppToken(appToken);
                user.setAppUid(appUid);
                manager.setUser(user);

                LoginSession oldSession = manager.getSession();
                LoginSession newSession = new LoginSession(user);

                if (oldSession != null) {
                    newSession.setLilithId(oldSession.getLilithId());
                    newSession.setAccessToken(oldSession.getAccessToken());
                }

                accountStore.saveSession(newSession);
                manager.setSession(newSession);
                AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                AliLogerLocalParmsCenter.getInstance().setAppToken(appToken);
            } else {
                LLog.re(TAG, "refreshToken user is null not refresh");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LLog.re(TAG, "=== refreshToken ===" + e);
        }
    }

    /**
     * Action types 10, 5 and 1 report an edit success; every other value reports a switch success.
     * Either way the session log is closed with status 0 and all activities are finished.
     */
    private void sendSwitchAccountSuccessBroadcast() {
        LLog.reportTraceLog(
                TAG, "sendSwitchAccountSuccessBroadcast, " +
                        "mActionType = " + actionType
        );
        if (actionType != 10 && actionType != 5 && actionType != 1) {
            FlowManager.getInstance().notifySwitchSuccess(this);
        } else {
            FlowManager.getInstance().notifyEditSuccess(this);
        }
        CommonReportUtils.sendSessionEndLog(sessionId, 0);
        BaseActivity.finishAll();
    }

    /**
     * Swaps the toggle icon and the input type between visible and hidden password. The existing
     * text is then set again with the cursor moved to its end, so the caret stays after the last
     * character. An empty field is left untouched.
     */
    private void togglePasswordVisibility(final boolean show) {
        String passStr = passwordInput.getText().toString();
        if (show) {
            passwordToggle.setBackground(
                    getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords)
            );
            passwordInput.setInputType(
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
            );
        } else {
            passwordToggle.setBackground(
                    getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords)
            );
            passwordInput.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
        }
        passwordVisible = show;

        if (!TextUtils.isEmpty(passStr)) {
            passwordInput.setText(passStr);
            passwordInput.setSelection(passStr.length());
        }
    }

    /**
     * Intentionally empty; login failures are handled by loginObserver.
     */
    @Override
    public void onLoginFail(
            int type,
            Map<String, String> params,
            BaseLoginStrategy loginStrategy
    ) {

    }

    /**
     * Intentionally empty; login success is handled by loginObserver.
     */
    @Override
    public void onLoginSuccess(
            int type,
            Map<String, String> params,
            BaseLoginStrategy loginStrategy
    ) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so that activities started through ActivityResultManager, such as
        // the captcha, can reach their callbacks.
        ActivityResultManager.getInstance().onActivityResult(
                this,
                requestCode,
                resultCode,
                data
        );
    }

}
