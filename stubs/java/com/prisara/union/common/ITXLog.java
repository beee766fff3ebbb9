// Stand-in for the union host SDK that loads the extension: its log and toast helper.
package com.prisara.union.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 宿主日志工具。
 */
public class ITXLog {

    private static final String TAG = "ITX";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * 在主线程弹出 Toast（无当前 Activity 时只记日志）。
     */
    public static void toast(final String msg) {
        final Activity activity = ITXSession.getCurrentActivity();
        if (activity == null) {
            e("toast 无当前 Activity: " + msg);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
