/*
 * Stand-in for NetEase's HTProtect anti-cheat SDK (com.netease.htprotect, not served), plain: it
 * takes the player's role info, which the real SDK ties to its checks, and logs it under
 * "HTProtect". Only the members that the app calls.
 */
package com.netease.htprotect;

import android.util.Log;

public class HTProtect {

    /** Gives 0 when the role info is taken. */
    public static int setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer,
                                  int serverId, String gameJson) {
        Log.i("HTProtect", "setRoleInfo " + roleId + ", " + roleName + ", " + roleAccount + ", " + roleServer
                + ", " + serverId + ", " + gameJson);
        return 0;
    }
}
