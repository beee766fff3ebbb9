/*
 * Runs the SDK start steps as nested callbacks, so each step starts only after the one before has
 * answered. The init and consent statuses are not checked: each callback simply moves on to the
 * next step. The float window is set up only when the login result carries a BGLoginInfo.
 */
package com.bg.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.ui.BGUserAgreePopWindow;
import com.bg.sdk.login.BGLoginInfo;
import com.prisara.extend.ITXUnionExtendSDK;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.common.ITXSession;

import java.util.Map;

/**
 * The example game: does the game's part and no more. Starts the union host, then the SDK: init, the consent
 * popup, the login, and the float window once logged in.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // The union host session is set up before BGSDK.init uses this activity.
        ITXSession.init(this);
        // "demo" is the channel the agreement-link test expects to find in the page address.
        ITXChannelManager.getInstance().Channel().channelInfo = "demo";
        BGSDK.init(this, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> resultInfo, String status) {
                BGUserAgreePopWindow.getInstance().showUserAgreement(new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> agreed, String agreedStatus) {
                        BGSDK.login(new BGSDKListener() {
                            @Override
                            public void onFinish(Map<String, Object> login, String loginStatus) {
                                // The instanceof test is what counts as a successful login here: a
                                // missing or other value skips the float window.
                                if (login.get("info") instanceof BGLoginInfo) {
                                    // Initialized first, then shown.
                                    ITXUnionExtendSDK.initFloatWindow();
                                    ITXUnionExtendSDK.showFloatWindow();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
