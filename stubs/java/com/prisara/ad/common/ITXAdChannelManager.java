// Stand-in for the ad SDK: its channel manager.
package com.prisara.ad.common;

/**
 * 广告渠道管理（单例）。
 */
public class ITXAdChannelManager {

    private static final ITXAdChannelManager INSTANCE = new ITXAdChannelManager();
    private final ITXAdApi api = new ITXAdApi();

    public static ITXAdChannelManager getInstance() {
        return INSTANCE;
    }

    public ITXAdApi Channel() {
        return api;
    }
}
