/*
 * Robolectric tests for the extension's floating window: a web popup loaded from URL with an
 * ItxSDK interface, plus a tip icon that opens it. open() runs initFloatWindow then
 * showFloatWindow and returns the popup's web view. Showing dims the activity window to alpha 0.18
 * and routes the page through updateRouter; closing restores alpha 1. Other tests cover the tip's
 * animation frames read from assets, dropped pay and upload calls, reloads after load errors,
 * image saving and destroy.
 */
package com.prisara.extend;

import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.common.helper.BGSDCardHelper;
import com.prisara.extend.common.ITXFloatWindowManager;
import com.prisara.extend.ui.ITXTipView;
import com.prisara.extend.web.ITXJsInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ITXFloatWindowTest extends SdkTestSupport {
    private static final String URL = "https://sdk-h5.example/h5/";

    private WebView open() {
        startGame();
        ITXUnionExtendSDK.initFloatWindow();
        ITXUnionExtendSDK.showFloatWindow();
        idle();
        return (WebView) find("bg_webview");
    }

    private float alpha() {
        // Read from the window attributes, where showing the popup sets the dim and closing
        // restores it.
        return activity.getWindow().getAttributes().alpha;
    }

    /**
     * Returns the first ITXTipView among the decor view's direct children, or null if none is
     * attached.
     */
    private View tip() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ITXTipView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void initLoadsThePageWithItxSdkAndShowDimsAndRoutes() {
        WebView page = open();
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("ItxSDK") instanceof ITXJsInterface);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(0.18f, alpha(), 0.001f);
        // A plain show routes the page to 'advance'.
        assertEquals("javascript:updateRouter('advance')", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void theTipIconOpensThePopupOnItsRouter() {
        startGame();
        ITXUnionExtendSDK.initFloatWindow();
        // The tip alone shows the icon, not the popup; tapping the icon hides it and opens the
        // popup on the tip's route.
        ITXFloatWindowManager.getInstance().showTipView("vip");
        idle();
        View tip = tip();
        assertTrue(tip.isShown());
        assertNull(find("bg_webview"));
        click(tip);
        assertEquals(View.GONE, tip.getVisibility());
        WebView page = (WebView) find("bg_webview");
        assertEquals("javascript:updateRouter('vip')", shadowOf(page).getLastEvaluatedJavascript());

        ITXFloatWindowManager.getInstance().close();
        ITXFloatWindowManager.getInstance().showTipView("it's");
        idle();
        // A second tip after close reuses the same icon view.
        assertSame(tip, tip());
        click(tip);
        // An apostrophe in the route is escaped as \' inside the single-quoted JavaScript
        // argument.
        assertEquals("javascript:updateRouter('it\\'s')", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void aFolderAmongTheTipsFramesIsSkipped() throws Exception {
        startGame();
        File apk = File.createTempFile("game", ".apk");
        // Builds an apk holding one file and one folder entry under assets/res, then feeds its
        // AssetManager to the tip through a wrapped context.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/res/frame1.png"));
            out.write(new byte[]{1, 2, 3});
            out.putNextEntry(new ZipEntry("assets/res/more/"));
        }
        AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        ITXTipView tip = new ITXTipView(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        // Only the file becomes a frame; the folder entry is skipped.
        assertEquals(1, ((AnimationDrawable) tip.getDrawable()).getNumberOfFrames());
    }

    @Test
    public void anOrderWithoutWholeMoneyAndAnUploadWithoutImagesAreDropped() {
        WebView page = open();
        ITXJsInterface itx = (ITXJsInterface) shadowOf(page).getJavascriptInterface("ItxSDK");
        int uploads = backend.uploads().size();
        int orders = Collections.frequency(backend.requestPaths(), "/v2/pay/order");
        // Money that is not whole, and missing money, stop the order before any request, and an
        // upload body with no images is not sent, so both counts stay the same.
        itx.pay("{\"tradeNo\":\"T9\",\"money\":\"6.5\",\"pay_way\":\"alipay\"}");
        itx.pay("{\"tradeNo\":\"T9\",\"pay_way\":\"alipay\"}");
        itx.uploadImg("{}", "/v2/upload");
        idle();
        assertEquals(uploads, backend.uploads().size());
        assertEquals(orders, Collections.frequency(backend.requestPaths(), "/v2/pay/order"));
    }

    /** The page has moved on to news when a load error of the main frame or of a sub frame comes in. */
    private static void loadFails(WebView page, boolean mainFrame) {
        // Loads news first so the failing request is for the page currently shown.
        page.loadUrl(URL + "news");
        // Calls the web view client's error callback directly, with a request built here whose
        // main-frame flag comes from the argument.
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(URL + "news"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        });
        idle();
    }

    @Test
    public void aFailedLoadReloadsUntilClosedAndDestroyDropsThePopup() {
        WebView page = open();
        loadFails(page, false);
        // A sub-frame error leaves the page where it is; a main-frame error reloads the base URL.
        assertEquals(URL + "news", shadowOf(page).getLastLoadedUrl());
        loadFails(page, true);
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());

        ITXFloatWindowManager.getInstance().close();
        // the page's load result comes in from another thread after the close was queued
        ITXFloatWindowManager.getInstance().loadUrlFinished(false);
        idle();
        assertNull(find("bg_webview"));
        assertEquals(1f, alpha(), 0.001f);
        loadFails(page, true);
        // Once closed, a main-frame error no longer triggers a reload.
        assertEquals(URL + "news", shadowOf(page).getLastLoadedUrl());
        ITXUnionExtendSDK.showFloatWindow();
        idle();
        // Showing again reuses the same web view.
        assertSame(page, find("bg_webview"));

        // After destroy, show finds nothing to display until init is run again.
        ITXUnionExtendSDK.destroyFloatWindow();
        ITXUnionExtendSDK.showFloatWindow();
        idle();
        assertNull(find("bg_webview"));
    }

    @Test
    public void itxSdkSavesImagesToTheSdkFolderAndClosesTheFloatWindow() throws Exception {
        WebView page = open();
        ITXJsInterface itx = (ITXJsInterface) shadowOf(page).getJavascriptInterface("ItxSDK");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 4×4 bitmap compressed to JPEG and sent Base64 without line breaks as img_url.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        itx.saveImage(new JSONObject().put("img_url", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).toString());
        idle();
        for (File folder : new File[]{new File(BGSDCardHelper.FOLDER_PATH),
                new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM)}) {
            // The saved file must exist and be non-empty in both the SDK folder and DCIM, named by
            // the pattern with a numeric part.
            File[] saved = folder.listFiles((dir, name) -> name.matches("示例游戏_\\d+\\.jpg"));
            assertTrue(folder.toString(), saved != null && saved.length > 0 && saved[0].length() > 0);
        }

        // closeInAndroid closes the popup and restores the window alpha, just as close does.
        itx.closeInAndroid();
        idle();
        assertNull(find("bg_webview"));
        assertEquals(1f, alpha(), 0.001f);
    }
}
