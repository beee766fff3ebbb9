/*
 * Callback through which SDK operations hand back a result map and a status string.
 */
package com.bg.sdk.common;

import java.util.Map;

/**
 * SDK回调
 */
public interface BGSDKListener {
    void onFinish(Map<String, Object> resultInfo, String status);
}
