/*
 * Sends a verification code to the "@" address in the "phone" extra as soon as the screen opens,
 * shows a resend countdown, and on the next button routes the typed code by actionType: check the
 * code first, reset the login, or log in with the code directly. Results arrive asynchronously
 * through three listeners that onResume registers and onPause removes. The params map and
 * loginStrategy fields keep the last login request so the captcha callback can resend it with the
 * ticket added. A successful account result chains into an auto login with the returned app uid
 * and token, and FlowManager decides where the flow goes afterwards.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.AuthRequestManager;
import com.galnotra.sdk.VerifyCodeHandler;
import com.galnotra.sdk.GeneralErrorMessages;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.ParamAndVerifyErrorMessages;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.ActivityResultManager;
import com.galnotra.sdk.VerifyCodeListener;
import com.galnotra.sdk.AccountResultListener;
import com.galnotra.sdk.FlowManager;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.LoginResultListener;
import com.galnotra.sdk.AccountStore;
import com.galnotra.sdk.VerifyCodeCountDown;
import com.galnotra.sdk.AccountVerifyErrorMessages;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.ResetLoginErrorMessages;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NotifyLifeCycle
public class UILessRegisterActivity extends BaseDialogActivity implements View.OnClickListener {
    public static final String TAG = "UILessRegisterActivity";
    /**
     * Doubles as the resend button: it is enabled only when updateCountDownText finds no remaining
     * seconds.
     */
    public TextView countDownView;
    public EditText codeInput;
    public Button nextButton;

    public CheckBox receiveNewsCheckBox;
    /**
     * Bound to the main looper so the countdown refresh posted every second can touch views
     * directly.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every send, check, login and bind path requires this to be non-empty and contain "@";
     * otherwise a toast is shown and no request goes out.
     */
    public String email;
    /**
     * Forwarded as auth_type when sending and checking the code and in code login;
     * loginWithEmailToken sends 0 instead.
     */
    public int authType = 0;
    //需要显示订阅消息
    public boolean needShowReceiveNews = false;
    /**
     * Selects the next-button action and the follow-up in the success callbacks; values other than
     * 2, 4, 5, 7, 8 and 9 fall through to loginWithVerifyCode.
     */
    public int actionType;
    /**
     * Only consulted when a login succeeds with actionType 9, to choose between finishing the flow
     * and completing the login.
     */
    public int fromType = 0;
    /**
     * Holds the trimmed code typed at check time; submitBindEmail later reuses it as "pass".
     */
    public String checkedCode;
    /**
     * Filled from a successful code check and then passed to the set-password screen or to the
     * email token login.
     */
    public String token;
    public User user;
    /**
     * appUid and appToken come from loginListener's success data and are used by autoLogin, which
     * runs only when the response has both.
     */
    public int appUid;
    public String appToken;
    /**
     * Copy of the most recent request map; final, so it is cleared and refilled rather than
     * replaced, which lets captchaListener append ticket fields and resend it.
     */
    public final Map<String, String> params = new HashMap<>();
    /**
     * Paired with params for captcha resends; null until a login path sets it, and
     * sendResetLoginRequest leaves it unchanged.
     */
    public BaseLoginStrategy loginStrategy = null;
    /**
     * -1 when the extra is absent; sent as session_id with each request and used for the session
     * end log.
     */
    public int sessionId;

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("FROM_TYPE", 0);
            authType = intent.getIntExtra("type", 0);
            // Emptiness is checked before trimming, so a whitespace-only extra becomes an empty
            // string and later fails the "@" check.
            if (!TextUtils.isEmpty(intent.getStringExtra("phone"))) {
                email = intent.getStringExtra("phone").trim();
            }
            actionType = intent.getIntExtra("ACTION_TYPE", 0);
            needShowReceiveNews = intent.getBooleanExtra("need_show_receive_news", false);
            sessionId = intent.getIntExtra("session_id", -1);
        }
        // Only landscape and portrait have layouts; the same orientation is passed to
        // unLockOrientation.
        int orientation = getResources().getConfiguration().orientation;
        //开始不锁定屏幕方向的界面
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_register_landscape);
            unLockOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_register_portrait);
            unLockOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        receiveNewsCheckBox = findViewById(R.id.cb_abroad_register_receive_news);
        View receiveNewsLayout = findViewById(R.id.ll_abroad_register_receive_news);
        TextView accountTextView = findViewById(R.id.tv_abroad_register_account);
        codeInput = findViewById(R.id.et_abroad_register_code);
        nextButton = findViewById(R.id.bt_abroad_register_next);
        countDownView = findViewById(R.id.tv_abroad_register_count_down);
        // Resend stays disabled until the countdown runs out.
        countDownView.setEnabled(false);
        countDownView.setOnClickListener(new SingleClickListener(this));
        nextButton.setOnClickListener(new SingleClickListener(this));
        // Next is enabled by the text watcher once the input is non-empty; whitespace alone
        // enables it because trimming happens only when the code is sent.
        nextButton.setEnabled(false);
        // String.valueOf renders a null email as the text "null" instead of throwing.
        accountTextView.setText(getString(R.string.lilith_sdk_new_send_verification_code, String.valueOf(email)));
        // The user is read once here; onResetLoginSuccess reads a fresh one from UserManager
        // instead of this field.
        UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
        user = userManager.getCurrentUser();
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(!(s.toString().isEmpty()));
            }
        });
        receiveNewsLayout.setVisibility(needShowReceiveNews ? View.VISIBLE : View.GONE);
        //一进来就直接发验证码
        sendVerificationCode(true);
        resetDialogTitleBar(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to ActivityResultManager, which shows the captcha through
        // this activity.
        ActivityResultManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public void onBackAction(View view) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are detached while paused and re-attached in onResume, so each one is
        // registered once per foreground period.
        removeResultListener(loginListener);
        removeResultListener(verifyCodeListener);
        removeResultListener(resetLoginListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the countdown refresh with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        addResultListener(verifyCodeListener, 0);
        addResultListener(resetLoginListener, 0);
        addResultListener(loginListener, 0);
    }

    /**
     * The countdown only starts after the send succeeds, in verifyCodeListener. For a resend with
     * 42500 ms remaining, 42500 / 1000 = 42 > 0, so the label is refreshed and no request is sent;
     * with 800 ms remaining the integer division gives 0 and the request goes out.
     */
    private void sendVerificationCode(boolean isInit) {
        countDownView.setEnabled(false);
        if (isInit) {
            //倒计时器初始化
            VerifyCodeCountDown.getInstance().init();
        } else {
            long countDownInSecs = VerifyCodeCountDown.getInstance().getRemainingMillis() / 1000;
            if (countDownInSecs > 0) {
                updateCountDownText();
                LLog.e(TAG, "countDownInSecs is over 0");
                return;
            }
        }
        // The address is validated after the countdown step, so on init the countdown is reset
        // even when no code can be sent.
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            VerifyCodeHandler service = (VerifyCodeHandler) SdkCore.getInstance().getHandler(21);
            service.sendVerifyCode(email, authType);
        } else {
            showToast(R.string.lilith_sdk_input_email_number_error);
        }
    }

    /**
     * Reschedules itself every 1000 ms while seconds remain (until the screen is destroyed) and
     * stops once they reach zero, leaving resend enabled. With 3200 ms left it shows 3", then 2",
     * then 1", then the resend text.
     */
    private void updateCountDownText() {
        long countDownInSecs = VerifyCodeCountDown.getInstance().getRemainingMillis() / 1000;
        if (countDownInSecs <= 0) {
            countDownView.setEnabled(true);
            countDownView.setText(R.string.lilith_sdk_new_resend_verification_code);
            return;
        }
        countDownView.setEnabled(false);
        countDownView.setText(countDownInSecs + "\"");
        handler.postDelayed(this::updateCountDownText, 1000);

    }

    /**
     * This activity is not finished, so going back returns here.
     */
    private void goToSetPasswords() {
        Intent intent = new Intent(this, UILessSetPasswordsActivity.class);
        intent.putExtra("phone", email);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == countDownView) {
            // 重新获取验证码
            resendVerificationCode();
        } else if (v == nextButton) {
            // These action types check the code first; verifyCodeListener.onSuccess then picks
            // bind, token login or set-password by the same actionType.
            if (actionType == 2
                    || actionType == 7 || actionType == 4 || actionType == 5 || actionType == 9) {
                //先校验验证码
                verifyCode();
            } else if (actionType == 8) {
                // The typed code goes straight into the reset request as "pass" with no separate
                // check.
                sendResetLoginRequest();
            } else {
                //邮箱 注册 或者 登录
                loginWithVerifyCode();
            }

        }
    }

    private void resendVerificationCode() {
        sendVerificationCode(false);
    }

    /**
     * Builds the request in a local map and copies it into the params field together with the
     * strategy, so a captcha retry resends exactly this request.
     */
    private void loginWithVerifyCode() {
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            String code = codeInput.getText().toString();
            //验证码尝试注册/登录
            Map<String, String> params = new HashMap<>();
            params.put("player_id", email);
            params.put("pass", code.trim());
            params.put("auth_type", String.valueOf(authType));
            params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
            params.put("session_id", String.valueOf(sessionId));
            BaseLoginStrategy strategy = FeatureManager.getInstance().createLoginStrategy(this, LoginType.TYPE_EMAIL_LOGIN, null);
            this.params.clear();
            this.params.putAll(params);
            this.loginStrategy = strategy;
            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
            LoginHandler loginHandler = (LoginHandler) SdkCore.getInstance().getHandler(0);
            loginHandler.requestLogin(params, null, strategy);
        } else {
            showToast(R.string.lilith_sdk_input_email_number_error);
        }
    }

    /**
     * Uses the key "login_type" where the login paths use "type", and adds app_token and app_uid
     * only when a user was loaded in onCreate.
     */
    private void sendResetLoginRequest() {
        LLog.reportTraceLog(TAG, "=== sendResetLoginRequest ===");
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            String code = codeInput.getText().toString();
            params.put("login_type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
            params.put("player_id", email);
            params.put("pass", code.trim());
            params.put("auth_type", String.valueOf(authType));
            params.put("app_id", SdkCore.getInstance().getConfig().getAppId());
            params.put("session_id", String.valueOf(sessionId));
            if (user != null) {
                params.put("app_token", user.getAppToken());
                params.put("app_uid", String.valueOf(user.getAppUid()));
            }
            this.params.clear();
            this.params.putAll(params);
            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
            LoginHandler loginHandler = (LoginHandler) SdkCore.getInstance().getHandler(0);
            loginHandler.startLogin(params);
        } else {
            showToast(R.string.lilith_sdk_input_email_number_error);
        }
    }

    /**
     * Broadcasts a failed result of type 6 with the email login type on the action from
     * BroadcastConstants, then closes the screen.
     */
    private void notifyLoginFailAndFinish() {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_LOGIN);
        intent.putExtra("success", false);
        intent.putExtra("login_type", LoginType.TYPE_EMAIL_LOGIN);
        intent.putExtra("", -1);
        sendBroadcast(intent);
        finish();
    }

    private void verifyCode() {
        //校验验证码
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        // Stored before the check so submitBindEmail can send the same code after the check
        // succeeds.
        checkedCode = codeInput.getText().toString().trim();
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        VerifyCodeHandler service = (VerifyCodeHandler) SdkCore.getInstance().getHandler(21);
        service.checkVerifyCode(email, authType, checkedCode);
    }

    /**
     * With both ticket and randStr present, the ticket fields are appended to the saved params and
     * the login is resent with the saved strategy; if either value is empty, or the captcha fails,
     * the captcha is shown again with this same listener, so it repeats until a full ticket
     * arrives.
     */
    public ActivityResultManager.LoginCallback captchaListener = new ActivityResultManager.LoginCallback() {
        @Override
        public void onSuccess(String type, String ticket, String randStr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randStr);
            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                ActivityResultManager.getInstance().showCaptcha(UILessRegisterActivity.this, "qq", "", "", "", false, captchaListener);
            } else {
                params.put("captcha_ticket", ticket);
                params.put("captcha_randstr", randStr);
                showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
                LoginHandler loginHandler = (LoginHandler) SdkCore.getInstance().getHandler(0);
                loginHandler.requestLogin(params, null, loginStrategy);
            }

        }

        @Override
        public void onFail(String type, int code) {
            LLog.d(TAG, "captcha onFail");
            ActivityResultManager.getInstance().showCaptcha(UILessRegisterActivity.this, "qq", "", "", "", false, captchaListener);
        }
    };


    /**
     * 发送和验证验证码回调
     */
    public final VerifyCodeListener verifyCodeListener = new VerifyCodeListener() {
        // The requestCode selects the message: 309 uses the verify-fail text with
        // ParamAndVerifyErrorMessages, 308 the send-fail text with GeneralErrorMessages, and
        // anything else a connection error.
        @Override
        public void onFail(final int requestCode, int code, Map<String, String> params, JSONObject data) {
            dismissLoadingDialog();
            if (requestCode == VerifyCodeHandler.ACTION_CHECK_CODE) {
                CommonWidgetUtils.showComplexError(UILessRegisterActivity.this, code, getResources().getString(com.galnotra.sdk.R.string.lilith_sdk_verify_fail), null, ParamAndVerifyErrorMessages.INSTANCE);

            } else if (requestCode == VerifyCodeHandler.ACTION_SEND_CODE) {
                CommonWidgetUtils.showComplexError(UILessRegisterActivity.this, code, getResources().getString(com.galnotra.sdk.R.string.lilith_sdk_send_captcha_fail), null, GeneralErrorMessages.INSTANCE);
            } else {
                CommonWidgetUtils.showError(UILessRegisterActivity.this, code, getResources().getString(com.galnotra.sdk.R.string.lilith_sdk_abroad_err_connection), null);
            }
            //重置倒计时器
            VerifyCodeCountDown.getInstance().reset();
            updateCountDownText();
        }

        @Override
        public void onSuccess(final int requestCode, int code, Map<String, String> params, JSONObject data) {
            try {
                dismissLoadingDialog();

                // Only this branch starts the countdown; updateCountDownText below then begins the
                // one-second refresh chain.
                if (requestCode == VerifyCodeHandler.ACTION_SEND_CODE) {
                    VerifyCodeCountDown.getInstance().start();

                } else if (requestCode == VerifyCodeHandler.ACTION_CHECK_CODE) {
                    // getString throws when "token" is missing; the catch below shows the
                    // send-fail error, and updateCountDownText is skipped.
                    token = data.getString("token");
                    if (actionType == 9 || actionType == 5) {
                        loginWithEmailToken();
                    } else if (actionType == 2 || actionType == 7) {
                        submitBindEmail();
                    } else if (actionType == 4) {
                        goToSetPasswords();
                    }
                } else {
                    // Any other success code resets the countdown instead of starting it.
                    VerifyCodeCountDown.getInstance().reset();
                }

                updateCountDownText();


            } catch (JSONException e) {
                CommonWidgetUtils.showError(UILessRegisterActivity.this, 0, getResources().getString(com.galnotra.sdk.R.string.lilith_sdk_send_captcha_fail), null);
                e.printStackTrace();
            }
        }
    };

    /**
     * 绑定邮箱操作
     */
    public void submitBindEmail() {
        // Sends the code saved by verifyCode as "pass", a fixed type of 0 and the subscribe flag
        // from the checkbox; it returns without a request when no user was loaded in onCreate.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        if (user == null) {
            LLog.e(TAG, "user is null");
            return;
        }
        AuthRequestManager authRequestManager = (AuthRequestManager) SdkCore.getInstance().getHandler(2);
        Map<String, String> params = new HashMap<>();
        params.put("player_id", String.valueOf(email));
        params.put("type", String.valueOf(0));
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("pass", checkedCode);
        params.put("app_token", user.getAppToken());
        params.put("is_subscribe", String.valueOf(receiveNewsCheckBox.isChecked() ? 1 : 0));
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));

        authRequestManager.bindAccount(params, null);
    }


    public final AccountResultListener loginListener = new AccountResultListener() {

        @Override
        public void onSuccess(final int errorCode, final Map<String, String> reqParams, JSONObject data) {
            dismissLoadingDialog();
            try {
                // A non-numeric app_uid makes getInt throw; without both values the result is
                // reported as a failure instead of the auto login.
                if (data.has("app_uid") && data.has("app_token")) {
                    appUid = data.getInt("app_uid");
                    appToken = data.getString("app_token");
                    autoLogin();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            onFail(errorCode, reqParams, data);
        }

        @Override
        public void onFail(final int errorCode, final Map<String, String> reqParams, JSONObject data) {
            dismissLoadingDialog();
            CommonWidgetUtils.showComplexError(UILessRegisterActivity.this, errorCode, getResources().getString(com.galnotra.sdk.R.string.lilith_sdk_verify_fail), null, AccountVerifyErrorMessages.INSTANCE);
        }
    };

    public final LoginResultListener resetLoginListener = new LoginResultListener() {
        @Override
        public void onLoginSuccess(int errCode, Map<String, String> map, JSONObject jsonObject) {
            dismissLoadingDialog();
            LLog.d(TAG, "action_type = " + actionType);
            if (actionType == 2) {
                FlowManager.getInstance().pauseFlow(UILessRegisterActivity.this);
                Intent intent = new Intent(UILessRegisterActivity.this, UILessBindInfoActivity.class);
                intent.putExtra("FROM_TYPE", 5);
                startActivity(intent);
                finish();
            } else if (actionType == 3 || (actionType == 9 && fromType != 6 && fromType != 7)) {
                FlowManager.getInstance().finishFlow(UILessRegisterActivity.this);
            } else {
                // 登录success,Login
                FlowManager.getInstance().completeLogin(UILessRegisterActivity.this);
            }
        }

        @Override
        public void onResetLoginSuccess(int code, Map<String, String> reqParams, JSONObject data) {
            dismissLoadingDialog();
            AccountStore accountStore = (AccountStore) SdkCore.getInstance().getStorage(0);
            UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
            // 取出存在本地的user
            User user = userManager.getCurrentUser();
            if (user != null) {
                try {
                    user.setAppToken(data.getString("app_token"));
                    // The user is updated before the new LoginSession is built from it, so the
                    // session carries the new token; state and record are copied from the old
                    // session when one exists.
                    userManager.setUser(user);
                    // 存到account store上
                    LoginSession oldSession = userManager.getSession();
                    LoginSession session = new LoginSession(user);
                    if (oldSession != null) {
                        session.setLilithId(oldSession.getLilithId());
                        session.setAccessToken(oldSession.getAccessToken());
                    }
                    accountStore.saveSession(session);
                    // 存到UserManager 上
                    userManager.setSession(session);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResetLoginFail(code, reqParams, data);
                    return;
                }
            }
            showToast(R.string.lilith_sdk_new_reset_account_success);
            FlowManager.getInstance().finishFlow(UILessRegisterActivity.this);
            BaseActivity.finishAll();

        }

        @Override
        public void onLoginFail(int errorCode, final Map<String, String> reqParams, JSONObject data) {
            dismissLoadingDialog();
            if (!LoginErrorHandler.handleLoginError(UILessRegisterActivity.this, errorCode, reqParams, false, captchaListener)) {
                // In the words of binding an email with a code: 12006, the email is another account's
                CommonWidgetUtils.showComplexError(UILessRegisterActivity.this, errorCode, AccountVerifyErrorMessages.INSTANCE);
                FlowManager.getInstance().notifyLoginFailure(UILessRegisterActivity.this, Constants.HttpsConstants.parseLoginTypeFromAttrs(reqParams), errorCode);
                CommonReportUtils.sendSessionEndLog(sessionId, errorCode);
            }
        }

        @Override
        public void onResetLoginFail(int errorCode, Map<String, String> reqParams, JSONObject data) {
            dismissLoadingDialog();
            LLog.reportTraceLog(TAG, "=== onResLoginFail === " + errorCode);
            CommonWidgetUtils.showComplexError(UILessRegisterActivity.this, errorCode, ResetLoginErrorMessages.INSTANCE);
        }
    };

    /**
     * Uses appUid as player_id and appToken as pass with the auto login type, and replaces the
     * saved params and strategy, so a later captcha retry resends this auto login instead of the
     * earlier request.
     */
    private void autoLogin() {
        Map<String, String> params = new HashMap<>();
        BaseLoginStrategy strategy = FeatureManager.getInstance().createLoginStrategy(this, LoginType.TYPE_AUTO_LOGIN, null);
        params.put("type", String.valueOf(LoginType.TYPE_AUTO_LOGIN.getLoginType()));
        params.put("player_id", String.valueOf(appUid));
        params.put("pass", appToken);
        params.put("session_id", String.valueOf(sessionId));
        this.params.clear();
        this.params.putAll(params);
        this.loginStrategy = strategy;
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        LoginHandler loginHandler = (LoginHandler) SdkCore.getInstance().getHandler(0);
        loginHandler.requestLogin(params, null, strategy);
    }

    // need  email_token
    public void loginWithEmailToken() {
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            //验证码尝试注册/登录
            BaseLoginStrategy strategy = FeatureManager.getInstance().createLoginStrategy(this, LoginType.TYPE_EMAIL_LOGIN, null);
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
            params.put("auth_type", String.valueOf(0));
            params.put("token", token);
            params.put("account", email);
            params.put("player_id", email);
            params.put("session_id", String.valueOf(sessionId));
            params.put("is_subscribe", String.valueOf(receiveNewsCheckBox.isChecked() ? 1 : 0));
            // Force bind: the login refused for want of an email goes again, with this email's token
            Map<String, String> refused = (Map<String, String>) getIntent().getSerializableExtra("params");
            if (refused != null) {
                params.remove("auth_type");
                params.putAll(refused);
            }
            this.params.clear();
            this.params.putAll(params);
            this.loginStrategy = strategy;
            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
            LoginHandler loginHandler = (LoginHandler) SdkCore.getInstance().getHandler(0);
            loginHandler.requestLogin(params, null, strategy);
        } else {
            showToast(R.string.lilith_sdk_input_email_number_error);
        }
    }
}
