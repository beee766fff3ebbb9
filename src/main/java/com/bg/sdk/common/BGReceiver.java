/*
 * Shows a success toast when a broadcast with the shortcut action arrives; any other action is
 * ignored.
 */
package com.bg.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SDK广播接收：添加桌面快捷方式的结果回调
 */
public class BGReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "shortcut".equals(intent.getAction())) {
            BGLog.toast("快捷方式添加成功");
        }
    }
}
