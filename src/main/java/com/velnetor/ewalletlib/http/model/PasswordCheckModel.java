package com.velnetor.ewalletlib.http.model;

/**
 * Answer of the password and mobile checks.
 */
public class PasswordCheckModel extends BaseModel {
}
