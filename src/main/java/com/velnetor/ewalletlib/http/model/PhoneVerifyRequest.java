package com.velnetor.ewalletlib.http.model;

/**
 * Company info and security state: microBBaseInfo and ifModelAndTransPwd.
 */
public class PhoneVerifyRequest extends BaseModel {
    // 企业名称
    public String businessName;
    // 注册号
    public String registrationNo;
    public String mobileNo;
    // 是否有支付密码 0为未设置 1为已设置
    public int isHasTranPwd;
}
