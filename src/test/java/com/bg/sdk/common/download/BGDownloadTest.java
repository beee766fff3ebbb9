/*
 * Robolectric tests of APK download, install and desktop shortcut features reached through
 * BGJsInterface and BGApkHelper. The download test serves a seeded 100 KiB file at a throttled
 * rate and pauses once progress is non-zero. It then changes the served file and resumes, so a
 * matching finished file proves the download continued from its partial file. It also checks that
 * installApk widens the file's permissions and starts a package view through a file provider
 * address, and that a missing path only shows a toast. The shortcut test logs in first, because
 * the pinned shortcut's address carries the user id.
 */
package com.bg.sdk.common.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.webkit.WebView;

import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.web.BGJsInterface;
import com.bg.sdk.login.BGLoginAction;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGDownloadTest extends SdkTestSupport {

    @Test
    public void pausedDownloadResumesFromItsPartAndInstalls() throws Exception {
        startGame();
        BGJsInterface js = new BGJsInterface(new WebView(activity));
        byte[] apk = new byte[100 * 1024];
        // Seed 7 makes the bytes the same on every run.
        new Random(7).nextBytes(apk);
        backend.putFile("app.apk", apk);
        // Slows serving so the pause lands mid-file; the finally block sets 0 again so other tests
        // are not throttled.
        backend.setFileRate(20000);
        try {
            js.downloadApk(backend.url() + "/files/app.apk", "w1", "com.demo.app");
            // The regex needs a progress value starting with 1 to 9, so 0 does not match but 5 or
            // 37 does, meaning some data has arrived.
            waitFor(() -> js.getAllDownInfo().matches(".*\"progress\":[1-9].*"));
            js.pause("com.demo.app");
            waitFor(() -> js.getAllDownInfo().contains("\"status\":\"pause\""));
        } finally {
            backend.setFileRate(0);
        }
        // getAllDownInfo answers a JSON array; entry 0 is this download, and its path is the
        // partial file on disk.
        File file = new File(new JSONArray(js.getAllDownInfo()).getJSONObject(0).getString("path"));
        long part = file.length();
        // Strictly between empty and whole, proving the pause stopped mid-file.
        assertTrue(part > 0 && part < apk.length);
        // the server's copy changes while paused: a download that started again would take the new first byte
        byte[] changed = apk.clone();
        changed[0]++;
        backend.putFile("app.apk", changed);
        js.keepOn("com.demo.app");
        waitFor(() -> js.getAllDownInfo().contains("\"status\":\"done\""));
        // Since part > 0, byte 0 was fetched before the change; equality with the original shows
        // the resume kept that byte and did not fetch again from the start.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(js.getAllDownInfo().contains("\"progress\":100"));

        // Starts from owner-only access so the change installApk makes can be seen.
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
        js.installApk(file.getPath());
        idle();
        // The mode may change after installApk returns, so the test waits for any change before
        // checking the exact value.
        waitFor(() -> !"rw-------".equals(mode(file)));
        assertEquals("rw-r--r--", mode(file));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The address is the provider authority, the root name "file", then the absolute path.
        assertEquals("content://com.bg.demo.bg.fileprovider/file" + file.getAbsolutePath(), install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The provider resolves the address to the whole file, 102400 bytes.
        assertEquals(apk.length, activity.getContentResolver().openInputStream(install.getData()).available());

        // A path that does not exist gets the toast and starts no install.
        js.installApk(file.getPath() + ".missing");
        idle();
        assertEquals("所传递的文件不存在，或者未下载完成", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Answers a string such as rw-r--r--; a read failure becomes an AssertionError so the test
     * fails there.
     */
    private static String mode(File file) {
        try {
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void shortcutIsPinnedWithTheLoginInItsAddress() {
        startGame();
        backend.addAccount("shortcut1", "pw123456");
        BGLoginAction.requestLogin("shortcut1", "pw123456", false, (r, s) -> { });
        waitFor(() -> BGSession.getLoginInfo() != null);
        ShortcutManager manager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
        BGApkHelper.createShortcut(activity, null);
        waitFor(() -> !manager.getPinnedShortcuts().isEmpty());
        ShortcutInfo pin = manager.getPinnedShortcuts().get(0);
        assertEquals("com.bg.demo.shortcut", pin.getId());
        assertEquals("示例游戏", pin.getShortLabel().toString());
        // The shortcut opens the backend's /play with the logged-in user id as tx_id and a fixed
        // ad_position_id of 8001.
        assertEquals(backend.url() + "/play?tx_id=" + BGSession.getLoginInfo().getUserId() + "&ad_position_id=8001",
                pin.getIntent().getDataString());
        // The shortcut's icon is fetched from the backend.
        assertTrue(backend.requestPaths().contains("/files/icon.png"));
        idle();
        // The progress toast must have appeared at some point, and the success toast is the
        // latest.
        assertTrue(ShadowToast.showedToast("正在添加快捷方式到桌面..."));
        assertEquals("快捷方式添加成功", ShadowToast.getTextOfLatestToast());
    }
}
