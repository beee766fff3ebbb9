/*
 * Robolectric tests for the pay calls that the shop page makes on the SDK's BiguoSDK JavaScript
 * object. page() starts the game, opens the shop URL in BGWebview and returns the interface object
 * that Robolectric recorded for it. The tests call pay or vipPay on it directly, then check the
 * backend's order records, its request log and the URL the web view loads next.
 */
package com.bg.sdk.pay;

import android.webkit.WebView;

import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.common.ui.BGWebview;
import com.bg.sdk.common.web.BGJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGPayTest extends SdkTestSupport {
    /**
     * A complete order, with money as the string "600"; the tests build broken variants from it by
     * plain text replacement.
     */
    private static final String ORDER = "{\"tradeNo\":\"T1\",\"money\":\"600\",\"roleName\":\"r\",\"roleId\":\"9\","
            + "\"productName\":\"60 gems\",\"roleLevel\":\"3\",\"serverId\":\"1\",\"serverName\":\"s1\","
            + "\"productValue\":\"60\",\"notifyUrl\":\"\",\"currency\":\"\",\"custom\":\"c\",\"pay_way\":\"alipay\",\"isBig\":false}";
    private static final String SHOP = "/v2/h5/shop";

    /** The shop page the SDK opens, and the BiguoSDK object it sees. */
    private BGJsInterface page() {
        startGame();
        BGWebview.getInstance().show(backend.url() + SHOP, "0", null);
        idle();
        return (BGJsInterface) shadowOf((WebView) find("bg_webview")).getJavascriptInterface("BiguoSDK");
    }

    private static String shownUrl() {
        return shadowOf((WebView) find("bg_webview")).getLastLoadedUrl();
    }

    @Test
    public void payLeavesTheOrderOnTheBackendAndOpensItsPayPage() {
        BGJsInterface js = page();
        js.pay(ORDER);
        // The page leaves the shop URL once the order is placed.
        waitFor(() -> !shownUrl().endsWith(SHOP));
        Map<String, String> order = backend.orders().get("T1");
        StringBuilder fields = new StringBuilder();
        for (String key : new String[]{"money", "pay_way", "buy_type", "vip", "status", "role_id", "product_name",
                "server_name", "custom", "currency"}) {
            fields.append(order.get(key)).append('|');
        }
        // Fields joined with '|' so one assertion covers them all; the empty currency in ORDER is
        // stored as CNY and vip is false for pay.
        assertEquals("600|alipay|1|false|unpaid|9|60 gems|s1|c|CNY|", fields.toString());
        assertEquals(backend.url() + "/v2/h5/pay?order_id=" + order.get("order_id"), shownUrl());

        // vipPay uses the same tradeNo, so the backend replaces T1's record with a new map; the
        // wait is for that new object.
        js.vipPay(ORDER);
        waitFor(() -> backend.orders().get("T1") != order);
        assertEquals("true", backend.orders().get("T1").get("vip"));
    }

    @Test
    public void aBodyThatIsNotJsonDoesNothingAndARefusedOrderToastsTheBackendsMessage() {
        BGJsInterface js = page();
        // Counts order requests made so far, so the check below covers only these four calls.
        int before = Collections.frequency(backend.requestPaths(), "/v2/pay/order");
        js.pay("not json");
        js.pay(ORDER.replace("\"600\"", "\"6.5\""));
        js.vipPay(ORDER.replace("\"money\":\"600\",", ""));
        js.pay(ORDER.replace("\"600\"", "\"0\"").replace("T1", "T0"));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("订单金额错误", ShadowToast.getTextOfLatestToast());
        // Only one of the four calls reaches the order endpoint: the non-JSON body, the 6.5 money
        // and the missing money are dropped in the SDK. The zero-money order is refused by the
        // backend, its message is toasted, no T0 record is kept and the page stays on the shop.
        assertEquals(before + 1, Collections.frequency(backend.requestPaths(), "/v2/pay/order"));
        assertNull(backend.orders().get("T0"));
        assertEquals(backend.url() + SHOP, shownUrl());
    }
}
