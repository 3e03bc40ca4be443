package com.velnetor.ewalletlib.http.model;

/**
 * Answer of createMBAccount and modifyMBAccount.
 */
public class CommonResponse extends BaseModel {
}
