/*
 * Keeps SDK-wide state in static fields: the main activity and its application context, a
 * main-thread handler, the init config, login data, a switching flag and lazily read domain
 * config. The context, activity and handler getters return null until init has run.
 */
package com.bg.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bg.sdk.common.helper.BGConfig;
import com.bg.sdk.login.BGLoginInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK运行时数据
 */
public class BGSession {
    private static Activity mainActivity;
    private static Context applicationContext;
    private static Handler mainHandler;
    /**
     * Starts as an empty model, so readers get zero flags before the init request succeeds; BGSDK
     * replaces it on a 200 response.
     */
    private static BGInitModel initModel = new BGInitModel();
    private static BGLoginInfo loginInfo;
    private static JSONObject userInfo;
    private static Map<String, Object> domainCfg;
    /**
     * Set by loginOut and cleared by BGSDK once a login succeeds.
     */
    private static boolean switching = false;

    public static void init(Activity activity) {
        mainActivity = activity;
        applicationContext = activity.getApplicationContext();
        // A handler on the main looper lets other classes post UI work from any thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static BGInitModel getInitModel() {
        return initModel;
    }

    public static void setInitModel(BGInitModel model) {
        initModel = model;
    }

    public static BGLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static void setLoginInfo(BGLoginInfo info) {
        loginInfo = info;
    }

    public static JSONObject getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(JSONObject info) {
        userInfo = info;
    }

    public static boolean isSwitching() {
        return switching;
    }

    public static void setSwitching(boolean isSwitching) {
        switching = isSwitching;
    }

    /**
     * 域名配置，首次调用时从 assets/ApiCfg.json 读取
     */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> getDomainCfg() {
        // The synchronized null check reads the asset at most once per process. An empty map is
        // assigned first, so a failed read leaves that empty map in place and is not retried.
        if (domainCfg == null) {
            domainCfg = new HashMap<>();
            try (InputStream in = applicationContext.getAssets().open(BGConfig.ASSET_FILE_NAME_CERT)) {
                // The buffer is sized by available() and filled with a single read, and only the
                // bytes actually read are decoded as UTF-8.
                byte[] bytes = new byte[in.available()];
                int read = in.read(bytes);
                domainCfg = new BGGsonUtil().fromJson(new String(bytes, 0, read, "UTF-8"), HashMap.class);
            } catch (Exception e) {
                BGLog.e("读取域名配置失败：" + e);
            }
        }
        return domainCfg;
    }
}
