package com.bg.sdk.common.helper;

import android.graphics.Bitmap;
import android.util.Base64;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.http.BGHttp;
import com.bigun.http.ThreadPoolManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
        bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 上传图片（multipart/form-data）
     *
     * @param paramsJson   json对象形式的文本参数，无参数传"{}"
     * @param urlApi       上传接口
     * @param pathOrBase64 本地图片路径或图片的base64
     * @param listener     结果回调（主线程），status为返回的code
     */
    public static void uploadImg(final String paramsJson, final String urlApi, final String pathOrBase64, final BGSDKListener listener) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> result;
                HttpURLConnection conn = null;
                try {
                    //取得文件内容
                    byte[] bytes;
                    String fileName;
                    File file = pathOrBase64 == null ? null : new File(pathOrBase64);
                    if (file != null && file.isFile()) {
                        bytes = readAll(new FileInputStream(file));
                        fileName = file.getName();
                    } else {
                        bytes = decodeBase64(pathOrBase64);
                        fileName = "image.jpg";
                    }
                    if (bytes == null) {
                        result = new HashMap<>();
                        result.put("code", "-1");
                        result.put("msg", "文件不存在");
                        result.put("data", new JSONObject());
                        deliver(listener, result, "-1");
                        return;
                    }
                    JSONObject params = new JSONObject(paramsJson == null || paramsJson.trim().length() == 0 ? "{}" : paramsJson);

                    String boundary = "----BGFormBoundary" + System.currentTimeMillis();
                    conn = (HttpURLConnection) new URL(BGHttp.checkUrlDomain(urlApi)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    //文本参数
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        out.write(("--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + key + "\"\r\n"
                                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                                + params.opt(key) + "\r\n").getBytes("UTF-8"));
                    }
                    //图片文件
                    String type = URLConnection.guessContentTypeFromName(fileName);
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                            + "Content-Type: " + (type == null ? "image/jpeg" : type) + "\r\n\r\n").getBytes("UTF-8"));
                    out.write(bytes);
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.flush();
                    out.close();

                    int code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    String body = in == null ? "" : new String(readAll(in), "UTF-8");
                    BGLog.d("上传图片返回：" + code + " " + body);
                    result = BGHttp.parse(body);
                    deliver(listener, result, String.valueOf(result.get("code")));
                } catch (Exception e) {
                    BGLog.e("上传图片异常：" + e);
                    result = new HashMap<>();
                    result.put("code", "-1");
                    result.put("msg", e.getMessage() == null ? e.toString() : e.getMessage());
                    result.put("data", new JSONObject());
                    deliver(listener, result, "-1");
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    //base64解码，不是合法base64时返回null
    private static byte[] decodeBase64(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        int comma = s.indexOf("base64,");
        if (comma >= 0) {
            s = s.substring(comma + 7);
        }
        //只含base64字符；父目录存在的路径视为不存在的文件
        if (!s.matches("[A-Za-z0-9+/=\\s]+")) {
            return null;
        }
        File parent = new File(s).getParentFile();
        if (s.startsWith("/") && parent != null && parent.exists()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            return bytes.length > 0 ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void deliver(final BGSDKListener listener, final Map<String, Object> result, final String status) {
        if (listener == null) {
            return;
        }
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(result, status);
            }
        });
    }
}
