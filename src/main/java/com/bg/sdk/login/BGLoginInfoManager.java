/*
 * Keeps a most-recent-first history of account/password pairs as one JSON array string under a
 * single BGSPHelper key. Each change loads the whole list, edits it in memory and writes the whole
 * list back; nothing is cached between calls. In memory each entry is a one-key map from account
 * to password, and on disk it is an object with account and password fields.
 */
package com.bg.sdk.login;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.helper.BGSPHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地账号历史：JSON 数组存于 BGSPHelper 的 account_history，最新的在前
 */
public class BGLoginInfoManager {
    private static final String KEY = "account_history";

    /**
     * 读取历史账号，每项为 账号→密码 的单个键值对
     */
    public static List<Map<String, String>> loadAccountHistory() {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            String json = BGSPHelper.loadCustom(KEY);
            // An empty stored value gives an empty list. Any exception is caught below, so a bad
            // item partway through keeps the entries already read.
            if (json.length() == 0) {
                return list;
            }
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString yields "" for a missing field, so an item without a password is kept
                // with an empty one.
                list.add(entry(item.optString("account"), item.optString("password")));
            }
        } catch (Exception e) {
            BGLog.e("读取历史账号失败：" + e.getMessage());
        }
        return list;
    }

    /**
     * 保存账号：移到最前并更新密码
     */
    public static void saveLoginInfo(String account, String pwd) {
        List<Map<String, String>> list = loadAccountHistory();
        // Every entry with this account is dropped before the insert, so the account appears once
        // and first: history [b, a, c] plus a gives [a, b, c].
        remove(list, account);
        list.add(0, entry(account, pwd));
        save(list);
    }

    /**
     * 删除账号记录
     */
    public static void delLoginInfo(String account) {
        List<Map<String, String>> list = loadAccountHistory();
        remove(list, account);
        save(list);
    }

    private static Map<String, String> entry(String account, String pwd) {
        Map<String, String> map = new HashMap<>();
        map.put(account, pwd);
        return map;
    }

    /**
     * Walks backwards so that removing index i does not shift entries not yet checked; this
     * removes every match, duplicates included.
     */
    private static void remove(List<Map<String, String>> list, String account) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).containsKey(account)) {
                list.remove(i);
            }
        }
    }

    /**
     * Each single-key map becomes one JSON object, in list order. Exceptions are only logged, so
     * callers get no sign of a failed save.
     */
    private static void save(List<Map<String, String>> list) {
        try {
            JSONArray array = new JSONArray();
            for (Map<String, String> map : list) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    JSONObject item = new JSONObject();
                    item.put("account", entry.getKey());
                    item.put("password", entry.getValue());
                    array.put(item);
                }
            }
            BGSPHelper.saveCustom(KEY, array.toString());
        } catch (Exception e) {
            BGLog.e("保存历史账号失败：" + e.getMessage());
        }
    }
}
