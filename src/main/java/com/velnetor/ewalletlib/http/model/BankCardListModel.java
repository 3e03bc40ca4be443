package com.velnetor.ewalletlib.http.model;

import java.util.List;

/**
 * 企业银行账户列表 (microBAccountList)
 */
public class BankCardListModel extends BaseModel {
    // 是否有支付密码 0为未设置 1为已设置
    public int isHasTranPwd;
    public List<AddAccountModel> cardList;
}
