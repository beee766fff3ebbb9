/*
 * A static setup call that needs to run before the WebView loads its page, so the client and JS
 * bridge are there for the first load. The float window manager hears true when a page finishes
 * loading and false when a main-page error is reported.
 */
package com.prisara.extend.web;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisara.extend.common.ITXFloatWindowManager;

/**
 * 浮窗网页配置：开启JS和DOM存储，注入ItxSDK交互对象，并把页面加载结果通知浮标管理器
 */
public class ITXWebviewHelper {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void setUpWebConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ITXFloatWindowManager.getInstance().loadUrlFinished(true);
            }

            // 主页面加载失败（新版系统的错误回调默认也转到这里）
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The four-argument overload; super is not called here.
                ITXFloatWindowManager.getInstance().loadUrlFinished(false);
            }
        });
        // The bridge object is given this WebView so it can act on it, and the page reaches it
        // through INTERFACE_NAME.
        webView.addJavascriptInterface(new ITXJsInterface(webView), ITXJsInterface.INTERFACE_NAME);
    }
}
