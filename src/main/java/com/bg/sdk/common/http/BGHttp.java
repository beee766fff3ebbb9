/*
 * Sends form-encoded POST requests on a pool thread and hands the result to a listener on the main
 * thread. post merges device parameters with the caller's and builds the body. It resolves the
 * address through checkUrlDomain, reads the response with read and turns it into a code/msg/data
 * map with parse; deliver then posts the callback. Any exception becomes the failure map with code
 * "-1", and so does a body that is not JSON. Each request ends with one listener call on a map
 * holding code, msg and data.
 */
package com.bg.sdk.common.http;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bigun.http.ThreadPoolManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求
 */
public class BGHttp {

    /**
     * 完整地址原样返回，路径拼接开发域名或默认域名
     */
    public static String checkUrlDomain(String pathOrUrl) {
        // Anything starting with "http" (http or https) passes unchanged. A path such as
        // "/v2/user/login" gets REPLACE_DOMIN prepended when it is non-empty, otherwise DOMAIN.
        if (pathOrUrl.startsWith("http")) {
            return pathOrUrl;
        }
        return (BGUrl.REPLACE_DOMIN.length() > 0 ? BGUrl.REPLACE_DOMIN : BGUrl.DOMAIN) + pathOrUrl;
    }

    /**
     * 表单POST，结果在主线程回调，状态为接口返回的 code
     */
    public static void post(final String path, final Map<String, ?> params, final BGSDKListener listener) {
        // Device parameters go in first and caller params after, so a caller key overrides a
        // device field of the same name.
        final Map<String, Object> all = new HashMap<>(BGParamsHelper.deviceParams());
        all.putAll(params);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> result;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, Object> entry : all.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Key and value are URL-encoded as UTF-8, so "a b" becomes "a+b". A null
                        // value becomes the text "null" through String.valueOf.
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(checkUrlDomain(path)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Bodies of error statuses are parsed too, so the server's own code and msg
                    // reach the listener.
                    result = parse(read(conn));
                    conn.disconnect();
                } catch (Exception e) {
                    BGLog.e("请求失败：" + path + " " + e);
                    // getMessage may be null; String.valueOf then gives "null" as the message.
                    result = failure(String.valueOf(e.getMessage()));
                }
                // Sits outside the try, so the listener is reached after both success and failure.
                deliver(result, listener);
            }
        });
    }

    /**
     * 读取响应体（含错误响应）
     */
    public static String read(HttpURLConnection conn) throws java.io.IOException {
        // A status of 400 or above reads the error stream, which may be null. The loop then reads
        // nothing and returns "", which parse turns into the failure map.
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int len;
        while (in != null && (len = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, len);
        }
        return buffer.toString("UTF-8");
    }

    /**
     * {code, msg, data} 转为回调的 map
     */
    public static Map<String, Object> parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            Map<String, Object> result = new HashMap<>();
            // optString turns a numeric code 200 into "200", which is what callers compare
            // against.
            result.put("code", json.optString("code"));
            result.put("msg", json.optString("msg"));
            // Missing or non-object data becomes an empty JSONObject, so callers can cast it and
            // call opt methods without null checks.
            result.put("data", data == null ? new JSONObject() : data);
            return result;
        } catch (Exception e) {
            return failure("响应解析失败：" + e.getMessage());
        }
    }

    public static Map<String, Object> failure(String msg) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", "-1");
        result.put("msg", msg);
        result.put("data", new JSONObject());
        return result;
    }

    /**
     * 主线程回调
     */
    public static void deliver(final Map<String, Object> result, final BGSDKListener listener) {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The status argument is the same code string stored in the map.
                listener.onFinish(result, (String) result.get("code"));
            }
        });
    }
}
