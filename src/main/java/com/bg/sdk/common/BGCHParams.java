/*
 * Reads one application meta-data value from the manifest as a string, falling back to an empty
 * string.
 */
package com.bg.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道参数，读取 AndroidManifest 中 application 的 meta-data
 */
public class BGCHParams {
    public static String getParams(String key) {
        try {
            Context context = BGSession.getApplicationContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Non-string values such as numbers become text through String.valueOf; an absent key
            // or a failed lookup returns the empty string instead.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            BGLog.e("读取渠道参数失败：" + key);
        }
        return "";
    }
}
