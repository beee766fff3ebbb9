/*
 * Activity hosting a WebView for one page, started from the main game activity with the address
 * and a drag flag as extras. onCreate loads the page and publishes a close callback in the static
 * webActivityInterface, so the page bridge can finish the activity. When can_move is "1" it also
 * lets the user drag the WebView. onDestroy clears the static field only if it still holds this
 * activity's callback, so a newer activity's callback survives.
 */
package com.bg.sdk.common.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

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

    /**
     * This activity's own callback, kept so onDestroy can compare it with the static field.
     */
    private WebActivityInterface closeInterface;
    /**
     * Raw touch position from the previous event, updated on every event.
     */
    private float lastRawX, lastRawY;

    /**
     * 从游戏主Activity打开网页Activity（可以在任意实例上调用）
     * @param url 网页地址
     * @param canMove "1"为可拖动
     */
    public void startBGWebActivity(String url, String canMove) {
        // Starts from BGSession's main activity and reads no state of this instance.
        Activity activity = BGSession.getMainActivity();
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
        webView.loadUrl(url);

        closeInterface = new WebActivityInterface() {
            @Override
            public void onCloseActivity() {
                // Posted to the UI thread because bridge calls arrive on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        };
        // The most recently created activity wins; an earlier activity's callback is replaced.
        webActivityInterface = closeInterface;

        if ("1".equals(getIntent().getStringExtra("can_move"))) {
            // 按手指移动的距离移动网页
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only move events reposition the view. Example: last raw X 100, now 130, view
                    // X 50, so the view moves to 80. Down and up events only record the position
                    // and return false, so the WebView still handles taps.
                    boolean move = event.getAction() == MotionEvent.ACTION_MOVE;
                    if (move) {
                        v.setX(v.getX() + event.getRawX() - lastRawX);
                        v.setY(v.getY() + event.getRawY() - lastRawY);
                    }
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    return move;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Identity check, so a newer activity's callback is not cleared.
        if (webActivityInterface == closeInterface) {
            webActivityInterface = null;
        }
        super.onDestroy();
    }
}
