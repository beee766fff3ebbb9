/*
 * Robolectric tests of the photo picker and image upload calls of BGJsInterface, run against the
 * user centre page that openUserCentre opens before each test. Results reach the page as
 * javascript: URLs loaded on its WebView, and pageCall waits for one naming the expected function
 * and parses its argument as JSON. The picker test checks the storage permission gate, the
 * selection limit, and the paths and Base64 images sent back. The upload test checks the fields
 * and file bytes the backend receives, for both path and Base64 sources, and the failure answers.
 * It counts uploads from a recorded start, because the backend list may already hold entries.
 */
package com.bg.sdk.common.helper;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.bg.sdk.SdkTestSupport;
import com.bg.sdk.backend.BackendStandIn;
import com.bg.sdk.common.web.BGJsInterface;
import com.bg.sdk.usercenter.BGUserCenterManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGPhotosTest extends SdkTestSupport {

    private WebView web;
    private BGJsInterface js;

    @Before
    public void openUserCentre() {
        startGame();
        BGUserCenterManager.getInstance().showUserCenter("user");
        idle();
        web = BGUserCenterManager.getInstance().getWebView();
        // A new bridge on the same WebView, so its answers load on the page the tests read.
        js = new BGJsInterface(web);
    }

    /** A new image in the device's media store; answers its DATA path. */
    private String mediaImage(String name) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private JSONObject pageCall(String function) throws Exception {
        // String.valueOf turns a null last URL into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:" + function));
        // the argument as the page's script reads it: an object, or a string literal holding one
        Object arg = new JSONTokener(shadowOf(web).getLastLoadedUrl().replaceAll("^javascript:\\w+\\(|\\)$", "")).nextValue();
        return arg instanceof JSONObject ? (JSONObject) arg : new JSONObject((String) arg);
    }

    @Test
    public void pickedPhotosReachThePageWithinTheLimit() throws Exception {
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            paths.add(mediaImage(name));
        }
        // Without storage permission, asking for up to 2 photos only shows a toast; no picker
        // opens, so there is no confirm button.
        js.getPhoto(2);
        idle();
        assertEquals("您没有打开存储权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, find("确定"));

        // With this permission granted, the same call opens the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        js.getPhoto(2);
        idle();
        // Clicks all three in order; with a limit of 2, the third must stay unchecked.
        for (String path : paths) {
            click(find(new File(path).getName()));
        }
        assertFalse(((CheckBox) find(new File(paths.get(2)).getName())).isChecked());
        click(find("确定"));
        JSONObject photos = pageCall("onAcceptPhoto");
        // The page gets the first two paths in click order, with one Base64 image for each.
        assertEquals(new JSONArray(paths.subList(0, 2)).toString(), photos.getJSONArray("imgUrls").toString());
        assertEquals(2, photos.getJSONArray("base64Imgs").length());
    }

    @Test
    public void uploadSendsParamsAndFileAndAnswersThePage() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/up.jpg");
        file.getParentFile().mkdirs();
        // A six-byte file; the test only checks that the same bytes arrive.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 0, 7, (byte) 0xFF, (byte) 0xD9});
        int before = backend.uploads().size();
        js.uploadImg("{\"uid\":\"7\"}", "/v2/upload", "http://androidimg" + file.getPath());
        JSONObject answer = pageCall("onUploadImgResult");
        BackendStandIn.Upload up = backend.uploads().get(before);
        assertEquals("7", up.fields.get("uid"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), up.file);
        // The answer's data.size equals the received byte count, 6 here.
        assertEquals(up.file.length, answer.getJSONObject("data").getInt("size"));

        // Loading a blank page clears the last URL, so the next pageCall cannot match the previous
        // answer.
        web.loadUrl("about:blank");
        String base64 = Base64.encodeToString(up.file, Base64.NO_WRAP);
        // Two-argument form: the image comes as Base64 in the params' imgs array, and the backend
        // must receive the decoded bytes.
        js.uploadImg("{\"imgs\":[\"" + base64 + "\"]}", "/v2/upload");
        pageCall("onUploadImgResult");
        assertArrayEquals(up.file, backend.uploads().get(before + 1).file);

        web.loadUrl("about:blank");
        // A missing file gets code -1 and no upload.
        js.uploadImg("{\"uid\":\"7\"}", "/v2/upload", "http://androidimg" + new File(activity.getCacheDir(), "none.jpg"));
        answer = pageCall("onUploadImgResult");
        assertEquals("-1", answer.getString("code"));

        // the app's own files stay on the device; a list without images does nothing
        web.loadUrl("about:blank");
        File own = new File(activity.getFilesDir(), "own.jpg");
        Files.write(own.toPath(), up.file);
        js.uploadImg("{}", "/v2/upload", "http://androidimg" + own.getPath());
        assertEquals("-1", pageCall("onUploadImgResult").getString("code"));
        // Params without imgs and no path upload nothing, so the count ends at before + 2: the
        // path upload and the Base64 upload.
        js.uploadImg("{}", "/v2/upload");
        idle();
        assertEquals(before + 2, backend.uploads().size());
    }
}
