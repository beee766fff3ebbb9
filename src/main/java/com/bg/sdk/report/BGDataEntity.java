/*
 * A chainable holder for one report event: a data type, role and server details, ext text and a
 * creation time, all read by BGReportAction into request parameters. Strings start as "" and
 * dataType starts at 0.
 */
package com.bg.sdk.report;

/**
 * 游戏上报数据（角色信息、打点类型等）
 */
public class BGDataEntity {
    private int dataType;
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String ext = "";
    //数据产生时间，默认当前时间（秒）
    private String dataCreateTime = String.valueOf(System.currentTimeMillis() / 1000);

    public static BGDataEntity create() {
        return new BGDataEntity();
    }

    public BGDataEntity setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public BGDataEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public BGDataEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public BGDataEntity setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public BGDataEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public BGDataEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    /**
     * When ext is left empty, BGReportAction sends the stored "error_<type>" value instead.
     */
    public BGDataEntity setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public int getDataType() {
        return dataType;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getExt() {
        return ext;
    }

    public String getDataCreateTime() {
        return dataCreateTime;
    }
}
