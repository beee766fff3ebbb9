/*
 * A singleton that remembers the last role entity reported and passes it on to BGReportAction.
 */
package com.bg.sdk.report;

/**
 * 游戏角色上报管理，保存最近一次上报的角色信息
 */
public class BGReportManager {
    private static BGReportManager instance;
    private BGDataEntity gameRoleInfo;

    private BGReportManager() {
    }

    public static synchronized BGReportManager getInstance() {
        if (instance == null) {
            instance = new BGReportManager();
        }
        return instance;
    }

    /**
     * 最近一次上报的游戏角色信息，未上报时为null
     */
    public BGDataEntity getGameRoleInfo() {
        return gameRoleInfo;
    }

    /**
     * 上报游戏角色信息：保存并发送到服务器
     */
    public void reportGameRole(BGDataEntity entity) {
        // Stored before sending, so it is kept even if the request fails. This is the caller's
        // object, not a copy, so later setter calls on it change what getGameRoleInfo returns.
        gameRoleInfo = entity;
        BGReportAction.reportActionLog(entity);
    }
}
