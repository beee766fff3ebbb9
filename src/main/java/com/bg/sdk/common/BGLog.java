/*
 * Writes debug and error log lines under one tag and shows short toasts on the main thread.
 */
package com.bg.sdk.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志与吐司
 */
public class BGLog {
    private static final String TAG = "BGSDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null instead of failing.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void toast(final String msg) {
        // Posting to the main looper lets callers on worker threads show a toast; this needs
        // BGSession to already hold an application context.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BGSession.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
