/*
 * Builds the common parameters sent with every BGHttp.post request. Device fields are read fresh
 * on each call. Extra pairs registered through addTempParams are copied in after them, so an extra
 * key replaces a device field with the same name.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;
import com.prisara.union.common.ITXChannelManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求公共参数
 */
public class BGParamsHelper {
    /**
     * Extra pairs are held in memory only, in a concurrent map, so request threads can read it
     * while other code adds to it.
     */
    private static final Map<String, String> tempParams = new ConcurrentHashMap<>();

    public static Map<String, String> deviceParams() {
        Context context = BGSession.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        // ANDROID_ID can be null. It is mapped to an empty string so BGHttp's String.valueOf does
        // not send the text null.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("package_name", context.getPackageName());
        params.put("app_name", BGDeviceHelper.getAppName(context));
        params.put("channel", String.valueOf(ITXChannelManager.getInstance().Channel().channelInfo));
        params.put("package_id", BGCHParams.getParams("TX_PACKAGE_ID"));
        params.put("sdk_version", "5.9.6");
        // Copied last so extra pairs win; for example, addTempParams("channel", "x") overrides the
        // channel field above.
        params.putAll(tempParams);
        return params;
    }

    public static void addTempParams(String key, String value) {
        tempParams.put(key, value);
    }
}
