/*
 * Drives the SDK's login failure paths, the captcha, the real-name form and the heartbeat, with a
 * GameObserver and an SdkServer started in @Before for each test. Tests set flags on server
 * accounts (banned, locked, forceBind, activationCode) or on refusedAddresses, then start a login,
 * either by tapping through screens or by running a Function class such as LoginOnScreen in the
 * SDK process through AppHost.inSdkProcess. Outcomes are read back from toasts and dialogs through
 * Robolectric shadows, from the Bundle or Object[] that observer.await or awaitUpdate returns, and
 * from the server's account state. Within a test, the order in which server flags are set and
 * cleared decides which refusal each step sees.
 */
package com.galnotra.sdk.special.uiless;

import static com.galnotra.sdk.special.uiless.AccountPanelTest.next;
import static com.galnotra.sdk.special.uiless.AccountPanelTest.tap;
import static com.galnotra.sdk.special.uiless.AccountPanelTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.GameObserver;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginItem;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.activity.LilithCaptchaActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import host.AppHost;
import standin.SdkServer;

/** Login errors, the captcha, the real-name check and the heartbeat, against the stand-in server. */
@RunWith(host.AppRunner.class)
public class ErrorsTest {

    /** A login from the SDK screen in front, with a strategy of that screen (args: params, then 12006 to ask first). */
    public static class LoginOnScreen implements Function<Object[], Object> {
        /**
         * Holds the strategy made by the latest apply call; each call replaces it.
         */
        static BaseLoginStrategy strategy;

        @Override
        @SuppressWarnings("unchecked")
        public Object apply(Object[] args) {
            // The strategy is tied to whichever SDK activity is tracked as current, so a screen
            // such as the login or register screen must already be open when this runs.
            Activity screen = SdkCore.getInstance().getActivityTracker().getCurrentActivity();
            strategy = new BaseLoginStrategy(screen, LoginType.TYPE_AUTO_LOGIN, null);
            // With a second argument, no request is sent. handleLoginFailure gets args[1] as the
            // error code and args[0] as the params, so the test sees how that code is handled.
            // confirmingTheSwitchAccountDialogSendsTheLoginAgain passes 12006 this way and then
            // confirms the dialog that appears.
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
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the SDK's
            // context rather than from an Activity.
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

    /**
     * Arguments alternate key, value: params("type", "1", "pass", "x") gives {type=1, pass=x}. A
     * repeated key keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException on
     * the unpaired key.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> guest(SdkServer.Account account) {
        // Logs in with type 5, using the account's appUid as player_id and its appToken as pass,
        // so the server answers for that exact account.
        return params("type", "5", "player_id", String.valueOf(account.appUid), "pass", account.appToken);
    }

    private Activity openLogin() throws Exception {
        return LoginScreenTest.openLogin();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast that an earlier one has replaced
        // does not count.
        AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paramErrorShowsTheAppsTextForTheServersMessageElseTheMessage() throws Exception {
        openLogin();
        // An empty pass is expected to draw the app's own text for the server's message. The
        // second request, type 4 with pass "x", is expected to surface the server's message
        // itself.
        AppHost.get().inSdkProcess(LoginOnScreen.class, params("type", "1", "player_id", "p@example.com", "pass", ""));
        awaitToast("Enter the code or password.");
        AppHost.get().inSdkProcess(LoginOnScreen.class, params("type", "4", "player_id", "p@example.com", "pass", "x"));
        awaitToast("error 1001");
    }

    /** Types the code mailed to email on the code screen and taps next. */
    private void enterCode(Activity register, String email) throws InterruptedException {
        // The code is mailed asynchronously after the screen opens. Reading server.codes before
        // this wait would return null.
        AppHost.idleUntil(() -> server.codes.containsKey(email));
        type(register, R.id.et_abroad_register_code, server.codes.get(email));
        tap(register, R.id.bt_abroad_register_next);
    }

    private static void awaitDialog(String text) throws InterruptedException {
        // Only a dialog whose layout has a TextView with id content can match; the text is
        // compared exactly.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));
    }

    @Test
    public void anEmailCodeLoginWithAWrongActivationCodeAsksForTheCodeAndSendsTheLoginAgainWithIt() throws Exception {
        SdkServer.Account account = server.addEmailAccount("beta@example.com", "hash");
        // With an activation code set on the account, the email-code login is refused with the
        // wrong-activation error until that code is sent with it.
        account.activationCode = "BETA-150";
        AppHost.get().inSdkProcess(RegisterScreenTest.StartRegister.class, "beta@example.com", 0);
        Activity register = next();
        enterCode(register, "beta@example.com");
        awaitToast(register.getString(R.string.lilith_sdk_abroad_err_acti_not_correct));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lilith_sdk_confirm_dialog_code)).setText(" BETA-150 ");
        dialog.findViewById(R.id.lilith_sdk_confirm_dialog_confirm).performClick();
        assertTrue(observer.await(6).getBoolean("success"));
        assertEquals(account.appUid, sdk.queryCurrentUser().getAppUid());
        // The code dialog must have closed once the resent login succeeds.
        assertFalse(dialog.isShowing());
    }

