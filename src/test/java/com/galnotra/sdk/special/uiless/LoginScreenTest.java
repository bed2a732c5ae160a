/*
 * Tests the login screen and the "more" screen as a user taps them. Rows are found by tag and
 * clicked, and sign-in results are fed back by hand, with the Google and Play Games sign-ins
 * primed per test against the SdkServer. @Before makes both sign-ins fail, so each test opts in
 * with signIn before tapping. Results are checked in the observer's Bundle, in which server
 * account holds each binding, and in the SDK's current user. The static helpers openLogin, tap and
 * finishGoogleSignIn are also used by ErrorsTest.
 */
package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.sdk.GameObserver;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoginItem;
import com.galnotra.sdk.R;
import com.galnotra.sdk.common.constant.LoginType;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;
import standin.SdkServer;

/** The login screens as a person uses them, with the sign-in stand-ins and the stand-in server. */
@RunWith(host.AppRunner.class)
public class LoginScreenTest {

    private GameObserver observer;
    private SdkServer server;
    private LilithSDK sdk;

    @Before
    public void start() throws Exception {
        observer = GameObserver.connect();
        server = SdkServer.start();
        sdk = LilithSDK.getInstance();
        // Both sign-ins fail by default, so a test that forgets to prime one sees an error rather
        // than a leftover account.
        GoogleSignIn.fail(GoogleSignIn.SIGN_IN_CANCELLED);
        PlayGames.fail(PlayGames.SIGN_IN_REQUIRED);
    }

    /** The game opens the login screen from its activity. */
    static Activity openLogin() throws Exception {
        // A freshly built activity stands in for the game's screen, and 7 is the request code
        // passed with the login screen.
        LilithSDK.getInstance().startLoginActivity(Robolectric.buildActivity(Activity.class).setup().get(), 7);
        return AppHost.get().openStartedActivity();
    }

