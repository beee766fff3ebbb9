/*
 * Reads app and screen details from a given context, and reads permission state and the phone
 * number through BGSession's application context.
 */
package com.bg.sdk.common.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.bg.sdk.common.BGSession;

/**
 * 设备信息
 */
public class BGDeviceHelper {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int deviceWidth(Context context) {
        // Returns a raw pixel count, which BGUtil.getInteger multiplies by a fraction.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int deviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean checkPermission(String permission) {
        // Context.checkSelfPermission needs API 23 or later, and it reports the app's permissions
        // through the application context.
        return BGSession.getApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhone() {
        TelephonyManager manager = (TelephonyManager) BGSession.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The number can be null or empty when the SIM does not store it, and reading it needs the
        // phone-state permission; the SuppressLint only silences lint.
        return manager.getLine1Number();
    }
}
