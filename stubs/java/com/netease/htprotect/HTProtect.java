/*
 * Stand-in for NetEase's HTProtect anti-cheat SDK (com.netease.htprotect, not served), plain: its
 * start answers the callback from the app id it is given, and it takes the player's role info,
 * which the real SDK ties to its checks, and keeps it (roleInfos). Only the members that the app
 * calls.
 */
package com.netease.htprotect;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HTProtect {

    /** The role info taken, oldest first, each as setRoleInfo's six values. */
    public static final List<List<Object>> roleInfos = Collections.synchronizedList(new ArrayList<>());

    /** Starts the protection for the app (its id with HTProtect): callback hears 200, or 400 without an id. */
    public static void init(Context context, String appId, HTPCallback callback) {
        boolean started = appId != null && !appId.isEmpty();
        callback.onReceive(started ? 200 : 400, started ? "init success " + appId : "no app id");
    }

    /** Gives 0 when the role info is taken. */
    public static int setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer,
                                  int serverId, String gameJson) {
        roleInfos.add(Arrays.asList(roleId, roleName, roleAccount, roleServer, serverId, gameJson));
        return 0;
    }
}
