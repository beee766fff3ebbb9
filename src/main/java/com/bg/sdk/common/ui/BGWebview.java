/*
 * Shows a web page in a BGPopWindow over the main activity; one shared instance holds at most one
 * window. show closes the previous window, inflates the WebView layout, configures it with
 * BGWebHelper and loads the address. It then shows the window centered on the decor view, with
 * size picking each dimension from the optional map. close dismisses and forgets the current
 * window.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;

import java.util.Map;

/**
 * H5请求打开的网页弹窗（openInAndroid），同一时间只保留一个
 */
public class BGWebview {
    private static BGWebview instance;
    private BGPopWindow popWindow;

    private BGWebview() {
    }

    public static synchronized BGWebview getInstance() {
        if (instance == null) {
            instance = new BGWebview();
        }
        return instance;
    }

    /**
     * 打开网页弹窗
     * @param url 网页地址
     * @param type "1"为半悬浮（游戏画面变暗）
     * @param customMap 自定义宽高 width/height（像素），为空时铺满窗口
     */
    public void show(final String url, final String type, final Map<String, Object> customMap) {
        close();
        Activity activity = BGSession.getMainActivity();
        View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_webview_screen"), null);
        WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(webView);
        webView.loadUrl(url);
        // Only type "1" sets the last constructor flag; any other value, including null, leaves it
        // false.
        popWindow = new BGPopWindow(activity, view, size(customMap, "width"), size(customMap, "height"), true, "1".equals(type));
        popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 关闭网页弹窗
     */
    public void close() {
        if (popWindow != null) {
            popWindow.closePopWin();
            popWindow = null;
        }
    }

    /**
     * 取自定义尺寸，没有或不大于0时铺满
     */
    private static int size(Map<String, Object> customMap, String key) {
        // Accepts any Number and truncates it, so {"width": 720.9} gives 720. A value of 0, a
        // negative, the string "720" or a missing key gives MATCH_PARENT.
        if (customMap != null && customMap.get(key) instanceof Number) {
            int value = ((Number) customMap.get(key)).intValue();
            if (value > 0) {
                return value;
            }
        }
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
