/*
 * Shows the signed-in user's account panel: lists of account types that can be bound, a VIP
 * entrance, and switch-account, extra-functions and close controls that each launch another
 * activity or a bind flow. onCreate builds the views, registers a broadcast receiver and creates
 * one login strategy per supported type; all strategies report back through the LoginListener
 * methods. Taps on list items start a strategy's bind or open the link/unlink dialog, and results
 * arrive through bindInterface and sessionInterface, which are attached only between onResume and
 * onPause. onLoginSuccess stores the strategy and params that captchaCallback later reuses to retry
 * a login. refreshVipStatus keeps the VIP entrance in sync on resume and when a broadcast arrives.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.AuthRequestManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.listener.SingleItemClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.vip.LilithVipActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.ActivityResultManager;
import com.galnotra.sdk.BindTypeAdapter;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.FlowManager;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginItem;
import com.galnotra.sdk.BindTypeProvider;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.FeatureType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessUserInfoActivity extends BaseDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        BaseLoginStrategy.LoginListener {
    public RelativeLayout accountInfoLayout;
    public RelativeLayout otherFunctionLayout;
    public LinearLayout vipEntranceLayout;
    public RelativeLayout vipLayout;//VIP
    /**
     * Defaults to -1 when the launching intent lacks "session_id". It is passed on to the bind and
     * switch-account screens and to the session-end logs in sessionInterface.
     */
    public int sessionId;
    public static final String TAG = "UILessUserInfoActivity";
    public TextView switchAccountView;
    public BindTypeAdapter accountInfoAdapter;
    public BindTypeAdapter googlePlayAdapter;
    public ImageView closeView;
    public ImageView vipRedPointView;
    public ImageView redIconView;
    public BaseLoginStrategy facebookStrategy;
    public BaseLoginStrategy googleStrategy;
    public BaseLoginStrategy twitterStrategy;
    public BaseLoginStrategy lineStrategy;
    public BaseLoginStrategy tiktokStrategy;
    public BaseLoginStrategy steamStrategy;
    public BaseLoginStrategy playGamesStrategy;
    public UserInfoReceiver receiver;
    /**
     * Set by onLoginSuccess together with loginParams; captchaCallback replays a login with this
     * strategy and a copy of those params.
     */
    public BaseLoginStrategy currentLoginStrategy;
    /**
     * Starts as an empty map, so a captcha retry before any successful auth copies an empty map
     * rather than null. onLoginSuccess replaces it with the strategy's params.
     */
    public Map<String, String> loginParams = new HashMap<>();

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isTransparentBackground() {
        return true;
    }

    public final class UserInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose action equals the one the receiver was registered for in onCreate
            // are handled. A missing "type" extra reads as -1 and matches no case.
            String reqAction = Constants.BroadcastConstants.getRequiredAction(context);
            if (reqAction != null && reqAction.equals(intent.getAction())) {
                int type = intent.getIntExtra("type", -1);
                LLog.i(TAG, "onReceive" + type);
                switch (type) {
                    // Type 37 re-reads the VIP state, the same work onResume does.
                    case Constants.BroadcastConstants.TYPE_VIP: {
                        refreshVipStatus();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only landscape and portrait pick a layout, and the matching orientation is then passed
        // to applyOrientation.
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_login_info_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_login_info_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent != null) {
            sessionId = intent.getIntExtra("session_id", -1);
        }
        accountInfoLayout = findViewById(R.id.rl_abroad_account_info);
        otherFunctionLayout = findViewById(R.id.rl_abroad_account_other);
        switchAccountView = findViewById(R.id.iv_abroad_account_switch);
        closeView = findViewById(R.id.iv_abroad_account_close);
        TextView bindSocialTitleTv = findViewById(R.id.tv_bind_social_title);
        if (FeatureManager.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM_PB)) {
            bindSocialTitleTv.setVisibility(View.GONE);
        }
        LinearLayout googlePlayGamesLayout = findViewById(R.id.ll_abroad_google_play_games);
        redIconView = findViewById(R.id.iv_abroad_account_red_icon);
        vipEntranceLayout = findViewById(R.id.ll_abroad_account_vip);
        vipRedPointView = findViewById(R.id.iv_abroad_account_vip_red_point);
        vipLayout = findViewById(R.id.rl_abroad_account_vip);
        // These controls are wrapped in SingleClickListener and all route to onClick, which tells
        // them apart by view identity.
        otherFunctionLayout.setOnClickListener(new SingleClickListener(this));
        vipLayout.setOnClickListener(new SingleClickListener(this));
        accountInfoLayout.setOnClickListener(new SingleClickListener(this));
        switchAccountView.setOnClickListener(new SingleClickListener(this));
        closeView.setOnClickListener(new SingleClickListener(this));

        ListView accountInfoListView = findViewById(R.id.lv_abroad_account_info);
        accountInfoAdapter = new BindTypeAdapter(this, BindTypeProvider.getAccountTypes());
        accountInfoListView.setAdapter(accountInfoAdapter);
        // Must run after setAdapter, because fitListViewHeight measures the items the adapter
        // produces.
        fitListViewHeight(accountInfoListView);
        accountInfoListView.setOnItemClickListener(new SingleItemClickListener(this));

        ListView googlePlayGamesListView = findViewById(R.id.lv_abroad_google_play_games);
        googlePlayAdapter = new BindTypeAdapter(this, BindTypeProvider.getGooglePlayGamesTypes());
        googlePlayGamesListView.setAdapter(googlePlayAdapter);
        fitListViewHeight(googlePlayGamesListView);
        // Unlike the account list, this list calls the activity directly, without the
        // SingleItemClickListener wrapper.
        googlePlayGamesListView.setOnItemClickListener(this);

        // The receiver is registered before the early return for a missing user below, so
        // onDestroy always has a receiver to unregister.
        receiver = new UserInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BroadcastConstants.getRequiredAction(this));
        registerReceiver(receiver, intentFilter);
        // Each strategy gets this activity as its LoginListener, so every one reports to
        // onLoginSuccess or onLoginFail. A null strategy is tolerated later: onItemClick only logs
        // it.
        LoginType loginType = LoginType.parseValue(2, -1);
        facebookStrategy = FeatureManager.getInstance().createLoginStrategy(this, loginType, this);
        loginType = LoginType.parseValue(9, -1);
        googleStrategy = FeatureManager.getInstance().createLoginStrategy(this, loginType, this);
        loginType = LoginType.parseValue(11, -1);
        twitterStrategy = FeatureManager.getInstance().createLoginStrategy(this, loginType, this);
        loginType = LoginType.parseValue(10, -1);
        lineStrategy = FeatureManager.getInstance().createLoginStrategy(this, loginType, this);
        loginType = LoginType.parseValue(15, -1);
        tiktokStrategy = FeatureManager.getInstance().createLoginStrategy(this, loginType, this);
        loginType = LoginType.parseValue(16, -1);
        steamStrategy = FeatureManager.getInstance().createLoginStrategy(this, loginType, this);
        loginType = LoginType.parseValue(14, -1);
        // Kept separate from lineStrategy: this one is used only by the link confirmation dialog
        // for type 14, while lineStrategy serves the type 10 bind.
        playGamesStrategy = FeatureManager.getInstance().createLoginStrategy(this, loginType, this);
        TextView needLilithAccountNoticeTv = findViewById(R.id.tv_domestic_bind_bindphone_title);
        // Any one of the three features is enough to switch the notice to the alternate text.
        if (FeatureManager.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_HIDE_LOGO) || FeatureManager.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_SHOW_ORI_PROTOCOL) || FeatureManager.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_FAR_LIGHT_LOGO)) {
            needLilithAccountNoticeTv.setText(R.string.lilith_sdk_new_lilith_account_no_lilith);
        }
        // The games section stays visible only when its login type is on (configured is enabled).
        if (!FeatureManager.getInstance().isEnabled(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN)) {
            googlePlayGamesLayout.setVisibility(View.GONE);
        }
        UserManager manager = (UserManager) SdkCore.getInstance().getManager(0);
        User user = manager.getCurrentUser();
        // Without a user, the rest of the setup is skipped, including applyWindowStyle.
        if (user == null) {
            return;
        }
        if (user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)) {
            redIconView.setVisibility(View.GONE);
        }
        boolean isShowDiagnose = FeatureManager.getInstance().isEnabled(FeatureType.TYPE_SHOW_DIAGNOSE);
        boolean isHideAcountCancel = FeatureManager.getInstance().isEnabled(FeatureType.TYPE_HIDE_CANCEL_ACCOUNT);
        // The extra-functions entry and its labels are hidden only when all three conditions hold:
        // diagnose is not shown, account cancel is hidden, and no email is bound.
        if (!isShowDiagnose && isHideAcountCancel && TextUtils.isEmpty(user.userInfo.getBindEmail())) {
            TextView otherTv = findViewById(R.id.tv_abroad_other);
            TextView otherLineTv = findViewById(R.id.tv_abroad_other_line);
            if (otherTv != null && otherLineTv != null) {
                otherTv.setVisibility(View.GONE);
                otherLineTv.setVisibility(View.GONE);
            }
            otherFunctionLayout.setVisibility(View.GONE);
        }
        applyWindowStyle(this);
    }

    // Sizes the list so that all items are shown without scrolling
    private void fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View adapterItemView = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural height
            // regardless of the list's width.
            adapterItemView.measure(0, 0);
            totalHeight += adapterItemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1. For example, three 48-pixel rows with a
        // 2-pixel divider give 144 + 4 = 148 pixels.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void onBackPressed() {
        // Back and the close button both end through BaseActivity.finishAll rather than finishing
        // only this activity.
        BaseActivity.finishAll();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each branch builds one intent that is started at the end. Close and unknown views return
        // before that.
        if (v == accountInfoLayout) {
            intent = new Intent(this, UILessBindInfoActivity.class);
            intent.putExtra("FROM_TYPE", 4);
            intent.putExtra("session_id", sessionId);
        } else if (v == otherFunctionLayout) {
            intent = new Intent(this, UILessMoreFunctionActivity.class);
        } else if (v == closeView) {
            BaseActivity.finishAll();
            return;
        } else if (v == switchAccountView) {
            intent = new Intent(this, UILessLoginActivity.class);
            intent.putExtra("ACTION_TYPE", 3);
            intent.putExtra("session_id", sessionId);
        } else if (v == vipLayout) {
            UserManager manager = (UserManager) SdkCore.getInstance().getManager(0);
            User user = manager.getCurrentUser();
            // Users holding the login type parsed from value 1 open the VIP page. Others are sent
            // to the email bind screen first, flagged as having no password.
            if (user != null && user.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
                intent = new Intent(this, LilithVipActivity.class);
            } else {
                intent = new Intent(this, UILessBindEmailActivity.class);
                intent.putExtra("ACTION_TYPE", 2);
                intent.putExtra("type", 0);
                intent.putExtra("has_pass", false);
            }
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observers exist only while the activity is in the foreground. onPause removes both,
        // so bind and login results that arrive while paused are not seen here.
        addObserver(bindInterface, 0);
        addObserver(sessionInterface, 0);
        refreshVipStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeObserver(sessionInterface);
        removeObserver(bindInterface);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Expects each row's tag to be an Integer holding its type; a missing tag fails on
        // unboxing.
        int type = (int) view.getTag();
        // Type 100 opens the more-login screen and still continues into the checks below, where
        // the switch only reaches its logging default.
        if (LoginItem.MORE == type) {
            Intent intent = new Intent(UILessUserInfoActivity.this, UILessMoreLoginActivity.class);
            startActivity(intent);
        }
        // Disabled rows are ignored, except type 14, which stays clickable so its dialog can offer
        // unlinking.
        if (!view.isEnabled()) {
            if (type != BindTypeProvider.PLAY_GAMES) {
                return;
            }
        }
        switch (type) {
            case 2:
                if (facebookStrategy != null) {
                    facebookStrategy.startBind();
                } else {
                    LLog.e(TAG, "fb_loginStrategy is null");
                }
                break;
            case BindTypeProvider.GOOGLE: {
                if (googleStrategy != null) {
                    googleStrategy.startBind();
                } else {
                    LLog.e(TAG, "google_loginStrategy is null");
                }
                break;
            }
            case 11: {
                if (twitterStrategy != null) {
                    twitterStrategy.startBind();
                } else {
                    LLog.e(TAG, "twitter_loginStrategy is null");
                }
                break;
            }
            case 10: {
                if (lineStrategy != null) {
                    lineStrategy.startBind();
                } else {
                    LLog.e(TAG, "line_loginStrategy is null");
                }
                break;
            }
            case BindTypeProvider.PLAY_GAMES:
                // A disabled type 14 row means unlinking, so the row's disabled state chooses the
                // dialog's message and action.
                showLinkConfirmDialog(!view.isEnabled());
                break;
            case 15:
                if (tiktokStrategy != null) {
                    tiktokStrategy.startBind();
                } else {
                    LLog.e(TAG, "tiktok_loginStrategy is null");
                }
                break;
            case 16:
                if (steamStrategy != null) {
                    steamStrategy.startBind();
                } else {
                    LLog.e(TAG, "steamLoginStrategy is null");
                }
                break;
            default:
                LLog.d(TAG, "type wrong");
        }
    }

    @Override
    public void onLoginFail(int retCode, Map<String, String> params, BaseLoginStrategy strategy) {
        // A failed or cancelled re-auth of the link dialog ends its loading indicator
        dismissLoading();
    }

    @Override
    public void onLoginSuccess(int retCode, Map<String, String> params, BaseLoginStrategy strategy) {
        // Stored for captchaCallback, which repeats the login with these params plus the captcha
        // fields.
        currentLoginStrategy = strategy;
        loginParams = params;
        // Only the games-services type is bound from here, through the handler returned by
        // getHandler(2). Other types trigger no bind call in this method.
        if (strategy.getType() == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
            AuthRequestManager manager = (AuthRequestManager) SdkCore.getInstance().getHandler(2);
            manager.bind(params, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LLog.w(TAG, "onActivityResult:11==" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    private void showLinkConfirmDialog(boolean unlink) {
        // unlink true (a disabled row) shows the unlink text and unbinds on confirm. False
        // shows the link text and starts a re-auth on playGamesStrategy.
        String message = getString(unlink ? R.string.lilith_sdk_sp_uiless_pgs_unlink : R.string.lilith_sdk_sp_uiless_sdk_pgs_link);
        AlertDialog dialog = CommonWidgetUtils.getDeviceAlertBuilder(this).
                setCancelable(false).
                setMessage(message).
                setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, (dialogInterface, which) -> {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }).
                setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, (dialog1, which) -> {
                    if (!unlink) {
                        if (playGamesStrategy != null) {
                            playGamesStrategy.startActionReAuth(0, null);
                        } else {
                            LLog.e(TAG, "playGamesStrategy is null");
                            return;
                        }
                    } else {
                        AuthRequestManager manager = (AuthRequestManager) SdkCore.getInstance().getHandler(2);
                        manager.unbind();
                    }
                    // The loading indicator is shown after either action that started. It is
                    // cleared by the bind observer's fail, success or network-error callbacks and
                    // by onLoginFail, while onUnBindSuccess closes all activities instead.
                    showLoading(getString(R.string.lilith_sdk_abroad_connecting));
                    if (dialog1 != null) {
                        dialog1.dismiss();
                    }
                }).create();
        // setCancelable(false) blocks the back key, but this call still lets a tap outside the
        // dialog dismiss it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shown by onBindFail for codes 12006 and 12106.
     */
    private void showAlreadyBoundDialog() {
        AlertDialog dialog = CommonWidgetUtils.getDeviceAlertBuilder(this)
                .setCancelable(false)
                .setMessage(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips)
                .setPositiveButton(R.string.lilith_sdk_dialog_confirm, (dialog1, which) -> {
                    if (dialog1 != null) {
                        dialog1.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void refreshVipStatus() {
        UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
        User user = userManager.getCurrentUser();
        if (user == null) {
            LLog.e(TAG, "refreshVIPStatus user is null！");
            return;
        }
        // Repeats the onCreate check, so a TYPE_LILITH_LOGIN login added later also hides the red
        // icon on resume or broadcast.
        if (user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)) {
            if (redIconView != null) {
                redIconView.setVisibility(View.GONE);
            }
        }
        // The whole entrance follows the config flag. The red point appears when unreceived gift
        // bags exceed zero, and is left unchanged when no VIP info is loaded.
        if (SdkCore.getInstance().getConfig().isShowVipEntrance()) {
            vipEntranceLayout.setVisibility(View.VISIBLE);
            if (userManager.getVipInfo() != null) {
                if (userManager.getVipInfo().getUnReceiveGiftBag() > 0) {
                    vipRedPointView.setVisibility(View.VISIBLE);
                } else {
                    vipRedPointView.setVisibility(View.GONE);
                }
            }
        } else {
            vipEntranceLayout.setVisibility(View.GONE);
        }
    }

    public final BindObserver bindInterface = new BindObserver() {

        @Override
        public void onBindFail(int result, Map<String, String> params, JSONObject jsonData) {
            dismissLoading();
            // For 12006, handleErrorData gets the first chance, using the stored loginParams.
            // FlowManager is told of the failure only when handleErrorData returns false, and the
            // already-bound dialog follows either way.
            if (result == 12006) {
                if (!handleErrorData(params, jsonData, loginParams)) {
                    FlowManager.getInstance().notifyFailure(UILessUserInfoActivity.this, result, false);
                }
            } else if (result != 12106) {
                CommonWidgetUtils.showError(UILessUserInfoActivity.this, result, UILessUserInfoActivity.this.getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(result)), Constants.HttpsConstants.parseLoginTypeFromAttrs(params));
                return;
            }
            // Both 12006 and 12106 end with the already-bound notice
            showAlreadyBoundDialog();
        }

        @Override
        public void onBindSuccess(int retCode, Map<String, String> params, JSONObject jsonData) {
            dismissLoading();
            FlowManager.getInstance().onBindSuccess(UILessUserInfoActivity.this);
        }

        @Override
        public void onNetworkError(int retCode, Map<String, String> params) {
            dismissLoading();
            UILessUserInfoActivity.this.showToast(UILessUserInfoActivity.this.getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(retCode)));
        }

        @Override
        public void onUnBindSuccess(int retCode, Map<String, String> params) {
            // Unbinding closes every activity rather than dismissing the loading indicator.
            LLog.d(TAG, "onUnBindSuccess");
            BaseActivity.finishAll();
        }
    };

    public final LoginObserver sessionInterface = new LoginObserver() {

        @Override
        public void onLoginSuccess(int retCode, Map<String, String> params, JSONObject jsonData) {
            // A successful login ends the session log with code 0; the failure path below logs its
            // own code.
            FlowManager.getInstance().completeLogin(UILessUserInfoActivity.this);
            CommonReportUtils.sendSessionEndLog(sessionId, 0);
        }

        @Override
        public void onLoginFail(int retCode, Map<String, String> params, JSONObject jsonData) {
            // For 11027, handleErrorData runs, but its result is ignored and the generic handling
            // below still runs.
            if (retCode == 11027) {
                handleErrorData(params, jsonData, loginParams);
            }
            // When LoginErrorHandler handles the code, it is given captchaCallback, and neither
            // the failure flow nor the session-end log runs here.
            if (!LoginErrorHandler.handleLoginError(UILessUserInfoActivity.this, retCode, params, captchaCallback)) {
                FlowManager.getInstance().notifyLoginFailure(UILessUserInfoActivity.this, Constants.HttpsConstants.parseLoginTypeFromAttrs(params), retCode);
                CommonReportUtils.sendSessionEndLog(sessionId, retCode);
            }
        }
    };

    public ActivityResultManager.LoginCallback captchaCallback = new ActivityResultManager.LoginCallback() {
        @Override
        public void onFail(String error, int errorCode) {
            LLog.d(TAG, "captcha onFail");
            // A failed captcha reopens the captcha with this same callback, so the prompt repeats
            // until it succeeds.
            ActivityResultManager.getInstance().showCaptcha(UILessUserInfoActivity.this, "qq", "", "", "", false, captchaCallback);
        }

        @Override
        public void onSuccess(String msg, String ticket, String randStr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randStr);
            // Both values are required. If either is empty, the captcha is shown again instead of
            // logging in.
            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                ActivityResultManager.getInstance().showCaptcha(UILessUserInfoActivity.this, "qq", "", "", "", false, captchaCallback);
                return;
            }

            // Copies loginParams so the captcha fields never land in the stored map, and every
            // retry starts from the original auth params.
            HashMap<String, String> extra = new HashMap<>(loginParams);
            extra.put("captcha_ticket", ticket);
            extra.put("captcha_randstr", randStr);
            LoginHandler handler = (LoginHandler) SdkCore.getInstance().getHandler(0);
            handler.requestLogin(extra, null, currentLoginStrategy);
        }
    };

}
