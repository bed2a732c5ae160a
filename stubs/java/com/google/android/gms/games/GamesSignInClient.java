/*
 * Stand-in for com.google.android.gms.games.GamesSignInClient (play-services-games-v2): the server
 * auth code of the signed-in player (PlayGames.signIn), which the SDK server checks.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GamesSignInClient {

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        String code = PlayGames.authCode;
        return code == null ? Task.forException(new ApiException(new Status(PlayGames.failure)))
                : Task.forResult(code);
    }
}
