package com.bg.sdk.common.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;

/**
 * 网页Activity（showAndroidWeb），can_move为"1"时可拖动网页
 */
public class BGWebActivity extends Activity {

    /**
     * 打开期间由H5的closeInAndroid调用，关闭当前网页Activity
     */
    public static WebActivityInterface webActivityInterface;

    public interface WebActivityInterface {
        void onCloseActivity();
    }

    private WebActivityInterface closeInterface;
    private float lastRawX, lastRawY;
    private boolean dragging;

    /**
     * 从游戏主Activity打开网页Activity（可以在任意实例上调用）
     * @param url 网页地址
     * @param canMove "1"为可拖动
     */
    public void startBGWebActivity(String url, String canMove) {
        Activity activity = BGSession.getMainActivity();
        if (activity == null) {
            BGLog.e("BGWebActivity：主Activity为空，无法打开网页。");
            return;
        }
        Intent intent = new Intent(activity, BGWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("can_move", canMove);
        activity.startActivity(intent);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BGUIHelper.layoutID("biguo_webview_screen"));
        final WebView webView = findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }

        closeInterface = new WebActivityInterface() {
            @Override
            public void onCloseActivity() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        };
        webActivityInterface = closeInterface;

        if ("1".equals(getIntent().getStringExtra("can_move"))) {
            final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            dragging = false;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            float dx = event.getRawX() - lastRawX;
                            float dy = event.getRawY() - lastRawY;
                            if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                                return false;
                            }
                            dragging = true;
                            // 按手指移动的距离移动网页
                            v.setX(v.getX() + dx);
                            v.setY(v.getY() + dy);
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            if (dragging) {
                                // 拖动结束，取消网页内的这次点击
                                dragging = false;
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                            return false;
                        default:
                            return false;
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (webActivityInterface == closeInterface) {
            webActivityInterface = null;
        }
        super.onDestroy();
    }
}
