/*
 * Static holder for the host's settings, read back through the getters. init sets the partner id
 * and base URL together. dynamicVail stays false and collectUrl keeps its default until their
 * setters run. No value is checked, so whatever init receives is returned unchanged.
 */
package com.velnetor.tools;

/**
 * The host's settings: set them before the wallet is opened.
 */
public class JrmfClient {
    private static String partnerId;
    private static String baseUrl;
    private static boolean dynamicVail;
    /**
     * Default collection address, used until setCollectUrl replaces it.
     */
    private static String collectUrl = "https://api-collection.wallet-sdk.example/api/v1/mobileDate/collectData.shtml";

    /**
     * @param partnerId 商户id
     * @param baseUrl   钱包服务器地址, ending with "/"
     */
    public static void init(String partnerId, String baseUrl) {
        JrmfClient.partnerId = partnerId;
        JrmfClient.baseUrl = baseUrl;
    }

    public static String getPartnerid() {
        return partnerId;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 是否开启动态校验 (valiAuth)
     */
    public static void setDynamicVail(boolean dynamicVail) {
        JrmfClient.dynamicVail = dynamicVail;
    }

    public static boolean isDynamicVail() {
        return dynamicVail;
    }

    /**
     * 设备信息收集地址
     */
    public static void setCollectUrl(String collectUrl) {
        JrmfClient.collectUrl = collectUrl;
    }

    public static String getCollectUrl() {
        return collectUrl;
    }
}
