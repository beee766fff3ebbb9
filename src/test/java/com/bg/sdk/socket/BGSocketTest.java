/*
 * Robolectric tests for the user centre web page's socket and red-point calls on the SDK's
 * JavaScript interface. userCentre() starts the game, opens the user centre on "find" and returns
 * the interface registered on its web view. Logging in through BGLoginAction opens the backend
 * socket. Socket events and replies reach the page as javascript: URLs, which pageGets waits for
 * by exact text.
 */
package com.bg.sdk.socket;

import android.webkit.WebView;

import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.common.web.BGJsInterface;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.usercenter.BGUserCenterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGSocketTest extends SdkTestSupport {

    private BGJsInterface userCentre() {
        startGame();
        BGUserCenterManager.getInstance().showUserCenter("find");
        idle();
        return (BGJsInterface) shadowOf(BGUserCenterManager.getInstance().getWebView())
                .getJavascriptInterface(BGJsInterface.INTERFACE_NAME);
    }

    private static void pageGets(String js) {
        WebView page = BGUserCenterManager.getInstance().getWebView();
        // Compares against the last loaded URL only, so the expected call must be the latest one
        // the page received.
        waitFor(() -> js.equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void messagesGoThroughTheBackendSocketToTheUserCentre() {
        BGJsInterface sdk = userCentre();
        backend.addAccount("socket01", "pwd123");
        final String[] status = {null};
        BGLoginAction.requestLogin("socket01", "pwd123", false, (result, code) -> status[0] = code);
        waitFor(() -> status[0] != null);
        // The callback's status for a good login is the string "200".
        assertEquals("200", status[0]);
        pageGets("javascript:onSocketConnect()");

        sdk.sendSocketMsg("{\"action\":\"getMsgRecord\",\"text\":\"hi\"}");
        // A getMsgRecord reply is passed to the page as a raw JSON object literal.
        pageGets("javascript:onSocketReceive({\"action\":\"getMsgRecord\",\"text\":\"hi\"})");
        sdk.sendSocketMsg("{\"action\":\"redPoint\",\"text\":\"it's\"}");
        // A redPoint reply is passed as a quoted string instead: its inner quotes are escaped and
        // the apostrophe is left as it is.
        pageGets("javascript:onSocketReceive(\"{\\\"action\\\":\\\"redPoint\\\",\\\"text\\\":\\\"it's\\\"}\")");

        // Closing the sockets on the backend side makes the page get its disconnect call.
        backend.closeSockets();
        pageGets("javascript:onSocketDisConnect()");
    }

    @Test
    public void redPointsAreKeptOnceEachInOrder() {
        BGJsInterface sdk = userCentre();
        // The red points live in a static list that outlives each test, so it is emptied first.
        BGWebSocketManager.Session.redPoints.clear();
        sdk.addFloatWinRedPoint("vip");
        sdk.addFloatWinRedPoint("vip");
        sdk.addFloatWinRedPoint("find");
        // Adding "vip" twice keeps one entry, and the list keeps first-added order, returned as a
        // JSON array string.
        assertEquals("[\"vip\",\"find\"]", sdk.getFloatWinRedPoint());
        sdk.removeFloatWinRedPoint("vip");
        assertEquals("[\"find\"]", sdk.getFloatWinRedPoint());
    }
}
