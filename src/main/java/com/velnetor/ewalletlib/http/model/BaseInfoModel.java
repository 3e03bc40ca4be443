package com.velnetor.ewalletlib.http.model;

/**
 * 钱包基本信息 (microBBaseInfo)
 */
public class BaseInfoModel extends BaseModel {
    // 是否有支付密码 0为未设置 1为已设置
    public int isHasTranPwd;
    // 余额
    public String balance;
    // 银行卡数
    public int userCardCount;
    public String mobileNo;
    // 是否有冻结金额
    public boolean freezeExist;
    // 冻结金额
    public String freezeBlance;
}
