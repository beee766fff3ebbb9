package com.bg.sdk.common.web;

/**
 * 网页加载结果回调
 */
public interface BGWebListener {
    /**
     * @param isSuccess 页面加载成功为true，加载出错为false
     */
    void onFinishWebLoad(boolean isSuccess);
}
