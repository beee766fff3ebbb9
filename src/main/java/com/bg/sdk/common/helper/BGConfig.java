/*
 * Holds string constants for SDK setup: an asset file name and the key names for the user
 * agreement URL and its flags.
 */
package com.bg.sdk.common.helper;

/**
 * SDK配置相关
 */
public class BGConfig {
    public static final String ASSET_FILE_NAME_CERT = "ApiCfg.json";
    // 用户服务协议链接 Key
    public static final String USER_AGREE_URL = "user_agree_url";

    public static final String IS_USE_USER_AGREE = "is_use_user_agree";
    public static final String IS_AUTHED_USER_AGREE = "IsAuthdUserAgreement";
}
