/*
 * Parses JSON text into an instance of the given class, using a new Gson each call.
 */
package com.bg.sdk.common;

import com.google.gson.Gson;

/**
 * JSON 解析
 */
public class BGGsonUtil {
    public <T> T fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
