// Stand-in for the ad SDK: the listener of ad events.
package com.prisara.ad.listener;

import com.prisara.ad.ITXAdUnionSDK;

/**
 * 广告事件监听。
 */
public interface ITXAdListener {

    void onAdEvent(int event, String message);

    /**
     * 激励视频发放奖励：报告奖励事件。
     */
    default void onReward(String reward) {
        onAdEvent(ITXAdUnionSDK.EVENT_REWARD, reward);
    }
}
