/*
 * A lazily created singleton that places payment orders. performOrder flattens a BGOrderInfo, the
 * pay way, the current user id and any extra params into one string map and posts it. If the
 * status is "200", it opens the returned pay_url in the shared BGWebview; any other status shows
 * the server's message as a toast.
 */
package com.bg.sdk.pay;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.ui.BGWebview;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付管理：下单并打开支付页面
 */
public class BGPayManager {
    private static BGPayManager instance;

    private BGPayManager() {
    }

    /**
     * Synchronized, so first calls that race still share one instance.
     */
    public static synchronized BGPayManager getInstance() {
        if (instance == null) {
            instance = new BGPayManager();
        }
        return instance;
    }

    /**
     * 下单，成功后在网页中打开支付地址
     *
     * @param order  订单信息
     * @param payWay 支付方式
     * @param params 额外参数（如 buy_type）
     */
    public void performOrder(BGOrderInfo order, String payWay, Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        map.put("trade_no", order.getTradeNo());
        map.put("money", String.valueOf(order.getMoney()));
        map.put("role_name", order.getRoleName());
        map.put("role_id", order.getRoleId());
        map.put("product_name", order.getProductName());
        map.put("role_level", order.getRoleLevel());
        map.put("server_id", order.getServerId());
        map.put("server_name", order.getServerName());
        map.put("product_value", order.getProductValue());
        map.put("notify_url", order.getNotifyUrl());
        map.put("currency", order.getCurrency());
        map.put("custom", order.getCustom());
        map.put("vip", String.valueOf(order.isVipPay()));
        map.put("pay_way", payWay);
        // With nobody logged in, user_id is sent as an empty string.
        map.put("user_id", BGSession.getLoginInfo() == null ? "" : BGSession.getLoginInfo().getUserId());
        // Applied last, so an extra param overrides a field of the same name: a "money" entry in
        // params replaces the order's value. params must not be null.
        map.putAll(params);
        BGHttp.post("/v2/pay/order", map, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> resultInfo, String status) {
                if ("200".equals(status)) {
                    // data is expected to be a JSONObject; a missing pay_url gives "".
                    String payUrl = ((JSONObject) resultInfo.get("data")).optString("pay_url");
                    BGLog.d("下单成功，打开支付页面：" + payUrl);
                    BGWebview.getInstance().show(payUrl, "1", null);
                } else {
                    BGLog.toast(String.valueOf(resultInfo.get("msg")));
                }
            }
        });
    }
}
