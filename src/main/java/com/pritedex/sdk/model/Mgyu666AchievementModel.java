package com.pritedex.sdk.model;

/**
 * The role data the game reports: dataType 0 create role, 1 enter game, 2 level up.
 */
public class Mgyu666AchievementModel {
    /**
     * A plain holder: setters store values as given, with no checks.
     */
    private String openUID;
    private String roleId;
    private String roleName;
    private String serverID;
    private String serverName;
    private int level;
    /**
     * It defaults to 0, which means create role, when never set.
     */
    private int dataType;
    /**
     * Both times are kept as strings and passed on as given; their format is not checked here.
     */
    private String roleCTime;
    private String roleLevelMTime;

    public String getOpenUID() {
        return openUID;
    }

    public void setOpenUID(String openUID) {
        this.openUID = openUID;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }
}
