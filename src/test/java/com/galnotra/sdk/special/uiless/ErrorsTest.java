package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnotra.sdk.GameObserver;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.activity.LilithCaptchaActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import host.AppHost;
import standin.SdkServer;

/** Login errors, the captcha, the real-name check and the heartbeat, against the stand-in server. */
@RunWith(host.AppRunner.class)
public class ErrorsTest {

    /** A login from the SDK screen in front, with a strategy of that screen (args: params, then 12006 to ask first). */
    public static class LoginOnScreen implements Function<Object[], Object> {
        static BaseLoginStrategy strategy;

        @Override
        @SuppressWarnings("unchecked")
        public Object apply(Object[] args) {
            Activity screen = SdkCore.getInstance().getActivityTracker().getCurrentActivity();
            strategy = new BaseLoginStrategy(screen, LoginType.TYPE_AUTO_LOGIN, null);
            if (args.length > 1) {
                LoginErrorHandler.handleLoginFailure(screen, (Integer) args[1], (Map<String, String>) args[0], strategy);
            } else {
                ((LoginHandler) SdkCore.getInstance().getHandler(0)).requestLogin((Map<String, String>) args[0], null, strategy);
            }
            return null;
        }
    }

    public static class StartRealName implements Function<Object[], Object> {
        @Override
        public Object apply(Object[] args) {
            Context context = SdkCore.getInstance().getContext();
            context.startActivity(new Intent(context, UILessRealNameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return null;
        }
    }

    private GameObserver observer;
    private SdkServer server;
    private LilithSDK sdk;

    @Before
    public void start() throws Exception {
        observer = GameObserver.connect();
        server = SdkServer.start();
        sdk = LilithSDK.getInstance();
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> guest(SdkServer.Account account) {
        return params("type", "5", "player_id", String.valueOf(account.appUid), "pass", account.appToken);
    }

    private Activity openLogin() throws Exception {
        AppHost.get().inSdkProcess(LoginScreenTest.StartLogin.class);
        return AppHost.get().openStartedActivity();
    }

    private static void awaitToast(String text) throws InterruptedException {
        AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paramErrorShowsTheAppsTextForTheServersMessageElseTheMessage() throws Exception {
        openLogin();
        AppHost.get().inSdkProcess(LoginOnScreen.class, params("type", "1", "player_id", "p@example.com", "pass", ""));
        awaitToast("Enter the code or password.");
        AppHost.get().inSdkProcess(LoginOnScreen.class, params("type", "4", "player_id", "p@example.com", "pass", "x"));
        awaitToast("error 1001");
    }

    @Test
    public void wrongActivationCodeAsksForTheCodeAndSendsTheLoginAgainWithIt() throws Exception {
        SdkServer.Account account = server.newAccount();
        account.activationCode = "BETA-150";
        Activity login = openLogin();
        AppHost.get().inSdkProcess(LoginOnScreen.class, guest(account));
        awaitToast(login.getString(R.string.lilith_sdk_abroad_err_acti_not_correct));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lilith_sdk_confirm_dialog_code)).setText(" BETA-150 ");
        dialog.findViewById(R.id.lilith_sdk_confirm_dialog_confirm).performClick();
        assertTrue(observer.await(6).getBoolean("success"));
        assertEquals(account.appUid, sdk.queryCurrentUser().getAppUid());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forceBindOpensTheForceBindScreenWhichHandsOnToBindingAnEmail() throws Exception {
        SdkServer.Account account = server.newAccount();
        account.forceBind = true;
        openLogin();
        AppHost.get().inSdkProcess(LoginOnScreen.class, guest(account));
        AppHost.idleUntil(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity forceBind = AppHost.get().openStartedActivity();
        assertEquals(UILessForceBindActivity.class.getName(), forceBind.getClass().getName());
        assertEquals(5, forceBind.getIntent().getIntExtra("ACTION_TYPE", 0));

        ((EditText) forceBind.findViewById(R.id.et_abroad_force_bind_email)).setText("force@example.com");
        forceBind.findViewById(R.id.bt_abroad_force_bind_next).performClick();
        Activity register = AppHost.get().openStartedActivity();
        assertEquals(UILessRegisterActivity.class.getName(), register.getClass().getName());
        assertEquals(2, register.getIntent().getIntExtra("ACTION_TYPE", 0));
        AppHost.idleUntil(() -> server.codes.containsKey("force@example.com"));
        assertTrue(forceBind.isFinishing());
    }

    @Test
    public void confirmingTheSwitchAccountDialogSendsTheLoginAgain() throws Exception {
        SdkServer.Account account = server.addEmailAccount("switch@example.com", "hash");
        openLogin();
        AppHost.get().inSdkProcess(LoginOnScreen.class, params("type", "1", "auth_type", "0",
                "player_id", "switch@example.com", "pass", "hash"), 12006);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(observer.await(6).getBoolean("success"));
        assertEquals(account.appUid, sdk.queryCurrentUser().getAppUid());
    }

    @Test
    public void captchaNeededOpensTheCaptchaAndTheLoginSucceedsWithItsTicket() throws Exception {
        String email = "captcha@example.com";
        for (int i = 0; i < SdkServer.CAPTCHA_AFTER; i++) {
            AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, params("type", "1", "player_id", email, "pass", "nope"));
            assertEquals(SdkServer.LOGIN_FAILED, observer.await(6).getInt(""));
        }
        AppHost.get().inSdkProcess(RegisterScreenTest.StartRegister.class, email, 0);
        Activity register = AppHost.get().openStartedActivity();
        AppHost.idleUntil(() -> server.codes.containsKey(email));
        ((EditText) register.findViewById(R.id.et_abroad_register_code)).setText(server.codes.get(email));
        register.findViewById(R.id.bt_abroad_register_next).performClick();
        assertEquals(SdkServer.CAPTCHA_NEEDED, observer.await(6).getInt(""));

        Activity captcha = AppHost.get().openStartedActivity();
        assertEquals(LilithCaptchaActivity.class.getName(), captcha.getClass().getName());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(captcha::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(register).getNextStartedActivityForResult();
        shadowOf(register).callOnActivityResult(request.requestCode, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        assertTrue(observer.await(6).getBoolean("success"));
        assertEquals(server.accountByEmail(email).appUid, sdk.queryCurrentUser().getAppUid());
    }

    @Test
    @Config(qualifiers = "mcc452")
    public void realNameFromThePanelHoldsAtTheNextLoginAndTellsAdultsFromMinors() throws Exception {
        AppHost.get().inSdkProcess(StartRealName.class);
        submit(AppHost.get().openStartedActivity(), "Nguyen Van A", "001090012345");
        assertEquals(10020013, observer.await(300).getInt(""));

        SdkServer.Account adult = server.newAccount();
        AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, guest(adult));
        assertTrue(observer.await(6).getBoolean("success"));
        // the login's first heartbeat goes at once
        AppHost.idleUntil(() -> adult.onlineMinutes == 1);
        Activity panel = AccountPanelTest.open(UILessUserInfoActivity.class);
        AccountPanelTest.tap(panel, R.id.rl_abroad_account_info);
        Activity info = AccountPanelTest.next();
        AccountPanelTest.tap(info, R.id.rl_abroad_account_realname);
        Activity form = AccountPanelTest.next();
        submit(form, "", "001090012345");
        awaitToast(form.getString(R.string.lilith_sdk_request_param_error) + "(" + SdkServer.PARAM_ERROR + ")");
        submit(form, "Nguyen Van A", "001090012345");
        AppHost.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(info).callOnActivityResult(UILessBindInfoActivity.REQUEST_REAL_NAME, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_abroad_account_realname).getVisibility());
        assertFalse(sdk.queryCurrentUserInfo().isAbusePrevented());

        // logged in again (in the background, where the running heartbeat stops): identified, and no heartbeat follows
        sdk.reportStop(Robolectric.buildActivity(Activity.class).setup().get());
        AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, guest(adult));
        assertTrue(observer.await(6).getBoolean("success"));
        assertTrue(sdk.queryCurrentUserInfo().isIdentified());
        sdk.loadCustomData();
        observer.await(58);
        assertEquals(1, adult.onlineMinutes);

        AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, guest(server.newAccount()));
        assertTrue(observer.await(6).getBoolean("success"));
        AppHost.get().inSdkProcess(StartRealName.class);
        submit(AppHost.get().openStartedActivity(), "Nguyen Van A", "001215012345");
        assertTrue(observer.await(300).getBoolean("success"));
        assertTrue(sdk.queryCurrentUserInfo().isAbusePrevented());
    }

