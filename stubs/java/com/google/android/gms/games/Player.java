/*
 * Stand-in for com.google.android.gms.games.Player (play-services-games-v2): a Play Games player.
 */
package com.google.android.gms.games;

/**
 * Player is an interface in play-services-games; this stub makes it a plain class.
 */
public class Player {

    private final String playerId;
    private final String displayName;
    private final String title;

    public Player(String playerId, String displayName, String title) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.title = title;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTitle() {
        return title;
    }
}
