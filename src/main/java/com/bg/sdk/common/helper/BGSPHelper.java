/*
 * Stores SDK strings in one private SharedPreferences file, fetched from the application context
 * on each call.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.bg.sdk.common.BGSession;

/**
 * SDK本地存储
 */
public class BGSPHelper {
    private static final String SP_NAME = "bg_sdk_data";

    public static SharedPreferences sp() {
        return BGSession.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveCustom(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String loadCustom(String key) {
        // A missing key reads back as the empty string.
        return sp().getString(key, "");
    }

    /**
     * 记录跳过实名认证的时间
     */
    public static void savePassRealnameTime(long time) {
        // Saved as decimal text, so readers must parse loadCustom's result back to a long; an
        // unset value comes back as "".
        saveCustom("pass_realname_time", String.valueOf(time));
    }
}
