// Stand-in for the ad SDK: the channel object that holds the last reward listener.
package com.prisara.ad.common;

import com.prisara.ad.listener.ITXAdListener;

/**
 * 广告渠道接口对象。
 */
public class ITXAdApi {
    /** 最近一次激励视频的监听（BGJsInterface 通过反射按此名查找） */
    public ITXAdListener itxAdPlayListener;
}
