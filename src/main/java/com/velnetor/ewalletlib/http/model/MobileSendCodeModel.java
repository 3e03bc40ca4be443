/*
 * Send-code answer: BaseModel's status plus the token for the code check.
 */
package com.velnetor.ewalletlib.http.model;

public class MobileSendCodeModel extends BaseModel {
    // 验证码凭证，校验时回传
    public String mobileToken;
}
