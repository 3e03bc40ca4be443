package com.velnetor.ewalletlib.constants;

/**
 * 手机号认证: the old number when the phone changes, the new number, or retrieving the password.
 */
public enum PhoneVerifyType {
    ModifyPhone, ModifyPhoneNew, RetrievePsw
}