    /** The Google row's login, with the account that GoogleSignIn gives. */
    private static void signInWithGoogle(Activity login) throws Exception {
        LoginScreenTest.tap(login, LoginType.TYPE_GOOGLE_LOGIN);
        LoginScreenTest.finishGoogleSignIn(login, Activity.RESULT_OK, new Intent());
    }

    /** The Google login of googleId is answered 139, and the force-bind screen goes on with email to the code screen. */
    private Activity forceBind(Activity login, String googleId, String email) throws Exception {
        SdkServer.Account account = server.newAccount();
        // The account already holds googleId. With forceBind set, the Google login is answered 139
        // and routed to the force-bind screen instead of logging in.
        account.bound.put(SdkServer.GOOGLE, googleId);
        account.forceBind = true;
        // Primes the account that the next Google sign-in returns, carrying a token that the
        // server issued for googleId.
        GoogleSignIn.signIn(new GoogleSignInAccount(googleId, server.issueToken(SdkServer.GOOGLE, googleId)));
        signInWithGoogle(login);
        Activity forceBind = next();
        assertEquals(UILessForceBindActivity.class.getName(), forceBind.getClass().getName());

        type(forceBind, R.id.et_abroad_force_bind_email, email);
        tap(forceBind, R.id.bt_abroad_force_bind_next);
        Activity register = next();
        enterCode(register, email);
        // The register screen is returned so callers can wait on its toasts after the code is
        // entered.
        return register;
    }

    @Test
    public void aGoogleLoginAnsweredForceBindEndsLoggedInOnceAnEmailIsBoundToItsAccount() throws Exception {
        forceBind(openLogin(), "g-139", "force@example.com");
        Bundle result = observer.await(6);
        assertTrue(result.getBoolean("success"));
        // The result still reports the Google login type even though the email code step completed
        // it.
        assertEquals(SdkServer.GOOGLE, result.getInt("login_type"));
        SdkServer.Account account = server.accountBound(SdkServer.GOOGLE, "g-139");
        assertEquals(account.appUid, sdk.queryCurrentUser().getAppUid());
        assertEquals("force@example.com", account.email);
    }

    @Test
    public void aForceBindWithAnEmailThatAnotherAccountHoldsShowsThatEmailsTextAlone() throws Exception {
        server.addEmailAccount("held@example.com", "hash");
        Activity register = forceBind(openLogin(), "g-12006", "held@example.com");
        awaitToast(register.getString(R.string.lilith_sdk_email_hasbind) + "(12006)");
        // Runs all pending main-looper work so a second, late toast would be counted by the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // A failed bind leaves the Google account's email null on the server.
        assertNull(server.accountBound(SdkServer.GOOGLE, "g-12006").email);
    }

