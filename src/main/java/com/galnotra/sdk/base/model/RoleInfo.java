/*
 * The game role that the game reports for the logged-in account.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

public class RoleInfo implements Serializable {

    private String roleId = "";
    private String serverId = "";

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /** The server of the role, as the SDK's log names it. */
    public String getServerIdForReport() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        return "RoleInfo{roleId=" + roleId + ", serverId=" + serverId + "}";
    }
}
