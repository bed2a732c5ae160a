/*
 * Stand-in for com.google.android.gms.games.PlayersClient (play-services-games-v2): the signed-in
 * player (PlayGames.signIn), or the failure that a run set.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

    public Task<Player> getCurrentPlayer() {
        Player player = PlayGames.player;
        return player == null ? Task.forException(new ApiException(new Status(PlayGames.failure)))
                : Task.forResult(player);
    }
}
