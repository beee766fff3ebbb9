/*
 * Prepares a WebView for SDK pages. It enables JavaScript and DOM storage, keeps navigation inside
 * the WebView and exposes a BGJsInterface bound to that WebView under its interface name. Each web
 * screen in this SDK calls it before loading a page.
 */
package com.bg.sdk.common.web;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK网页的统一配置：开启JS和DOM存储，并注入BiguoSDK交互对象
 */
public class BGWebHelper {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void setUpWebConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的跳转仍在当前WebView中打开
        webView.setWebViewClient(new WebViewClient());
        // A new bridge object is made per WebView, so each bridge acts on its own view.
        webView.addJavascriptInterface(new BGJsInterface(webView), BGJsInterface.INTERFACE_NAME);
    }
}
