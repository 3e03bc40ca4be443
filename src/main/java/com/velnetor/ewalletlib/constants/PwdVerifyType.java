package com.velnetor.ewalletlib.constants;

/**
 * 支付密码: check the current one, change it, or set a new one after phone verification.
 */
public enum PwdVerifyType {
    verificationPsw, ModifyPsw, SeekPsw
}
