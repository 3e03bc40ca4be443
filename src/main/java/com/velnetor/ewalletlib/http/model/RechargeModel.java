package com.velnetor.ewalletlib.http.model;

import java.util.List;

/**
 * 充值: chargeInfo gives the cards and the limit, chargeSendCode the trade id.
 */
public class RechargeModel extends BaseModel {
    public List<BankCardInfo> cardList;
    // 充值限额
    public String limit;
    public String trade_id;
}
