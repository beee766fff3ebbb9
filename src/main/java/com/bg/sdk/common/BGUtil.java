/*
 * Helpers for size values, clearing the cache directory and preferences, and reporting exceptions.
 */
package com.bg.sdk.common;

import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportAction;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 通用工具
 */
public class BGUtil {

    /**
     * 小于等于1时为屏幕宽(width)或高(height)的比例，大于1时为像素值
     */
    public static int getInteger(String key, String value) {
        double number = Double.parseDouble(value);
        // Example: 360 returns 360 pixels, while 0.5 for width on a 1080-pixel screen returns 540;
        // exactly 1 gives the full screen size. Non-numeric text makes parseDouble throw.
        if (number > 1) {
            return (int) number;
        }
        int full = "width".equals(key) ? BGDeviceHelper.deviceWidth(BGSession.getMainActivity())
                : BGDeviceHelper.deviceHeight(BGSession.getMainActivity());
        return (int) (full * number);
    }

    /**
     * 清空应用缓存目录
     */
    public static void clearCache() {
        File[] files = BGSession.getApplicationContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * Deletes children first, because a directory can only be removed once it is empty.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 清空SDK本地数据（含历史账号）
     */
    public static void clearData() {
        // Clears every key in BGSPHelper's preferences, not just selected ones.
        BGSPHelper.sp().edit().clear().apply();
    }

    /**
     * 格式化异常并上报
     */
    public static void formatCrashMsgAndReport(Exception exception, String type) {
        StringWriter writer = new StringWriter();
        exception.printStackTrace(new PrintWriter(writer));
        // The report text joins the type, the message and the full stack trace, as "type: message"
        // followed by the trace lines.
        String msg = type + ": " + exception.getMessage() + "\n" + writer;
        BGReportAction.reportActionLog(BGDataEntity.create().setExt(msg));
    }
}
