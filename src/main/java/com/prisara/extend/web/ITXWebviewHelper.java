package com.prisara.extend.web;

import android.annotation.SuppressLint;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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

            // 旧版本系统的加载错误回调
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ITXFloatWindowManager.getInstance().loadUrlFinished(false);
            }

            // API 23 及以上的加载错误回调，只处理主页面的错误
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request != null && request.isForMainFrame()) {
                    ITXFloatWindowManager.getInstance().loadUrlFinished(false);
                }
            }
        });
        webView.addJavascriptInterface(new ITXJsInterface(webView), ITXJsInterface.INTERFACE_NAME);
    }
}
