/*
 * Shows a toast saying a desktop shortcut is being added.
 */
package com.bg.sdk.common.shortcut;

import com.bg.sdk.common.BGLog;

/**
 * 桌面快捷方式提示
 */
public class BGShortcutManager {

    /**
     * 提示正在添加快捷方式
     */
    public static void showAddShortcutTip() {
        BGLog.toast("正在添加快捷方式到桌面...");
    }
}
