/*
 * Drives the account panel and the screens it leads to (binding info, bind email, verification
 * code, set password, Play Games and Google linking, and the VIP web page) through views and
 * dialogs, against an SdkServer started in start(). Work that must run inside the SDK process is
 * packed in Function classes (Open, PageSays) and run with AppHost.get().inSdkProcess together
 * with their arguments. start() makes Play Games sign-in fail with SIGN_IN_REQUIRED, so a test
 * must call PlayGames.signIn before a link can succeed. The static helpers have package access, so
 * any test in this package can log in, open screens, wait for the next screen and type or tap by
 * view id.
 */
package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.sdk.GameObserver;
import com.galnotra.sdk.JsBridgeRegistry;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.VipJavascriptCallbackHelper;
import com.galnotra.sdk.common.constant.LoginType;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Function;

import host.AppHost;
import standin.SdkServer;

/** The account panel and the screens it opens, as a person uses them, against the stand-in server. */
@RunWith(host.AppRunner.class)
public class AccountPanelTest {

    /** Opens a screen of the SDK process: its class name, then extra names and values. */
    public static class Open implements Function<Object[], Object> {
        /**
         * args[0] is the activity's class name and the rest are name/value pairs; for example
         * {name, "ACTION_TYPE", 2} adds an int extra.
         */
        @Override
        public Object apply(Object[] args) {
            Context context = SdkCore.getInstance().getContext();
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // activity.
            Intent intent = new Intent().setClassName(context, (String) args[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (int i = 1; i < args.length; i += 2) {
                // A value that is not a String is cast to Integer, so any other type throws
                // ClassCastException, and an odd number of extras runs past the array's end.
                if (args[i + 1] instanceof String) {
                    intent.putExtra((String) args[i], (String) args[i + 1]);
                } else {
                    intent.putExtra((String) args[i], (Integer) args[i + 1]);
                }
            }
            context.startActivity(intent);
            return null;
        }
    }

    /** The VIP page's script hands the SDK a value. */
    public static class PageSays implements Function<Object[], Object> {
        @Override
        public Object apply(Object[] args) {
            // Passes a key and a value the way the VIP page's script does; the VIP test uses it to
            // report "unReceiveGiftBag" with "2".
            VipJavascriptCallbackHelper.getInstance().getParamString((String) args[0], (String) args[1]);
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
        PlayGames.fail(PlayGames.SIGN_IN_REQUIRED);
    }

    /** Logs in with the params (name, value, ...) and waits for the success. */
    static void logIn(GameObserver observer, String... params) throws Exception {
        // Params come in name/value pairs; a repeated name keeps its last value, and an odd count
        // throws ArrayIndexOutOfBoundsException.
        java.util.Map<String, String> map = new java.util.HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        AppHost.get().inSdkProcess(RegisterScreenTest.Login.class, map);
        assertTrue(observer.await(6).getBoolean("success"));
    }

    static void logIn(GameObserver observer, SdkServer.Account account) throws Exception {
        // Logs in again to an existing account with its app uid and token as the password.
        logIn(observer, "type", "5", "player_id", String.valueOf(account.appUid), "pass", account.appToken);
    }

    /** An email login with the password, as the email screens send it. */
    static void logIn(GameObserver observer, String email, String password) throws Exception {
        // The password gets "PassHandler" appended before hashing; for example "secret12" is
        // hashed as "secret12PassHandler".
        logIn(observer, "type", "1", "auth_type", "0", "player_id", email, "pass", PasswordHasher.hash(password + "PassHandler"));
    }

    private void logIn(SdkServer.Account account) throws Exception {
        logIn(observer, account);
    }

    static Activity open(Class<?> screen, Object... extras) throws Exception {
        // The class name goes first, followed by the extras, which is the layout Open.apply reads.
        Object[] args = new Object[extras.length + 1];
        args[0] = screen.getName();
        System.arraycopy(extras, 0, args, 1, extras.length);
        AppHost.get().inSdkProcess(Open.class, args);
        return next();
    }

    /** The game opens the account panel from its activity. */
    static Activity openPanel() throws Exception {
        LilithSDK.getInstance().startUserInfoActivity(Robolectric.buildActivity(Activity.class).setup().get(), 3);
        return next();
    }

    /** The screen that the app started last, once it is open. */
    static Activity next() throws Exception {
        // A one-element array carries the screen out of the lambda. Exceptions are rethrown as
        // AssertionError because the condition lambda cannot throw checked exceptions.
        Activity[] screen = new Activity[1];
        AppHost.idleUntil(() -> {
            try {
                return (screen[0] = AppHost.get().openStartedActivity()) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return screen[0];
    }

    static void tap(Activity screen, int id) {
        // Lets main-looper work posted within the next second run first, so the view is in its
        // settled state before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void awaitToast(String text) throws InterruptedException {
        AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static View playGamesRow(Activity panel) {
        ListView list = panel.findViewById(R.id.lv_abroad_google_play_games);
        // Builds row 0 straight from the adapter, so the test gets a new view for the first item
        // rather than whatever the list has laid out.
        return list.getAdapter().getView(0, null, list);
    }

    /** The dialog on screen that shows message, or null. */
    private static AlertDialog shown(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so dialogs without a message never
            // match. The first showing AlertDialog whose message matches is returned.
            if (dialog.isShowing() && dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void confirm() {
        // Clicks the positive button of the latest AlertDialog, which is the dialog the step
        // before it opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void thePanelShowsWhatTheAccountHasBoundAndTheVipEntranceFollowsOpenVipMode() throws Exception {
        SdkServer.Account account = server.newAccount();
        // Play Games is already bound, so its row must be disabled and labelled as linked, while
        // the unbound Google row stays enabled.
        account.bound.put(SdkServer.PLAY_GAMES, "p-100");
        logIn(account);

        Activity panel = openPanel();
        ListView google = panel.findViewById(R.id.lv_abroad_account_info);
        View googleRow = google.getAdapter().getView(0, null, google);
        assertTrue(googleRow.isEnabled());
        assertEquals("Google", ((TextView) googleRow.findViewById(R.id.lilith_sdk_login_item_login_name)).getText().toString());
        View playGames = playGamesRow(panel);
        assertFalse(playGames.isEnabled());
        assertEquals("Play Games · linked", ((TextView) playGames.findViewById(R.id.lilith_sdk_login_item_login_name)).getText().toString());
        // no email yet: the red point asks for one
        assertEquals(View.VISIBLE, panel.findViewById(R.id.iv_abroad_account_red_icon).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.ll_abroad_account_vip).getVisibility());

        // The VIP entrance follows openVipMode while the panel is open, and the test idles until
        // it appears or disappears.
        sdk.openVipMode(true);
        AppHost.idleUntil(() -> panel.findViewById(R.id.ll_abroad_account_vip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, panel.findViewById(R.id.iv_abroad_account_vip_red_point).getVisibility());
        sdk.openVipMode(false);
        AppHost.idleUntil(() -> panel.findViewById(R.id.ll_abroad_account_vip).getVisibility() == View.GONE);
    }

    @Test
    public void bindingAnEmailShowsItInTheBindingInfo() throws Exception {
        SdkServer.Account guest = server.newAccount();
        logIn(guest);
        Activity panel = openPanel();
        tap(panel, R.id.rl_abroad_account_info);
        Activity info = next();
        assertEquals(UILessBindInfoActivity.class.getName(), info.getClass().getName());
        // A guest without an email gets no change-password row.
        assertEquals(View.GONE, info.findViewById(R.id.rl_abroad_account_change_pass).getVisibility());

        tap(info, R.id.rl_abroad_account_email);
        Activity bindEmail = next();
        // An address without a valid form only raises the error toast. A valid address opens the
        // code screen with ACTION_TYPE 2, and the code is read back from server.codes once the
        // server has sent it.
        type(bindEmail, R.id.et_abroad_forget_pass, "not-an-address");
        tap(bindEmail, R.id.et_abroad_forget_pass_send);
        awaitToast(bindEmail.getString(R.string.lilith_sdk_input_email_number_error));
        type(bindEmail, R.id.et_abroad_forget_pass, "mine@example.com");
        tap(bindEmail, R.id.et_abroad_forget_pass_send);
        Activity code = next();
        assertEquals(2, code.getIntent().getIntExtra("ACTION_TYPE", 0));
        AppHost.idleUntil(() -> server.codes.containsKey("mine@example.com"));
        type(code, R.id.et_abroad_register_code, server.codes.get("mine@example.com"));
        tap(code, R.id.bt_abroad_register_next);

        Activity bound = next();
        assertEquals(UILessBindInfoActivity.class.getName(), bound.getClass().getName());
        // The bound email is shown with two leading spaces, and the password row offers to set a
        // password, since none exists yet.
        assertEquals("  mine@example.com", text(bound, R.id.tv_abroad_account_email));
        assertEquals(bound.getString(R.string.lilith_sdk_new_set_pass), text(bound, R.id.tv_abroad_account_pass));
        assertEquals("mine@example.com", guest.email);
    }

    @Test
    public void anAddressThatAnAccountHasShowsTheToast() throws Exception {
        server.addEmailAccount("taken@example.com", "hash");
        logIn(server.newAccount());
        Activity bindEmail = open(UILessBindEmailActivity.class);
        // An address that already belongs to another account only raises the toast, and the bind
        // screen stays open.
        type(bindEmail, R.id.et_abroad_forget_pass, "taken@example.com");
        tap(bindEmail, R.id.et_abroad_forget_pass_send);
        awaitToast(bindEmail.getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips));
        assertFalse(bindEmail.isFinishing());
    }

    @Test
    public void setAPasswordThenLogInWithIt() throws Exception {
        SdkServer.Account account = server.newAccount();
        // The account has an email but no password, so the info screen offers "set password" and
        // the row leads through a code check.
        account.email = "nopass@example.com";
        logIn(account);
        Activity info = open(UILessBindInfoActivity.class);
        assertEquals(info.getString(R.string.lilith_sdk_new_set_pass), text(info, R.id.tv_abroad_account_pass));
        tap(info, R.id.rl_abroad_account_change_pass);
        Activity code = next();
        AppHost.idleUntil(() -> server.codes.containsKey("nopass@example.com"));
        type(code, R.id.et_abroad_register_code, server.codes.get("nopass@example.com"));
        tap(code, R.id.bt_abroad_register_next);

        Activity setPassword = next();
        // "short" is rejected with the format toast. "secret12" is accepted, and logging in with
        // it by email must return the same app uid.
        type(setPassword, R.id.et_abroad_set_passwords, "short");
        tap(setPassword, R.id.bt_abroad_set_password_send);
        awaitToast(setPassword.getString(R.string.lilith_sdk_password_format_error));
        type(setPassword, R.id.et_abroad_set_passwords, "secret12");
        tap(setPassword, R.id.bt_abroad_set_password_send);
        AppHost.idleUntil(setPassword::isFinishing);
        assertTrue(sdk.queryCurrentUserInfo().isHasPass());

        logIn(observer, "nopass@example.com", "secret12");
        assertEquals(account.appUid, sdk.queryCurrentUser().getAppUid());
    }

    @Test
    public void linkAndUnlinkPlayGames() throws Exception {
        SdkServer.Account account = server.newAccount();
        logIn(account);
        Activity panel = openPanel();
        View row = playGamesRow(panel);
        assertTrue(row.isEnabled());
        // signed out of Play Games: the failed sign-in takes the loading indicator down
        ((ListView) panel.findViewById(R.id.lv_abroad_google_play_games)).performItemClick(row, 0, 0);
        confirm();
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(panel.isFinishing());

        // The issued token lets the server accept p-600. Confirming the link message binds it and
        // closes the panel.
        PlayGames.signIn(new Player("p-600", "Ann", "Pro"), server.issueToken(SdkServer.PLAY_GAMES, "p-600"));
        ((ListView) panel.findViewById(R.id.lv_abroad_google_play_games)).performItemClick(row, 0, 0);
        assertEquals(panel.getString(R.string.lilith_sdk_sp_uiless_sdk_pgs_link), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        AppHost.idleUntil(panel::isFinishing);
        assertEquals("p-600", account.bound.get(SdkServer.PLAY_GAMES));
        assertTrue(sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN));

        panel = openPanel();
        row = playGamesRow(panel);
        // The bound row is disabled, yet clicking it still shows the unlink message, and
        // confirming removes the binding on both server and client.
        assertFalse(row.isEnabled());
        ((ListView) panel.findViewById(R.id.lv_abroad_google_play_games)).performItemClick(row, 0, 0);
        assertEquals(panel.getString(R.string.lilith_sdk_sp_uiless_pgs_unlink), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        AppHost.idleUntil(panel::isFinishing);
        assertFalse(account.bound.containsKey(SdkServer.PLAY_GAMES));
        assertFalse(sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN));
    }

    @Test
    public void linkingAnAccountBoundElsewhereShowsTheNoticeAndTheSwitchLogsInToIt() throws Exception {
        // Two other accounts already own the Google id g-700 and the Play Games id p-700, and the
        // test logs in to a third account.
        SdkServer.Account other = server.newAccount();
        other.bound.put(SdkServer.GOOGLE, "g-700");
        server.newAccount().bound.put(SdkServer.PLAY_GAMES, "p-700");
        logIn(server.newAccount());
        Activity panel = openPanel();
        String notice = panel.getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips);
        String switchAccount = panel.getString(R.string.lilith_sdk_sp_uiless_switch_account_msg);

        // Play Games: the switch is offered with the notice, which stays on the open panel until
        // the person dismisses it; the person declines the switch
        PlayGames.signIn(new Player("p-700", "Lee", "Pro"), server.issueToken(SdkServer.PLAY_GAMES, "p-700"));
        ((ListView) panel.findViewById(R.id.lv_abroad_google_play_games)).performItemClick(playGamesRow(panel), 0, 0);
        confirm();
        AppHost.idleUntil(() -> shown(switchAccount) != null && shown(notice) != null);
        // Idling five more seconds shows that the notice is not dismissed on its own and that the
        // panel stays open while it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(panel.isFinishing());
        shown(notice).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Declining the switch keeps the current login; after idling, the notice is gone.
        shown(switchAccount).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(notice));

        // Google: the switch is offered too, and confirming it logs in to the Google account's owner
        GoogleSignIn.signIn(new GoogleSignInAccount("g-700", server.issueToken(SdkServer.GOOGLE, "g-700")));
        ListView accounts = panel.findViewById(R.id.lv_abroad_account_info);
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        // Completes the Google sign-in result with RESULT_OK, so the panel goes on to try the link
        // with g-700.
        LoginScreenTest.finishGoogleSignIn(panel, Activity.RESULT_OK, new Intent());
        AppHost.idleUntil(() -> shown(switchAccount) != null && shown(notice) != null);
        shown(notice).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the switch logs in to the owner of g-700, so the current app uid becomes
        // other's, and the panel closes.
        shown(switchAccount).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(observer.await(6).getBoolean("success"));
        assertEquals(other.appUid, sdk.queryCurrentUser().getAppUid());
        AppHost.idleUntil(panel::isFinishing);
    }

    @Test
    public void theVipPageLoadsForTheAccountAndItsBridgeUrlsAct() throws Exception {
        SdkServer.Account account = server.newAccount();
        account.email = "vip@example.com";
        logIn(account);
        sdk.openVipMode(true);
        Activity panel = openPanel();
        tap(panel, R.id.rl_abroad_account_vip);
        Activity vip = next();
        WebView web = vip.findViewById(R.id.lilith_sdk_vip_web);
        // The VIP URL carries the logged-in account's app_uid and app_token as query parameters.
        assertEquals("https://localhost:18443/vip?app_uid=" + account.appUid + "&app_token=" + account.appToken,
                shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("LilithVipJavascriptCallbackHelper") != null);

        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary page URL returns false, so the WebView loads it itself. The bridge URLs
        // toggle the title bar and the exit button.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://localhost:18443/vip/gifts"));
        client.shouldOverrideUrlLoading(web, JsBridgeRegistry.VIP_HIDE_TITLE_BAR_URL);
        client.shouldOverrideUrlLoading(web, JsBridgeRegistry.VIP_HIDE_EXIT_BTN_URL);
        assertEquals(View.GONE, vip.findViewById(R.id.lilith_sdk_vip_title_bar).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.lilith_sdk_vip_exit).getVisibility());
        client.shouldOverrideUrlLoading(web, JsBridgeRegistry.VIP_SHOW_TITLE_BAR_URL);
        client.shouldOverrideUrlLoading(web, JsBridgeRegistry.VIP_SHOW_EXIT_BTN_URL);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.lilith_sdk_vip_title_bar).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.lilith_sdk_vip_exit).getVisibility());

        // the page tells of gift bags not yet received: the panel's VIP entrance shows its red point
        AppHost.get().inSdkProcess(PageSays.class, "unReceiveGiftBag", "2");
        // After the page reports two gifts not yet received, the panel's VIP red point must become
        // visible.
        AppHost.idleUntil(() -> panel.findViewById(R.id.iv_abroad_account_vip_red_point).getVisibility() == View.VISIBLE);
        // The close bridge URL is consumed (it returns true) and finishes the VIP screen.
        assertTrue(client.shouldOverrideUrlLoading(web, JsBridgeRegistry.VIP_CLOSE_URL));
        assertTrue(vip.isFinishing());
        // Turns VIP mode back off after the page has closed.
        sdk.openVipMode(false);
    }

    @Test
    public void closeSdkUiClosesTheSdkScreens() throws Exception {
        logIn(server.newAccount());
        Activity panel = openPanel();
        tap(panel, R.id.rl_abroad_account_info);
        Activity info = next();
        // closeSDKUI must finish both the panel and the info screen opened from it.
        sdk.closeSDKUI();
        AppHost.idleUntil(() -> panel.isFinishing() && info.isFinishing());
    }
}
