/*
 * Stand-in for NetEase's HTProtect anti-cheat SDK (com.netease.htprotect, not served), plain: its
 * start answers the callback from the app id it is given, and it takes the player's role info,
 * which the real SDK ties to its checks, and logs it under "HTProtect". Only the members that the
 * app calls.
 */
package com.netease.htprotect;

import android.content.Context;
import android.util.Log;

public class HTProtect {

    /** Starts the protection for the app (its id with HTProtect): callback hears 200, or 400 without an id. */
    public static void init(Context context, String appId, HTPCallback callback) {
        boolean started = appId != null && !appId.isEmpty();
        callback.onReceive(started ? 200 : 400, started ? "init success " + appId : "no app id");
    }

    /** Gives 0 when the role info is taken. */
    public static int setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer,
                                  int serverId, String gameJson) {
        Log.i("HTProtect", "setRoleInfo " + roleId + ", " + roleName + ", " + roleAccount + ", " + roleServer
                + ", " + serverId + ", " + gameJson);
        return 0;
    }
}
