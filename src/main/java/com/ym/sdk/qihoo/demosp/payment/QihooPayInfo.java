/*
 * Plain mutable holder of one payment's details, all as strings. Setters fill it and getters or
 * toString read it back; nothing here checks or converts the values.
 */
package com.ym.sdk.qihoo.demosp.payment;

/**
 * What a payment is for and who pays it, handed to the pay screen.
 */
public class QihooPayInfo {
    private String qihooUserId;
    /**
     * moneyAmount, exchangeRate and notifyUri have setters only, so outside the class they can be
     * read only through toString.
     */
    private String moneyAmount;
    private String exchangeRate;
    private String productName;
    private String productId;
    private String notifyUri;
    private String appName;
    private String appUserName;
    private String appUserId;
    private String appExt1;
    private String appExt2;
    private String appOrderId;

    public String getQihooUserId() {
        return qihooUserId;
    }

    public void setQihooUserId(String qihooUserId) {
        this.qihooUserId = qihooUserId;
    }

    public void setMoneyAmount(String moneyAmount) {
        this.moneyAmount = moneyAmount;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setNotifyUri(String notifyUri) {
        this.notifyUri = notifyUri;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUserName() {
        return appUserName;
    }

    public void setAppUserName(String appUserName) {
        this.appUserName = appUserName;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getAppExt1() {
        return appExt1;
    }

    public void setAppExt1(String appExt1) {
        this.appExt1 = appExt1;
    }

    public String getAppExt2() {
        return appExt2;
    }

    public void setAppExt2(String appExt2) {
        this.appExt2 = appExt2;
    }

    public String getAppOrderId() {
        return appOrderId;
    }

    public void setAppOrderId(String appOrderId) {
        this.appOrderId = appOrderId;
    }

    @Override
    public String toString() {
        // Prints every field, including user ids and names, with null for any field never set.
        return "QihooPayInfo{"
                + "qihooUserId=" + qihooUserId
                + ", moneyAmount=" + moneyAmount
                + ", exchangeRate=" + exchangeRate
                + ", productName=" + productName
                + ", productId=" + productId
                + ", notifyUri=" + notifyUri
                + ", appName=" + appName
                + ", appUserName=" + appUserName
                + ", appUserId=" + appUserId
                + ", appExt1=" + appExt1
                + ", appExt2=" + appExt2
                + ", appOrderId=" + appOrderId
                + "}";
    }
}
