/*
 * Robolectric tests of many BiguoSDK bridge methods: session and init data, role and device info,
 * reports, image saving, clipboard, sharing, links and other apps, full screen, the date picker
 * and clearing cache or data. page() opens an SDK page at the backend's /v2/h5/user, keeps its
 * view in web and answers the object registered there as BiguoSDK, so calls go through the
 * instance the page's script reaches. values and report turn JSON fields and backend reports into
 * short strings the asserts compare. Backend settings and the BGUrl.REPLACE_DOMIN static that a
 * test changes are put back, so later tests see the defaults.
 */
package com.bg.sdk.common.web;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.DatePicker;
import android.webkit.WebView;

import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSDCardHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGWebview;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfoManager;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGJsInterfaceTest extends SdkTestSupport {
    private WebView web;

    /** A page the SDK opens, and the BiguoSDK object it sees. */
    private BGJsInterface page() {
        startGame();
        BGWebview.getInstance().show(backend.url() + "/v2/h5/user", "0", null);
        idle();
        web = (WebView) find("bg_webview");
        return (BGJsInterface) shadowOf(web).getJavascriptInterface("BiguoSDK");
    }

    private static String values(JSONObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // opt answers null for a missing key, which is appended as "null"; substring(1) drops
            // the leading space, so keys a and b give "1 x".
            sb.append(' ').append(o.opt(key));
        }
        return sb.substring(1);
    }

    private static Map<String, String> report(String type) {
        Map<String, String> found = null;
        for (Map<String, String> r : backend.reports()) {
            // Keeps the last report of the type, so a later one wins; null if none matches.
            found = type.equals(r.get("data_type")) ? r : found;
        }
        return found;
    }

    @Test
    public void sessionRoleDeviceInitAndReportCalls() throws Exception {
        backend.initData().put("is_vip", 0);
        BGJsInterface js;
        try {
            js = page();
        } finally {
            backend.initData().put("is_vip", 1);
        }
        // True only on the first call; the flag is stored, so the second call answers false.
        assertTrue(js.isFirstOpenApp());
        assertFalse(js.isFirstOpenApp());
        // With is_vip set to 0 in the init data, vip is false while user and news stay true.
        assertEquals("false true true", values(new JSONObject(js.getSDKInitData()), "vip", "user", "news"));
        assertTrue(js.isDevMode());
        // isDevMode depends on this static; an empty value makes it false, and it is set back to
        // the backend URL right after.
        BGUrl.REPLACE_DOMIN = "";
        assertFalse(js.isDevMode());
        BGUrl.REPLACE_DOMIN = backend.url();

        // Before login, token, tx_id and account are empty and is_must_realname is 0, so the
        // joined string is three spaces and 0.
        assertEquals("   0", values(new JSONObject(js.getUserInfo()), "token", "tx_id", "account", "is_must_realname"));
        backend.addAccount("jsuser", "pw1");
        BGLoginAction.requestLogin("jsuser", "pw1", false, (result, status) -> { });
        waitFor(() -> BGSession.getLoginInfo() != null);
        JSONObject user = new JSONObject(js.getUserInfo());
        assertEquals("jsuser", user.getString("account"));
        assertFalse(user.getString("token").isEmpty());
        // The page's token is the login's authorize code and tx_id its user id.
        assertEquals(BGSession.getLoginInfo().getAuthorizeCode() + " " + BGSession.getLoginInfo().getUserId(),
                values(user, "token", "tx_id"));

        // Empty until a role is reported.
        assertEquals("", js.getGameRoleInfo());
        BGReportManager.getInstance().reportGameRole(BGDataEntity.create().setDataType(2).setRoleName("r")
                .setRoleId("9").setRoleLevel("3").setServerId("1").setServerName("s1"));
        // The server name s1 is answered as server_key, the data type as dataType, and gameName
        // comes from the app.
        assertEquals("r 9 3 1 s1 2 示例游戏", values(new JSONObject(js.getGameRoleInfo()),
                "role_name", "role_id", "role_level", "server_id", "server_key", "dataType", "gameName"));

        js.addTempParams("{\"a\":\"1\"}");
        // JSON params merge as top-level keys, while text that is not JSON is kept under custom.
        js.addTempParams("x");
        assertEquals("1 x", values(new JSONObject(js.getDeviceParams()), "a", "custom"));

        js.reportLog(3, "note");
        // The one-argument form reports an empty ext.
        js.reportLog(4);
        waitFor(() -> report("3") != null && report("4") != null);
        assertEquals("note", report("3").get("ext"));
        assertEquals("", report("4").get("ext"));
    }

    @Test
    public void saveImageWritesBase64AndNetImages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BGJsInterface js = page();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 JPEG, sent as Base64 in img_url.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        js.saveImage(new JSONObject().put("img_url", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).toString());
        idle();
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        // A Base64 save writes one file in the SDK folder and one in DCIM.
        assertEquals(1, new File(BGSDCardHelper.FOLDER_PATH).list().length);
        assertEquals(1, dcim.list().length);
        idleFor(10);
        js.saveImage("{\"img_url\":\"" + backend.url() + "/files/icon.png\"}");
        // The network image is saved after it is fetched, so the test waits for the toast before
        // counting files.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("图片保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, dcim.list().length);
    }

    @Test
    public void clipboardShareUrlAndApps() {
        BGJsInterface js = page();
        js.copyText("code-123");
        idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        js.shareGame("{\"content\":\"come play\"}");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the intent wrapped inside the chooser.
        assertEquals("come play", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        js.openUrl("https://example.com/a?b=1");
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/a?b=1", view.getAction() + " " + view.getData());

        js.openApp("com.other.game");
        idle();
        // An app not installed gets a toast and starts nothing.
        assertEquals("你还没有安装此应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.game";
        pm.installPackage(info);
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // openApp needs the package, an activity and a MAIN/LAUNCHER filter to find the app's
        // launch target.
        pm.addIntentFilterForActivity(main, launcher);
        js.openApp("com.other.game");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void fullScreenAndDatePicker() {
        BGJsInterface js = page();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        web.setX(10);
        web.setY(20);
        // Full screen forces portrait and sizes the view to the short side by the long side at
        // 0,0.
        js.fullScreen(1);
        idle();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(Math.min(m.widthPixels, m.heightPixels) + "x" + Math.max(m.widthPixels, m.heightPixels) + " 0.0,0.0",
                geometry());
        js.fullScreen(0);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Leaving full screen restores landscape, MATCH_PARENT (-1) sizes and the earlier 10,20
        // position.
        assertEquals("-1x-1 10.0,20.0", geometry());

        js.getDate("2024-05-06");
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // DatePicker months count from 0, so 2024-05-06 shows month 4.
        assertEquals("2024-4-6", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        dialog.updateDate(2024, 6, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The page gets the month plus one: updateDate(2024, 6, 1) reports 2024,7,1.
        assertEquals("javascript:onDateSelect(2024,7,1)", shadowOf(web).getLastLoadedUrl());
    }

    private String geometry() {
        return web.getLayoutParams().width + "x" + web.getLayoutParams().height + " " + web.getX() + "," + web.getY();
    }

    @Test
    public void clearCacheAndClearData() throws Exception {
        BGJsInterface js = page();
        File dir = new File(activity.getCacheDir(), "web/x");
        dir.mkdirs();
        new File(dir, "a.tmp").createNewFile();
        new File(activity.getCacheDir(), "b.tmp").createNewFile();
        js.clearCache();
        // Both the nested folder and the top-level file are gone, leaving the cache directory
        // empty.
        assertEquals(0, activity.getCacheDir().list().length);

        BGLoginInfoManager.saveLoginInfo("u1", "p1");
        assertEquals(1, BGLoginInfoManager.loadAccountHistory().size());
        js.clearData();
        assertTrue(BGLoginInfoManager.loadAccountHistory().isEmpty());
        // clearData drops account history and the first-open flag, which then loads as "".
        assertEquals("", BGSPHelper.loadCustom("is_first_open_app"));
    }
}