    private static void submit(Activity screen, String name, String idCard) {
        ((EditText) screen.findViewById(R.id.et_abroad_real_name_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_abroad_real_name_id_card)).setText(idCard);
        screen.findViewById(R.id.bt_abroad_real_name_submit).performClick();
    }

    @Test
    @Config(qualifiers = "mcc452")
    public void vietnamHeartbeatRunsForAGuestAndItsTimeoutReachesTheGame() throws Exception {
        SdkServer.Account account = server.newAccount();
        AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, guest(account));
        assertTrue(observer.await(6).getBoolean("success"));
        AppHost.idleUntil(() -> account.onlineMinutes > 0);

        // failed requests other than the heartbeat do not count towards its ten failures
        for (int i = 0; i < 10; i++) {
            AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, params("type", "1", "player_id", "hb@example.com", "pass", "x"));
            assertFalse(observer.await(6).getBoolean("success"));
        }
        assertFalse(observer.last.containsKey(26));

        // back in the foreground, the heartbeat starts again at once
        account.guestMinutes = account.onlineMinutes + 1;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.reportStop(game);
        sdk.reportStart(game);
        assertTrue(observer.await(26).getBoolean("is_vietnam"));
        assertEquals(account.guestMinutes, account.onlineMinutes);
    }

    @Test
    public void startVerifyServiceGivesTheCaptchasResultToTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.startVerifyService(game, "qq", "", "", "flag-7");
        Activity captcha = AppHost.get().openStartedActivity();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(captcha::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        // the game hands its results on to the SDK
        sdk.onActivityResult(game, request.requestCode, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        Object[] passed = observer.awaitUpdate(1005);
        assertEquals(Arrays.asList(true, "flag-7", 0), Arrays.asList(passed[0], passed[2], passed[3]));
        assertNotEquals("", passed[1]);
        assertNotEquals("", passed[4]);

        sdk.startVerifyService(game, "qq", "", "", "flag-8");
        captcha = AppHost.get().openStartedActivity();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AppHost.idleUntil(captcha::isFinishing);
        request = shadowOf(game).getNextStartedActivityForResult();
        sdk.onActivityResult(game, request.requestCode, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        assertEquals(Arrays.asList(false, "", "flag-8", 2, ""), Arrays.asList(observer.awaitUpdate(1005)));

        new LilithSDKProxy() {
        }.showCaptcha(game);
        assertEquals(LilithCaptchaActivity.class.getName(), AppHost.get().openStartedActivity().getClass().getName());
    }
}
