/*
 * Covers changing a password, resetting a forgotten one with a mailed code, resetting the login
 * from the more-functions screen, account cancellation and the network diagnosis. Each test gets
 * its observer, SdkServer and SDK in @Before, logs in through AccountPanelTest helpers when it
 * needs a user, and taps screens opened with open or next. Password accounts are stored by the
 * account helper with the same salted hash the app sends, so server state can be compared after a
 * change. Failures are checked by toasts that carry the server's code in parentheses.
 */
package com.galnotra.sdk.special.uiless;

import static com.galnotra.sdk.special.uiless.AccountPanelTest.awaitToast;
import static com.galnotra.sdk.special.uiless.AccountPanelTest.logIn;
import static com.galnotra.sdk.special.uiless.AccountPanelTest.next;
import static com.galnotra.sdk.special.uiless.AccountPanelTest.open;
import static com.galnotra.sdk.special.uiless.AccountPanelTest.tap;
import static com.galnotra.sdk.special.uiless.AccountPanelTest.text;
import static com.galnotra.sdk.special.uiless.AccountPanelTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.galnotra.sdk.GameObserver;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import host.AppHost;
import standin.SdkServer;

/** Changing, resetting and forgetting passwords, the more-functions screen and the network diagnosis. */
@RunWith(host.AppRunner.class)
public class PasswordsTest {

    private GameObserver observer;
    private SdkServer server;
    private LilithSDK sdk;

    @Before
    public void start() throws Exception {
        observer = GameObserver.connect();
        server = SdkServer.start();
        sdk = LilithSDK.getInstance();
    }

    private SdkServer.Account account(String email, String password) {
        // The stored hash is PasswordHasher.hash of the password followed by "PassHandler". For
        // example, "oldpass1" is stored as hash("oldpass1PassHandler"), which is what the app must
        // send for a login to match.
        return server.addEmailAccount(email, PasswordHasher.hash(password + "PassHandler"));
    }

    private static int inputType(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getInputType();
    }

