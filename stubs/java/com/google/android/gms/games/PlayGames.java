/*
 * Stand-in for com.google.android.gms.games.PlayGames (play-services-games-v2, not served), a
 * sign-in service: a run signs a player in with the server auth code it gets (signIn) or sets the
 * status of the failure (fail); the clients hand them back as the real ones do.
 */
package com.google.android.gms.games;

import android.app.Activity;

import java.util.Objects;

public final class PlayGames {

    /** CommonStatusCodes.SIGN_IN_REQUIRED */
    public static final int SIGN_IN_REQUIRED = 4;

    static volatile Player player;
    static volatile String authCode;
    static volatile int failure = SIGN_IN_REQUIRED;

    private PlayGames() {
    }

    public static void signIn(Player signedIn, String serverAuthCode) {
        player = signedIn;
        authCode = serverAuthCode;
    }

    public static void fail(int statusCode) {
        player = null;
        authCode = null;
        failure = statusCode;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        return new PlayersClient();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        return new GamesSignInClient();
    }
}
