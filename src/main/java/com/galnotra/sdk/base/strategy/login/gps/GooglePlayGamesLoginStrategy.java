/*
 * Offers Google Play Games sign-in as a login option. startLogin merges caller values into
 * loginInfo and, if an activity is present, fires a current-player request and, once it completes,
 * a server-side access request. The auth code from the second request completes the login through
 * onLoginFinish.
 * A failed result reported through onLoginResult shows a tip on the main thread chosen by the
 * error code. loginInfo is the one map written by both task callbacks and returned by
 * getLoginInfo.
 */
package com.galnotra.sdk.base.strategy.login.gps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayGamesLoginStrategy extends BaseLoginStrategy {
    public static final String TAG = "GooglePlayGamesLoginStrategy";
    /**
     * Never cleared, so values from the caller and from earlier attempts stay in it.
     */
    public final Map<String, String> loginInfo = new HashMap<>();
    /**
     * Replaced with a new client on every auth-code request.
     */
    public GamesSignInClient gamesSignInClient;

    public GooglePlayGamesLoginStrategy(Activity activity, LoginType loginType, LoginListener callback) {
        super(activity, loginType, callback);
        LLog.d(TAG, "GooglePlayGamesLoginStrategy onCreate");
    }

    private void requestPlayerInfo() {
        PlayersClient playersClient = PlayGames.getPlayersClient(getActivity());
        playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                // Player fields are written only on success; a failed player load is ignored and
                // does not change the login outcome.
                if (task.isSuccessful()) {
                    LLog.d("googlePlayGames", "======222========" + task.isSuccessful());
                    Player player = task.getResult();
                    loginInfo.put("player_id", player.getPlayerId());
                    loginInfo.put("DisplayName", player.getDisplayName());
                    loginInfo.put("Title", player.getTitle());
                }
                // Only now, so the login finishes with the player fields in loginInfo.
                requestServerAuthCode();
            }
        });
    }

    private void requestServerAuthCode() {

        String serverClientId = SdkCore.getInstance().getConfig().getGoogleClientId();
        gamesSignInClient = PlayGames.getGamesSignInClient(getActivity());
        gamesSignInClient.requestServerSideAccess(serverClientId, false)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            LLog.d(TAG, "requestServerSide=true");
                            // The same auth code is stored under both "auth_code" and "pass".
                            loginInfo.put("auth_code", task.getResult());
                            loginInfo.put("pass", task.getResult());
                            onLoginFinish(true, 0, loginInfo);
                        } else {
                            // Fails with -1 and passes on whatever loginInfo already holds.
                            onLoginFinish(false, -1, loginInfo);
                            LLog.d(TAG, "requestServerSide == false");
                        }
                    }
                });
    }

    /**
     * 返回一个用户点击按钮时的处理的View
     */
    @Override
    public View getLoginView(int itemIndex) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        CommonLoginButton btn = new CommonLoginButton(activity);
        btn.setBackgroundResource(R.drawable.lilith_sdk_abroad_google_games_logo);
        // getLoginName cannot return null here, because the missing-activity case returned above.
        btn.setText(getLoginName());
        btn.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return btn;

    }

    @Override
    public void startLogin(Map<String, String> map) {
        if (map != null) {
            loginInfo.putAll(map);
        }
        // With no activity the login fails with -1 before any Play Games call.
        if (getActivity() == null) {
            onLoginFinish(false, -1, loginInfo);
        } else {
            requestPlayerInfo();
        }
    }

    @Override
    public void onLoginResult(final boolean success, final int errCode, int retry, Bundle bundle) {

        // The base result handling runs first; the tip is only posted afterwards, on the main
        // looper.
        super.onLoginResult(success, errCode, retry, bundle);

        if (!success && showErrorTips) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Every case returns: -20 shows nothing, 12006 toasts the bound message
                        // with the login name twice, -22 toasts the invalid-account message, and
                        // other codes go to WidgetUtils.handleCommonError.
                        switch (errCode) {
                            case -20:
                                return;
                            case 12006:
                                String loginName = getLoginName();
                                ToastBuilder.makeText(activity,
                                        activity.getString(R.string.lilith_sdk_abroad_err_login_bound, loginName, loginName),
                                        Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            case -22:
                                ToastBuilder.makeText(activity,
                                        R.string.lilith_sdk_login_google_not_valid,
                                        Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            default:
                                WidgetUtils.handleCommonError(activity, errCode);
                                return;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLoginFinish(boolean success, int errorCode, Map<String, String> map) {
        // Only delegates, so the success path here shows no tip.
        super.onLoginFinish(success, errorCode, map);
    }

    @Override
    public Map<String, String> getLoginInfo() {
        return loginInfo;
    }

    /**
     * 获取登录的显示名称
     */
    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getString(R.string.lilith_sdk_google_login_name);
        } else {
            // Returns null without an activity, whereas GoogleLoginStrategy falls back to the base
            // class name.
            return null;
        }
    }
}
