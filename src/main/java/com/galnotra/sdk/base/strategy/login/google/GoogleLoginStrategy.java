/*
 * Offers Google account sign-in as one login option. The constructor builds a sign-in client for
 * the configured web client ID and registers an ActivityCallback with SdkCore. startLogin revokes
 * any earlier grant and then launches the Google sign-in activity with RC_SIGN_IN. The result
 * comes back through that callback, which writes the account ID and ID token into loginInfo and
 * resultBundle and reports through onLoginFinish. loginInfo is shared by startLogin, the callback
 * and getLoginInfo. If the activity or client ID is missing, no client exists and startLogin fails
 * at once.
 */
package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.ActivityCallback;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginStrategy extends BaseLoginStrategy {

    public static final String TAG = "GoogleLoginStrategy";
    /**
     * The only request code the activity callback acts on; results with any other code are
     * ignored.
     */
    public static final int RC_SIGN_IN = 20001;
    public static final int RC_SIGN_IN_ALT = 20002;

    /**
     * Both stay null when the constructor returns early or building the client throws, and
     * startLogin checks signInClient for that.
     */
    public GoogleSignInOptions signInOptions;
    public GoogleSignInClient signInClient;
    /**
     * Merged into on every startLogin and never cleared, so keys from earlier attempts stay in the
     * map.
     */
    public final Map<String, String> loginInfo = new HashMap<>();
    public ActivityCallback activityCallback = null;

    public GoogleLoginStrategy(Activity activity, LoginType loginType, LoginListener callback) {
        super(activity, loginType, callback);

        // These early returns skip both the callback registration and the client, leaving
        // activityCallback and signInClient null.
        if (activity == null) {
            return;
        }

        final String webClientId = SdkCore.getInstance().getConfig().getGoogleClientId();
        if (TextUtils.isEmpty(webClientId)) {
            return;
        }

        activityCallback = new ActivityCallback(activity.getClass().getName()) {
            @Override
            public void onActivityDestroy() {

                // Signs out and revokes access when the host activity is destroyed; any exception
                // is only printed, so the unregistering below still runs.
                if (signInClient != null) {
                    try {
                        signInClient.signOut();
                        signInClient.revokeAccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Removes this callback from SdkCore so it is not called again after the activity
                // is gone.
                if (activityCallback != null) {
                    SdkCore.getInstance().removeActivityCallback(activityCallback);
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                LLog.reportTraceLog(TAG, "onActivityResult requestCode = " + requestCode);

                if (requestCode == RC_SIGN_IN) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                    // On success a null account still fails, with code 10026001; otherwise the ID
                    // and ID token are stored and the login succeeds with code 0.
                    if (task.isSuccessful()) {
                        try {
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            if (account == null) {
                                onLoginFinish(false, 10026001, loginInfo);
                            } else {
                                String playerId = account.getId();
                                String idToken = account.getIdToken();
                                // The same two values go into loginInfo as "player_id" and "pass"
                                // and into resultBundle under the third-party keys.
                                loginInfo.put("player_id", playerId);
                                loginInfo.put("pass", idToken);
                                resultBundle.putString("third_party_open_id", playerId);
                                resultBundle.putString("third_party_access_token", idToken);
                                onLoginFinish(true, 0, loginInfo);
                            }
                        } catch (ApiException e) {
                            onLoginFinish(false, e.getStatusCode(), loginInfo);
                            LLog.reportThirdErrorLog("login_google", String.valueOf(e.getStatusCode()), e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        //request fail
                        try {
                            // getResult(ApiException.class) throws when the task failed with an
                            // ApiException, so control moves to the catch, which reports Google's
                            // status code; the fixed code 10026002 is reported only if this call
                            // returns.
                            task.getResult(ApiException.class);
                            onLoginFinish(false, 10026002, loginInfo);
                            if (task.getException() != null) {
                                LLog.re("Google_Login_err", "errorCode = " + task.getException().toString());
                            }
                        } catch (ApiException e) {
                            e.printStackTrace();
                            onLoginFinish(false, e.getStatusCode(), loginInfo);
                            LLog.reportThirdErrorLog("login_google", String.valueOf(e.getStatusCode()), e.getMessage());
                        }
                    }
                }
            }
        };

        // Registered before the client is built, so it is in place even if building the options
        // throws below.
        SdkCore.getInstance().addActivityCallback(activityCallback, 1);

        try {
            // Requests an ID token for webClientId plus email and profile; that ID token is what
            // later goes into "pass".
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .requestProfile()
                    .build();

            // A failure here is only logged and leaves signInClient null.
            signInClient = GoogleSignIn.getClient(activity, signInOptions);
        } catch (Exception e) {
            LLog.e(TAG, "GoogleLoginStrategy: " + e.getMessage(), e);
        }
    }

    @Override
    public View getLoginView(int index) {

        Activity activity = getActivity();

        if (activity == null) {
            return null;
        }

        CommonLoginButton btn = new CommonLoginButton(activity);
        btn.setBackgroundResource(R.drawable.lilith_sdk_abroad_google_logo);
        btn.setText(R.string.lilith_sdk_google_login_title);
        btn.setTextColor(activity.getResources().getColor(R.color.lilith_sdk_abroad_font_gray));
        btn.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return btn;
    }

    @Override
    public void startLogin(Map<String, String> values) {

        // Caller values are merged first, so on success "player_id" and "pass" from the account
        // overwrite any values under the same keys.
        if (values != null) {
            loginInfo.putAll(values);
        }

        Activity activity = getActivity();

        // Reports code 10026000 without starting any Google task.
        if (activity == null || signInClient == null) {
            onLoginFinish(false, 10026000, loginInfo);
        } else {
            startSignIn(activity);
        }
    }

    @Override
    public void onLoginFinish(boolean success, int errorCode, Map<String, String> result) {
        // The tip is posted to the main looper so the widget code runs on the UI thread.
        // super.onLoginFinish is called first, so the listener hears the result (and may turn the
        // tip off, having shown the failure itself) before the tip is chosen.
        super.onLoginFinish(success, errorCode, result);
        if (!success && showErrorTips) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // -22 shows the invalid-account message, -20 shows nothing, 12006 fills
                        // the bound message with the login name twice, and any other code uses the
                        // generic error display.
                        switch (errorCode) {
                            case -22:
                                CommonWidgetUtils.showError(activity, errorCode, activity.getString(R.string.lilith_sdk_login_google_not_valid));
                                break;
                            case -20:
                                break;
                            case 12006:
                                String loginName = getLoginName();
                                CommonWidgetUtils.showError(activity, errorCode, activity.getString(R.string.lilith_sdk_abroad_err_login_bound, loginName, loginName));
                                break;
                            default:
                                CommonWidgetUtils.showError(activity, errorCode);
                                break;
                        }
                    }
                }
            });
        }
    }

    private void startSignIn(final Activity activity) {
        try {
            // The listener fires whether revokeAccess succeeds or fails, so the sign-in intent is
            // always launched once it finishes. The listener is tied to getActivity(), which is
            // the same activity that startLogin passed in.
            signInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Intent signInIntent = signInClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });

        } catch (Exception e) {
            // If revokeAccess throws before it returns a task, sign-in is launched directly with
            // the same request code.
            e.printStackTrace();
            Intent signInIntent = signInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Override
    public Map<String, String> getLoginInfo() {
        // Returns the live map that the callback writes into.
        return loginInfo;
    }

    @Override
    public String getLoginName() {
        // Without an activity this falls back to the base class name.
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getResources().getString(R.string.lilith_sdk_google_login_name);
        } else {
            return super.getLoginName();
        }
    }
}
