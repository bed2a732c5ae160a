/*
 * Stand-in for com.google.android.gms.games.PlayGamesSdk (play-services-games-v2): the start of
 * Play Games in the app, which the stand-in needs nothing for.
 */
package com.google.android.gms.games;

import android.content.Context;

import java.util.Objects;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        Objects.requireNonNull(context, "context");
    }
}
