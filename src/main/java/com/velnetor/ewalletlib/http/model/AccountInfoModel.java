/*
 * Default withdrawal account answer on top of BaseModel's status; money values such as balance and
 * arriveMoney are held as strings.
 */
package com.velnetor.ewalletlib.http.model;

/**
 * 默认提现账户 (microBAccountDefault)
 */
public class AccountInfoModel extends BaseModel {
    // 1 有默认账户
    public int isAccount;
    public String id;
    public String bankName;
    public String accountId;
    public String logoUrl;
    // 是否有支付密码 0为未设置 1为已设置
    public int isHasTranPwd;
    // 到账日期
    public String arriveDate;
    public String balance;
    // 提现限额
    public String arriveMoney;
}
