/*
 * Status answer whose bankList may be null; the picker checks for that.
 */
package com.velnetor.ewalletlib.http.model;

import java.util.List;

/**
 * 支持的银行列表 (microBbankCardList)
 */
public class SupportBankListModel extends BaseModel {
    public List<SupportBankModel> bankList;
}
