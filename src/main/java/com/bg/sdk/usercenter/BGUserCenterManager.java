/*
 * A lazily created singleton with one reused WebView and popup. showUserCenter writes the router
 * into the init model, builds the view on its first call, reloads the page on every call so the
 * page reads the new router, and then shows a full-screen popup unless one is already showing.
 */
package com.bg.sdk.usercenter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.common.web.BGWebHelper;

/**
 * 用户中心：一个复用的网页弹窗，页面通过BiguoSDK.getRouter()取要打开的路由
 */
public class BGUserCenterManager {
    private static BGUserCenterManager instance;
    private View contentView;
    private WebView webView;
    private BGPopWindow popWindow;

    private BGUserCenterManager() {
    }

    public static synchronized BGUserCenterManager getInstance() {
        if (instance == null) {
            instance = new BGUserCenterManager();
        }
        return instance;
    }

    /**
     * 用户中心的WebView，首次打开前为null
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * 打开用户中心
     */
    public void showUserCenter(String router) {
        // Set before the load below, so the page finds the new router when it reads it.
        BGSession.getInitModel().setRouter(router);
        Activity activity = BGSession.getMainActivity();
        // The view is built once, using the activity current at the first call, and reused after
        // that.
        if (webView == null) {
            contentView = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_webview_screen"), null);
            webView = contentView.findViewById(BGUIHelper.ID("bg_webview"));
            BGWebHelper.setUpWebConfig(webView);
        }
        // 重新加载页面，让页面读取新的路由
        webView.loadUrl(BGHttp.checkUrlDomain("/v2/h5/usercenter"));
        // If the popup is already up, the reload alone moves it to the new route.
        if (popWindow != null && popWindow.isShowing()) {
            return;
        }
        // A new popup is made on each show, but it wraps the same contentView and WebView.
        popWindow = new BGPopWindow(activity, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, true) {
            // 返回键关闭用户中心
            @Override
            public void dismiss() {
                closePopWin();
            }
        };
        popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
