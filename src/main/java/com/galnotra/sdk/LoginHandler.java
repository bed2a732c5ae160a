/*
 * Handles the results of the SDK's login requests and turns a successful server reply into a
 * stored user and session. requestLogin saves a weak reference to the calling strategy, fills in
 * request parameters and sends action 1; startLogin sends action 9. onLoginResult parses the JSON
 * reply for action 1 into a User, lets the strategy step in through executeAfterLogin, and then
 * runs completeLogin. completeLogin stores the user, runs the after-login and purchase hooks,
 * reports the result and notifies listeners. Failures go through handleLoginError, which may show
 * UI on the strategy's activity instead of notifying.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.special.uiless.UILessForceBindActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives request results from AbstractLoginCallbackHandler through onLoginResult and reports
 * them onward with notifyResult.
 */
public class LoginHandler extends AbstractLoginCallbackHandler {
    public static final String TAG = "LoginHandler";

    /**
     * Weak, so a pending request does not keep the strategy or its activity alive. It is null
     * until requestLogin runs, and completeLogin clears it, so later calls to isStrategyGone
     * return true.
     */
    public WeakReference<BaseLoginStrategy> strategyRef;
    /**
     * Filled on the first request that gets a non-empty value from AppUtils, then reused on every
     * later request.
     */
    public String socModel = "";
    public String gpuModel = "";

