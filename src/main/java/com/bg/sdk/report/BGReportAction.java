/*
 * Turns one BGDataEntity and the current user id into string parameters and posts them to
 * /v2/report. The result is only logged; nothing is returned or retried.
 */
package com.bg.sdk.report;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据上报请求
 */
public class BGReportAction {

    /**
     * 上报数据，ext为空时带上本地保存的 error_<type> 备注
     */
    public static void reportActionLog(BGDataEntity entity) {
        String ext = entity.getExt();
        // Used only when the entity's ext is empty: data type 3 reads key "error_3".
        if (ext.length() == 0) {
            ext = BGSPHelper.loadCustom("error_" + entity.getDataType());
        }
        // With nobody logged in, user_id is sent as an empty string.
        String userId = BGSession.getLoginInfo() == null ? "" : BGSession.getLoginInfo().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("data_type", String.valueOf(entity.getDataType()));
        params.put("ext", ext);
        params.put("role_name", entity.getRoleName());
        params.put("role_id", entity.getRoleId());
        params.put("role_level", entity.getRoleLevel());
        params.put("server_id", entity.getServerId());
        params.put("server_name", entity.getServerName());
        params.put("create_time", entity.getDataCreateTime());
        params.put("user_id", userId);
        BGHttp.post("/v2/report", params, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> resultInfo, String status) {
                BGLog.d("数据上报结果：" + status + " " + resultInfo);
            }
        });
    }
}
