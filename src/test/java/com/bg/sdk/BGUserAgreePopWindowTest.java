/*
 * Robolectric tests for the consent popup. They cover the tick-box rule and stored consent, a
 * repeat show after consent, showing again after onDestroy in a new activity, a channel whose
 * manifest turns the popup off, and the protocol link opening the agreement page. Each test starts
 * a fresh game, and answers records every status passed to the popup's callback, in order.
 */
package com.bg.sdk;

import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.ui.BGUserAgreePopWindow;
import com.prisara.union.common.ITXChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGUserAgreePopWindowTest extends SdkTestSupport {
    /**
     * "[200, 200]" means the callback ran twice, both times with "200".
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * The looper is idled so the popup is on screen before find looks for it.
     */
    private void show() {
        BGUserAgreePopWindow.getInstance().showUserAgreement((result, status) -> answers.add(status));
        idle();
    }

    @Test
    public void agreeingNeedsTheTickThenStoresAndAnswers() {
        startGame();
        show();
        assertEquals("我已知晓《用户服务协议》及《用户隐私政策》", ((TextView) find("bg_tv_protocol")).getText().toString());
        // Without the tick, agreeing only shows a toast: nothing is stored and the callback does
        // not run.
        click(find("同意并进入"));
        assertEquals("请先同意~", ShadowToast.getTextOfLatestToast());
        // "" means the consent key is not stored yet.
        assertEquals("", BGSPHelper.loadCustom("IsAuthdUserAgreement"));
        assertTrue(answers.isEmpty());

        click(find("bg_cb_protocol"));
        click(find("同意并进入"));
        assertEquals("[200]", answers.toString());
        assertEquals("1", BGSPHelper.loadCustom("IsAuthdUserAgreement"));
        assertNull(find("同意并进入"));

        // Once consent is stored as "1", a later show answers at once and shows no popup.
        show();
        assertEquals("[200, 200]", answers.toString());
        assertNull(find("同意并进入"));
    }

    @Test
    public void afterTheGameDestroysItsActivityTheNextActivityShowsThePopupAgain() {
        startGame();
        show();
        // After onDestroy, the show on the new activity displays the popup again. Only that second
        // show answers, so answers holds a single "200".
        BGUserAgreePopWindow.getInstance().onDestroy();
        startGame();
        show();
        click(find("bg_cb_protocol"));
        click(find("同意并进入"));
        assertEquals("[200]", answers.toString());
    }

    @Test
    public void aChannelWithoutThePopupAnswersAtOnce() throws Exception {
        startGame();
        // Changes the app's manifest meta-data in Robolectric's package manager to set
        // is_use_user_agree to "0".
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.applicationInfo.metaData.putString("is_use_user_agree", "0");
        show();
        assertEquals("[200]", answers.toString());
        assertEquals("1", BGSPHelper.loadCustom("IsAuthdUserAgreement"));
        assertNull(find("同意并进入"));
    }

    @Test
    public void theLinkOpensTheAgreementPageWithTheAppsDetails() {
        startGame();
        ITXChannelManager.getInstance().Channel().channelInfo = "demo";
        show();
        Spanned text = (Spanned) ((TextView) find("bg_tv_protocol")).getText();
        // Calls the first clickable span's onClick directly, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(find("bg_tv_protocol"));
        idle();
        WebView page = (WebView) find("bg_webview");
        // The address carries the app's package name, app name, the channel set above, package id,
        // company and SDK version.
        assertEquals("https://sdk-h5.example/h5/agreement?package_name=com.bg.demo&app_name=示例游戏&channel=demo"
                + "&package_id=1001&company=示例公司&sdk_version=5.9.6", shadowOf(page).getLastLoadedUrl());
        // "我已阅读" closes the agreement page and leaves the consent popup showing.
        click(find("我已阅读"));
        assertNull(find("bg_webview"));
        assertTrue(find("同意并进入").isShown());
    }
}
