// Stand-in for the publisher SDK's core: the game role reported through LilithSDK.reportRoleInfo.
package com.galnotra.sdk.base.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleInfo {
    private String roleId;
    private String roleName;
    private long serverId;
    private String serverName;
    private long guidId;
    private String guidName;
    private int level;
    private int vipLevel;
    private int balance;
    private long createRoleTime;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setGuidId(long guidId) {
        this.guidId = guidId;
    }

    public void setGuidName(String guidName) {
        this.guidName = guidName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    /** The role as the report log writes it. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("role_id", roleId)
                .put("role_name", roleName)
                .put("server_id", serverId)
                .put("server_name", serverName)
                .put("guild_id", guidId)
                .put("guild_name", guidName)
                .put("level", level)
                .put("vip_level", vipLevel)
                .put("balance", balance)
                .put("create_role_time", createRoleTime);
    }
}
