/*
 * Wraps the login endpoints around BGHttp.post; every listener is called on the main thread with
 * the result map. Both login variants go through postLogin. On code "200", postLogin turns data
 * into a BGLoginInfo, stores it and the raw data in BGSession, optionally saves the credentials
 * and reconnects the socket. It also shows the real-name prompt when is_realname is 0. Other
 * requests pass through unchanged, except new-account, which copies account and password to the
 * top level.
 */
package com.bg.sdk.login;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.websocket.BGWebSocketManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录相关的网络请求
 */
public class BGLoginAction {

    /**
     * 账号密码登录；isLocal 表示密码来自本地历史记录
     */
    public static void requestLogin(final String account, final String pwd, boolean isLocal, final BGSDKListener listener) {
        // isLocal only changes this log line; the request is the same either way. The password is
        // not logged.
        BGLog.d("账号登录：" + account + (isLocal ? "（本地账号）" : ""));
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", pwd);
        //只保存账号登录的账号密码
        postLogin("/v2/user/login", params, true, listener);
    }

    /**
     * 手机号 + 验证码登录
     */
    public static void requestPhoneLogin(String phone, String code, final BGSDKListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        postLogin("/v2/user/phone_login", params, false, listener);
    }

    /**
     * 登录请求：成功时生成登录信息放入结果(info)并保存到会话，连接长连接，未实名则弹出实名认证
     */
    private static void postLogin(String path, final Map<String, String> params, final boolean saveAccount, final BGSDKListener listener) {
        BGHttp.post(path, params, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> result, String status) {
                // Compares against the string "200" because parse stores code with optString.
                if ("200".equals(status)) {
                    // parse always supplies a JSONObject here, empty when the response had no
                    // data; BGLoginInfo fields then stay null.
                    JSONObject data = (JSONObject) result.get("data");
                    BGLoginInfo info = BGLoginInfo.from(data);
                    // "info" is added to the same map the caller's listener receives.
                    result.put("info", info);
                    BGSession.setLoginInfo(info);
                    BGSession.setUserInfo(data);
                    if (saveAccount) {
                        // Credentials come from the request map, so the values saved are the ones
                        // that were sent.
                        BGLoginInfoManager.saveLoginInfo(params.get("account"), params.get("password"));
                    }
                    // Runs after every successful login and replaces any earlier socket.
                    BGWebSocketManager.getInstance().connect();
                    // A missing is_realname defaults to 1, so only an explicit 0 shows the prompt.
                    if (data.optInt("is_realname", 1) == 0) {
                        BGTipsManager.getInstance().showRealName();
                    }
                }
                // Called on both success and failure, after the side effects above.
                listener.onFinish(result, status);
            }
        });
    }

    /**
     * 发送短信验证码
     */
    public static void requestSendCode(String phone, BGSDKListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        BGHttp.post("/v2/user/send_code", params, listener);
    }

    /**
     * 一键注册：获取新账号，成功时结果中有 account、password
     */
    public static void requestNewAccount(final BGSDKListener listener) {
        // Sends only the common device parameters.
        BGHttp.post("/v2/user/new_account", new HashMap<String, String>(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> resultInfo, String status) {
                if ("200".equals(status)) {
                    JSONObject data = (JSONObject) resultInfo.get("data");
                    // optString gives "" when a field is missing.
                    resultInfo.put("account", data.optString("account"));
                    resultInfo.put("password", data.optString("password"));
                }
                listener.onFinish(resultInfo, status);
            }
        });
    }

    /**
     * 获取用户信息，结果中的 data 即用户信息
     */
    public static void requestUserInfo(String userId, String token, BGSDKListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        BGHttp.post("/v2/user/info", params, listener);
    }

    /**
     * 忘记密码：用验证码重置密码
     */
    public static void requestResetPwd(String phone, String code, String pwd, BGSDKListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", pwd);
        BGHttp.post("/v2/user/reset_pwd", params, listener);
    }
}
