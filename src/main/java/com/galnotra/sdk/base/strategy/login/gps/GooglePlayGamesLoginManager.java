/*
 * Exposes a Play Games Services auth-code request as an invocable function. onCreate initialises
 * PlayGamesSdk with the SDK context. invoke with "getPGSAuthCode" starts two independent tasks on
 * the current tracked activity: one loads the current player and one requests a server auth code
 * for the configured client ID. Once the player load completes, the auth code is handed to the
 * LoginCallback together with the player ID of that load.
 */
package com.galnotra.sdk.base.strategy.login.gps;

import android.os.Bundle;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.AbstractInvocable;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.common.util.LLog;

public class GooglePlayGamesLoginManager extends AbstractInvocable {

    public static final String TAG = "GooglePlayGamesLoginManager";
    /**
     * Set by each player load: the player's ID, or empty when the load fails.
     */
    public String playerId = "";

    @Override
    public void onCreate() {
        LLog.d(TAG, "GooglePlayGamesLoginManager == onCreate");

        // Initialize the PGS 'PlayGamesSdk' plugin
        PlayGamesSdk.initialize(SdkCore.getInstance().getContext());
    }

    @Override
    public void onDestroy() {

    }


    @Override
    public Object invoke(String method, Object... args) {

        if ("getPGSAuthCode".equals(method)) {
            // args[0] must be a LoginCallback; any other method does nothing, and every call
            // returns null.
            final LoginCallback callback = (LoginCallback) args[0];
            requestPgsAuthCode(callback);
        }
        return null;
    }

    private void requestPgsAuthCode(final LoginCallback callback) {
        try {
            // Get PlayerClient and load the current player
            PlayersClient playersClient = PlayGames.getPlayersClient(SdkCore.getInstance().getActivityTracker().getCurrentActivity());
            Task<Player> playerTask = playersClient.getCurrentPlayer();

            // Request AuthCode
            String serverClientId = SdkCore.getInstance().getConfig().getGoogleClientId();
            Task<String> authCodeTask = PlayGames.getGamesSignInClient(SdkCore.getInstance().getActivityTracker().getCurrentActivity())
                    .requestServerSideAccess(serverClientId, false);
            // The auth code is taken only after the player has loaded, so it goes with this load's ID.
            playerTask.addOnCompleteListener(task -> {
                onCurrentPlayerLoaded(task);
                authCodeTask.addOnCompleteListener(codeTask -> onServerAuthCodeReceived(callback, codeTask));
            });
        } catch (Exception e) {
            LLog.e(TAG, "Exception == " + e.toString());
            callback.onCallback(false, -1, new Bundle());
        }
    }

    private void onCurrentPlayerLoaded(Task<Player> task) {
        if (task.isSuccessful()) {
            Player player = task.getResult();
            playerId = player.getPlayerId();
        } else {
            playerId = "";
        }
    }

    //requestAuthCode
    private void onServerAuthCodeReceived(final LoginCallback callback, Task<String> task) {
        if (task.isSuccessful()) {
            LLog.reportTraceLog(TAG, "requestServerSide == true");

            Bundle bundle = new Bundle();
            bundle.putString("auth_code", task.getResult());
            bundle.putString("player_id", playerId);
            callback.onCallback(true, 0, bundle);


        } else {
            // Failure always reports -1 with an empty bundle, so no player ID is passed on.
            callback.onCallback(false, -1, new Bundle());
            LLog.reportTraceLog(TAG, "requestServerSide == false");
        }
    }
}
