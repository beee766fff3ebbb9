/*
 * Static entry points that forward each call to the shared float window manager singleton: init
 * builds the popup, show displays it, and destroy dismisses it and drops it.
 */
package com.prisara.extend;

import com.prisara.extend.common.ITXFloatWindowManager;

/**
 * 该类为UnionSDK拓展SDK
 */
public class ITXUnionExtendSDK {
    /**
     * 初始化浮标
     */
    public static void initFloatWindow() {
        ITXFloatWindowManager.getInstance().init();
    }

    /**
     * 展示浮标
     */
    public static void showFloatWindow() {
        ITXFloatWindowManager.getInstance().show();
    }

    /**
     * 关闭浮标
     */
    public static void destroyFloatWindow() {
        ITXFloatWindowManager.getInstance().destroy();
    }
}
