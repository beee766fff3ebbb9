package com.bg.sdk.usercenter;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bg.sdk.common.BGLog;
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
    private boolean pendingShow;//弹窗已请求显示但尚未真正显示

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
     * @param router 要打开的页面路由
     */
    public void showUserCenter(final String router) {
        if (BGSession.getInitModel() != null) {
            BGSession.getInitModel().setRouter(router);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    private void show() {
        Activity activity = BGSession.getMainActivity();
        if (activity == null) {
            BGLog.e("BGUserCenterManager：主Activity为空，无法打开用户中心。");
            return;
        }
        String url = BGHttp.checkUrlDomain("/v2/h5/usercenter");
        if (webView == null) {
            contentView = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_webview_screen"), null);
            webView = contentView.findViewById(BGUIHelper.ID("bg_webview"));
            BGWebHelper.setUpWebConfig(webView);
            // 返回键：网页能后退则后退，否则关闭用户中心
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else if (popWindow != null) {
                            popWindow.closePopWin();
                        }
                    }
                    return true;
                }
            });
        }
        // 重新加载页面，让页面读取新的路由
        webView.loadUrl(url);
        if (popWindow != null && (popWindow.isShowing() || pendingShow)) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        popWindow = new BGPopWindow(activity, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, true);
        popWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        // BGPopWindow在decorView的队列中显示，排在其后清除标记
        pendingShow = true;
        decorView.post(new Runnable() {
            @Override
            public void run() {
                pendingShow = false;
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            BGSession.getMainHandler().post(runnable);
        }
    }
}
