// Stand-in for the ad SDK: banner, interstitial and reward-video requests, answered at once with events.
package com.prisara.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisara.ad.common.ITXAdChannelManager;
import com.prisara.ad.listener.ITXAdListener;

/**
 * 广告 SDK 入口（替身）：不拉取真实广告，只在主线程报告事件；横幅显示一个简单视图。
 */
public class ITXAdUnionSDK {

    public static final int EVENT_ERROR = -1;
    public static final int EVENT_LOAD = 1;
    public static final int EVENT_SHOW = 2;
    public static final int EVENT_CLOSE = 3;
    public static final int EVENT_REWARD = 4;

    /** 横幅视图的 tag，可用 decorView.findViewWithTag 找到 */
    public static final String BANNER_TAG = "itx_ad_banner";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ITXAdListener bannerListener;

    /**
     * 横幅：在页面底部加一个横幅视图，报告加载、展示。
     */
    public static void doBanner(final Activity activity, final ITXAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    report(listener, EVENT_ERROR, "横幅广告加载失败");
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                View old = decor.findViewWithTag(BANNER_TAG);
                if (old != null) {
                    decor.removeView(old);
                }
                TextView banner = new TextView(activity);
                banner.setText("广告");
                banner.setTag(BANNER_TAG);
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(Color.parseColor("#FF8800"));
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        activity.getResources().getDisplayMetrics());
                decor.addView(banner, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
                bannerListener = listener;
                report(listener, EVENT_LOAD, "横幅广告加载成功");
                report(listener, EVENT_SHOW, "横幅广告展示");
            }
        });
    }

    /**
     * 移除横幅，并向最近的横幅监听报告关闭。
     */
    public static void removeBanner(final Activity activity) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                View banner = decor.findViewWithTag(BANNER_TAG);
                if (banner == null) {
                    return;
                }
                decor.removeView(banner);
                ITXAdListener l = bannerListener;
                bannerListener = null;
                report(l, EVENT_CLOSE, "横幅广告关闭");
            }
        });
    }

    /**
     * 插屏广告：报告加载、展示、关闭。
     */
    public static void doInterstitialVideo(Activity activity, final ITXAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                report(listener, EVENT_LOAD, "插屏广告加载成功");
                report(listener, EVENT_SHOW, "插屏广告展示");
                report(listener, EVENT_CLOSE, "插屏广告关闭");
            }
        });
    }

    /**
     * 激励视频：记住监听（奖励稍后经 onReward 发放），报告加载、展示。
     */
    public static void doRewardVideo(Activity activity, final ITXAdListener listener) {
        ITXAdChannelManager.getInstance().Channel().itxAdPlayListener = listener;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                report(listener, EVENT_LOAD, "激励视频加载成功");
                report(listener, EVENT_SHOW, "激励视频展示");
            }
        });
    }

    private static void report(ITXAdListener listener, int event, String message) {
        if (listener != null) {
            listener.onAdEvent(event, message);
        }
    }
}
