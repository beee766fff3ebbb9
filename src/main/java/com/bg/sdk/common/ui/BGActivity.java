/*
 * Shows a mini game page in a WebView sized from intent extras. onCreate reads url, width and
 * height into fields. closeMiniGame, reached by reflection from the page bridge, uses the same
 * fields to finish the activity and reopen the game as a floating view of the same size.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 小游戏Activity：显示intent中的游戏地址，width/height大于0时按该尺寸居中显示
 */
public class BGActivity extends Activity {
    private String url;
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BGUIHelper.layoutID("biguo_webview_screen"));
        url = getIntent().getStringExtra("url");
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);

        WebView webView = findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(webView);
        // A positive dimension is used in pixels and the other stays MATCH_PARENT. For example,
        // width 600 with height 0 gives a 600-pixel-wide, full-height view centered in the
        // FrameLayout.
        if (width > 0 || height > 0) {
            webView.setLayoutParams(new FrameLayout.LayoutParams(
                    width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
        }
        webView.loadUrl(url);
    }

    /**
     * 关闭小游戏并留下小游戏悬浮图标（由BGJsInterface.closeInAndroid()反射调用）
     */
    private void closeMiniGame() {
        // finish is posted to the UI thread because JavaScript bridge calls arrive on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        // Only positive sizes go into the map, so the float view gets no key for an unset
        // dimension.
        Map<String, Object> sizeMap = new HashMap<>();
        if (width > 0) {
            sizeMap.put("width", width);
        }
        if (height > 0) {
            sizeMap.put("height", height);
        }
        BGMiniGameManager.getInstance().showMiniGameFloatView(url, sizeMap);
    }
}
