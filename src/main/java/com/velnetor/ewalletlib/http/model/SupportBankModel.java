/*
 * Name and logo of one bank; an empty logo is not loaded.
 */
package com.velnetor.ewalletlib.http.model;

/**
 * 支持的银行
 */
public class SupportBankModel {
    public String bankName;
    public String bankLogo;
}