    /**
     * Asks the manager at index 11 to map a server message through "getMessageForMsg". Returns ""
     * when that manager is absent or the call throws, so callers must handle an empty result.
     */
    public static String translateMessage(String message)
    {
        String msg = "";
        AbstractInvocable invocable = SdkCore.getInstance().getManager(11);

        try {
            if (invocable != null)
                msg = (String)invocable.invoke("getMessageForMsg", message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Picks how to show a failed login. Some codes lead to UI on the strategy's activity and
     * return without calling notifyResult. All other codes, and any case where the UI cannot be
     * shown, fall through to a failure notifyResult.
     */
    private void handleLoginError(final int action, int errorCode, final Map<String, String> params, final Bundle bundle, JSONObject json) {
        // Once the strategy or its activity is gone, no dialog or activity can be shown, so only
        // the listener is told.
        if (isStrategyGone()) {
            // Activity already destroying, just notify
            notifyResult(action, false, errorCode, params, json);
            return;
        }

        // isStrategyGone returned false, so both the strategy and its activity are non-null here.
        final Activity activity = strategyRef.get().getActivity();

        switch (errorCode) {
            // Code 1001 shows the app's text for the server's "msg" as a toast (the raw "msg" when
            // there is none) and returns without notifying. Only a JSONException, for example a
            // missing "code" or "msg" key, breaks out to the failure notification below.
            case 1001:
                try {
                    if (json.getInt("code") == 1001) {
                        // Toasts must be shown on the main thread, and this callback may arrive on
                        // another thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        String errorMsg = translateMessage(json.getString("msg"));

                        if (TextUtils.isEmpty(errorMsg) || errorMsg.equals(String.valueOf(errorCode))) {
                            errorMsg = json.getString("msg");
                        }
                        final String finalErrorMsg = errorMsg;

                        if (activity != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastBuilder.makeText(activity, finalErrorMsg, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // ActivationErrorTask shows the error and a retry dialog. It must run on the main
            // looper because it builds UI.
            case 150: // Activation code not correct
                ActivationErrorTask task = new ActivationErrorTask(this, activity, params, action, bundle);
                new Handler(Looper.getMainLooper()).post(task);
                return;

            // Opens the force-bind screen with ACTION_TYPE 5 and the refused login's params, which
            // go again once an email is bound, with that screen's own strategy. The caller is not
            // notified here, and the strategy no longer waits for an answer.
            case 139: // Force bind required
                SdkCore.getInstance().getObservers().removeObserver(strategyRef.get().answer);
                Intent intent = new Intent(activity, UILessForceBindActivity.class);
                intent.putExtra("ACTION_TYPE", 5);
                intent.putExtra("params", new HashMap<>(params));
                activity.startActivity(intent);
                return;
        }

        notifyResult(action, false, errorCode, params, json);
    }

    /**
     * Final step of every successful action-1 login, whether it is reached directly or through the
     * strategy's callback. The order matters: the user is set in UserManager before
     * requestPgsAuthCode reads it, and notifyResult comes last, after all storage and hooks have
     * run.
     */
    private void completeLogin(User user, long lilithId, String accessToken,
                               ThirdPartyLoginInfo loginInfo, int action,
                               Map<String, String> params, JSONObject json) {
        // The strategy is no longer needed after success. Dropping the reference also makes
        // isStrategyGone report true from now on.
        if (strategyRef != null) {
            strategyRef.clear();
        }

        UserManager userMgr = (UserManager) SdkCore.getInstance().getManager(0);
        userMgr.setUser(user);

        AccountStore storage = (AccountStore) SdkCore.getInstance().getStorage(0);

        // A full session is built and saved only when a positive lilith id and a non-empty access
        // token are both known. Otherwise only the user record is saved. For example, lilithId 0
        // with token "t" saves only the user.
        if (lilithId <= 0 || TextUtils.isEmpty(accessToken)) {
            storage.saveUser(user);
        } else {
            LoginSession session = new LoginSession(user);
            session.setLilithId(lilithId);
            session.setAccessToken(accessToken);
            userMgr.setSession(session);
            storage.saveSession(session);
        }

        // Extras are stored only when present, so an empty map never overwrites stored extras.
        Map<String, String> userExtras = user.userInfo.getUserExtra();
        if (userExtras != null && !userExtras.isEmpty()) {
            storage.saveUserExtra(user, userExtras, true);
        }

        if (loginInfo != null) {
            storage.saveThirdPartyInfo(loginInfo, true);
        }

        // Invoke post-login operations
        for (AbstractInvocable invocable : SdkCore.getInstance().getInvocableRegistry().getLoginComponents()) {
            if (invocable != null) {
                invocable.invoke("doAfterLogin");
            }
        }

        // Re-consume pending purchases
        for (AbstractInvocable invocable : SdkCore.getInstance().getInvocableRegistry().getPayComponents()) {
            if (invocable != null) {
                invocable.invoke("reConsumePurchased");
            }
        }

        // The "is_reg" flag from the reply decides whether this counts as a registration or as a
        // plain login in the report.
        if (user.userInfo.isNewReg()) {
            SdkCore.getInstance().getLoginReporter().reportRegisterAllAsync();
        } else {
            SdkCore.getInstance().getLoginReporter().reportLoginAll();
        }

        requestPgsAuthCode();

        notifyResult(action, true, 0, params, json);
    }

    /**
     * Returns true when the strategy has been collected or cleared, or when its activity is null
     * or finishing. It dereferences strategyRef directly, so requestLogin must have set it first.
     */
    private boolean isStrategyGone() {
        BaseLoginStrategy strategy = strategyRef.get();
        if (strategy == null) {
            return true;
        }
        Activity activity = strategy.getActivity();
        return (activity == null || activity.isFinishing());
    }

    /**
     * Requests a Play Games Services auth code when that login type is enabled but not yet bound,
     * and hands it to the request handler.
     */
    private void requestPgsAuthCode() {
        // Reads the user that completeLogin has just stored, so the UserManager must hold a user
        // with userInfo when this runs.
        boolean pgsBound = ((UserManager) SdkCore.getInstance().getManager(0)).getCurrentUser().userInfo.getBoundLoginTypes()
                .contains(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
        AbstractInvocable pgsOp = SdkCore.getInstance().getManager(13);

        // Skips the request when the manager at index 13 is absent, when this login type is
        // already bound, or when the feature is off.
        if (pgsOp != null
                && !pgsBound
                && FeatureManager.getInstance().isEnabled(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN)) {
            // The callback may run later. Only a successful result sends the code; a missing
            // auth_code or player_id is sent as "".
            pgsOp.invoke("getPGSAuthCode", (LoginCallback) (boolean success, int errCode, Bundle bundle) -> {
                LLog.d(TAG, "success==" + success);
                LLog.d(TAG, "errCode==" + errCode);
                Map<String, String> headers;

                if (success) {
                    headers = new HashMap<>();
                    String authCode = bundle.getString("auth_code");
                    String playerId = bundle.getString("player_id");
                    headers.put("auth_code", authCode != null ? authCode : "");
                    headers.put("player_id", playerId != null ? playerId : "");
                    AbstractAuthRequestManager authRequestManager = (AbstractAuthRequestManager) SdkCore.getInstance().getHandler(2);
                    authRequestManager.sendPgsAuthCode(headers, null);
                }
            });
        }
    }

    /**
     * A null or empty region sends nothing. Otherwise the broadcast carries type 7 and the region
     * string on the action that Constants gives for this context.
     */
    private void sendRegionBroadcast(String region) {
        if (TextUtils.isEmpty(region)) {
            return;
        }
        String action = Constants.BroadcastConstants.getRequiredAction(SdkCore.getInstance().getContext());
        Intent intent = new Intent(action);
        intent.putExtra("type", 7);
        intent.putExtra("region", region);
        SdkCore.getInstance().sendBroadcast(intent);
    }

    /**
     * Action 1 is the login request sent by requestLogin, and action 9 is the request sent by
     * startLogin. Other actions are ignored.
     */
    @Override
    public void onLoginResult(final int action, final Map<String, String> params, final Bundle bundle,
                              final boolean success, int errorCode, final JSONObject json) {
        switch (action) {
            case 1: // Login request
                if (success) {
                    // Login succeeded, process response
                    if (json == null || params == null) {
                        notifyResult(action, false, 10020000, params, json);
                        return;
                    }

                    // The opt getters return 0, "" or false when a key is missing, so an absent
                    // app_uid or app_token fails the check further down.
                    long uid = json.optLong("app_uid");
                    String token = json.optString("app_token");
                    boolean isNewReg = json.optBoolean("is_reg");

                    // Bound login types with their binding details
                    Map<LoginType, Map<String, String>> boundLoginMap = new HashMap<>();

                    if (json.has("uid")) {
                        json.optLong("uid");
                    }

                    String associateEmail = null;
                    if (json.has("email")) {
                        associateEmail = json.optString("email");
                    }

                    String associatePhone = null;
                    if (json.has("phone")) {
                        associatePhone = json.optString("phone");
                    }

                    String bindFbName = null;
                    if (json.has("fb_nickname")) {
                        bindFbName = json.optString("fb_nickname");
                    }

                    String bindGmName = null;
                    if (json.has("gpl_nickname")) {
                        bindGmName = json.optString("gpl_nickname");
                    }

                    String userRegion = null;
                    if (json.has("region")) {
                        userRegion = json.optString("region");
                    }

                    String ip = null;
                    if (json.has("ip")) {
                        ip = json.optString("ip");
                    }

                    String openUserId = null;
                    if (json.has("open_id")) {
                        openUserId = json.optString("open_id");
                    }

                    String gmOpenId = null;
                    if (json.has("gm_openid")) {
                        gmOpenId = json.optString("gm_openid");
                    }

                    int availablePoints = 0;
                    if (json.has("rest_points")) {
                        availablePoints = json.optInt("rest_points");
                    }

                    String bindEmail = null;
                    String lilithId = null;
                    String accessToken = null;
                    boolean hasPassword = false;
                    JSONArray bindings;

                    // Only ids from 0 to 18 are accepted. Id 1 is expanded into one entry per
                    // "lilith_bindings" object using its "type" as the sub type; any other id
                    // becomes parseValue(id, -1) with an empty info map. For example, bindings
                    // [1,3] with lilith_bindings [{type:0,id:"a@b",lilith_id:"42"}] sets bindEmail
                    // "a@b" and lilithId "42", maps parseValue(1,0) to {bound_id:"a@b"}, and maps
                    // parseValue(3,-1) to {}.
                    if (json.has("bindings")) {
                        bindings = json.optJSONArray("bindings");
                        if (bindings != null && bindings.length() > 0) {
                            for (int i = 0; i < bindings.length(); i++) {
                                int loginTypeId = bindings.optInt(i, -1);
                                if (loginTypeId > -1 && loginTypeId <= 18) {
                                    if (loginTypeId == 1) {
                                        if (json.has("lilith_bindings")) {
                                            JSONArray lilithBindings = json.optJSONArray("lilith_bindings");
                                            if (lilithBindings != null && lilithBindings.length() > 0) {
                                                for (int k = 0; k < lilithBindings.length(); k++) {
                                                    JSONObject binding = lilithBindings.optJSONObject(k);
                                                    if (binding != null && binding.has("type")) {
                                                        int subType = binding.optInt("type", -1);
                                                        LoginType loginType = LoginType.parseValue(loginTypeId, subType);
                                                        // Only the sub type 0 entry supplies the bind email,
                                                        // lilith id and access token. "has_pass" is taken
                                                        // from any entry, and the last one wins.
                                                        if (subType == 0) {
                                                            bindEmail = binding.optString("id");
                                                        }
                                                        if (binding.has("lilith_id") && subType == 0) {
                                                            lilithId = binding.optString("lilith_id");
                                                        }
                                                        if (binding.has("access_token") && subType == 0) {
                                                            accessToken = binding.optString("access_token");
                                                        }
                                                        if (binding.has("has_pass")) {
                                                            hasPassword = binding.optBoolean("has_pass");
                                                        }
                                                        if (loginType != null) {
                                                            Map<String, String> boundInfo = new HashMap<>();
                                                            if (binding.has("id")) {
                                                                boundInfo.put("bound_id", binding.optString("id"));
                                                            }
                                                            boundLoginMap.put(loginType, boundInfo);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        LoginType loginType = LoginType.parseValue(loginTypeId, -1);
                                        if (loginType != null) {
                                            boundLoginMap.put(loginType, new HashMap<>());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    int authType = -1;
                    boolean isIdentified = false;
                    // Without an "is_adult" flag the user is treated as abuse-prevented. With
                    // is_adult true the value becomes false.
                    boolean abusePrevented = true;

                    if (json.has("identity")) {
                        JSONObject identity = json.optJSONObject("identity");
                        if (identity != null) {
                            if (identity.has("is_rn")) {
                                isIdentified = identity.optBoolean("is_rn", false);
                            }
                            if (identity.has("is_adult")) {
                                abusePrevented = !identity.optBoolean("is_adult", false);
                            }
                        }
                    }

                    // This check runs after parsing but before anything is stored or reported, so
                    // a reply without a token or with a uid of 0 or less leaves no trace.
                    if (TextUtils.isEmpty(token) || uid <= 0) {
                        notifyResult(action, false, 10020011, params, json); // Missing token/ID
                        return;
                    }

                    int type = -1;
                    // When present, "type" and "auth_type" must be decimal integers. A non-numeric
                    // value throws NumberFormatException out of this method.
                    if (params.containsKey("type")) {
                        type = Integer.parseInt(params.get("type"));
                    }

                    if (params.containsKey("auth_type")) {
                        authType = Integer.parseInt(params.get("auth_type"));
                    }

                    int sessionId;
                    // A missing or unparsable session_id falls back to 1. For example, "abc" gives
                    // 1.
                    if (params.containsKey("session_id")) {
                        try {
                            sessionId = Integer.parseInt(params.get("session_id"));
                        } catch(Exception e) {
                            e.printStackTrace();
                            sessionId = 1;
                        }
                    } else {
                        sessionId = 1;
                    }

                    CommonReportUtils.sendLoginResultLog(sessionId, type, 0);

                    // Save last login ID
                    SharedPreferences prefs = SdkCore.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
                    if (prefs != null) {
                        // Uses commit, so the id is written before the method continues.
                        prefs.edit().putLong("last_login_ID", uid).commit();
                    }

                    Bundle userExtra = new Bundle();
                    String userName;
                    ThirdPartyLoginInfo loginInfo;
                    // Without a bundle there is no user name, no third-party info and no extras.
                    if (bundle != null) {
                        userName = bundle.containsKey("user_name")
                            ? bundle.getString("user_name")
                                : null;

                        ThirdPartyLoginInfo propagateInfo = null;
                        // Third-party info is built only when both the open id and the access
                        // token are in the bundle.
                        if (bundle.containsKey("third_party_open_id") && bundle.containsKey("third_party_access_token")) {
                            propagateInfo = new ThirdPartyLoginInfo(uid, LoginType.parseValue(type, authType),
                                    bundle.getString("third_party_open_id"),
                                    bundle.getString("third_party_access_token"));
                        }

                        if (bundle.containsKey("user_extra")) {
                            Bundle extras = bundle.getBundle("user_extra");
                            if (extras != null && !extras.isEmpty()) {
                                userExtra.putAll(extras);
                            }
                        }

                        loginInfo = propagateInfo;
                    } else {
                        userName = null;
                        loginInfo = null;
                    }

                    boolean safe = true;
                    int chargeLimit = 0;
                    if (json.has("charge_limit")) {
                        JSONObject limitObj = json.optJSONObject("charge_limit");
                        if (limitObj != null) {
                            // The user counts as safe when "is_safe" is absent or equal to 0. For
                            // example, {"is_safe":1} gives false.
                            safe = !limitObj.has("is_safe") || limitObj.optInt("is_safe", 0) == 0;
                            if (limitObj.has("limit_devices")) {
                                chargeLimit = limitObj.optInt("limit_devices");
                            }
                        }
                    }

                    // Save last login type
                    SharedPreferences lastLoginPrefs = SdkCore.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_LOGINTYPE, Context.MODE_PRIVATE);
                    LoginType lastLoginType = LoginType.parseValue(type, authType);
                    if (lastLoginType != null) {
                        lastLoginPrefs.edit().putString("last_login_type", "" + lastLoginType.getLoginType()).commit();
                    }

                    AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(uid));
                    AliLogerLocalParmsCenter.getInstance().setAppToken(token);

                    User finalUser = new User(uid, token, LoginType.parseValue(type, authType));
                    finalUser.setName(userName);
                    finalUser.setSafe(safe);
                    finalUser.setLimitDeviceCount(chargeLimit);

                    // optString gives "" when the key is absent, so the name is never null here.
                    String bindPgs = json.optString("pgs_nickname");
                    finalUser.userInfo.setBindPGSName(bindPgs);
                    finalUser.userInfo.setNewReg(isNewReg);
                    finalUser.userInfo.setIdentified(isIdentified);
                    finalUser.userInfo.setAbusePrevented(abusePrevented);
                    finalUser.userInfo.setUserRegion(userRegion);
                    finalUser.userInfo.setIp(ip);
                    finalUser.userInfo.setRestPoint(availablePoints);
                    finalUser.userInfo.setBindFaceBookName(bindFbName);
                    finalUser.userInfo.setBindGoogleName(bindGmName);

                    if (!TextUtils.isEmpty(openUserId)) {
                        finalUser.userInfo.setOpen_id(openUserId);
                    }
                    if (!TextUtils.isEmpty(gmOpenId)) {
                        finalUser.userInfo.setGmOpenId(gmOpenId);
                    }
                    if (!TextUtils.isEmpty(lilithId)) {
                        finalUser.userInfo.setLilithId(lilithId);
                    }

                    finalUser.userInfo.setHasPass(hasPassword);

                    if (!TextUtils.isEmpty(bindEmail)) {
                        finalUser.userInfo.setBindEmail(bindEmail);
                    }

                    String bindPhoneNumber = null;
                    if (!TextUtils.isEmpty(bindPhoneNumber)) {
                        finalUser.userInfo.setBindPhone(bindPhoneNumber);
                    }

                    if (!TextUtils.isEmpty(associatePhone)) {
                        finalUser.userInfo.setAssociatePhone(associatePhone);
                    }

                    if (!TextUtils.isEmpty(associateEmail)) {
                        finalUser.userInfo.setAssociateEmail(associateEmail);
                    }

                    // For mobile logins, a lilith binding in the reply is not recorded as bound.
                    if (finalUser.getLoginType() == LoginType.TYPE_MOBILE_LOGIN) {
                        boundLoginMap.remove(LoginType.TYPE_LILITH_LOGIN);
                    }

                    // Every type is removed before the parsed map is added, so the bound set is
                    // built only from this reply.
                    LoginType[] allTypes = LoginType.values();
                    for (LoginType loginType : allTypes) {
                        finalUser.userInfo.removeBoundLoginType(loginType);
                    }

                    finalUser.userInfo.addBoundLoginTypes(boundLoginMap);
                    finalUser.userInfo.putUserExtra(userExtra);

                    // Safely parse lilithId
                    long lilithIdLong = 0L;
                    try {
                        if (!TextUtils.isEmpty(lilithId)) {
                            lilithIdLong = Long.parseLong(lilithId);
                        }
                    } catch (Exception e) {
                        LLog.e(TAG, e.toString());
                    }

                    final long finalLilithId = lilithIdLong;

                    // May be null when requestLogin was never called or the strategy has been
                    // collected. In that case login completes directly.
                    final BaseLoginStrategy strategy = strategyRef == null ? null : strategyRef.get();

                    final ThirdPartyLoginInfo finalLoginInfo = loginInfo;
                    final String finalRegion = userRegion;
                    final String finalAccessToken = accessToken;

                    // Used when the strategy defers completion. The strategy may pass back a user
                    // of its own and replace the third-party info through "ThirdPartyInfo" in
                    // data; the applied flag is not read.
                    BaseLoginStrategy.LoginResultCallback callback = new BaseLoginStrategy.LoginResultCallback() {
                        @Override
                        public void onResult(boolean applied, User u, Bundle data) {
                            ThirdPartyLoginInfo loginInfoDup = finalLoginInfo;
                            if (data != null && data.containsKey("ThirdPartyInfo")) {
                                loginInfoDup = (ThirdPartyLoginInfo) data.getSerializable("ThirdPartyInfo");
                            }

                            completeLogin(u, finalLilithId, finalAccessToken, loginInfoDup, action, params, json);
                            sendRegionBroadcast(finalRegion);
                        }
                    };

                    // A true result means the strategy has taken over and will call the callback
                    // itself. Completing here as well would run completeLogin twice.
                    if (strategy != null && strategy.executeAfterLogin(finalUser, json, callback)) {
                        return;
                    }

                    // Complete login
                    completeLogin(finalUser, finalLilithId, accessToken, loginInfo, action, params, json);
                    sendRegionBroadcast(userRegion);
                } else {
                    // Handle failure
                    int type = -1;
                    // The error is shown or notified before the failure is logged. The params
                    // fields read after this must be present, because params is used without a
                    // null check on this path.
                    handleLoginError(action, errorCode, params, bundle, json);

                    if (params.containsKey("type")) {
                        type = Integer.parseInt(params.get("type"));
                    }

                    int sessionId = 1;
                    if (params.containsKey("session_id")) {
                        try {
                            sessionId = Integer.parseInt(params.get("session_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    CommonReportUtils.sendLoginResultLog(sessionId, type, errorCode);
                }

                break;

            // Result of startLogin's request: the reply's app_token replaces the current user's
            // token, and a new session keeps the lilith id and access token of the existing one.
            case 9:
                if (success) {
                    AccountStore storage = (AccountStore) SdkCore.getInstance().getStorage(0);
                    UserManager userMgr = (UserManager) SdkCore.getInstance().getManager(0);
                    User user = userMgr.getCurrentUser();

                    if (user != null) {
                        try {
                            // getString throws before anything changes if "app_token" is missing,
                            // so the user and session are then left as they were and the reset fails.
                            user.setAppToken(json.getString("app_token"));
                            userMgr.setUser(user);

                            LoginSession existingSession = userMgr.getSession();
                            LoginSession newSession = new LoginSession(user);
                            if (existingSession != null) {
                                newSession.setLilithId(existingSession.getLilithId());
                                newSession.setAccessToken(existingSession.getAccessToken());
                            }

                            // Saved before it becomes the in-memory session.
                            storage.saveSession(newSession);
                            userMgr.setSession(newSession);

                            AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                            AliLogerLocalParmsCenter.getInstance().setAppToken(json.optString("app_token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyResult(action, false, errorCode, params, json);
                            break;
                        }
                    }

                    // Success is reported even when the user was null.
                    try {
                        notifyResult(action, true, 0, params, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    notifyResult(action, false, errorCode, params, json);
                }

                break;

        }
    }

    /**
     * Merges the params into SdkCore, then sends action 9, whose result arrives in onLoginResult
     * with an empty bundle.
     */
    public void startLogin(Map<String, String> params) {
        SdkCore.getInstance().updateParams(params);
        this.sendRequest(9, params, new Bundle());
    }

    /**
     * Builds and sends the action-1 login request; onLoginResult handles the reply. The strategy
     * is stored first so that handleLoginError and executeAfterLogin can reach it.
     */
    public void requestLogin(Map<String, String> loginParams, Bundle userExtra, BaseLoginStrategy strategy) {
        strategyRef = new WeakReference<>(strategy);
        Map<String, String> paramsToSend = new HashMap<>();

        UserManager userMgr = (UserManager) SdkCore.getInstance().getManager(0);
        // The stored activation code is put in before loginParams are merged, so an
        // "activation_code" passed by the caller wins.
        if (userMgr.hasValue("activate_code")) {
            String code = userMgr.getValue("activate_code");
            if (!TextUtils.isEmpty(code)) {
                paramsToSend.put("activation_code", code);
            }
        }

        if (loginParams != null) {
            paramsToSend.putAll(loginParams);
        }

        paramsToSend.put("is_audit", String.valueOf(SdkCore.getInstance().isAudit()));

        // The player id also goes in the bundle, so onLoginResult receives it beside the request.
        if (loginParams != null && loginParams.containsKey("player_id")) {
            if (userExtra == null) {
                userExtra = new Bundle();
            }
            userExtra.putString("player_id", loginParams.get("player_id"));
        }

        if (TextUtils.isEmpty(socModel)) {
            socModel = AppUtils.getSocInfo();
        }

        if (TextUtils.isEmpty(gpuModel)) {
            gpuModel = AppUtils.getGPUInfo();
        }

        paramsToSend.put("soc_model", socModel);
        paramsToSend.put("gpu_model", gpuModel);

        // Proceed with login request
        this.sendRequest(1, paramsToSend, userExtra);

        // Logging only. Any exception here, such as a missing or non-numeric "type", is caught and
        // does not affect the request already sent.
        try {
            if (loginParams == null) {
                LLog.re(TAG, "loginInfo is null");
                return;
            }

            String playerId = loginParams.get("player_id");

            int type = Integer.parseInt(loginParams.get("type"));
            String sessionId = loginParams.get("session_id");

            HashMap<String, String> logMap = new HashMap<>();
            logMap.put("session_id", sessionId);
            logMap.put("last_login_type", CommonReportUtils.getLastLoginType());
            logMap.put("login_type", String.valueOf(type));

            JSONObject report = new JSONObject();
            report.put("player_id", playerId);
            logMap.put("login_params", report.toString());

            LLog.reportAccountTraceLog("login_request", "info", "Account", logMap);

            // The switch log is sent only when the last login type equals the current one and the
            // current type is not auto login.
            if (CommonReportUtils.getLastLoginType().equals(String.valueOf(type))) {
                if (type == LoginType.TYPE_AUTO_LOGIN.getLoginType()) {
                    return;
                }
                CommonReportUtils.sendSwitchActionLog(sessionId, type);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
