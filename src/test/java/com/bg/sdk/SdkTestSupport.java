package com.bg.sdk;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.bg.sdk.backend.BackendStandIn;
import com.bg.sdk.common.BGInitModel;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGUrl;
import com.prisara.union.common.ITXSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in on this machine, a game activity with the SDK started on it,
 * waiting on the paused main looper, and looking at the windows the SDK puts on screen.
 */
public abstract class SdkTestSupport {
    private static final String[] SINGLETONS = {"com.bg.sdk.common.ui.BGUserAgreePopWindow",
            "com.bg.sdk.common.ui.BGToastView", "com.prisara.extend.common.ITXFloatWindowManager",
            "com.bg.sdk.common.ui.BGWebview", "com.bg.sdk.usercenter.BGUserCenterManager",
            "com.bg.sdk.common.BGTipsManager", "com.bg.sdk.common.BGMiniGameManager",
            "com.bg.sdk.common.download.BGDownloadManager", "com.bg.sdk.report.BGReportManager",
            "com.bg.sdk.common.websocket.BGWebSocketManager"};
    protected static BackendStandIn backend;
    protected Activity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The SDK's static state outlives a test in Robolectric's sandbox: every test starts from a new game. */
    @Before
    public void freshSdk() throws Exception {
        BGUrl.REPLACE_DOMIN = backend.url();
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        BGSession.setInitModel(new BGInitModel());
        BGSession.setLoginInfo(null);
        BGSession.setSwitching(false);
    }

    /** A game activity with the union host and BGSDK.init run against the backend. */
    protected Activity startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ITXSession.init(activity);
        final String[] status = {null};
        BGSDK.init(activity, (result, code) -> status[0] = code);
        waitFor(() -> status[0] != null);
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, giving background requests time to answer. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    protected static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    /** The shown view, topmost window first, whose id name is key (bg_...) or whose text is key. */
    protected static View find(String key) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String key) {
        if (!view.isShown()) {
            return null;
        }
        boolean match = key.startsWith("bg_") ? view.getId() == BGUIHelper.ID(key)
                : view instanceof TextView && key.equals(((TextView) view).getText().toString());
        if (match) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void type(String id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** Every shown text and page address under view, as a person would read the window. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof WebView) {
            texts.add("网页 " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
