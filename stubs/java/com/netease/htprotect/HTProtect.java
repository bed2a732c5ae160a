/*
 * Stand-in for NetEase's HTProtect anti-cheat SDK (com.netease.htprotect, not served), plain: it
 * takes the player's role info, which the real SDK ties to its checks, and keeps it (roleInfos).
 * Only the members that the app calls.
 */
package com.netease.htprotect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HTProtect {

    /** The role info taken, oldest first, each as setRoleInfo's six values. */
    public static final List<List<Object>> roleInfos = Collections.synchronizedList(new ArrayList<>());

    /** Gives 0 when the role info is taken. */
    public static int setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer,
                                  int serverId, String gameJson) {
        roleInfos.add(Arrays.asList(roleId, roleName, roleAccount, roleServer, serverId, gameJson));
        return 0;
    }
}
