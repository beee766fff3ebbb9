/*
 * Holds the API base domain, a development domain consulted first by BGHttp.checkUrlDomain, and
 * the agreement page address.
 */
package com.bg.sdk.common.http;

/**
 * 接口地址
 */
public class BGUrl {
    public static final String DOMAIN = "https://sdk-api.example";
    /**
     * 非空时所有请求改用此域名（开发模式）
     */
    public static String REPLACE_DOMIN = "";
    public static final String URL_USER_AGREEMENT = "https://sdk-h5.example/h5/agreement";
}
