/*
 * Holds the user fields of a successful login response. Gson fills them from the data object's
 * JSON text by matching the snake_case field names.
 */
package com.bg.sdk.login;

import com.bg.sdk.common.BGGsonUtil;

import org.json.JSONObject;

/**
 * 登录成功后的用户信息
 */
public class BGLoginInfo {
    private String user_id;
    private String token;
    private String account;
    private String ad_position_id;

    /**
     * 由登录接口返回的 data 生成
     */
    public static BGLoginInfo from(JSONObject data) {
        // The JSONObject is turned into text and parsed again; fields absent from data stay null.
        return new BGGsonUtil().fromJson(data.toString(), BGLoginInfo.class);
    }

    public String getUserId() {
        return user_id;
    }

    /**
     * 授权码即 token
     */
    public String getAuthorizeCode() {
        // Returns the token field under a different name.
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getAdPositionId() {
        return ad_position_id;
    }
}
