/*
 * Robolectric tests of how ad calls on the user centre's bridge reach the native ad views and are
 * reported back to that page. Each test opens the user centre through openPage and calls ad
 * methods on the bridge object registered on its WebView, as the page's script would. It then
 * checks two things: the decor view for the ad SDK's banner tag, and the last script evaluated on
 * the page, compared with the exact string adEvent builds. openPage sets the shared page field, so
 * it must run before banner or script checks.
 */
package com.bg.sdk.ads;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.ui.BGWebview;
import com.bg.sdk.common.web.BGJsInterface;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.prisara.ad.ITXAdUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGAdsTest extends SdkTestSupport {
    /**
     * Set only by openPage; the user centre WebView whose last evaluated script each test
     * compares.
     */
    private WebView page;

    /** The user centre page, whose BiguoSDK bridge the H5 ads code calls. */
    private BGJsInterface openPage() {
        startGame();
        BGUserCenterManager.getInstance().showUserCenter("find");
        idle();
        page = BGUserCenterManager.getInstance().getWebView();
        // Takes the object the SDK itself registered rather than building a new bridge, so calls
        // go through the same instance the page's script reaches.
        return (BGJsInterface) shadowOf(page).getJavascriptInterface(BGJsInterface.INTERFACE_NAME);
    }

    private String adEvent(String type, int event, String msg) {
        // Builds the exact call expected on the page: onRequestAd with a single-quoted JSON string
        // of the ad type and an info object. For example, ("banner", 2, "m") gives
        // javascript:onRequestAd('{"type":"banner","info":{"type":2,"msg":"m"}}').
        return "javascript:onRequestAd('{\"type\":\"" + type + "\",\"info\":{\"type\":" + event + ",\"msg\":\"" + msg + "\"}}')";
    }

    private View banner() {
        // Searches the whole decor view by tag; null means no banner is attached.
        return activity.getWindow().getDecorView().findViewWithTag(ITXAdUnionSDK.BANNER_TAG);
    }

    @Test
    public void theBannerShowsAndLeavesWithTheLastMiniGameIcon() {
        BGJsInterface sdk = openPage();
        sdk.requestAd("banner");
        idle();
        assertTrue(banner().isShown());
        assertEquals(adEvent("banner", 2, "横幅广告展示"), shadowOf(page).getLastEvaluatedJavascript());

        // Closing the page this way leaves the banner attached; it goes only after the icon click
        // and checkRemoveAd below.
        sdk.closeInAndroid("1", "1", "https://game.example/", "");
        idle();
        assertNotNull(banner());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View icon = null;
        // Keeps the last ImageView child of the decor view, the icon added on close; if there is
        // none, icon stays null.
        for (int i = 0; i < decor.getChildCount(); i++) {
            icon = decor.getChildAt(i) instanceof ImageView ? decor.getChildAt(i) : icon;
        }
        click(icon);
        // Called directly after the click, so the banner removal and the event 3 report are both
        // in place after idle.
        BGMiniGameManager.getInstance().checkRemoveAd();
        idle();
        assertNull(banner());
        assertEquals(adEvent("banner", 3, "横幅广告关闭"), shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void withTheAdSwitchOffNothingIsRequested() {
        // Turns the ad switch off before the page opens; the finally block puts it back so later
        // tests see ads enabled.
        backend.initData().put("is_show_ad", "0");
        try {
            BGJsInterface sdk = openPage();
            sdk.requestAd("banner");
            sdk.requestAdVideo("interstitial");
            idle();
            assertNull(banner());
            // No script was evaluated at all, so neither ad call reported anything to the page.
            assertNull(shadowOf(page).getLastEvaluatedJavascript());
        } finally {
            backend.initData().put("is_show_ad", "1");
        }
    }

    @Test
    public void theRewardClosesTheAdPageAndReachesThePage() {
        BGJsInterface sdk = openPage();
        sdk.requestAdVideo("reward");
        idle();
        assertEquals(adEvent("reward", 2, "激励视频展示"), shadowOf(page).getLastEvaluatedJavascript());
        // Window count before the ad page opens, so the test can check that onReward removes
        // exactly the one window it added.
        int windows = windows().size();
        BGWebview.getInstance().show("https://ad.example/reward", "0", null);
        idle();
        assertEquals(windows + 1, windows().size());

        // onReward closes the ad page and passes its text on unchanged as the event 4 message.
        sdk.onReward("10 gold");
        idle();
        assertEquals(windows, windows().size());
        assertEquals(adEvent("reward", 4, "10 gold"), shadowOf(page).getLastEvaluatedJavascript());
    }
}