    @Test
    public void changeThePasswordThenLogInWithTheNewOne() throws Exception {
        SdkServer.Account account = account("change@example.com", "oldpass1");
        logIn(observer, account);
        Activity info = open(UILessBindInfoActivity.class);
        assertEquals(info.getString(R.string.lilith_sdk_new_change_pass), text(info, R.id.tv_abroad_account_pass));
        tap(info, R.id.rl_abroad_account_change_pass);
        Activity change = next();

        // each eye hides its own field
        tap(change, R.id.rl_abroad_set_passwords_old);
        tap(change, R.id.rl_abroad_set_passwords_new);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, inputType(change, R.id.et_abroad_set_passwords_old));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, inputType(change, R.id.et_abroad_set_passwords_new));

        type(change, R.id.et_abroad_set_passwords_old, "wrongpw1");
        type(change, R.id.et_abroad_set_passwords_new, "newpass1");
        type(change, R.id.et_abroad_set_passwords_new_again, "newpass2");
        tap(change, R.id.bt_abroad_set_password_send);
        // Different new passwords are refused with the inconsistent-password toast.
        awaitToast(change.getString(R.string.lilith_sdk_input_password_inconsistent));
        type(change, R.id.et_abroad_set_passwords_new_again, "newpass1");
        tap(change, R.id.bt_abroad_set_password_send);
        // A wrong old password is refused with LOGIN_FAILED in the toast, and the screen stays
        // open.
        awaitToast(change.getString(R.string.lilith_sdk_abroad_server_lilith_login_valid_failed) + "(" + SdkServer.LOGIN_FAILED + ")");
        assertFalse(change.isFinishing());

        type(change, R.id.et_abroad_set_passwords_old, "oldpass1");
        tap(change, R.id.bt_abroad_set_password_send);
        AppHost.idleUntil(change::isFinishing);
        assertEquals(change.getString(R.string.lilith_sdk_new_pass_change_success), ShadowToast.getTextOfLatestToast());
        // Changing the password leaves the logged-in user's token as the account's appToken.
        assertEquals(account.appToken, sdk.queryCurrentUser().getAppToken());
        logIn(observer, "change@example.com", "newpass1");
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCodeAndLogsIn() throws Exception {
        SdkServer.Account account = account("forgot@example.com", "oldpass1");
        Activity forgot = open(UILessForgetPassActivity.class, "phone", "forgot@example.com");
        AppHost.idleUntil(() -> server.codes.containsKey("forgot@example.com"));
        // The screen opens with the email under the extra "phone". Its text names that address
        // once the code has been mailed.
        assertEquals(forgot.getString(R.string.lilith_sdk_new_send_verification_code, "forgot@example.com"), text(forgot, R.id.tv_abroad_forget_context));

        type(forgot, R.id.et_abroad_register_code, "bad");
        type(forgot, R.id.et_abroad_set_passwords, "newpass1");
        // The send control is the view with this id as it stands in the layout.
        tap(forgot, R.id.et_abroad_forget_pass_send);
        awaitToast(forgot.getString(R.string.lilith_sdk_verify_code_fail) + "(" + SdkServer.VERIFY_CODE_FAIL + ")");

        type(forgot, R.id.et_abroad_register_code, server.codes.get("forgot@example.com"));
        tap(forgot, R.id.et_abroad_forget_pass_send);
        Bundle login = observer.await(6);
        assertTrue(login.getBoolean("success"));
        assertEquals(1, login.getInt("login_type"));
        assertEquals(account.appUid, sdk.queryCurrentUser().getAppUid());
        AppHost.idleUntil(forgot::isFinishing);
        // The server now holds the hash of "newpass1PassHandler".
        assertEquals(PasswordHasher.hash("newpass1PassHandler"), account.passHash);
    }

    @Test
    public void resetLoginFromTheMoreFunctionsScreen() throws Exception {
        // nobody logged in: nothing to reset, the reset row opens nothing
        Activity more = open(UILessMoreFunctionActivity.class);
        tap(more, R.id.rl_abroad_reset_login_entrance);
        // With nobody logged in, tapping the reset row starts no activity, so openStartedActivity
        // returns null.
        assertNull(AppHost.get().openStartedActivity());

        SdkServer.Account account = account("reset-pw@example.com", "oldpass1");
        logIn(observer, account);
        String before = sdk.queryCurrentUser().getAppToken();
        more = open(UILessMoreFunctionActivity.class);
        tap(more, R.id.rl_abroad_reset_login_entrance);
        Activity reset = next();
        assertEquals(UILessResetLoginActivity.class.getName(), reset.getClass().getName());
        assertEquals("reset-pw@example.com", text(reset, R.id.et_abroad_login_email));
        // The email is filled from the current user and cannot be edited.
        assertFalse(reset.findViewById(R.id.et_abroad_login_email).isEnabled());
        type(reset, R.id.et_abroad_set_passwords, "wrongpw1");
        tap(reset, R.id.bt_abroad_set_password_send);
        awaitToast(reset.getString(R.string.lilith_sdk_abroad_server_lilith_login_valid_failed) + "(" + SdkServer.LOGIN_FAILED + ")");
        type(reset, R.id.et_abroad_set_passwords, "oldpass1");
        tap(reset, R.id.bt_abroad_set_password_send);
        AppHost.idleUntil(reset::isFinishing);
        assertEquals(reset.getString(R.string.lilith_sdk_new_reset_account_success), ShadowToast.getTextOfLatestToast());
        // A successful reset replaces the token held before it with the account's appToken.
        assertFalse(before.equals(sdk.queryCurrentUser().getAppToken()));
        assertEquals(account.appToken, sdk.queryCurrentUser().getAppToken());
    }

    @Test
    public void cancelAccountReachesTheGameAndDiagnosisOpensItsPage() throws Exception {
        logIn(observer, server.newAccount());
        Activity more = open(UILessMoreFunctionActivity.class);
        tap(more, R.id.rl_abroad_cancel_account);
        // Tapping cancel-account must reach the game as result 10000002; the bundle itself is not
        // checked.
        observer.await(10000002);
        tap(more, R.id.rl_abroad_network_diagnose);
        assertEquals(NetworkDiagnoseActivity.class.getName(), next().getClass().getName());
    }

    @Test
    public void aDiagnosisFromThePageAndFromAConfigUploadsItsLog() throws Exception {
        // The report center is set up before the diagnosis is started.
        sdk.initSDKReportCenter();
        sdk.startNetworkDiagnoseWithPage(Robolectric.buildActivity(Activity.class).setup().get(), "task-1");
        Activity page = next();
        AppHost.idleUntil(() -> page.getString(R.string.lilith_sdk_diagnose_uploaded).equals(text(page, R.id.lilith_sdk_diagnose_state)));
        String log = text(page, R.id.lilith_sdk_diagnose_log);
        // The page log begins with the host line and a dns line and reports a connection, and the
        // server keeps the same text under diagnose_id "task-1".
        assertTrue(log, log.startsWith("host localhost:18443\ndns ") && log.contains("connect ok"));
        assertTrue(server.logs.stream().anyMatch(r -> "task-1".equals(r.get("diagnose_id")) && log.equals(r.get("content"))));

        // The config holds three targets separated by a comma and a space. The log expects
        // localhost:18443 as given, localhost:1 taken from its URL, and localhost:80 for the http
        // URL with no port. It expects at least one "connect ok" and one "failed".
        sdk.startNetworkDiagnoseWithConfig(null, "localhost:18443, https://localhost:1/ping http://localhost/", "task-2");
        Bundle result = observer.await(10000003);
        assertEquals("task-2", result.getString("tag"));
        assertTrue(result.getBoolean("success"));
        String configLog = result.getString("log");
        assertTrue(configLog, configLog.contains("host localhost:18443\n") && configLog.contains("host localhost:1\n") && configLog.contains("host localhost:80\n")
                && configLog.contains("connect ok") && configLog.contains("failed"));
        Map<String, String> record = server.logs.stream().filter(r -> "task-2".equals(r.get("diagnose_id"))).findFirst().orElse(null);
        // A missing record compares null with the log, so the assertion fails rather than
        // throwing.
        assertEquals(configLog, record == null ? null : record.get("content"));
    }
}
