/*
 * One company bank account as listed; Serializable, so a whole account can be put into an Intent
 * or Bundle extra.
 */
package com.velnetor.ewalletlib.http.model;

import java.io.Serializable;

/**
 * 企业银行账户
 */
public class AddAccountModel implements Serializable {
    public String id;
    public String bankName;
    public String logoUrl;
    // 企业账号
    public String accountId;
    public String province;
    public String city;
    // 所属支行
    public String subBranch;
    // 联行号
    public String netLine;
    public String certificateType;
    public String socialCreditCode;
}
