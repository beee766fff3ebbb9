/*
 * Holds the config returned by the init request, which Gson fills from fields whose names match
 * the JSON keys. It also tracks whether the current router value has been taken by the H5 side.
 */
package com.bg.sdk.common;

import com.bg.sdk.common.shortcut.bean.BGShortcutModel;

/**
 * 初始化接口返回的配置
 */
public class BGInitModel {
    /**
     * Flags are ints, so any field missing from the JSON stays 0, while string and object fields
     * stay null.
     */
    private int is_visitor_reg;
    private int is_phone_reg;
    private int is_tx_login;
    private int is_must_realname;
    private String privacy_url;
    private String protocal_url;
    private int is_user;
    private int is_customer;
    private int is_game;
    private int is_find;
    private int is_gift_package;
    private int is_news;
    private int is_vip;
    /**
     * Set to 1 once the router has been taken, and reset to 0 whenever a new router is stored.
     */
    private int is_get_router;
    private String router;
    private BGShortcutModel shortcut;
    /**
     * Kept as a string, matching the value BGSDK writes into preferences.
     */
    private String is_show_ad;
    private String recommend_url;

    public int getIs_visitor_reg() {
        return is_visitor_reg;
    }

    public int getIs_phone_reg() {
        return is_phone_reg;
    }

    public int getIs_tx_login() {
        return is_tx_login;
    }

    public int getIs_must_realname() {
        return is_must_realname;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public String getProtocal_url() {
        return protocal_url;
    }

    public int getIs_user() {
        return is_user;
    }

    public int getIs_customer() {
        return is_customer;
    }

    public int getIs_game() {
        return is_game;
    }

    public int getIs_find() {
        return is_find;
    }

    public int getIs_gift_package() {
        return is_gift_package;
    }

    public int getIs_news() {
        return is_news;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getIs_get_router() {
        return is_get_router;
    }

    /**
     * 路由已被H5取走
     */
    public void setRouterStatus() {
        is_get_router = 1;
    }

    public String getRouter() {
        return router;
    }

    /**
     * 新的路由，等待H5取走
     */
    public void setRouter(String router) {
        this.router = router;
        this.is_get_router = 0;
    }

    /**
     * Exposes the shortcut field under a different getter name; it is null when the JSON had no
     * shortcut object.
     */
    public BGShortcutModel getShortcutModel() {
        return shortcut;
    }

    public String getIs_show_ad() {
        return is_show_ad;
    }

    public String getRecommend_url() {
        return recommend_url;
    }
}
