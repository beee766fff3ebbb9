/*
 * Converts a bitmap to base64 and uploads an image as multipart form data on a thread pool.
 * uploadImg takes either a file path in shared storage or base64 text. It rejects a path to a
 * missing file or one outside shared storage, writes the text fields and then the image, and hands
 * the parsed reply or a failure to the listener through BGHttp.deliver.
 */
package com.bg.sdk.common.helper;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.http.BGHttp;
import com.bigun.http.ThreadPoolManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * 文件工具：图片转base64、图片上传
 */
public class BGFileHelper {

    /**
     * 图片转base64（不换行），null返回""
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG at quality 100, whatever format the bitmap came from; NO_WRAP keeps the
        // output on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 上传图片（multipart/form-data），结果在主线程回调，status为返回的code
     *
     * @param paramsJson   json对象形式的文本参数，无参数传"{}"
     * @param urlApi       上传接口
     * @param pathOrBase64 共享存储（相册）里的图片路径（以"/"开头）或图片的base64
     */
    public static void uploadImg(final String paramsJson, final String urlApi, final String pathOrBase64, final BGSDKListener listener) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The input is first tried as a path. Example: a missing /sdcard/DCIM/a.jpg
                    // whose DCIM folder exists fails below, while text with no existing parent
                    // directory goes on to be decoded as base64.
                    File file = new File(pathOrBase64);
                    // 目录存在而文件不存在才算路径；JPEG的base64以"/9j/"开头，不是路径
                    if (!file.isFile() && file.getParentFile() != null && file.getParentFile().isDirectory()) {
                        BGHttp.deliver(BGHttp.failure("文件不存在"), listener);
                        return;
                    }
                    // 只上传共享存储（相册）里的文件，应用私有文件不外传
                    if (file.isFile() && !file.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
                        BGHttp.deliver(BGHttp.failure("只能上传相册里的图片"), listener);
                        return;
                    }
                    // Base64.decode throws on text that is not valid base64, which lands in the
                    // catch and is reported as a failure.
                    byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : Base64.decode(pathOrBase64, Base64.DEFAULT);
                    String fileName = file.isFile() ? file.getName() : "image.jpg";

                    // The time-based boundary marks where each part starts; the closing marker
                    // adds two trailing dashes.
                    String boundary = "----BGFormBoundary" + System.currentTimeMillis();
                    HttpURLConnection conn = (HttpURLConnection) new URL(BGHttp.checkUrlDomain(urlApi)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    //文本参数
                    JSONObject params = new JSONObject(paramsJson);
                    // paramsJson must parse as a JSON object; each key becomes one text part, and
                    // nested values are written through their toString.
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                                + params.opt(key) + "\r\n").getBytes("UTF-8"));
                    }
                    //图片文件
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                            + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                    // The raw image bytes follow a part header that always says image/jpeg, even
                    // when the path names another format.
                    out.write(bytes);
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    // Closing the stream finishes the request body before the reply is read.
                    out.close();
                    BGHttp.deliver(BGHttp.parse(BGHttp.read(conn)), listener);
                    conn.disconnect();
                } catch (Exception e) {
                    // Failures from file reads through to network errors reach the listener as a
                    // failure carrying the exception text.
                    BGHttp.deliver(BGHttp.failure(String.valueOf(e)), listener);
                }
            }
        });
    }
}
