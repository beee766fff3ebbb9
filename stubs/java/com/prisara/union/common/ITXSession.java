// Stand-in for the union host SDK that loads the extension: its session, which knows the current activity.
package com.prisara.union.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 宿主会话：记录当前（最近创建或恢复的）Activity。
 */
public class ITXSession {

    private static Activity currentActivity;
    private static Application registered;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 宿主初始化：记住该 Activity，并跟随之后每个创建或恢复的 Activity。
     */
    public static void init(Activity activity) {
        currentActivity = activity;
        Application app = activity.getApplication();
        if (app == null || app == registered) {
            return;
        }
        registered = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                currentActivity = a;
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                currentActivity = a;
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
