/*
 * Plain holder for one bank card record: public, mutable string fields with no methods or checks.
 * Each field stays null until something assigns it.
 */
package com.velnetor.ewalletlib.http.model;

public class BankCardInfo {
    // 银行图标
    public String logo_url;
    // 银行信息
    public String bankName;
    // 颜色值
    public String color;
    // 支付限额
    public String payOrderlimit;

    public String id;
    public String partnerId;
    public String subPartnerId;
    public String bankCardNo;
    public String userId;
    public String cardHolder;
    public String identityNo;
    public String mobileNo;
    public String mobileToken;
    public String bankCardNoDesc;
    public String bankNo;
    public String createTime;
    public String isValiMobile;
    public String isCloud;


}