    /** Play Games under "more" is refused: LoginErrorHandler's dialog with text, whose confirm closes the screen. */
    private void playGamesRefused(int text) throws Exception {
        LoginScreenTest.tap(openLogin(), LoginItem.MORE);
        Activity more = next();
        LoginScreenTest.tap(more, LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
        awaitDialog(more.getString(text));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Confirming LoginErrorHandler's dialog must finish the more screen.
        assertTrue(more.isFinishing());
    }

    @Test
    public void refusedGoogleAndPlayGamesLoginsShowTheirDialogsAloneAndACaptchaLetsTheGoogleLoginThrough() throws Exception {
        SdkServer.Account account = server.newAccount();
        account.bound.put(SdkServer.GOOGLE, "g-25");
        account.bound.put(SdkServer.PLAY_GAMES, "p-25");
        GoogleSignIn.signIn(new GoogleSignInAccount("g-25", server.issueToken(SdkServer.GOOGLE, "g-25")));
        PlayGames.signIn(new Player("p-25", "Lee", "Pro"), server.issueToken(SdkServer.PLAY_GAMES, "p-25"));
        // The address localhost resolves to is what the server sees as the caller. Refusing it
        // makes the server refuse logins by IP. The finally block lifts the refusal even if the
        // dialog never shows, so later steps are not refused by IP.
        String address = InetAddress.getByName("localhost").getHostAddress();
        server.refusedAddresses.add(address);
        try {
            playGamesRefused(R.string.lilith_sdk_abroad_register_forbid_for_ip);
        } finally {
            server.refusedAddresses.remove(address);
        }
        account.banned = true;
        // The same Play Games login, now refused because the account is banned, must show the
        // banned text instead of the IP text.
        playGamesRefused(R.string.lilith_sdk_abroad_server_user_forbidden);
        account.banned = false;
        // From here Play Games sign-in fails, so the Google logins below run without a signed-in
        // player.
        PlayGames.fail(PlayGames.SIGN_IN_REQUIRED);

        // locked, the Google account is refused until the server asks for a captcha
        account.locked = true;
        Activity login = openLogin();
        // Drops results recorded so far before the locked logins are awaited.
        observer.last.clear();
        // Each of the first CAPTCHA_AFTER Google logins of the locked account must be answered
        // LOGIN_FORBIDDEN, read under the key "". After these the forbid dialog is expected.
        for (int i = 0; i < SdkServer.CAPTCHA_AFTER; i++) {
            signInWithGoogle(login);
            assertEquals(SdkServer.LOGIN_FORBIDDEN, observer.await(6).getInt(""));
        }
        awaitDialog(login.getString(R.string.lilith_sdk_abroad_register_or_login_forbid));
        // Once the account is unlocked, the next Google login is expected to open the captcha
        // rather than succeed at once, so passCaptcha must follow it.
        account.locked = false;
        signInWithGoogle(login);
        passCaptcha(login);
        observer.last.clear();
        assertTrue(observer.await(6).getBoolean("success"));
        assertEquals(account.appUid, sdk.queryCurrentUser().getAppUid());
        // No toast may appear anywhere in this test; every refusal here is reported by a dialog.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The captcha that screen opened, passed, and its result handed back to screen. */
    private static void passCaptcha(Activity screen) throws Exception {
        // Takes the captcha activity the screen started and checks that it is the captcha screen
        // before answering it.
        Activity captcha = next();
        assertEquals(LilithCaptchaActivity.class.getName(), captcha.getClass().getName());
        // The captcha screen's alert dialog stands for the check; its positive button passes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(captcha::isFinishing);
        // Robolectric does not hand a finished activity's result back to its caller, so the
        // captcha's result code and intent are passed to the screen's onActivityResult with the
        // request code it used.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).callOnActivityResult(request.requestCode, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
    }

    @Test
    public void refusedLoginsShowTheirDialogsAndToasts() throws Exception {
        SdkServer.Account banned = server.newAccount();
        banned.banned = true;
        SdkServer.Account locked = server.newAccount();
        locked.locked = true;
        AppHost.get().inSdkProcess(RegisterScreenTest.StartRegister.class, "refused@example.com", 0);
        Activity register = next();
        String address = InetAddress.getByName("localhost").getHostAddress();
        // While the address is refused, even the banned account gets the IP dialog, so the IP
        // check comes before the banned check.
        server.refusedAddresses.add(address);
        try {
            AppHost.get().inSdkProcess(LoginOnScreen.class, guest(banned));
            awaitDialog(register.getString(R.string.lilith_sdk_abroad_register_forbid_for_ip));
        } finally {
            server.refusedAddresses.remove(address);
        }
        AppHost.get().inSdkProcess(LoginOnScreen.class, guest(locked));
        awaitDialog(register.getString(R.string.lilith_sdk_abroad_register_or_login_forbid));
        AppHost.get().inSdkProcess(LoginOnScreen.class, guest(banned));
        awaitDialog(register.getString(R.string.lilith_sdk_abroad_server_user_forbidden));

        // a forged ticket: once a captcha is needed it fails, until the captcha is tried too often
        Map<String, String> forged = params("type", "1", "player_id", "refused@example.com", "pass", "x", "captcha_ticket", "forged");
        // The first CAPTCHA_AFTER attempts lead up to the captcha, and the next CAPTCHA_TRIES are
        // rejected as bad tickets. Each attempt is awaited so they reach the server one at a time.
        for (int i = 0; i < SdkServer.CAPTCHA_AFTER + SdkServer.CAPTCHA_TRIES; i++) {
            AppHost.get().inSdkProcess(LoginOnScreen.class, forged);
            observer.await(6);
        }
        awaitToast(register.getString(R.string.lilith_sdk_server_captcha_error));
        // One attempt past the captcha limit shows the limit text and closes the register screen.
        AppHost.get().inSdkProcess(LoginOnScreen.class, forged);
        awaitToast(register.getString(R.string.lilith_sdk_server_captcha_limit));
        AppHost.idleUntil(register::isFinishing);
    }

    @Test
    public void confirmingTheSwitchAccountDialogSendsTheLoginAgain() throws Exception {
        SdkServer.Account account = server.addEmailAccount("switch@example.com", "hash");
        openLogin();
        // The second argument 12006 routes these params through handleLoginFailure rather than
        // sending them. The params match the account's email and hash, so the resent login can
        // succeed.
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
        // CAPTCHA_AFTER password logins with a wrong pass, each answered LOGIN_FAILED, make the
        // server ask for a captcha on this email's next login.
        for (int i = 0; i < SdkServer.CAPTCHA_AFTER; i++) {
            AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, params("type", "1", "player_id", email, "pass", "nope"));
            assertEquals(SdkServer.LOGIN_FAILED, observer.await(6).getInt(""));
        }
        AppHost.get().inSdkProcess(RegisterScreenTest.StartRegister.class, email, 0);
        Activity register = AppHost.get().openStartedActivity();
        enterCode(register, email);
        // The code login from the register screen is answered CAPTCHA_NEEDED. Passing the captcha
        // must resend it with the ticket and log in.
        assertEquals(SdkServer.CAPTCHA_NEEDED, observer.await(6).getInt(""));
        passCaptcha(register);
        assertTrue(observer.await(6).getBoolean("success"));
        // The code login created the account, so it is looked up by email only after the login.
        assertEquals(server.accountByEmail(email).appUid, sdk.queryCurrentUser().getAppUid());
    }

    @Test
    @Config(qualifiers = "mcc452")
    public void realNameFromThePanelHoldsAtTheNextLoginAndTellsAdultsFromMinors() throws Exception {
        AppHost.get().inSdkProcess(StartRealName.class);
        // This real-name submit runs before any login. The observer's await(300) must then give
        // 10020013 under the key "".
        submit(AppHost.get().openStartedActivity(), "Nguyen Van A", "001090012345");
        assertEquals(10020013, observer.await(300).getInt(""));

        SdkServer.Account adult = server.newAccount();
        AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, guest(adult));
        assertTrue(observer.await(6).getBoolean("success"));
        Activity panel = AccountPanelTest.openPanel();
        AccountPanelTest.tap(panel, R.id.rl_abroad_account_info);
        Activity info = AccountPanelTest.next();
        AccountPanelTest.tap(info, R.id.rl_abroad_account_realname);
        Activity form = AccountPanelTest.next();
        // An empty name is answered PARAM_ERROR, shown with its code, and the form stays open for
        // the corrected submit.
        submit(form, "", "001090012345");
        awaitToast(form.getString(R.string.lilith_sdk_request_param_error) + "(" + SdkServer.PARAM_ERROR + ")");
        submit(form, "Nguyen Van A", "001090012345");
        AppHost.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's OK result is handed to the info screen under REQUEST_REAL_NAME, which should
        // then show the real-name row's text.
        shadowOf(info).callOnActivityResult(UILessBindInfoActivity.REQUEST_REAL_NAME, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_abroad_account_realname).getVisibility());
        assertFalse(sdk.queryCurrentUserInfo().isAbusePrevented());

