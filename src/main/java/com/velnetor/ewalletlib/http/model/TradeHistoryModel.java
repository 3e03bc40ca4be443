package com.velnetor.ewalletlib.http.model;

import java.util.List;

/**
 * 交易记录 (tradeMBHistory), newest first.
 */
public class TradeHistoryModel extends BaseModel {
    public List<Trade> tradeList;

    public static class Trade {
        // 交易名称, e.g. 提现 or 充值
        public String tradeName;
        public String amount;
        public String tradeTime;
    }
}
