/*
 * Places a floating icon on the main activity's window; tapping it removes the icon and starts
 * BGActivity with the game url and an optional size. The floatViews list records the icons still
 * shown, and checkRemoveAd reads it to remove the banner ad only when none remain. Both public
 * methods run their work on the main thread, so they touch the views and the list in call order.
 */
package com.bg.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGActivity;
import com.prisara.ad.ITXAdUnionSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 小游戏悬浮图标管理：关闭小游戏后在游戏界面留下图标，点击重新打开小游戏
 */
public class BGMiniGameManager {
    private static BGMiniGameManager instance;
    /**
     * Only touched inside runnables that run on the main thread, which keeps adds, removes and the
     * emptiness check in order.
     */
    private final List<View> floatViews = new ArrayList<>();

    private BGMiniGameManager() {
    }

    public static synchronized BGMiniGameManager getInstance() {
        if (instance == null) {
            instance = new BGMiniGameManager();
        }
        return instance;
    }

    /**
     * 在主Activity上显示小游戏悬浮图标
     * @param gameUrl 小游戏地址
     * @param customMap 小游戏尺寸 width/height（像素），可为空
     */
    public void showMiniGameFloatView(final String gameUrl, final Map<String, Object> customMap) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                final Activity activity = BGSession.getMainActivity();
                final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                float density = activity.getResources().getDisplayMetrics().density;
                // Example: density 3 gives a 180 by 180 pixel icon with 60-pixel margins.
                int size = (int) (60 * density);
                int margin = (int) (20 * density);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
                lp.setMargins(margin, margin, margin, margin);

                final ImageView icon = new ImageView(activity);
                icon.setImageResource(BGUIHelper.drawableID("ibiguo_float_check_icon"));
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 移除图标并重新打开小游戏
                        decorView.removeView(icon);
                        // Removing the icon from the list as well keeps checkRemoveAd from
                        // counting an icon that is gone.
                        floatViews.remove(icon);
                        Intent intent = new Intent(activity, BGActivity.class);
                        intent.putExtra("url", gameUrl);
                        putSize(intent, customMap, "width");
                        putSize(intent, customMap, "height");
                        activity.startActivity(intent);
                    }
                });
                // Each call adds a new icon and leaves earlier ones in place, so several can be
                // shown at once.
                decorView.addView(icon, lp);
                floatViews.add(icon);
            }
        });
    }

    /**
     * 没有小游戏悬浮图标时移除横幅广告
     */
    public void checkRemoveAd() {
        // 与showMiniGameFloatView同样在主线程按顺序执行，保证先加图标再检查
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (floatViews.isEmpty()) {
                    ITXAdUnionSDK.removeBanner(BGSession.getMainActivity());
                }
            }
        });
    }

    private static void putSize(Intent intent, Map<String, Object> customMap, String key) {
        // Only Number values are passed on, truncated to int; strings, absent keys or a null map
        // leave the extra unset.
        if (customMap != null && customMap.get(key) instanceof Number) {
            intent.putExtra(key, ((Number) customMap.get(key)).intValue());
        }
    }

    private static void runOnMain(Runnable runnable) {
        // Runs at once when already on the main thread and posts otherwise, so calls made from one
        // thread keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            BGSession.getMainHandler().post(runnable);
        }
    }
}
