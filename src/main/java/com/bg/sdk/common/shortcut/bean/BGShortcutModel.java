/*
 * Read-only holder for a shortcut's icon, package name, app name and address. Gson fills the
 * fields by their exact names, and there are no setters.
 */
package com.bg.sdk.common.shortcut.bean;

/**
 * 初始化数据中的桌面快捷方式配置（Gson解析）
 */
public class BGShortcutModel {
    private String icon;
    private String package_name;
    private String app_name;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getUrl() {
        return url;
    }
}