        // logged in again (in the background, where the running heartbeat stops): identified, and no heartbeat follows
        sdk.reportStop(Robolectric.buildActivity(Activity.class).setup().get());
        AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, guest(adult));
        assertTrue(observer.await(6).getBoolean("success"));
        assertTrue(sdk.queryCurrentUserInfo().isIdentified());
        sdk.loadCustomData();
        // The 58-unit wait gives a heartbeat time to arrive. onlineMinutes staying at 1 shows that
        // none came after the identified login.
        observer.await(58);
        assertEquals(1, adult.onlineMinutes);

        AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, guest(server.newAccount()));
        assertTrue(observer.await(6).getBoolean("success"));
        AppHost.get().inSdkProcess(StartRealName.class);
        // A new account submits a different card number. Unlike the adult's card, it leaves the
        // current user abuse-prevented.
        submit(AppHost.get().openStartedActivity(), "Nguyen Van A", "001215012345");
        assertTrue(observer.await(300).getBoolean("success"));
        assertTrue(sdk.queryCurrentUserInfo().isAbusePrevented());
    }

    /**
     * Fills both fields and clicks submit without waiting; callers wait on the toast, the observer
     * or the form finishing.
     */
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
        // the login's first heartbeat goes at once
        AppHost.idleUntil(() -> account.onlineMinutes > 0);

        // failed requests other than the heartbeat do not count towards its ten failures
        for (int i = 0; i < 10; i++) {
            // Ten failing email logins, each awaited, must not stop the heartbeat. No result under
            // key 26 may have reached the observer afterwards.
            AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, params("type", "1", "player_id", "hb@example.com", "pass", "x"));
            assertFalse(observer.await(6).getBoolean("success"));
        }
        assertFalse(observer.last.containsKey(26));

        // back in the foreground, the heartbeat starts again at once
        account.guestMinutes = account.onlineMinutes + 1;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.reportStop(game);
        // Stop then start on the same activity returns the game to the foreground, which must
        // restart the heartbeat at once.
        sdk.reportStart(game);
        assertTrue(observer.await(26).getBoolean("is_vietnam"));
        assertEquals(account.guestMinutes, account.onlineMinutes);
    }

    @Test
    public void startVerifyServiceGivesTheCaptchasResultToTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // "flag-7" is the value that must come back at index 2 of the update 1005 below.
        sdk.startVerifyService(game, "qq", "", "", "flag-7");
        Activity captcha = AppHost.get().openStartedActivity();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(captcha::isFinishing);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        // the game hands its results on to the SDK
        sdk.onActivityResult(game, request.requestCode, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        Object[] passed = observer.awaitUpdate(1005);
        // A passed captcha gives true, the flag and 0 at indexes 0, 2 and 3. Indexes 1 and 4 must
        // be non-empty strings.
        assertEquals(Arrays.asList(true, "flag-7", 0), Arrays.asList(passed[0], passed[2], passed[3]));
        assertNotEquals("", passed[1]);
        assertNotEquals("", passed[4]);

        sdk.startVerifyService(game, "qq", "", "", "flag-8");
        captcha = AppHost.get().openStartedActivity();
        // Cancelling the dialog instead of confirming it yields false, empty strings at indexes 1
        // and 4, the flag, and 2.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AppHost.idleUntil(captcha::isFinishing);
        request = shadowOf(game).getNextStartedActivityForResult();
        sdk.onActivityResult(game, request.requestCode, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        assertEquals(Arrays.asList(false, "", "flag-8", 2, ""), Arrays.asList(observer.awaitUpdate(1005)));

        // the captcha that the game opens through the SDK's proxy answers the same way, passed and cancelled
        for (boolean pass : new boolean[]{true, false}) {
            sdk.getLilithSDKProxy().showCaptcha(game);
            captcha = AppHost.get().openStartedActivity();
            assertEquals(LilithCaptchaActivity.class.getName(), captcha.getClass().getName());
            if (pass) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                ShadowAlertDialog.getLatestAlertDialog().cancel();
            }
            AppHost.idleUntil(captcha::isFinishing);
            request = shadowOf(game).getNextStartedActivityForResult();
            sdk.onActivityResult(game, request.requestCode, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
            // Through the proxy, only the pass flag at index 0 is checked, true after confirm and
            // false after cancel.
            assertEquals(pass, observer.awaitUpdate(1005)[0]);
        }
    }
}
