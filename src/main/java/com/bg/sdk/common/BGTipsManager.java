/*
 * Shows full-screen web popups for a recommendation page and a real-name page, keeping one
 * reference of each so they can be closed later. Opening either one first closes the earlier popup
 * of the same kind, so at most one of each is tracked.
 */
package com.bg.sdk.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.common.web.BGWebHelper;

/**
 * 提示网页：推荐应用（初始化时的recommend_url）和实名认证
 */
public class BGTipsManager {
    private static BGTipsManager instance;
    private BGPopWindow recommendPop;
    private BGPopWindow realNamePop;

    private BGTipsManager() {
    }

    public static synchronized BGTipsManager getInstance() {
        if (instance == null) {
            instance = new BGTipsManager();
        }
        return instance;
    }

    /**
     * 打开推荐应用页面，H5通过closeSplash关闭
     */
    public void showRecommend(String url) {
        closeRecomend();
        recommendPop = showWebPop(url);
    }

    /**
     * 打开实名认证页面，H5通过realNamePass或closeRealName关闭
     */
    public void showRealName() {
        closeRealName();
        // The relative path is turned into a full url through BGHttp.checkUrlDomain.
        realNamePop = showWebPop(BGHttp.checkUrlDomain("/v2/h5/realname"));
    }

    public void closeRecomend() {
        if (recommendPop != null) {
            // Clearing the field after closing makes a second close call do nothing.
            recommendPop.closePopWin();
            recommendPop = null;
        }
    }

    public void closeRealName() {
        if (realNamePop != null) {
            realNamePop.closePopWin();
            realNamePop = null;
        }
    }

    /**
     * Applies BGWebHelper's config before loading the url, then shows the popup centred over the
     * main activity's decor view. It creates and shows views, so callers need to be on the main
     * thread.
     */
    private BGPopWindow showWebPop(String url) {
        Activity activity = BGSession.getMainActivity();
        View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_webview_screen"), null);
        WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(webView);
        webView.loadUrl(url);
        BGPopWindow pop = new BGPopWindow(activity, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, false);
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return pop;
    }
}
