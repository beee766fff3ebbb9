/*
 * A chainable holder for one payment order. create() returns an empty order, each setter stores
 * its value and returns the same instance, and the getters are what BGPayManager reads to build
 * the order request. String fields start as "" and currency starts as "CNY", so fields left unset
 * go out as empty strings. money starts at 0 and vipPay at false unless they are set.
 */
package com.bg.sdk.pay;

/**
 * 支付订单信息
 */
public class BGOrderInfo {
    private String tradeNo = "";      //游戏订单号
    private String roleName = "";     //角色名
    /**
     * Sent as its decimal string: 600 goes out as "600".
     */
    private int money;                //价格
    private String roleId = "";       //角色id
    private String productName = "";  //商品名
    private String roleLevel = "";    //角色等级
    private String serverId = "";     //服务器id
    private String serverName = "";   //服务器名
    private String productValue = ""; //商品面值
    private String notifyUrl = "";    //游戏服务回调地址
    /**
     * Sent as "true" or "false" in the vip parameter.
     */
    private boolean vipPay;           //是否大额（vip）支付
    private String custom = "";       //自定义参数
    /**
     * Sent as the currency parameter. It stays "CNY" unless setCurrency replaces it.
     */
    private String currency = "CNY";  //货币名称，默认人民币

    /**
     * Same as the constructor, but lets a call chain start with it:
     * BGOrderInfo.create().setTradeNo("A1").setMoney(600).
     */
    public static BGOrderInfo create() {
        return new BGOrderInfo();
    }

    public BGOrderInfo setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
        return this;
    }

    public BGOrderInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public BGOrderInfo setMoney(int money) {
        this.money = money;
        return this;
    }

    public BGOrderInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public BGOrderInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public BGOrderInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public BGOrderInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public BGOrderInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public BGOrderInfo setProductValue(String productValue) {
        this.productValue = productValue;
        return this;
    }

    public BGOrderInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public BGOrderInfo setVipPay(boolean vipPay) {
        this.vipPay = vipPay;
        return this;
    }

    public BGOrderInfo setCustom(String custom) {
        this.custom = custom;
        return this;
    }

    public BGOrderInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getMoney() {
        return money;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getProductValue() {
        return productValue;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public boolean isVipPay() {
        return vipPay;
    }

    public String getCustom() {
        return custom;
    }

    public String getCurrency() {
        return currency;
    }
}
