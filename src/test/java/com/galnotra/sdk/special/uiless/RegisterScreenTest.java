/*
 * Drives the verification-code screen the way a person uses it, with the screen running in the
 * SDK's own process through AppHost. Each test opens the screen, waits until SdkServer has
 * recorded a code for the email, types a code and taps next, then checks the result bundle that
 * GameObserver receives, the latest toast and the SDK's current user. The observer, server and sdk
 * fields are set fresh by start before every test, and the helpers share them. The right code is
 * read from server.codes, so a test can only type it once the screen has asked the server for one.
 */
package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.GameObserver;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import host.AppHost;
import standin.SdkServer;

/** The verification-code screen as a person uses it, against the stand-in server. */
@RunWith(host.AppRunner.class)
public class RegisterScreenTest {

    /** Opens the code screen from the SDK process, as its callers do. */
    public static class StartRegister implements Function<Object[], Object> {
        @Override
        public Object apply(Object[] args) {
            // inSdkProcess loads this class through the SDK process's class loader, so SdkCore
            // here resolves in that process, not in the test's own.
            Context context = SdkCore.getInstance().getContext();
            // The context is not an Activity, and Android then requires FLAG_ACTIVITY_NEW_TASK;
            // the email travels in the "phone" extra, args[1] must be a boxed Integer, and
            // session_id is fixed at 4.
            context.startActivity(new Intent(context, UILessRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("phone", (String) args[0]).putExtra("ACTION_TYPE", (Integer) args[1]).putExtra("session_id", 4));
            return null;
        }
    }

    /**
     * Asks login handler 0 to log in with args[0], a Map of request fields; the map must be a type
     * that both processes share.
     */
    public static class Login implements Function<Object[], Object> {
        @Override
        @SuppressWarnings("unchecked")
        public Object apply(Object[] args) {
            ((LoginHandler) SdkCore.getInstance().getHandler(0)).requestLogin((Map<String, String>) args[0], null, null);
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
     * Order matters: inSdkProcess only records the started intent, and openStartedActivity builds
     * the screen from that intent. The wait ends once the screen has made the server record a code
     * for email, so a code is then always readable from server.codes.
     */
    private Activity open(String email, int actionType) throws Exception {
        AppHost.get().inSdkProcess(StartRegister.class, email, actionType);
        Activity screen = AppHost.get().openStartedActivity();
        AppHost.idleUntil(() -> server.codes.containsKey(email));
        return screen;
    }

    private static void typeAndTapNext(Activity screen, String code) {
        // Advances the main looper's clock by one second, running any delayed messages due in that
        // time, before the code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) screen.findViewById(R.id.et_abroad_register_code)).setText(code);
        screen.findViewById(R.id.bt_abroad_register_next).performClick();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so the wait ends as soon as the newest toast has this
        // text.
        AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * params are key, value pairs: ("type", "1", "auth_type", "0") gives {type=1, auth_type=0}; an
     * odd count fails on params[i + 1].
     */
    private void logIn(String... params) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        AppHost.get().inSdkProcess(Login.class, map);
        // The login result reaches the observer as a bundle; the login must succeed before the
        // test goes on.
        assertTrue(observer.await(6).getBoolean("success"));
    }

    @Test
    public void theCodeThatWasSentRegistersAndLogsIn() throws Exception {
        Activity screen = open("reg@example.com", 0);
        // With no code typed yet, next starts disabled.
        assertFalse(screen.findViewById(R.id.bt_abroad_register_next).isEnabled());

        typeAndTapNext(screen, server.codes.get("reg@example.com"));
        android.os.Bundle result = observer.await(6);
        assertTrue(result.getBoolean("success"));
        // A completed registration reports login_type 1 and marks the user as newly registered.
        assertEquals(1, result.getInt("login_type"));
        assertTrue(sdk.isCurrentUserNewReg());
        assertEquals(server.accountByEmail("reg@example.com").appUid, sdk.queryCurrentUser().getAppUid());
        AppHost.idleUntil(screen::isFinishing);
    }

    @Test
    public void aWrongCodeAndABlankCodeShowTheirMessages() throws Exception {
        Activity screen = open("wrong@example.com", 0);
        typeAndTapNext(screen, "wrong");
        // A wrong code shows the failure string and also sends a failed result to the observer.
        awaitToast(screen.getString(R.string.lilith_sdk_verify_code_fail));
        assertFalse(observer.await(6).getBoolean("success"));

        // Two spaces count as blank: a different toast follows, no user is set and the screen
        // stays open.
        typeAndTapNext(screen, "  ");
        awaitToast("Enter the code or password.");
        assertNull(sdk.queryCurrentUser());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resendIsOfferedWhenTheCountdownEnds() throws Exception {
        Activity screen = open("resend@example.com", 0);
        TextView countDown = screen.findViewById(R.id.tv_abroad_register_count_down);
        // Waits until the countdown shows 60 seconds, while it cannot be tapped.
        AppHost.idleUntil(() -> "60\"".contentEquals(countDown.getText()));
        assertFalse(countDown.isEnabled());

        // Sixty simulated seconds run the countdown out; it then becomes tappable and shows the
        // resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(countDown.isEnabled());
        assertEquals(screen.getString(R.string.lilith_sdk_new_resend_verification_code), countDown.getText().toString());
        // Removing the old code first means the wait below only ends on a code the click asked
        // for.
        server.codes.remove("resend@example.com");
        countDown.performClick();
        AppHost.idleUntil(() -> server.codes.containsKey("resend@example.com"));
    }

    @Test
    public void resetLoginReplacesTheTokenAndClosesTheScreens() throws Exception {
        SdkServer.Account account = server.addEmailAccount("reset2@example.com", "hash");
        // Logs in with the email account created above, so a current user and token exist before
        // the reset.
        logIn("type", "1", "auth_type", "0", "player_id", "reset2@example.com", "pass", "hash");
        String before = sdk.queryCurrentUser().getAppToken();

        // Action type 8 opens the same screen for an account reset instead of a registration.
        Activity screen = open("reset2@example.com", 8);
        typeAndTapNext(screen, server.codes.get("reset2@example.com"));
        assertTrue(observer.await(9).getBoolean("success"));
        AppHost.idleUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.lilith_sdk_new_reset_account_success), ShadowToast.getTextOfLatestToast());
        assertNotEquals(before, sdk.queryCurrentUser().getAppToken());
        // After the reset the SDK holds the token that the server's account record carries, not
        // the one from the first login.
        assertEquals(account.appToken, sdk.queryCurrentUser().getAppToken());
    }
}
