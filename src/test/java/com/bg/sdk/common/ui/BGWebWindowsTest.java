/*
 * Robolectric tests of how BGJsInterface opens and closes the SDK's web windows: popups, the mini
 * game icon, the web activity, the user centre and pages driven by backend data. page() answers
 * the last URL loaded in the bg_webview view, or null when none is found, which is how each test
 * sees a window open or close. pageBridge wraps that view in a new bridge so close calls come from
 * the opened page, and icon() answers the topmost decor child only if it is an ImageView. Tests
 * that change backend settings, such as the recommend URL and the real-name default, put them back
 * in finally.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.web.BGJsInterface;
import com.bg.sdk.common.web.BGWebActivity;
import com.bg.sdk.login.BGLoginAction;
import com.prisara.ad.ITXAdUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGWebWindowsTest extends SdkTestSupport {
    private static final String URL = "https://h5.example/page";

    private BGJsInterface game() {
        startGame();
        return new BGJsInterface(new WebView(activity));
    }

    private static String page() {
        // Null when no bg_webview view is present, so page() is null once the window has closed.
        View web = find("bg_webview");
        return web == null ? null : shadowOf((WebView) web).getLastLoadedUrl();
    }

    private static BGJsInterface pageBridge() {
        return new BGJsInterface((WebView) find("bg_webview"));
    }

    private View icon() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only the last-added decor child is checked, so an ImageView under other views is not
        // counted.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof ImageView ? last : null;
    }

    @Test
    public void popupOpensASecondLaterAtItsSizeAndClosesWithoutIcon() {
        BGJsInterface js = game();
        js.requestAd("banner");
        js.openInAndroid(URL, "1", "{\"width\":0.8,\"height\":600}");
        // Nothing at 900 ms and the page at 1000 ms: the popup opens one second after the call.
        idleFor(900);
        assertNull(page());
        idleFor(100);
        assertEquals(URL, page());
        ViewGroup.LayoutParams lp = find("bg_webview").getRootView().getLayoutParams();
        // A width of 0.8 is read as a share of screen width, so a 320-pixel screen gives (int)
        // 256.0 = 256, while a height of 600 is taken as pixels.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8), lp.width);
        assertEquals(600, lp.height);

        // Closing with "0" leaves no icon and also removes the banner requested earlier.
        pageBridge().closeInAndroid("1", "0", "", "");
        idle();
        assertNull(page());
        assertNull(icon());
        assertNull(activity.getWindow().getDecorView().findViewWithTag(ITXAdUnionSDK.BANNER_TAG));
    }

    @Test
    public void miniGameIconReopensTheGameAndComesBackWhenItCloses() {
        BGJsInterface js = game();
        js.openInAndroid(URL, "1", "");
        idleFor(1000);
        // Closing with "2", a game address and a size leaves an icon that reopens that game at 300
        // by 400.
        pageBridge().closeInAndroid("1", "2", "https://h5.example/game", "{\"width\":300,\"height\":400}");
        idle();
        assertNull(page());

        click(icon());
        // The icon starts an activity rather than showing the page in place, so the started intent
        // is built into a BGActivity to inspect its page.
        Activity game = Robolectric.buildActivity(BGActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertEquals("https://h5.example/game", page());
        assertEquals(300, find("bg_webview").getLayoutParams().width);
        assertEquals(400, find("bg_webview").getLayoutParams().height);
        // The no-argument close finishes the game activity, and the icon is back afterwards.
        pageBridge().closeInAndroid();
        idle();
        assertTrue(game.isFinishing());
        assertNotNull(icon());
    }

    @Test
    public void showAndroidWebOpensTheWebActivityAndCloseFinishesIt() {
        BGJsInterface js = game();
        // An empty address starts nothing.
        js.showAndroidWeb("", "1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        js.showAndroidWeb(URL, "1");
        Activity web = Robolectric.buildActivity(BGWebActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertEquals(URL, page());
        View view = find("bg_webview");
        // Dragging from (100, 100) to (130, 160) moves the view by (30, 60), so it ends at
        // 30.0,60.0 from its starting place at the origin.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 160, 0));
        assertEquals("30.0,60.0", view.getX() + "," + view.getY());
        pageBridge().closeInAndroid();
        idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void userCentreHandsItsRouterToThePageOnce() {
        game().openFloatWin("vip");
        idle();
        assertEquals(backend.url() + "/v2/h5/usercenter", page());
        // The router is handed over once; a second read answers null.
        assertEquals("vip", pageBridge().getRouter());
        assertNull(pageBridge().getRouter());
        View root = find("bg_webview").getRootView();
        // A back key press, down then up, closes the user centre and sets the window alpha back to
        // 1.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(page());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void tipsOpenFromBackendDataAndThePageClosesThem() {
        // The recommend address is read during startGame, so it can be cleared right after; the
        // tip page still opens from it once idle runs.
        backend.initData().put("recommend_url", URL);
        try {
            startGame();
        } finally {
            backend.initData().put("recommend_url", "");
        }
        idle();
        assertEquals(URL, page());
        pageBridge().closeSplash("");
        idle();
        assertNull(page());

        backend.addAccount("realname0", "pw123456");
        // With the default at 0, login opens the real-name page.
        backend.setRealnameDefault(0);
        try {
            BGLoginAction.requestLogin("realname0", "pw123456", false, (r, s) -> { });
            waitFor(() -> page() != null);
            assertEquals(backend.url() + "/v2/h5/realname", page());
            // Clearing the user info lets the wait below see realNamePass fetch it again for the
            // logged-in user.
            BGSession.setUserInfo(null);
            pageBridge().realNamePass();
            waitFor(() -> BGSession.getUserInfo() != null);
            assertEquals(BGSession.getLoginInfo().getUserId(), BGSession.getUserInfo().optString("user_id"));
            assertNull(page());

            // Taken before the second login, so pass_realname_time, which closeRealName saves,
            // must be at or after it.
            long start = System.currentTimeMillis();
            BGLoginAction.requestLogin("realname0", "pw123456", false, (r, s) -> { });
            waitFor(() -> page() != null);
            pageBridge().closeRealName();
            idle();
            assertNull(page());
            assertTrue(Long.parseLong(BGSPHelper.loadCustom("pass_realname_time")) >= start);
        } finally {
            backend.setRealnameDefault(1);
        }
    }
}
