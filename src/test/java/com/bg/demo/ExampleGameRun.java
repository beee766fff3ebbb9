package com.bg.demo;

import android.view.View;

import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.common.BGSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example: the backend stand-in, the example game under Robolectric, a first run through consent
 * and one-tap registration, printing what the SDK puts on screen at each step. A runner, not a test:
 * mvn -B -q test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun extends SdkTestSupport {

    @Test
    public void run() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        waitFor(() -> find("同意并进入") != null);
        print("首次启动：用户协议弹窗");
        click(find("bg_cb_protocol"));
        click(find("同意并进入"));
        waitFor(() -> find("bg_btn_quick") != null);
        print("登录界面");
        click(find("bg_btn_quick"));
        waitFor(() -> BGSession.getLoginInfo() != null);
        idle();
        print("一键注册并登录：" + BGSession.getLoginInfo().getAccount());
    }

    private void print(String step) {
        System.out.println("== " + step + " ==");
        for (View window : windows()) {
            System.out.println("[窗口] " + window.getClass().getSimpleName());
            for (String text : texts(window)) {
                System.out.println("  " + text);
            }
        }
    }
}