    /**
     * Builds each row through the adapter with no parent view and reads its name, in adapter
     * order.
     */
    private static List<String> rows(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_abroad_login_types)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.lilith_sdk_login_item_login_name)).getText().toString());
        }
        return names;
    }

    static void tap(Activity screen, Object type) {
        // Runs main-looper work due within the next second before the list is read, so rows and
        // earlier taps have settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = screen.findViewById(R.id.lv_abroad_login_types);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by tag equality, so type can be a LoginType constant or
            // LoginItem.MORE. If no row matches, an AssertionError names the missing type.
            if (type.equals(row.getTag())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    /** The Google sign-in screen that the strategy opened, closed with resultCode and data. */
    static void finishGoogleSignIn(Activity screen, int resultCode, Intent data) throws InterruptedException {
        // A one-slot array lets the lambda keep the started request it polled for.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        AppHost.idleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        // Only the Google sign-in intent is accepted, then its result is delivered to the screen
        // by hand, since Robolectric does not.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started[0].intent.getAction());
        shadowOf(screen).callOnActivityResult(started[0].requestCode, resultCode, data);
    }

    private static void awaitToast(String text) throws InterruptedException {
        AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInWithGoogleAndThePlayGamesPlayerJoinsTheAccount() throws Exception {
        Activity login = openLogin();
        assertEquals(Arrays.asList("Email", "Sign in with Google", "More"), rows(login));

        GoogleSignIn.signIn(new GoogleSignInAccount("g-100", server.issueToken(SdkServer.GOOGLE, "g-100")));
        PlayGames.signIn(new Player("p-100", "Pat", "Rookie"), server.issueToken(SdkServer.PLAY_GAMES, "p-100"));
        tap(login, LoginType.TYPE_GOOGLE_LOGIN);
        finishGoogleSignIn(login, Activity.RESULT_OK, new Intent());

        Bundle result = observer.await(6);
        assertTrue(result.getBoolean("success"));
        assertEquals(9, result.getInt("login_type"));
        SdkServer.Account account = server.accountBound(SdkServer.GOOGLE, "g-100");
        assertEquals(account.appUid, sdk.queryCurrentUser().getAppUid());
        AppHost.idleUntil(login::isFinishing);
        // Play Games is on and not yet bound: its auth code went to the server after the login,
        // and the user and the panel show it linked
        AppHost.idleUntil(() -> sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN));
        assertEquals("p-100", account.bound.get(SdkServer.PLAY_GAMES));
        // The panel's Play Games row is disabled once that player is linked.
        assertFalse(AccountPanelTest.playGamesRow(AccountPanelTest.openPanel()).isEnabled());
    }

    @Test
    public void logInWithPlayGamesFromTheOtherOptions() throws Exception {
        Activity login = openLogin();
        tap(login, LoginItem.MORE);
        Activity more = AppHost.get().openStartedActivity();
        assertEquals(Arrays.asList("Play Games"), rows(more));

        PlayGames.signIn(new Player("p-200", "Sam", "Pro"), server.issueToken(SdkServer.PLAY_GAMES, "p-200"));
        tap(more, LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
        Bundle result = observer.await(6);
        assertTrue(result.getBoolean("success"));
        assertEquals(SdkServer.PLAY_GAMES, result.getInt("login_type"));
        assertEquals(server.accountBound(SdkServer.PLAY_GAMES, "p-200").appUid, sdk.queryCurrentUser().getAppUid());
        AppHost.idleUntil(() -> more.isFinishing() && login.isFinishing());
    }

    @Test
    public void failedSignInsShowTheStrategiesErrors() throws Exception {
        Activity login = openLogin();
        tap(login, LoginType.TYPE_GOOGLE_LOGIN);
        finishGoogleSignIn(login, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in shows the connection error with code 12501.
        awaitToast(login.getString(R.string.lilith_sdk_abroad_err_connection) + "(12501)");

        // A token the server never issued is answered with the invalid-Google text and code -22.
        GoogleSignIn.signIn(new GoogleSignInAccount("g-300", "not-issued"));
        tap(login, LoginType.TYPE_GOOGLE_LOGIN);
        finishGoogleSignIn(login, Activity.RESULT_OK, new Intent());
        awaitToast(login.getString(R.string.lilith_sdk_login_google_not_valid) + "(-22)");
    }

    @Test
    public void switchingFromAnEmailAccountLogsInToTheAccountOfTheSignIn() throws Exception {
        // logged in with an email code; switching to a new Play Games player
        Activity register = emailRowLeadsToCodeLogin(openLogin(), "pg@example.com");
        ((EditText) register.findViewById(R.id.et_abroad_register_code)).setText(server.codes.get("pg@example.com"));
        // Clears older results so the await below reads this login's result.
        observer.last.clear();
        register.findViewById(R.id.bt_abroad_register_next).performClick();
        assertTrue(observer.await(6).getBoolean("success"));
        SdkServer.Account email = server.accountByEmail("pg@example.com");
        PlayGames.signIn(new Player("p-300", "Kim", "Pro"), server.issueToken(SdkServer.PLAY_GAMES, "p-300"));
        tap(openLogin(), LoginItem.MORE);
        tap(AppHost.get().openStartedActivity(), LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
        assertTrue(observer.await(6).getBoolean("success"));
        SdkServer.Account player = server.accountBound(SdkServer.PLAY_GAMES, "p-300");
        assertEquals(player.appUid, sdk.queryCurrentUser().getAppUid());
        assertNotEquals(email.appUid, player.appUid);

        // back on the email account; switching to a Google account that has its own account
        PlayGames.fail(PlayGames.SIGN_IN_REQUIRED);
        // Play Games now fails, so logging back in to the email account does not link the player
        // again.
        AccountPanelTest.logIn(observer, email);
        SdkServer.Account google = server.newAccount();
        google.bound.put(SdkServer.GOOGLE, "g-300");
        GoogleSignIn.signIn(new GoogleSignInAccount("g-300", server.issueToken(SdkServer.GOOGLE, "g-300")));
        Activity login = openLogin();
        tap(login, LoginType.TYPE_GOOGLE_LOGIN);
        finishGoogleSignIn(login, Activity.RESULT_OK, new Intent());
        assertTrue(observer.await(6).getBoolean("success"));
        assertEquals(google.appUid, sdk.queryCurrentUser().getAppUid());
        // Switching to the Google account's own account must not bind anything to the email
        // account.
        assertTrue(email.bound.isEmpty());
    }

    /** The email row asks for an address, then opens code login, which sends the code. */
    private Activity emailRowLeadsToCodeLogin(Activity login, String email) throws Exception {
        tap(login, LoginType.TYPE_EMAIL_LOGIN);
        // The first tap, with no address typed, is refused with the email-input toast.
        awaitToast(login.getString(R.string.lilith_sdk_input_email_number_error));
        ((TextView) login.findViewById(R.id.et_abroad_login_email)).setText(email);
        tap(login, LoginType.TYPE_EMAIL_LOGIN);
        Activity register = AppHost.get().openStartedActivity();
        assertEquals(UILessRegisterActivity.class.getName(), register.getClass().getName());
        // ACTION_TYPE 0 is the value the register screen gets for code login. -1 would show that
        // the extra is missing.
        assertEquals(0, register.getIntent().getIntExtra("ACTION_TYPE", -1));
        AppHost.idleUntil(() -> server.codes.containsKey(email));
        return register;
    }
}
