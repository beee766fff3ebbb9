package com.bg.sdk;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BGSDKInitTest extends SdkTestSupport {

    @Test
    public void initBringsTheBackendFlagsIntoTheSession() {
        // is_show_ad is sent as a string, while the other two flags are sent as numbers.
        backend.initData().put("is_phone_reg", 0);
        backend.initData().put("is_must_realname", 1);
        backend.initData().put("is_show_ad", "0");
        startGame();
        assertEquals(0, BGSession.getInitModel().getIs_phone_reg());
        assertEquals(1, BGSession.getInitModel().getIs_visitor_reg());
        assertEquals(1, BGSession.getInitModel().getIs_must_realname());
        assertEquals("0", BGSPHelper.loadCustom("is_show_ad"));
        assertEquals("yes", BGSPHelper.loadCustom("is_first_open_app"));
        // The backend is shared by every test in the class, so the flags are put back to 1, 0 and
        // "1" after the checks.
        backend.initData().put("is_phone_reg", 1);
        backend.initData().put("is_must_realname", 0);
        backend.initData().put("is_show_ad", "1");
    }

    @Test
    public void aBackendThatIsDownAnswersMinusOne() throws Exception {
        startGame();
        int port;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Sends every following BGHttp request to that dead address.
        BGUrl.REPLACE_DOMIN = "http://127.0.0.1:" + port;
        final Map<String, Object> answer = new HashMap<>();
        BGHttp.post("/v2/init", new HashMap<String, String>(), (result, status) -> {
            answer.putAll(result);
            answer.put("status", status);
        });
        // The callback arrives later, so waitFor keeps running the main looper until a status is
        // recorded.
        waitFor(() -> answer.containsKey("status"));
        assertEquals("-1", answer.get("status"));
    }
}
