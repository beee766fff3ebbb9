// Stand-in for the union host SDK that loads the extension: its channel manager.
package com.prisara.union.common;

/**
 * 渠道管理（单例）。
 */
public class ITXChannelManager {

    private static final ITXChannelManager INSTANCE = new ITXChannelManager();
    private final ITXChannel channel = new ITXChannel();

    public static ITXChannelManager getInstance() {
        return INSTANCE;
    }

    public ITXChannel Channel() {
        return channel;
    }
}
