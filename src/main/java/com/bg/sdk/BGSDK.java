/*
 * Serves as the entry point a game calls. init stores the activity in BGSession, posts to
 * /v2/init, keeps the returned config and then passes the raw result on. login shows a login popup
 * on the main thread, loginOut clears the session and reopens login with the last listener, and
 * pay hands the order to BGPayManager. The static listener and window fields are shared between
 * these calls. init must run first, because login posts through the handler and uses the activity
 * that BGSession only gets from init.
 */
package com.bg.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGInitModel;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.login.ui.BGLoginNavigationView;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayManager;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK入口：初始化、登录、登出、支付
 */
public class BGSDK {
    /**
     * Kept so loginOut can reopen login with the callback the game last passed to login.
     */
    private static BGSDKListener loginListener;
    /**
     * The popup currently shown, or null; login closes an earlier one before opening another, so
     * at most one is tracked here.
     */
    private static BGPopWindow loginWindow;

    /**
     * 初始化SDK，拉取后台配置
     */
    public static void init(Activity activity, final BGSDKListener listener) {
        BGSession.init(activity);
        // The flag is set to yes only while the stored value equals the empty string, so an
        // existing value is never overwritten.
        if ("".equals(BGSPHelper.loadCustom("is_first_open_app"))) {
            BGSPHelper.saveCustom("is_first_open_app", "yes");
        }
        BGHttp.post("/v2/init", new HashMap<String, String>(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> resultInfo, String status) {
                // Only a 200 status parses data into BGInitModel and refreshes the session; on any
                // status the game's listener is still called afterwards with the raw result.
                if ("200".equals(status)) {
                    BGInitModel model = new BGGsonUtil().fromJson(resultInfo.get("data").toString(), BGInitModel.class);
                    BGSession.setInitModel(model);
                    // The ad flag is copied into preferences as well as being held in the session
                    // model.
                    BGSPHelper.saveCustom("is_show_ad", model.getIs_show_ad());
                    if (!TextUtils.isEmpty(model.getRecommend_url())) {
                        BGTipsManager.getInstance().showRecommend(model.getRecommend_url());
                    }
                }
                listener.onFinish(resultInfo, status);
            }
        });
    }

    /**
     * 显示登录界面，登录成功后关闭
     */
    public static void login(final BGSDKListener listener) {
        loginListener = listener;
        // Posted to the main thread because it creates and shows a window.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (loginWindow != null) {
                    loginWindow.closePopWin();
                }
                Activity activity = BGSession.getMainActivity();
                final BGPopWindow window = new BGPopWindow(activity, new BGLoginNavigationView(activity, new BGSDKListener() {
                    @Override
                    public void onFinish(final Map<String, Object> resultInfo, final String status) {
                        // A BGLoginInfo in info means success: the window closes and the switching
                        // flag set by loginOut is cleared. Any other value is shown as a toast and
                        // the window stays open for another try.
                        if (resultInfo.get("info") instanceof BGLoginInfo && loginWindow != null) {
                            loginWindow.closePopWin();
                            loginWindow = null;
                            BGSession.setSwitching(false);
                        } else if (!(resultInfo.get("info") instanceof BGLoginInfo)) {
                            BGLog.toast(String.valueOf(resultInfo.get("info")));
                        }
                        // 登录弹窗关闭之后再通知游戏
                        BGSession.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFinish(resultInfo, status);
                                }
                            }
                        });
                    }
                }), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // Stored before showing, so the success callback above can find and close this
                // exact window.
                loginWindow = window;
                window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * 登出并重新打开登录界面
     */
    public static void loginOut() {
        BGSession.setLoginInfo(null);
        BGSession.setSwitching(true);
        login(loginListener);
    }

    /**
     * Passes an empty string and an empty map as the extra arguments to performOrder.
     */
    public static void pay(BGOrderInfo orderInfo) {
        BGPayManager.getInstance().performOrder(orderInfo, "", new HashMap<String, String>());
    }
}
