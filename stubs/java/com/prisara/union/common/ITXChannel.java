// Stand-in for the union host SDK that loads the extension: the channel object the host fills in.
package com.prisara.union.common;

/**
 * 渠道信息，由宿主（或示例游戏）设置。
 */
public class ITXChannel {
    public String channelInfo = "";
}
